/*
 * Callback bases that decode a reply parcel whose first int is an error code, with 0 meaning
 * success. Each one unregisters itself from the MasterControllerClient before dispatching, so one
 * reply ends its registration.
 */
package com.landicorp.android.eptapi.ipc;

import android.os.Parcel;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.client.MasterControllerClient;

public interface Callback2<T1 extends Callback2.VoidCallback, T2 extends Callback2.BytesCallback> {
    public static abstract class VoidCallback extends ParcelCallback {
        @Override
        protected void onParcel(Parcel parcel) {
            MasterControllerClient.getInstance().removeListener(this);
            // Success carries no payload, and any other code goes to onResult as the error.
            int error = parcel.readInt();
            if (error == 0)
                onEmpty();
            else
                onResult(error);
        }

        protected abstract void onEmpty();

        protected abstract void onResult(int i);

        public VoidCallback() {
        }
    }

    public static abstract class BytesCallback extends ParcelCallback {
        @Override
        protected final void onParcel(Parcel parcel) {
            MasterControllerClient.getInstance().removeListener(this);
            int error = parcel.readInt();
            // On success the byte array follows the code. onParcel is final, so subclasses cannot
            // change this decoding.
            if (error == 0)
                onResult(parcel.createByteArray());
            else
                onError(error);
        }

        protected abstract void onResult(byte data[]);

        protected abstract void onError(int i);

        public BytesCallback() {
        }
    }
}
