// Stand-in for the Landi EPT SDK's printer, under the obfuscated name the app calls: a(format)
// sets the scale, a(boolean) auto-truncation, a(alignment, text) and c(text) print text. A print
// job is an e: its c() runs a(printer) and reports a(0), printed. The text goes to
// stub.device.PrintRecorder.
package com.landicorp.android.eptapi.c;

import stub.device.PrintRecorder;

public class f {
    public enum a_2 {
        CENTER
    }

    /** The print format: the scale of ASCII (a_2) and of Chinese (c_2) characters. */
    public static class b_2 {
        public enum a_2 {
            SC1x1, SC2x2
        }

        public enum c_2 {
            SC1x1, SC2x2
        }

        public void a(a_2 scale) {
        }

        public void a(c_2 scale) {
        }
    }

    /** A print job: a(printer) adds the content, a(int) receives the result (0 = printed). */
    public abstract static class e {
        public abstract void a(f printer) throws Exception;

        public abstract void a(int result);

        /** Called when the job broke off before its result. */
        public void h() {
        }

        public void c() throws com.landicorp.android.eptapi.e.c_2 {
            try {
                a(new f());
            } catch (Exception broken) {
                h();
                return;
            }
            a(0);
        }
    }

    public void a(b_2 format) {
    }

    public void a(boolean autoTruncate) {
    }

    public void a(a_2 alignment, String text) {
        PrintRecorder.print(text);
    }

    public void c(String text) {
        PrintRecorder.print(text);
    }
}
