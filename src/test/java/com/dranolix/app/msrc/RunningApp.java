package com.dranolix.app.msrc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

/**
 * Test helper: starts the app the way its users do, from the launcher activity of the manifest,
 * with the stub servers up, and waits on the main looper while their answers come in.
 */
public final class RunningApp {

    private RunningApp() {
    }

    /** Points the app at the stub servers; call before the app reads its endpoints. */
    public static void servers() {
        StubServers.start();
    }

    /** Launches the launcher activity and follows the activities it starts until MainActivity runs. */
    public static MainActivity start() {
        servers();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(launcherClass(launch), launch).setup().windowFocusChanged(true).get();
        // The splash fades the logo in, holds it and fades it out before it starts MainActivity.
        for (int i = 0; i < 100 && !(current instanceof MainActivity); i++) {
            idle(100);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = Robolectric.buildActivity(launcherClass(next), next).setup().windowFocusChanged(true).get();
            }
        }
        if (!(current instanceof MainActivity)) {
            fail("the launcher activity never started MainActivity");
        }
        idle(500);
        return (MainActivity) current;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper for that many milliseconds of app time, in steps that leave the stub
     * servers' answers time to come in.
     */
    public static void idle(long millis) {
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds; the stub servers answer on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
