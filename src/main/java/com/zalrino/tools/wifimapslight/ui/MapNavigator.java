/*
 * Turns touches on an ImageView into an image matrix that pans and zooms a map bitmap. onTouch
 * keeps a mode: one finger starts a drag, and a second finger more than 5 px away starts a pinch
 * around the two fingers' midpoint. Each move rebuilds matrix from a snapshot taken when the
 * gesture began. After every change, correctMatrix clamps the scale between minMapScale and 100
 * times it, keeps the view centre over the image, and recomputes target. justifyMapView sets
 * minMapScale, which every clamp depends on. A double tap runs a Handler-stepped zoom animation,
 * and touch handling is off until it finishes.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class MapNavigator implements View.OnTouchListener, GestureDetector.OnDoubleTapListener {

	/**
	 * DBLTAPZOOM lasts while the double-tap animation runs, and onTouch ignores all events in that
	 * mode.
	 */
	private enum MapNavigatorMode {NONE, DRAG, ZOOM, DBLTAPZOOM};
	
	/**
	 * matrix is the live transform pushed to the view; savedMatrix is its snapshot at the start of
	 * a drag or pinch, so each move is computed from the snapshot instead of adding up per-event
	 * deltas.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
    /**
     * mid is the pinch midpoint or the double-tap point, and is also the anchor for every step of
     * the animated zoom.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the current spacing divided by it gives the pinch
     * scale.
     */
    float oldDist = 1f;
    int mapWidth = 0;
    int mapHeight = 0;
    int mapViewWidth = 0;
    int mapViewHeight = 0;
    /**
     * Scale at which the whole image fits the view, set by justifyMapView; it is the zoom floor,
     * 100 times it is the ceiling, and double-tap steps are 2x and 5x of it.
     */
    float minMapScale = 0.0f;
    MapNavigatorMode mode = MapNavigatorMode.NONE;
    float scale;
    /**
     * Multiplies bitmap pixel coordinates when target is computed.
     */
    private float inSampleSize;
    private GestureDetector doubleTapDetector;
    private Handler mHandler;
    Animation	anim;
    /**
     * Map point under the view centre, in bitmap pixels times inSampleSize; updated by
     * justifyMapView and by every correctMatrix call.
     */
    public PointF target;
    private ImageView mapView;
    /**
     * Scratch array reused by getScale and correctMatrix, so no array is allocated per touch
     * event.
     */
    private float[] matrixValues = new float[9];

    public MapNavigator(ImageView imageView, int width, int height, float inSampleSize) {
    	
    	this.inSampleSize = inSampleSize;
    	target = new PointF();
    	
    	mapView = imageView;
    	mapWidth = width;
    	mapHeight = height;
    	
        // The detector gets a do-nothing gesture listener; only its double-tap callbacks, routed
        // to this object, are used.
        doubleTapDetector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener());
        doubleTapDetector.setOnDoubleTapListener(this);
        
        // The no-argument Handler is bound to the creating thread's looper, and animation frames
        // are posted to it.
        mHandler = new Handler();
    }
    
    public int getMapWidth() {
    	return mapWidth;
    }
    
    public int getMapHeight() {
    	return mapHeight;
    }
    
    /**
     * Re-reads the view size, for example after a layout change, and reapplies the clamped matrix
     * so the image still covers the new centre.
     */
    public void refreshCoords() {
		mapViewWidth = mapView.getWidth();
		mapViewHeight = mapView.getHeight();
		
		correctMatrix();
		mapView.setImageMatrix(matrix);
    }
	
    /**
     * Example: a 2000x1000 image in a 1000x1000 view gets scale 0.5 and is centred vertically,
     * with its top edge at y 250; minMapScale then becomes 0.5.
     */
    public void justifyMapView() {
    	// Fit image to mapView
    	Matrix m = mapView.getImageMatrix();
    	RectF mapImageRect = new RectF(0, 0, mapWidth, mapHeight);
    	mapViewWidth = mapView.getWidth();
    	mapViewHeight = mapView.getHeight();
    	RectF viewRect = new RectF(0,0,mapViewWidth, mapViewHeight);
    	
    	m.setRectToRect(mapImageRect, viewRect, Matrix.ScaleToFit.CENTER);
    	mapView.setImageMatrix(m);
    	mapView.invalidate();
    	// mapWidth/2 is integer division, so an odd width loses the half pixel before it is
    	// multiplied by inSampleSize.
    	target.x = inSampleSize * (mapWidth/2);
    	target.y = inSampleSize * (mapHeight/2);
    	
    	// Gestures edit this separate copy and push it back with setImageMatrix.
    	matrix = new Matrix(m); // for next steps - scaling, etc.
    	
		float[] values = new float[9];
		matrix.getValues(values);
		
		// ScaleToFit.CENTER keeps the aspect ratio, so the X scale equals the Y scale and one
		// value is enough.
		minMapScale = values[Matrix.MSCALE_X];
    }
    
	/**
	 * Touches are not handled while a double-tap zoom animates, so a drag or pinch cannot fight
	 * the animation.
	 */
	@Override    
    public boolean onTouch(View v, MotionEvent event) {
        
        if (mode == MapNavigatorMode.DBLTAPZOOM) {
        	return false;
        }
        
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
        	// DOWN
    		savedMatrix.set(matrix);
    		start.set(event.getX(), event.getY());
    		mode = MapNavigatorMode.DRAG;
		   break;
	
		  case MotionEvent.ACTION_POINTER_DOWN:  // pinch starts
		   oldDist = spacing(event);
		   // Fingers closer than 5 px are ignored, which keeps the later newDist/oldDist division
		   // away from a near-zero divisor.
		   if (oldDist > 5f) {
		      savedMatrix.set(matrix);
		      midPoint(mid, event);
		      mode = MapNavigatorMode.ZOOM;
		   }
		   break;
	
		  case MotionEvent.ACTION_UP: // drag or pinch ends
	      // Lifting any finger ends the gesture; a finger left on screen does not drag again until
	      // a new ACTION_DOWN.
	      case MotionEvent.ACTION_POINTER_UP:
	          mode = MapNavigatorMode.NONE;
	          break;
	
		  case MotionEvent.ACTION_MOVE:
			  // drag or pinch in progress
	    		if (mode == MapNavigatorMode.DRAG) {
	    		    // The translation is the total finger offset since ACTION_DOWN, applied to the
	    		    // snapshot.
	    		    matrix.set(savedMatrix);
	    		    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
	    		}
	    		else if (mode == MapNavigatorMode.ZOOM) { // pinch zooming
		            float newDist = spacing(event);
		            if (newDist > 5f) {
		                matrix.set(savedMatrix);
		                // Example: fingers 100 px apart at the start and 150 px now give 1.5,
		                // applied to the snapshot around mid.
		                scale = newDist / oldDist;
		                matrix.postScale(scale, scale, mid.x, mid.y);
		            }

		        }
        	break;
        }
         
        // Perform the transformation
        correctMatrix();
        // The clamp and the view update run for every event handled here, including DOWN and UP.
        mapView.setImageMatrix(matrix);
        
        // The detector sees the event only after it has been applied; when a double tap is found,
        // onDoubleTap switches the mode, and onTouch then ignores touches.
        doubleTapDetector.onTouchEvent(event);
        return true; // indicate event was handled
    }    
	
	/**
	 * Reads only the X scale; the Y scale is kept equal to it here.
	 */
	private float getScale() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
    
    /**
     * Each edge rule keeps the view centre inside the image. Example: view width 1000, scaled
     * image width 500. A translation of 600 becomes 500, putting the left edge at the centre. If
     * translation plus width is below 500, the translation becomes 500 minus width, putting the
     * right edge at the centre.
     */
    private void correctMatrix() {
		matrix.getValues(matrixValues);
		float globalX = matrixValues[Matrix.MTRANS_X];
		float globalY = matrixValues[Matrix.MTRANS_Y];
		float width = matrixValues[Matrix.MSCALE_X] * mapWidth;
		float height = matrixValues[Matrix.MSCALE_Y] * mapHeight;
	        
		boolean correction = false;
		if (globalX > mapViewWidth/2) {
			matrixValues[Matrix.MTRANS_X] = mapViewWidth/2;
			correction = true;
		}
		if (globalX + width < mapViewWidth/2) {
			matrixValues[Matrix.MTRANS_X] = mapViewWidth/2 - width;
			correction = true;
		}
		if (globalY > mapViewHeight/2) {
			matrixValues[Matrix.MTRANS_Y] = mapViewHeight/2;
			correction = true;
		}
		if (globalY + height < mapViewHeight/2) {
			matrixValues[Matrix.MTRANS_Y] = mapViewHeight/2 - height;
			correction = true;
		}
		
		// The scale clamps replace only the scale entries; the translations stay as set above.
		if (matrixValues[Matrix.MSCALE_X] < minMapScale) {
			matrixValues[Matrix.MSCALE_X] = minMapScale;
			matrixValues[Matrix.MSCALE_Y] = minMapScale;
			correction = true;
		}

		if (matrixValues[Matrix.MSCALE_X] > minMapScale*100) {
			matrixValues[Matrix.MSCALE_X] = minMapScale*100;
			matrixValues[Matrix.MSCALE_Y] = minMapScale*100;
			correction = true;
		}
		
		// Example: view width 1000, translation -200, scale 0.5, inSampleSize 2 gives 2 * (500 +
		// 200) / 0.5 = 2800.
		target.x = inSampleSize * (mapViewWidth/2 - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
		target.y = inSampleSize * (mapViewHeight/2 - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_X];
		
		// The matrix is written back only when some value changed, but target is refreshed on
		// every call.
		if (correction) {
			matrix.setValues(matrixValues);
		}
	}
 
    /**
     * Uses pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)Math.sqrt(x * x + y * y);
	}
 
    private void midPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }
    
    private void onZoomAnimationCompleted() {
    	mode = MapNavigatorMode.NONE;
    }
    
    /**
     * postScale multiplies the current scale, so the requested absolute scale is turned into a
     * ratio; current 0.5 and scaleTo 1.0 give a factor of 2.
     */
    protected void zoomTo(float scaleTo, float centerX, float centerY) {
    	
    	scale = scaleTo / getScale();
        matrix.postScale(scale, scale, centerX, centerY);
        correctMatrix();
        mapView.setImageMatrix(matrix);
    }
    
    /**
     * Each frame sets the scale linearly from oldScale by the fraction of durationMs elapsed,
     * zooming around mid. Frames repost themselves through mHandler until the time is used up,
     * then onZoomAnimationCompleted resets the mode.
     */
    protected void zoomTo(final float oldScale, float finalScale, float centerX, float centerY, float durationMs) {
    	
    	final long startTime = System.currentTimeMillis();
    	final float deltaScale = finalScale - oldScale;
    	
    	mHandler.post( new Runnable(){
    	    @Override
    	    public void run(){
    	        long now = System.currentTimeMillis();
    	        // Capping at durationMs makes the last frame land exactly on finalScale even if it
    	        // runs late.
    	        float currentMs = Math.min( durationMs, now - startTime );
    	        float currentDeltaScale = deltaScale * ( currentMs / durationMs );
    	        zoomTo(oldScale + currentDeltaScale, mid.x, mid.y);

    	        if ( currentMs < durationMs ){
    	        	mHandler.post(this);
    	        }
    	        else {
    	        	onZoomAnimationCompleted();
    	        }
    	    }
    	});
    }
    
	/**
	 * Takes a snapshot, records the tap point as the zoom anchor, and starts a 250 ms animation to
	 * the next step.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    
	    mode = MapNavigatorMode.DBLTAPZOOM;
	    savedMatrix.set(matrix);
	    mid.x = e.getX();
	    mid.y = e.getY();
	    
	    float currentScale = getScale();
	    float multiplier;
	    // Steps cycle through 2x fit, then 5x fit, then back to fit. The 4.99 and 1.99 factors let
	    // float rounding at exactly 5x or 2x count as reached. Example: current 2*min gives
	    // multiplier 5*min/(2*min) = 2.5, so the final scale is 5*min.
	    if (currentScale >=  minMapScale*4.99f) {
	    	multiplier =  minMapScale/currentScale;
	    } else if (currentScale >=  minMapScale*1.99f) {
	    	multiplier =  minMapScale*5.0f/currentScale;
	    }
	    else {
	    	multiplier =  minMapScale*2.0f/currentScale;
	    }
	    zoomTo(currentScale, currentScale*multiplier, mid.x, mid.y, 250);

		return true;
	}

	/**
	 * Returning false leaves the events of the double-tap sequence unconsumed.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

}
