/*
 * Shows a logo that fades in, holds, then fades out, after which MainActivity opens and this
 * screen finishes. The sequence starts on a window focus gain rather than in onCreate.
 * startAnimations loads both animations and runs the fade-in. The fade-in listener waits 1200 ms
 * before starting the fade-out, and the fade-out listener launches the next screen.
 */
package com.dranolix.app.msrc;

import app.common.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.config.AttrIds;
import app.config.ResourceIds;
import app.config.LayoutRes;

/**
 *  アプリ起動後の最初に表示されるスプラッシュ画面用のActivity
 */
public class SplashActivity extends Activity {
    private Animation fadeOutAnimation;
    /**
     * Doubles as a started flag: it becomes non-null on the first startAnimations call and stays
     * that way.
     */
    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_splash);
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);

        if (b){
            startAnimations();
        }
    }

    private void startAnimations(){
        // Focus can be gained several times, for example after returning from another app, and
        // this guard makes the sequence run only once.
        if (logoView != null){
            return;
        }
        logoView = findViewById(ResourceIds.splash_logo);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, AttrIds.fade_in);
        fadeInAnimation.setAnimationListener(fadeInListener);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, AttrIds.fade_out);
        fadeOutAnimation.setAnimationListener(fadeOutListener);

        logoView.startAnimation(fadeInAnimation);
    }

    private final Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Fixes the view's alpha at the fade-in's end value for the 1200 ms hold before the
            // fade-out starts.
            logoView.setAlpha(1.0f);
            AppUtils.createMainHandler()
                    .postDelayed(()-> startFadeOutAnimation(), 1200);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        private void startFadeOutAnimation(){
            logoView.startAnimation(fadeOutAnimation);
        }
    };

    private final Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Keeps the logo hidden once the fade-out animation has ended.
            logoView.setAlpha(0f);
            // If the activity is already finishing, for example because the user pressed back
            // during the animation, MainActivity is not opened.
            if (!isFinishing()){
                Intent newIntent = new Intent(getApplication(), MainActivity.class);
                startActivity(newIntent);
                finish();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
