/*
 * Draws its drawable through an image matrix built from three values: zoom, and the image point
 * centerX and centerY kept at the view's centre. Pinches change zoom, drags move the centre, and
 * any change, new drawable or resize rebuilds the matrix in updateMatrix. updateMatrix clamps the
 * centre so that an image larger than the view never leaves a gap at an edge, and a smaller image
 * stays centred. Tap events are passed to the listener, if one is set.
 */
package com.dordavo.pip.camera.effects.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, zooms it with a pinch and pans it once zoomed. Taps go to the
 * listener set with setOnDoubleTapListener().
 */
public class TouchImageView extends AppCompatImageView {
    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 4f;

    /**
     * A multiplier over the fit scale, so 1 shows the whole image.
     */
    private float zoom = MIN_ZOOM;
    /**
     * The point of the image, relative from 0 to 1, shown at the centre of the view.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the matrix updateMatrix sets, instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous event, so it multiplies the
                // current zoom. setZoom does the clamping.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float scale = getImageScale();
                Drawable drawable = getDrawable();
                if (drawable == null || scale <= 0) {
                    return false;
                }
                // Distances are in view pixels and run opposite to the finger. Dividing by the
                // image's on-screen size turns them into 0-to-1 centre units. For example,
                // dragging 40 px left over an image 400 px wide on screen gives distanceX 40,
                // which moves centerX right by 0.1.
                setScrollPosition(centerX + distanceX / (drawable.getIntrinsicWidth() * scale),
                        centerY + distanceY / (drawable.getIntrinsicHeight() * scale));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only once the double-tap timeout passes. Without a
                // listener, every tap returns false.
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * 1 fits the image into the view; the zoom is kept between MIN_ZOOM and MAX_ZOOM.
     */
    public void setZoom(float zoom) {
        // For example, setZoom(10) stores 4 and setZoom(0.1f) stores 1.
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        updateMatrix();
    }

    /**
     * Centres the view on this point of the image (0 to 1 across each side), as far as the image
     * reaches the view's edges.
     */
    public void setScrollPosition(float x, float y) {
        // Stored unclamped. updateMatrix clamps it, or leaves it as is while there is no drawable
        // or no size yet.
        centerX = x;
        centerY = y;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The zoom and centre carry over from the previous image and are clamped to the new one.
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0, so getImageScale returns 0 and the matrix waits
        // for this call.
        updateMatrix();
    }

    /**
     * Screen pixels per image pixel at the current zoom.
     */
    private float getImageScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Returning 0 tells callers there is nothing to lay out. A drawable with no intrinsic
            // size, such as a plain colour, reports -1.
            return 0;
        }
        // The fit scale is the smaller ratio, so the whole image fits. For example, a 100x100
        // image in a 200x100 view fits at 1, and zoom 4 gives 4.
        return zoom * Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private float clampCenter(float center, float viewSize, float imageSize) {
        // An image no larger than the view on this axis is centred on it.
        if (imageSize <= viewSize) {
            return 0.5f;
        }
        // half is half the view measured in image units, and the centre stays at least that far
        // from each edge. For example, a view 200 wide and an image 400 wide give half 0.25, so
        // the centre stays between 0.25 and 0.75.
        float half = viewSize / 2 / imageSize;
        return Math.max(half, Math.min(1 - half, center));
    }

    private void updateMatrix() {
        float scale = getImageScale();
        if (scale <= 0) {
            return;
        }
        Drawable drawable = getDrawable();
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;
        centerX = clampCenter(centerX, getWidth(), imageWidth);
        centerY = clampCenter(centerY, getHeight(), imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Each translation is the view centre minus the chosen point's scaled offset. With view
        // 200, image 400 and centerX clamped to 0.75, x is 100 - 300 = -200.
        matrix.postTranslate(getWidth() / 2f - centerX * imageWidth, getHeight() / 2f - centerY * imageHeight);
        setImageMatrix(matrix);
    }
}
