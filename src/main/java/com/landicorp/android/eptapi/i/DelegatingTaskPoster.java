package com.landicorp.android.eptapi.i;

public class DelegatingTaskPoster implements TaskPoster {
    private TaskPoster a;

    @Override
    public boolean post(Runnable runnable) {
        return a.post(runnable);
    }
}
