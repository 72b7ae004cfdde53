/*
 * Chooses the card-reading screen from the equipment type in the app settings, and tells whether
 * that type has a card reader.
 */
package com.pelribex.server.mobilephone.readcard;

import android.app.Activity;

import com.pelribex.TCSLApplication;

/**
 * 按设备类型选择读卡界面
 */
public class CardReaderSelector {
	public static Class<? extends Activity> getCardActivityClass() {
		// Types 2 and 10 share one screen and 8 has its own. Every other type gets the default
		// screen, including types without a reader.
		switch (TCSLApplication.getInstance().getSettings().getEquipment()) {
		case 2:
		case 10:
			return PutDownCardForWangPos.class;
		case 8:
			return PutDownCardCPOS.class;
		default:
			return PutDownCard.class;
		}
	}

	public static boolean isCardReaderAvailable() {
		int equipment = TCSLApplication.getInstance().getSettings().getEquipment();
		// Type 1 counts as having a reader and uses the default screen.
		return equipment == 1 || equipment == 2 || equipment == 10 || equipment == 8;
	}
}
