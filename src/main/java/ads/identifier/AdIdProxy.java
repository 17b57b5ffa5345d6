/*
 * Client-side proxy that sends advertising-ID calls across a Binder. Each method builds a request
 * parcel with the base class, transacts it with its own code, reads the answer and then recycles
 * the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.common.zzc;

public final class AdIdProxy extends AdIdProxyBase implements AdIdService {

    AdIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setLimitAdTracking(boolean disabled) throws RemoteException {
        Parcel data = newRequestParcel();
        zzc.zzc(data, disabled);
        // Transaction code 2. transactAndRead has already recycled data by the time it returns, so
        // only the reply is recycled here.
        Parcel reply = transactAndRead(2, data);
        boolean result = zzc.zzg(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactAndRead(1, newRequestParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }
}
