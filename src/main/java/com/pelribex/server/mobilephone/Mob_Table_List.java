/*
 * Shows the rows of the local TCB_Point table as a tappable grid, filtered by an area strip
 * (TCB_Area rows plus a leading "全部" entry) and by a state tab, with a per-state count on each
 * tab. Two SQL fragments, areaWhere and stateWhere, hold the current filters, and every redraw
 * goes through showTable, which requeries into the shared cursor field that both the adapter and
 * the item-click handler read. When the config's sync flag is false, a SOAP request first fetches
 * current states and writes them into TCB_Point before the grid is redrawn; otherwise the local
 * data is shown directly. The "Type" intent extra decides which states may be tapped and whether a
 * tap returns a table code, binds a member card, or opens a new screen.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.MemberCardBindRequest;
import com.pelribex.request.RequestConfig;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.AutoGridView;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// 注意：此 Activity 已经被废弃
@Deprecated
public class Mob_Table_List extends TCSLFragmentActivity {
	/**
	 * Value of the "Type" intent extra ("Choose", "Cha", "Tra", "VipBind" or "VipOpen"); it sets
	 * the return button's label and the tap rules in the table grid's click handler.
	 */
	private String handheldType;
	
	// UI
	private Button btnReturn, btnAll, btnKX, btnZY, btnYD, btnMD, btnQS;
    private TextView tvAll, tvKX, tvZY, tvYD, tvMD, tvQS, tvEmpty;
    private LinearLayout llAll, llKX, llZY, llYD, llMD, llQS;
    private GridView gridArea;
    private AutoGridView gridTable;
    private ElasticScrollView scrollView;
    
    /**
     * Currently highlighted state tab's label and container; each tab listener greys the old pair
     * and highlights the new one.
     */
    private TextView curTv;
    private View curLl;
    
    private AreaAdapter areaAdapter;
    
	//Dev
	private DbHelper db;
	
	//Res
	private Cursor cursor;
	/**
	 * Area query cursor; setGridByAreaName reads its count to size the area strip.
	 */
	private Cursor areaCursor;
	/**
	 * Backing list for AreaAdapter; index 0 is always the synthetic "全部" row, so area positions
	 * are one more than the cursor row index.
	 */
	private ArrayList<HashMap<String, Object>> areaRows;
	
	//Common
	private int curAreaId;
	/**
	 * SQL filter fragments combined with AND in showTable; "1=1" stands for "no filter".
	 */
	private String areaWhere = "1=1";
	private String stateWhere = "1=1";
	/**
	 * Number of grid columns (3 to 6), fixed once in onCreate; TableStateAdapter also divides the
	 * image height by it.
	 */
	private int col;
	
	/**
	 * Single listener shared by every area button.
	 */
	private AreaClickListener areaClickListener;
	
	//异步
	private Handler hand = new Handler();
	/**
	 * Drives the pull-to-refresh indicator from the main looper: 0 stops it, 1 shows the refresh
	 * state, 2 shows the load-more state.
	 */
	private Handler loadDataHand = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
				case 0:
					scrollView.stopRefresh();
					break;
				case 1:
					scrollView.startRefresh();
					break;
				case 2:
					scrollView.startLoadMore();
					break;
			}
		}
	};
	
	//Msg
	private MessageTip msg;
	private MessageDialog msgDialog;
	
	//会员卡号
	private String cardNo="";
	
	//SyncXml
	private String syncXml;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_table_list);
		//界面
		bindView();
		
		//获取屏幕的固有尺寸   
        int w = ScreenUtil.getInstance().pxToDp(ScreenUtil.getInstance().getShortSide());
       
        // Width left per column after 150 dp, for 3, 4, 5 and 6 columns in turn.
        int oneColumnWidth = w/3 - 150;
        
        // Because w/3 ≥ w/4 ≥ w/5 ≥ w/6 for a positive width, every ternary below takes the larger
        // count, so col ends as the largest of 4, 5, 6 whose w/n − 150 is positive, else 3.
        // Example: w = 800 gives 116, 50, 10 and −17, so the else branch below runs and col
        // becomes 5.
        if(oneColumnWidth<0){
        	col = 3;
        }else{
        	int twoColumnWidth = w/4 - 150;
	        if(twoColumnWidth>0){
	        	int threeColumnWidth = w/5 - 150;
	        	if(threeColumnWidth>0){
	        		int fourColumnWidth = w/6 - 150;
	        		if(fourColumnWidth>0){
	        			col=3;
	        			int maxWidth = oneColumnWidth;
	        			col = maxWidth<twoColumnWidth?col:4;
	        			maxWidth = oneColumnWidth>=twoColumnWidth?twoColumnWidth:oneColumnWidth;
	        			col = maxWidth<threeColumnWidth?col:5;
	        			maxWidth = maxWidth<threeColumnWidth?maxWidth:threeColumnWidth;
	        			col = maxWidth<fourColumnWidth?col:6;
	        		}else{
	        			col=3;
	        			col = oneColumnWidth<twoColumnWidth?col:4;
	        			int maxWidth = oneColumnWidth>=twoColumnWidth?twoColumnWidth:oneColumnWidth;
	        			col = maxWidth<threeColumnWidth?col:5;
	        		}
	        	}else{
	        		col=3;
	        		col = oneColumnWidth<twoColumnWidth?col:4;
	        	}
	        }else{
	        	col=3;
	        }
        }
        //Dev
        initDev();
        
        //事件监听
        setListener();
        
        //是否在刷新界面
        refreshTable();
		// Called again in onRestart and onStop as well.
		TCSLApplication.getInstance().dataHelper.startStatusService(Mob_Table_List.this);
	}
	
	@Override
	protected void onRestart() {
		//是否在刷新界面
		refreshTable();
		TCSLApplication.getInstance().dataHelper.startStatusService(Mob_Table_List.this);
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(Mob_Table_List.this);
		super.onStop();
	}
	
	//界面
	@SuppressLint("NewApi")
	private void bindView() {
	    btnReturn = (Button) this.findViewById(R.id.btnMobileMain);
	    scrollView = (ElasticScrollView) this.findViewById(R.id.scrollView);
	    
	    llAll = (LinearLayout) this.findViewById(R.id.llTableAll);
	    llKX = (LinearLayout) this.findViewById(R.id.llTableKX);
	    llZY = (LinearLayout) this.findViewById(R.id.llTableZY);
	    llYD = (LinearLayout) this.findViewById(R.id.llTableYD);
	    llMD = (LinearLayout) this.findViewById(R.id.llTableMD);
	    llQS = (LinearLayout) this.findViewById(R.id.llTableQS);

	    gridArea = (GridView) this.findViewById(R.id.gridArea);
	    
	    btnAll = (Button) this.findViewById(R.id.btnAll);
	    btnKX = (Button) this.findViewById(R.id.btnKX);
	    btnZY = (Button) this.findViewById(R.id.btnZY);
	    btnYD = (Button) this.findViewById(R.id.btnYD);
	    btnMD = (Button) this.findViewById(R.id.btnMD);
	    btnQS = (Button) this.findViewById(R.id.btnQS);

	    tvEmpty = (TextView) this.findViewById(R.id.tvNull);
	    
	    tvAll = (TextView) this.findViewById(R.id.tv_table_all);
	    tvKX = (TextView) this.findViewById(R.id.tv_table_kx);
	    tvZY = (TextView) this.findViewById(R.id.tv_table_zy);
	    tvYD = (TextView) this.findViewById(R.id.tv_table_yd);
	    tvMD = (TextView) this.findViewById(R.id.tv_table_md);
	    tvQS = (TextView) this.findViewById(R.id.tv_table_qs);
	}
	
	//数据
	private void initDev() {
		// Sets up dialogs, the return label, the database, the default "all" state tab, the table
		// grid and the area strip.
		msg = new MessageTip(this);
		msgDialog = new MessageDialog(this);
		
		//区分手持类型
		handheldType = this.getIntent().getStringExtra("Type");
		// Any "Type" value outside the five checked here leaves the return button's text as in the
		// layout.
		if(handheldType.equals("Choose")){
			btnReturn.setText(getResources().getString(R.string.default_btn_return));
		}else if(handheldType.equals("Cha")){
			btnReturn.setText(getResources().getString(R.string.ChangeTable));
		}else if(handheldType.equals("Tra")){
			btnReturn.setText(getResources().getString(R.string.TransAccounts));
		}else if(handheldType.equals("VipBind")){
            btnReturn.setText(getResources().getString(R.string.default_btn_return));
            // cardNo stays "" unless the type is VipBind or VipOpen.
            cardNo = this.getIntent().getStringExtra("cardNo");
        }else if(handheldType.equals("VipOpen")){
            btnReturn.setText(getResources().getString(R.string.default_btn_return));
            cardNo = this.getIntent().getStringExtra("cardNo");
        }
		
		//连接数据库
		db = configHelper.getDataDb();
		
		//初始化默认状态--所有，设置默认选中
		curLl = llAll;
		curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
		curTv = tvAll;
		curTv.setTextColor(getResources().getColor(R.color.orange1));
		
		//自定义反弹效果
		scrollView.setFactor(3);
		scrollView.setMaxElastic(0.1f);
		// The table grid is built in code and handed to the elastic scroll view, which hosts it.
		gridTable = new AutoGridView(this);
		gridTable.setHorizontalSpacing(ScreenUtil.getInstance().dpToPx(20.0f));
		gridTable.setVerticalSpacing(ScreenUtil.getInstance().dpToPx(10.0f));
		gridTable.setNumColumns(col);
		gridTable.setCacheColorHint(0);
		gridTable.setFadingEdgeLength(0);
		scrollView.setScrollOverable(gridTable);
		
		areaRows = new ArrayList<HashMap<String,Object>>();
		// Position 0 highlights the "全部" entry that loadGridAreaRows puts first.
		curAreaId = 0;
		setGridByAreaName();
	}
	
	//桌态
	private void refreshTable() {
		if(configHelper.isSyncFlag()){
			loadDataHand.sendEmptyMessage(0);
			showTable();
		}else{//同步桌态，更新数据库，重新绑定
			loadDataHand.sendEmptyMessage(1);
			configHelper.setSyncFlag(false);
			syncTable();
		}
	}

	/**
	 * Replaces the grid's cursor; the previous one is closed first because the field holds the
	 * only reference and a new adapter is created each time.
	 */
	private void showTable() {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		
		// Example: areaWhere "cAreaID='A1'" and stateWhere "iCurrStateFlg=3" give "... where
		// cAreaID='A1' and iCurrStateFlg=3 order by cCode". The cCode alias _id is required by
		// SimpleCursorAdapter.
		String sql = "SELECT "
				+ "cCode as _id,"
				+ "cName as _Name,"
				+ "iCurrStateFlg AS _State"
				+ " FROM [TCB_Point] where "
				+ areaWhere + " and " + stateWhere +" order by cCode";
		cursor = db.rawQuery(sql, null);
		
		TableStateAdapter adapter = new TableStateAdapter(Mob_Table_List.this,
				R.layout.table_state_atea_table, cursor,
				new String[] { "_id" },
				new int[] { R.id.tvTable });

		gridTable.setAdapter(adapter);
		
		//改变座位数量
		changeTableCount();
	}
	
	//座位数量统计
	private void changeTableCount(){
		tvEmpty.setText("n");
		btnAll.setText(getTableCount("1=1"));
		btnKX.setText(getTableCount("iCurrStateFlg=1"));
		btnZY.setText(getTableCount("iCurrStateFlg=3"));
		btnYD.setText(getTableCount("iCurrStateFlg=4"));
		btnMD.setText(getTableCount("iCurrStateFlg=5"));
		btnQS.setText(getTableCount("iCurrStateFlg=2"));
	}
	
	/**
	 * Returns the count as text, or "" if the query yields no row or reading it throws.
	 */
	private CharSequence getTableCount(String state) {
		String text = "";
		String sql = "SELECT Count(*) FROM TCB_Point WHERE "+ areaWhere +" AND " + state;
		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToNext()) {
				text = cursor.getString(0);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}
		return text;
	}
	
	private void setGridByAreaName() {
		// Cleared first so a second call does not append a duplicate strip.
		areaRows.clear();
		loadGridAreaRows(areaRows);
		areaAdapter = new AreaAdapter(this, areaRows);

		int itemWidth = ScreenUtil.getInstance().dpToPx(80.0f);
		int itemHeight = ScreenUtil.getInstance().dpToPx(40.0f);
		// One fixed-width column per area plus one for "全部", laid out in a single row; for example
		// three areas give 4 × (itemWidth + 1) px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((areaCursor.getCount() + 1)
				* (itemWidth + 1), itemHeight);
		gridArea.setLayoutParams(param);
		gridArea.setColumnWidth(itemWidth);
		gridArea.setHorizontalSpacing(0);
		gridArea.setStretchMode(GridView.NO_STRETCH);
		gridArea.setNumColumns(areaCursor.getCount() + 1);
		gridArea.setAdapter(areaAdapter);
	}

	/**
	 * Adds the "全部" row first and then one row per area in query order; the "0 as _id" column is
	 * not read.
	 */
	private void loadGridAreaRows(ArrayList<HashMap<String, Object>> rows) {

		HashMap<String, Object> row = new HashMap<String, Object>();

		String sql = "SELECT 0 as _id,cAreaID,cName FROM [TCB_Area] ";
		areaCursor = db.rawQuery(sql, null);
		
		// The "全部" row stores the filter itself, but AreaClickListener checks position 0 and never
		// uses this value.
		row.put("cAreaID", "1=1");
		row.put("cName", "全部");
		rows.add(row);
		
		try {
			while (areaCursor.moveToNext()) {
				row = new HashMap<String, Object>();

				String fldValue = areaCursor.getString(1);
				row.put("cAreaID", fldValue);

				fldValue = areaCursor.getString(2);
				row.put("cName", fldValue);

				rows.add(row);
			}
		} catch (Exception e) {

		} finally {
			areaCursor.close();
		}
	}

	//事件
	private void setListener() {
		//区域选择事件
		areaClickListener=new AreaClickListener();
		
		//桌号选择事件
		gridTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The grid position indexes the same cursor the adapter draws from, so moveToPosition
			// lands on the tapped table.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				cursor.moveToPosition(position);
				int tableState = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_State")));
				AppLog.log(position+":"+handheldType+":"+tableState);
				//选择类型：choose,选择桌号，变更桌号等等
				if (tableState != 2) {
					if (handheldType.equals("Choose")) {
						//选择桌号
						String strTableCode = cursor.getString(cursor.getColumnIndex("_id"));
						String strTableName = cursor.getString(cursor.getColumnIndex("_Name"));
						// Stores the chosen table in config in three formats as well as returning
						// it; for code "101" and name "A" the name is "<101-A>" and the names
						// value "101-A".
						configHelper.setTableCode(strTableCode);
						configHelper.setTableName("<"+strTableCode+"-"+strTableName+">");
						configHelper.setTableNames(strTableCode+"-"+strTableName);
						Intent intent = new Intent();
						intent.putExtra("TableCode", strTableCode);
						intent.putExtra("TableName", strTableName);
						Mob_Table_List.this.setResult(RESULT_OK, intent);
						Mob_Table_List.this.finish();
						Mob_Table_List.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else if (handheldType.equals("Cha")) {
						//变更桌号
						if (tableState != 3 && tableState != 4) {
							Intent intent = new Intent();
							intent.putExtra("TableCode",
									cursor.getString(cursor
											.getColumnIndex("_id")));
							Mob_Table_List.this.setResult(RESULT_OK, intent);
							Mob_Table_List.this.finish();
							Mob_Table_List.this.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					} else if (handheldType.equals("Tra")) {
						//转台
						if(tableState!=1 && tableState!=4){
							Intent intent = new Intent();
							intent.putExtra("TableCode",cursor.getString(cursor.getColumnIndex("_id")));
							Mob_Table_List.this.setResult(RESULT_OK, intent);
							Mob_Table_List.this.finish();
							Mob_Table_List.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}else if (handheldType.equals("VipBind")) {
					    //VIP关联桌号
					    if(tableState==3){
					        bindVip(cardNo, cursor.getString(cursor.getColumnIndex("_id")));
					    }
					}else if(handheldType.equals("VipOpen")){
                        //VIP快速开单
					    if(tableState==1){
                            String tableCode = cursor.getString(cursor.getColumnIndex("_id"));
                            String tableName = cursor.getString(cursor.getColumnIndex("_Name"));
                            configHelper.setTableCode(tableCode);
                            configHelper.setTableName("<"+tableCode+"-"+tableName+">");
                            configHelper.setTableNames(tableCode+"-"+tableName);
                            Intent intent = new Intent();
                            intent.setClass(Mob_Table_List.this, Mob_Open_Table.class);
                            intent.putExtra("cardNo", cardNo);
                            // Broadcast before starting the open screen so the receiver registered
                            // for "CLOSE_QUERY_VIP" can close itself.
                            sendBroadcast(new Intent("CLOSE_QUERY_VIP"));
                            startActivity(intent);
                            Mob_Table_List.this.finish();
                            Mob_Table_List.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					    }
					}
				}
			}
		});
		
		//返回事件
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mob_Table_List.this.finish();
				Mob_Table_List.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		
		//刷新事件
		scrollView.pullListener= new ElasticScrollView.PullListener(){

			@Override
			public boolean onLoadMore() {
				if(!configHelper.isSyncFlag()){
					loadDataHand.sendEmptyMessage(2);
					configHelper.setSyncFlag(false);
					syncTable();
				}else{
					loadDataHand.sendEmptyMessage(0);
					showTable();
				}
		    	return false;
			}

			@Override
			public boolean onRefresh() {
				refreshTable();
				return false;
			}
			
		};
		
		//界面切换事件
		llAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvAll;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llAll;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
				
				//刷新
				stateWhere="1=1";
				showTable();
				
			}
		});

		llKX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvKX;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llKX;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
				
				//刷新
				stateWhere="iCurrStateFlg=1";
				showTable();
				
			}
		});

		llZY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvZY;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llZY;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
				
				//刷新
				stateWhere="iCurrStateFlg=3";
				showTable();
				
			}
		});

		llYD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvYD;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llYD;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
				
				//刷新
				stateWhere="iCurrStateFlg=4";
				showTable();
				
			}
		});

		llMD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvMD;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llMD;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);
				
				//刷新
				stateWhere="iCurrStateFlg=5";
				showTable();
				
			}
		});
		llQS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//背景切换
				curTv.setTextColor(getResources().getColor(R.color.gray));
				curTv = tvQS;
				curTv.setTextColor(getResources().getColor(R.color.orange1));
				
				if(curLl!=null)
					curLl.setBackgroundResource(R.drawable.mob_table_state);
				
				curLl = llQS;
				curLl.setBackgroundResource(R.drawable.mob_bg_table_state);

				//刷新
				stateWhere="iCurrStateFlg=2";
				showTable();
				
			}
		});
	}
	
	//区域控件
	public final class AreaHolder {
		public int position;
		public String areaCode;
		public Button btnAreaFilter;
	}
	
	/**
	 * The button's id was set to its list position in getView, so id 0 means "全部" and any other id
	 * indexes areaRows.
	 */
	private class AreaClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// The holder is tagged on the inflated root, which is read here as the button's
			// parent.
			AreaHolder viewHolder=(AreaHolder)((LinearLayout)view.getParent()).getTag();
			if(viewHolder!=null){
				curAreaId=view.getId();
				// Redraws the strip so only the new curAreaId position gets the highlighted
				// background.
				areaAdapter.notifyDataSetChanged();
				
				if(view.getId()==0){
					areaWhere="1=1";
				}else{
					// The code is quoted by sqlEscapeString before going into the SQL text.
					areaWhere = "cAreaID=" + DatabaseUtils.sqlEscapeString(viewHolder.areaCode);
				}
				showTable();
			}
			
		}
		
	}

	// 区域
	public class AreaAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> rows;

		public AreaAdapter(Context context,
				ArrayList<HashMap<String, Object>> rows) {
			mInflater = LayoutInflater.from(context);
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final AreaHolder viewHolder;
			if (convertView == null) {
				viewHolder = new AreaHolder();
				convertView = mInflater
						.inflate(R.layout.table_state_area_filter, null);
				viewHolder.btnAreaFilter = (Button) convertView
						.findViewById(R.id.btnAreaFilter);
				viewHolder.btnAreaFilter.setOnClickListener(areaClickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AreaHolder) convertView.getTag();
			}
			viewHolder.position = position;
			viewHolder.areaCode = (String) rows.get(position).get("cAreaID");
			viewHolder.btnAreaFilter.setText((String) rows.get(position).get(
					"cName"));
			viewHolder.btnAreaFilter.setId(position);

			if (curAreaId == viewHolder.position) {
				viewHolder.btnAreaFilter
						.setBackgroundResource(R.drawable.mob_bg_btn_area);
			} else {
				viewHolder.btnAreaFilter
						.setBackgroundResource(R.drawable.mob_btn_area);
			}

			return convertView;
		}
	}

	// 桌号
	public class TableStateAdapter extends SimpleCursorAdapter {
		private LayoutInflater mInflater;

		public TableStateAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			mInflater = LayoutInflater.from(context);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context ctx, Cursor cur) {
			RelativeLayout v;
			if (view == null) {
				v = (RelativeLayout) mInflater.inflate(
						R.layout.table_state_atea_table, null);
			} else {
				v = (RelativeLayout) view;
			}

			ImageView img = (ImageView) v.findViewById(R.id.imgTable);
			android.view.ViewGroup.LayoutParams params = img
					.getLayoutParams();
			//图片高=屏幕短边/列数/2
			int screenShortSide = ScreenUtil.getInstance().getShortSide();		
			params.height = screenShortSide/col/2;
			img.setLayoutParams(params);

			TextView tvTableName = (TextView) v.findViewById(R.id.tvTable);
			// The value read here is not used.
			cur.getString(cur.getColumnIndex("_id"));
			String tableName = cur.getString(cur.getColumnIndex("_Name"));
			tvTableName.setText(tableName);
			int tableState = Integer.parseInt(cur.getString(cur
					.getColumnIndex("_State")));
			// Flags 1 to 5 each pick one drawable; any other value sets no background.
			switch (tableState) {
			case 1:
				img.setBackgroundResource(R.drawable.xml_tab_kx);
				break;
			case 2:
				img.setBackgroundResource(R.drawable.xml_tab_qs);
				break;
			case 3:
				img.setBackgroundResource(R.drawable.xml_tab_zy);
				break;
			case 4:
				img.setBackgroundResource(R.drawable.xml_tab_yd);
				break;
			case 5:
				img.setBackgroundResource(R.drawable.xml_tab_md);
			}

		}
	}
	
	/**
	 * Binds the member card to the given table through a SOAP request; the reply's first Msg
	 * element text is shown in a dialog whose button closes this screen.
	 */
	protected void bindVip(String cardNo2, String tableCode) {
        MemberCardBindRequest request = new MemberCardBindRequest(cardNo2, tableCode);
        SoapClient client = new SoapClient(request, configHelper, hand);
        // fetchWithRetry is used here, while syncTable uses sendRequest.
        client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element properties) {
                Intent intent = new Intent();
                intent.setClass(Mob_Table_List.this, Mob_Open_Table.class);
                intent.putExtra("cardNo", cardNo);
                sendBroadcast(new Intent("CLOSE_QUERY_VIP"));
                msgDialog.showMessage(properties.getElementsByTagName("Msg")
                        .item(0).getTextContent(), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        msgDialog.dismiss();
                        Mob_Table_List.this.finish();
                    }
                });
            }

            @Override
            public void onError(boolean isNetError, Element properties, IOException error) {
                // When isNetError is true, nothing is shown. A message containing the
                // command_notexit text is replaced with the version tip.
                if (!isNetError) {
                    String tipString = properties.getElementsByTagName("Msg")
                            .item(0).getTextContent();
                    if(tipString.contains(getResources().getString(R.string.command_notexit))){
                        msg.show(getResources().getString(R.string.version_tip));
                    }else{
                        msg.show(tipString);
                    }
                }
            }
        });
    }
	
    @Override
	protected void onDestroy() {
    	loadDataHand.removeMessages(3);
    	if(areaCursor!=null && !areaCursor.isClosed()){
    		areaCursor.close();
    	}
    	if(cursor!=null && !cursor.isClosed()){
    		cursor.close();
    	}
    	db.close();
		super.onDestroy();
	}

    /**
     * Fetches table states; on success writes them to TCB_Point and redraws. On any error the
     * indicator stops and the grid is redrawn from local data, with the server's Msg shown only
     * for non-network errors.
     */
    private void syncTable() {
        RequestConfig request = new RequestConfig();
        SoapClient client = new SoapClient(request, configHelper, hand);
        client.sendRequest(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element properties) {
            	loadDataHand.sendEmptyMessage(0);
                // The returned element is kept as XML text because applyTableChangeViaXml parses
                // it again from this field.
                syncXml = XmlUtils.toXmlString(properties);
                //更新桌位状态
                applyTableChangeViaXml();
                //桌态界面
                showTable();
                Toast.makeText(Mob_Table_List.this,
    	               		getResources().getString(R.string.TableUpOK), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(boolean isNetError, Element properties, IOException error) {
            	loadDataHand.sendEmptyMessage(0);
                if (!isNetError) {
                	msg.show(properties.getElementsByTagName("Msg")
	                            .item(0).getTextContent());
                	showTable();
                } else {
                	showTable();
                }
            }
        });
    }

    /**
     * 根据XML更新表
     */
    private void applyTableChangeViaXml() {

	// 事务
	ArrayList<String> sqlList = new ArrayList<String>();

	String sql = "";

	Document xmlDoc = XmlUtils.parse(syncXml);
	Element xmlRoot = xmlDoc.getDocumentElement();

	NodeList pointList = xmlRoot.getElementsByTagName("PointList").item(0).getChildNodes();

	for (int i = 0; i < pointList.getLength(); i++) {
	    Element pt = (Element) pointList.item(i);
 	    sql = "UPDATE  [TCB_Point] SET  " + 
 	    			" iCurrStateFlg=" + DatabaseUtils.sqlEscapeString(pt.getAttribute("CurrStateFlg")) + " " +
 	    			"WHERE cCode=" + DatabaseUtils.sqlEscapeString(pt.getAttribute("Code"));
	    sqlList.add(sql);
	}
	db.execBatch(sqlList);
    }

    
}
