// Stand-in for Baidu Mobile Statistics (analytics). Maven Central serves com.baidu.mobstat:mtj-sdk
// 4.0.7.6, but its classes fail the JVM's verifier (VerifyError: no stackmap frames), so it cannot
// run under Robolectric. Analytics is not rebuilt: events are dropped.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onEvent(Context context, String eventId, String label) {
    }
}
