/*
 * Shows each string of the list as the code text of one row.
 */
package com.pelribex.server.mobilephone.pay;

import android.content.Context;

import com.pelribex.R;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;

import java.util.List;

public class CodeListAdapter extends BaseListAdapter<String> {

	public CodeListAdapter(Context ctx, List<String> list, int layoutId) {
		super(ctx, list, layoutId);
	}

	@Override
	public void convert(CommonViewHolder helper, String item) {
		// The row's holder is stored as the code view's tag, so any handler given only that view
		// can reach its holder.
		helper.findView(R.id.tv_code).setTag(helper);
		helper.setText(R.id.tv_code, item);
		
		
	}
	
}
