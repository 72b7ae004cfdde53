// Stand-in for the Landi terminal's master-control service, the system service "masterCtlService"
// that the EPT SDK copy under src/main/java talks to (no registry serves it, and no terminal runs
// here): it logs apps in and out, decodes the print batches they send, records their text in
// PrintRecorder and tells the app's event binder that the batch printed.
package stub.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LandiTerminalService extends Binder {
    private static final int LOGIN = 2, LOGOUT = 3, REQUEST = 4;
    private static final int PRINT_BATCH = 257, PRINT_RESULT_EVENT = 513, PRINTED = 233;

    /** The event binder of each logged-in app, by app name. */
    private final Map<String, IBinder> apps = new HashMap<String, IBinder>();

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == LOGIN) {
            IBinder events = data.readStrongBinder();
            apps.put(data.readString(), events);
            reply.writeInt(0); // accepted
            reply.writeInt(1); // logged in
        } else if (code == LOGOUT) {
            apps.remove(data.readString());
        } else if (code == REQUEST) {
            String app = data.readString();
            if (data.readInt() == PRINT_BATCH) {
                print(data);
                Parcel event = Parcel.obtain();
                event.writeInt(PRINT_RESULT_EVENT);
                event.writeInt(PRINTED);
                apps.get(app).transact(IBinder.FIRST_CALL_TRANSACTION, event, null, IBinder.FLAG_ONEWAY);
                event.recycle();
            }
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    /** A batch: the protocol, then commands, each an opcode and its arguments. */
    private static void print(Parcel batch) {
        batch.readInt();
        while (batch.dataAvail() > 0) {
            switch (batch.readInt()) {
            case 1: // format
                batch.createByteArray();
                break;
            case 2: // text
                PrintRecorder.print(gbk(batch.createByteArray()));
                break;
            case 19: // aligned text
                PrintRecorder.print(gbk(batch.createByteArray()));
                batch.readInt();
                break;
            case 17: // inverse
                batch.readByte();
                break;
            }
        }
    }

    private static String gbk(byte[] text) {
        try {
            return new String(text, "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
