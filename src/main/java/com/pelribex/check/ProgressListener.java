/*
 * Callback that receives an integer index as progress advances.
 */
package com.pelribex.check;

public interface ProgressListener {
    void onIndex(int index);
}
