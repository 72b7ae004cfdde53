// Stand-in for the HuiYuanBao payment plug-in's service (AIDL, bound with the action
// com.chpartner.huiyuanbao.pay.bao5.PayService; no registry serves it; a payment service, not
// rebuilt). Stub is the plug-in: a payment is not made (return code "C1", cancelled) unless a
// test's own call to Stub.setNextResult gives the result; sign-in and the downloads do nothing.
package com.chpartner.huiyuanbao.pay.bao5;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface HuiYuanBao {
    OnecommPayRet pay(OnecommPayRequest request) throws RemoteException;

    void checkIn() throws RemoteException;

    void downLoadParams() throws RemoteException;

    void downPublicKey() throws RemoteException;

    class Stub extends Binder implements HuiYuanBao {
        private static OnecommPayRet nextResult;

        public static HuiYuanBao asInterface(IBinder binder) {
            return binder instanceof HuiYuanBao ? (HuiYuanBao) binder : null;
        }

        public static synchronized void setNextResult(String retCode, String retInfo) {
            nextResult = new OnecommPayRet(retCode, retInfo);
        }

        @Override
        public OnecommPayRet pay(OnecommPayRequest request) {
            synchronized (Stub.class) {
                OnecommPayRet result = nextResult != null ? nextResult : new OnecommPayRet("C1", "cancelled");
                nextResult = null;
                return result;
            }
        }

        @Override
        public void checkIn() {
        }

        @Override
        public void downLoadParams() {
        }

        @Override
        public void downPublicKey() {
        }
    }
}
