// Stand-in for the WangPOS (WeiPass) SDK's entry point, under the obfuscated name the app calls
// (no registry serves the SDK): e() the instance, a(Context, listener) init, a() destroy,
// b() the printer, d() the magnetic card reader. The service always reports connected.
package cn.weipass.a.a.b;

import android.content.Context;

import cn.weipass.a.a.k;
import cn.weipass.a.a.m;
import cn.weipass.a.a.v;

public class w {
    private static final w INSTANCE = new w();
    private final k printer = new k();
    private final m reader = new m();

    public static w e() {
        return INSTANCE;
    }

    public void a(Context context, v.a_2 listener) {
        listener.a();
    }

    public void a() {
    }

    public k b() {
        return printer;
    }

    public m d() {
        return reader;
    }
}
