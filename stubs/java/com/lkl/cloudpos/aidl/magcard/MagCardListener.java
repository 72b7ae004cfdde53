// Stand-in for the Lakala cloud POS card search listener (AIDL, no registry serves it): the app's
// listeners extend Stub.
package com.lkl.cloudpos.aidl.magcard;

import android.os.RemoteException;

public interface MagCardListener {
    void onTimeout() throws RemoteException;

    void onGetTrackFail() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onCanceled() throws RemoteException;

    void onSuccess(TrackData trackData) throws RemoteException;

    abstract class Stub implements MagCardListener {
    }
}
