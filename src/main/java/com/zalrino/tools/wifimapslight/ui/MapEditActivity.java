/*
 * Shows a stored floor-plan image and lets the user record Wi-Fi scans on it at a crosshair
 * position. The image is decoded at a power-of-two reduction sized to the GL texture limit, then
 * copied into a mutable bitmap that WiFiNetworkDrawer paints measured networks onto. MapNavigator
 * pans the image, and a transparent SurfaceView on top draws the crosshair. A four-value
 * MapEditState drives the title, the visible controls and which value the drawer's slider changes.
 * onStart takes the wake and Wi-Fi locks, turns Wi-Fi on if needed and loads saved names and
 * preferences; onStop undoes and saves them.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.WiFiNetworkDrawer.DisplayOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the overlay SurfaceView's holder callback, so the crosshair is redrawn whenever
 * the surface is created or resized.
 */
public class MapEditActivity extends Activity implements SurfaceHolder.Callback
{
	/**
	 * VIEW only pans; EDIT shows the crosshair and the measure and revert controls; the two MANAGE
	 * values show the slider. onSaveInstanceState and onRestoreInstanceState store these as 0 to 3
	 * in declaration order.
	 */
	public enum MapEditState
	{
		VIEW,
		EDIT,
		MANAGE_OPACITY,
		MANAGE_SPOTSIZE
	}
	
    /**
     * Changed through switchState so that title, icon and controls stay in step.
     * onRestoreInstanceState sets it directly, and the switchState call in onResume then applies
     * it to the UI.
     */
    private MapEditState state;
    private boolean supportsOpenGLES2;
    private boolean supportsOpenGLES3;
	
    WiFiNetworkDrawer drawer;
	/**
	 * Whether Wi-Fi was already on when onStart ran; onStop and onDestroy turn Wi-Fi off only when
	 * this is false.
	 */
	boolean previouslyWiFiEnabled;
	WifiManager.WifiLock wifiLock;
	ImageView mapView;
	SurfaceView mapSurfaceView;
	
	WifiManager wifiManager;
	PowerManager.WakeLock wakeLock;
	BroadcastReceiver WiFiResultsReceiver;
	WiFiMap editedMap;
	
	RelativeLayout sliderControl;
	RelativeLayout targetControls;
	RelativeLayout reLayout;
	SeekBar sliderBar;
	
	float deviceScale = 0.f; //for converting dp to pixels
	/**
	 * Keeps registration balanced: the receiver is registered at most once, and
	 * unregisterReceiver, which throws for a receiver that is not registered, is called only while
	 * this is true.
	 */
	boolean wifiReceiverIsRegistered = false;
	MapNavigator navigator;
	/**
	 * The same instance is set to now on the measure press and again when results arrive, so a
	 * stored measurement carries its arrival time.
	 */
	Time time = new Time(); //to log time of each measurement
	/**
	 * True only in EDIT; refreshMapTarget reads it to choose between drawing and clearing the
	 * crosshair.
	 */
	boolean showTarget = false;
	ImageButton toggleTargetButton;
	ImageButton manageViewButton;
	ImageButton sliderOkButton;
	Dialog activeDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        // Starts in VIEW; a saved state, if any, replaces it in onRestoreInstanceState before
        // onResume applies it.
        state = MapEditState.VIEW;
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        deviceScale = metrics.density;
                
        //prevent device from sleeping while editing map
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //get map from activity's parameter
        Bundle b= getIntent().getExtras();
        if( b != null )
        {
	        // getInt returns 0 when the "mapId" key is absent.
	        int mapId = b.getInt("mapId");
	        editedMap = new WiFiMap(getApplicationContext(), "", mapId);
        }
        
        // Must come before every findViewById below, which would otherwise find no views.
        setContentView(R.layout.activity_mapedit); 
        
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits and the minor version in its
        // low 16 bits, so 0x20000 is 2.0 and 0x30000 is 3.0.
        supportsOpenGLES2 = (configurationInfo.reqGlEsVersion >= 0x20000);
        supportsOpenGLES3 = (configurationInfo.reqGlEsVersion >= 0x30000);
        
        // The sample size from the texture limit is used both for decoding and later by the drawer
        // and navigator, so all three work from the same reduction factor. The decoded bitmap is
        // copied into a mutable one because the drawer paints onto it.
        int inSampleSize = getInSampleSizeForBitmap(supportsOpenGLES2, supportsOpenGLES3, editedMap.map );
        Bitmap tempWiFiBitmap = decodeSampledBitmapFromFile(editedMap.map, inSampleSize);
        Bitmap WiFiBitmap = convertToMutable(this, tempWiFiBitmap);
        			
        mapView = (ImageView )findViewById(R.id.MapEditView);
        mapView.setImageBitmap(WiFiBitmap);
        drawer = new WiFiNetworkDrawer(getApplicationContext(), mapView, editedMap, WiFiBitmap, inSampleSize);                
        mapSurfaceView = (SurfaceView) findViewById(R.id.mapSurfaceView);
        // Places the surface above the window so the crosshair covers the map. The transparent
        // format set below lets the map show through everywhere else.
        mapSurfaceView.setZOrderOnTop(true);    
        
        //make surface transparent
        SurfaceHolder mapSurfaceHolder = mapSurfaceView.getHolder();
        mapSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mapSurfaceHolder.addCallback(this);
                
        // MATRIX makes the view draw the bitmap through its image matrix instead of fitting it.
        // The navigator, installed below as the touch listener, is given the decoded width and
        // height.
        mapView.setScaleType(ScaleType.MATRIX);
        navigator = new MapNavigator(mapView, WiFiBitmap.getWidth(), WiFiBitmap.getHeight(), inSampleSize);
        mapView.setOnTouchListener(navigator);
        
        reLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        targetControls = (RelativeLayout) findViewById(R.id.targetControlsLayout);
        sliderControl = (RelativeLayout) findViewById(R.id.sliderControlLayout);
        
        sliderBar = (SeekBar)sliderControl.findViewById(R.id.sliderControl);
        
        final ImageButton measureButton = (ImageButton) targetControls.findViewById(R.id.measureImgButton);
        measureButton.setOnClickListener(new OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		            // A press only counts in EDIT. It registers the one-shot receiver and starts a
		            // scan, and the measurement is stored later, when the scan results arrive.
		            if (state == MapEditState.EDIT)
		            {
		            	time.setToNow();
		            	switchBroadcastReceiver(true);
		            }
		        }
		    });        
        
        final ImageButton revertButton = (ImageButton) targetControls.findViewById(R.id.revertImgButton);
        revertButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reverting is offered only in EDIT; askRevert itself does nothing when there are
                // no measurements.
                if (state == MapEditState.EDIT)
                {
                	askRevert();
                }
            }
        });

        ViewTreeObserver vto = reLayout.getViewTreeObserver();
        // Runs after the first layout, when view sizes are known, and then removes itself so
        // justifyMapView is not repeated on every later layout pass.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
            {
                @SuppressLint("NewApi") //has checks for SDK version
                @SuppressWarnings("deprecation") //has checks for SDK version
                @Override
                public void onGlobalLayout() 
                {
                    // The removal method was renamed in API 16, so older devices use the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {                    	
                    	reLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {                    	
                    	reLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    navigator.justifyMapView();
                }
            });
               
        // Needs editedMap.name and state, both set above.
        updateTitle();
        
        // Create an ad.
        AdView mAdView = (AdView) findViewById(R.id.adView2);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);       
    }

    /**
     * Shows a confirmation only when measurements exist. OK removes the most recent batch through
     * deleteLastScanResults and redraws, and Cancel closes without change. If that leaves no
     * measurements, the display option is reset to ALL so a later measurement is not hidden by an
     * earlier network filter.
     */
    protected void askRevert() 
    {
    	if ( !editedMap.measurements.isEmpty() )
        {
	        String titleDelete = getResources().getString(R.string.titleDelete);
			String askDelete = getResources().getString(R.string.askDelete);
			String buttonOK = getResources().getString(R.string.buttonOK);
			String buttonCancel = getResources().getString(R.string.buttonCancel);
			
			Builder builder = new AlertDialog.Builder(MapEditActivity.this);
			builder.setTitle(titleDelete)
				.setMessage(askDelete)
				.setPositiveButton(
						buttonOK,
						new Dialog.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{								
								// Checked again because the list could have changed between
								// showing the dialog and confirming it.
								if (!editedMap.measurements.isEmpty())
	                        	{
	                        		editedMap.deleteLastScanResults();
	                        		if (editedMap.measurements.isEmpty())
	                        		{
	                        			drawer.setDisplayOption(DisplayOptions.ALL);
	                        		}
	                        		drawer.drawNetworks();
	                        	}							
							}
						})
				.setNegativeButton(buttonCancel, null).setCancelable(true);				
			AlertDialog dialog = builder.create();			
			dialog.show();
        }
	}

	@Override
    protected void onSaveInstanceState(Bundle outState)
	{	
		// The numbers must match the switch in onRestoreInstanceState. Each of the four states has
		// a case, so every state is saved.
		switch(state)
		{
			case VIEW:
				outState.putInt("state", 0);
				break;
			case EDIT:
				outState.putInt("state", 1);
				break;
			case MANAGE_OPACITY:
				outState.putInt("state", 2);
				break;
			case MANAGE_SPOTSIZE:
				outState.putInt("state", 3);
				break;
		}
	    super.onSaveInstanceState(outState);
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// A missing key gives 0, which is VIEW. Any value outside 0 to 3 leaves state unchanged.
		int mapEditIndex = savedInstanceState.getInt("state", 0);
		switch(mapEditIndex)
		{
		case 0:
			state = MapEditState.VIEW;
			break;
		case 1:
			state = MapEditState.EDIT;
			break;
		case 2:
			state = MapEditState.MANAGE_OPACITY;
			break;
		case 3:
			state = MapEditState.MANAGE_SPOTSIZE;
			break;
		}
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		// A partial wake lock keeps the CPU running, so scans and their results are processed
		// while the activity is in use.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUOnly");
		wakeLock.acquire();
		
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		//enable WiFi if it's disabled
		if (!wifiManager.isWifiEnabled())
		{
			// Recorded before Wi-Fi is enabled, so onStop knows to turn it off again.
			previouslyWiFiEnabled = false;
			wifiManager.setWifiEnabled(true);
		}
		else
		{
			previouslyWiFiEnabled = true;
		}
		
		// A scan-only Wi-Fi lock keeps the radio available for scanning.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WiFi Cartographer Scan Lock");
		wifiLock.acquire();		
        
        // Network names are read first because the drawer is immediately given that set. The
        // drawer's saved preferences are read next, and only then does drawing happen.
        editedMap.tryReadCommonInfo(); //get set of network names
        drawer.setNetworksToDisplay( editedMap.networkNames );
		drawer.tryReadPrefsFile();
		drawer.drawNetworks();	        
        super.onStart();
	}
   
	
	@Override
	protected void onStop()
	{
		// The isHeld checks avoid releasing a lock that is not held, which throws.
		if (wifiLock.isHeld())
		{
			wifiLock.release();
		}	
		if (!previouslyWiFiEnabled)
		{
			//disable WiFi back if we enabled it
			wifiManager.setWifiEnabled(false);
		}	
		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
		// Unregistering here drops any scan still pending, so no result is recorded after the
		// activity stops. The network names and display preferences are then written back for the
		// next onStart.
		switchBroadcastReceiver(false);		
		editedMap.recreateInfoFile();	//save network names
		drawer.recreatePrefsFile();		//save display preferences to file
		super.onStop();
	}	
	
	@Override
	protected void onDestroy()
	{
		// The null check covers a destroy without a preceding onStart. The isWifiEnabled check
		// skips the call if onStop already turned Wi-Fi off.
		if(wifiManager != null && !previouslyWiFiEnabled && wifiManager.isWifiEnabled() )
		{
			//disable WiFi back if we enabled it
			wifiManager.setWifiEnabled(false);
		}
		drawer.freeContentFile();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// switchState sets the icon on toggleTargetButton, so the buttons must be found before it
		// is called. The listeners are set again on every resume.
		this.toggleTargetButton = (ImageButton)this.findViewById(R.id.toggleTargetButton);
		this.manageViewButton = (ImageButton)this.findViewById(R.id.manageViewImgButton);
		this.sliderOkButton = (ImageButton)this.findViewById(R.id.sliderOkButton);
		switchState( this.state );
		
		this.toggleTargetButton.setOnClickListener(new OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            // VIEW goes to EDIT; any other state goes back to VIEW and cancels a scan that may
	            // still be pending. The crosshair is then redrawn or cleared, because switchState
	            // does not touch the surface.
	            if(state == MapEditState.VIEW)
	            {
	                //set state to edit
	                switchState(MapEditState.EDIT);
	            }
	            else
	            {
	                //otherwise set state to view
	                switchState(MapEditState.VIEW);
	                switchBroadcastReceiver(false); //terminate registered broadcast receiver (may be some measure in progress)
	            }        
	            showTarget = (state == MapEditState.EDIT);
	            refreshMapTarget(mapSurfaceView.getHolder(), mapSurfaceView.getWidth(), mapSurfaceView.getHeight());
	        }
	    });
		
		this.manageViewButton.setOnClickListener(new OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	//show view management dialog
	        	showManageViewDialog();
	        }
	    });
		this.sliderOkButton.setOnClickListener(new OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	// The drawer is told to stop reacting to the slider before the state changes back
	        	// to VIEW.
	        	drawer.setListenState(MapEditState.VIEW);
	        	switchState(MapEditState.VIEW);
	        }
	    });
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static int getInSampleSizeForBitmap( boolean supportsOpenGLES2, boolean supportsOpenGLES3, String mapPath )
	{		
		// 1024 is the starting value and stays in place when neither GL version is reported.
		int[] maxTextureSize ={ 1024 }; //init max texture size to max safe value
        
        // GLES30 exists only from API 18 (JELLY_BEAN_MR2), so the version check guards the call.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && supportsOpenGLES3) 
        {
            GLES30.glGetIntegerv( GLES30.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        } 
        else if ( supportsOpenGLES2 ) 
        {
            GLES20.glGetIntegerv( GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        }
        
        int reqSize = maxTextureSize[0];
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The limit
		// is applied to both sides because textures are limited per side.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mapPath, options);
		options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
		
		return options.inSampleSize;
	}
	
	/**
	 * Decodes with the given power-of-two factor; for example, 4 gives a quarter of the width and
	 * height. BitmapFactory returns null when the file cannot be decoded.
	 */
	private static Bitmap decodeSampledBitmapFromFile( String filePath, int inSampleSize)
	{
	    // Decode with inJustDecodeBounds=false to get the map itself
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = inSampleSize;
	    options.inJustDecodeBounds = false;	

	    return BitmapFactory.decodeFile(filePath, options);	    
	}
	
	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    // Relies on outWidth and outHeight from a bounds-only decode. An image that already fits
	    // returns 1, and the division is integer division.
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {

	        // Calculate the smallest inSampleSize value that is a power of 2 and brings both
	        // height and width within the requested height and width. Example: 3000x2000 with a
	        // 1024 limit gives 1 → 2 (1500 still > 1024) → 4 (750, 500), so 4 is returned.
	        while ((height/inSampleSize) > reqHeight || (width/inSampleSize) > reqWidth) 
	        {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Yields a mutable copy of the bitmap while holding only one pixel buffer in memory at a time.
	 * Pixels are written into a memory-mapped temporary file, the source is recycled, and a new
	 * mutable bitmap of the same size and config is filled from the mapping. Errors from opening
	 * or mapping the file happen before the recycle, so in those cases the original bitmap is
	 * returned.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap imgIn)
	{
	    //this is the file going to use temporarily to save the bytes.
	    //if the file path is not valid and the file cannot be created, this will produce an exception.
	    File file = new File(context.getFilesDir() + File.separator + "temp_convert.tmp");
	    //open an random access file for "read&write" access; it is closed on errors too.
	    try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw"))
	    {
	 
	        //get the width and height of the source bitmap.
	        int width = imgIn.getWidth();
	        int height = imgIn.getHeight();
	        Config type = imgIn.getConfig();
	 
	        //Copy the byte to the file
	        FileChannel channel = randomAccessFile.getChannel();
	        // The mapped region holds the whole pixel buffer. For example, a 750x500 ARGB_8888
	        // bitmap has 3000 row bytes, so 1,500,000 bytes are mapped.
	        MappedByteBuffer map = channel.map(MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
	        imgIn.copyPixelsToBuffer(map);
	        //recycle the source bitmap, this will be no longer used.
	        imgIn.recycle();
	        System.gc();// try to force the bytes from the imgIn to be released	 
	        //Create a new bitmap to load the bitmap again. Probably the memory will be available. 
	        imgIn = Bitmap.createBitmap(width, height, type);
	        // copyPixelsToBuffer moved the buffer position to the end. Without this rewind,
	        // copyPixelsFromBuffer would find too few bytes left and throw.
	        map.position(0);
	        //load it back from temporary 
	        imgIn.copyPixelsFromBuffer(map);
	        // Leaving the try closes the file and its channel; finally deletes the temp file.
	 
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        // Removes the temporary file whether or not the copy succeeded.
	        file.delete();
	    }
	 
	    return imgIn;
	}
	
	/**
	 * enable=true creates the receiver once, registers it if needed and starts a scan on every
	 * call. enable=false unregisters it if registered. The receiver unregisters itself after its
	 * first delivery, so each press records at most one batch; a second press before results
	 * arrive starts another scan without registering again.
	 */
	private void switchBroadcastReceiver(boolean enable) 
	{
		if (enable) //if set to true - enable the receiver
		{
			//if receiver is null - create it
			if (WiFiResultsReceiver == null)
			{
				// Results are stored at the navigator's target position at the moment they arrive,
				// not at the moment of the press. If the state is no longer EDIT they are
				// discarded, but the receiver still unregisters.
				WiFiResultsReceiver = new BroadcastReceiver()
				{
		            @Override
		            public void onReceive(Context context, Intent intent)
		            {
		            	//check that we are still in edit mode
		            	if (state == MapEditState.EDIT)
		            	{
		            		//scan results arrived - process
		            		time.setToNow();
		            		List<ScanResult> results = wifiManager.getScanResults();                   
		            		editedMap.addScanResults(time, navigator.target.x, navigator.target.y, results);
		            	
		            		//draw networks on map
		            		drawer.drawNetworks();
		            	}
		                
		                //as scan results arrived, unregister the receiver
		                switchBroadcastReceiver(false);
		            }
		        };
			}
			
			//if filter is not yet registered - register it
            if (!wifiReceiverIsRegistered)
	        {
            	registerReceiver(WiFiResultsReceiver, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                
                wifiReceiverIsRegistered = true;
	        }
            
            wifiManager.startScan(); //start scan
		}
		else
		{
			// The flag is cleared before the call, so a nested disable cannot unregister twice.
			if(wifiReceiverIsRegistered) //if we are trying to unregister anything
            {            	
                //mark as unregistered
                wifiReceiverIsRegistered = false;
                unregisterReceiver(WiFiResultsReceiver); //unregister
            }
		}
	}
	
	protected void showManageViewDialog()
	{
		ArrayAdapter<String> adapter;
		
		// The adapter's second argument is 2 when nothing has been measured yet and -1 otherwise.
		if (editedMap.measurements.isEmpty())
		{
			//no networks measured on map yet
			adapter = new ManagementItemsListAdapter(this, 2);
		}
		else
		{
			//there are measured networks
			adapter = new ManagementItemsListAdapter(this, -1);
		}
			
		String[] items = getResources().getStringArray(R.array.MapManagementOptions);
		
		for (String currentItem: items)
		{
			adapter.add(currentItem);
		}
		
		String titleMapPreferences = getResources().getString(R.string.titleMapPreferences);
		
		Builder builder = new AlertDialog.Builder(MapEditActivity.this);
		builder.setTitle(titleMapPreferences)
			.setAdapter(adapter, 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{			                
						// Indexes follow the order of the MapManagementOptions string array: 0
						// opacity, 1 spot size, 2 network selection. Any other index only
						// dismisses the dialog.
						switch (item)
						{
						case 0:
							switchState(MapEditState.MANAGE_OPACITY);
							break;
						case 1:
							switchState(MapEditState.MANAGE_SPOTSIZE);
							break;
						case 2:
							//call up dialog
							showNetworkDisplayDialog();
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				})
				.setCancelable(true);
		
		AlertDialog dialog = builder.create();
		
		dialog.show();	
	}
	
	protected void showNetworkDisplayDialog()
	{
		// items and checkeditems are parallel arrays in networkNames iteration order.
		// mSelectedItems holds the indexes of checked names and starts with those the drawer
		// already displays.
		final ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
		final String[] items = new String[editedMap.networkNames.size()];
		boolean[] checkeditems = new boolean[editedMap.networkNames.size()];		
		int ind = 0;
		
		for (String name: editedMap.networkNames)
		{
			checkeditems[ind] = drawer.isDisplayed(name);
			
			if (checkeditems[ind])
			{
				mSelectedItems.add(ind);
			}
			
			items[ind++] = name;
		}
		
		String titleNetworksToDisplay = getResources().getString(R.string.titleNetworksToDisplay);
		String buttonOK = getResources().getString(R.string.buttonOK);
		String buttonCancel = getResources().getString(R.string.buttonCancel);
		
		Builder builder = new AlertDialog.Builder(MapEditActivity.this);
		builder.setTitle(titleNetworksToDisplay)
			.setMultiChoiceItems(items, checkeditems, new DialogInterface.OnMultiChoiceClickListener()
			{
			   @Override
			   public void onClick(DialogInterface dialog, int which,
			           boolean isChecked)
			   {
			       if (isChecked)
			       {
			           mSelectedItems.add(which);
			       }
			       else if (mSelectedItems.contains(which))
			       {
			           // Boxing makes this remove by value; remove(int) would remove by position
			           // instead.
			           mSelectedItems.remove(Integer.valueOf(which));
			       }
			   }
			})
			.setPositiveButton(buttonOK, new Dialog.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// No checks gives NONE, every name checked gives ALL, and anything else
						// gives SELECTED with the drawer's set refilled. For example, 2 of 3
						// checked gives SELECTED with those 2 names.
						if (mSelectedItems.isEmpty())
						{
							drawer.setDisplayOption(DisplayOptions.NONE);
						}
						else
						{
							if (mSelectedItems.size() == editedMap.networkNames.size())
							{
								//if all networks are selected - set display option to all networks
								drawer.setDisplayOption(DisplayOptions.ALL);
							}
							else
							{
								//set display option - only selected networks
								drawer.setDisplayOption(DisplayOptions.SELECTED);
								//set networks to display to selected ones
								drawer.clearDisplayedNetworks();
								for (Integer ind: mSelectedItems)
								{
									drawer.addNetworkToDisplay(items[ind]);
								}
							}
						}
						
						//update display
						drawer.drawNetworks();
					}
				})
			.setNegativeButton(buttonCancel, null).setCancelable(true);
			
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Besides setting the title and controls, the MANAGE states point the shared slider at the
	 * drawer and tell the drawer which value to change. Slider progress is stored relative to the
	 * drawer's minimum, so a progress of 0 means the minimum opacity or radius.
	 */
	private void switchState(MapEditState newState) 
	{
		state = newState;
		
		if (this.state == MapEditState.VIEW)
		{
			this.toggleTargetButton.setImageResource(android.R.drawable.ic_menu_edit);
		}
		if (this.state == MapEditState.EDIT)
		{
			this.toggleTargetButton.setImageResource(android.R.drawable.ic_menu_view);
		}
		
		if (this.state == MapEditState.MANAGE_OPACITY)
		{
			// Opacity range is 0–223 on the slider, shifted by the drawer's minimum.
			sliderBar.setMax(223);
			sliderBar.setProgress(drawer.spotOpacity - WiFiNetworkDrawer.MIN_OPACITY);
			sliderBar.setOnSeekBarChangeListener(drawer);
			drawer.setListenState(this.state);
		}
		if (this.state == MapEditState.MANAGE_SPOTSIZE)
		{
			// For example, with mapWidth 750, mapHeight 500 and inSampleSize 4, the maximum is
			// (500/6 - 3) * 4, which is about 321.3 and becomes 321 after the cast.
			sliderBar.setMax((int)((Math.min(navigator.mapHeight, navigator.mapWidth)/6.0f-3.0f)*drawer.inSampleSize)); //max spot radius
			sliderBar.setProgress(drawer.spotRadius - WiFiNetworkDrawer.MIN_SPOT_RADIUS);
			sliderBar.setOnSeekBarChangeListener(drawer);
			drawer.setListenState(this.state);
		}
		
		updateTitle();
		this.showTarget = (state == MapEditState.EDIT);
		setControlsVisibility();
	}

	/**
	 * Builds "<map name> - <mode label>" from string resources for the current state.
	 */
	private void updateTitle() 
	{
		switch(this.state)
		{
			case VIEW:
			{
				String namePart = getResources().getString(R.string.titlePartView);
				this.setTitle( this.editedMap.name + " - " + namePart );
				break;
			}
			case EDIT:
			{
				String namePart = getResources().getString(R.string.titlePartEdit);
				this.setTitle( this.editedMap.name + " - " + namePart );
				break;
			}
			case MANAGE_OPACITY:
			{
				String namePart = getResources().getString(R.string.titlePartSetOpacity);
				this.setTitle( this.editedMap.name + " - " + namePart );
				break;
			}
			case MANAGE_SPOTSIZE:
			{
				String namePart = getResources().getString(R.string.titlePartSetSpotSize);
				this.setTitle( this.editedMap.name + " - " + namePart );
				break;
			}		
		}
	}
	
	/**
	 * INVISIBLE hides controls but keeps their layout space. In the MANAGE states only the slider
	 * layout is shown. The null check on targetControls guards every case.
	 */
	private void setControlsVisibility()
	{
		switch(this.state)
		{
			case VIEW:
			{
				if (this.targetControls != null)
				{
					this.manageViewButton.setVisibility(View.VISIBLE);
					this.toggleTargetButton.setVisibility(View.VISIBLE);
					this.targetControls.setVisibility(View.INVISIBLE);
					this.sliderControl.setVisibility(View.INVISIBLE);
				}	
				break;
			}	
			case EDIT:
			{	
				if (this.targetControls != null)
				{
					this.manageViewButton.setVisibility(View.INVISIBLE);
					this.toggleTargetButton.setVisibility(View.VISIBLE);
					this.targetControls.setVisibility(View.VISIBLE);
					this.sliderControl.setVisibility(View.INVISIBLE);
				}							
				break;
			}
			case MANAGE_OPACITY:
			case MANAGE_SPOTSIZE:
			{
				if (this.targetControls != null)
				{
					this.manageViewButton.setVisibility(View.INVISIBLE);
					this.toggleTargetButton.setVisibility(View.INVISIBLE);
					this.targetControls.setVisibility(View.INVISIBLE);
					this.sliderControl.setVisibility(View.VISIBLE);
				}
				break;
			}			
		}
	}	
	
	//draw or clear the target crosshair on the overlay surface
	private void refreshMapTarget(SurfaceHolder holder, int width, int height)
	{
		Canvas canvas;
	    // Called from every surface event and every toggle, so the control visibility is also
	    // refreshed then.
	    setControlsVisibility();
	    // lockCanvas returns null while the surface is not ready, in which case nothing is drawn.
	    canvas = holder.lockCanvas();
	    
	    if (canvas != null)
	    {
		    if (this.showTarget)
		    {
			 //draw target
			 Paint paint = new Paint();
			 // Each arm is a quarter of the shorter side and leaves a gap of about 3 pixels at the
			 // centre. A thin black line is drawn over a 3-pixel white one so the crosshair shows
			 // on light and dark maps alike. For example, a 1080x1920 surface gives targetLen 270,
			 // so the upper white arm runs from y=689 to y=957 at x=540.
			 int targetLen = Math.min(width, height)/4;
			 paint.setColor(Color.WHITE);
			 paint.setStrokeWidth(3);			 
			 
			 // draw white lines
			 canvas.drawLine(width/2, height/2-targetLen-1, width/2, height/2-3, paint);
			 canvas.drawLine(width/2, height/2+3, width/2, height/2+targetLen+1, paint);
			 canvas.drawLine(width/2-targetLen-1, height/2, width/2-3, height/2, paint);
			 canvas.drawLine(width/2+3, height/2, width/2+targetLen+1, height/2, paint);		
			 
			 paint.setColor(Color.BLACK);
			 paint.setStrokeWidth(1);
			 canvas.drawLine(width/2, height/2-targetLen, width/2, height/2-3-1, paint);
			 canvas.drawLine(width/2, height/2+3+1, width/2, height/2+targetLen+1, paint);
			 canvas.drawLine(width/2-targetLen, height/2, width/2-3-1, height/2, paint);
			 canvas.drawLine(width/2+3+1, height/2, width/2+targetLen+1, height/2, paint);
		    }
		    else
		    {
		    	// CLEAR replaces the pixels rather than blending, which is needed to erase an
		    	// earlier crosshair; drawing transparent with normal blending would leave it in
		    	// place.
		    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //draw transparent
		    }
		   	    
		    holder.unlockCanvasAndPost(canvas);
	    }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// This callback gives no size, so the surface frame supplies it.
		Rect rect = holder.getSurfaceFrame();
		refreshMapTarget(holder, rect.width(), rect.height());
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		refreshMapTarget(holder, width, height);
		// After the crosshair is redrawn at the new size, the navigator is asked to refresh its
		// coordinates.
		if (this.navigator != null)
		{
			navigator.refreshCoords();
		}
	}

	/**
	 * Nothing is held here: every lockCanvas is paired with unlockCanvasAndPost inside
	 * refreshMapTarget.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{		
		
	}
}
