/*
 * A SurfaceView subclass that adds no behaviour of its own; both constructors only pass the
 * context, and the XML attributes if given, on to SurfaceView.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MapEditorSurfaceView extends SurfaceView {

    public MapEditorSurfaceView(Context context) {
        super(context);
    }

    public MapEditorSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
