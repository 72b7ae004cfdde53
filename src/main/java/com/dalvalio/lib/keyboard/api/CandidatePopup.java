package com.dalvalio.lib.keyboard.api;

import android.widget.EditText;

/**
 * Popup offering candidates for the committed text, shown next to the field.
 */
public interface CandidatePopup {
    public void show(EditText anchor, String text, int offset);
}
