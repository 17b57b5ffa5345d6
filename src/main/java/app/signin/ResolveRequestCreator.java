/*
 * Rebuilds a ResolveRequest from a safe-parcel. It reads fields in any order until it reaches the
 * end position returned by validateObjectHeader. Field 1 is read as the int id, field 2 as the
 * nested object, and any other id is skipped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults used when a field is missing from the parcel: 0 for the id and null for the
        // nested object.
        int requestId = 0;
        zat request = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // The order of fields in the parcel does not matter, and a repeated id overwrites the
            // earlier value.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    // The nested object is built with zat.CREATOR and must match what
                    // writeToParcel wrote under id 2.
                    request = (zat) SafeParcelReader.createParcelable(parcel, readHeader, zat.CREATOR);
                }
            } else {
                requestId = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        // Throws if the read position does not land exactly on the recorded end of the object.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ResolveRequest(requestId, request);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveRequest[size];
    }
}
