/*
 * Decides whether the user has opted out. A process-wide static flag makes every instance report
 * opted out once it is set through setForceOptOut or Companion.enableOptOut. Otherwise the stored
 * "opt_out" preference is read, falling back to the configured default.
 */
package app.consent;

import kotlin.jvm.internal.Intrinsics;

import app.settings.ConsentConfig;
import app.storage.PreferenceStore;

public final class ConsentManager {

    public static final class Companion {
        private Companion() {}
        public final void enableOptOut() { setForceOptOut(true); }
    }
    public static final Companion Companion = new Companion();

    private final ConsentConfig config;
    private final PreferenceStore repository;

    public ConsentManager(ConsentConfig config, PreferenceStore repository) {
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.config = config;
        this.repository = repository;
    }

    /**
     * Static, so it is shared by all ConsentManager instances and stays set until
     * setForceOptOut(false) is called.
     */
    private static boolean forceOptOut = false;

    public static final void setForceOptOut(boolean force) {
        forceOptOut = force;
    }

    public boolean isOptedOut() {
        if (forceOptOut) {
            return true;
        }
        // The config default is passed to the store so that a missing "opt_out" entry yields the
        // configured value; the result is then cast to Boolean.
        return (Boolean) repository.get("opt_out", config.getOptOutDefault());
    }
}
