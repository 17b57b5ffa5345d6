/*
 * Parcelable result holding a version, an int result code and an optional Intent, written as
 * safe-parcel fields 1 to 3 and read back by SignInResponseCreator.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();

    final int version;

    /**
     * Read back as 0 when field 2 is absent from the parcel.
     */
    private int resultCode;

    private Intent resultIntent;

    SignInResponse(int version, int resultCode, Intent resultIntent) {
        this.version = version;
        this.resultCode = resultCode;
        this.resultIntent = resultIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int version = this.version;
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, this.resultCode);
        // With writeNull false, a null Intent is left out of the parcel, and the reader then
        // leaves it null.
        SafeParcelWriter.writeParcelable(parcel, 3, this.resultIntent, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
