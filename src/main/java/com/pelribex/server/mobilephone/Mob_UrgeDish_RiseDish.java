/*
 * Shows a table's ordered dishes and sends the ones the user checks either as an urge request or
 * as a rise request, depending on the "Type" extra. onCreate binds the views, picks the mode and
 * title, installs the listeners, then asks the server for the table's bill. The reply XML is
 * stored in dishXml and filtered into maps of Code and Name, which DishListAdapter displays. The
 * select-all box, each row's checkbox and getView share one selection map keyed by list position.
 * Confirm turns that map into distinct codes and sends them; dismissing the success dialog closes
 * the screen.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.ItemCodeCheckRequest;
import com.pelribex.request.ItemCodeQueryRequest;
import com.pelribex.request.QueryBillRequest;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Mob_UrgeDish_RiseDish extends TCSLFragmentActivity {

	private ImageView backButton;
	private TextView confirmButton;
	private MarqueeText titleText;
	private ListView listView;
	private CheckBox selectAllBox;

	private Handler handler = new Handler();
	private String dishXml;
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Keys are list positions as decimal strings ("0", "1", ...), values are dish codes; the keys
	 * only mean something for the current items list, so it is cleared whenever the list is
	 * rebuilt.
	 */
	private HashMap<String, Object> selectedCodes;
	private DishListAdapter adapter;
	private ItemCheckListener itemCheckListener;

	/**
	 * 1 for urge, 0 for rise; set in initData, it picks both the row filter in fillItems and which
	 * request confirm sends.
	 */
	private int orderType = 0;

	private MessageDialog dialog;
	private MessageTip toaster;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urge_rise_dish);

		// Order matters: initData writes to views found by bindViews, and the listeners must exist
		// before loadData can fill the list.
		bindViews();
		initData();
		bindListeners();
		loadData();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	protected void loadData() {
		requestDishList(session.getTableCode(), "0"); //请求桌台点菜清单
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
		// Only the key-down of Back closes the screen with the slide animation; the event still
		// goes on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.dispatchKeyEvent(event);
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.btnServerMain);
		confirmButton = (TextView) findViewById(R.id.btnComplete);
		titleText = (MarqueeText) findViewById(R.id.tvUrgeDishRiseDish);
		listView = (ListView) findViewById(R.id.lvItemList);
		selectAllBox = (CheckBox) findViewById(R.id.chkAll);
	}

	private void initData() {
		dialog = new MessageDialog(Mob_UrgeDish_RiseDish.this);
		toaster = new MessageTip(Mob_UrgeDish_RiseDish.this);
		items = new ArrayList<HashMap<String, Object>>();
		selectedCodes = new HashMap<String, Object>();

		// The "Type" extra must be present, since equals is called on the value it returns; any
		// value other than "Urge" selects rise mode.
		if (getIntent().getStringExtra("Type").equals("Urge")) {
			orderType = 1;
			titleText.setText(getResources().getString(R.string.SpeedupOrder) + " " + session.getTableName());
			confirmButton.setText("确认催菜");
		} else {
			orderType = 0;
			titleText.setText(getResources().getString(R.string.RiseOrder) + " " + session.getTableName());
			confirmButton.setText("确认起菜");
		}
	}

	private void bindListeners() {
		itemCheckListener = new ItemCheckListener();

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Mob_UrgeDish_RiseDish.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		selectAllBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter is only created in refreshList, so returning on an empty list also
				// keeps this handler from touching an adapter that does not exist yet.
				if (items.size() == 0)
					return;

				// Clearing first means an unchecked box leaves nothing selected, while a checked
				// box selects positions 0 to n-1 with their codes.
				selectedCodes.clear();

				if (selectAllBox.isChecked()) {
					for (int i = 0; i < items.size(); i++) {
						selectedCodes.put(String.valueOf(i), items.get(i).get("Code").toString());
					}
				}

				adapter.notifyDataSetChanged();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (selectedCodes.isEmpty())
					return;

				// Walking positions in order and skipping codes already added sends each code
				// once; if rows 0 and 2 both hold "A01", it goes out a single time, in list order.
				ArrayList<String> codes = new ArrayList<String>();
				codes.clear();
				for (int i = 0; i < items.size(); i++) {
					if (selectedCodes.containsKey(String.valueOf(i))) {
						if (!codes.contains(selectedCodes.get(String.valueOf(i)).toString())) {
							codes.add(selectedCodes.get(String.valueOf(i)).toString());
						}
					}
				}

				if (orderType == 0) {
					riseDish(session.getTableCode(), codes);
				} else {
					urgeDish(session.getTableCode(), codes);
				}
			}
		});
	}

	/**
	 * Each call builds a new adapter over the same items list, so the ListView redraws from
	 * scratch.
	 */
	private void refreshList() {
		items.clear();
		fillItems(items);
		adapter = new DishListAdapter(Mob_UrgeDish_RiseDish.this, items);
		listView.setAdapter(adapter);
	}

	private void fillItems(ArrayList<HashMap<String, Object>> list) {
		Document xmlDoc = XmlUtils.parse(dishXml);
		// Reads the children of the first ItemList element; the cast below requires every child
		// node to be an element.
		NodeList subNodes = xmlDoc.getDocumentElement().getElementsByTagName("ItemList").item(0).getChildNodes();
		for (int i = 0; i < subNodes.getLength(); i++) {
			Element subNode = (Element) subNodes.item(i);
			// Rise mode keeps only rows with cscflg "0" and ServWayType "2"; urge mode keeps every
			// row with cscflg "0".
			if (orderType == 0) {
				if (subNode.getAttribute("cscflg").equals("0") && subNode.getAttribute("ServWayType").equals("2")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Code", subNode.getAttribute("Code"));
					// The shown name joins the two attributes, for example Name "Rice" and
					// UnitName "bowl" give "Rice(bowl)".
					map.put("Name", subNode.getAttribute("Name") + "(" + subNode.getAttribute("UnitName") + ")");
					list.add(map);
				}
			} else {
				if (subNode.getAttribute("cscflg").equals("0")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Code", subNode.getAttribute("Code"));
					map.put("Name", subNode.getAttribute("Name") + "(" + subNode.getAttribute("UnitName") + ")");
					list.add(map);
				}
			}
		}
	}

	// 请求桌台点菜清单
	public void requestDishList(String posid, String billtype) {
		QueryBillRequest request = new QueryBillRequest(posid, billtype);
		SoapClient client = new SoapClient(request, session, handler);
		client.fetchWithRetry(Mob_UrgeDish_RiseDish.this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				// Old selections refer to positions in the previous list, so they are dropped
				// before the list is refilled.
				selectedCodes.clear();
				dishXml = XmlUtils.toXmlString(root);
				refreshList();
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException exception) {
				if (!isNetError) {
					// Only server-side errors show the reply's Msg text; network errors show
					// nothing from here.
					toaster.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	// 请求催菜
	public void urgeDish(String posid, ArrayList<String> codes) {
		ItemCodeCheckRequest request = new ItemCodeCheckRequest(posid, codes);
		SoapClient client = new SoapClient(request, session, handler);
		client.fetchWithRetry(Mob_UrgeDish_RiseDish.this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				// The server's Msg is shown in a dialog, and its button both dismisses it and
				// finishes the screen.
				dialog.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent(),
				// 操作成功，会正常返回
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

								Mob_UrgeDish_RiseDish.this.finish();
							}
						});
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException exception) {
				if (!isNetError) {
					Node node = root.getElementsByTagName("Msg").item(0);
					// Shows a tip only when the error reply carries a Msg element.
					if (node != null) {
						toaster.show(node.getTextContent());
					}
				}
			}
		});
	}

	// 请求起菜
	public void riseDish(String posid, ArrayList<String> codes) {
		ItemCodeQueryRequest request = new ItemCodeQueryRequest(posid, codes);
		SoapClient client = new SoapClient(request, session, handler);
		client.fetchWithRetry(Mob_UrgeDish_RiseDish.this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				dialog.showMessage(root.getElementsByTagName("Msg").item(0).getTextContent(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Mob_UrgeDish_RiseDish.this.finish();
					}
				});
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException exception) {
				if (!isNetError) {
					toaster.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}

	private class ItemCheckListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The checkbox must sit two levels below the row root, because the ItemHolder is
			// tagged on that root in getView.
			ItemHolder holder = (ItemHolder) ((View) v.getParent().getParent()).getTag();
			if (holder != null) {
				// The position comes from the ListView rather than the holder, so it stays right
				// when rows are recycled.
				String position = String.valueOf(listView.getPositionForView((View) v.getParent().getParent()));
				if (holder.checkBox.isChecked()) {
					if (!selectedCodes.containsKey(position)) {
						selectedCodes.put(position, holder.code);
					}
				} else {
					if (selectedCodes.containsKey(position)) {
						selectedCodes.remove(position);
					}
				}
				// The select-all box follows the selection: with 3 rows, 3 selected checks it and
				// 2 unchecks it.
				selectAllBox.setChecked(selectedCodes.size() == adapter.getCount());
			}
		}
	}

	// listView适配器
	public class DishListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		public DishListAdapter(Context context, ArrayList<HashMap<String, Object>> itemList) {
			this.inflater = LayoutInflater.from(context);
			this.items = itemList;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data straight from items in getView, so getItem and getItemId are
			// not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// New rows are inflated and wired once; recycled rows reuse their holder and listener.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.mob_list_urgedish_risedish, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkSelect);
				holder.checkBox.setOnClickListener(itemCheckListener);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// The holder's code is reset on every bind, so a recycled row reports the code of its
			// current position.
			holder.code = (String) items.get(position).get("Code");
			holder.nameView.setText((String) items.get(position).get("Name"));

			// A recycled checkbox keeps its old state, so it is set again from the selection map
			// on each bind.
			holder.checkBox.setChecked(selectedCodes.containsKey(String.valueOf(position)));

			return convertView;
		}
	}

	// 列表显示子项
	public final class ItemHolder {
		/**
		 * Holds a row's views and the code it currently shows; ItemCheckListener reads the code
		 * from here when the box is clicked.
		 */
		public TextView nameView;
		public CheckBox checkBox;
		public String code;
	}
}
