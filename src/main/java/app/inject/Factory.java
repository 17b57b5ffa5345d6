package app.inject;

/**
 * A Provider that builds its instance itself.
 */
public interface Factory extends app.provider.Provider {
}
