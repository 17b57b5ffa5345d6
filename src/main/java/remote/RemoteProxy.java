/*
 * Client-side Binder base. Subclasses obtain a request parcel that already starts with the
 * interface token, write their arguments, then send it with transactForReply or transactOneway.
 * Both send methods recycle the request, so it must not be used after the call.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected final void transactForReply(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 waits for the remote call to finish. readException rethrows any exception the
            // remote side wrote into the reply, before the reply is recycled.
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int code, Parcel request) {
        try {
            try {
                // Flag 1 sends with no reply parcel, so nothing is read back.
                this.remote.transact(code, request, null, 1);
            } finally {
                request.recycle();
            }
        } catch (Throwable thrown) {
            // A RemoteException from transact is rethrown unchanged, even though this method does
            // not declare it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
