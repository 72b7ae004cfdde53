// Stand-in for the Sunmi printer service (AIDL woyou IWoyouService, no registry serves it), under
// the obfuscated name the app calls: b(alignment, callback), a(text, typeface, size, callback).
// Its Stub a_2 is the terminal's service: a_2.a(binder) connects to it whatever the binder, and
// it records the text (stub.device.PrintRecorder) and reports success to each callback given.
package c.a.a;

import android.os.IBinder;
import android.os.RemoteException;

import stub.device.PrintRecorder;

public interface b_2 {
    void b(int alignment, c.a.a.a_2 callback) throws RemoteException;

    void a(String text, String typeface, float size, c.a.a.a_2 callback) throws RemoteException;

    class a_2 implements b_2 {
        public static b_2 a(IBinder binder) {
            return binder instanceof b_2 ? (b_2) binder : new a_2();
        }

        @Override
        public void b(int alignment, c.a.a.a_2 callback) throws RemoteException {
            if (callback != null) {
                callback.a(true);
            }
        }

        @Override
        public void a(String text, String typeface, float size, c.a.a.a_2 callback) throws RemoteException {
            PrintRecorder.print(text);
            if (callback != null) {
                callback.a(true);
            }
        }
    }
}
