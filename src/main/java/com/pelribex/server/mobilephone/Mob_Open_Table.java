/*
 * Lets the user open the session's table: it shows the table name, prefills the server code and a
 * card number, and lists the table's bookings from a QueryRevokeBillRequest so one can be picked
 * by radio button. The booking selection lives in selectedKey, selectedRvId and selectedRvpId,
 * which ItemClickHandler and the adapter's getView update together. The open button sends an
 * OpenTableRequest with the entered counts and codes, the selected booking ids and the card
 * number. On success it discards the stored order, updates the table's local TCB_Point row and
 * moves on to Mob_Addorder.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.OpenTableRequest;
import com.pelribex.request.QueryRevokeBillRequest;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 开台类
 */
public class Mob_Open_Table extends TCSLFragmentActivity {

	private LinearLayout rootLayout;
	private EditText personCountInput, servCodeInput, marketerCodeInput,
			cardNoInput;
	private ImageView tableStateButton, clearCardButton;
	private Button openTableButton;
	private MarqueeText serverNameText;
	private ListView bookList;

	/**
	 * Rebuilt on each successful booking fetch; ItemClickHandler refreshes it after a selection
	 * change.
	 */
	BookAdapter bookAdapter;
	private ItemClickHandler itemClickHandler;
	private MessageTip messageHelper;
	private MessageDialog dialogHelper;

	/**
	 * Card number sent with openTable; initData, the clear button and a cancelled member query set
	 * it to an empty string when no card is chosen.
	 */
	private String cardNo;

	/**
	 * Serialized reply of the booking query; loadBooks parses this field rather than its argument,
	 * so it must be assigned first.
	 */
	private String responseXml;
	private ArrayList<HashMap<String, Object>> bookItems;
	/**
	 * RVPID of the checked booking row, compared in getView to decide which radio is checked;
	 * empty means no row is checked.
	 */
	private String selectedKey = "";
	private InputMethodManager inputMethodManager;
	/**
	 * Booking ids sent with openTable; getView fills them from the row whose RVPID equals
	 * selectedKey, and they stay empty when no booking is chosen.
	 */
	private String selectedRvId = "";
	private String selectedRvpId = "";
	/**
	 * Created with the activity, so it is bound to the main thread's looper, and handed to each
	 * SoapClient.
	 */
	private Handler handler = new Handler();

	/**
	 * 启动生命周期方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_open_table);

		// Views must be bound before initData writes to them and starts the booking fetch, and
		// before listeners are attached.
		bindViews();
		initData();
		bindListeners();

		// The same status service start is repeated in onRestart and onStop, so it runs at each of
		// these lifecycle points.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	/*
	 * 接收会员查询返回的卡号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; the only request started here is the member query with
		// code 0. Any other result code, such as backing out, clears the card.
		if (resultCode == RESULT_OK) {
			cardNo = data.getExtras().getString("CardNo");
			cardNoInput.setText(cardNo);
			clearCardButton.setVisibility(View.VISIBLE);
		} else {
			cardNo = "";
			cardNoInput.setText("");
			clearCardButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled: it closes the screen with the leftward animation,
		// and the event is still passed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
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

	/**
	 * 绑定VIEW
	 */
	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.llFather);
		tableStateButton = (ImageView) findViewById(R.id.btn_table_state);
		openTableButton = (Button) findViewById(R.id.btnOpenTable);
		serverNameText = (MarqueeText) findViewById(R.id.tvServerMain);
		personCountInput = (EditText) findViewById(R.id.etPersonCount);
		servCodeInput = (EditText) findViewById(R.id.etServCode);
		marketerCodeInput = (EditText) findViewById(R.id.etMarketerCode);
		cardNoInput = (EditText) findViewById(R.id.etCardNo);
		clearCardButton = (ImageView) findViewById(R.id.img_del);
		bookList = (ListView) findViewById(R.id.lvBookList);
	}

	/**
	 * 初始化参数
	 */
	private void initData() {
		messageHelper = new MessageTip(this);
		dialogHelper = new MessageDialog(this);

		serverNameText.setText(getResources().getString(R.string.OpenTable)
				+ session.getTableName());
		// 预填服务员编号
		if (session.isShowStaff()) {
			servCodeInput.setText(session.getServerCode());
		}
		// 从Intent获取卡号
		String str = getIntent().getStringExtra("cardNo");
		// A card number handed in by the caller is shown just as if it had been picked in the
		// member query.
		if (str != null) {
			cardNo = str;
			clearCardButton.setVisibility(View.VISIBLE);
		} else {
			cardNo = "";
			clearCardButton.setVisibility(View.GONE);
		}
		cardNoInput.setText(cardNo);

		// 管理软键盘
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Fetches bookings for the session's table code; the list fills in later, in the success
		// callback.
		loadBookList(session.getTableCode());
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {

		itemClickHandler = new ItemClickHandler();
		// 点击空白处隐藏键盘
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard for whichever input has focus; returning false leaves the
				// touch unconsumed so other handling still runs.
				if (personCountInput.hasFocus()) {
					inputMethodManager.hideSoftInputFromWindow(
							personCountInput.getWindowToken(), 0);
				}
				if (servCodeInput.hasFocus()) {
					inputMethodManager.hideSoftInputFromWindow(
							servCodeInput.getWindowToken(), 0);
				}
				if (marketerCodeInput.hasFocus()) {
					// The analytics event is logged only when the marketer field holds focus at
					// the time of the touch.
					MobclickAgent.onEvent(Mob_Open_Table.this,
							"open_table_marketer");
					inputMethodManager.hideSoftInputFromWindow(
							marketerCodeInput.getWindowToken(), 0);
				}
				if (cardNoInput.hasFocus()) {
					inputMethodManager.hideSoftInputFromWindow(
							cardNoInput.getWindowToken(), 0);
				}
				return false;
			}
		});

		// 点击卡号跳转会员查询
		cardNoInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both a click and gaining focus open Mob_Query_VIP with from=open and request
				// code 0; the chosen card comes back through onActivityResult.
				MobclickAgent.onEvent(Mob_Open_Table.this, "open_table_vip_card");
				Intent i = new Intent();
				i.putExtra("from", "open");
				i.setClass(Mob_Open_Table.this, Mob_Query_VIP.class);
				startActivityForResult(i, 0);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// 卡号获取焦点事件
		cardNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent i = new Intent();
					i.putExtra("from", "open");
					i.setClass(Mob_Open_Table.this, Mob_Query_VIP.class);
					startActivityForResult(i, 0);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});

		tableStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without opening the table, with the same animation as Back.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		openTableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty count is rejected here; the trimmed text is parsed as an int and
				// sent with the session table code, the trimmed server and marketer codes, an
				// empty member id, the current booking ids and the card number.
				if (personCountInput.getText().toString().compareTo("") == 0) {
					messageHelper.show(getResources().getString(
							R.string.PersonCountTip));
				} else {
					int personCount = Integer.parseInt(personCountInput
							.getText().toString().trim());
					openTable(session.getTableCode(), personCount, servCodeInput.getText()
							.toString().trim(), marketerCodeInput.getText()
							.toString().trim(), "", selectedRvId,
							selectedRvpId, cardNo);
				}
			}
		});
		// 点击image_delete清空卡号
		clearCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the text watcher below, which then hides this
				// button.
				cardNo = "";
				cardNoInput.setText(cardNo);
			}
		});
		// 卡号后显示叉号
		cardNoInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty card text shows the clear button, whether typed, set from the
				// query result or set in initData.
				if (s.toString().length() > 0) {
					clearCardButton.setVisibility(View.VISIBLE);
				} else {
					clearCardButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 加载预订信息
	 * 
	 * @param books
	 */
	private void loadBooks(ArrayList<HashMap<String, Object>> books) {

		// Reads the first RVBills element of responseXml and casts each child node to Element, so
		// every child must be an element; each becomes a map of its attributes appended to books.
		Document doc = XmlUtils.parse(responseXml);
		Element rootElement = doc.getDocumentElement();
		NodeList bookNodes = rootElement.getElementsByTagName("RVBills")
				.item(0).getChildNodes();
		for (int i = 0; i < bookNodes.getLength(); i++) {
			Element book = (Element) bookNodes.item(i);

			// 找出已选择的项目
			if ("True".equals(book.getAttribute("Select"))) {
				selectedKey = book.getAttribute("RVPID");
				selectedRvId = book.getAttribute("RvID");
				selectedRvpId = book.getAttribute("RVPID");
			}

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("Select", book.getAttribute("Select"));
			item.put("Name", book.getAttribute("Name"));
			item.put("RvMan", book.getAttribute("RvMan"));
			item.put("RvID", book.getAttribute("RvID"));
			item.put("PeopQty", book.getAttribute("PeopQty"));
			item.put("Phone", book.getAttribute("Phone"));
			item.put("PointID", book.getAttribute("PointID"));
			item.put("RVPID", book.getAttribute("RVPID"));
			books.add(item);
		}
	}

	/**
	 * 加载预订项目
	 * 
	 * @param pointId
	 */
	public void loadBookList(String pointId) {
		QueryRevokeBillRequest request = new QueryRevokeBillRequest(pointId);
		new SoapClient(request, session, handler).fetchWithRetry(
				this, new SoapClient.SoapResultListener() {

					@Override
					public void onSuccess(Element result) {
						// The reply is stored before loadBooks runs because loadBooks reads this
						// field; a new list and adapter replace any earlier ones.
						responseXml = XmlUtils.toXmlString(result);
						bookItems = new ArrayList<HashMap<String, Object>>();
						loadBooks(bookItems);
						bookAdapter = new BookAdapter(Mob_Open_Table.this,
								bookItems);
						bookList.setAdapter(bookAdapter);
					}

					@Override
					public void onError(boolean isNetError, Element node,
							IOException e) {
						// Server error replies show their Msg; network errors show nothing from
						// this screen.
						if (!isNetError) {
							showReplyMessage(node);
						}

					}
				});
	}

	/**
	 * Shows the error reply's first Msg. If the reply has no Msg element, a fixed prompt to
	 * restart wireless reception is shown.
	 */
	private void showReplyMessage(Element node) {
		Node msgNode = node.getElementsByTagName("Msg").item(0);
		if (msgNode == null) {
			messageHelper.show("无线接收发生异常，请重启无线接收。");
		} else {
			messageHelper.show(msgNode.getTextContent());
		}
	}

	/**
	 * 开台操作
	 * 
	 * @param pointId
	 * @param personQty
	 * @param sellEmpId
	 * @param mkEmpId
	 * @param memberId
	 * @param rvBillId
	 * @param rvBillPwId
	 * @param cardNo
	 */
	public void openTable(final String pointId, int personQty,
			String sellEmpId, String mkEmpId, String memberId,
			String rvBillId, String rvBillPwId, String cardNo) {

		OpenTableRequest request = new OpenTableRequest(pointId, personQty,
				sellEmpId, mkEmpId, memberId, rvBillId, rvBillPwId, cardNo);
		new SoapClient(request, session, handler).fetchWithRetry(
				this, new SoapClient.SoapResultListener() {

					@Override
					public void onSuccess(Element result) {
						// The table code is read again from the session rather than taken from
						// pointId.
						String areaPointId = session.getTableCode();

						// Any order kept by PosOrderStore is discarded before moving to the
						// ordering screen.
						new PosOrderStore(Mob_Open_Table.this).deleteOrder();

						// 开台成功后更新TCB_Point表的状态
						ArrayList<String> sqlArrays = new ArrayList<String>();
						// Sets iCurrStateFlg to 3 only in the local TCB_Point row whose cCode
						// equals the table code, so local data follows the server after opening.
						String sqlString = " UPDATE  [TCB_Point] SET   iCurrStateFlg=3"
								+ " WHERE cCode='" + areaPointId + "'";
						sqlArrays.add(sqlString);
						session.getDataDb().execBatch(sqlArrays);

						// 转入点菜页面
						Intent intent = new Intent();
						intent.setClass(Mob_Open_Table.this,
								Mob_Addorder.class);
						// Mob_Addorder starts with iType 2, and this screen then finishes, so Back
						// from ordering does not return here.
						intent.putExtra("iType", 2);
						startActivity(intent);

						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}

					@Override
					public void onError(boolean isNetError, Element node,
							IOException e) {
						if (!isNetError) {
							showReplyMessage(node);
						}
					}
				});
	}

	/**
	 * 项目单击事件处理器
	 * 
	 */
	private class ItemClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// v is a row's itemLayout; its parent is the inflated row root that carries the
			// BookItemHolder tag, and the cast requires that root to be a LinearLayout.
			BookItemHolder itemHolder = (BookItemHolder) ((LinearLayout) v
					.getParent()).getTag();
			// Tapping an unchecked row stores only its RVPID; its RvID and RVPID reach
			// selectedRvId and selectedRvpId when getView redraws it. Tapping the checked row
			// clears all three, leaving no booking.
			if (!itemHolder.radioButton.isChecked()) {
				selectedKey = itemHolder.rvpId;
			} else {
				selectedKey = "";
				selectedRvId = "";
				selectedRvpId = "";
			}
			// The redraw is what applies the new selection to the radios and to the id fields.
			bookAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 预定项目数据适配器
	 * 
	 */
	class BookAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> books;

		public BookAdapter(Context context,
				ArrayList<HashMap<String, Object>> books) {
			this.inflater = LayoutInflater.from(context);
			this.books = books;
		}

		@Override
		public int getCount() {
			return this.books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BookItemHolder holder;
			if (convertView == null) {
				holder = new BookItemHolder();
				convertView = inflater.inflate(R.layout.list_bookitem, null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.llBookItem);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.rbBookItem);
				holder.pointNameText = (TextView) convertView
						.findViewById(R.id.tvPointName);
				holder.bookNameText = (TextView) convertView
						.findViewById(R.id.tvBookName);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.tvPhoneNum);

				// The holder is stored on the row root so recycled rows skip the view lookups, and
				// ItemClickHandler can find it from a click.
				convertView.setTag(holder);
			} else {
				holder = (BookItemHolder) convertView.getTag();
			}

			// The radio cannot take taps itself, so taps reach itemLayout and go through
			// ItemClickHandler.
			holder.radioButton.setClickable(false);
			holder.pointNameText.setText((String) books.get(position).get(
					"Name"));
			holder.bookNameText.setText((String) books.get(position)
					.get("RvMan"));
			holder.phoneText
					.setText((String) books.get(position).get("Phone"));
			holder.itemLayout.setOnClickListener(itemClickHandler);
			holder.rvpId = (String) books.get(position).get("RVPID");
			// The check state is set on every bind, because a recycled row would otherwise keep
			// the previous row's state.
			if (selectedKey.equals(holder.rvpId)) {
				holder.radioButton.setChecked(true);
				selectedRvId = (String) books.get(position).get("RvID");
				selectedRvpId = (String) books.get(position).get("RVPID");
			} else {
				holder.radioButton.setChecked(false);
			}

			return convertView;
		}
	}

	/**
	 * 预定条目Item
	 */
	public class BookItemHolder {
		public RelativeLayout itemLayout;
		public RadioButton radioButton;
		public TextView pointNameText;
		public TextView bookNameText;
		public TextView phoneText;
		/**
		 * RVPID of the booking shown in this row, read by ItemClickHandler when the row is tapped.
		 */
		public String rvpId;
	}
}
