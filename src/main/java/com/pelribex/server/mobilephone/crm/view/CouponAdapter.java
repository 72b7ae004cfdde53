package com.pelribex.server.mobilephone.crm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelribex.server.mobilephone.crm.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's coupons, to tick for a consume. A coupon can be ticked when it is valid (iUseFlg
 * "1") and the bill reaches its limit, up to the card's maximum count, and not once the bill is
 * already covered. Each change reports the number and the money of the ticked coupons.
 */
public class CouponAdapter extends BaseAdapter {

    public interface CouponListener {
        void onCouponSelected(int count, int money);

        void onOverMax();

        /** True, after telling the user, when the bill is already covered. */
        boolean onEnough();
    }

    private final Context context;
    private final CouponListener listener;
    private List<CouponBean> coupons;
    private final List<CouponBean> selected = new ArrayList<>();
    private int maxCount;
    private float total;

    public CouponAdapter(Context context, List<CouponBean> coupons, CouponListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCoupons(List<CouponBean> coupons) {
        this.coupons = coupons;
        selected.clear();
        notifySelection();
    }

    /** A new bill total: coupons whose limit it no longer reaches are unticked. */
    public void updateTotal(float total) {
        this.total = total;
        for (CouponBean coupon : new ArrayList<>(selected)) {
            if (!isUsable(coupon)) {
                selected.remove(coupon);
            }
        }
        notifySelection();
    }

    /** The ticked coupons' numbers, comma-separated; "" when none. */
    public String getSelectedTicketNos() {
        StringBuilder nos = new StringBuilder();
        for (CouponBean coupon : selected) {
            nos.append(nos.length() > 0 ? "," : "").append(coupon.getTicketNo());
        }
        return nos.toString();
    }

    private boolean isUsable(CouponBean coupon) {
        return "1".equals(coupon.getiUseFlg()) && Float.parseFloat(coupon.getLimitMoney()) <= total;
    }

    private void toggle(CouponBean coupon) {
        if (selected.contains(coupon)) {
            selected.remove(coupon);
        } else if (!isUsable(coupon)) {
            return;
        } else if (selected.size() >= maxCount) {
            listener.onOverMax();
            return;
        } else if (listener.onEnough()) {
            return;
        } else {
            selected.add(coupon);
        }
        notifySelection();
    }

    private void notifySelection() {
        int money = 0;
        for (CouponBean coupon : selected) {
            money += (int) Float.parseFloat(coupon.getTicketMoney());
        }
        listener.onCouponSelected(selected.size(), money);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final CouponBean coupon = coupons.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(coupon.getTicketName() + "  ¥" + coupon.getTicketMoney() + "  满" + coupon.getLimitMoney() + "可用  "
                + coupon.getTicketBeginTime() + "~" + coupon.getTicketEndTime());
        row.setChecked(selected.contains(coupon));
        row.setEnabled(isUsable(coupon));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(coupon);
            }
        });
        return convertView;
    }
}
