// Shared by the terminal printer stand-ins (Landi, Lakala, WangPOS, Tesla CPOS, iBoxPay, Sunmi,
// Yunnex, Urovo): no device prints here, so each records the text it is asked to print, one entry
// per line and in order, for a test to read and clear.
package stub.device;

import java.util.ArrayList;
import java.util.List;

public final class PrintRecorder {
    private static final List<String> LINES = new ArrayList<String>();

    private PrintRecorder() {
    }

    /** Records text as printed: one entry per line, a single trailing line break ending the last. */
    public static synchronized void print(String text) {
        String body = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        for (String line : body.split("\n", -1)) {
            LINES.add(line);
        }
    }

    public static synchronized List<String> lines() {
        return new ArrayList<String>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
