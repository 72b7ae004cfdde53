/*
 * Reads a contactless member card over NFC for the activity in front: init finds the adapter,
 * startListening routes every tag to that activity, and handleIntent, given the intent it
 * receives, reads the card and reports through the listener. One shared instance holds the adapter
 * and listener last set, and stopListening pairs with startListening.
 */
package com.pelribex.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;

/**
 * 旺POS 非接触会员卡：NFC 前台分发，读 M1 卡第 2 块前 8 字节为卡号
 */
public class WangCardHelper {
	public interface CardReadListener {
		void onCardRead(String cardNo);

		void onMessage(String message);

		void onAuthFailed();
	}

	private static WangCardHelper instance;
	private NfcAdapter nfcAdapter;
	private CardReadListener listener;

	public static synchronized WangCardHelper getInstance() {
		if (instance == null) {
			instance = new WangCardHelper();
		}
		return instance;
	}

	public void init(Activity activity) {
		nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
	}

	public void setCardReadListener(CardReadListener listener) {
		this.listener = listener;
	}

	public void startListening(Activity activity) {
		if (nfcAdapter == null) {
			return;
		}
		// SINGLE_TOP makes a tag reach the running activity on top instead of starting another
		// copy of it.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
		// Null filters and tech lists send every tag to this activity.
		nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
	}

	public void stopListening(Activity activity) {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}

	public void handleIntent(Intent intent) throws IOException {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		MifareClassic card = tag == null ? null : MifareClassic.get(tag);
		// A tag that is not MIFARE Classic, or no listener, is ignored.
		if (card == null || listener == null) {
			return;
		}
		card.connect();
		try {
			// Block 2 lies in sector 0, so that sector is authenticated before the read.
			if (!card.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT)) {
				listener.onAuthFailed();
				return;
			}
			// The block read is handed to ByteUtil.bytesToString with length 8; read failures
			// reach the caller as IOException, and the card is closed either way.
			listener.onCardRead(ByteUtil.bytesToString(card.readBlock(2), 8));
		} finally {
			card.close();
		}
	}
}
