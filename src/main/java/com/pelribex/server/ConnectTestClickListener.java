/*
 * Tests the server connection from the normal settings screen. The typed address and timeout are
 * stored first, then a single LINK request is sent. On success the screen's onConnectSuccess is
 * called.
 */
package com.pelribex.server;

import android.os.Handler;
import android.view.View;

import com.pelribex.AppSettings;
import com.pelribex.net.SoapClient;
import com.pelribex.request.LinkRequest;
import com.pelribex.utils.MessageTip;

import org.w3c.dom.Element;

import java.io.IOException;

/** Saves the address typed and sends the server a LINK request; the server's refusal is shown. */
class ConnectTestClickListener implements View.OnClickListener {

	private final Setting_Normal activity;

	ConnectTestClickListener(Setting_Normal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This stores the values before the request is built, so the AppSettings instance handed
		// to SoapClient already holds them.
		CompleteClickListener.save(activity);
		new SoapClient(new LinkRequest(), AppSettings.getInstance(), new Handler()).fetchOnce(activity,
				new SoapClient.SoapResultListener() {
					@Override
					public void onSuccess(Element root) {
						activity.onConnectSuccess();
					}

					@Override
					public void onError(boolean isNetError, Element root, IOException e) {
						// Shows the text of the reply's first Msg element.
						new MessageTip(activity).show(root.getElementsByTagName("Msg").item(0).getTextContent());
					}
				});
	}
}
