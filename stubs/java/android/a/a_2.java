// Stand-in for the Urovo terminal's printer (android.device.PrinterManager, no registry serves
// it), under the obfuscated name the app calls: a(width, height) sets up the page, a() clears it,
// a(text, x, y, width, height, font, size, rotation, style, format) draws text and gives the
// height it took, a(0) prints (0 = printed). The text goes to stub.device.PrintRecorder.
package android.a;

import java.util.ArrayList;
import java.util.List;

import stub.device.PrintRecorder;

public class a_2 {
    private final List<String> page = new ArrayList<String>();

    public void a(int width, int height) {
    }

    public void a() {
        page.clear();
    }

    public int a(String text, int x, int y, int width, int height, String font, int size, int rotation,
            int style, int format) {
        page.add(text);
        return size;
    }

    public int a(int mode) {
        for (String text : page) {
            PrintRecorder.print(text);
        }
        page.clear();
        return 0;
    }
}
