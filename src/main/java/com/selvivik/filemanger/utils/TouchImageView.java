/*
 * Tracks the zoom level in scale, where 1 is the fitted size, and applies each pinch step to
 * matrix around the gesture's focus. The listener switches the view to MATRIX on the first pinch
 * and clamps every step. When a pinch ends at the fitted size, it hands drawing back to
 * FIT_CENTER. Every touch goes to the scale detector only.
 */
package com.selvivik.filemanger.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers, from its fitted size up to four times that. While it
 * is zoomed it draws through its own Matrix; back at the fitted size it returns to FIT_CENTER.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Only the first pinch after FIT_CENTER reloads matrix from the view; later
                // pinches keep building on the zoomed matrix.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the fitted image as FIT_CENTER drew it.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Keep the pager from taking the pinch as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3.5, a step factor of 1.5 would give 5.25, which is clamped to
                // 4. The factor then becomes 4 / 3.5 ≈ 1.14, so the image grows only by what is
                // left.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // scale reaches 1 only as the exact floor of the clamp in onScale, so the
                // comparison matches the fully zoomed-out state.
                if (scale <= 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always true, so the view keeps getting the rest of the gesture. Only pinches are
        // handled; there is no pan or tap handling.
        return true;
    }
}
