/*
 * Lets staff add dishes to an order from the local item database, in three views: dishes grouped
 * by level-2 item class, dishes grouped by eight fixed flag categories, and a keyword/T9 search.
 * onCreate calls bindViews, initData and setupListeners in that order, because initData configures
 * views and builds the adapters, and the listeners depend on both. Every quantity change goes
 * through the PosOrderStore in orderManager, followed by refreshAllAdapters, which redraws all
 * three lists and the basket totals. After the first local build, syncFromServer fetches
 * sale-limit and sold-out flags from the server, writes them to TCB_Item, and rebuilds every
 * adapter from the database.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalio.lib.keyboard.binder.KeyboardBinder;
import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.OrderSectionAdapter;
import com.pelribex.adapter.OrderSectionAdapter.OrderItemListener;
import com.pelribex.adapter.SearchItemAdapter;
import com.pelribex.adapter.SearchItemAdapter.SearchItemListener;
import com.pelribex.bean.OrderListItemHolder;
import com.pelribex.bean.OrderListTypeBean;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.pinnedheaderlistview.PinnedHeaderListView;
import com.pelribex.request.RequestParams;
import com.pelribex.server.mobilephone.request.Mob_Request;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity for the add-dishes screen. Each of the three modes pairs a left category list with a
 * right list that has pinned section headers, except search, which shows one flat result group;
 * only one of the three layouts is visible at a time.
 */
@Deprecated
public class Mob_Add_Orderlist_New extends TCSLFragmentActivity
{
	// menu
	private ImageView backButton;
	/**
	 * Opens the order list screen (Mob_My_OrderList) and passes it the iType extra.
	 */
	private TextView submitButton;

	/**
	 * 点菜部分
	 */
	private ViewGroup classTab;
	// 左边菜类List
	private ListView leftClassList;
	// left scrollView定位
	private ScrollView leftClassScroll;
	// 右边菜单List
	private PinnedHeaderListView rightClassList;
	// 点菜部分 整个布局
	private LinearLayout classLayout;
	// 点菜部分Adapter
	private ListTypeAdapter leftClassAdapter;
	/**
	 * Right-hand dish list for class mode; sections match classBeans by index, and rows for each
	 * section come from classItems.
	 */
	private OrderSectionAdapter rightClassAdapter;

	/**
	 * 分类部分
	 */
	// 分类tab
	private ViewGroup orderTypeContainer;
	// 左边菜类List
	private ListView leftTypeList;
	// 右边菜单List
	private PinnedHeaderListView rightTypeList;
	// 分类部分Layout
	private LinearLayout typeLayout;
	// 分类部分Adapter
	private ListTypeAdapter leftTypeAdapter;
	/**
	 * Right-hand dish list for fixed-category mode, built from typeBeans and typeItems.
	 */
	private OrderSectionAdapter rightTypeAdapter;

	/**
	 * 搜索部分
	 */
	// 搜索view
	private ViewGroup searchContainer;
	// 搜索输入框
	private EditText searchEdit;
	// 搜索对话框
	private RelativeLayout searchNameLayout;
	// 搜索内容
	private RelativeLayout searchLayout;
	// 清取消搜索用的按钮
	private Button clearButton;
	/**
	 * Shows the single result group that filterItems puts in searchGroups.
	 */
	private ListView searchList;
	/**
	 * Replaced by a new adapter on every loadSearchItems call, so refreshAllAdapters always
	 * notifies the current one.
	 */
	private SearchItemAdapter searchAdapter;
	// 本地数据库
	private DbHelper database;

	/**
	 * Holds the order's sold rows and totals; every add, quantity change and delete, and the
	 * basket summary, goes through it.
	 */
	private PosOrderStore orderManager;

	/**
	 * 内联键盘
	 */
	private KeyboardBinder keyboardHelper;
	/**
	 * Fixed settings for the custom keyboard that is bound to searchEdit in setupListeners.
	 */
	private KeyboardConfig keyboardConfig;

	// 数据
	private String xmlData;
	/**
	 * Shows messages such as the sold-out warning and server error text.
	 */
	private MessageTip messageToast;
	// 购物篮 总数 总金额
	private TextView pointView;
	/**
	 * Shows the make fee plus the amount of the whole order, prefixed with ￥.
	 */
	private TextView priceView;
	// 同步 按钮
	private ImageView refreshButton;
	// 上层父布局，消除键盘用
	private LinearLayout rootLayout;
	/**
	 * Used to force the system keyboard open after clearing the search, and to hide it on touch
	 * and on tab changes.
	 */
	private InputMethodManager inputMethodManager;
	// tab颜色变换用
	private ViewGroup currentTab;
	// 多界面模式控制
	public int mode = 0;
	/**
	 * Set to false when a left item is clicked. The next onScroll of the matching right list then
	 * skips re-selecting the left item and just sets the flag back to true, so the click's
	 * selection is not overwritten by the scroll it causes.
	 */
	private boolean syncClassScroll = true, syncTypeScroll = true;
	// 最后显示的菜单分类 最后显示的菜单 记录
	private int lastClassIndex = 0;

	/**
	 * Set to true by a left-list click and set back to false on the next finger-down on the right
	 * class list. While true, onScroll does not auto-scroll the left class column.
	 */
	private boolean suppressScroll = false;
	// 右侧菜单触摸时 上一次和最后一次的y值
	private float previousY;
	/**
	 * previousY and lastY hold the last two touch Y values on the right class list; comparing them
	 * gives the drag direction that onScroll uses.
	 */
	private float lastY;
	// 菜单分类
	private ArrayList<OrderListTypeBean> classBeans = new ArrayList<OrderListTypeBean>();
	// 菜单组
	private ArrayList<ArrayList<OrderListItemHolder>> classItems = new ArrayList<ArrayList<OrderListItemHolder>>();

	// 最后显示的菜单分类 最后显示的菜单 记录
	private int lastTypeIndex = 0;
	// 固定分类
	private ArrayList<OrderListTypeBean> typeBeans = new ArrayList<OrderListTypeBean>();
	// 从本地数据库 类型相关菜品
	private ArrayList<ArrayList<OrderListItemHolder>> typeItems = new ArrayList<ArrayList<OrderListItemHolder>>();
	// where条件
	private String whereClause = "Where 1=1";
	// 查询数据的
	private ArrayList<OrderListTypeBean> searchBeans = new ArrayList<OrderListTypeBean>();
	/**
	 * Search results as one group inside an outer list, the shape SearchItemAdapter takes.
	 * filterItems swaps the inner list and leaves searchItems untouched.
	 */
	private ArrayList<ArrayList<OrderListItemHolder>> searchGroups = new ArrayList<ArrayList<OrderListItemHolder>>();
	// 搜索用的全部菜品
	private final ArrayList<OrderListItemHolder> searchItems = new ArrayList<OrderListItemHolder>();
	/**
	 * Reset to 0 by the focus listener; the search tab only requests focus for searchEdit while
	 * this is 0.
	 */
	private int focusState = 0;
	/**
	 * Set to true when the search tab is clicked. The focus listener clears the search text on
	 * focus gain and sets this to false, unless this is true and focusState is 1.
	 */
	private boolean searchFocused = true;

	// 创建Handler
	private Handler handler = new Handler();

	// 点击事件定义
	private OrderItemListener itemChangeListener = new OrderItemListener()
	{
		// First add of a dish from the class or category lists; this path checks for sold-out and
		// set-meal dishes.
		@Override
		public void onAddFirstClick(OrderListItemHolder item)
		{
			changeItemCount(item, true);
		}

		// Raises the quantity of a dish that already has a sold row.
		@Override
		public void onPlusClick(OrderListItemHolder item)
		{
			changeItemCount(item, false);
		}

		@Override
		public void onSubClick(OrderListItemHolder item)
		{
			// item.count is lowered only after the store is updated. At zero or below the sold row is
			// deleted instead of set to 0.
			int mSOLDID = orderManager.findSoldId(item.ItemID);
			// Example: count 2 becomes 1 and the row is updated to quantity 1. Count 1 becomes 0,
			// so the row is deleted and the displayed count becomes 0.
			Double httpData = item.count;
			httpData--;
			if (httpData > 0)
			{
				try
				{
					orderManager.updateQty(mSOLDID, httpData);
					item.count = httpData;
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
				}
			}
			else if (httpData <= 0)
			{
				// The sold id is passed to deleteItem as a string.
				orderManager.deleteItem(mSOLDID + "");
				item.count = httpData;
			}
			refreshAllAdapters();
		}
	};
	// 左侧分类行高
	private int itemHeight = 0;
	/**
	 * Search results offer only a plus button, so this listener decides between a first add and a
	 * further add by asking the store.
	 */
	private SearchItemListener searchItemListener = new SearchItemListener()
	{

		@Override
		public void onPlusClick(OrderListItemHolder item)
		{
			// A dish counts as a first add when the store has no row for it yet. Before a later add
			// and after the first, its count is read back from the store because the search holder
			// does not track it.
			boolean isFirst = !orderManager.hasItem(item.ItemID);
			if (!isFirst)
				item.count = Double.valueOf(orderManager.getQty(item.ItemID));
			// With quick add on, the first add writes the row at once, so reading the quantity
			// afterwards picks it up. When a detail or set-meal screen opens instead, the read
			// happens before that screen returns.
			changeItemCount(item, isFirst);
			if (isFirst)
				item.count = Double.valueOf(orderManager.getQty(item.ItemID));
		}

	};

	// 创建activity时调用
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before bindViews looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_add_orderlist_new_v4);
		bindViews();
		initData();
		setupListeners();
		// Loads the order totals from the store before the status service starts.
		orderManager.refreshTotals();

		// 运行中
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	/**
	 * 复归时 运行中
	 */
	@Override
	protected void onRestart()
	{
		// The status service is started again on both restart and stop.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the static reference that initData sets to this activity.
		currentActivity = null;
		super.onDestroy();
	}

	/**
	 * Set to this activity in initData and set to null in onDestroy.
	 */
	public static Activity currentActivity;

	/**
	 * 本地数据库 获取菜品分类
	 */
	private void loadClassTypes()
	{
		classBeans.clear();
		// 只取 iLevel =2 的分类
		String rawSql = "SELECT [cItemClasID],[cCode],[cName],iLevel,cPItemClasID FROM [TCB_ItemClass] WHERE iLevel =2";
		Cursor cursor = database.rawQuery(rawSql, null);
		try
		{
			// The counter only serves to tell the first row apart so that it can be pre-selected.
			for (int i = 0; cursor.moveToNext(); i++)
			{
				if (i == 0)
				{
					classBeans.add(new OrderListTypeBean(true, cursor.getString(cursor.getColumnIndex("cItemClasID")),
							cursor.getString(cursor.getColumnIndex("cName"))));
				}
				else
				{
					classBeans.add(new OrderListTypeBean(false, cursor.getString(cursor.getColumnIndex("cItemClasID")),
							cursor.getString(cursor.getColumnIndex("cName"))));
				}
			}
		}
		finally
		{
			cursor.close();// 关闭游标
		}
	}

	/**
	 * 消除键盘
	 */
	@Override
	public void onBackPressed()
	{
		// The first back press closes the custom keyboard if it is showing; only when nothing was
		// hidden does the activity handle back as usual.
		if (keyboardHelper == null || !keyboardHelper.hideKeyboard())
		{
			super.onBackPressed();
		}
	}

	/**
	 * 本地数据库- ItemView用 搜索用数据
	 */
	private void loadSearchItems()
	{
		// Rebuilds the search data. There is one header bean named after the current search text,
		// and one group that is initially the full list of dishes.
		searchBeans.clear();
		searchBeans.add(new OrderListTypeBean(false, "", searchEdit.getText().toString()));
		searchGroups.clear();
		searchItems.clear();
		searchGroups.add(searchItems);
		// whereClause is "Where 1=1", so this loads every dish that is not stopped, sorted by
		// keyword.
		String sql = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
				+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,"
				+ "iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView",
				whereClause + " and iStopFlg=0 ",
				"ORDER BY cKeyWD ASC");
		Cursor cursor = database.rawQuery(sql, null);
		try
		{
			while (cursor.moveToNext())
			{
				OrderListItemHolder item = new OrderListItemHolder();
				item.ItemID = cursor.getString(cursor.getColumnIndex("_id"));
				item.cCode = cursor.getString(cursor.getColumnIndex("cCode"));
				item.name = cursor.getString(cursor.getColumnIndex("cName"));
				item.keyWDWord = cursor.getString(cursor.getColumnIndex("cKeyWD"));
				// Stores the keyword's keypad-digit form so that filterItems can match numeric
				// input against it.
				item.keyWDNumber = toT9Code(item.keyWDWord);
				item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
				item.unit = cursor.getString(cursor.getColumnIndex("cUnitName"));
				item.iSetMealFlg = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
				item.iSetMealType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
				item.iSelloutFlg = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
				item.iCountTotal = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
				// 更新 item 显示内容
				if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1)
				{
					item.itemFlag = 0;// 时价
				}
				if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1)
				{
					item.itemFlag = 1;
				}
				if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1)
				{
					item.itemFlag = 2;// 促销
				}
				if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1)
				{
					item.itemFlag = 3;// 推荐
				}
				if (item.iSetMealFlg == 1)
				{
					item.itemFlag = 4;// 套餐
				}
				if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1)
				{
					item.itemFlag = 5;// 限量
				}
				if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1)
				{
					item.itemFlag = 6;// 临时
				}
				if (item.iSelloutFlg == 1)
				{
					item.itemFlag = 7;// 沽清
				}

				searchItems.add(item);
			}
		}
		finally
		{
			cursor.close();
		}
		// Recreated every time, because searchGroups was cleared and refilled above.
		searchAdapter = new SearchItemAdapter(searchItemListener, searchGroups);
		searchList.setAdapter(searchAdapter);
	}

	// 把关键字中的字母转换成手机键盘上的数字
	private String toT9Code(String keyWD)
	{
		// A null or empty keyword gives "", so filterItems can call contains on it without a null
		// check.
		if (TextUtils.isEmpty(keyWD))
			return "";
		StringBuffer mBuff = new StringBuffer();
		char[] mCharArr = keyWD.toCharArray();
		for (char b : mCharArr)
		{
			String mTemp = null;
			if (b >= 'A' && b <= 'Z')
			{
				if (b < 'S')
				{
					// Letters below S fall into groups of three: A–C become 2, and so on up to
					// P–R, which become 7. S has to be added to 7 separately because the 7 key
					// holds four letters; T–V become 8, and W–Z become 9.
					mTemp = "" + ((b - 'A') / 3 + 2);
				}
				else
				{
					switch (b)
					{
						case 'S':
						{
							mTemp = "7";
							break;
						}
						case 'T':
						case 'U':
						case 'V':
						{
							mTemp = "8";
							break;
						}
						default:
						{
							mTemp = "9";
							break;
						}
					}
				}
			}
			else if (b >= 'a' && b <= 'z')
			{
				if (b < 's')
				{
					mTemp = "" + ((b - 'a') / 3 + 2);
				}
				else
				{
					switch (b)
					{
						case 's':
						{
							mTemp = "7";
							break;
						}
						case 't':
						case 'u':
						case 'v':
						{
							mTemp = "8";
							break;
						}
						default:
						{
							mTemp = "9";
							break;
						}
					}
				}
			}
			else
			{
				// Digits and symbols are kept as they are, so digits in a keyword can be matched
				// directly.
				mTemp = String.valueOf(b);
			}
			mBuff.append(mTemp);
		}
		return mBuff.toString();
	}

	/**
	 * Runs one query per class in classBeans and appends each result list, so classItems.get(i)
	 * always belongs to classBeans.get(i). An empty class still adds an empty list to keep the
	 * indexes aligned. Unlike the search holders, these do not get keyword fields.
	 */
	private void loadClassItems()
	{
		classItems.clear();
		for (int i = 0; i < classBeans.size(); i++)
		{
			ArrayList<OrderListItemHolder> itemBeans = new ArrayList<OrderListItemHolder>();
			String sql = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,"
					+ "iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView",
					String.format(" Where cItemClasID='%s' ", classBeans.get(i).id) + " and iStopFlg=0 ",
					"ORDER BY cKeyWD ASC");
			Cursor cursor = database.rawQuery(sql, null);
			try
			{
				while (cursor.moveToNext())
				{
					OrderListItemHolder item = new OrderListItemHolder();
					item.ItemID = cursor.getString(cursor.getColumnIndex("_id"));
					item.cCode = cursor.getString(cursor.getColumnIndex("cCode"));
					item.name = cursor.getString(cursor.getColumnIndex("cName"));
					item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
					item.unit = cursor.getString(cursor.getColumnIndex("cUnitName"));
					item.iSetMealFlg = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
					item.iSetMealType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
					item.iSelloutFlg = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
					item.iCountTotal = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
					// 更新 item 显示内容
					if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1)
					{
						item.itemFlag = 0;// 时价
					}
					if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1)
					{
						item.itemFlag = 1;
					}
					if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1)
					{
						item.itemFlag = 2;// 促销
					}
					if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1)
					{
						item.itemFlag = 3;// 推荐
					}
					if (item.iSetMealFlg == 1)
					{
						item.itemFlag = 4;// 套餐
					}
					if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1)
					{
						item.itemFlag = 5;// 限量
					}
					if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1)
					{
						item.itemFlag = 6;// 临时
					}
					if (item.iSelloutFlg == 1)
					{
						item.itemFlag = 7;// 沽清
					}
					itemBeans.add(item);
				}
			}
			finally
			{
				cursor.close();
			}
			classItems.add(itemBeans);
		}
	}

	/**
	 * 固定的分类
	 */
	private void loadFixedTypes()
	{
		// The order of the eight beans must match the switch cases in loadFixedTypeItems, which
		// pick each category's filter by index. The first bean starts out selected.
		typeBeans.clear();
		typeBeans.add(new OrderListTypeBean(true, "", "推荐菜"));
		typeBeans.add(new OrderListTypeBean(false, "", "促销"));
		typeBeans.add(new OrderListTypeBean(false, "", "新菜"));
		typeBeans.add(new OrderListTypeBean(false, "", "套餐"));
		typeBeans.add(new OrderListTypeBean(false, "", "时价"));
		typeBeans.add(new OrderListTypeBean(false, "", "限量"));
		typeBeans.add(new OrderListTypeBean(false, "", "临时"));
		typeBeans.add(new OrderListTypeBean(false, "", "沽清"));
	}

	/**
	 * 本地数据库- ItemView 扫描 获取各个分类
	 */
	private void loadFixedTypeItems()
	{
		typeItems.clear();
		// Index 0 → recommended, 1 → promotion, 2 → new, 3 → set meal, 4 → current price, 5 →
		// limited, 6 → temporary, 7 → sold out. Each filter is combined with iStopFlg=0.
		String where = "";
		for (int i = 0; i < typeBeans.size(); i++)
		{
			ArrayList<OrderListItemHolder> itemBeans = new ArrayList<OrderListItemHolder>();
			switch (i)
			{
				case 0:
				{
					where = " Where iRecmdFlg=1  ";
					break;
				}
				case 1:
				{
					where = "  Where iPromPrFlg=1  ";
					break;
				}
				case 2:
				{
					where = " Where iNewFlg=1  ";
					break;
				}
				case 3:
				{
					where = " Where iSetMealFlg=1  ";
					break;
				}
				case 4:
				{
					where = " Where iCurPrFlg=1  ";
					break;
				}
				case 5:
				{
					where = " Where iSaleLimitFlg=1  ";
					break;
				}
				case 6:
				{
					where = " Where iTempItemFlg=1  ";
					break;
				}
				case 7:
				{
					where = "  Where iSelloutFlg=1  ";
					break;
				}
			}
			// A dish with several flags appears in each matching category, but its itemFlag still
			// follows the same last-wins order used in loadSearchItems.
			String sql = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,"
					+ "iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView",
					where + " and iStopFlg=0 ",
					"ORDER BY cKeyWD ASC");
			Cursor cursor = database.rawQuery(sql, null);
			try
			{
				while (cursor.moveToNext())
				{
					OrderListItemHolder item = new OrderListItemHolder();
					item.ItemID = cursor.getString(cursor.getColumnIndex("_id"));
					item.cCode = cursor.getString(cursor.getColumnIndex("cCode"));
					item.name = cursor.getString(cursor.getColumnIndex("cName"));
					item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
					item.unit = cursor.getString(cursor.getColumnIndex("cUnitName"));
					item.iSetMealFlg = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
					item.iSetMealType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
					item.iSelloutFlg = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
					item.iCountTotal = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
					// 更新 item 显示内容
					if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1)
					{
						item.itemFlag = 0;// 时价
					}
					if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1)
					{
						item.itemFlag = 1;
					}
					if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1)
					{
						item.itemFlag = 2;// 促销
					}
					if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1)
					{
						item.itemFlag = 3;// 推荐
					}
					if (item.iSetMealFlg == 1)
					{
						item.itemFlag = 4;// 套餐
					}
					if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1)
					{
						item.itemFlag = 5;// 限量
					}
					if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1)
					{
						item.itemFlag = 6;// 临时
					}
					if (item.iSelloutFlg == 1)
					{
						item.itemFlag = 7;// 沽清
					}
					itemBeans.add(item);
				}
			}
			finally
			{
				cursor.close();
			}
			typeItems.add(itemBeans);
		}
	}

	/**
	 * Removes a trailing ".0" from whole prices: 12.0 gives "12", while 12.5 stays "12.5".
	 * Negative values do not match the pattern and keep their ".0".
	 */
	private String formatPrice(Double price)
	{
		return price.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
	}

	/**
	 *  同步 更新点餐内容
	 */
	private void syncFromServer()
	{
		// Fetches the current sale state with retries. On success, the limited and sold-out flags
		// are first cleared on every TCB_Item row, then set again from the reply, so dishes the
		// server no longer lists lose their flags.
		RequestParams paramHelper = new RequestParams();
		(new SoapClient(paramHelper, ConfigHelper, handler)).fetchWithRetry(this, new SoapClient.SoapResultListener()
			{

				@Override
				public void onSuccess(Element element)
				{
					xmlData = XmlUtils.toXmlString(element);
					//先把旧的限量和沽清清空
					ArrayList<String> sqlList = new ArrayList<String>();
					sqlList.add("UPDATE TCB_Item SET iSaleLimitFlg=0");
					// The two resets run as separate batches through ConfigHelper.getDataDb(), the
					// same source that initData stores in database.
					ConfigHelper.getDataDb().execBatch(sqlList);
					sqlList = new ArrayList<String>();
					sqlList.add("UPDATE TCB_Item SET iSelloutFlg=0");
					ConfigHelper.getDataDb().execBatch(sqlList);
					applyServerUpdates();
				}

				@Override
				public void onError(boolean isNetError, Element element, IOException e)
				{
                    // On a network error nothing is shown. Otherwise the text of the first Msg
                    // element in the reply is shown.
                    if(!isNetError){
                        messageToast.show(element.getElementsByTagName("Msg").item(0).getTextContent());
                    }
				}
			});
	}

	/**
	 * Parses the stored xmlData and runs two passes over the children of the first ItemList
	 * element: one for limited dishes, one for sold-out dishes. Any exception is printed and ends
	 * the remaining work. The finally block always rebuilds the adapters, so the lists reflect
	 * whatever reached the database.
	 */
	private void applyServerUpdates()
	{
		try
		{
			Document document = null;
			try
			{
				document = XmlUtils.parse(xmlData);
				Element rootElement = document.getDocumentElement();

				// 更新限量商品
				ArrayList<String> sqlList = new ArrayList<String>();
				// Dishes are matched by cCode rather than by item id.
				NodeList itemSaleLimit = rootElement.getElementsByTagName("ItemList").item(0).getChildNodes();
				for (int i = 0; i < itemSaleLimit.getLength(); i++)
				{
					Element itemNode = ((Element) itemSaleLimit.item(i));
					if ("1".equals(itemNode.getAttribute("iSaleLimitFlg")))
					{
						// BigDecimal checks that the quantity is numeric and writes it without an
						// exponent: "1E+1" becomes "10", while " 5.0 " is trimmed and becomes
						// "5.0". A non-numeric value throws and ends the update.
						String saleQty = new BigDecimal(itemNode.getAttribute("mCurrSaleQty").trim()).toPlainString();
						String sql = "UPDATE TCB_Item SET iSaleLimitFlg=1" + ",mCurrSaleQty="
								+ saleQty + " WHERE cCode='"
								+ itemNode.getAttribute("cCode").replace("'", "''") + "'";
						sqlList.add(sql);
					}
				}
				// The limited batch is executed before the sold-out pass starts, so a failure in
				// the second pass still leaves the limit updates applied.
				database.execBatch(sqlList);

				// 更新沽清商品
				sqlList = new ArrayList<String>();
				NodeList itemSellOut = rootElement.getElementsByTagName("ItemList").item(0).getChildNodes();
				for (int i = 0; i < itemSellOut.getLength(); i++)
				{
					Element itemNode = ((Element) itemSellOut.item(i));
					if ("1".equals(itemNode.getAttribute("iSelloutFlg")))
					{
						String sql = "UPDATE TCB_Item SET iSelloutFlg=1" + " WHERE cCode='"
								+ itemNode.getAttribute("cCode").replace("'", "''") + "'";
						sqlList.add(sql);
					}
				}
				database.execBatch(sqlList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			setupAdapters();
		}
	}

	/**
	 *  获取点餐界面的控件
	 */
	private void bindViews()
	{
		// The back and submit buttons are read into locals and copied to the fields at the end.
		ImageView backButton = (ImageView) findViewById(R.id.add_order_back);
		TextView submitButton = (TextView) findViewById(R.id.add_order_submit);
		classTab = (ViewGroup) findViewById(R.id.add_order_orderclass);
		leftClassList = (ListView) findViewById(R.id.lv_left_class);
		// left scrollView定位
		leftClassScroll = (ScrollView) findViewById(R.id.sv_left_class);
		rightClassList = (PinnedHeaderListView) findViewById(R.id.lv_right_class);
		// 点菜部分 整个布局
		classLayout = (LinearLayout) findViewById(R.id.ll_class);

		orderTypeContainer = (ViewGroup) findViewById(R.id.add_order_ordertype);
		leftTypeList = (ListView) findViewById(R.id.lv_left_type);
		rightTypeList = (PinnedHeaderListView) findViewById(R.id.lv_right_type);
		typeLayout = (LinearLayout) findViewById(R.id.ll_type);
		pointView = (TextView) findViewById(R.id.add_order_point);

		searchContainer = (ViewGroup) findViewById(R.id.add_order_ordersearch);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchList = (ListView) findViewById(R.id.lv_search);
		searchEdit = (EditText) findViewById(R.id.et_search_name);
		searchNameLayout = (RelativeLayout) findViewById(R.id.rl_search_name);
		rootLayout = (LinearLayout) findViewById(R.id.ll_father);
		clearButton = (Button) findViewById(R.id.btn_search_name_clear);
		refreshButton = (ImageView) findViewById(R.id.add_order_refresh);
		priceView = (TextView) findViewById(R.id.add_order_price);

		// The class tab starts out as the highlighted tab, matching mode 0.
		currentTab = classTab;
		this.backButton = backButton;
		this.submitButton = submitButton;
	}

	/**
	 * Reloads the totals and shows the quantity without decimals when it is whole: 3.0 shows "3",
	 * while 2.5 shows "2.5".
	 */
	private void refreshSummary()
	{
		orderManager.refreshTotals();
		if ((int) orderManager.totalQty == orderManager.totalQty)
		{
			pointView.setText((int)orderManager.totalQty + "");
		}else{
			pointView.setText(orderManager.totalQty + "");
		}
		// The price is the double sum of make fee and amount, so it can show as, for example,
		// "￥12.0".
		priceView.setText("￥" + String.valueOf(orderManager.totalMakeFee + orderManager.totalAmount));
	}

	/**
	 * 获取本地数据库， 初始化Adapter
	 */
	private void initData()
	{
		currentActivity = this;
		// 取得数据库
		database = ConfigHelper.getDataDb();
		// 取得类变量 message
		messageToast = new MessageTip(this);
		// 60dp, the height of one left category row.
		itemHeight = ScreenUtil.getInstance().dpToPx(60.0F); // 左侧的点单分类框

		// 设置搜索框默认模式
		if (ConfigHelper.isNumKeyBoard())
		{
			searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchEdit.setHint(R.string.MobAddSearchNum);
		}
		else
		{
			searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			searchEdit.setHint(R.string.MobAddSearch);
		}
		// The order type comes from the launching intent and defaults to 1. It is passed on to the
		// order list screen when the order is submitted.
		itemType = getIntent().getIntExtra("iType", 1);
		// The store must exist before setupAdapters, because the right-hand adapters and
		// refreshSummary use it.
		orderManager = new PosOrderStore(this);
		setupAdapters();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The screen first shows local data; a successful sync then rebuilds every list with the
		// new flags.
		syncFromServer();
	}

	private int itemType;

	/**
	 * 设置菜单Adapter-包括 分类点菜、分类、搜索
	 */
	private void setupAdapters()
	{

		// Rebuilds all three modes from the database. This runs at start-up and after every server
		// update, so any selection is reset to the first category.
		loadClassTypes();
		loadClassItems();
		leftClassAdapter = new ListTypeAdapter(classBeans);
		leftClassList.setAdapter(leftClassAdapter);
		// 按分类数重置左侧ListView高度
		LayoutParams layoutParams = leftClassList.getLayoutParams();
		// Makes the list tall enough to show every class inside its ScrollView; for example, 12
		// classes give 12 × itemHeight pixels. leftClassScroll then handles the scrolling.
		layoutParams.height = (classBeans.size() * itemHeight);
		leftClassList.setLayoutParams(layoutParams);
		rightClassAdapter = new OrderSectionAdapter(ConfigHelper, orderManager, itemChangeListener, classBeans, classItems);
		rightClassList.setAdapter(rightClassAdapter);

		loadFixedTypes();
		loadFixedTypeItems();
		leftTypeAdapter = new ListTypeAdapter(typeBeans);
		leftTypeList.setAdapter(leftTypeAdapter);
		rightTypeAdapter = new OrderSectionAdapter(ConfigHelper, orderManager, itemChangeListener, typeBeans, typeItems);
		rightTypeList.setAdapter(rightTypeAdapter);

		// Reads the current search text for the header, then refreshes the basket totals.
		loadSearchItems();
		refreshSummary(); // 更新计数
	}

	/**
	 *  选中商品后增加件数。 flag 为真显示新增 为假 增加点单数量
	 */
	private void changeItemCount(OrderListItemHolder item, boolean flag)
	{
		if (flag)
		{
			// 首次点击 根据item不同类型，判断是否需要做进一步的判断
			// 如果项目已经处于沽清状态 点击无效果
			if (item.iSelloutFlg == 1)
			{
				messageToast.show("该菜品已经沽清，不能进行加单！");
				return;
			}
			else if (item.iSetMealFlg == 1)
			{// 是否是套餐 需要判定
				// Set meals with price type 1 are rejected; other set meals open the set-meal
				// screen.
				if (item.iSetMealFlg == 1 && item.iSetMealType == 1)
				{// 宴会套餐 不支持
					messageToast.show("不支持宴会套餐，请您去前台操作！");
					return;
				}
				// 首次点击套餐的时候
				Intent intent = new Intent();
				intent.putExtra("cSetMealCode", item.cCode);
				// -1 marks a new set meal with no sold row yet. This uses request code 1, which
				// onActivityResult handles.
				intent.putExtra("iSOLDID", -1);
				intent.setClass(Mob_Add_Orderlist_New.this, Mob_Add_Setmeal.class);
				Mob_Add_Orderlist_New.this.startActivityForResult(intent, 1);
				Mob_Add_Orderlist_New.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else
			{
				//是正常点餐模式
				if (ConfigHelper.isQuickAddOrder())
				{
					// With quick add on, the dish is added straight to the store without a detail
					// screen.
					orderManager.addItem(item.ItemID);
				}
				else
				{
					Intent intent = new Intent();
					// 跳转到普通的显示详情页
					intent.setClass(Mob_Add_Orderlist_New.this, Mob_Request.class);
					intent.putExtra("ItemName", item.name);
					intent.putExtra("Type", "AddOrder");
					intent.putExtra("ItemID", item.ItemID);
					intent.putExtra("SOLDID", "");
					intent.putExtra("SetMealFlg", 0);
					// Request code 3 opens the detail screen for a normal dish; a RESULT_OK
					// refreshes the lists.
					Mob_Add_Orderlist_New.this.startActivityForResult(intent, 3);
					Mob_Add_Orderlist_New.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
		else
		{
			// Finds the sold row and writes count + 1. The in-memory count changes only if the
			// update succeeds; otherwise a data error toast is shown.
			int soldID = orderManager.findSoldId(item.ItemID);
			Double qty = item.count.doubleValue();
			try
			{
				orderManager.updateQty(soldID, qty + 1);
				qty = qty + 1;
				item.count = qty;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
			}
		}
		// This also runs after a detail screen is started; onActivityResult refreshes again when
		// that screen returns OK.
		refreshAllAdapters();
	}

	/**
	 * 更新所有Adapter （增加数量）
	 */
	private void refreshAllAdapters()
	{
		// All three adapters are notified because the same dish can appear in the class, category
		// and search lists.
		rightTypeAdapter.notifyDataSetChanged();
		rightClassAdapter.notifyDataSetChanged();
		searchAdapter.notifyDataSetChanged();
		refreshSummary();  //订单信息更新
	}

	/**
	 * 设置监听
	 */
	private void setupListeners()
	{
		// 刷新服务器上的点单信息
		refreshButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Re-runs the server sync, which clears and reapplies the flags and then rebuilds
				// all lists.
				syncFromServer();
			}
		});

		//清空搜索内容
		clearButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting the text to empty fires the text watcher, which empties the results, and
				// then the system keyboard is forced open.
				searchEdit.setText("");
				inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
			}
		});

		// 监听整体,触摸时关闭键盘
		rootLayout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// Hides the system keyboard on finger-down. Returning false lets the touch
						// carry on to child views.
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						break;
					}
				}
				return false;
			}
		});

		/**
		 * 键盘处理部分开始
		 */
		// 自定义键盘配置
		keyboardConfig = new KeyboardConfig()
		{
			@Override
			public boolean isTextMode()
			{
				return true;
			}

			@Override
			public int getInputType()
			{
				return 0;
			}

			@Override
			public int getTypeIndex()
			{
				return 0;
			}

			@Override
			public int getAlignment()
			{
				return 4;
			}

			@Override
			public int getMaxLength()
			{
				return 10;
			}
		};

		// Binds the number and qwerty layouts as the custom keyboard for searchEdit.
		keyboardHelper = new KeyboardBinder(this);
		// 键盘配置
		keyboardHelper.setKeyboardXmls(new int[] { R.xml.kbd_number, R.xml.kbd_qwerty });

		// 注册控件
		keyboardHelper.register(searchEdit, keyboardConfig);
		//键盘按钮监控事件
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			// 输入的内容发生改变时
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int cnt)
			{
				// Filters on every change, reading the current field text rather than the callback
				// arguments.
				String keyWord = searchEdit.getText().toString();
				// 过滤数据
				filterItems(keyWord);
			}

			// 输入的内容变化的监听，beforeTextChanged在 s 内容变化之前调用
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int cnt)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		/**
		 * 键盘处理部分结束
		 */

		// 获取焦点
		searchNameLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clicking the area around the field is passed on to the field itself.
				searchEdit.performClick();
			}
		});
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Unless searchFocused is true and focusState is 1, gaining focus clears the
				// search text, and both flags are reset.
				if (!searchFocused || focusState != 1)
				{
					if (hasFocus)
					{
						searchEdit.setText("");
					}
					focusState = 0;
					searchFocused = false;
				}
			}
		});
		// Records the Y position of each touch so that onScroll can tell the drag direction: lastY
		// below previousY means the finger is moving up.
		rightClassList.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						previousY = event.getY();
						lastY = event.getY();
						// A new touch ends the suppression that a left-list click set.
						suppressScroll = false;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						previousY = lastY;
						lastY = event.getY();
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						lastY = event.getY();
						break;
					}
				}
				return false;
			}
		});

		// 点菜模式
		classTab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switching tabs hides both the custom keyboard and the system keyboard.
				selectTab(classTab);
				// 影藏键盘
				keyboardHelper.hideKeyboard();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mode = 0;
				typeLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				classLayout.setVisibility(View.VISIBLE);
			}

		});

		// 分类模式
		orderTypeContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTab(orderTypeContainer);
				// 影藏键盘
				keyboardHelper.hideKeyboard();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mode = 1;
				typeLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				classLayout.setVisibility(View.GONE);
			}
		});
		// 搜索模式
		searchContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Entering search mode shows an empty result list until text is typed.
				selectTab(searchContainer);
				searchFocused = true;
				mode = 2;
				typeLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				classLayout.setVisibility(View.GONE);
				if (focusState == 0)
				{
					searchEdit.requestFocus();
				}
				filterItems("");
			}
		});

		// 返回
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the screen with the back slide animation.
				Mob_Add_Orderlist_New.this.finish();
				Mob_Add_Orderlist_New.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// 提交
		submitButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Request code 0; a RESULT_OK return refreshes every list.
				Intent intent = new Intent();
				intent.setClass(Mob_Add_Orderlist_New.this, Mob_My_OrderList.class);
				intent.putExtra("iType", itemType);
				Mob_Add_Orderlist_New.this.startActivityForResult(intent, 0);
				Mob_Add_Orderlist_New.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// Keeps the left class list in step with the right list by selecting the section of the
		// first visible row.
		rightClassList.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3)
			{
				if (syncClassScroll)
				{
					for (int i = 0; i < classBeans.size(); i++)
					{
						if (i == rightClassAdapter.getSection(firstVisibleItem))
						{
							classBeans.get(i).isSelected = true;
						}
						else
						{
							classBeans.get(i).isSelected = false;
						}
					}
					int currectClassIndex = rightClassAdapter.getSection(firstVisibleItem);
					// When the section changes during a drag rather than after a left-list click,
					// the left column moves by one row. Example with itemHeight 120px and a scroll
					// view height of 840px: scrolling down into class 3 gives 840 ≤ (3+4)×120, so
					// the column scrolls down 120px; class 2 gives 720, which is too small, so it
					// does not scroll.
					if (currectClassIndex != lastClassIndex && !suppressScroll)
					{
						// 左侧同步是可见的
						if (leftClassScroll.getHeight() <= ((currectClassIndex + 4) * itemHeight)
								&& lastY < previousY)
						{
							leftClassScroll.scrollBy(0, ScreenUtil.getInstance().dpToPx(60.0F));
						}
						else if (leftClassScroll.getScrollY() >= ((currectClassIndex - 5) * itemHeight)
								&& lastY > previousY)
						{
							leftClassScroll.scrollBy(0, -ScreenUtil.getInstance().dpToPx(60.0F));
						}
						leftClassAdapter.notifyDataSetChanged();
					}
					lastClassIndex = rightClassAdapter.getSection(firstVisibleItem);
				}
				else
				{
					// Skips exactly one callback after a left-list click, then allows syncing
					// again.
					syncClassScroll = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

		});
		// Same selection syncing for the category list, but without auto-scrolling, because that
		// left list is not inside the ScrollView.
		rightTypeList.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3)
			{
				if (syncTypeScroll)
				{
					for (int i = 0; i < typeBeans.size(); i++)
					{
						if (i == rightTypeAdapter.getSection(firstVisibleItem))
						{
							typeBeans.get(i).isSelected = true;
						}
						else
						{
							typeBeans.get(i).isSelected = false;
						}
					}
					if (rightTypeAdapter.getSection(firstVisibleItem) != lastTypeIndex)
					{
						leftTypeAdapter.notifyDataSetChanged();
					}
					lastTypeIndex = rightTypeAdapter.getSection(firstVisibleItem);
				}
				else
				{
					syncTypeScroll = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

		});
	}

	// 改变点击样式
	public void selectTab(ViewGroup tab)
	{
		// A tab's child 0 is its label and child 1 its indicator; the old tab is reset before the
		// new one is highlighted.
		if (currentTab != null && tab != currentTab)
		{
			((TextView) currentTab.getChildAt(0)).setTextColor(getResources().getColor(R.color.table_state_text_normal));
			currentTab.getChildAt(1).setVisibility(View.GONE);
		}
		((TextView) tab.getChildAt(0)).setTextColor(getResources().getColor(R.color.table_state_text_focus));
		tab.getChildAt(1).setVisibility(View.VISIBLE);
		currentTab = tab;
	}

	/**
	 * An empty filter gives an empty result. Otherwise a dish matches if its keypad digits or code
	 * contain the filter, or its lowercased keyword contains the filter. Example: keyword "GBJD"
	 * matches "425" through the digits "4253", and "gb" through the lowercased keyword.
	 */
	private void filterItems(String filter)
	{
		searchGroups.clear();

		ArrayList<OrderListItemHolder> filterList = new ArrayList<OrderListItemHolder>();
		if (!filter.equals(""))
		{
			for (OrderListItemHolder item : searchItems)
			{
				if (item.keyWDNumber.contains(filter) || item.cCode.contains(filter))
				{
					filterList.add(item);
				}
				else if (item.keyWDWord != null && item.keyWDWord.toLowerCase().contains(filter))
				{
					filterList.add(item);
				}
			}
		}
		// The full searchItems list is not changed, so later filters start from all dishes again.
		searchGroups.add(filterList);
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Request codes 0 (order list), 1 (set meal) and 3 (dish detail) refresh every list on
	 * RESULT_OK; other results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 0:
				if (resultCode == RESULT_OK)
				{
					refreshAllAdapters();
				}
				break;
			case 1:
				if (resultCode == RESULT_OK)
				{
					refreshAllAdapters();
				}
				break;
			case 3:
				if (resultCode == RESULT_OK)
				{
					refreshAllAdapters();
				}
				break;
		}
	}

	/**
	 * Left category column used in both class and category modes. Clicking an entry selects it and
	 * jumps the matching right list to that category's header.
	 */
	private class ListTypeAdapter extends BaseAdapter
	{
		private ArrayList<OrderListTypeBean> item;
		private LayoutInflater mInflater;

		public ListTypeAdapter(ArrayList<OrderListTypeBean> items)
		{
			item = items;
			mInflater = LayoutInflater.from(Mob_Add_Orderlist_New.this);
		}

		@Override
		public int getCount()
		{
			return item.size();
		}

		@Override
		public Object getItem(int position)
		{
			return item.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.left_item, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The row's bean is stored as a tag so the click handler knows which category was
			// clicked.
			holder.nameView.setTag(item.get(position));
			holder.nameView.setText(item.get(position).name);

			// A selected row gets a white background and dark text; other rows get the normal
			// background and grey text.
			if (item.get(position).isSelected)
			{
				holder.nameView.setBackgroundColor(getResources().getColor(R.color.white));
				holder.nameView.setTextColor(Color.parseColor("#333333"));
				holder.nameView.setPadding(ScreenUtil.getInstance().dpToPx(20.0F), 0, 0, 0);
			}
			else
			{
				holder.nameView.setBackgroundDrawable((getResources().getDrawable(R.drawable.normal_left)));
				holder.nameView.setTextColor(Color.parseColor("#7a7a7a"));
				holder.nameView.setPadding(ScreenUtil.getInstance().dpToPx(20.0F), 0, 0, 0);
			}

			holder.nameView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int count = 0;
					 // Stops onScroll from auto-scrolling the left column while the right list
					 // jumps.
					 suppressScroll=true;
					OrderListTypeBean tag = (OrderListTypeBean) v.getTag();
					if (mode == 0)
					{
						// Stops the next scroll callback from overwriting the selection just made.
						syncClassScroll = false;
						for (OrderListTypeBean bean : classBeans)
						{
							if (bean == tag)
							{
								bean.isSelected = true;
							}
							else
							{
								bean.isSelected = false;
							}
							leftClassAdapter.notifyDataSetChanged();

						}

						// Each earlier section takes up its items plus one header row. Example:
						// the first two sections have 3 and 5 dishes, so clicking the third class
						// gives (3+1)+(5+1) = 10, which is the position of its header.
						for (int i = 0; i < classBeans.indexOf(tag); i++)
						{
							count += rightClassAdapter.computeItemCount(i) + 1;
						}
						rightClassList.setSelection(count);
					}
					else
					{
						// Mode 1, and any mode other than 0, uses the type lists.
						syncTypeScroll = false;
						for (OrderListTypeBean bean : typeBeans)
						{
							if (bean == tag)
							{
								bean.isSelected = true;
							}
							else
							{
								bean.isSelected = false;
							}
							leftTypeAdapter.notifyDataSetChanged();
						}

						for (int i = 0; i < typeBeans.indexOf(tag); i++)
						{
							count += rightTypeAdapter.computeItemCount(i) + 1;
						}
						rightTypeList.setSelection(count);
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches the name view of a recycled row.
		 */
		class ViewHolder
		{
			TextView nameView;
		}
	}

}
