/*
 * Parcelable holder for a result callback that can be passed to another process. Writing it to a
 * parcel creates a ReceiverStub binder once, and results arriving on that binder reach
 * onReceiveResult. Reading it back yields a receiver that wraps the written binder through
 * asInterface.
 */
package app.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    ResultCallback binder;
    final boolean local;
    final Handler handler;
    public static final Creator<ResultReceiver> CREATOR = new Creator() {
        @Override // android.os.Parcelable.Creator
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override // android.os.Parcelable.Creator
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    /**
     * Unparceled copies have no handler and are not local; their binder leads back to the stub
     * written by the sender.
     */
    ResultReceiver(Parcel source) {
        this.local = false;
        this.handler = null;
        this.binder = ResultCallback.ResultReceiverStub.asInterface(source.readStrongBinder());
    }

    /**
     * Does nothing here; subclasses override it to handle results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ReceiverStub();
            }
            out.writeStrongBinder(this.binder.asBinder());
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    class ReceiverStub extends ResultCallback.ResultReceiverStub {
        ReceiverStub() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With a handler, the call is posted to it; without one, onReceiveResult runs on the
            // thread that delivers the transaction.
            ResultReceiver receiver = ResultReceiver.this;
            if (receiver.handler != null) {
                receiver.handler.post(receiver.new ResultRunnable(resultCode, resultData));
            } else {
                receiver.onReceiveResult(resultCode, resultData);
            }
        }
    }
}
