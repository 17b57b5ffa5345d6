/*
 * Rebuilds a ScopesResponse by scanning safe-parcel fields up to the object's end. Field 1 becomes
 * the string list, field 2 the string, and any other id is skipped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopesResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Both values stay null when their field is absent, e.g. a parcel holding only field 2
        // gives a null list.
        ArrayList arrayList = null;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    str = SafeParcelReader.createString(parcel, readHeader);
                }
            } else {
                // The result is assigned to an ArrayList, so SafeParcelReader.createStringList must return one.
                arrayList = SafeParcelReader.createStringList(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Reached only if ensureAtEnd passes; otherwise no ScopesResponse is built.
        return new ScopesResponse(arrayList, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ScopesResponse[size];
    }
}
