/*
 * A ListView adapter that renders bill records. For each row it inflates hezi_bill_item once and
 * caches the child views in a BillViewHolder kept as the view's tag. It picks the state label, its
 * colour and which of two sub-layouts is visible from the record's order status and transaction
 * type. It then fills in the card number, trade time and amount. The list is read in place on
 * every call, so changes appear after the adapter is notified.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.bean.HeziBillInfo;

import java.text.DecimalFormat;
import java.util.List;

public class HeziBillAdapter extends BaseAdapter {
	List<HeziBillInfo> bills;
	Context context;

	public HeziBillAdapter(Context context, List<HeziBillInfo> bills) {
		super();
		this.context = context;
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	public HeziBillInfo getBill(int position) {
		return bills.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getBill(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillViewHolder holder;
		// A null convertView means there is no row to recycle: the row is inflated with parent for
		// its layout params but not attached, and every child view is looked up once.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hezi_bill_item, parent,
					false);

			holder = new BillViewHolder();
			holder.cardNumView = (TextView) convertView
					.findViewById(R.id.card_num);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			holder.successLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_success);
			holder.failLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_fail);
			holder.failImage = (ImageView) convertView
					.findViewById(R.id.fail_img);
			holder.failText = (TextView) convertView.findViewById(R.id.fail_tv);
			holder.failMoneyView = (TextView) convertView
					.findViewById(R.id.money_fail);
			convertView.setTag(holder);
		} else {
			holder = (BillViewHolder) convertView.getTag();
		}

		// Order status is compared as a string, so a null status throws here. Status -1 shows the
		// unpaid label in gray and shows failLayout instead of successLayout.
		if (bills.get(position).getOrderStatus().equals("-1")) {
			holder.stateView.setText("未支付");
			holder.stateView.setTextColor(Color.GRAY);
			holder.successLayout.setVisibility(View.GONE);
			holder.failLayout.setVisibility(View.VISIBLE);
		} else if (bills.get(position).getOrderStatus().equals("0")) { // 失败
			// Types 31 and 51 share the consume labels, and 33 and 53 share the cancel labels. Any
			// other type leaves the stateView text and colour unchanged.
			if (bills.get(position).getTranType().equals("31")
					|| bills.get(position).getTranType().equals("51")) {
				holder.stateView.setText("消费失败");
				holder.stateView.setTextColor(Color.GRAY);
			} else if (bills.get(position).getTranType().equals("33")
					|| bills.get(position).getTranType().equals("53")) {
				holder.stateView.setText("撤销失败");
				holder.stateView.setTextColor(Color.RED);
			}
			holder.successLayout.setVisibility(View.VISIBLE);
			holder.failLayout.setVisibility(View.GONE);
		} else if (bills.get(position).getOrderStatus().equals("1")) { // 成功

			if (bills.get(position).getTranType().equals("31")
					|| bills.get(position).getTranType().equals("51")) {
				holder.stateView.setText("消费成功");
				holder.stateView.setTextColor(Color.BLACK);
			} else if (bills.get(position).getTranType().equals("33")
					|| bills.get(position).getTranType().equals("53")) {
				holder.stateView.setText("撤销成功");
				holder.stateView.setTextColor(Color.RED);
			}
			holder.successLayout.setVisibility(View.VISIBLE);
			holder.failLayout.setVisibility(View.GONE);
		}

		holder.cardNumView.setText("刷卡卡号-" + bills.get(position).getCardNo());
		holder.timeView.setText(bills.get(position).getTradeTime());

		// totalFee is a string in hundredths. It is parsed as a double and divided by 100, so
		// "1234" shows as 12.34 and "5" as 0.05. A non-numeric value throws NumberFormatException.
		// Both amount views get the same text.
		DecimalFormat format = new DecimalFormat("0.00");
		double s = Double.valueOf(bills.get(position).getTotalFee());
		holder.moneyView.setText(format.format(s / 100) + "元");
		holder.failMoneyView.setText(format.format(s / 100) + "元");
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	class BillViewHolder {
		TextView cardNumView;
		TextView timeView;
		TextView moneyView;
		TextView stateView;
		RelativeLayout successLayout;
		RelativeLayout failLayout;
		ImageView failImage;
		TextView failText;
		TextView failMoneyView;
	}

}
