/*
 * Sends requests to a named remote module through the MasterControllerClient singleton and
 * delivers the replies to callbacks. Each call registers the callback for the module before
 * issuing the request, then recycles both parcels. The callback removes itself when its reply
 * parcel arrives. sendRequest uses request type 519 and query uses 520, and both end the request
 * with the card type as GBK bytes.
 */
package com.landicorp.android.eptapi.ipc;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.client.MasterControllerClient;
import com.landicorp.android.eptapi.i.Encodings;

public class RemoteCaller implements Invocable, Callback2<RemoteCaller.RemoteVoidCallback,RemoteCaller.RemoteBytesCallback> {
    private MasterControllerClient dispatcher;
    private String module;
    private String cardType;

    public RemoteCaller(String module, String cardType) {
        dispatcher = MasterControllerClient.getInstance();
        this.cardType = cardType;
        this.module = module;
    }

    public void sendRequest(int encoding, int mode, byte data[], RemoteVoidCallback callback) throws ApiException {
        // sendRequest always passes 2 as the invoke value, which is written first into the
        // request.
        transmit(2, encoding, mode, data, callback);
    }

    public void query(int encoding, RemoteBytesCallback callback) throws ApiException {
        // With a null callback, query returns without sending anything.
        if (callback == null)
            return;
        int type = 520;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        dispatcher.addListener(module, callback);
        try {
            request.writeInt(encoding);
            request.writeByteArray(Encodings.toGbkBytes(cardType));
            dispatcher.request(module, type, request, reply, callback);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    private void transmit(int invoke, int encoding, int mode, byte data[], RemoteVoidCallback callback) throws ApiException {
        if (callback == null)
            return;
        // Only modes 1 and 2 are sent. Any other mode, like a null callback, returns without a
        // request or an error.
        if (mode != 1 && mode != 2)
            return;
        int type = 519;
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInt(invoke);
        request.writeInt(encoding);
        request.writeInt(mode);
        request.writeByteArray(data);
        request.writeByteArray(Encodings.toGbkBytes(cardType));
        MasterControllerClient.getInstance().addListener(module, callback);
        try {
            MasterControllerClient.getInstance().request(module, type, request, reply, callback);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    public static abstract class RemoteVoidCallback extends Callback2.VoidCallback {
        @Override
        public final int getType() {
            return 0;
        }

        @Override
        public abstract void onEmpty();

        @Override
        public abstract void onResult(int i);
    }

    public static abstract class RemoteBytesCallback extends Callback2.BytesCallback {
        @Override
        public final int getType() {
            return 0;
        }

        @Override
        public abstract void onResult(byte data[]);

        @Override
        public abstract void onError(int i);
    }
}
