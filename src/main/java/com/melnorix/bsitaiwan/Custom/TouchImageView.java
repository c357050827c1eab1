/*
 * Shows a drawable through a Matrix that starts as a centred fit, which pinch and one-finger drag
 * gestures then change. fitImage resets the matrix and the zoom whenever the drawable or the view
 * size changes. The scale listener and onTouchEvent apply postScale or postTranslate to that same
 * matrix. Every such change ends in keepInView, which shifts the image so that each side either
 * centres in the view or covers it.
 */
package com.melnorix.bsitaiwan.Custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms with a pinch and moves with a drag.
 * The image starts fitted to the view; it is zoomed between 1x and MAX_ZOOM
 * and never dragged off the view.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * This can still be null when fitImage first runs, because ImageView's constructor can set a
     * drawable from the layout before this constructor's body assigns the matrix.
     */
    private Matrix matrix = null;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Zoom is relative to the fitted size, so 1 means fitted.
     */
    private float zoom = 1f;
    private float lastX = 0f;
    private float lastY = 0f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // Without the MATRIX scale type the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom, then applies only the part that fits. At zoom 3.5, a factor
                // of 1.5 would give 5.25, so the target becomes 4 and the applied factor is 4 /
                // 3.5, about 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                // Scaling about the focus keeps the point between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch under way. The last position is still
                // updated, so a drag that follows a pinch starts without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // go on dragging with the finger that stays
                int other = index == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
        }
        // Consuming every event keeps later events of the gesture coming to this view.
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and a drawable with no intrinsic size cannot be fitted.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds to where the matrix puts them in view coordinates.
        matrix.mapRect(bounds);
        matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    // How far to move an image edge pair [start, end] so that it centres in, or covers, a view side of this size.
    private static float shift(float start, float end, int size) {
        // An image that fits is centred: edges at 60..140 on a side of 100 give (100 - 80) / 2 -
        // 60 = -50, which moves them to 10..90.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger image is pulled back until it covers the side: edges at 20..220 on a side of
        // 100 shift by -20, and edges at -150..50 shift by 50 at the next check.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
