/*
 * Decodes a SignInResponse by walking safe-parcel field headers up to the end recorded in the
 * object header. Ids 1 and 2 are read as ints and id 3 as an Intent through Intent.CREATOR, while
 * other ids are skipped.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields: version and result code stay 0, and the Intent stays null.
        int version = 0;
        int resultCode = 0;
        Intent resultIntent = null;
        // Each field read or skipped moves dataPosition past it, so the loop ends at the object's
        // end.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readHeader);
                    } else {
                        resultIntent = (Intent) SafeParcelReader.createParcelable(parcel, readHeader, Intent.CREATOR);
                    }
                } else {
                    resultCode = SafeParcelReader.readInt(parcel, readHeader);
                }
            } else {
                version = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        // Throws when the read position differs from the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new SignInResponse(version, resultCode, resultIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
