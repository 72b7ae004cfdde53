// Stand-in for the Landi EPT SDK's device service, under the obfuscated name the app calls (no
// registry serves the SDK): a(Context) logs in to the terminal service, a() logs out. There is no
// terminal service here, so both succeed at once.
package com.landicorp.android.eptapi;

import android.content.Context;

public class a_2 {
    public static void a(Context context) throws com.landicorp.android.eptapi.e.e,
            com.landicorp.android.eptapi.e.a_2, com.landicorp.android.eptapi.e.f,
            com.landicorp.android.eptapi.e.c_2 {
    }

    public static void a() {
    }
}
