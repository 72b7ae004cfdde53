/*
 * Forwards each post to the poster given at construction and returns its result unchanged.
 */
package com.landicorp.android.eptapi.i;

public class DelegatingTaskPoster implements TaskPoster {
    private TaskPoster delegate;

    public DelegatingTaskPoster(TaskPoster delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean post(Runnable runnable) {
        return delegate.post(runnable);
    }
}
