/*
 * Declares a catalog component that lists entries, resolves one session request into another and
 * transforms content.
 */
package app.deeplink;

import content.Content;
import session.SessionRequest;

import java.util.List;

public interface Catalog extends Component {
    List getEntries();
    SessionRequest resolve(SessionRequest target);
    Content transform(Content source);
}
