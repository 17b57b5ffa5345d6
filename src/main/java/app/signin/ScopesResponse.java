/*
 * Parcelable pair of a string list and a string, written as safe-parcel fields 1 and 2 and read
 * back by ScopesResponseCreator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ScopesResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ScopesResponse> CREATOR = new ScopesResponseCreator();

    private final List scopes;

    private final String token;

    public ScopesResponse(List list, String str) {
        this.scopes = list;
        this.token = str;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // With writeNull false, a null list or token is left out of the parcel, and the reader
        // then keeps it null.
        List scopes = this.scopes;
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringList(parcel, 1, scopes, false);
        SafeParcelWriter.writeString(parcel, 2, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
