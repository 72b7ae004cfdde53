package com.pelribex;

import android.app.Activity;
import android.os.Bundle;

import com.pelribex.server.ServerRequest;
import com.pelribex.utils.ActivityStack;

/**
 * Base of the plain (non-fragment) screens: kept in {@link ActivityStack} from create to destroy,
 * with the one {@link AppSettings} under the names these screens use.
 */
public class TCSLActivity extends Activity {

    protected AppSettings settings;
    protected AppSettings appConfig;
    protected AppSettings common;
    public ServerRequest serverRequest;
    protected AppHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = appConfig = common = TCSLApplication.getInstance().getSettings();
        serverRequest = new ServerRequest(appConfig);
        appHelper = TCSLApplication.getInstance().getAppHelper();
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /** Called when an answer to a {@link ServerRequest} query has arrived (its success, response and message are set). */
    public void onServerResponse() {
    }

    /** Called when a {@link ServerRequest} query could not reach the server. */
    public void onResponseError() {
    }

    /** Called when a connection test to the back-office server succeeds. */
    public void onConnectSuccess() {
    }
}
