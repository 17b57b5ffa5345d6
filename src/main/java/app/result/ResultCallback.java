/*
 * Binder interface for delivering a result code and an optional Bundle across processes. The stub
 * side receives transaction 1 and calls onReceiveResult. asInterface returns either the local stub
 * or a proxy that writes the same call as a one-way transaction. Both sides use the same interface
 * descriptor string, which must match for enforceInterface to accept a call.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    abstract class ResultReceiverStub extends Binder implements ResultCallback {
        public ResultReceiverStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder gives null. A binder living in this process returns the stub itself, so
         * calls skip parceling; any other binder is wrapped in a proxy.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (local != null && (local instanceof ResultCallback)) {
                return (ResultCallback) local;
            }
            return new ResultReceiverProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 form the platform's user call range (FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION), and their data must start with the matching token.
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            if (code == 1598968902) {
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads in the order the proxy writes: the result code, then a 0/1 flag followed by
            // the bundle if present.
            int resultCode = data.readInt();
            Bundle resultData = (Bundle) ParcelUtils.readNullableParcelable(data, Bundle.CREATOR);
            onReceiveResult(resultCode, resultData);
            return true;
        }

        private static class ResultReceiverProxy implements ResultCallback {
            private IBinder binder;

            ResultReceiverProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            // Writes the same layout that onTransact reads: token, result code, nullable bundle.
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way, so the call does not wait for the receiver and no reply parcel is
                    // passed.
                    this.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the remote side is gone; the result is dropped
                } finally {
                    data.recycle();
                }
            }
        }
    }

    abstract class ParcelUtils {
        /**
         * A leading 0 means null; any other int means a parcelable follows.
         */
        private static Object readNullableParcelable(Parcel in, Parcelable.Creator<?> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }
}
