package com.pelribex.server.mobilephone;

import android.os.Handler;
import android.os.Message;

import com.pelribex.model.PayOrder;

/**
 * The pay-bill screen's printer and payment-plugin results: 0 and 1 the bill did not print, 2 it
 * printed; 6 the plugin's card payment of the pending amount went through, 7 and 8 it did not.
 */
class PayBillHandler extends Handler {

	private final Mob_Pay_Bill activity;

	PayBillHandler(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 1:
			Mob_Pay_Bill.showConfirm(activity, "结账成功，结账单未能打印");
			break;
		case 2:
			activity.printCount++;
			Mob_Pay_Bill.showConfirm(activity, "结账成功");
			break;
		case 6:
			PayOrder.PayWayItem item = new PayOrder.PayWayItem();
			item.payWayId = activity.pendingPayWayId;
			item.payWayName = activity.pendingPayWayName;
			item.payWayTypeId = activity.pendingPayWayTypeId;
			item.pay = activity.pendingAmount;
			item.amount = activity.pendingAmount;
			item.remark = (String) msg.obj;
			Mob_Pay_Bill.payOrder.getPayWays().add(item);
			activity.refreshSelectedPayments();
			activity.prepareSubmit();
			break;
		case 7:
		case 8:
			activity.messageHelper.show((String) msg.obj);
			break;
		default:
			break;
		}
	}
}
