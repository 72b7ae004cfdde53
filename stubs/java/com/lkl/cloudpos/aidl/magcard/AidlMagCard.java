// Stand-in for the Lakala cloud POS magnetic card reader (AIDL, no registry serves it). Stub is
// the terminal's reader: a search hands over the card that a test put in stub.device.CardSlot, and
// otherwise goes on waiting (the app's own countdown ends it).
package com.lkl.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import stub.device.CardSlot;

public interface AidlMagCard {
    void searchCard(int timeoutMillis, MagCardListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    class Stub extends Binder implements AidlMagCard {
        public static AidlMagCard asInterface(IBinder binder) {
            return binder instanceof AidlMagCard ? (AidlMagCard) binder : null;
        }

        @Override
        public void searchCard(int timeoutMillis, MagCardListener listener) throws RemoteException {
            String track2 = CardSlot.track2();
            if (track2 != null) {
                listener.onSuccess(new TrackData(track2));
            }
        }

        @Override
        public void stopSearch() {
        }
    }
}
