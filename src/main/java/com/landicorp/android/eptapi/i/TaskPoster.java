/*
 * Package-private contract for handing off a Runnable; post returns a boolean.
 */
package com.landicorp.android.eptapi.i;

interface TaskPoster {
    boolean post(Runnable runnable);
}
