// Stand-in for the Lakala cloud POS contactless (Mifare) card reader (AIDL, no registry serves
// it). Stub is the terminal's reader: it opens, and no card is ever on it.
package com.lkl.cloudpos.aidl.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface AidlRFCard {
    boolean open() throws RemoteException;

    void close() throws RemoteException;

    boolean isExist() throws RemoteException;

    int getCardType() throws RemoteException;

    byte[] reset(int cardType) throws RemoteException;

    int auth(int keyType, byte block, byte[] key, byte[] serialNumber) throws RemoteException;

    int readBlock(byte block, byte[] data) throws RemoteException;

    void halt() throws RemoteException;

    class Stub extends Binder implements AidlRFCard {
        private static final int NO_CARD = -1;

        /**
         * Null unless the binder is a local Stub; generated AIDL code would wrap a remote one in a
         * proxy.
         */
        public static AidlRFCard asInterface(IBinder binder) {
            return binder instanceof AidlRFCard ? (AidlRFCard) binder : null;
        }

        @Override
        public boolean open() {
            return true;
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isExist() {
            return false;
        }

        @Override
        public int getCardType() {
            return NO_CARD;
        }

        @Override
        public byte[] reset(int cardType) {
            return new byte[0];
        }

        @Override
        public int auth(int keyType, byte block, byte[] key, byte[] serialNumber) {
            return NO_CARD;
        }

        @Override
        public int readBlock(byte block, byte[] data) {
            return NO_CARD;
        }

        @Override
        public void halt() {
        }
    }
}
