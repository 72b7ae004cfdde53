/*
 * Shows the current point's ordered items from the local TCB_SOLDItem table and lets the waiter
 * change quantities, remarks, requests, set meals, splits and deletions before sending the order
 * to the server over SOAP. Each edit goes through the PosOrderStore and is then followed by
 * refreshTotals and loadItems, which read the stored rows again so the list and totals follow the
 * database. Submitting may first show a present-code dialog. It then either asks for a table and
 * sends AddBillAndOrderRequest, or sends a hand-built DC XML request. On success it may fetch
 * receipt data and print, then either queries settlement settings and opens pre-settlement, or
 * clears the order and exits. The iType extra decides the title, the submit path and the result
 * code returned on exit.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.MyOrderListAdapter;
import com.pelribex.bean.Mob_My_OrderList_ItemList;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.net.SoapClient.SoapResultListener;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.request.AddBillAndOrderRequest;
import com.pelribex.request.PrintModeRequest;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.QuerySettleRequest;
import com.pelribex.request.RawRequest;
import com.pelribex.server.mobilephone.PresentCodeDialog.PresentCodeListener;
import com.pelribex.server.mobilephone.addorder.ChoseTableFragment;
import com.pelribex.server.mobilephone.addorder.ChoseTableFragment.TableSelectedListener;
import com.pelribex.server.mobilephone.addorder.solditem.SoldItemCodes;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.server.mobilephone.request.Mob_Request;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.NumberInputDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Mob_My_OrderList extends TCSLFragmentActivity {
	/**
	 * Shared by every SoapClient this screen creates.
	 */
	private final Handler handler = new Handler();

	private PosOrderStore orderModel;
	/**
	 * Stays open between loads. loadItems closes the previous cursor before running a new query,
	 * and finish closes the last one.
	 */
	private Cursor itemCursor;// 点菜数据Cursor
	private DbHelper database;// 本地数据库

	/** 点菜数据集合 */
	private List<Mob_My_OrderList_ItemList> itemList;
	private InputMethodManager inputMethodManager;// 软键盘

	private MarqueeText titleText;// 标题
	private TextView countText;// 总数量
	private TextView makeFeeText;// 总加工费
	private ViewGroup countGroup;// 数量容器
	private ViewGroup makeFeeGroup;// 加工费容器
	private ListView listView;// 点菜信息列表
	private TextView submitButton;// 保存按钮
	private TextView totalText;// 总价格
	private LinearLayout remarkLayout;// 单据备注
	private TextView remarkText;// 单据备注文本控件
	private TextView clearButton;// 清空按钮
	private MyOrderListAdapter adapter;// 适配器

	private SplitListener splitListener;
	private ExpandListener expandListener;
	private CollapseListener collapseListener;
	private DeleteListener deleteListener;
	private IncreaseListener increaseListener;
	private DecreaseListener decreaseListener;
	private SetmealListener setmealListener;
	private RequestListener requestListener;
	private MessageTip tipDialog;
	private MessageDialog alertDialog;
	private ConfirmDialog confirmDialog;

	/**
	 * Read from the iType extra, defaulting to 2. Type 1 drops the table name from the title and
	 * asks for a table on submit. Type 3 also finishes Mob_Server_Main.currentActivity on exit.
	 */
	private int entryType;
	/**
	 * Receipt XML from the last print-data response, set just before printReceipt parses it.
	 */
	private Element printElement;
	private PrintHelper printHelper;

	/**
	 * Set only by authCallback in present mode. Otherwise it stays false and authNo stays null, so
	 * buildOrderXml writes IsPresent 0 and an empty AuthNO.
	 */
	private boolean isPresent;
	private String authNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_my_orderlist_v4);

		// The order of these calls matters. initHelpers writes into remarkText and titleText, so
		// views must be bound first. The listeners must exist before loadItems builds the adapter,
		// because they are attached only when the adapter is first created.
		bindViews();
		initHelpers();
		initListeners();

		refreshTotals();
		loadItems();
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
	public void finish() {
		// The cursor and database are closed here, not in onDestroy. Any reload, such as the one
		// in resetOrder, must therefore run before finish is called.
		if (itemCursor != null) {
			itemCursor.close();
			itemCursor = null;
		}
		database.close();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the PrintHelper created in initHelpers.
		printHelper.release();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press-down acts like the back button: it returns RESULT_OK and consumes the
		// event, so the default back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void bindViews() {
		submitButton = (TextView) findViewById(R.id.orderlist_submit);
		titleText = (MarqueeText) findViewById(R.id.orderlist_title);
		listView = (ListView) findViewById(R.id.orderlist_listview);
		clearButton = (TextView) findViewById(R.id.orderlist_clear);
		remarkLayout = (LinearLayout) findViewById(R.id.orderlist_mark);
		remarkText = (TextView) findViewById(R.id.orderlist_mark_text);
		countText = (TextView) findViewById(R.id.orderlist_count);
		countGroup = (ViewGroup) findViewById(R.id.orderlist_group_count);
		makeFeeText = (TextView) findViewById(R.id.orderlist_makefee);
		makeFeeGroup = (ViewGroup) findViewById(R.id.orderlist_group_makefee);
		totalText = (TextView) findViewById(R.id.orderlist_total);
	}

	private void initHelpers() {
		tipDialog = new MessageTip(this);
		alertDialog = new MessageDialog(this);
		confirmDialog = new ConfirmDialog(this);
		orderModel = new PosOrderStore(this);
		database = appConfig.getDataDb();
		itemList = new ArrayList<Mob_My_OrderList_ItemList>();
		remarkText.setText(orderModel.remark);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		printHelper = new PrintHelper(this);

		// A missing iType counts as 2, which adds the current table name to the title.
		entryType = getIntent().getIntExtra("iType", 2);
		if (entryType == 1) {
			titleText.setText(getResources().getString(R.string.OrderList));
		} else {
			titleText.setText(getResources().getString(R.string.OrderList) + " " + appConfig.getTableName());
		}
	}

	private void initListeners() {
		expandListener = new ExpandListener();
		collapseListener = new CollapseListener();
		deleteListener = new DeleteListener();
		requestListener = new RequestListener();
		setmealListener = new SetmealListener();
		decreaseListener = new DecreaseListener();
		increaseListener = new IncreaseListener();
		splitListener = new SplitListener();

		findViewById(R.id.orderlist_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit does nothing while the total quantity is zero. In present mode it first
				// collects the names of rows at this point whose cItemID is a parent in TCB_MO and
				// which have no detail rows, and shows them as a reminder in the present-code
				// dialog.
				if (orderModel.totalQty > 0.0) {
					if (appConfig.isPresented()) {

						String sql = "select * from TCB_SOLDItem where cItemID in (select cParentID from TCB_MO) and cSoldID not in (select cSoldID from TCB_SOLDItemDetails) and cPointCode=?";
						Cursor cursor = database.query(sql, new String[] { String.valueOf(orderModel.pointCode) });

						String str = "";
						try {
							while (cursor.moveToNext()) {
								// Names are joined with commas. A name already contained in the
								// string is skipped. Because contains is a substring test, 'Tea'
								// after 'Milk Tea' is skipped too.
								if (str.length() == 0) {
									str = cursor.getString(cursor.getColumnIndex("cName"));
								} else {
									if (!str.contains(cursor.getString(cursor.getColumnIndex("cName")))) {
										str = str + "," + cursor.getString(cursor.getColumnIndex("cName"));
									}
								}
							}
						} finally {
							cursor.close();
						}

						// The reminder text is added only when at least one name was found;
						// otherwise showRemind receives an empty string.
						if (!TextUtils.isEmpty(str)) {
							str = str + Mob_My_OrderList.this.getResources().getString(R.string.SubmitOrder_Remind);
						}

						PresentCodeDialog presentDialog = new PresentCodeDialog(Mob_My_OrderList.this);
						// Confirming the dialog stores the present flag and auth number, then runs
						// the normal submit.
						presentDialog.setListener(authCallback);
						presentDialog.showRemind(str);
						presentDialog.show();

					} else {
						onSubmitClick();
					}
				}
			}
		});

		remarkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Mob_My_OrderList.this, "my_order_all_remark");
				Intent intent = new Intent(Mob_My_OrderList.this, Mob_Fullmark.class);
				intent.putExtra("data", remarkText.getText().toString());
				// Request code 2 comes back in onActivityResult, which stores the returned remark
				// in the order store and shows it.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Mob_My_OrderList.this, "my_order_clear");
				String str = getResources().getString(R.string.ClearAllConfirm);
				confirmDialog.showMessage(str, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();

						// Clears the stored order, starts a new one and reloads totals, list and
						// remark. These are the same steps as resetOrder, but the screen stays
						// open.
						orderModel.deleteOrder();
						orderModel.initOrder();
						refreshTotals();
						loadItems();
						remarkText.setText(orderModel.remark);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Fields are set before onSubmitClick so that buildOrderXml and AddBillAndOrderRequest see the
	 * dialog's values.
	 */
	private final PresentCodeListener authCallback = new PresentCodeListener() {
		@Override
		public void onConfirm(boolean isPresent, String authNo) {
			Mob_My_OrderList.this.isPresent = isPresent;
			Mob_My_OrderList.this.authNo = authNo;
			onSubmitClick();
		}
	};

	/** 保存按钮点击事件 */
	private void onSubmitClick() {
		// The submit is skipped when ClickUtils reports a click within 1000 ms of the last one.
		if (!ClickUtils.isFastClick(1000L)) {
			// Entry type 1 first asks for a table and sends AddBillAndOrderRequest with the person
			// count; the table code is ignored. Every other type sends the raw DC request.
			if (entryType == 1) {
				ChoseTableFragment fragment = new ChoseTableFragment();
				fragment.setTableSelectedListener(new TableSelectedListener() {

					@Override
					public void onTableSelected(String tableCode, String personCount) {
						submitOrderWithTable(personCount);
					}

				});
				fragment.show(getSupportFragmentManager(), "ChoseTableFragment");
			} else {
				// The XML is built from the database at click time, so it holds the rows currently
				// stored for this point.
				submitOrderXml(buildOrderXml());
			}
		}
	}

	/**
	 * 下单
	 *
	 * @param personCount
	 *            就餐人数
	 */
	private void submitOrderWithTable(String personCount) {
		// The remark is taken from the text view, which onActivityResult and the reset paths keep
		// in step with the store.
		String remark = remarkText.getText().toString();
		AddBillAndOrderRequest request = new AddBillAndOrderRequest(remark, orderModel, isPresent, authNo, personCount);
		// Both success paths end in showSubmitResult, either directly with the server's Msg or
		// through printing. For errors, only non-network failures show the server's Msg here.
		new SoapClient(request, appConfig, handler).fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				// Printing needs both an available PrintHelper and the add-order print setting.
				// isLklPrint picks PrintModeRequest over PrintOrderRequest for the receipt data.
				// Both use the store's order number as the PDA index.
				if (printHelper.isAvailable() && appConfig.isAddOrderPrint()) {
					// 打印
					if (appConfig.isLklPrint()) {
						submitOrderPrintAlt(orderModel.orderNo);
					} else {
						submitOrderPrint(orderModel.orderNo);
					}
				} else {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					showSubmitResult(msg);
				}
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException ex) {
				if (!isNetError) {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					tipDialog.show(msg);
				}
			}
		});
	}

	/** 总价格和总数量的显示 */
	public void refreshTotals() {
		// The store recomputes totalQty, totalMakeFee and totalAmount first; this method only
		// formats them.
		orderModel.refreshTotals();
		double totalQty = orderModel.totalQty;

		// Whole quantities lose the decimal part: 3.0 shows as '3', and 2.5 stays '2.5'. A value
		// Double prints in exponent form, such as 1.0E7, splits into '1' and '0E7'.
		// Integer.valueOf then throws, and the catch keeps the full string.
		String s = String.valueOf(totalQty);
		try {
			String[] str = s.split("\\.");
			int small = Integer.valueOf(str[1]).intValue();// 取出小数点后的值
			if (small == 0) {
				s = str[0];
			} else {
				s = String.valueOf(totalQty);
			}
		} catch (Exception ex) {
			s = String.valueOf(totalQty);
		}

		double makeFee = orderModel.totalMakeFee;
		// The make-fee row is hidden when the fee is zero or less. The total adds make fee and
		// amount to two decimals, so 3.5 plus 40 shows ￥43.50.
		makeFeeGroup.setVisibility(makeFee <= 0 ? View.GONE : View.VISIBLE);
		countText.setText(s);
		makeFeeText.setText("￥" + makeFee);
		totalText.setText("￥" + String.format("%.2f", orderModel.totalMakeFee + orderModel.totalAmount));
	}

	/** 加载点菜项目数据 */
	private void loadItems() {
		// The list is cleared and rebuilt from a new query each time, so row objects from a
		// previous load are replaced.
		if (itemCursor != null) {
			itemCursor.close();
		}
		itemList.clear();
		itemCursor = queryItems();
		while (itemCursor.moveToNext()) {
			String details = "";
			// For rows with detail entries, their names are joined with commas in iType order. For
			// other rows, details stays empty and isDetails stays false.
			if (itemCursor.getInt(itemCursor.getColumnIndex("iDetailCount")) != 0) {
				String sql = "select cName from TCB_SOLDItemDetails where cSOLDID=?  order by iType";
				Cursor cursor = database
						.query(sql, new String[] { itemCursor.getString(itemCursor.getColumnIndex("_id")) });
				try {
					while (cursor.moveToNext()) {
						if (details.length() == 0) {
							details = cursor.getString(0);
						} else {
							details = details + "," + cursor.getString(0);
						}
					}
				} finally {
					cursor.close();
				}
			}
			boolean isDetails = false;
			if (details.length() != 0) {
				isDetails = true;
			}
			// The price label is the standard price, a slash, and the unit name: '12' and 'bowl'
			// give '12/bowl'.
			Mob_My_OrderList_ItemList meal = new Mob_My_OrderList_ItemList(
					itemCursor.getString(itemCursor.getColumnIndex("cName")),
					itemCursor.getString(itemCursor.getColumnIndex("mStdPr")) + "/"
							+ itemCursor.getString(itemCursor.getColumnIndex("cUnitName")),
					itemCursor.getString(itemCursor.getColumnIndex("mQty")),
					itemCursor.getString(itemCursor.getColumnIndex("msQty")), details,
					itemCursor.getString(itemCursor.getColumnIndex("_id")),
					itemCursor.getString(itemCursor.getColumnIndex("cItemID")),
					itemCursor.getString(itemCursor.getColumnIndex("cCode")),
					itemCursor.getInt(itemCursor.getColumnIndex("iSetMealFlg")), isDetails);
			itemList.add(meal);
		}
		// The adapter keeps the same itemList instance, so later loads only notify it. Click
		// listeners are attached once, on the first load.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MyOrderListAdapter(itemList);
			adapter.setOnDeleteClickListener(deleteListener);
			adapter.setOnNameClickListener(collapseListener);
			adapter.setOnPanelClickListener(expandListener);
			adapter.setOnPlusClickListener(increaseListener);
			adapter.setOnRequestClickListener(requestListener);
			adapter.setOnSubClickListener(decreaseListener);
			adapter.setOnReviseClickListener(setmealListener);
			adapter.setOnSplitClickListener(splitListener);

			listView.setAdapter(adapter);
		}
		// The whole list group is hidden when this point has no rows.
		if (itemList.size() == 0) {
			findViewById(R.id.orderlist_listview_group).setVisibility(View.GONE);
		} else {
			findViewById(R.id.orderlist_listview_group).setVisibility(View.VISIBLE);
		}
	}

	private Cursor queryItems() {
		// cSOLDID is renamed to _id. Each row carries its number of detail rows as iDetailCount,
		// so loadItems runs the detail query only when that count is non-zero. Only rows for the
		// current point code are returned.
		String sql = "SELECT cSOLDID as _id ,[cItemClasName], [TCB_SOLDItem].[cItemID],[TCB_SOLDItem].[cName], [TCB_SOLDItem].[cCode], [TCB_SOLDItem].[cUnitName], [TCB_SOLDItem].[mStdPr], [TCB_SOLDItem].[cItemClasID], [TCB_SOLDItem].[iSetMealFlg], [TCB_SOLDItem].[mQty], [TCB_SOLDItem].[msQty], (select count(*) from TCB_SOLDItemDetails where TCB_SOLDItemDetails.cSOLDID=[TCB_SOLDItem].cSOLDID) AS iDetailCount FROM [TCB_SOLDItem] WHERE cPointCode=?";

		return database.query(sql, new String[] { String.valueOf(orderModel.pointCode) });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PrintHelper gets the first chance at each result. Only results it does not take are
		// checked here for code 2 (remark) or code 3 (request or set-meal screen).
		if (!printHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 2:// 单据备注
				if (resultCode == RESULT_OK) {
					String resultData = data.getStringExtra("data");
					orderModel.updateRemark(resultData);
					remarkText.setText(resultData);
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// Code 3 comes from RequestListener and SetmealListener. Their screens may
					// change stored rows, so totals and list are reloaded.
					refreshTotals();
					loadItems();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the DC request. It has Request attributes CMD and DevCode, then point, user, present
	 * flag, auth number, remark and PDA index, then one Item per stored row of the current point.
	 * Any serializer or query failure is rethrown as a RuntimeException.
	 */
	public String buildOrderXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "DC");
			serializer.attribute("", "DevCode", appConfig.getDevCode());

			serializer.startTag("", "PointCode");
			serializer.text(orderModel.pointCode);
			serializer.endTag("", "PointCode");

			serializer.startTag("", "UserCode");
			serializer.text(appConfig.getServerCode());
			serializer.endTag("", "UserCode");

			serializer.startTag("", "IsPresent");
			if (isPresent) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "IsPresent");

			serializer.startTag("", "AuthNO");
			serializer.text(authNo == null ? "" : authNo);
			serializer.endTag("", "AuthNO");

			serializer.startTag("", "RemarkContent");
			serializer.text(remarkText.getText().toString());
			serializer.endTag("", "RemarkContent");

			serializer.startTag("", "PDAIndex");
			serializer.text(orderModel.orderNo);
			serializer.endTag("", "PDAIndex");

			serializer.startTag("", "ItemList");
			// A null msQty is read as 0.
			String sql = "SELECT cSOLDID,iSno,cCode,mQty,mQty_1,ifnull(msQty,0) as msQty,ifnull(cUnitName,''),iSetMealFlg,iChangeFlg,cReplacedItemCode,cSetMealCode FROM TCB_SOLDItem "
					+ " WHERE cPointCode=?";
			Cursor cursor = appConfig.getDataDb().query(sql, new String[] { String.valueOf(orderModel.pointCode) });
			// LineIndex numbers items from 0 in cursor order, so three rows get 0, 1 and 2.
			int lineIndex = 0;
			try {
				while (cursor.moveToNext()) {
					serializer.startTag("", "Item");

					// The sold id is the key for the SoldItemCodes lookups that fill ServeWay,
					// MakeMeth, TastText and RequText.
					final int soldId = cursor.getInt(cursor.getColumnIndex("cSOLDID"));
					final int changeFlag = cursor.getInt(cursor.getColumnIndex("iChangeFlg"));
					final int setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));

					serializer.attribute("", "ItemCode", cursor.getString(cursor.getColumnIndex("cCode")));
					serializer.attribute("", "Quantity", cursor.getString(cursor.getColumnIndex("mQty")));
					serializer.attribute("", "Quantity_1", cursor.getString(cursor.getColumnIndex("mQty_1")));
					serializer.attribute("", "SgQuantity", cursor.getString(cursor.getColumnIndex("msQty")));

					serializer.attribute("", "ChangeFlg", String.format("%d", changeFlag));
					// SetMealCode is filled only for set-meal rows, and ReplacedItemCode only when
					// such a row also has ChangeFlg 1. Otherwise both attributes are written
					// empty, so every Item carries the same set of attributes.
					if (setMealFlag != 0) {
						serializer.attribute("", "SetMealCode",
								cursor.getString(cursor.getColumnIndex("cSetMealCode")));
						if (changeFlag == 1) {
							serializer.attribute("", "ReplacedItemCode",
									cursor.getString(cursor.getColumnIndex("cReplacedItemCode")));
						} else {
							serializer.attribute("", "ReplacedItemCode", "");
						}
					} else {
						serializer.attribute("", "SetMealCode", "");
						serializer.attribute("", "ReplacedItemCode", "");
					}
					serializer.attribute("", "ServeWay", SoldItemCodes.getSoldItemCode(soldId));
					serializer.attribute("", "MakeMeth", SoldItemCodes.getItemNames(soldId));
					serializer.attribute("", "TastText", SoldItemCodes.getZeroCodeItemCodes(soldId));
					serializer.attribute("", "RequText", SoldItemCodes.getZeroCodeItemNames(soldId));
					serializer.attribute("", "LineIndex", Integer.toString(lineIndex));
					serializer.endTag("", "Item");
					lineIndex++;
				}
			} finally {
				cursor.close();
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Request");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Asks the server for settlement settings and passes a success to handleSettlementInfo. A
	 * non-network error shows a fixed tip and leaves the order and screen as they are.
	 */
	public void requestSettlement() {
		QuerySettleRequest request = new QuerySettleRequest();
		new SoapClient(request, appConfig, handler).fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				handleSettlementInfo(xml);
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException ex) {
				if (!isNetError) {
					tipDialog.show("获取登录相关信息失败。");
				}
			}
		});
	}

	/** 显示下单结果 */
	private void showSubmitResult(String msg) {
		// With payment on, dismissing the dialog queries settlement instead of resetting. The
		// reset then happens in handleSettlementInfo, either directly or through showErrorAndExit.
		if (appConfig.isOpenPay()) {
			// 如果需要请求结账接口
			alertDialog.showMessage(msg, new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();

					// 点菜成功后续业务
					requestSettlement();
				}

			});
		} else {
			alertDialog.showMessage(msg, new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// 直接返回落单界面
					finishFlow();
				}
			});
		}

	}

	/**
	 * Once the message is dismissed, it clears the order and exits, as a normal completion does.
	 */
	public void showErrorAndExit(String msg) {
		alertDialog.showMessage(msg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finishFlow();
			}
		});
	}

	private void handleSettlementInfo(Element xml) {
		// A Settflg or AllowSett of 0 stops here with a message, and a missing Settflg counts as
		// allowed. Config and MinDiscScale are read without null checks, so the response has to
		// contain them.
		Element settFlag = (Element) xml.getElementsByTagName("Settflg").item(0);
		if (settFlag != null && "0".equals(settFlag.getTextContent())) {
			showErrorAndExit("抱歉，没有结算模块");
			return;
		}
		String allowSett = xml.getElementsByTagName("Config").item(0).getAttributes().getNamedItem("AllowSett")
				.getTextContent();
		if ("0".equals(allowSett)) {
			showErrorAndExit("抱歉，您没有结算权限");
			return;
		}

		String minDiscountScale = xml.getElementsByTagName("MinDiscScale").item(0).getTextContent();
		// When MaxFixDisc is absent, its flag, type and value are set to '0', so no values from an
		// earlier response remain.
		Element element = (Element) xml.getElementsByTagName("MaxFixDisc").item(0);
		if (element != null) {
			appConfig.setMaxFixDiscFlag(element.getAttribute("Startflg"));
			appConfig.setMaxFixDiscType(element.getAttribute("Type"));
			appConfig.setMaxFixDiscValue(element.getAttribute("Value"));
		} else {
			appConfig.setMaxFixDiscFlag("0");
			appConfig.setMaxFixDiscType("0");
			appConfig.setMaxFixDiscValue("0");
		}

		String useMoney = xml.getElementsByTagName("Config").item(0).getAttributes()
				.getNamedItem("UseMoney").getTextContent();
		appConfig.setDiscScale(minDiscountScale);
		appConfig.setUseMoney(useMoney);

		// Collects every PayWayID in document order. An empty list is stored when the response has
		// none.
		ArrayList<String> payWays = new ArrayList<String>();
		NodeList payWayElements = xml.getElementsByTagName("PayWay");
		int length = payWayElements.getLength();
		for (int i = 0; i < length; i++) {
			payWays.add(((Element) payWayElements.item(i)).getAttribute("PayWayID"));
		}
		appConfig.setPayWays(payWays);

		// Pre-settlement is started before finishFlow, which clears the local order and closes
		// this screen.
		Intent intent = new Intent();
		intent.setClass(this, Mob_Pre_Settlement.class);
		intent.putExtra("from", "orderlist");
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finishFlow();
	}

	private void finishFlow() {
		// The reset must run before exitWithResult, because finish closes the database that the
		// reset reloads from.
		resetOrder();
		exitWithResult();
	}

	private void exitWithResult() {
		try {
			// Types 2 and 3 return 10100, type 1 returns RESULT_OK, and other types set no result.
			// Type 3 also finishes Mob_Server_Main.currentActivity. Exceptions here are printed,
			// and finish still runs.
			if (entryType == 3) {
				setResult(10100);
				new Mob_Server_Main();
				Mob_Server_Main.currentActivity.finish();
			} else if (entryType == 2) {
				setResult(10100);
			} else if (entryType == 1) {
				setResult(RESULT_OK);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void resetOrder() {
		// Deletes the stored order and starts a new one, then refreshes the display so the remark
		// and totals show the empty order.
		orderModel.deleteOrder();
		orderModel.initOrder();
		refreshTotals();
		loadItems();
		remarkText.setText(orderModel.remark);
	}

	public void submitOrderXml(String body) {
		// Sends the prebuilt XML unchanged. The response handling is the same as in
		// submitOrderWithTable.
		RawRequest content = new RawRequest(body);
		new SoapClient(content, appConfig, handler).fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				if (printHelper.isAvailable() && appConfig.isAddOrderPrint()) {
					// 打印
					if (appConfig.isLklPrint()) {
						submitOrderPrintAlt(orderModel.orderNo);
					} else {
						submitOrderPrint(orderModel.orderNo);
					}
				} else {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					showSubmitResult(msg);
				}
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException ex) {
				if (!isNetError) {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					tipDialog.show(msg);
				}
			}
		});
	}

	/** 打印回执，请求回执数据 */
	public void submitOrderPrint(String pdaIndex) {
		// Requests receipt data with fixed arguments '1' and '' plus the PDA index. The response
		// is kept in printElement for printReceipt.
		PrintOrderRequest request = new PrintOrderRequest("1", "", pdaIndex);
		new SoapClient(request, appConfig, handler).fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				printElement = xml;
				printReceipt();
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException ex) {
				if (!isNetError) {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					tipDialog.show(msg);
				}
			}
		});
	}

	public void submitOrderPrintAlt(String pdaIndex) {
		// Same flow as submitOrderPrint, but with PrintModeRequest for the isLklPrint setting.
		PrintModeRequest request = new PrintModeRequest("1", "", pdaIndex);
		new SoapClient(request, appConfig, handler).fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element xml) {
				printElement = xml;
				printReceipt();
			}

			@Override
			public void onError(boolean isNetError, Element xml, IOException ex) {
				if (!isNetError) {
					String msg = xml.getElementsByTagName("Msg").item(0).getTextContent();
					tipDialog.show(msg);
				}
			}
		});
	}

	/** 使用返回的打印数据进行打印 */
	private void printReceipt() {
		// The cashier code is the server code after its first '-', so '01-007' gives '007'. With
		// no '-', indexOf returns -1 and the whole code is used.
		final int index = appConfig.getServerCode().indexOf("-");
		String cashierCode = appConfig.getServerCode().substring(index + 1);

		OrderListPrintBean bean = PrintBeanParser.parseOrderList(printElement, "加单", cashierCode);
		printHelper.printOrderList(bean, new PrintCallback() {
			@Override
			public void onPrinterError(final BasePrinter printer, String msg) {
				// On a printer error the user can retry with reprint, or give up. Giving up
				// continues as after a finished submit: settlement when payment is on, otherwise
				// reset and exit.
				confirmDialog.showMessage(msg, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						printer.reprint();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						if (appConfig.isOpenPay()) {
							requestSettlement();
						} else {
							finishFlow();
						}
					}
				});
			}

			@Override
			public void onSuccess() {
				// Success and cancel both go through showSubmitResult, so the order is completed
				// even when the device cannot print.
				showSubmitResult("打印成功");
			}

			@Override
			public void onCancel() {
				String msg = getResources().getString(R.string.equipment_not_support_print);
				showSubmitResult(msg);
			}
		});
	}

	private class IncreaseListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each row view carries its item as the tag. The quantity is raised by one and stored,
			// then totals and list are reloaded, which replaces the tapped row object.
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			Double qty = Double.valueOf(meal.getQty());
			qty = Double.valueOf(qty.doubleValue() + 1.0d);
			orderModel.updateQty(Integer.valueOf(meal.getSOLDID()), qty);
			refreshTotals();
			loadItems();
		}
	}

	private class DecreaseListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			Double qty = Double.valueOf(meal.getQty());
			// Decrease applies only when the quantity is above 1, so 2 becomes 1 while 1 stays 1.
			// A fractional 1.5 still becomes 0.5.
			if (qty > 1) {
				qty = Double.valueOf(qty - 1);
				orderModel.updateQty(Integer.valueOf(meal.getSOLDID()), qty);
			}
			refreshTotals();
			loadItems();
		}
	}

	private class RequestListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the request screen with the row's name, ids, set-meal flag and both
			// quantities. Code 3 reloads the list when it returns RESULT_OK.
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			Intent intent = new Intent();
			intent.setClass(Mob_My_OrderList.this, Mob_Request.class);
			intent.putExtra("ItemName", meal.getName());
			intent.putExtra("Type", "MyOrder");
			intent.putExtra("ItemID", meal.getItemID());
			intent.putExtra("SOLDID", meal.getSOLDID());
			intent.putExtra("SetMealFlg", meal.getSetMealFlg());
			intent.putExtra("Count", meal.getQty());
			intent.putExtra("QCount", meal.getSQty());

			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	private class SetmealListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			Intent intent = new Intent();
			// The row's item code is sent as cSetMealCode, together with the numeric sold id.
			intent.putExtra("cSetMealCode", meal.getItemCode());
			intent.putExtra("iSOLDID", Integer.valueOf(meal.getSOLDID()));
			intent.setClass(Mob_My_OrderList.this, Mob_Add_Setmeal.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
	}

	private class DeleteListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();

			// The store deletes by sold id only after the user confirms. The list is then rebuilt.
			String str = "确定要删除 菜品[" + meal.getName() + "]吗？";
			confirmDialog.showMessage(str, new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					orderModel.deleteItem(meal.getSOLDID());

					refreshTotals();
					loadItems();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
		}
	}

	private class CollapseListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles the row's open state and redraws without touching the database. The state
			// lives on the row object, which the next loadItems replaces with a new one.
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			meal.setIsOpen(!meal.getIsOpen());
			adapter.notifyDataSetChanged();
		}
	}

	private class ExpandListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Mob_My_OrderList_ItemList meal = (Mob_My_OrderList_ItemList) v.getTag();
			meal.setIsOpen(!meal.getIsOpen());
			adapter.notifyDataSetChanged();
		}
	}

	private class SplitListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

			NumberInputDialog numberDialog = new NumberInputDialog(Mob_My_OrderList.this);
			// The dialog starts at the current quantity. The title drops the decimals of whole
			// values, so 4.0 shows as 4 and 2.5 stays 2.5.
			double total = Double.parseDouble(item.getQty());

			String title = "拆分（当前数量" + total + "）";

			if (total - (int) total == 0) {
				title = "拆分（当前数量" + (int) total + "）";
			}

			numberDialog.showNumberInput(title, total, new NumberInputDialog.Callback2() {
				@Override
				public void onConfirm(double splitQty) {
					// The quantity is read again at confirm time. The remainder (qty − splitQty) and
					// splitQty are passed, so qty 5 and splitQty 2 give 3 and 2.
					orderModel.splitItemRows(Integer.parseInt(item.getSOLDID()), Double.parseDouble(item.getQty()) - splitQty,
							splitQty);
					// The split changes stored rows, so totals and list are reloaded from the
					// database.
					refreshTotals();
					loadItems();
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

}
