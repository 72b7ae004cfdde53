/*
 * Renders one row per PayWay: its name, an icon chosen from its type id and pay way id, and the
 * amount paid so far. The paid amount is the sum of pay and pay change. A nonzero sum is drawn in
 * the money color and zero in gray, and either way the text shows it with two-decimal formatting.
 */
package com.pelribex.server.mobilephone.pay;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.pelribex.request.SettlementInfo.PayWay;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.MoneyFormat;

import java.util.List;

/**
 * 支付方式适配器
 */
public class PayWayAdapter extends BaseListAdapter<PayWay> {

	public PayWayAdapter(Context ctx, List list, int layoutId) {
		super(ctx, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder helper, PayWay item) {
		helper.setText(R.id.tv_name, item.getPayWayName());
		ImageView view = helper.findView(R.id.iv_icon);
		view.setImageResource(getPayIcon(item.getPayWayTypeId(),item.getPayWayId()));
		// For example, pay 20 and change 5 give 25, so the row shows 25 in the money color.
		Float paid = AmountUtils.add(item.getPay(),item.getPayChange());
		if (paid != 0) {
			((TextView)helper.findView(R.id.tv_money)).setTextColor(context.getResources().getColor(R.color.money_color));
		}else {
			((TextView)helper.findView(R.id.tv_money)).setTextColor(context.getResources().getColor(R.color.gray_text));
		}
		((TextView)helper.findView(R.id.tv_money)).setText("已付金额：" + MoneyFormat.format2(paid));
	}

	//根据不同的支付方式类别，返回相应的图片ID
	private int getPayIcon(String typeId,String payWayId){
		// This is the fallback for any type not matched below, including type 15 ids outside the
		// listed pairs; type 13 sets the same icon explicitly.
		int id = R.drawable.ic_foodcard_pay;
		if (typeId.equals("1")) {//现金
			id = R.drawable.ic_cny;
		} else if (typeId.equals("2")) {//会员卡
			id = R.drawable.ic_card;
		}  else if (typeId.equals("15")&&(payWayId.equals("-2021")||payWayId.equals("-2221"))) {//微信
			id = R.drawable.ic_wechat_pay;
		} else if (typeId.equals("15")&&(payWayId.equals("-2022")||payWayId.equals("-2222"))) {//支付宝
			id = R.drawable.ic_alipay;
		}else if (typeId.equals("15")&&(payWayId.equals("-2023")||payWayId.equals("-2223"))) {//大众点评
			id = R.drawable.ic_dianping_pay;
		} else if (typeId.equals("15")&&(payWayId.equals("-2024")||payWayId.equals("-2224"))) {//百度钱包
			id = R.drawable.ic_baidu_pay;
		}  else if (typeId.equals("13")) {
			id = R.drawable.ic_foodcard_pay;
		} else if (typeId.equals("7")) {
			id = R.drawable.ic_otherb;
		} 
		return id;
	}
}
