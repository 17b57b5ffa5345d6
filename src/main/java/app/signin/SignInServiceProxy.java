/*
 * Client-side proxy for a binder service with the given descriptor. resolveAccount writes the
 * request and the callback object into a request parcel and sends it as transaction 12 through
 * transactForReply.
 */
package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zac;
import remote.RemoteProxy;

public final class SignInServiceProxy extends RemoteProxy implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void resolveAccount(ResolveRequest resolveRequest, SignInCallbacks signInCallbacks) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        zac.zad(parcel, resolveRequest);
        zac.zae(parcel, signInCallbacks);
        transactForReply(12, parcel);
    }
}
