package app.settings;

/**
 * Opt-out setting given at set-up; used when nothing is stored yet.
 */
public final class ConsentConfig {
    private final Boolean optOutDefault;

    public ConsentConfig(Boolean optOutDefault) {
        this.optOutDefault = optOutDefault;
    }

    public Boolean getOptOutDefault() {
        return optOutDefault;
    }
}
