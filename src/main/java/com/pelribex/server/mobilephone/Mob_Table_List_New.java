/*
 * Shows restaurant tables through a TableStateView presenter and lets the user pick one, with the
 * behaviour chosen by the "Type" intent extra. onCreate creates the presenter first, hands it the
 * views, sets the title and listener, loads, then refreshes. Table clicks arrive in
 * cursorListener, which reads the row's _State and, per mode, either returns the table code as the
 * activity result, opens Mob_Open_Table for a member card, or calls bindVipTable to send a
 * MemberCardBindRequest over SoapClient. The status service is started on create, restart and
 * stop, and the presenter is released on destroy.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.MemberCardBindRequest;
import com.pelribex.server.mobilephone.paydirect.TableEventListener;
import com.pelribex.server.mobilephone.paydirect.TableStateView;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_Table_List_New extends TCSLFragmentActivity {

	private ConfirmDialog progressHelper;
	private MessageTip messageHelper;
	private MessageDialog messageDialog;
	private ImageView backButton;
	private TextView titleText;
	/**
	 * Receives the grid, area list and state container in initViews, so it must be built before
	 * initViews runs.
	 */
	private TableStateView presenter;
	
	/**
	 * Created with the activity and passed to SoapClient in bindVipTable.
	 */
	private Handler handler = new Handler();
	private String tableType;
	/**
	 * Stays empty unless Type is VipBind or VipOpen; it is later sent to the bind request and to
	 * Mob_Open_Table.
	 */
	private String cardNo = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_table_select);
		
		// initViews and initData both call into the presenter, and initData writes to titleText
		// set by initViews, so this order must hold.
		presenter = new TableStateView(this, appState);
		
		initViews();
		initData();
		initListeners();
		
		// Runs after initData has already called load with the filter and listener in place.
		presenter.refresh();
		
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	@Override
	protected void onRestart() {
		if (presenter != null) {
			presenter.refresh();
		}
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// Started on stop as well as on create and restart.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (presenter != null) {
			// Null check covers an onCreate that failed before the presenter existed.
			presenter.release();
		}
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		this.backButton = (ImageView) this.findViewById(R.id.table_select_back);
		this.titleText = (TextView) this.findViewById(R.id.table_select_title);
		
		ElasticScrollView tableGrid = (ElasticScrollView) this.findViewById(R.id.table_select_grid);
		presenter.setScrollView(tableGrid);
		
		RecyclerView areaList = (RecyclerView) this.findViewById(R.id.table_select_area);
		presenter.setAreaList(areaList);
		
		ViewGroup stateContainer = (ViewGroup) this.findViewById(R.id.table_state_group);
		presenter.setContainer(stateContainer);
	}
	
	private void initData() {
		this.messageHelper = new MessageTip(this);
		this.messageDialog = new MessageDialog(this);
		this.progressHelper = new ConfirmDialog(this);
		// The mode string drives both the title here and the click handling in cursorListener; an
		// unmatched value keeps the layout's title and makes every click do nothing.
		this.tableType 		= this.getIntent().getStringExtra("Type");
		
		if(this.tableType.equals("Choose")) {
			titleText.setText(getResources().getString(R.string.default_btn_return));
		}else if (this.tableType.equals("Cha")) {
			titleText.setText(getResources().getString(R.string.ChangeTable));
		}else if (this.tableType.equals("Tra")) {
			titleText.setText(getResources().getString(R.string.TransAccounts));
		} else if (this.tableType.equals("VipBind")) {// 重新绑定桌台
			titleText.setText(getResources().getString(R.string.default_btn_return));
			cardNo = this.getIntent().getStringExtra("cardNo");
		} else if (tableType.equals("VipOpen")) {// 开台
			titleText.setText(getResources().getString(R.string.default_btn_return));
			cardNo = this.getIntent().getStringExtra("cardNo");
		}else if (this.tableType.equals("QUICKADD")) { // 快餐下单桌台选择
			titleText.setText(getResources().getString(R.string.default_btn_return));
		}
		// 1=1 is the same "no filter" value Mob_Table_Manage uses for its state and area
		// conditions.
		String tableFilter="1=1";
		presenter.setStateFilter(tableFilter);
		// Set before load so the listener is in place for the first loaded data.
		presenter.setTableListener(cursorListener);
		presenter.load();
	}
	
	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Initialised as a field, so it already exists when initData passes it to the presenter.
	 */
	TableEventListener cursorListener = new TableEventListener() {
		
		@Override
		public void onSuccess(String msg) {
			
		}
		
		@Override
		public void onError(String error) {
			
		}

		@Override
		public void onItemClick(View view, int position, Cursor cursor) {
			int tableState = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_State")));
			AppLog.log(position+":"+tableType+":"+tableState);
			// State 2 is ignored in every mode; the remaining states are filtered per mode below.
			if (tableState != 2) {
				if (tableType.equals("Choose")) {
					
					String cCode = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("_Name"));
					
					// Stores the table three ways; for code "A01" and name "Hall" these are "A01",
					// "<A01-Hall>" and "A01-Hall".
					appState.setTableCode(cCode);
					appState.setTableName("<" + cCode + "-" + name + ">");
					appState.setTableNames(cCode + "-" + name);

					Intent data=new Intent();
			    	data.putExtra("TableCode", cCode);
			    	data.putExtra("TableName", name);
			    	setResult(RESULT_OK, data);
			    	finish();
			        // Called after finish so this activity leaves with the slide animation.
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				}else if(tableType.equals("Cha")) {
					// Change-table accepts any state except 2, 3 and 4.
					if (tableState != 3 && tableState != 4) {
			        	Intent data=new Intent();
				    	data.putExtra("TableCode", cursor.getString(cursor.getColumnIndex("_id")));
				    	setResult(RESULT_OK, data);
				    	finish();
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					}
				}else if (tableType.equals("Tra")) {
					// Transfer accepts any state except 1, 2 and 4.
					if (tableState != 1 && tableState != 4) {
			        	Intent data=new Intent();
				    	data.putExtra("TableCode", cursor.getString(cursor.getColumnIndex("_id")));
				    	setResult(RESULT_OK, data);
				    	finish();
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}else if (tableType.equals("VipBind")) {
					// Only state 3 is accepted; the activity stays open until bindVipTable's
					// result dialog is dismissed.
					if (tableState == 3 ) {
						bindVipTable(cardNo,cursor.getString(cursor.getColumnIndex("_id")));
					}
				}else if (tableType.equals("VipOpen")) {
					// Only state 1 is accepted; instead of returning a result, this mode starts
					// Mob_Open_Table with the card number and sends CLOSE_QUERY_VIP first.
					if (tableState == 1) {
						String cCode = cursor.getString(cursor.getColumnIndex("_id"));
						String name = cursor.getString(cursor.getColumnIndex("_Name"));
						
						appState.setTableCode(cCode);
						appState.setTableName("<" + cCode + "-" + name + ">");
						appState.setTableNames(cCode + "-" + name);

						// 开台
						Intent intent = new Intent();
						intent.setClass(Mob_Table_List_New.this, Mob_Open_Table.class);
						intent.putExtra("cardNo", cardNo);
						sendBroadcast(new Intent("CLOSE_QUERY_VIP"));
						startActivity(intent);
						finish();
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}else if(tableType.equals("QUICKADD")) { // 快餐下单桌台选择
					// Same table bookkeeping as Choose, but the result carries only TableCode.
					String cCode = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("_Name"));
					
					appState.setTableCode(cCode);
					appState.setTableName("<" + cCode + "-" + name + ">");
					appState.setTableNames(cCode + "-" + name);
					Intent data=new Intent();
			    	data.putExtra("TableCode", cursor.getString(cursor.getColumnIndex("_id")));
			    	setResult(RESULT_OK, data);
			    	finish();
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};
	
	/**
	 *    重新绑定
	 **/
	protected void bindVipTable(String cardNum_currency,String tablcode) {
		MemberCardBindRequest bind = new MemberCardBindRequest(cardNum_currency,tablcode);
		
		SoapClient client = new SoapClient(bind, appState, handler);
		// Both callbacks read the first Msg element of the returned XML element.
		client.fetchWithRetry(Mob_Table_List_New.this, new SoapClient.SoapResultListener() {
			
			@Override
			public void onSuccess(Element result) {
				// 开台
				Intent intent = new Intent();
				intent.setClass(Mob_Table_List_New.this, Mob_Open_Table.class);
				intent.putExtra("cardNo", cardNo);
				// The CLOSE_QUERY_VIP broadcast goes out before the server message is shown.
				sendBroadcast(new Intent("CLOSE_QUERY_VIP"));
				
				String msg = result.getElementsByTagName("Msg").item(0).getTextContent();
				// finish happens only when the dialog's button is clicked.
				messageDialog.showMessage(msg, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
						finish();
					}
				});
			}
			
			@Override
			public void onError(boolean isNetError, Element resultElement2, IOException e) {
				// A message is shown only when isNetError is false, which is the only case that reads
				// resultElement2.
				if (!isNetError) {
					String msg = resultElement2.getElementsByTagName("Msg").item(0).getTextContent();
					String commandNoExit = getResources().getString(R.string.command_notexit);
					// A reply containing the command_notexit text is replaced by the version_tip
					// message; any other text is shown as sent.
					if (msg.contains(commandNoExit)) {
						messageHelper.show(getResources().getString(R.string.version_tip));
					} else {
						messageHelper.show(msg);
					}
				}
			}
		});
	}
}
