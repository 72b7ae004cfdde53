/*
 * Builds the keyboard view as a vertical stack of horizontal rows of keys, and forwards each tap
 * to the listener as the key's code. Before a key's view is created, its unset style fields are
 * filled from the keyboard defaults. Each view is tagged with its Key so onClick can recover it.
 */
package com.dalvalio.lib.keyboard.f.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvalio.lib.keyboard.core.Key;
import com.dalvalio.lib.keyboard.core.Keyboard;
import com.dalvalio.lib.keyboard.core.TextKey;

import java.util.List;

public class KeyboardPanel extends Keyboard implements View.OnClickListener {

	public KeyboardPanel(Context context) {
		super(context);
	}

	@Override
	public void build() {
		setBackgroundColor(Color.TRANSPARENT);

		LinearLayout layoutAll = new LinearLayout(getContext());
		layoutAll.setOrientation(LinearLayout.VERTICAL);
		if (backgroundResId != -1) {
			layoutAll.setBackgroundResource(backgroundResId);
		}
		RelativeLayout.LayoutParams lpAll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		int rowsNum = rows.size();
		if (rowsNum > 0) {
			for (int r = 0; r < rowsNum; r++) {
				LinearLayout layoutRow = new LinearLayout(getContext());
		        layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		        // Row margins come out of the height and go back in as layout margins. With
		        // rowHeight 60 and top and bottom margins of 5, the row draws 50 tall in a 60
		        // slot, plus any keyMargin.
		        int rowHeight = this.rowHeight - rows.get(r).topMargin - rows.get(r).bottomMargin;
				LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
				if (keyMargin != -1) {
					lpRow.topMargin = keyMargin;
				}
				lpRow.topMargin += rows.get(r).topMargin;
				lpRow.bottomMargin += rows.get(r).bottomMargin;
				layoutAll.addView(layoutRow, lpRow);

				List<Key> keys = rows.get(r).keys;
				for (int k = 0; k < keys.size(); k++) {
					Key key = keys.get(k);
					// The defaults are written into the key itself before createView, because
					// createView reads these fields.
					if (key.backgroundResId == -1) {
						key.backgroundResId = defaultBackgroundResId;
					}
					if (key instanceof TextKey) {
						TextKey textKey = ((TextKey)key);
						if (textKey.textColor == 0) {
							textKey.textColor = defaultTextColor;
						}
						if (textKey.textSize == -1) {
							textKey.textSize = defaultTextSize;
						}
					}
					key.createView(getContext());
					key.getView().setTag(key);
					key.getView().setOnClickListener(this);

					// key width, else row width, else keyboard default
					int keyWidth = defaultWidth;
					if (key.getWidth() > -1) {
						keyWidth = key.getWidth();
					} else if (rows.get(r).width > -1) {
						keyWidth = rows.get(r).width;
					}
					// With keyPadding 4, a 100-wide key in a 60-high row gets 92 by 52, and
					// 4-pixel margins on every side restore its 100 by 60 slot.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(keyPadding != -1 ? keyWidth - keyPadding * 2 : keyWidth, keyPadding != -1 ? rowHeight - keyPadding * 2 : rowHeight);
					// Every key gets a left gap, but only the last key gets a right gap. A set
					// keyPadding then overwrites all of these margins.
					if (keyMargin != -1) {
						lp.leftMargin = keyMargin;
						if (k == keys.size() - 1) {
							lp.rightMargin = keyMargin;
						}
					}
					if (keyPadding != -1) {
						lp.leftMargin = keyPadding;
						lp.topMargin = keyPadding;
						lp.rightMargin = keyPadding;
						lp.bottomMargin = keyPadding;
					}
					layoutRow.addView(key.getView(), lp);
				}

			}
		}

		addView(layoutAll, lpAll);
	}

	@Override
	public void onClick(View v) {
		// The Key comes back from the tag set in build, and a null listener drops the tap.
		Key key = (Key) v.getTag();
		if (listener != null) {
			listener.forwardInput(key.getCode());
		}
	}

}
