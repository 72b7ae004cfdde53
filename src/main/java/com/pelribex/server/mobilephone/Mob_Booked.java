/*
 * Lists the bookings for the current table and opens the detail screen for one of them. The same
 * request path runs at start, when the refresh icon is tapped, and whenever the detail screen
 * returns with request code 1. A successful SOAP reply is saved as an XML string, and one map is
 * built per child of RVBills. A new adapter then replaces the old one. Each row shows the booker,
 * table, party size, phone, serial number and an icon chosen from the booking's source value.
 * Tapping a row passes the table code, table name and booking ids on to Mob_Book_Detail.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.QueryRevokeBillRequest;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 手机端预定列表
 *
 */
public class Mob_Booked extends TCSLFragmentActivity {
	/**
	 * The latest successful reply, serialized; fillBookings parses it each time it runs.
	 */
	private String xml;
	// 预定单信息列表
	private ArrayList<HashMap<String, Object>> bookings;
	private BookingAdapter bookAdapter;

	// Views
	private View tableStateButton;
	private ImageView refreshButton;
	private ListView bookListView;

	private MessageTip messageHelper;
	private OpenTableClickListener itemClickListener;

	// 异步请求
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_booked);
		initViews();
		initData();
		initListeners();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the row listener uses to start Mob_Book_Detail; the result
		// code is not checked, so any return from that screen reloads the list.
		if (requestCode == 1) {
			requestBookings(appState.getTableCode());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Returning true consumes the back press here, so the super implementation never sees
			// it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initViews() {
		tableStateButton = findViewById(R.id.btn_table_state);
		bookListView = (ListView) findViewById(R.id.lv_book_item);
		refreshButton = (ImageView) findViewById(R.id.iv_refresh);
	}

	private void initData() {
		messageHelper = new MessageTip(Mob_Booked.this);
		loadBookings();
	}

	private void initListeners() {
		itemClickListener = new OpenTableClickListener();

		tableStateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the refresh to analytics first, then requests the list again for the same
				// table code.
				MobclickAgent.onEvent(Mob_Booked.this, "mob_book_refresh");
				requestBookings(appState.getTableCode());
			}
		});
	}

	private void loadBookings() {
		requestBookings(appState.getTableCode());
	}

	private class OpenTableClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores a second tap that comes within 500 ms, so the detail screen is not opened
			// twice.
			if (ClickUtils.isFastClick(500L)) {
				return;
			}
			BookingHolder holder = (BookingHolder) v.getTag();
			if (holder != null) {
				
				String tableCode = "";
				try{
					// For a stored name such as "A12-Hall" the table code is "A12"; with no '-' at
					// all, split returns the whole string.
					tableCode = holder.tableCode.split("-")[0];
				} catch(Exception e){
					
				}
				Intent intent = new Intent(Mob_Booked.this, Mob_Book_Detail.class);
				intent.putExtra("TableCode", tableCode);
				// "A12-Hall" gives "Hall"; when there is no '-', indexOf returns -1, so
				// substring(0) passes the whole string as the name.
				intent.putExtra("TableName", holder.tableCode.substring(holder.tableCode.indexOf('-') + 1));
				intent.putExtra("RVPID", holder.rvpId);
				intent.putExtra("PeopleNum", holder.peopleCount);
				intent.putExtra("RvID", holder.rvId);
				/* 使用startActivityForResult 跳转页面，可刷新本页面 */
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

	public final class BookingHolder {
		public TextView nameView; // 订位人名字
		public TextView tableView; // 订位台码
		public TextView peopleView; // 座位人数
		public TextView phoneView; // 电话号码
		public TextView numberView; // 预定流水号
		/**
		 * These four strings are copied from the row's map on every bind and are what the click
		 * listener sends to the detail screen.
		 */
		public String tableCode; // 台码
		public String peopleCount; // 订位人数
		public String rvId; // 订位ID
		public String rvpId; // 台码订位ID
		public ImageView iconView;
		public int onlineSource;
		public LinearLayout listPanel;

	}// 预定单列表每一项的View

	class BookingAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> bookings;

		public BookingAdapter(Context context, ArrayList<HashMap<String, Object>> bookings) {
			this.inflater = LayoutInflater.from(context);
			this.bookings = Mob_Booked.this.bookings;
		}

		@Override
		public int getCount() {
			return bookings.size();
		}

		@Override
		public Object getItem(int position) {
			return bookings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookingHolder holder;
			if (convertView == null) {
				holder = new BookingHolder();
				convertView = inflater.inflate(R.layout.list_booked, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.tableView = (TextView) convertView.findViewById(R.id.tvTabName);
				holder.peopleView = (TextView) convertView.findViewById(R.id.tvPeoNO);
				holder.phoneView = (TextView) convertView.findViewById(R.id.tvPhone);
				holder.numberView = (TextView) convertView.findViewById(R.id.tvRvNo);
				holder.iconView = (ImageView)convertView.findViewById(R.id.imgIcon);
				holder.listPanel = (LinearLayout)convertView.findViewById(R.id.llList);
				convertView.setTag(holder);
			} else {
				holder = (BookingHolder) convertView.getTag();
			}
			holder.nameView.setText(getResources().getString(R.string.BookedName) + bookings.get(position).get("RvMan"));

			// The map keys used here are the ones fillBookings writes, not the XML attribute
			// names, for example RvTime and OnlineSP.
			holder.tableCode = bookings.get(position).get("Name").toString();
			holder.tableView.setText(getResources().getString(R.string.BookedTable) + holder.tableCode);

			holder.peopleCount = bookings.get(position).get("PeopQty").toString();
			holder.peopleView.setText(getResources().getString(R.string.BookedPeopCount) + holder.peopleCount);

			holder.rvpId = bookings.get(position).get("RVPID").toString();

			holder.rvId = bookings.get(position).get("RvID").toString();
			holder.phoneView.setText(getResources().getString(R.string.BookedPhone) + bookings.get(position).get("Phone"));

			holder.numberView.setText(bookings.get(position).get("RvNo").toString()); // 流水号

			// OnlineSP must hold a decimal integer; Integer.parseInt throws NumberFormatException
			// for an empty or non-numeric value.
			holder.onlineSource = Integer.parseInt(bookings.get(position).get("OnlineSP").toString());
			
			// 按预订来源显示图标
			if(holder.onlineSource == 0){
				holder.iconView.setImageResource(R.drawable.ic_sso_taobao);
			} else if (holder.onlineSource == 2) {
				holder.iconView.setImageResource(R.drawable.ic_weixin);
			} else if (holder.onlineSource == 3) {
				holder.iconView.setImageResource(R.drawable.dazhong);
			} else if (holder.onlineSource == 5) {
				holder.iconView.setImageResource(R.drawable.ic_sso_alipay);
			} else if (holder.onlineSource == 6) {
				holder.iconView.setImageResource(R.drawable.ic_baidu);
			} else if (holder.onlineSource == 10) {
				holder.iconView.setImageResource(R.drawable.ic_meituan);
			} else if (holder.onlineSource == 11) {
				holder.iconView.setImageResource(R.drawable.ic_wuxiang);
			} else {
				// Any source value other than 0, 2, 3, 5, 6, 10 or 11 gets the ic_null icon.
				holder.iconView.setImageResource(R.drawable.ic_null);
			}
			
			// One listener instance is shared by all rows and finds the row through the clicked
			// view's tag.
			holder.listPanel.setOnClickListener(itemClickListener);

			return convertView;
		}
	}// 预定单列表适配器

	private void fillBookings(ArrayList<HashMap<String, Object>> bookings) {
		// Uses the first RVBills element and casts each of its child nodes to Element. Some
		// attributes are stored under different keys: RVBillSelect becomes Select, RVTime becomes
		// RvTime and OnlineSp becomes OnlineSP.
		Element billRoot = XmlUtils.parse(xml).getDocumentElement();
		NodeList list = billRoot.getElementsByTagName("RVBills");
		Element item = (Element) list.item(0);
		NodeList itemName = item.getChildNodes();
		for (int i = 0; i < itemName.getLength(); i++) {
			item = (Element) itemName.item(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Select", item.getAttribute("RVBillSelect"));
			map.put("Name", item.getAttribute("Name"));
			map.put("RvMan", item.getAttribute("RvMan"));
			map.put("RvID", item.getAttribute("RvID"));
			map.put("RvNo", item.getAttribute("RvNo"));
			map.put("PeopQty", item.getAttribute("PeopQty"));
			map.put("Phone", item.getAttribute("Phone"));
			map.put("PointID", item.getAttribute("PointID"));
			map.put("RVPID", item.getAttribute("RVPID"));
			map.put("RvTime", item.getAttribute("RVTime"));
			map.put("OnlineSP", item.getAttribute("OnlineSp"));
			map.put("OnlineSPName", item.getAttribute("OnlineSPName"));
			bookings.add(map);
		}
	} // 将预定单信息读入list

	// 异步方式获取预定信息
	private void requestBookings(String pointCode) {
		QueryRevokeBillRequest queryRevokeBillRequest = new QueryRevokeBillRequest(pointCode);
		SoapClient client = new SoapClient(queryRevokeBillRequest, appState, handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element result) {
				xml = XmlUtils.toXmlString(result);
				// Each successful reply builds a new list and a new adapter, so the rows always
				// match the latest reply.
				bookings = new ArrayList<HashMap<String, Object>>();
				fillBookings(bookings);
				bookAdapter = new BookingAdapter(Mob_Booked.this, bookings);
				bookListView.setAdapter(bookAdapter);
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

}
