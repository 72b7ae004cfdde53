/*
 * Per-field settings: input kind, text or buffer mode, keyboard index, alignment and length cap.
 */
package com.dalvalio.lib.keyboard.api;

public interface KeyboardConfig {
    public int getInputType();
    public boolean isTextMode();
    public int getTypeIndex();
    public int getAlignment();
    public int getMaxLength();
}
