/*
 * Declares a component attached with a session context and request, then released.
 */
package app.deeplink;

import session.SessionContext;
import session.SessionRequest;

public interface Session extends Component {
    void attach(SessionContext context, SessionRequest request);
    void release();
}
