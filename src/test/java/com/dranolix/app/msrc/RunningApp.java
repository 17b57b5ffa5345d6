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

import androidx.recyclerview.widget.RecyclerView;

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

    /**
     * Starts the app as a first-time user does (the stub servers answer first_login=1): "はじめる"
     * on the intro, the first brand of the favourite-brand list, the toolbar button that submits
     * it, "保存する" on the notification step; returns once the home screen shows its content.
     */
    public static MainActivity startAtHome() {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        click(root, "はじめる");
        waitFor("the brand list", () -> firstRow(root, R.id.recyclerView) != null);
        settle(root);
        firstRow(root, R.id.recyclerView).performClick();
        settle(root);
        main.getMenuButton().performClick();
        click(root, "保存する");
        waitFor("the home screen", () -> firstRow(root, R.id.top_recycler_view) != null);
        settle(root);
        return main;
    }

    /** The first row shown by the RecyclerView of that id, or null. */
    private static View firstRow(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        return list == null || !list.isShown() ? null : list.getChildAt(0);
    }

    /**
     * Waits until the spinner is gone and the screen has settled (the app refuses a new transition
     * for 500 ms after the last one).
     */
    public static void settle(View root) {
        waitFor("the spinner to go", () -> !root.findViewById(R.id.progress_bar).isShown());
        idle(600);
    }

    /** Clicks the shown TextView (or button) that carries the text, once the screen has settled. */
    public static void click(View root, String text) {
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        settle(root);
        find(root, text).performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
