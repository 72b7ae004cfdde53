/*
 * Each call returns a new PaymentChannel tied to the given activity.
 */
package com.pelribex.pay;

import android.app.Activity;

public class PayChannelFactory {

	public static PaymentChannel create(Activity activity) {
		return new PaymentChannel(activity);
	}
}
