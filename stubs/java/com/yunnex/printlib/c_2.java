// Stand-in for the Yunnex print library (no registry serves it), under the obfuscated name the app
// calls: static helpers that make print lines (a_2) and a(queue), the intent that asks the
// terminal's print app to print them (the app starts it for a result). No print app is here: the
// lines are recorded (stub.device.PrintRecorder) when the intent is made, and the result is the
// test's to deliver.
package com.yunnex.printlib;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Queue;

import stub.device.PrintRecorder;

public class c_2 {
    public static final String ACTION_PRINT = "com.yunnex.printlib.PRINT";
    public static final String EXTRA_LINES = "lines";

    /** A print line: its text and alignment. */
    public static class a_2 {
        final String text;
        final int alignment;

        a_2(String text, int alignment) {
            this.text = text;
            this.alignment = alignment;
        }
    }

    /** The text size of a scale. */
    public static int a(int scale) {
        return scale;
    }

    /** Text in a size. */
    public static String e(String text, int size) {
        return text;
    }

    /** Plain text. */
    public static String b(String text) {
        return text;
    }

    /** A line in an alignment (2 = centre). */
    public static a_2 d(String text, int alignment) {
        return new a_2(text, alignment);
    }

    /** A left-aligned line. */
    public static a_2 a(String text) {
        return new a_2(text, 0);
    }

    public static Intent a(Queue<a_2> lines) {
        ArrayList<String> texts = new ArrayList<String>();
        for (a_2 line : lines) {
            texts.add(line.text);
            PrintRecorder.print(line.text);
        }
        return new Intent(ACTION_PRINT).putStringArrayListExtra(EXTRA_LINES, texts);
    }
}
