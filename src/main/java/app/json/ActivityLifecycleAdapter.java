package app.json;

import app.lang.Preconditions;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Every callback is a no-op apart from its null checks, so subclasses override only the events
 * they need. Overrides that call super keep the checks.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Preconditions.checkNotNullParameter(activity, "activity");
        // outState is checked as well, so a null bundle fails here.
        Preconditions.checkNotNullParameter(outState, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Preconditions.checkNotNullParameter(activity, "activity");
    }
}
