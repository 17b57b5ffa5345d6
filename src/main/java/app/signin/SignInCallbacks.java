/*
 * Binder interface whose one method receives a ResolveResponse.
 */
package app.signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onResolved(ResolveResponse resolveResponse);
}
