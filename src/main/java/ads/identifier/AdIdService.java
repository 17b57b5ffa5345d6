/*
 * Binder interface with two remote calls, implemented by the proxy and by subclasses of the stub.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    boolean setLimitAdTracking(boolean disabled) throws RemoteException;
    String getId() throws RemoteException;
}
