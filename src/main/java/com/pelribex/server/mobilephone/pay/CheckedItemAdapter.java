/*
 * Binds each row map to a list row: the Name and Price entries fill two text views, and a Status
 * of "1" shows the check mark while any other value hides it.
 */
package com.pelribex.server.mobilephone.pay;

import android.content.Context;
import android.view.View;

import com.pelribex.R;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;

import java.util.HashMap;
import java.util.List;

public class CheckedItemAdapter  extends BaseListAdapter<HashMap<String, String>>{

	public CheckedItemAdapter(Context ctx, List<HashMap<String, String>> list, int layoutId) {
 		super(ctx, list, layoutId);
  	}

	@Override                            
	public void convert(CommonViewHolder helper, HashMap<String, String> item) {
 		helper.setText(R.id.tv_name, item.get("Name"));
 		helper.setText(R.id.tv_money, item.get("Price"));
 		
 		// INVISIBLE rather than GONE keeps the space for the mark, so the row's layout stays the
 		// same whether or not it is checked.
 		if (item.get("Status").equals("1")) {
			helper.findView(R.id.iv_checked).setVisibility(View.VISIBLE);
			
		}else {
			helper.findView(R.id.iv_checked).setVisibility(View.INVISIBLE);
  		}
 		
    }

}
