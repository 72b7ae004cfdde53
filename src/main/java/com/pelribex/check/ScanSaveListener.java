/*
 * Callbacks for a save run: its start, numeric progress and the saved File.
 */
package com.pelribex.check;

import java.io.File;

public interface ScanSaveListener {
    void onStart();

    void onProgress(int num);

    void onSaved(File path);
}
