/*
 * Callback that reports either a chosen File or a cancellation.
 */
package com.pelribex.check;

import java.io.File;

public interface FileListener {
    void onCancel();
    void onFile(File file);
}
