package com.pelribex;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: the hosting activity and context, a log tag and the one
 * {@link AppSettings}, set when the fragment is attached.
 */
public class TCSLFragment extends Fragment {

    protected Activity activity;
    protected Context context;
    protected String tag = getClass().getSimpleName();
    protected AppSettings config;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        this.context = context;
        this.activity = (Activity) context;
        this.config = TCSLApplication.getInstance().getSettings();
    }
}
