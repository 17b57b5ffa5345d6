/*
 * Declares a component that receives an Android Intent to handle.
 */
package app.deeplink;

import android.content.Intent;

public interface IntentHandler extends Component {
    void handleIntent(Intent intent);
}
