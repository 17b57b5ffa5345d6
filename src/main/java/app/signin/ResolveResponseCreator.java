/*
 * Reads a ResolveResponse back from a safe-parcel by looping over field headers until the object's
 * end. Field 1 is read as the version int, field 2 through ConnectionResult.CREATOR and field 3
 * through zav.CREATOR, and any other id is skipped.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields keep these defaults, e.g. a parcel without field 2 gives a null
        // ConnectionResult, and version stays 0 when field 1 is absent.
        ConnectionResult connectionResult = null;
        int version = 0;
        zav resolution = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Unknown ids are skipped by their recorded size, so a writer that adds
                        // fields does not break this reader.
                        SafeParcelReader.skipUnknownField(parcel, readHeader);
                    } else {
                        resolution = (zav) SafeParcelReader.createParcelable(parcel, readHeader, zav.CREATOR);
                    }
                } else {
                    connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel, readHeader, ConnectionResult.CREATOR);
                }
            } else {
                version = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        // Fails when the read position does not land exactly on the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ResolveResponse(version, connectionResult, resolution);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveResponse[size];
    }
}
