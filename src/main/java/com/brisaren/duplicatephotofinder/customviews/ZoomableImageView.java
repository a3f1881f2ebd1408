/*
 * Scales the view itself around each pinch's focus point, with one factor for both axes. Every
 * touch event goes to the detector, and each onScale multiplies the running scale, so successive
 * pinches compound.
 */
package com.brisaren.duplicatephotofinder.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that a pinch zooms, up to five times its size. */
public class ZoomableImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..5: from 3, a factor of 2 gives 5 rather than 6, and pinching in
                // never shrinks below the original size.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }
}
