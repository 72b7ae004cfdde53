package com.pelribex;

import android.app.Activity;
import android.os.Bundle;

import com.pelribex.utils.ActivityStack;

/**
 * Base of the plain (non-fragment) screens: kept in {@link ActivityStack} from create to destroy,
 * with the one {@link AppSettings} under the names these screens use.
 */
public class TCSLActivity extends Activity {

    protected AppSettings settings;
    protected AppSettings appConfig;
    protected AppSettings common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = appConfig = common = TCSLApplication.getInstance().getSettings();
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
