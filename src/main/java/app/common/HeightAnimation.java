/*
 * An Animation that changes a view's real layout height on each frame by writing its LayoutParams
 * and requesting layout, so surrounding views reflow instead of the view being scaled.
 */
package app.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private int startHeight;
    private final int heightChange;
    private View view;

    public HeightAnimation(View view, int newHeight, int startHeight) {
        this.view = view;
        // Stored as the amount added to startHeight, not as a final height: at time t the height
        // is startHeight + newHeight × t, so start 100 with newHeight 50 ends at 150.
        this.heightChange = newHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast truncates, e.g. 100 + 50 × 0.5 gives 125; the view must already have
        // LayoutParams.
        view.getLayoutParams().height = (int)(startHeight + heightChange * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
