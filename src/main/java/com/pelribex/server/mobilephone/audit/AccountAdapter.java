/*
 * Binds a list of payment entries to list rows, each showing an icon chosen from the entry's pay
 * type and sub-code, its name, and its amount after a fullwidth yen sign. Rows reuse recycled
 * views through a holder kept in the view tag. setItems swaps the backing list without notifying,
 * so callers must call notifyDataSetChanged themselves.
 */
package com.pelribex.server.mobilephone.audit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.audit.CheckBill.PaymentEntry;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	Context context;
	List<PaymentEntry> items;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public AccountAdapter(Context context, List<PaymentEntry> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public PaymentEntry getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID is not stable once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views cached in a holder only when no recycled view is
		// offered; otherwise the cached holder is reused.
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.check_account_item, parent, false);
			holder=new ViewHolder();
			holder.icon=(ImageView) convertView.findViewById(R.id.iv_account);
			holder.nameText=(TextView) convertView.findViewById(R.id.tv_account_name);
			holder.amountText =(TextView) convertView.findViewById(R.id.tv_account);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}

		PaymentEntry entry = items.get(position);
		int res = pickIcon(entry.getPayType(), entry.getSubCode());
		holder.icon.setImageResource(res);
		holder.nameText.setText(entry.getName());
		holder.amountText.setText("\uffe5"+entry.getAmount());

		return convertView;
	}

	/**
	 * Branches are tested in order and the first match wins; anything unmatched, including every
	 * pay type "13" entry, keeps the default icon. For example, pay type "7" with sub-code
	 * "-99999999" gets the user-card icon, because the sub-code check runs before the type "7"
	 * check. payType must be non-null, and subCode is read for any type other than "1" and "2".
	 */
	private int pickIcon(String payType, String subCode) {
		int res = R.drawable.ic_foodcard_pay;
		if (payType.equals("1")) {
			res = R.drawable.ic_cny;
		} else if (payType.equals("2")) {
			res = R.drawable.ic_card;
		} else if (payType.equals("15") && (subCode.equals("-2021") || subCode.equals("-2221"))) {
			res = R.drawable.ic_wechat_pay;
		} else if (payType.equals("15") && (subCode.equals("-2022") || subCode.equals("-2222"))) {
			res = R.drawable.ic_alipay;
		} else if (payType.equals("15") && (subCode.equals("-2023") || subCode.equals("-2223"))) {
			res = R.drawable.ic_dianping_pay;
		} else if (payType.equals("15") && (subCode.equals("-2024") || subCode.equals("-2224"))) {
			res = R.drawable.ic_baidu_pay;
		} else if (!payType.equals("13")) {
			if (subCode.equals("-99999999")) {
				res = R.drawable.ic_usercard;
			} else if (payType.equals("7")) {
				res = R.drawable.ic_otherb;
			}
		}
		return res;
	}

	public void setItems(List<PaymentEntry> items) {
		this.items = items;
	}

	class ViewHolder{
		ImageView icon;
		TextView nameText;
		TextView amountText;
	}
}
