// Stand-in for the WangPOS (WeiPass) SDK's printer, under the obfuscated name the app calls:
// a(listener) sets the event listener, a(text, family, size, style) adds a line, b() prints.
// It records the lines (stub.device.PrintRecorder) and reports status 3, printed.
package cn.weipass.a.a;

import java.util.ArrayList;
import java.util.List;

import stub.device.PrintRecorder;

public class k {
    public enum a_2 {
        SONG
    }

    public enum b_2 {
        MEDIUM, EXTRALARGE
    }

    public enum c_2 {
        NORMAL
    }

    private i.b_2 listener;
    private final List<String> pending = new ArrayList<String>();

    public void a(i.b_2 listener) {
        this.listener = listener;
    }

    public synchronized void a(String text, a_2 family, b_2 size, c_2 style) {
        pending.add(text);
    }

    public void b() {
        synchronized (this) {
            for (String text : pending) {
                PrintRecorder.print(text);
            }
            pending.clear();
        }
        if (listener != null) {
            listener.a(3, "");
        }
    }
}
