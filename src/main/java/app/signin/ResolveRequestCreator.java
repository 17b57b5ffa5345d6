package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import account.AccountRequest;
import safeparcel.SafeParcelReader;

public final class ResolveRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields may come in any order. A missing id leaves requestId at 0 and request null, and
        // unknown ids are skipped.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int requestId = 0;
        AccountRequest request = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    // The nested object is built with AccountRequest.CREATOR and must match what
                    // writeToParcel wrote under id 2.
                    request = (AccountRequest) SafeParcelReader.createParcelable(parcel, readHeader, AccountRequest.CREATOR);
                }
            } else {
                requestId = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ResolveRequest(requestId, request);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResolveRequest[size];
    }
}
