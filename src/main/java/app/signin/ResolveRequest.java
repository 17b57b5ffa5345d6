/*
 * Parcelable request that carries an int id and a nested zat object, written as safe-parcel fields
 * 1 and 2 and read back by ResolveRequestCreator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveRequest> CREATOR = new ResolveRequestCreator();

    /**
     * Written as field 1; ResolveRequestCreator falls back to 0 when the field is missing.
     */
    final int requestId;

    final zat request;

    ResolveRequest(int requestId, zat request) {
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header records the object's length, so a reader can find where the object ends and
        // skip fields it does not know.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.requestId);
        // The account request is written as a nested parcelable, so zat.CREATOR must
        // read it back.
        SafeParcelWriter.writeParcelable(parcel, 2, this.request, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
