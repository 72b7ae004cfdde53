/*
 * Lets the user pick items from the current table's order, set how much of each to give away,
 * choose a free reason and send the change to the server. onCreate wires views and listeners, then
 * requestItemList fetches the item list. Its XML is kept in resultXml, parsed into presentList by
 * setupAdapter and shown through a list adapter. Row buttons, the count panel and the select-all
 * box each edit a row's new quantities in presentList and the selectedItems map keyed by row
 * position, then refresh the list, whose binding recomputes the totals and the select-all state.
 * The complete button turns the selected rows into maps and sends them through submitOrder.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.pelribex.bean.Mob_Present_List;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.ChangeItemPresentRequest;
import com.pelribex.request.QueryItemPresentRequest;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Uses the inherited config for the table code, the table name and the local database, so it only
 * works inside the TCSLFragmentActivity hierarchy.
 */
public class Mob_Present_Order extends TCSLFragmentActivity {

	/**
	 * Running totals that the list adapter rebuilds while it binds rows. Every path that calls
	 * notifyDataSetChanged also resets both to 0.
	 */
	private Double totalQty, totalSelectedQty;

	private ListView itemListView;
	private BaseListAdapter<Mob_Present_List> listAdapter;
	private ImageView serverMainButton;
	private TextView reasonSpinner, itemCountText, reasonText;
	private MarqueeText dishNameText;
	/**
	 * Slide-in panel for typing exact quantities for one row; its tag holds the CommonViewHolder
	 * of the row being edited, set by CountClickListener and read by the pre-complete button.
	 */
	private LinearLayout countLayout;
	private RelativeLayout reasonLayout;
	private EditText presentCountEdit, presentCsQtyEdit, reasonEdit;
	private TextView completeButton, csQtyText;
	private Button returnButton, preCompleteButton;
	private CheckBox checkAll;
	/**
	 * Reason cursor kept open after the dialog is built, because the dialog's click handler reads
	 * the chosen row from it; reopened on each showReasonDialog call.
	 */
	private Cursor cursor;
	private MarqueeText presentTitle;

	private MessageTip messageTip;
	private MessageDialog successDialog;
	private ConfirmDialog confirmDialog;
	private DbHelper bd;
	/**
	 * One entry per item parsed from the last server response; list positions double as the keys
	 * of selectedItems, so it must only be rebuilt together with clearing that map.
	 */
	private ArrayList<Mob_Present_List> presentList;
	/**
	 * Maps built from the selected rows when the user confirms; cleared and refilled on each
	 * confirm before being passed to submitOrder.
	 */
	private ArrayList<HashMap<String, Object>> submitItems;
	/**
	 * Key is the row position as a decimal string, for example "0" for the first row; value is the
	 * row's fields joined with commas. In this class only the keys are read, for checked state,
	 * totals and submission.
	 */
	private HashMap<String, Object> selectedItems;
	/**
	 * resultXml holds the last item-list response as text; freeReasonId starts as "" and is set to
	 * the first reason on the first dialog open, or to the one the user picks, then copied into
	 * each row that gets selected.
	 */
	private String resultXml, freeReasonId;
	/**
	 * Created on the UI thread and given to each SoapClient.
	 */
	private Handler handler = new Handler();
	private DecreaseListener decreaseListener;
	private IncreaseListener increaseListener;
	private CheckClickListener checkListener;
	private CountClickListener countClickListener;
	private InputMethodManager imm;
	/**
	 * Shared by the shake feedback and both slide helpers; each of them overwrites it.
	 */
	private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_order);
		findViews();
		initFields();
		initListeners();
		loadData();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	/**
	 * The table code from config is sent as the order ID of the query.
	 */
	protected void loadData() {
		requestItemList(config.getTableCode());
	}

	@Override
	public void finish() {

		// The reason cursor stays open while the reason dialog uses it, so the last one is closed
		// here.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		// Closed after the cursor, since the cursor was opened on this database.
		bd.close();
		super.finish();
	}

	@Override
	protected void onRestart() {

		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		// startStatusService is called on create, restart and stop alike.
		super.onRestart();
	}

	@Override
	protected void onStop() {

		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		return super.dispatchKeyEvent(event);
	}

	private void showReasonDialog() {

		if (cursor != null) {
			cursor.close();
		}
		// cFreeReasID is aliased to _id because SimpleCursorAdapter needs an _id column; _Name
		// feeds the single text view of each row.
		cursor = bd.query(
				"SELECT cFreeReasID as _id,cName as _Name FROM [TCB_FreeReason] "
						+ " order by cCode", null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.item_cancel_order, cursor,
				new String[] { "_Name" }, new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(this, adapter);
		dialog.isTitleShow(false);
		dialog.show(R.style.myDialogAnim);
		dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
			/** ItemClickListener */
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dialog positions line up with cursor rows, since the adapter draws one row per
				// cursor row in query order.
				cursor.moveToPosition(position);
				freeReasonId = cursor.getString(cursor.getColumnIndex("_id"));
				reasonText.setText(cursor.getString(cursor
						.getColumnIndex("_Name")));
				dialog.dismiss();
			}
		});

		// 初始化赠送原因
		Cursor c = bd
				.query("SELECT cFreeReasID as _id,cName as _Name FROM [TCB_FreeReason] "
						+ " order by cCode", null);
		try {
			// Only an empty id is filled, so a reason the user already picked is kept; with no
			// reasons in the table the id stays "". Any error here is ignored and the cursor is
			// still closed.
			if ("".equals(freeReasonId) && c.moveToNext()) {
				freeReasonId = c.getString(0);
			}
		} catch (Exception e) {

		} finally {
			c.close();
		}
	}

	/**
	 * Rebuilds presentList from resultXml and attaches a new adapter. The quantity totals are
	 * reset first as well.
	 */
	private void setupAdapter() {
		// Both totals start at 0 for the fresh list.
		totalQty = 0.00;
		totalSelectedQty = 0.00;
		// Clearing before parsing keeps a reloaded response from appending to the old rows.
		presentList.clear();
		parseItemList(presentList);

		itemListView.setAdapter(listAdapter = new BaseListAdapter<Mob_Present_List>(
				getApplicationContext(), presentList,
				R.layout.mob_list_cancle_order) {

			@Override
			public void convert(CommonViewHolder holder, Mob_Present_List itemBean) {

				// Each control carries its row's holder as a tag so the shared listeners can find
				// the row from the clicked view.
				holder.findView(R.id.btnCountInc).setTag(holder);
				holder.setOnClickListener(R.id.btnCountInc, increaseListener);
				holder.findView(R.id.btnCountDec).setTag(holder);
				holder.setOnClickListener(R.id.btnCountDec, decreaseListener);
				holder.findView(R.id.chkSelect).setTag(holder);
				holder.setOnClickListener(R.id.chkSelect, checkListener);
				holder.findView(R.id.tvCancleCount).setTag(holder);
				holder.setOnClickListener(R.id.tvCancleCount,
						countClickListener);
				holder.setText(R.id.tvName, itemBean.getName());
				holder.setText(R.id.tvCount, itemBean.getQty() + "/"
						+ itemBean.getUnitName());

				// Summed over the whole list on each bind, so rows off screen count too.
				totalQty = 0.00;
				for (int i = 0; i < presentList.size(); i++) {
					totalQty += Double.valueOf(presentList.get(i).getQty());
				}

				String pos = String.valueOf(holder.getPosition());

				// A selected row shows its new quantity; an unselected one shows 0 and has its
				// second new quantity reset to "0", whatever was stored before.
				if (selectedItems.containsKey(pos)) {
					holder.setChecked(R.id.chkSelect, true);
					holder.setText(R.id.tvCancleCount, itemBean.getCQtyNew());
					itemBean.setCSQtyNew(itemBean.getCSQtyNew());

				} else {
					holder.setChecked(R.id.chkSelect, false);
					holder.setText(R.id.tvCancleCount, "0");
					itemBean.setCSQtyNew("0");
				}

				totalSelectedQty = 0.00;
				// Keys are parsed back to indices into presentList, so selectedItems must only
				// hold positions of the current list.
				for (String key : selectedItems.keySet()) {
					totalSelectedQty += Double.valueOf(presentList.get(
							Integer.parseInt(key)).getCQtyNew());
				}

				// The 0.01 margin absorbs rounding in the sums. With quantities 2 and 1 both fully
				// selected, 3 < 3 + 0.01 checks the box; with only 1 of the 2 selected, 3 < 1.01
				// fails and the box is cleared.
				if (totalQty < totalSelectedQty + 0.01) {
					checkAll.setChecked(true);
				} else {
					checkAll.setChecked(false);
				}

			}
		});

	}

	/**
	 * Reads the first ItemList element of resultXml and appends one row per child, taking CQty and
	 * CSQty as the row's quantities and starting both new quantities at "0". The response must
	 * contain ItemList, and each of its child nodes is cast to Element.
	 */
	private void parseItemList(ArrayList<Mob_Present_List> list) {
		Document doc = XmlUtils.parse(resultXml);

		Element resultElement = doc.getDocumentElement();
		Element itemListElement = (Element) resultElement.getElementsByTagName(
				"ItemList").item(0);

		NodeList itemElements = itemListElement.getChildNodes();

		for (int i = 0; i < itemElements.getLength(); i++) {
			Element element = (Element) itemElements.item(i);

			String gUID = element.getAttribute("GUID");
			String iD = element.getAttribute("ID");
			String itemCode = element.getAttribute("Code");
			String name = element.getAttribute("Name");
			String unitID = element.getAttribute("UnitID");
			String unitName = element.getAttribute("UnitName");
			String profMode = element.getAttribute("ProfMode");
			String itemFlg = element.getAttribute("ItemFlg");
			String sMItemFlg = element.getAttribute("SMItemFlg");
			String pr3 = element.getAttribute("Pr3");
			String cMakeFee = element.getAttribute("CMakeFee");
			String freeReasID = element.getAttribute("FreeReasID");
			String qty = element.getAttribute("CQty");
			String sQty = element.getAttribute("CSQty");
			String cQtyNew = "0";
			String cSQtyNew = "0";

			list.add(new Mob_Present_List(gUID, iD, itemCode, name, unitID,
					unitName, profMode, itemFlg, sMItemFlg, pr3, cMakeFee,
					freeReasID, qty, sQty, cQtyNew, cSQtyNew));
		}
	}

	/**
	 * Casts must match the widget types in the present_order layout.
	 */
	private void findViews() {

		serverMainButton = (ImageView) findViewById(R.id.btnServerMain);
		completeButton = (TextView) findViewById(R.id.btnComplete);
		presentTitle = (MarqueeText) findViewById(R.id.tvPresentOrder);
		itemListView = (ListView) findViewById(R.id.lvItemList);
		reasonSpinner = (TextView) findViewById(R.id.spiReason);
		countLayout = (LinearLayout) findViewById(R.id.llCount);
		returnButton = (Button) findViewById(R.id.btnReturn);
		preCompleteButton = (Button) findViewById(R.id.btnPreComplete);
		dishNameText = (MarqueeText) findViewById(R.id.tvDishName);
		itemCountText = (TextView) findViewById(R.id.tvItemCount);
		presentCountEdit = (EditText) findViewById(R.id.edtPresentItemCount);
		csQtyText = (TextView) findViewById(R.id.tvCSQty);
		presentCsQtyEdit = (EditText) findViewById(R.id.edtPresentCSQty);
		reasonEdit = (EditText) findViewById(R.id.edtReason);
		checkAll = (CheckBox) findViewById(R.id.chkAll);
		reasonText = (TextView) findViewById(R.id.tv_present_reason);
		reasonLayout = (RelativeLayout) findViewById(R.id.rl_present_reason);

	}

	/**
	 * The database comes from config, and freeReasonId starts as "" so the reason dialog knows to
	 * fill in a default.
	 */
	private void initFields() {

		messageTip = new MessageTip(this);
		successDialog = new MessageDialog(this);
		confirmDialog = new ConfirmDialog(this);
		bd = config.getDataDb();
		presentList = new ArrayList<Mob_Present_List>();
		submitItems = new ArrayList<HashMap<String, Object>>();
		selectedItems = new HashMap<String, Object>();
		presentTitle.setText(getResources().getString(R.string.PresentOrder)
				+ " " + config.getTableName());
		freeReasonId = "";

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	private void initListeners() {
		decreaseListener = new DecreaseListener();
		increaseListener = new IncreaseListener();
		checkListener = new CheckClickListener();
		countClickListener = new CountClickListener();
		// The top button leaves the screen with the same animation as the back key.
		serverMainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		reasonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReasonDialog();
			}
		});
		// Does nothing while no row is selected; otherwise asks for confirmation before building
		// the request.
		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedItems.size() >= 1) {
					confirmDialog.showMessage(
							getResources()
									.getString(R.string.present_order_tip),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
									submitItems.clear();

									// itemListView.getCount() equals presentList.size() here
									// because the adapter is built over presentList.
									for (int i = 0; i < itemListView.getCount(); i++) {
										if (selectedItems.containsKey(String
												.valueOf(i))) {
											HashMap<String, Object> map = new HashMap<String, Object>();
											// Index order matches the order used when the
											// selectedItems strings are built. Fields are read
											// from the row itself.
											Mob_Present_List row = presentList.get(i);
											String array[] = { row.getGUID(), row.getID(),
													row.getItemCode(), row.getName(),
													row.getUnitID(), row.getUnitName(), "赠",
													row.getItemFlg(), row.getSMItemFlg(),
													row.getPr3(), row.getCMakeFee(),
													row.getFreeReasID(), row.getQty(),
													row.getSQty(), row.getCQtyNew(),
													row.getCSQtyNew() };
											String GUID = array[0];
											String itemID = array[1];
											String itemCode = array[2];
											String itemName = array[3];
											String unitID = array[4];
											String unitName = array[5];
											String profMode = array[6];
											String itemFlg = array[7];
											String sMItemFlg = array[8];
											String pr3 = array[9];
											String cMakeFee = array[10];
											String freeReasID = array[11];
											String cQty = array[12];
											String cSQty = array[13];
											String cQtyNew = array[14];
											String cSQtyNew = array[15];

											// Keys reuse the attribute names read in
											// parseItemList, plus CQtyNew and CSQtyNew for the
											// chosen quantities.
											map.put("GUID", GUID);
											map.put("ID", itemID);
											map.put("Code", itemCode);
											map.put("Name", itemName);
											map.put("UnitID", unitID);
											map.put("UnitName", unitName);
											map.put("ProfMode", profMode);
											map.put("ItemFlg", itemFlg);
											map.put("SMItemFlg", sMItemFlg);
											map.put("Pr3", pr3);
											map.put("CMakeFee", cMakeFee);
											map.put("FreeReasID", freeReasID);
											map.put("CQty", cQty);
											map.put("CSQty", cSQty);
											map.put("CQtyNew", cQtyNew);
											map.put("CSQtyNew", cSQtyNew);
											submitItems.add(map);
										}
									}

									// The typed note goes as the request's reason text; the chosen
									// reason id travels per row in FreeReasID.
									submitOrder(config.getTableCode(),
											reasonEdit.getText().toString(),
											submitItems);
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
				}
			}
		});

		// An empty listener makes the panel clickable, so taps on its empty areas stay in the
		// panel.
		countLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Rebuilds the selection from scratch. Checked selects every row at its full quantities
		// with the current reason; unchecked leaves the selection empty. With an empty list
		// nothing changes.
		checkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (presentList.size() != 0) {
					selectedItems.clear();

					if (checkAll.isChecked()) {

						for (int i = 0; i < presentList.size(); i++) {
							presentList.get(i).setFreeReasID(freeReasonId);

							String GUID = presentList.get(i).getGUID()
									.toString();
							String iD = presentList.get(i).getID().toString();
							String itemCode = presentList.get(i).getItemCode()
									.toString();
							String name = presentList.get(i).getName()
									.toString();
							String unitID = presentList.get(i).getUnitID()
									.toString();
							String unitName = presentList.get(i).getUnitName()
									.toString();
							String itemFlg = presentList.get(i).getItemFlg()
									.toString();
							String sMItemFlg = presentList.get(i)
									.getSMItemFlg().toString();
							String pr3 = presentList.get(i).getPr3().toString();
							String cMakeFee = presentList.get(i).getCMakeFee()
									.toString();
							String freeReasID = presentList.get(i)
									.getFreeReasID().toString();
							String qty = presentList.get(i).getQty()
									.toString();
							String sQty = presentList.get(i).getSQty()
									.toString();
							// The new quantities are set to the full ones first, so cQtyNew and
							// cSQtyNew read back equal to qty and sQty.
							presentList.get(i).setCQtyNew(qty);
							presentList.get(i).setCSQtyNew(sQty);
							String cQtyNew = presentList.get(i).getCQtyNew()
									.toString();
							String cSQtyNew = presentList.get(i).getCSQtyNew()
									.toString();
							selectedItems
									.put(String.valueOf(i), GUID + "," + iD
											+ "," + itemCode + "," + name + ","
											+ unitID + "," + unitName + ","
											+ "赠" + "," + itemFlg + ","
											+ sMItemFlg + "," + pr3 + ","
											+ cMakeFee + "," + freeReasID + ","
											+ qty + "," + sQty + "," + cQtyNew
											+ "," + cSQtyNew);

						}
					}
					// The refresh lets the binding recompute both totals and the select-all state.
					totalQty = 0.00;
					totalSelectedQty = 0.00;
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the panel: the keyboard is hidden and nothing typed is stored.
				imm.hideSoftInputFromWindow(presentCountEdit.getWindowToken(),
						0);
				slideOutToRight(countLayout);
				countLayout.setVisibility(View.GONE);
			}
		});

		preCompleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 隐藏软键盘
				imm.hideSoftInputFromWindow(presentCountEdit.getWindowToken(),
						0);

				// The holder is only set once a row's count has been tapped; with none, the button
				// does nothing.
				CommonViewHolder holder = (CommonViewHolder) countLayout
						.getTag();
				if (holder != null) {

					animation = AnimationUtils.loadAnimation(
							Mob_Present_Order.this, R.anim.shake_x);

					Double successCount = 0.00;
					try {

						// Text that is not a number, including an empty field, shakes that field
						// and leaves everything unchanged.
						successCount = Double.valueOf(presentCountEdit.getText()
								.toString().trim());
					} catch (Exception e) {
						presentCountEdit.startAnimation(animation);
						return;
					}
					Double sSuccessCount = 0.00;
					try {

						sSuccessCount = Double.valueOf(presentCsQtyEdit
								.getText().toString().trim());
					} catch (Exception e) {
						presentCsQtyEdit.startAnimation(animation);
						return;
					}

					// Rejects a count over the row's Qty, a second quantity over its SQty, and a
					// second quantity given with a zero count. With Qty 3, typing 4 shakes the
					// count field; typing 2 and 0 is accepted.
					if (successCount > Double.valueOf(presentList.get(
							holder.getPosition()).getQty())) {
						presentCountEdit.startAnimation(animation);
					} else if (sSuccessCount > Double.valueOf(presentList.get(
							holder.getPosition()).getSQty())) {
						presentCsQtyEdit.startAnimation(animation);
					} else if (sSuccessCount > 0 && successCount == 0) {
						presentCountEdit.startAnimation(animation);
						presentCsQtyEdit.startAnimation(animation);
					} else {

						if (successCount > 0) {
							holder.setChecked(R.id.chkSelect, true);
						} else {
							holder.setChecked(R.id.chkSelect, false);
						}

						// The old entry is dropped first so a zero count ends up unselected.
						String pos = String.valueOf(holder.getPosition());
						if (selectedItems.containsKey(pos)) {
							selectedItems.remove(pos);
						}

						// Values are stored through formatNumber, so 2.0 becomes "2" and 2.5 stays
						// "2.5".
						presentList.get(holder.getPosition()).setCQtyNew(
								formatNumber(successCount));
						presentList.get(holder.getPosition()).setCSQtyNew(
								formatNumber(sSuccessCount));
						presentList.get(holder.getPosition()).setFreeReasID(freeReasonId);

						// Only a positive count puts the row back into selectedItems, with its
						// freshly updated fields.
						if (successCount > 0) {
							selectedItems.put(pos, presentList.get(
									holder.getPosition()).getGUID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemCode()
									+ ","
									+ presentList.get(holder.getPosition())
											.getName()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitName()
									+ ","
									+ "赠"
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSMItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getPr3()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCMakeFee()
									+ ","
									+ presentList.get(holder.getPosition())
											.getFreeReasID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCQtyNew()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCSQtyNew());
						}

						slideOutToRight(countLayout);
						countLayout.setVisibility(View.GONE);

						// The refresh shows the new count in the row and updates the select-all
						// box.
						totalQty = 0.00;
						totalSelectedQty = 0.00;
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	private void slideInFromLeft(View view) {

		// Moves the view from one parent width to the left into place over 150 ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		animation.setDuration(150);
		view.startAnimation(animation);
	}

	private void slideOutToRight(View view) {

		// Moves the view from its place one parent width to the right over 150 ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		animation.setDuration(150);
		view.startAnimation(animation);
	}

	/**
	 * On success the old selection is dropped, because its keys point at rows of the previous
	 * list, and the list is rebuilt from the response.
	 */
	public void requestItemList(String ordID) {
		QueryItemPresentRequest request = new QueryItemPresentRequest(ordID);
		SoapClient client = new SoapClient(request, config, handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element resultElement) {
				selectedItems.clear();
				resultXml = XmlUtils.toXmlString(resultElement);
				setupAdapter();
			}

			@Override
			public void onError(boolean isNetError, Element resultElement,
					IOException ex) {
				// For a non-network error the first Msg element of the response is shown; a
				// network error shows nothing here.
				if (!isNetError) {
					messageTip.show(resultElement.getElementsByTagName("Msg")
							.item(0).getTextContent());
				}
			}
		});
	}

	private String formatNumber(Double str) {
		// Keeps at most two decimals and drops trailing zeros; for example 3.0 gives "3" and 1.25
		// gives "1.25".
		DecimalFormat dFormat = new DecimalFormat("###.##");
		String format = dFormat.format(str);
		format = "" + format;
		return format;
	}

	/**
	 * On success the server's Msg is shown, and confirming that dialog closes the screen. A
	 * failure keeps the screen and the selection, so the user can submit again.
	 */
	public void submitOrder(String ordID, String reason,
			ArrayList<HashMap<String, Object>> itemList) {
		ChangeItemPresentRequest request = new ChangeItemPresentRequest(ordID,
				reason, itemList);
		SoapClient client = new SoapClient(request, config, handler);
		client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element resultElement) {
				successDialog.showMessage(
						resultElement.getElementsByTagName("Msg").item(0)
								.getTextContent(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								successDialog.dismiss();
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
			}

			@Override
			public void onError(boolean isNetError, Element resultElement,
					IOException ex) {
				if (!isNetError) {
					messageTip.show(resultElement.getElementsByTagName("Msg")
							.item(0).getTextContent());
				}
			}
		});
	}

	private class CountClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Fills the panel with the row's name, Qty and SQty, stores the holder in the panel's
			// tag for the pre-complete button, then shows and slides it in. The edit fields keep
			// whatever text they held before.
			CommonViewHolder holder = (CommonViewHolder) v.getTag();
			if (holder != null) {

				dishNameText.setText(holder.getText(R.id.tvName));
				itemCountText.setText(presentList
						.get(holder.getPosition()).getQty());
				csQtyText.setText(presentList.get(
						holder.getPosition()).getSQty());
				countLayout.setVisibility(View.VISIBLE);
				countLayout.setTag(holder);
				slideInFromLeft(countLayout);
			}
		}
	}

	private class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			CommonViewHolder holder = (CommonViewHolder) v.getTag();
			if (holder != null) {

				// The key comes from the ListView position of the row that holds the clicked
				// checkbox.
				int seleID = itemListView.getPositionForView((View) v
						.getParent());
				String pos = String.valueOf(seleID);

				if (selectedItems.containsKey(pos)) {
					selectedItems.remove(pos);
				}

				// Every click resets the row's new quantities to the full ones and stamps the
				// current reason. If the box is now checked the row is selected at full quantity;
				// if it is now unchecked it stays out of the selection and the bound row shows 0.
				presentList.get(holder.getPosition()).setCQtyNew(
						presentList.get(holder.getPosition()).getQty());
				presentList.get(holder.getPosition()).setCSQtyNew(
						presentList.get(holder.getPosition()).getSQty());
				presentList.get(holder.getPosition()).setFreeReasID(
						freeReasonId);

				CompoundButton item = holder.findView(R.id.chkSelect);
				if (item.isChecked()) {

					selectedItems.put(
							pos,
							presentList.get(holder.getPosition()).getGUID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemCode()
									+ ","
									+ presentList.get(holder.getPosition())
											.getName()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitName()
									+ "," + "赠"
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSMItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getPr3()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCMakeFee()
									+ ","
									+ presentList.get(holder.getPosition())
											.getFreeReasID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCQtyNew()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCSQtyNew());
				}

				totalQty = 0.00;
				totalSelectedQty = 0.00;
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private class IncreaseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonViewHolder holder = (CommonViewHolder) v.getTag();
			if (holder != null) {
				// The current count is read from the row's text, which shows the new quantity for
				// selected rows and 0 otherwise.
				Double qty = Double.valueOf(holder.getText(R.id.tvCancleCount));
				Double sQty = Double.valueOf(presentList.get(
						holder.getPosition()).getCSQtyNew());

				// Adds 1 while that stays within Qty, otherwise clamps to Qty. With Qty 2.5, a
				// count of 1 becomes 2 and a count of 2 becomes 2.5.
				if (qty <= Double.valueOf(presentList
						.get(holder.getPosition()).getQty()) - 1) {
					qty += 1;
				} else {
					qty = Double.valueOf(presentList.get(
							holder.getPosition()).getQty());
				}

				// The row stays checked while the count is nonzero.
				if (qty != 0) {
					holder.setChecked(R.id.chkSelect, true);
				} else {
					holder.setChecked(R.id.chkSelect, false);
				}

				int seleID = itemListView.getPositionForView((View) v
						.getParent());
				String pos = String.valueOf(seleID);

				// Removing then re-adding keeps the stored string in step with the updated row; an
				// unchecked row ends up unselected.
				if (selectedItems.containsKey(pos)) {
					selectedItems.remove(pos);
				}

				// The second new quantity is written back unchanged; only the count moves.
				presentList.get(holder.getPosition()).setCQtyNew(
						formatNumber(qty));
				presentList.get(holder.getPosition()).setCSQtyNew(
						formatNumber(sQty));
				presentList.get(holder.getPosition()).setFreeReasID(
						freeReasonId);

				CompoundButton item = holder.findView(R.id.chkSelect);
				if (item.isChecked()) {

					selectedItems.put(
							pos,
							presentList.get(holder.getPosition()).getGUID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemCode()
									+ ","
									+ presentList.get(holder.getPosition())
											.getName()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitName()
									+ "," + "赠"
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSMItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getPr3()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCMakeFee()
									+ ","
									+ presentList.get(holder.getPosition())
											.getFreeReasID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCQtyNew()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCSQtyNew());
				}

				totalQty = 0.00;
				totalSelectedQty = 0.00;
				listAdapter.notifyDataSetChanged();
			}
		}

	}

	private class DecreaseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			CommonViewHolder holder = (CommonViewHolder) v.getTag();

			if (holder != null) {
				Double qty = Double.valueOf(holder
						.getText(R.id.tvCancleCount));
				Double sQty = Double.valueOf(presentList.get(
						holder.getPosition()).getCSQtyNew());

				// Subtracts 1, and anything left below 1 drops to 0. For example 1.5 becomes 0
				// rather than 0.5, and 0 stays 0.
				if (qty > 0) {
					qty -= 1;
					if (qty < 1) {
						qty = 0.00;
					}
				}

				// The row stays checked while the count is nonzero.
				if (qty != 0) {
					holder.setChecked(R.id.chkSelect, true);
				} else {
					holder.setChecked(R.id.chkSelect, false);
				}

				int seleID = itemListView.getPositionForView((View) v
						.getParent());
				String pos = String.valueOf(seleID);

				// A count that reaches 0 unchecks the row, so it is removed here and not added
				// back below.
				if (selectedItems.containsKey(pos)) {
					selectedItems.remove(pos);
				}

				// Unlike IncreaseListener, the row's FreeReasID is left as it was.
				presentList.get(holder.getPosition()).setCQtyNew(
						formatNumber(qty));
				presentList.get(holder.getPosition()).setCSQtyNew(
						formatNumber(sQty));

				CompoundButton item = holder.findView(R.id.chkSelect);
				if (item.isChecked()) {

					selectedItems.put(
							pos,
							presentList.get(holder.getPosition()).getGUID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemCode()
									+ ","
									+ presentList.get(holder.getPosition())
											.getName()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getUnitName()
									+ "," + "赠"
									+ ","
									+ presentList.get(holder.getPosition())
											.getItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSMItemFlg()
									+ ","
									+ presentList.get(holder.getPosition())
											.getPr3()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCMakeFee()
									+ ","
									+ presentList.get(holder.getPosition())
											.getFreeReasID()
									+ ","
									+ presentList.get(holder.getPosition())
											.getQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getSQty()
									+ ","
									+ presentList.get(holder.getPosition())
											.getCQtyNew() + ","
									+ presentList.get(holder.getPosition())
											.getCSQtyNew());
				}

				// The refresh redraws the row and updates the select-all box.
				totalQty = 0.00;
				totalSelectedQty = 0.00;
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
