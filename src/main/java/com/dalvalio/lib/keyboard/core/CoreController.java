/*
 * Wires one keyboard manager and one input handler together for an activity and listens to both of
 * them. Each key string from the keyboard goes through forwardInput to the input handler. The
 * handler's switch and commit callbacks come back here to cycle keyboards or hide the keyboard.
 * setKeyboardIds, setConfig and both bind calls must come before reloadKeyboard and the show
 * calls, because the manager reads the ids, config, field and content view there.
 */
package com.dalvalio.lib.keyboard.core;

import android.app.Activity;
import android.widget.EditText;

import com.dalvalio.lib.keyboard.api.ActionListener;
import com.dalvalio.lib.keyboard.api.CandidatePopup;
import com.dalvalio.lib.keyboard.api.InputHandler;
import com.dalvalio.lib.keyboard.api.KeyClickListener;
import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.dalvalio.lib.keyboard.api.KeyboardManager;

public class CoreController implements ActionListener, KeyClickListener {
    private final String tag = "CoreController";
    private KeyboardManager keyboardManager;
    private CandidatePopup candidatePopup;
    private InputHandler inputHandler;
    /**
     * Last field passed to either bind method; reloadKeyboard rebinds the handler to it and
     * commits use it as the popup anchor.
     */
    private EditText inputField;
    public CoreController(Activity activity) {
        keyboardManager = new KeyboardManagerImpl(activity);
        keyboardManager.setOnKeyClickListener(this);
        inputHandler = new InputController();
        inputHandler.setListener(this);
    }

    public void setConfig(KeyboardConfig config) {
        keyboardManager.setConfig(config);
        inputHandler.setConfig(config);
    }

    /**
     * The manager's hide restores the content to full size and always reports true.
     */
    public boolean dismissKeyboard() {
        return keyboardManager.hide();
    }

    public void bindKeyboardInput(EditText field) {
        this.inputField = field;
        keyboardManager.bindInputField(field);
    }

    public void bindInputHandler(EditText field) {
        this.inputField = field;
        inputHandler.setInputField(field);;
    }

    public void showKeyboard() {
        keyboardManager.show();
    }

    public void showKeyboardForConfig() {
        keyboardManager.showForConfig();
    }

    /**
     * Builds the keyboard at the current index and attaches its view, then rebinds the same field
     * to the handler, which also empties its buffer.
     */
    public void reloadKeyboard() {
        keyboardManager.createKeyboard();
        inputHandler.setInputField(this.inputField);
    }

    @Override
    public void onTextCommitted(String text) {
        if (null != candidatePopup) {
            candidatePopup.show(inputField, text, 100);
        }
        // Every commit hides the keyboard, including an empty commit.
        keyboardManager.hide();
    }

    @Override
    public void onSwitch() {
        keyboardManager.nextKeyboard();
    }

    /**
     * Called for each key click; the handler decides whether the string is a command such as
     * "Delete" or "Done" or plain text.
     */
    @Override
    public void forwardInput(String key) {
        inputHandler.handleInput(key);
    }

    public void setKeyboardIds(int[] keyboards, int index) {
        keyboardManager.setKeyboardIds(keyboards, index);
    }
}
