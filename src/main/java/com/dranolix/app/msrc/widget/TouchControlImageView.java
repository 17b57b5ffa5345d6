/*
 * Shows an image that can be pinch-zoomed and dragged, driven entirely through an image matrix.
 * Each layout pass fits the image inside the view and centers it. onTouchEvent feeds touches to a
 * ScaleGestureDetector and a GestureDetector, whose listeners edit the shared imageMatrix in
 * place, and the result is pushed to the view after every event. When a finger lifts, the scale is
 * brought back within the fitted-to-4.5× range and the image is snapped to the view edges or
 * centered, with AnimationHandler moving the matrix there in ten steps.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchControlImageView extends AppCompatImageView {
    /**
     * Max and min zoom are multiples of the fitted default scale, so a default of 0.5 allows
     * scales from 0.5 to 2.25.
     */
    private final float MAX_SCALE_FACTOR = 4.5F;
    private final float MIN_SCALE_FACTOR = 1f;
    private final float EPSILON = 0.0001F;

    /**
     * -1 marks "not yet measured". The size is taken at layout and refreshed whenever the measured
     * size changes.
     */
    private float viewWidth = -1.0F;
    private float viewHeight = -1.0F;

    /**
     * Pinch focus point, captured when a scale gesture begins and used for every step of that
     * gesture.
     */
    private float focusX;
    private float focusY;

    /**
     * Single matrix shared by the gesture listeners, the animation and onLayout; each edits it in
     * place and then pushes it to the view.
     */
    private Matrix imageMatrix = new Matrix();
    private RectF imageBounds;
    /**
     * Scratch buffer reused by every matrix read, and each read overwrites it.
     */
    private float[] matrixValues = new float[9];

    private ScaleGestureDetector scaleDetector;

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        float lastScaleFactor = 1f;
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // onScale returns false through the superclass, so the detector keeps accumulating and
            // getScaleFactor is the total since the gesture began. Dividing by the previous total
            // gives this step's factor: totals of 1.2 and then 1.5 apply 1.2 and then 1.25.
            float factor = scaleFactor / lastScaleFactor;
            Matrix matrix = getCurrentMatrix(TouchControlImageView.this);
            matrix.postScale(factor, factor, focusX, focusY);
            lastScaleFactor = scaleFactor;
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            lastScaleFactor = 1f;

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            lastScaleFactor = 1f;
        }
    };

    private final GestureDetector.SimpleOnGestureListener scrollListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    float vWidth = getWidth();
                    float vHeight = getHeight();
                    float iWidth = getScaledWidthOf(TouchControlImageView.this);
                    float iHeight = getScaledHeightOf(TouchControlImageView.this);

                    // When the image fits in both directions there is nothing to pan, so the event
                    // is reported as unhandled.
                    if (vWidth >= iWidth && vHeight >= iHeight) {
                        return false;
                    }

                    // 画像がビューより小さい方向には移動しない
                    float dx = vWidth > iWidth ? 0f : -distanceX;
                    float dy = vHeight > iHeight ? 0f : -distanceY;
                    // The distance values are the previous position minus the current one, so they
                    // are negated to move the image with the finger.
                    Matrix matrix = getCurrentMatrix(TouchControlImageView.this);
                    matrix.postTranslate(dx, dy);
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            };

    private GestureDetector gestureDetector;

    public interface OnViewStateChangeListener {


    }

    private AnimationHandler animator;

    /**
     * Animates the matrix from its current scale and translation to a MatrixState target in ten
     * frames, 10 ms apart, on the main looper. step runs from 0 to 10 and starts at 10, so nothing
     * counts as running before the first animation.
     */
    private class AnimationHandler extends Handler {
        private int step = 10;
        private float startMatrixScale;
        private float startOffsetX;
        private float startOffsetY;
        AnimationHandler(Looper looper) {
            super(looper);
        }

        private float lerp(float from, float to, float t) {
            return from + (to - from) * t;
        }

        public void cancelAnimation() {
            removeCallbacksAndMessages(null);
        }

        public boolean isRunning() {
            return step < 10;
        }

        /**
         * Cancels any pending frame first, so a new target restarts from wherever the matrix is
         * now. Only MSCALE_Y is read because this class only ever scales both axes by the same
         * factor.
         */
        public void startAnimation(MatrixState mState) {
            cancelAnimation();

            Message message = Message.obtain();
            message.obj = mState;

            startMatrixScale = getMatrixValueOf(TouchControlImageView.this, Matrix.MSCALE_Y);
            startOffsetX = getMatrixValueOf(TouchControlImageView.this, Matrix.MTRANS_X);
            startOffsetY = getMatrixValueOf(TouchControlImageView.this, Matrix.MTRANS_Y);

            step = 0;
            sendMessageDelayed(message, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            step++;
            MatrixState mState = (MatrixState)msg.obj;

            // t takes the values 0.1, 0.2 … 1.0, so the last frame lands exactly on the target.
            // Example: going from scale 2 to scale 1 gives 1.9 after the first frame and 1.0 after
            // the tenth.
            float t = step / (float)10;

            float newScale = lerp(startMatrixScale, mState.scale, t);
            float newOffsetX = lerp(startOffsetX, mState.offsetX, t);
            float newOffsetY = lerp(startOffsetY, mState.offsetY, t);

            Matrix currMatrix = getCurrentMatrix(TouchControlImageView.this);
            // Rebuilds the matrix from scratch as a uniform scale followed by a translation to the
            // interpolated top-left offset.
            currMatrix.setScale(newScale, newScale);
            currMatrix.postTranslate(newOffsetX, newOffsetY);
            applyMatrix(TouchControlImageView.this, currMatrix);
            if (step < 10) {
                Message message = Message.obtain();
                message.what = msg.what;
                message.obj = mState;

                sendMessageDelayed(message, 10);
            } else {
                checkNearlyEqual(TouchControlImageView.this, getDefaultScaleOf(TouchControlImageView.this), getMatrixValueOf(TouchControlImageView.this, Matrix.MSCALE_Y));
            }
        }
    };


    /**
     * Animation target: a uniform scale plus the image's top-left offset in view pixels.
     */
    private static class MatrixState {
        float scale;
        float offsetX;
        float offsetY;
        MatrixState() {
        }
        MatrixState(float s, float x, float y) {
            scale = s;
            offsetX = x;
            offsetY = y;
        }
    }

    public void setViewStateChangeListener(OnViewStateChangeListener listener) {
    }

    /**
     * Fit-inside scale, taken as the smaller of the two view/image ratios. Example: a 1000×500
     * view and a 2000×2000 image give 0.5 and 0.25, so the result is 0.25. Returns 1 when there is
     * no drawable, an intrinsic size is not positive, or the result is below 0.0001. That last
     * case also covers the unmeasured -1 view size.
     */
    private float getDefaultScale() {
        float iWidth = getImageWidth();
        float iHeight = getImageHeight();
        float newScale = 1f;
        if (iWidth > 0 && iHeight > 0) {
            float scaleX = viewWidth / iWidth;
            float scaleY = viewHeight / iHeight;
            newScale = Math.min(scaleX, scaleY);
        }
        return !(newScale < 0.0001F) ? newScale : 1.0F;
    }

    /**
     * Left offset that centers the fitted image: a view width of 1000 and a fitted width of 500
     * give (1000 - 500) / 2 = 250. Returns 0 when either width is under 0.0001.
     */
    private float getDefaultOffsetX() {
        float width = getImageWidth() * getDefaultScale();
        if (width < 0.0001F || viewWidth < 0.0001F) {
            return 0;
        }
        float offsetX = (viewWidth - width) / 2f;
        return offsetX;
    }

    private float getDefaultOffsetY() {
        float height = getImageHeight() * getDefaultScale();
        if (height < 0.0001F || viewHeight < 0.0001F) {
            return 0;
        }
        float offsetY = (viewHeight - height) / 2f;
        return offsetY;
    }

    private Matrix getCurrentImageMatrix() {
        if (imageMatrix == null) {
            imageMatrix = getImageMatrix();
        }
        return imageMatrix;
    }

    private float getImageHeight() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0.0F;
        }
        return drawable.getIntrinsicHeight();
    }

    private float getImageWidth() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0.0F;
        }
        return drawable.getIntrinsicWidth();
    }

    private float getMaxScale() {
        return getDefaultScale() * MAX_SCALE_FACTOR;
    }

    private float getMinScale() {
        return getDefaultScale() * MIN_SCALE_FACTOR;
    }

    private float getOffsetX() {
        float width = getImageWidth() * getDefaultScale();
        if (width < 0.0001F || viewWidth < 0.0001F) {
            return 0;
        }

        return (viewWidth - width) / 2f;
    }

    private float getOffsetY() {
        float height = getImageHeight() * getDefaultScale();
        if (height < 0.0001F || viewHeight < 0.0001F) {
            return 0;
        }
        return (viewHeight - height) / 2f;
    }


    /**
     * On-screen image height, found as the intrinsic height times the matrix's vertical scale.
     */
    private float getScaledImageHeight() {
        return getImageHeight() * getMatrixValueAt(Matrix.MSCALE_Y);
    }

    private float getScaledImageWidth() {
        return getImageWidth() * getMatrixValueAt(Matrix.MSCALE_X);
    }

    static Matrix getCurrentMatrix(TouchControlImageView tciv) {
        return tciv.getCurrentImageMatrix();
    }

    static float getMatrixValueOf(TouchControlImageView tciv, int index) {
        return tciv.getMatrixValueAt(index);
    }

    static float getDefaultScaleOf(TouchControlImageView tciv) {
        return tciv.getDefaultScale();
    }

    static float getScaledHeightOf(TouchControlImageView tciv) {
        return tciv.getScaledImageHeight();
    }

    static float getScaledWidthOf(TouchControlImageView tciv) {
        return tciv.getScaledImageWidth();
    }

    static void applyMatrix(TouchControlImageView tciv, Matrix matrix) {
        tciv.setMatrixAndRedraw(matrix);
    }

    static boolean checkNearlyEqual(TouchControlImageView view, float a, float b) {
        return view.isNearlyEqual(a, b);
    }

    /**
     * Example: clamp(5, 1, 4.5) returns 4.5, and clamp(0.5, 1, 4.5) returns 1.
     */
    private float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }


    /**
     * Builds the settle target by clamping the scale, then choosing a translation. For an image
     * wider than the view, a gap at the left or right edge is closed by moving the image to that
     * edge; otherwise the image is centered. Position comes from the given matrix, size from the
     * clamped scale. Example: with a view 1000 wide and an image 1500 wide, left 100 gives dx 0,
     * left -700 (right 800) gives dx -500, and left -200 stays -200.
     */
    private MatrixState computeClampedState(Matrix currMatrix) {
        float vWidth = (float)getWidth();
        float vHeight = (float)getHeight();

        float validScale = clamp(readMatrixValue(currMatrix, Matrix.MSCALE_Y), getMinScale(), getMaxScale());

        float newWidth = getImageWidth() * validScale;
        float newHeight = getImageHeight() * validScale;

        imageBounds.left = readMatrixValue(currMatrix, Matrix.MTRANS_X);
        imageBounds.right = imageBounds.left + newWidth;

        imageBounds.top = readMatrixValue(currMatrix, Matrix.MTRANS_Y);
        imageBounds.bottom = imageBounds.top + newHeight;

        float dx = imageBounds.left;
        float dy = imageBounds.top;

        if (imageBounds.width() > vWidth) {
            if (imageBounds.left > 0) {
                dx = 0;
            } else if (vWidth > imageBounds.right) {
                dx = vWidth - imageBounds.width();
            }
        } else {
            dx = (vWidth - imageBounds.width()) / 2.0F;
        }

        // Taller than the view: same edge snapping. Otherwise center vertically.
        if ( imageBounds.height() > vHeight) {
            if (imageBounds.top > 0) {
                dy = 0;
            } else if (vHeight > imageBounds.bottom) {
                dy = vHeight - imageBounds.height();
            }
        } else {
            dy = (vHeight - imageBounds.height()) / 2.0F;
        }

        return new MatrixState(validScale, dx, dy);
    }

    private boolean isNearlyEqual(float a, float b) {
        return (Math.abs(a - b) <= EPSILON);
    }


    private float getMatrixValueAt(int index) {
        return readMatrixValue(getCurrentImageMatrix(), index);
    }

    private float readMatrixValue(Matrix mtx, int index) {
        mtx.getValues(matrixValues);
        return matrixValues[index];
    }

    public TouchControlImageView(Context context, AttributeSet attr) {
        super(context, attr);
        animator = new AnimationHandler(Looper.getMainLooper());
        imageBounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);

        initDetectors(context);
    }

    /**
     * MATRIX scale type makes the view draw with the image matrix set here, instead of fitting the
     * image itself.
     */
    private void initDetectors(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, scrollListener);
    }

    private void setMatrixAndRedraw(Matrix matrix) {
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed,
                            int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Captured at the first layout and again whenever the measured size changes.
        if (viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight()) {
           viewWidth = (float)getMeasuredWidth();
           viewHeight = (float)getMeasuredHeight();
        }

        // Every layout pass, changed or not, resets scale and position to fitted and centered,
        // which discards any zoom or pan.
        float scale = getDefaultScale();
        float dx = getDefaultOffsetX();
        float dy = getDefaultOffsetY();

        Matrix matrix = getCurrentImageMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        setMatrixAndRedraw(matrix);
    }

    public void resetToDefault() {
        MatrixState defaultState = new MatrixState();
        // The minimum scale equals the fitted default scale, so this animates back to the same
        // state that onLayout sets.
        defaultState.scale = getMinScale();
        defaultState.offsetX = getDefaultOffsetX();
        defaultState.offsetY = getDefaultOffsetY();

        animator.startAnimation(defaultState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an animation runs, touches skip both detectors, so gestures cannot edit the matrix
        // mid-animation.
        if (animator.isRunning()) {
            return super.onTouchEvent(event);
        }

        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // Pushes whatever the detectors changed, so zoom and pan show while the fingers move.
        setMatrixAndRedraw(getCurrentImageMatrix());

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            // POINTER_UP also settles, so lifting one finger of a pinch starts the animation while
            // the other finger stays down.
            case MotionEvent.ACTION_POINTER_UP:
            {
                float scale = getMatrixValueAt(Matrix.MSCALE_Y);
                if (scale < getMinScale()) {
                    resetToDefault();
                } else if (getMaxScale() < scale) {
                    // Scales a copy down about the view center to exactly max before clamping the
                    // offset. Example: a default of 0.5 gives a max of 2.25, so at scale 3 the
                    // factor is 0.75.
                    Matrix matrix = new Matrix(getCurrentImageMatrix());
                    float factor = getMaxScale() / scale;
                    float fx = getWidth() / 2.0f;
                    float fy = getHeight() / 2.0f;
                    matrix.postScale(factor, factor, fx, fy);
                    animator.startAnimation(computeClampedState(matrix));
                } else {
                    animator.startAnimation(computeClampedState(getCurrentImageMatrix()));
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
