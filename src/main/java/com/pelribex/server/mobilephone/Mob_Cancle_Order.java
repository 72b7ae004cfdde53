/*
 * Shows the dishes on the current table's bill so the user can cancel some or all of them with a
 * reason code and free text, then sends the cancellation and may print a cancel slip. onCreate
 * binds views, builds dialogs and state, attaches listeners and requests the bill; the reply is
 * kept as XML, parsed into item maps and shown through CancelItemAdapter. Row buttons, the check
 * boxes, the select-all box and the count panel all edit selectedRows, and each change re-binds
 * the list so that getView redraws rows and the select-all box from that map. The complete button
 * turns selectedRows into request maps and submits them. On success it either fetches print data
 * and prints it, or shows the server message, and the screen closes after that.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.CancelItemsInfo;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.net.SoapClient.SoapResultListener;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.bean.CancelPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.request.ItemCancelRequest;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.PrintReceiptRequest;
import com.pelribex.request.QueryBillRequest;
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
 * Relies on configHelper, which comes from TCSLFragmentActivity, for table, server, terminal and
 * print settings; every network call goes through SoapClient with the shared handler.
 */
public class Mob_Cancle_Order extends TCSLFragmentActivity{
	
	private ImageView serverMainImage;	
	private TextView completeView;
	private MarqueeText titleText;//标题
	private ListView itemList;
	private TextView reasonText;//原因
	private EditText reasonEdit;//原因 编辑框
	private LinearLayout countPanel;
	private Button returnButton;
	private Button confirmCancelButton;
	private MarqueeText dishNameText;
	private TextView itemCountText;
	private EditText cancelCountEdit;
	private TextView csQtyText;
	private EditText cancelCsQtyEdit;
	private CheckBox selectAllBox;
	private TextView cancelReasonText;
	private RelativeLayout cancelReasonLayout;
	
	private DecreaseClickListener decreaseListener;//递减点将监听器
	private IncreaseClickListener increaseListener;//递增点将监听器
	private CheckClickListener checkListener;//检查点将监听器
	private ShowPanelClickListener showPanelListener;//显示面板点将监听器
	
	/**
	 * Empty until a reason is picked or showReasonDialog presets it; submitCancel sends whatever
	 * value it holds, empty included.
	 */
	private String reasonCode;//取消原因编号
	/**
	 * Each map holds String values under Code, Name, Count, UnitName and CSQty. This same list
	 * instance is handed to the adapter, so it is refilled in place rather than replaced.
	 */
	private ArrayList<HashMap<String,Object>> items;//菜品列表
	private ArrayList<HashMap<String,Object>> selectedItems;//选中要取消的菜品
	/**
	 * Key is the row position as a decimal string, value is "code,count,csqty". For example, row 2
	 * with code A01 cancelling 1.5 with no CSQty gives "2" -> "A01,1.5,0". Because keys are
	 * positions, the map is only valid for the list it was built against.
	 */
	private HashMap<String,Object> selectedRows;//选中要取消的行（存放多个）
	
	private Animation shakeAnimation;//晃动动画
	private InputMethodManager inputMethodManager;//输入法管理器
	
	/**
	 * Written by requestItemList on success just before resetItems parses it; resetItems must not
	 * run before this is set.
	 */
	private String itemXml;//菜品可取消信息联网返回的xml数据
	/**
	 * This is null until resetItems sets it. getView recomputes it and totalCancelCount over the
	 * whole list on each bind; callers also zero both before every notifyDataSetChanged.
	 */
	private Double totalCount;//菜品总数量（列表刷新时累计）
	private Double totalCancelCount;//菜品总取消数量（列表刷新时累计）
	private CancelItemAdapter adapter;
	
	private MessageTip tipDialog;//消息小提示框对象
	private ConfirmDialog choiceDialog;//双按钮选择对话框对象
	private MessageDialog actionDialog;//单按钮确定提示框对象
	
	private DbHelper database;
	/**
	 * Stays open while the reason dialog is shown, because the item click reads the picked row
	 * from it; it is closed on the next open or in finish.
	 */
	private Cursor reasonCursor;
	
	private int stage;
	private String serverCode;	
	/**
	 * Created when the activity is constructed and passed to every SoapClient.
	 */
	private Handler handler=new Handler();
	
	private PrintHelper printer;
	/**
	 * Root of the print-data or receipt reply, set immediately before printReceipt reads it.
	 */
	private Element receiptElement;
	
    /**
     * bindViews must run first because initData writes titleText and initListeners attaches to
     * views. initListeners creates the row listeners that getView attaches, so it must run before
     * loadCancelData can produce an adapter.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_order);

		bindViews();
		initData();
		initListeners();
		loadCancelData();
		TCSLApplication.getInstance().dataHelper.startStatusService(this); 
	}	
    
    /**
     * 加载桌台取消菜品列表
     */
    protected void loadCancelData(){
    	stage = 0;
    	// The table code is passed as the first argument and "0" as the second; a successful reply
    	// replaces the whole list.
    	requestItemList(configHelper.getTableCode(), "0");
    }
    
	private void bindViews(){
		serverMainImage = (ImageView)findViewById(R.id.btnServerMain);
		completeView = (TextView)findViewById(R.id.btnComplete);
		titleText = (MarqueeText)findViewById(R.id.tvCancleOrder);
		itemList = (ListView)findViewById(R.id.lvItemList);
		reasonText = (TextView)findViewById(R.id.spiReason);
		reasonEdit = (EditText)findViewById(R.id.edtReason);
		countPanel = (LinearLayout)findViewById(R.id.llCount);
		returnButton = (Button)findViewById(R.id.btnReturn);
		confirmCancelButton = (Button)findViewById(R.id.btnCanComplete);
		dishNameText = (MarqueeText)findViewById(R.id.tvDishName);
		itemCountText = (TextView)findViewById(R.id.tvItemCount);
		cancelCountEdit = (EditText)findViewById(R.id.edtCancelItemCount);
		csQtyText = (TextView)findViewById(R.id.tvCSQty);
		cancelCsQtyEdit = (EditText)findViewById(R.id.edtCancelCSQty);
		selectAllBox = (CheckBox)findViewById(R.id.chkAll);
		cancelReasonText = (TextView) findViewById(R.id.tv_cancel_reason);
		cancelReasonLayout = (RelativeLayout) findViewById(R.id.rl_cancel_reason);
	}
	
	private void initData(){
		tipDialog = new MessageTip(this);
		actionDialog = new MessageDialog(this);
		choiceDialog = new ConfirmDialog(this);
		
		// The same database object is closed in finish.
		database = configHelper.getDataDb();
		serverCode = configHelper.getServerCode();
		items = new ArrayList<HashMap<String, Object>>();
		selectedItems = new ArrayList<HashMap<String, Object>>();
		selectedRows = new HashMap<String,Object>();
		
		titleText.setText(getResources().getString(R.string.CancelOrder) + " " + this.configHelper.getTableName());
		// Starting empty lets the first showReasonDialog call preset the lowest reason code; if
		// the dialog is never opened, the empty code is submitted.
		reasonCode="";
		
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		printer = new PrintHelper(this);
	}
	/**
	 * Each call closes the previous cursor first, so at most one reason cursor is left open. The
	 * dialog lists reasons in cCode order, and picking one stores both its code and its display
	 * name.
	 */
	private void showReasonDialog(){
		if (reasonCursor != null){
			reasonCursor.close();
		}
		// cCode is aliased to _id because cursor adapters need an _id column.
		reasonCursor = database.rawQuery("SELECT cCode as _id,cName as _Name FROM [TCB_CancelReason]  order by cCode", null);
		// Binds _Name to android.R.id.text1, so item_cancel_order must contain a view with that
		// id.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.item_cancel_order,reasonCursor, new String[]{ "_Name" }, new int[]{ android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        

		final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(this,adapter);
		dialog.isTitleShow(false);
		dialog.show(R.style.myDialogAnim);
		dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL(){

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog position equals the cursor row because the adapter is built on this
				// same cursor.
				reasonCursor.moveToPosition(position);
				reasonCode = reasonCursor.getString(reasonCursor
						.getColumnIndex("_id"));
				cancelReasonText.setText(reasonCursor.getString(reasonCursor
						.getColumnIndex("_Name")));
				dialog.dismiss();
			}
			
		});     
        // When the dialog is opened with no code set yet, reasonCode is preset to the lowest cCode. A pick in the
        // dialog later overwrites it. An empty reason table leaves the previous code in place.
        Cursor rsReason = database.rawQuery("SELECT cCode as _id,cName as _Name FROM [TCB_CancelReason]  order by cCode", null);
		try{
			if ( reasonCode.length() == 0 && rsReason.moveToNext()){
					reasonCode = rsReason.getString(0);
			}
		}catch( Exception e){
			
		}finally{
			rsReason.close();
		}
	}
	
	private void initListeners(){
		decreaseListener = new DecreaseClickListener();
		increaseListener = new IncreaseClickListener();
		checkListener = new CheckClickListener();
		showPanelListener = new ShowPanelClickListener();
		
		// Leaves without submitting; the current selection is discarded.
		serverMainImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		//点击完成按钮时，上传要取消的菜品
		completeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no selected rows nothing is sent and no dialog appears.
				if (selectedRows.size() < 1) {
					return;
				}
				choiceDialog.showMessage(getResources().getString(R.string.CancelOrder_Tip) ,
						new View.OnClickListener() {//确定取消点将事件实现
	    					@Override
	    					public void onClick(View v) {
	    						choiceDialog.dismiss();
	    						
	    						/*
	    						 * 选中复选框，取消菜品数量记数
	    						 * 则将取消菜品的代码、数量、时价数量添加到selectedItems
	    						 */
	    						selectedItems.clear();
	    						// Walking positions 0..count-1 puts selectedItems in list order,
	    						// whatever order the HashMap keeps.
	    						for (int i = 0 ; i < itemList.getCount(); i++){
	    							if (selectedRows.containsKey(String.valueOf(i))){
		    							HashMap<String,Object> selectedRow = new HashMap<String,Object>();
		    							//用逗号隔开字符串
				    					String rowValue =  selectedRows.get(String.valueOf(i)).toString();
				    					// For example, "A01,2,0" becomes ItemCode A01, Quantity
				    					// "2" and SgQuantity "0"; the values stay strings.
				    					String[] values = rowValue.split(",");
				    					String itemCode = values[0];//菜品编码
				    					String itemCount = values[1];//菜品数量
				    					String itemCSQty = values[2];//时价数量
				    					selectedRow.put("ItemCode", itemCode);
				    					selectedRow.put("Quantity", itemCount);
				    					selectedRow.put("SgQuantity", itemCSQty);
				    					selectedItems.add(selectedRow);				    					
	    							}
	    						}
	    						stage = 1;//stage=1，为提交取消菜品界面stage=0，为加载菜品界面	    
	    						// Sends the table code, the free text from reasonEdit and the
	    						// reasonCode chosen in the dialog.
	    						submitCancel(configHelper.getTableCode(),reasonEdit.getText().toString(),reasonCode ,selectedItems);	  	    						
	    					}
	    				},new View.OnClickListener() {//取消取消点将事件实现
	            			@Override
	            			public void onClick(View v) {
	            				choiceDialog.dismiss();
	            			}
	    				});
				}
		});
		
		//点击弹出取消原因
		cancelReasonLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showReasonDialog();
			}
		});
		
		//点击菜品全选择
		selectAllBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty list the selection is left as it is.
				if ( items.size() == 0)
					return;
				// Clearing first makes unchecking deselect every row. Checking selects each row at
				// its full Count and CSQty; for example, row 0 with code A01, Count 3 and CSQty 0
				// gives "0" -> "A01,3,0".
				selectedRows.clear();
				if ( selectAllBox.isChecked()){
					for ( int i = 0; i < items.size(); i++ ){
						String itemCode = items.get(i).get("Code").toString();
						String itemCount = items.get(i).get("Count").toString();
						String itemCSQty = items.get(i).get("CSQty").toString();
						selectedRows.put(String.valueOf(i), itemCode + "," + itemCount +"," + itemCSQty );
					}
				}
				// The totals are zeroed before the re-bind; getView recomputes them and then sets
				// the select-all box from them.
				totalCount = 0.0;
				totalCancelCount = 0.0;
				adapter.notifyDataSetChanged();
			}
		});

		//计数面板中的“完成”按钮
		confirmCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(cancelCountEdit.getWindowToken(), 0); 
				// The tag is set when ShowPanelClickListener opens the panel; if it was never
				// opened the tag is null and the click does nothing.
				CancelItemsInfo info = (CancelItemsInfo)countPanel.getTag();
				if (info == null)
					return;
				// Loaded on every confirm because the slide helpers overwrite the same field.
				shakeAnimation = AnimationUtils.loadAnimation(Mob_Cancle_Order.this, R.anim.shake_x);
				Double currentCount = 0.0;
				Double currentCSQty = 0.0;
				try{
					// Empty or non-numeric input fails Double parsing, so the field shakes and the
					// panel stays open.
					currentCount = Double.valueOf(cancelCountEdit.getText().toString().trim());
				}catch(Exception ex){
					cancelCountEdit.startAnimation(shakeAnimation);
					return;
				}
				try{
					currentCSQty = Double.valueOf(cancelCsQtyEdit.getText().toString().trim());
				}catch(Exception ex){
					cancelCsQtyEdit.startAnimation(shakeAnimation);
					return;
				}
				
				// Three rules apply: count must not exceed sMaxCount, CSQty must not exceed
				// sMaxCSQty, and a CSQty above zero needs a count above zero. With a maximum of 3,
				// entering 4 shakes the count field, while 2 with CSQty 0 passes.
				if ( currentCount > Double.valueOf(info.sMaxCount) ){//如果当前取消的数量大于最大允许的取消数量时
					cancelCountEdit.startAnimation(shakeAnimation);
					return;
				}else if ( currentCSQty > Double.valueOf(info.sMaxCSQty) ){//如果当前取消的时价数量大于最大允许的时价取消数量时
					cancelCsQtyEdit.startAnimation(shakeAnimation);
					return;
				}else if ( currentCSQty > 0 && currentCount == 0 ){
					cancelCountEdit.startAnimation(shakeAnimation);
					cancelCsQtyEdit.startAnimation(shakeAnimation);
					return;
				}
				// A count of 0 or less unchecks the row and, below, removes it from selectedRows.
				info.chkSelect.setChecked( (currentCount > 0 ? true : false));
				// The row position is looked up from the parent of tvCancleCount, the same view
				// whose position the increase and decrease listeners use, so all of them write to
				// the same key.
				String rowKey = String.valueOf(itemList.getPositionForView((View)info.tvCancleCount.getParent()));
				if (selectedRows.containsKey(rowKey)){
					selectedRows.remove(rowKey);
				}
				if (currentCount > 0)
					selectedRows.put(rowKey, info.sCode + "," + formatCount(currentCount) + "," + formatCount(currentCSQty)) ;
				
				slideOutToRight(countPanel);
				countPanel.setVisibility(View.GONE);
				
				totalCount = 0.0;
				totalCancelCount = 0.0;
				adapter.notifyDataSetChanged();
			}
		});
		
		//拦截面板上的点击
		countPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Closes the panel and drops the typed values; selectedRows is left untouched.
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(cancelCountEdit.getWindowToken(), 0); 
				slideOutToRight(countPanel);
				countPanel.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * 滑入动画
	 * @param view
	 */
	private void slideInFromLeft(View view){
		// Moves from one parent width to the left into place over 150 ms. It reuses the
		// shakeAnimation field, and the confirm handler reloads the shake before it validates.
		shakeAnimation = new TranslateAnimation( // 平移动画  
	    		Animation.RELATIVE_TO_PARENT,-1,  // 从左边X轴左边缘开始后退
	    		Animation.RELATIVE_TO_PARENT, 0,  // 到相对X轴当前位置(0不动)
	    		Animation.RELATIVE_TO_PARENT, 0,  // Y 不动
	    		Animation.RELATIVE_TO_PARENT, 0
	    		);
	    shakeAnimation.setDuration(150);  // 设定时间
	    view.startAnimation(shakeAnimation); // 开始动画
	}

	/**
	 * 滑出动画
	 * @param view
	 */
	private void slideOutToRight(View view){
	    // Moves from its place one parent width to the right over 150 ms.
	    shakeAnimation = new TranslateAnimation(  // 平移动画  
	    		Animation.RELATIVE_TO_PARENT, 0,  // 从相对X轴开始位置 
	    		Animation.RELATIVE_TO_PARENT, 1,  // 平移到右边旁左边缘X轴
	    		Animation.RELATIVE_TO_PARENT, 0,  // Y不动
	    		Animation.RELATIVE_TO_PARENT, 0
	    		);
	    shakeAnimation.setDuration(150);  // 设定时间
	    view.startAnimation(shakeAnimation); // 开始动画
	}
	
	@Override
	protected void onRestart(){
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	
	@Override
	protected void onStop(){
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}
	
	/**
	 * The back key, the return icon and the message and printer dialogs all exit through here, so
	 * the cursor and database are closed on each of those paths.
	 */
	@Override
	public void finish() {
		if (reasonCursor != null){
			reasonCursor.close();
			reasonCursor = null;
		}
		database.close();
		super.finish();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
     
        // Back is handled on key down, and the event is still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	finish();
            	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        } 
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * Builds a new adapter on each load, so stale row views are not reused; the totals start at
	 * zero before the first bind.
	 */
	private void resetItems(){
		totalCount = 0.0;
		totalCancelCount = 0.0;
		items.clear();
		loadItemsFromXml(items);
		adapter = new CancelItemAdapter(this,items); 
		itemList.setAdapter(adapter);
	}
	
	/**
	 * The pattern "###.##" drops trailing zeros and keeps at most two decimals: 2.0 gives "2",
	 * 1.256 gives "1.26" and 0.0 gives "0".
	 */
	private String formatCount(Double count){
		DecimalFormat formatter = new DecimalFormat("###.##");
		return formatter.format(count) + "";
	}
	
	/**
	 * 显示计数面板类的自定义点击监听器
	 */
	private class ShowPanelClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LinearLayout panel = (LinearLayout)v.getParent().getParent().getParent();
			CancelItemsInfo info = (CancelItemsInfo)panel.getTag();
			if ( info != null ){
				dishNameText.setText(info.tvName.getText().toString());
				itemCountText.setText(info.sMaxCount);
				csQtyText.setText(info.sCSQty);
				countPanel.setVisibility(View.VISIBLE);
				countPanel.setTag(info);
				slideInFromLeft(countPanel);
			}
		}
		
	}
	
	/**
	 * 检查复选框类的自定义点击监听器
	 */
	private class CheckClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LinearLayout panel = (LinearLayout)v.getParent().getParent().getParent();
			CancelItemsInfo info = (CancelItemsInfo)panel.getTag();
			if (info != null){
				String rowKey = String.valueOf(itemList.getPositionForView((View)v.getParent()));
				if (selectedRows.containsKey(rowKey))//如果已点选则删除该行
					selectedRows.remove(rowKey);
				if (info.chkSelect.isChecked())
					selectedRows.put(rowKey, info.sCode + "," + info.sMaxCount + "," + info.sMaxCSQty) ;
				totalCount = 0.0;
				totalCancelCount= 0.0;
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	/**
	 * 递增点将类的自定义点击监听器
	 */
	private class IncreaseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LinearLayout panel = (LinearLayout)v.getParent().getParent().getParent();
			CancelItemsInfo info = (CancelItemsInfo)panel.getTag();
			if (info != null){
				Double currentCount = Double.valueOf(info.tvCancleCount.getText().toString());
				Double currentCSQty = Double.valueOf(info.sCancleCSQty);
				//如果当前递增的数量小于或等于（最大数量-1）则自增1，否则数量为最大数
				Double newCount = (currentCount <= (Double.valueOf(info.sMaxCount)-1) ? currentCount + 1 : Double.valueOf(info.sMaxCount));
				//如果递增的数量不为0或时价数量不为0，则选中点将框
				info.chkSelect.setChecked((newCount != 0 || currentCSQty != 0) ? true : false);
				String rowKey = String.valueOf(itemList.getPositionForView((View)v.getParent()));
				if (selectedRows.containsKey(rowKey))//如果选中有取消行则删除原来行
					selectedRows.remove(rowKey);
				if (info.chkSelect.isChecked())
					//将新的菜品取消信息持久化更新
					selectedRows.put(rowKey, info.sCode + "," + formatCount(newCount) + "," + formatCount(currentCSQty));
				totalCount = 0.0;
				totalCancelCount= 0.0;
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * 递减点将类的自定义点击监听器
	 */
	private class DecreaseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LinearLayout panel = (LinearLayout)v.getParent().getParent().getParent();
			CancelItemsInfo info = (CancelItemsInfo)panel.getTag();
			if (info != null){
				Double currentCount = Double.valueOf(info.tvCancleCount.getText().toString());
				Double currentCSQty = Double.valueOf(info.sCancleCSQty);
				Double newCount = currentCount;
				if (newCount > 0){
					newCount = newCount - 1;
					if (newCount < 1){
						newCount = 0.0;
					}
				}
				info.chkSelect.setChecked((newCount != 0 || currentCSQty != 0) ? true : false);
				String rowKey = String.valueOf(itemList.getPositionForView((View)v.getParent()));
				if (selectedRows.containsKey(rowKey))
					selectedRows.remove(rowKey);
				if (info.chkSelect.isChecked())
					selectedRows.put(rowKey, info.sCode + "," + formatCount(newCount) + "," + formatCount(currentCSQty)) ;
				totalCount = 0.0;
				totalCancelCount= 0.0;
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	/**
	 * 从XML中加载可取消的菜品信息
	 */
	private void loadItemsFromXml(ArrayList<HashMap<String,Object>> itemList) {
		Document doc = XmlUtils.parse(itemXml);
		Element root = doc.getDocumentElement();
		NodeList itemItems = root.getElementsByTagName("ItemList");
		Element items = (Element) itemItems.item(0);
		NodeList itemsChild = items.getChildNodes();
		for ( int j = 0; j < itemsChild.getLength(); j++ ){
			Element child = (Element)itemsChild.item(j);
			if ( child.getAttribute("cscflg").equals("0") ){
				HashMap<String,Object> item = new HashMap<String,Object>();
				item.put("Code", child.getAttribute("Code"));
				item.put("Name", child.getAttribute("Name"));
				item.put("Count", child.getAttribute("Count"));
				item.put("UnitName", child.getAttribute("UnitName"));
				item.put("CSQty", child.getAttribute("CSQty"));
				itemList.add(item);
			}
		}
	}
	/**
	 * 1请求可取消的菜品项
	 */
    public void requestItemList(String uiType,String spaceId){	
		QueryBillRequest request =new QueryBillRequest(uiType,spaceId);
		SoapClient client=new SoapClient(request, configHelper, handler);
		client.fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				selectedRows.clear();
				itemXml = XmlUtils.toXmlString(root);
				resetItems();
			}
			@Override
			public void onError(boolean isNetError, Element root,
					IOException exception) {
				if(!isNetError){
					tipDialog.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	/**
	 * 2提交要取消的菜品
	 * @param reason 原因
	 * @param reasonCode 取消原因编号
	 * @param items 取消的菜品
	 */
	public void submitCancel(String uiType,String reason,String reasonCode,ArrayList<HashMap<String,Object>> items){				
		ItemCancelRequest request =new ItemCancelRequest(uiType, reason, reasonCode, items,serverCode);
		SoapClient client=new SoapClient(request, configHelper, handler);
		client.fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				//获取"加载中"完成后的返回结果 
				if (printer.isAvailable() && configHelper.isAddOrderPrint()&&configHelper.getPrintMode()>1) {
					// isReceiptPrint chooses between fetching receipt data and fetching print
					// data; both paths end in printReceipt.
					if(configHelper.isReceiptPrint())
						fetchReceipt();
					else 	
						fetchPrintData();
				}else {
					showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
				}						
			}
			@Override
			public void onError(boolean isNetError, Element root,
					IOException exception) {
				if(!isNetError){
					tipDialog.show(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
		
	}
	/**
	 * 获取打印数据
	 */
	private void fetchPrintData(){
		// Sends fixed arguments together with serverCode; a non-network error shows Msg and then
		// closes the screen on OK.
		PrintOrderRequest request =new PrintOrderRequest("4", "", serverCode);
		SoapClient client=new SoapClient(request, Mob_Cancle_Order.this.configHelper, handler);
		client.fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				receiptElement=root;
				printReceipt();
			}
			@Override
			public void onError(boolean isNetError, Element root,
					IOException exception) {
				if(!isNetError){
					showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
	//打印单据
	public void fetchReceipt(){
		        PrintReceiptRequest request =new PrintReceiptRequest();
		        SoapClient client=new SoapClient(request, Mob_Cancle_Order.this.configHelper, handler);
		        client.fetchWithRetry(Mob_Cancle_Order.this, new SoapResultListener() {
		            public void onSuccess(Element root) {
		                receiptElement=root;
		                printReceipt();
		            }
		            public void onError(boolean isNetError, Element root, IOException e) {
		                // Network errors are ignored here; other errors show Msg and close the
		                // screen on OK.
		                if (isNetError) {
		                } else {
		                	showMessage(root.getElementsByTagName("Msg").item(0).getTextContent());
		                }
		            }
		        });
	}
	/**
	 * 解析数据成功，进行打印操作
	 */
	private void printReceipt() {
	    // cashBox is the terminal id after its first '-': "T1-05" gives "05". With no '-', indexOf
	    // returns -1 and the whole id is used.
	    int idx=configHelper.getTerminalId().indexOf("-");
	    String cashBox=configHelper.getTerminalId().substring(idx + 1);
	    CancelPrintBean printBean= PrintBeanParser.parseCancelBill(receiptElement, cashBox);
		printer.printCancel(printBean, new PrintCallback() {	        
	        @Override
	        public void onPrinterError(final BasePrinter printer,String message) {
	            // The first button reprints through the printer that reported the error; the
	            // second closes the screen without printing.
	            choiceDialog.showMessage(message,new View.OnClickListener() {
	                public void onClick(View v) {
	                		choiceDialog.dismiss();
	                		printer.reprint();
	                }
	            },  new View.OnClickListener() {
	                public void onClick(View v) {
	                	choiceDialog.dismiss();
	                		finish();
	                }
	            });
	        }
			@Override
			public void onSuccess() {
				showMessage(getResources().getString(R.string.print_success));
			}

            @Override
            public void onCancel() {
                showMessage(getResources().getString(R.string.equipment_not_support_print));
            }
	    });		
		
	}
	
    /**
     * 提示信息框
     * @param message 待显示信息
     */
    private void showMessage(String message) {
        actionDialog.showMessage(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                finish(); 
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// The print helper handles the result first; only results it does not claim reach
    		// super.
    		boolean result = printer.onActivityResult(requestCode, resultCode, data);	
    		if (!result){
    			super.onActivityResult(requestCode, resultCode, data);
    		}
	}
	/**
	 * Renders rows by position from the list given at construction, and reads selectedRows and the
	 * row listeners from the enclosing activity.
	 */
	public class CancelItemAdapter extends BaseAdapter{
		private ArrayList<HashMap<String,Object>> items;
		private LayoutInflater inflater;
		
		public CancelItemAdapter(Context context,ArrayList<HashMap<String,Object>> itemList){
			inflater = LayoutInflater.from(context);
			items = itemList;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CancelItemsInfo info;
			// A new row is inflated only when no recycled view exists. Both the row and
			// tvCancleCount carry the same info, which is what the listeners find through their
			// parent walks.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.mob_list_cancle_order,null);
				info = new CancelItemsInfo();
				info.tvName = (TextView)convertView.findViewById(R.id.tvName);
				info.tvCount = (TextView)convertView.findViewById(R.id.tvCount);
				info.tvCancleCount = (TextView)convertView.findViewById(R.id.tvCancleCount);
				info.chkSelect = (CheckBox)convertView.findViewById(R.id.chkSelect);
				info.btnCountDec = (Button)convertView.findViewById(R.id.btnCountDec);
				info.btnCountInc = (Button)convertView.findViewById(R.id.btnCountInc);
				info.btnCountDec.setOnClickListener(decreaseListener);
				info.btnCountInc.setOnClickListener(increaseListener);
				info.chkSelect.setOnClickListener(checkListener);
				info.tvCancleCount.setTag(info);
				info.tvCancleCount.setOnClickListener(showPanelListener);
				convertView.setTag(info);
			}else{
				info = (CancelItemsInfo)convertView.getTag();
			}
			// A recycled info keeps values from its earlier position, so these fields, which the
			// listeners read, are rewritten on every bind.
			info.sCode = (String) items.get(position).get("Code");
			info.sMaxCount = (String) items.get(position).get("Count");
			info.sMaxCSQty = (String) items.get(position).get("CSQty");
			
			info.tvName.setText((String) items.get(position).get("Name"));
			info.tvCount.setText(items.get(position).get("Count") + "/" + items.get(position).get("UnitName"));
			// These sums cover the whole list, not just the rows bound so far.
			totalCount = 0.0;
			for (int i = 0; i < items.size(); i++){
				totalCount += Double.valueOf((String) items.get(i).get("Count"));//总数量
			}
			info.sCSQty = (String) items.get(position).get("CSQty");
			String rowKey = String.valueOf(position);
			// A selected row shows its stored count and keeps its stored CSQty, for example
			// "A01,2,0" shows "2"; other rows show 0.
			if (selectedRows.containsKey(rowKey)){//如果还有这些选中的行则设置选择框以及特定的取消菜品数量
				info.chkSelect.setChecked(true);
				String rowValue =  selectedRows.get(rowKey).toString();
				String[] values = rowValue.split(",");
				info.tvCancleCount.setText(values[1]);
				info.sCancleCSQty = values[2];
			}else{
				info.chkSelect.setChecked(false);
				info.tvCancleCount.setText(0 + "");
				info.sCancleCSQty = 0 + "";
			}
			
			totalCancelCount = 0.0;
			for (int i = 0; i < items.size(); i++){
				if (selectedRows.containsKey(String.valueOf(i)))
					totalCancelCount += Double.valueOf(selectedRows.get(String.valueOf(i)).toString().split(",")[1]);//总要取消的数量
			}
			
			//如果总数量等于总取消的数量则选中全选框
			if (totalCount < totalCancelCount + 0.01){
				selectAllBox.setChecked(true);
			}else{//否则取消选中
				selectAllBox.setChecked(false);
			}
			
			return convertView;
			
		}
		
	}
}
