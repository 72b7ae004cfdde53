/*
 * Looks up a member by the card number or phone typed in the search box; an empty box only shows a
 * prompt.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	SearchClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		String cardNo = activity.edtSearch.getText().toString().trim();
		if (cardNo.length() == 0) {
			activity.messageHelper.show("请输入会员卡号或手机号");
			return;
		}
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// The flag is set before queryCoupon, so it is already in place for whatever that query
		// triggers.
		activity.skipRefresh = true;
		activity.queryCoupon(cardNo);
	}
}
