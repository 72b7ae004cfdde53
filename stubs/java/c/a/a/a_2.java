// Stand-in for the Sunmi printer service's callback (AIDL woyou ICallback, no registry serves it),
// under the obfuscated name the app calls: a(boolean) run result, a(String) returned text,
// a(int, String) raised error. The app's callbacks extend a_3 (the AIDL Stub).
package c.a.a;

import android.os.RemoteException;

public interface a_2 {
    void a(boolean success) throws RemoteException;

    void a(String value) throws RemoteException;

    void a(int code, String message) throws RemoteException;

    abstract class a_3 implements a_2 {
    }
}
