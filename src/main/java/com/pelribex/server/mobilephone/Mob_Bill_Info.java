/*
 * Shows the bill for the current table. On create it requests the bill by table code through
 * SoapClient, stores the successful reply as an XML string, then fills the remark and total fields
 * and builds one map per bill line for the list. Rows expand one at a time: a tap flips the shared
 * expandedPosition/expanded pair and redraws the list, and getView shows the detail panel only on
 * the matching row. The complete button and the back key both close the screen with a slide-left
 * animation.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.QueryBillRequest;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 手机账单信息界面
 *
 */
@Deprecated
public class Mob_Bill_Info extends TCSLFragmentActivity {
	/**
	 * Set only by a successful loadBill reply; showBill and fillItems each parse this string again
	 * rather than sharing one parsed document.
	 */
	private String billXml;
	/**
	 * The row whose detail panel is being toggled, or -1 before the first tap; paired with
	 * expanded, it lets at most one row show its infoPanel.
	 */
	private int expandedPosition = -1;
	private Boolean expanded = false;
	private ArrayList<HashMap<String, Object>> itemList;
	private ItemAdapter itemAdapter;

	//Views
	private Button completeButton;
	private ListView itemListView;
	private MarqueeText billInfoView; // 账单信息
	private TextView remarkView; // 账单备注
	private TextView moneyView; // 合计

	private ExpandClickListener expandListener; // 展开或收起明细信息布局

	private ButtonClickListener buttonClickListener; // 名称，将事件转发给expandListener

	private MessageTip messageHelper;

	// 异步请求
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_bill_info);
		// initViews must run before initData, because initData writes the corp name into
		// billInfoView right away.
		initViews();
		initData();
		initListeners();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	private void initViews() {
		billInfoView = (MarqueeText) findViewById(R.id.tvBillInfo);
		completeButton = (Button) findViewById(R.id.btnComplete);
		itemListView = (ListView) findViewById(R.id.lvItemList);
		remarkView = (TextView) findViewById(R.id.tvAllRemark);
		moneyView = (TextView) findViewById(R.id.tvAllMoney);
	}

	private void initData() {
		messageHelper = new MessageTip(this);
		billInfoView.setText(getResources().getString(R.string.BillInfo) + " " + appState.getCorpName());
		loadBill(appState.getTableCode(), "1");
	}

	private void initListeners() {
		expandListener = new ExpandClickListener();
		buttonClickListener = new ButtonClickListener();

		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.dispatchKeyEvent(event);
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// getView tags each name view with its row holder, so this tap can be replayed on that
			// row's panel and handled by the panel's listener.
			ItemHolder holder = (ItemHolder) v.getTag();
			if (holder != null) {
				holder.panel.performClick();
			}
		}

	}

	private class ExpandClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ItemHolder holder = (ItemHolder) v.getTag();
			if (null != holder) {
				// 设定初始展开位置
				if (expandedPosition < 0) {
					expandedPosition = holder.position;
				}

				// Example: from -1, tapping row 2 sets the position to 2 and turns expanded from
				// false to true; tapping row 2 again collapses it; tapping row 4 then expands row
				// 4 and hides row 2.
				if (holder.position == expandedPosition) {
					expanded = !expanded;
				} else {
					expanded = true;
				}
				expandedPosition = holder.position;
				// Redrawing makes getView set every visible row's panel visibility again from the
				// new state.
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	public final class ItemHolder {

		public TextView nameView;
		public TextView priceView;
		public TextView countView;
		public TextView amountView;
		/**
		 * Rewritten on every bind, because a recycled row view can move to a different list
		 * position.
		 */
		public int position;
		private TextView requestView; // 备注信息
		private LinearLayout panel;

		public LinearLayout infoPanel;

	}// 用于展示账单内容的每项

	public class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		public ItemAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no row data, so nothing should fetch items through the adapter; getView
			// reads the list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// A fresh row is inflated only when there is no view to recycle; otherwise the holder
			// saved in its tag is reused.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.mob_list_bill_info, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
				holder.amountView = (TextView) convertView.findViewById(R.id.tvAllMoney);
				holder.requestView = (TextView) convertView.findViewById(R.id.tvRequest);
				holder.panel = (LinearLayout) convertView.findViewById(R.id.llPanel);
				holder.infoPanel = (LinearLayout) convertView.findViewById(R.id.llPanelInfo);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.position = position;
			holder.nameView.setText((String) items.get(position).get("Name"));
			holder.priceView.setText(String.format("%s/%s", (String) items.get(position).get("Price"), (String) items.get(position).get("UnitName")));
			holder.countView.setText((String) items.get(position).get("Count"));
			holder.amountView.setText(String.format("%s", (String) items.get(position).get("AlMoney")));
			// The three attribute strings are joined with no separator between them.
			holder.requestView.setText((String) items.get(position).get("cRequestText") + (String) items.get(position).get("ProfMode")
					+ (String) items.get(position).get("ServInfo"));
			// Visibility is set in every branch because a recycled view still keeps the state it
			// had for its previous row.
			if (holder.position == expandedPosition) {
				if (expanded) {
					holder.infoPanel.setVisibility(View.VISIBLE);
				} else {
					holder.infoPanel.setVisibility(View.GONE);
				}
			} else {
				holder.infoPanel.setVisibility(View.GONE);
			}

			// Listeners and the name view's tag are reassigned on every bind so they always point
			// at the holder for the current position.
			holder.panel.setOnClickListener(expandListener);
			holder.nameView.setTag(holder);
			holder.nameView.setOnClickListener(buttonClickListener);

			return convertView;
		}
	}// 展示账单内容的Adapter

	private void showBill() {
		// Takes the first FullRemark and the first AllMoney element found anywhere under the root.
		Element itemRoot = XmlUtils.parse(billXml).getDocumentElement();
		// 显示备注及合计
		NodeList list = itemRoot.getElementsByTagName("FullRemark");
		remarkView.setText(list.item(0).getTextContent());
		list = itemRoot.getElementsByTagName("AllMoney");
		moneyView.setText(getResources().getString(R.string.AllMoney) + "￥" + list.item(0).getTextContent());
		// Each call builds a new list and a new adapter, replacing whatever the list view showed
		// before.
		itemList = new ArrayList<HashMap<String, Object>>();
		fillItems(itemList);
		itemAdapter = new ItemAdapter(Mob_Bill_Info.this, itemList);
		itemListView.setAdapter(itemAdapter);
	} // 显示账单信息

	private void fillItems(ArrayList<HashMap<String, Object>> items) {
		// Reads the children of the first ItemList element, casts each one to Element, and copies
		// its attributes into a map as strings; DOM getAttribute returns an empty string for a
		// missing attribute.
		Element billRoot = XmlUtils.parse(billXml).getDocumentElement();
		NodeList list = billRoot.getElementsByTagName("ItemList");
		Element item = (Element) list.item(0);
		NodeList itemName = item.getChildNodes();
		for (int i = 0; i < itemName.getLength(); i++) {
			item = (Element) itemName.item(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Name", item.getAttribute("Name"));
			map.put("Price", item.getAttribute("Price"));
			map.put("Count", item.getAttribute("Count"));
			map.put("CSQty", item.getAttribute("CSQty"));
			map.put("AlMoney", item.getAttribute("AlMoney"));
			map.put("ProfMode", item.getAttribute("ProfMode"));
			map.put("ServInfo", item.getAttribute("ServInfo"));
			map.put("cRequestText", item.getAttribute("cRequestText"));
			map.put("UnitName", item.getAttribute("UnitName"));
			items.add(map);
		}
	} // 将账单的项目信息读入items

	/* 通过异步方式获取账单 */
	public void loadBill(String pointCode, String isPrint) {
		// Sends the current table code along with the flag "1".
		QueryBillRequest codeReq = new QueryBillRequest(pointCode, isPrint);
		SoapClient client = new SoapClient(codeReq, appState, handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element result) {
				// billXml must be set before showBill runs, because showBill and fillItems both
				// parse it.
				billXml = XmlUtils.toXmlString(result);
				showBill();
			}

			@Override
			public void onError(boolean isNetError, Element response, IOException e) {
				// A network error shows no message.
				if (!isNetError) {
					// Shows the text of the first Msg element in the error response.
					messageHelper.show(response.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

};
