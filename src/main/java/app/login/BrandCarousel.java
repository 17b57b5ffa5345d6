/*
 * Rotates an ImageView through a list of BrandImage entries, driven by a Handler. Each run fades
 * the current picture out over 2000 ms, swaps in the bitmap at index, fades it back in over 2000
 * ms, and then posts itself again after 1000 ms. Entries that have no bitmap yet are skipped by
 * reposting at once. The index wraps to 0 after lastIndex, and the first run sets the bitmap with
 * no animation.
 */
package app.login;

import android.animation.Animator;
import android.os.Handler;
import android.widget.ImageView;

import app.product.BrandImage;

import java.util.List;

class BrandCarousel implements Runnable {
    private final Handler handler;
    private final ImageView imageView;
    private final List brands;
    private final int fadeDuration = 2000;
    private final int switchDelay = 1000;
    private final int lastIndex;
    private final int animDuration = 2000;
    private boolean firstRun;
    private int index;

    BrandCarousel(Handler handler, ImageView imageView, List brands, int index) {
        this.handler = handler;
        this.imageView = imageView;
        this.brands = brands;
        this.lastIndex = brands.size() - 1;
        this.index = index;
        this.firstRun = true;
    }

    /**
     * This is the fade-in's end callback, so the 1000 ms pause starts only once the picture is
     * fully visible.
     */
    private void scheduleNext(Runnable carouselRunnable, Animator ignoredAnimator) {
        advanceIndex();
        handler.postDelayed(carouselRunnable, (long) switchDelay);
    }

    private void fadeIn(BrandImage brandImage, Runnable carouselRunnable, Animator ignoredAnimator) {
        imageView.setImageBitmap(brandImage.getImage());
        imageView.animate()
                .setDuration((long) fadeDuration)
                .alpha(1.0f)
                .setListener((DefaultAnimatorListener) (animator -> scheduleNext(carouselRunnable, animator)))
                .start();
    }

    private void advanceIndex() {
        // lastIndex was fixed at construction. For example, with four brands the index goes 0, 1,
        // 2, 3 and then back to 0.
        if (index == lastIndex) {
            index = 0;
        } else {
            index++;
        }
    }

    @Override
    public void run() {
        BrandImage brandImage = (BrandImage) brands.get(index);

        // A bitmap that has not arrived yet means the entry is passed over, and handler.post
        // immediately tries the next one.
        if (!brandImage.hasImage()) {
            advanceIndex();
            handler.post(this);
            return;
        }

        if (firstRun) {
            firstRun = false;
            imageView.setImageBitmap(brandImage.getImage());
            advanceIndex();
            handler.postDelayed(this, switchDelay);
            return;
        }

        // When the fade-out ends, fadeIn sets this entry's bitmap. The index moves on only after
        // the fade-in has finished.
        imageView.animate()
                .setDuration((long) animDuration)
                .setListener((DefaultAnimatorListener) (animator -> fadeIn(brandImage, this, animator)))
                .alpha(0.0f)
                .start();
    }
}
