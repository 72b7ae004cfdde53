package com.dalvalio.lib.keyboard.binder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.dalvalio.lib.keyboard.core.CoreController;

/**
 * Puts the on-screen keyboard in place of the system input method for a field: the keyboard
 * layouts are set first, then the field is registered, and a tap on it shows the keyboard.
 */
public class KeyboardBinder {
    private final CoreController controller;
    private int[] keyboardXmls;
    private boolean built;

    public KeyboardBinder(Activity activity) {
        controller = new CoreController(activity);
    }

    public void setKeyboardXmls(int[] keyboardXmls) {
        this.keyboardXmls = keyboardXmls;
    }

    /**
     * Builds the keyboard for the field, which then shows it, and opens it on every tap.
     */
    public void register(final EditText field, KeyboardConfig config) {
        field.setShowSoftInputOnFocus(false);
        controller.setConfig(config);
        controller.bindKeyboardInput(field);
        // One keyboard view serves all the fields of a screen, so it is built at the first one.
        if (!built) {
            controller.setKeyboardIds(keyboardXmls, config.getTypeIndex());
            controller.reloadKeyboard();
            built = true;
        }
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(field);
            }
        });
        // The first tap on a field only focuses it and fires no click, so the touch shows it too.
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard(field);
                }
                return false;
            }
        });
    }

    public void showKeyboard(EditText field) {
        controller.bindKeyboardInput(field);
        controller.bindInputHandler(field);
        controller.showKeyboard();
    }

    /**
     * Hides the keyboard; true once it is hidden.
     */
    public boolean hideKeyboard() {
        return controller.dismissKeyboard();
    }
}
