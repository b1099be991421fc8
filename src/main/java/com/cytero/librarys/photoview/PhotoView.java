/*
 * Pinch zoom sets the view's own scaleX and scaleY, so the whole view grows around its pivot
 * rather than the image matrix changing.
 */
package com.cytero.librarys.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms in and out (1x to 4x) with a pinch.
 */
public class PhotoView extends ImageView {
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors multiply across events and the product is clamped: 3.5 times 1.5 gives
                // 5.25, held at 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the event is consumed; otherwise ImageView handles it as
        // usual.
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }
}
