package com.dalvalio.lib.keyboard.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvalio.lib.keyboard.api.KeyClickListener;
import com.dalvalio.lib.keyboard.core.Keyboard;

/**
 * The view that holds the current keyboard at the bottom of the screen.
 */
public abstract class KeyboardView extends FrameLayout {

    public KeyboardView(Context context) {
        super(context);
    }

    public abstract void setCandidateView(View candidateView);

    public abstract void setKeyboard(Keyboard keyboard);

    public abstract void switchKeyboard(Keyboard keyboard);

    public abstract void setOnKeyClickListener(KeyClickListener listener);
}
