package com.dranolix.app.msrc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Drives the lifecycle of the activity that start() reached. */
    private static ActivityController<? extends Activity> controller;

    private RunningApp() {
    }

    /** Points the app at the stub servers; call before the app reads its endpoints. */
    public static void servers() {
        StubServers.start();
    }

    /** Launches the launcher activity and follows the activities it starts until MainActivity runs. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app in a new process with that intent, as start() does with the launcher's. */
    public static MainActivity start(Intent launch) {
        servers();
        freshProcess();
        return follow(launch);
    }

    /** Starts the activity of an intent that the app sent, in the same process, and follows it to MainActivity. */
    public static MainActivity follow(Intent launch) {
        controller = Robolectric.buildActivity(launcherClass(launch), launch).setup().windowFocusChanged(true);
        Activity current = controller.get();
        // The splash fades the logo in, holds it and fades it out before it starts MainActivity.
        for (int i = 0; i < 100 && !(current instanceof MainActivity); i++) {
            idle(100);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                controller = Robolectric.buildActivity(launcherClass(next), next).setup().windowFocusChanged(true);
                current = controller.get();
            }
        }
        if (!(current instanceof MainActivity)) {
            fail("the launcher activity never started MainActivity");
        }
        idle(500);
        return (MainActivity) current;
    }

    /** The user leaves the app (home button) and comes back to it: MainActivity stops and resumes. */
    public static void leaveAndReturn() {
        controller.pause().stop().restart().resume();
    }

    /**
     * A link opened from outside the app: the running MainActivity (singleTask) pauses, gets it as
     * a new intent and resumes.
     */
    public static void openLink(android.net.Uri link) {
        open(new Intent(Intent.ACTION_VIEW, link));
    }

    /** An intent that reaches the running MainActivity (singleTask): pause, new intent, resume. */
    public static void open(Intent intent) {
        controller.pause().newIntent(intent).resume();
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

    /**
     * Logs a member in from the home screen as a user does: the login banner, the login screen's
     * fields and its button; returns once the app counts the member as logged in.
     */
    public static void login(MainActivity main, String loginId, String password) {
        View root = main.getWindow().getDecorView();
        settle(root);
        root.findViewById(R.id.login_banner).performClick();
        waitFor("the login screen", () -> root.findViewById(R.id.emailField) != null && root.findViewById(R.id.emailField).isShown());
        settle(root);
        ((TextView) root.findViewById(R.id.emailField)).setText(loginId);
        ((TextView) root.findViewById(R.id.passwordField)).setText(password);
        root.findViewById(R.id.loginButton).performClick();
        waitFor("the login", () -> app.config.BrandRegistry.getInstance().getReady()
                && (root.findViewById(R.id.emailField) == null || !root.findViewById(R.id.emailField).isShown()));
        settle(root);
    }

    /**
     * Each start is a new process for the app: its singletons (the session in BrandRegistry, the
     * notice store, pending deep links, favourite caches ...) start empty, as their first
     * getInstance() makes them (the registry gets the application, as the application's
     * constructor does). Robolectric keeps static fields from test to test.
     */
    private static void freshProcess() {
        Class<?>[] singletons = {app.config.BrandRegistry.class, app.config.NotificationQueue.class,
                app.fragment2.NoticeStore.class, app.device.DeepLinkHolder.class, app.device.FlagStore.class,
                app.device.FavoriteCoordinates.class, app.device.FavoriteStaff.class, CategoryCatalog.class};
        for (Class<?> type : singletons) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // what the application's constructor does
        app.config.BrandRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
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
        waitFor("the spinner to go and the answers to land",
                () -> !root.getRootView().findViewById(R.id.progress_bar).isShown() && noCallRunning());
        idle(600);
    }

    /** Whether the app's HTTP client has no call on its way (its answers are then posted or done). */
    private static boolean noCallRunning() {
        try {
            java.lang.reflect.Field field = BaseHttpClient.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) field.get(null);
            return client == null || client.dispatcher().runningCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the shown TextView (or button) that carries the text, once the screen has settled. */
    public static void click(View root, String text) {
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        settle(root);
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        View view = find(root, text);
        // A plain label of a row: the click goes to the row around it.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown TextView (or button) under the view that carries the text, or null. */
    public static View find(View view, String text) {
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

    /** The texts of the dialog shown last, which is then closed with its button. */
    public static List<String> answerDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            fail("no dialog");
        }
        List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        return texts;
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

    /** The screen shown in the current tab: the visible fragment of the visible tab stack, or null. */
    public static androidx.fragment.app.Fragment screen(MainActivity main) {
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : tab.isVisible() ? tab.getChildFragmentManager().getFragments()
                    : new ArrayList<androidx.fragment.app.Fragment>()) {
                if (child.isVisible()) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Waits until the current tab shows a screen of that class and the app has settled. */
    public static void waitForScreen(MainActivity main, Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(main)));
        settle(main.getWindow().getDecorView());
    }

    /**
     * The texts of the shown TextViews (buttons included) under a view, in layout order, and the
     * page that a shown WebView was given as data (Robolectric draws no web page).
     */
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
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texts.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
