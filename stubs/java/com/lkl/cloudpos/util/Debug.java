// Stand-in for the Lakala cloud POS SDK's debug log (no registry serves it).
package com.lkl.cloudpos.util;

import android.util.Log;

public class Debug {
    public static void d(String message) {
        Log.d("cloudpos", message);
    }
}
