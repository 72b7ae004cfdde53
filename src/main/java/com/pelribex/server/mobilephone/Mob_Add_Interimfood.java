/*
 * Screen where staff enter a temporary dish (name, price, unit and class), send it to the server
 * over SOAP, and, once the server's reply is acknowledged, download the item list, rewrite the
 * local temporary items and close. The complete button checks the fields and sets submitStep to 1,
 * then calls submitItem. Dismissing the server's message moves submitStep to 2 and starts
 * downloadItems. That download fills responseXml, which importItems parses into SQL. The class
 * picker and its adapter share one cursor over the local database, and finish closes both the
 * cursor and the database.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.ItemListRequest;
import com.pelribex.request.NewTempItemRequest;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*添加临时菜界面</br>
* 	</br>
* 	 * 服务员可以将菜品名称、单价、单位和类别录入到服务器，成功后重新下载临时菜并写入本地库</br>
*/

public class Mob_Add_Interimfood extends TCSLFragmentActivity {
	
	private Button completeButton;
	private ImageView backButton;
	private MarqueeText titleView;
	private EditText nameInput,priceInput,unitInput;
	private EditText classInput;
	/**
	 * Created with the activity and handed to each SoapClient.
	 */
	private Handler handler = new Handler();
	private Animation shakeAnimation;
	/**
	 * Empty until a class is picked; the id is what gets submitted, and the adapter compares it
	 * against each row to set its radio button.
	 */
	private String selectedClassId, selectedClassName;
	private DbHelper database;
	/**
	 * Replaced every time the picker opens and read by both the dialog's click handler and the
	 * adapter; finish closes it.
	 */
	private Cursor cursor;
	private ItemClassAdapter adapter;
	private MessageTip messageTip;
	private MessageDialog messageDialog;
	/**
	 * Holds the downloaded list as text between downloadItems and importItems.
	 */
	private String responseXml;
	// 1：已提交临时菜，等待确认；2：正在下载菜品
	private int submitStep;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_add_interimfood);

		initViews();
		initData();
		initListeners();
		// The same status-service call is repeated in onRestart and onStop.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	private void initViews(){
		backButton = (ImageView)findViewById(R.id.btnServerMain);
		completeButton = (Button)findViewById(R.id.btnComplete);
		titleView = (MarqueeText) findViewById(R.id.tvTitle);
		nameInput = (EditText)findViewById(R.id.edtName);
		priceInput = (EditText)findViewById(R.id.edtPrice);
		unitInput = (EditText)findViewById(R.id.edtUnite);
		classInput = (EditText)findViewById(R.id.edtClass);
	}
	
	private void initData(){
		messageTip = new MessageTip(this);
		messageDialog = new MessageDialog(this);
		database = appState.getDataDb();
		selectedClassId = "";
		selectedClassName = "";
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 点击返回到服务员主界面
				Mob_Add_Interimfood.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 点击提交临时菜
				// Returns early when ClickUtils reports a fast click within a 1000 ms window, so
				// one tap cannot submit twice.
				if (ClickUtils.isFastClick(1000L)){
					return;
				}
				
				shakeAnimation = AnimationUtils.loadAnimation(
						Mob_Add_Interimfood.this,R.anim.shake_x);

				// Fields are checked in the order name, price, unit, class, and only the first
				// empty one shakes. Input is trimmed, so whitespace alone counts as empty.
				if (nameInput.getText().toString().trim().equals("")) {
					nameInput.startAnimation(shakeAnimation);
				} else if (priceInput.getText().toString().trim().equals("")) {
					priceInput.startAnimation(shakeAnimation);
				} else if (unitInput.getText().toString().trim().equals("")) {
					unitInput.startAnimation(shakeAnimation);
				} else if (classInput.getText().toString().trim().equals("")) {
					classInput.startAnimation(shakeAnimation);
				} else {
					// Set before the request so that the success dialog's button knows a download
					// should follow.
					submitStep = 1;
					// Arguments go in the order name, unit, price, class id, matching submitItem's
					// parameters rather than the on-screen order.
					submitItem(nameInput.getText().toString().trim(),unitInput.getText().toString().trim(), priceInput.getText().toString().trim(),selectedClassId);
				}
			}
		});

		classInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClassPicker();
			}
		});
	}
	
	protected void showClassPicker() {
		String[] from = { "cName" };
		int[] to = { R.id.tvName };
		// Lists classes whose parent id occurs among the level-2 classes. cCode is aliased to _id
		// because a CursorAdapter needs an _id column.
		String initQuery = "select cCode as _id,cName from TCB_ItemClass "
				+ " where cPItemClasID in(select cPItemClasID from TCB_ItemClass where iLevel=2) "
				+ " order by cCode";
		// The previous cursor is closed before a new query, so reopening the picker does not leave
		// cursors open.
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.rawQuery(initQuery, null);
		adapter = new ItemClassAdapter(this,R.layout.item_add_interimfood, cursor, from, to);

		final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(Mob_Add_Interimfood.this, adapter);
		dialog.isTitleShow(false);
		dialog.show(R.style.myDialogAnim);
		dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row position in the dialog matches the cursor row, so the chosen class's
				// code and name are read from there.
				cursor.moveToPosition(position);
				selectedClassId = cursor.getString(cursor.getColumnIndex("_id"));
				selectedClassName = cursor.getString(cursor.getColumnIndex("cName"));
				classInput.setText(selectedClassName);
				// Rebinds the rows so that the radio buttons reflect the new selection.
				adapter.notifyDataSetChanged();
				dialog.dismiss();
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
	public void finish() {
		// finish is reached from the back button, the back key and the end of a download, so it is
		// where the cursor and database get closed.
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		database.close();
		super.finish();
	}

	public class ItemClassAdapter extends SimpleCursorAdapter {
		private LayoutInflater inflater;

		public ItemClassAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			LinearLayout linearLayout = null;
			// The adapter normally passes a view it has already created; the null branch inflates
			// the same row layout instead.
			if (convertView == null) {
				linearLayout = (LinearLayout) inflater.inflate(R.layout.item_add_interimfood, null);
			} else {
				linearLayout = (LinearLayout) convertView;
			}
			
			TextView codeView = (TextView) linearLayout.findViewById(R.id.tvCode);
			TextView nameView = (TextView) linearLayout.findViewById(R.id.tvName);
			RadioButton cb_state = (RadioButton) linearLayout.findViewById(R.id.cb_state);
			
			String name = cursor.getString(cursor.getColumnIndex("cName"));
			String cCode = cursor.getString(cursor.getColumnIndex("_id"));

			nameView.setText(name);
			codeView.setText(cCode);
			// Checks the radio button only on the row whose code equals the chosen class id.
			cb_state.setChecked(selectedClassId.equals(cursor.getString(cursor.getColumnIndex("_id"))));
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key finishes on key down, and the event is still passed on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.dispatchKeyEvent(event);
	}
	
	// 转义单引号，避免拼接SQL出错
	private static String escapeSql(String value) {
		// Doubles each single quote for use inside a quoted SQL literal, e.g. Chef's becomes
		// Chef''s.
		return value.replace("'", "''");
	}
	
	// 数值字段按数字写入SQL
	private static String numericSql(String value) {
		// Parses the price as a number so it can go into the SQL unquoted, e.g. " 12.50" gives
		// 12.50 and 1E+2 gives 100. Text that is not a number throws before execBatch runs, so
		// nothing is deleted.
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	private void importItems() {
		try {
			Element root = XmlUtils.parse(responseXml).getDocumentElement();
			ArrayList<String> sqls = new ArrayList<String>();
			// 清除原数据
			sqls.add("delete from TCB_Item where iTempItemFlg=1");
			// Takes the first ItemList element and treats each of its child nodes as one item,
			// whose attributes supply the column values.
			Element item = (Element) root.getElementsByTagName("ItemList").item(0);
			NodeList itemList = item.getChildNodes();
			for (int i = 0; i < itemList.getLength(); i++) {
				Element child = (Element) itemList.item(i);
				// Every imported row is marked with iTempItemFlg 1 and iSMDTNoPlanFlg 0. The price
				// is the one value left unquoted.
				String sql = String.format("INSERT INTO TCB_Item(cItemID,cName,cCode,cKeyWD,cUnitName,cItemClasID,mStdPr,iTempItemFlg,iSMDTNoPlanFlg) " +
						"VALUES ('%s','%s','%s','%s','%s','%s',%s,1,0);\n",
						escapeSql(child.getAttribute("cItemID")), 
						escapeSql(child.getAttribute("cName")), 
						escapeSql(child.getAttribute("cCode")), 
						escapeSql(child.getAttribute("cKeyWD")),
						escapeSql(child.getAttribute("cUnitName")), 
						escapeSql(child.getAttribute("cItemClasID")), 
						numericSql(child.getAttribute("mStdPr")));
				sqls.add(sql);
			}
			// Runs only after every statement has been built, so a failure while building rows
			// stops the whole batch.
			database.execBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void submitItem(String cName,String cUnitName,String mStdPr,String cPItemClasID) {
		NewTempItemRequest request = new NewTempItemRequest(cName,cUnitName,mStdPr,cPItemClasID);
		// On success, shows the server's Msg text in a dialog, and the follow-up happens when that
		// dialog's button is clicked.
		new SoapClient(request, appState,handler).fetchWithRetry(this,new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				messageDialog.showMessage(
						root.getElementsByTagName("Msg").item(0)
								.getTextContent(), new View.OnClickListener() {
							public void onClick(View v) {
								messageDialog.dismiss();
								// Moves the step to 2 before downloading, so the download starts
								// only once for each submission.
								if(submitStep == 1){
									submitStep = 2;
									downloadItems();
								}
							}
						});
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException ex) {
				// Only server-reported errors show their Msg here; network errors produce no tip
				// from this listener.
				if (!isNetError) {
					messageTip.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	
	public void downloadItems(){
		ItemListRequest request = new ItemListRequest();
		new SoapClient(request, appState,handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				// The reply is turned back into text and stored, and importItems parses it again
				// from responseXml.
				responseXml = XmlUtils.toXmlString(root);
				// 数据入库
				importItems();
				//延迟关闭
				new Handler().postDelayed(new Runnable() {
		             public void run() {
		            	 finish();
		             }
		        }, 100);
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException ex) {
				if (!isNetError) {
					messageTip.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
}
