package com.landicorp.android.eptapi.i;

interface a_2 {
    boolean a(Runnable runnable);
}
