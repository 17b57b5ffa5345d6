/*
 * Declares a component that records a named event with a detail string.
 */
package app.deeplink;

public interface Tracker extends Component {
    void track(String eventName, String detail);
}
