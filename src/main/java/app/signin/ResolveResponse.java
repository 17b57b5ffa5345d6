/*
 * Parcelable response that holds a version int, a ConnectionResult and a zav value, written as
 * safe-parcel fields 1, 2 and 3 and rebuilt by ResolveResponseCreator. The two objects are exposed
 * through getters, while version stays visible only inside the package.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ResolveResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveResponse> CREATOR = new ResolveResponseCreator();

    final int version;

    /**
     * Written as field 2; it is null after reading when the parcel does not contain that field.
     */
    private final ConnectionResult connectionResult;

    private final zav resolution;

    ResolveResponse(int version, ConnectionResult connectionResult, zav resolution) {
        this.version = version;
        this.connectionResult = connectionResult;
        this.resolution = resolution;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getResolution() {
        return this.resolution;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // Field ids 1 to 3 must match the branches in ResolveResponseCreator; changing only one
        // side sends values to the wrong fields.
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.resolution, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
