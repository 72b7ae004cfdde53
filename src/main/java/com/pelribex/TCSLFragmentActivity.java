package com.pelribex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelribex.utils.ActivityStack;

/**
 * Base of the app's screens. Each screen is kept in {@link ActivityStack} from create to destroy,
 * which SoapClient and the CRM calls require. The settings object is inherited under the several
 * names the screens use; all of them are the one {@link AppSettings}.
 */
public class TCSLFragmentActivity extends FragmentActivity {

    protected AppSettings settings;
    protected AppSettings config;
    protected AppSettings configHelper;
    protected AppSettings ConfigHelper;
    protected AppSettings Settings;
    protected AppSettings appConfig;
    protected AppSettings appState;
    protected AppSettings app;
    protected AppSettings globalData;
    protected AppSettings session;
    protected AppSettings connectionConfig;
    public AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = TCSLApplication.getInstance().getSettings();
        config = configHelper = ConfigHelper = Settings = appConfig = appState = app = globalData = session
                = connectionConfig = appSettings = settings;
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
