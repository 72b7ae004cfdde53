/*
 * Confirm handler of the pay screen's discount dialog. It checks the typed percentage against a
 * configured minimum and 99, applies it to the shared pay order, and stores the rate and the
 * resulting discount amount in the app settings. It then refreshes the screen's amounts and chosen
 * payments before closing.
 */
package com.pelribex.server.mobilephone;

import android.content.ContextWrapper;
import android.view.View;
import com.pelribex.AppSettings;
import com.pelribex.utils.AmountUtils;

class DiscountDialogConfirmListener implements View.OnClickListener {

	private final Mob_Pay_Bill.DiscountDialog dialog;

	DiscountDialogConfirmListener(Mob_Pay_Bill.DiscountDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onClick(View v) {
		// The dialog's context wraps the pay screen, so unwrapping its base context reaches the
		// activity whose views are updated.
		Mob_Pay_Bill activity = (Mob_Pay_Bill) ((ContextWrapper) dialog.getContext()).getBaseContext();
		AppSettings settings = AppSettings.getInstance();
		// The setting is truncated to an int, so "80.5" gives a minimum of 80.
		int min = Float.valueOf(settings.getDiscScale()).intValue();
		String text = dialog.edtContent.getText().toString().trim();
		int rate;
		try {
			rate = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// Text that isn't an integer becomes -1, which is below any minimum of zero or more,
			// so it gets the range warning.
			rate = -1;
		}
		if (rate < min || rate > 99) {
			dialog.tvWarning.setText("请输入" + min + "~99范围内的整数");
			return;
		}
		String name = "比例优惠" + rate + "%";
		Mob_Pay_Bill.applyDiscount(name, text);
		settings.setDiscountRate(text);
		// Read after applyDiscount: the first order detail's total minus the receivable amount,
		// e.g. 100.00 and 85.00 store 15.00.
		settings.setDiscountAmount(AmountUtils.subtract(Mob_Pay_Bill.payOrder.getOrderDetails().get(0).total,
				Mob_Pay_Bill.payOrder.getReceivableAmount()));
		activity.tvPreferentialInfo.setText(name);
		Mob_Pay_Bill.refreshAmounts(activity);
		activity.refreshSelectedPayments();
		dialog.dismiss();
	}
}
