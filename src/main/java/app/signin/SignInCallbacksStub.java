/*
 * Receiving side of a binder callback registered under the given descriptor. dispatchTransact
 * decodes the arguments for each known transaction code and calls onResolved, which subclasses
 * implement, only for code 8. The other known codes read their arguments and reply without acting
 * on them, and unknown codes return false.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.internal.base.zac;
import remote.RemoteStub;

public abstract class SignInCallbacksStub extends RemoteStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        // Each branch reads its arguments in the order the sender wrote them, then calls zac.zab
        // on the parcel before the reply is written.
        if (code == 3) {
            ConnectionResult connectionResult = (ConnectionResult) zac.zaa(parcel, ConnectionResult.CREATOR);
            SignInResponse response = (SignInResponse) zac.zaa(parcel, SignInResponse.CREATOR);
            zac.zab(parcel);
        } else if (code == 4) {
            Status status = (Status) zac.zaa(parcel, Status.CREATOR);
            zac.zab(parcel);
        } else if (code == 6) {
            Status status2 = (Status) zac.zaa(parcel, Status.CREATOR);
            zac.zab(parcel);
        } else if (code == 7) {
            Status status3 = (Status) zac.zaa(parcel, Status.CREATOR);
            GoogleSignInAccount account = (GoogleSignInAccount) zac.zaa(parcel, GoogleSignInAccount.CREATOR);
            zac.zab(parcel);
        } else if (code == 8) {
            ResolveResponse resolveResponse = (ResolveResponse) zac.zaa(parcel, ResolveResponse.CREATOR);
            zac.zab(parcel);
            onResolved(resolveResponse);
        } else if (code != 9) {
            // Codes other than 3, 4, 6, 7, 8 and 9 return false here without writing a reply.
            return false;
        } else {
            ScopesResponse scopesResponse = (ScopesResponse) zac.zaa(parcel, ScopesResponse.CREATOR);
            zac.zab(parcel);
        }
        // An empty no-exception reply is written for every handled code.
        reply.writeNoException();
        return true;
    }
}
