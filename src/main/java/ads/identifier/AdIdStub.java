/*
 * Service-side base for the advertising-ID interface, and the entry point that turns an IBinder
 * into an AdIdService.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

import remote.RemoteStub;

public abstract class AdIdStub extends RemoteStub implements AdIdService {

    public AdIdStub() {
        super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder in the same process returns its own local object, which is used directly;
        // otherwise every call goes through a new AdIdProxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (local instanceof AdIdService) {
            return (AdIdService) local;
        }
        return new AdIdProxy(binder);
    }
}
