package app.anim;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out, the curve ViewPager uses for its own page scrolls: fast at first, slowing to a
 * stop at the target page.
 */
public class ScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
