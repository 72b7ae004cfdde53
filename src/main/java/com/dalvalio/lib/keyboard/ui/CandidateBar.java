package com.dalvalio.lib.keyboard.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvalio.lib.keyboard.R;

/**
 * Strip above the keyboard for candidate words; it starts hidden.
 */
public class CandidateBar extends LinearLayout {

    public CandidateBar(Context context) {
        super(context);
        setBackgroundResource(R.color.kbd_candidate_bg);
    }
}
