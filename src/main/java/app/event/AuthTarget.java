package app.event;

/**
 * An action that may have to wait for login. DeepLinkHolder keeps it until
 * BaseApiFragment.dispatchEvent has handled it.
 */
public interface AuthTarget {
    /**
     * True when the action runs only once BrandRegistry is ready (logged in).
     */
    boolean isReadyRequired();
}
