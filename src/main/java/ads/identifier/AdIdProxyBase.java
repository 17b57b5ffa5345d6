/*
 * Shared Binder plumbing for the proxy. newRequestParcel starts every request with the interface
 * token, and transactAndRead sends it and returns the reply. Callers must use them in that order
 * and must recycle the reply themselves.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdIdProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected AdIdProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * data is always recycled in finally, so a caller must not touch it afterwards. readException
     * rethrows any exception the remote side wrote into the reply. On a runtime failure the reply
     * is recycled before the exception is rethrown. Flags 0 makes the call block until the reply
     * arrives.
     */
    protected final Parcel transactAndRead(int txCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(txCode, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
