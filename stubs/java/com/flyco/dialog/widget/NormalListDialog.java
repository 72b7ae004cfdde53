// Stand-in for FlycoDialog's list dialog (com.flyco.dialog:FlycoDialog_Lib, not served by any
// registry): a dialog with an optional title bar above a list of the adapter's rows; a click on a
// row goes to the OnOperItemClickL. The setters return the dialog so that they chain.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

public class NormalListDialog extends Dialog {
    private final TextView titleView;
    private final ListView listView;
    private final GradientDrawable background = new GradientDrawable();
    private float widthScale = 0.8f;
    private float heightScale;
    private OnOperItemClickL itemClickListener;

    public NormalListDialog(Context context, BaseAdapter adapter) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.DKGRAY);
        int padding = (int) (12 * density);
        titleView.setPadding(padding, padding, padding, padding);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onOperItemClick(parent, view, position, id);
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleView);
        content.addView(listView);
        background.setColor(Color.WHITE);
        content.setBackground(background);
        setContentView(content);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public NormalListDialog isTitleShow(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public NormalListDialog title(String title) {
        titleView.setText(title);
        return this;
    }

    public NormalListDialog titleBgColor(int color) {
        titleView.setBackgroundColor(color);
        return this;
    }

    public NormalListDialog lvBgColor(int color) {
        listView.setBackgroundColor(color);
        return this;
    }

    public NormalListDialog cornerRadius(float radiusDp) {
        background.setCornerRadius(radiusDp * getContext().getResources().getDisplayMetrics().density);
        return this;
    }

    /** The dialog's width as a share of the screen's. */
    public NormalListDialog widthScale(float scale) {
        widthScale = scale;
        return this;
    }

    /** The dialog's height as a share of the screen's; 0 wraps the content. */
    public NormalListDialog heightScale(float scale) {
        heightScale = scale;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        itemClickListener = listener;
    }

    /** Shows the dialog with the window animations of a style. */
    public void show(int animationStyle) {
        getWindow().setWindowAnimations(animationStyle);
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setLayout((int) (screenWidth * widthScale),
                heightScale > 0 ? (int) (screenHeight * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
