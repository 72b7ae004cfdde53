/*
 * Loads keyboards from resource ids through KeyboardLoader, caches them by id, and adds one shared
 * keyboard view and a candidate bar to the activity's decor view. createKeyboard must run first,
 * because it loads the current id, adds the views and captures the content view that the show
 * methods, updateLayout and hide resize. Showing shrinks or shifts the content so the bound field
 * stays above the keyboard. Hiding restores full-size content and hides both views. The casts here
 * require the context to be an Activity.
 */
package com.dalvalio.lib.keyboard.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalvalio.lib.keyboard.R;
import com.dalvalio.lib.keyboard.api.KeyClickListener;
import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.dalvalio.lib.keyboard.api.KeyboardManager;
import com.dalvalio.lib.keyboard.api.TextListener;
import com.dalvalio.lib.keyboard.ui.CandidateBar;
import com.dalvalio.lib.keyboard.ui.KeyboardView;
import com.dalvalio.lib.keyboard.f.view.KeyboardViewImpl;

import java.util.HashMap;
import java.util.Map;

public class KeyboardManagerImpl implements KeyboardManager {
    private final String tag = "KeyboardManager";
    private Context context;
    private KeyboardConfig config;
    private KeyboardView keyboardView;
    private CandidateBar candidateBar;
    /**
     * Cache of loaded keyboards keyed by layout resource id; an entry is created on first
     * selection and reused afterwards.
     */
    private Map<Integer, Keyboard> keyboards;
    /**
     * Order of ids that nextKeyboard cycles through; keyboardIndex is a position in this array.
     */
    private int[] keyboardIds;
    private int keyboardIndex;
    private EditText inputField;
    /**
     * First child of the decor view, captured in createKeyboard; it stays null until then, so the
     * layout methods need createKeyboard first.
     */
    private View contentView;
    /**
     * Static fields, so all instances share the sizes measured by the most recently constructed
     * one.
     */
    private static int candidateHeight;
    private static int keyboardHeight;
    private static int screenHeight;
    private static int screenWidth;
    public KeyboardManagerImpl(Context context) {
        this.context = context;
        this.keyboardView = new KeyboardViewImpl(context);
        this.candidateBar = new CandidateBar(context);
        keyboardView.setCandidateView(candidateBar);
        keyboards = new HashMap<>();

        // Both heights are read in pixels from dimension resources and drive the keyboard and
        // candidate bar placement.
        candidateHeight = context.getResources().getDimensionPixelSize(R.dimen.tv_kbd_candidate_height);
        keyboardHeight = context.getResources().getDimensionPixelSize(R.dimen.tv_kbd_height);
        screenHeight = getScreenHeight(context);
        screenWidth = getScreenWidth(context);
    }

    @Override
    public void setKeyboardIds(int[] keyboardIds, int typeIndex) {
        this.keyboardIds = keyboardIds;
        this.keyboardIndex = typeIndex;
    }

    @Override
    public void setConfig(KeyboardConfig config) {
        this.config = config;
    }

    @Override
    public void show() {
        // 只对键盘层，不对候选词进行更新
        if (keyboardView instanceof TextListener) {
            ((TextListener) keyboardView).onTextChanged(inputField.getText().toString());
        }

        keyboardView.setVisibility(View.VISIBLE);
        updateLayout();
    }

    @Override
    public void showForConfig() {
        // The config's type index picks a position in keyboardIds. keyboardIndex is not updated,
        // so nextKeyboard continues from the earlier position.
        int index = keyboardIds[config.getTypeIndex()];
        selectKeyboard(index);

        // 只对键盘层，不对候选词进行更新
        if (keyboardView instanceof TextListener) {
            ((TextListener) keyboardView).onTextChanged(inputField.getText().toString());
        }

        keyboardView.setVisibility(View.VISIBLE);
        updateLayout();
    }

    /**
     * Example with a 1080-pixel screen and a 400-pixel keyboard: a field whose bottom edge is at
     * 500 leaves 580 below it, so margin is 0 unless alignment 2 asks for 400. A field bottom at
     * 900 leaves 180, so margin is 220 and the content becomes 860 tall.
     */
    private void updateLayout() {
        int[] loc = new int[2];
        inputField.getLocationInWindow(loc);
        int y = loc[1] + inputField.getHeight();
        // space the content gives up for the keyboard; except for alignments 2 and 4 the content is also shifted up by it
        int margin = 0;
        int dis = screenHeight - y;
        // Alignment 4 always reserves the full keyboard height. Free space exactly equal to the
        // keyboard height falls to the last branch with a margin of 0.
        if (config.getAlignment() == 4) {
            margin = keyboardHeight;
        } else if (dis > keyboardHeight) {
            if (config.getAlignment() == 2) {
                margin = keyboardHeight;
            }
        } else {
            margin = keyboardHeight - dis;
        }

        FrameLayout.LayoutParams contentParams =
                (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.height = screenHeight - margin;
        if (config.getAlignment() != 2
                && config.getAlignment() != 4) {
            contentParams.topMargin = -margin;
        }

        contentView.setLayoutParams(contentParams);
    }

    /**
     * Undoes updateLayout by restoring full height and zero margins, then hides both the keyboard
     * and the candidate bar.
     */
    @Override
    public boolean hide() {
        FrameLayout.LayoutParams contentParams =
                (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        contentParams.bottomMargin = 0;
        contentParams.topMargin = 0;
        contentView.setLayoutParams(contentParams);

        keyboardView.setVisibility(View.GONE);
        candidateBar.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void createKeyboard() {
        KeyboardLoader loader = new KeyboardLoader();
        Keyboard keyboard = loader.loadKeyboard(context,
                keyboardIds[keyboardIndex]);
        keyboards.put(keyboardIds[keyboardIndex], keyboard);
        keyboardView.setKeyboard(keyboard);
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        contentView = rootView.getChildAt(0);
        FrameLayout.LayoutParams keyboardParams =  new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardParams.topMargin = screenHeight - keyboardHeight;
        rootView.addView(keyboardView, keyboardParams);

        updateLayout();
        // Runs after layout so that keyboardView.getTop() holds a real value. The bar is placed
        // candidateHeight above the keyboard's top, starts at the horizontal center and begins
        // hidden.
        keyboardView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                FrameLayout.LayoutParams candidateBarParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, candidateHeight);
                candidateBarParams.topMargin = keyboardView.getTop() - candidateHeight;
                candidateBarParams.leftMargin = screenWidth / 2;

                candidateBar.setVisibility(View.GONE);
                rootView.addView(candidateBar, candidateBarParams);
            }
        });
    }

    /**
     * Reads the default display's metrics; this is why the context must be an Activity.
     */
    private int getScreenHeight(Context context) {
        DisplayMetrics dm =  new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics dm =  new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void bindInputField(EditText field) {
        this.inputField = field;
    }

    /**
     * Cycles through the ids: with three ids and index 2, the next index wraps to 0.
     */
    @Override
    public void nextKeyboard() {
        keyboardIndex++;
        if (keyboardIndex >= keyboardIds.length) {
            keyboardIndex = 0;
        }
        int keyboardType = keyboardIds[keyboardIndex];
        selectKeyboard(keyboardType);
    }

    /**
     * Loads the keyboard for an id only on first use, then switches the shared view to the cached
     * instance.
     */
    private void selectKeyboard(int type) {
        if (keyboards.get(type) == null) {
            KeyboardLoader loader = new KeyboardLoader();
            Keyboard keyboard = loader.loadKeyboard(context, type);
            keyboards.put(type, keyboard);
        }
        keyboardView.switchKeyboard(keyboards.get(type));
    }

    @Override
    public void setOnKeyClickListener(KeyClickListener listener) {
        this.keyboardView.setOnKeyClickListener(listener);
    }
}
