package com.landicorp.android.eptapi.i;

public class b_2 implements a_2 {
    private a_2 a;

    @Override
    public boolean a(Runnable runnable) {
        return a.a(runnable);
    }
}
