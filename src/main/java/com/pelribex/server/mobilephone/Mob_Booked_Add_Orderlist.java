/*
 * Lets a user add dishes to an existing order, reading dishes from the local data database into
 * three views: dishes grouped by level-2 class, dishes grouped by eight fixed flag types, and a
 * flat list filtered by typed text or price. reloadViewAdapter rebuilds all group and item lists
 * and their adapters. The adapters hold those lists by reference, so the filters change childArray
 * in place and then only notify. Each row's add, plus and minus keys change the order that
 * orderCart holds for rvId and then call notifyViewAdapter, which redraws the rows and the count
 * badge. Scrolling a right-hand list moves the highlight on its left menu, and tapping a left
 * entry jumps the right list to that section. The refresh key fetches sale-limit and sell-out
 * flags from the server, writes them to the item table and reloads every list.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.dalvalio.lib.keyboard.binder.KeyboardBinder;
import com.pelribex.OnlineRvManager;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.pinnedheaderlistview.PinnedHeaderAdapter;
import com.pelribex.pinnedheaderlistview.PinnedHeaderListView;
import com.pelribex.request.RequestParams;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 已点菜单活动类
 *
 */
@Deprecated
public class Mob_Booked_Add_Orderlist extends TCSLFragmentActivity {
    private Button btn_back; // 顶部返回按钮
    private Button btn_orderList; // 订单列表按钮
    private LinearLayout ll_father; // 父布局
    private LinearLayout ll_class; // 分类布局
    private LinearLayout ll_left_menu; // 类型布局
    private RelativeLayout rl_search; // 搜索布局
    private RelativeLayout rl_search_name; // 按名称搜索布局
    private RelativeLayout rl_search_price; // 按价格搜索布局
    private MarqueeText tv_title; // 标题
    private TextView tv_tip; // 已点数量标记
    private Button btn_class; // 分类按钮
    private Button btn_type; // 类型按钮
    private Button btn_search; // 搜索按钮
    private Button btn_refresh; // 刷新
    private Button btn_search_name_clear; // 清空名称button
    private Button btn_search_price_clear; // 清空价格button
    private ListView lv_class; // 分类左侧列表
    private ListView lv_type; // 类型左侧列表
    private ScrollView sv_class; // 左侧滚动栏
    private PinnedHeaderListView lv_right_class; // 分类右侧列表
    private PinnedHeaderListView lv_right_type; // 类型右侧列表
    private PinnedHeaderListView lv_search; // 搜索中的右侧列表
    private EditText et_name; // 搜索中的输入框
    /**
     * Price search box; its text is matched as a substring of each dish's formatted price string.
     */
    private EditText et_price;
    private LeftMenuAdapter classAdapter; // 分类左侧列表适配器
    private LeftMenuAdapter typeAdapter; // 左侧列表适配器
    private GroupedListAdapter classRightadapter; // 分类右侧列表适配器
    private GroupedListAdapter typeRightadapter; // 类型右侧列表适配器
    private GroupedListAdapter searchAdapter; // 查询列表适配器
    /**
     * lastY is the latest touch Y on the right class list and preLastY the one before it; lastY <
     * preLastY means the finger is moving up.
     */
    private float lastY, preLastY; // 用于判断滑动方向：上或下
    /**
     * Read by the left-menu tap handler: 0 jumps the class list, and any other value jumps the
     * type list.
     */
    public int currFlag = 0; // 0 分类模式 ；1 类型模式 2 查询模式
    /**
     * Request codes handled in onActivityResult; both, like request code 0, only trigger
     * notifyViewAdapter on RESULT_OK.
     */
    private static final int SEARCH_ITEM = 1;
    private static final int ADD_ORDER = 3;
    /**
     * rvId keys every cart call; table_name is only appended to the title.
     */
    private String rvId, table_name;
    /**
     * Raw XML of the last successful sync, kept so update() can parse it after the flags have been
     * reset.
     */
    private String xml;
    private MessageTip messageHelper;
    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper; it is
     * handed to SoapClient.
     */
    private Handler handler = new Handler();
    private InputMethodManager manager;
    /**
     * Cart for the order: loadSummary refreshes totalQty, and each row calls hasItem, getItemQty,
     * getItemId, addItem, updateQty or deleteItem with rvId or a cart line id.
     */
    private OnlineRvManager orderCart;
    /**
     * Set to the app's data database in initData; every local query and flag update in this class
     * runs through it.
     */
    private DbHelper db;
    private ArrayList<CategoryEntry> classGroup = new ArrayList<>(); // 左侧分类list
    /**
     * classChild.get(i) holds the dishes of classGroup.get(i); the two lists are rebuilt together
     * and must stay the same size, because GroupedListAdapter indexes both by section.
     */
    private ArrayList<ArrayList<DishItem>> classChild = new ArrayList<>(); // 右侧分类list
    private ArrayList<CategoryEntry> typeGroup = new ArrayList<>(); // 类型list
    /**
     * typeChild.get(i) holds the dishes for typeGroup.get(i), in the same index order.
     */
    private ArrayList<ArrayList<DishItem>> typeChild = new ArrayList<>(); // 栅格list

    /**
     * Never reassigned in this class, so the search cache loads every dish that is not stopped;
     * the string begins the WHERE clause.
     */
    private String queryCondition = "Where 1=1"; // 查询条件
    private ArrayList<CategoryEntry> groupArray = new ArrayList<>(); // 查询列表的组
    /**
     * Its only element is at first mList itself, and after any filter it is a new list of matches;
     * searchAdapter reads it in place.
     */
    private ArrayList<ArrayList<DishItem>> childArray = new ArrayList<>(); // 查询右侧栅格内容

    /**
     * Every searchable dish, loaded by getQueryItem; the filters scan it but never change it.
     */
    private ArrayList<DishItem> mList = new ArrayList<>();
    /**
     * One config object shared by both search boxes when they are registered with the keyboard
     * binder.
     */
    private KeyboardConfig config;
    /**
     * Pixel size of 60dp, used as the height of one left-menu row both to size lv_class and for
     * the auto-scroll thresholds.
     */
    private int childNum = 0;
    /**
     * Set false by a left-menu tap, so the next onScroll of the class list skips its highlight
     * update and only sets the flag back to true.
     */
    private boolean scrollable_class = true;
    private boolean scrollable_type = true;
    /**
     * Section that was at the top on the last class scroll callback; a change of section is what
     * triggers a redraw of the left highlight.
     */
    private int posTag_class = 0;
    private int posTag_type = 0;
    /**
     * Set true by a left tap and cleared only by ACTION_DOWN on the right class list, so the left
     * ScrollView does not auto-scroll until the user touches the right list again.
     */
    private boolean justScroll = false; // 由左侧菜单点击引起的滚动
    /**
     * 0 when the name box last handled a focus change, 1 when the price box did; btn_search gives
     * focus back to that box.
     */
    private int focusTag = 0;
    /**
     * While it is true and focusTag is 1, the name box focus handler does nothing; a focus change
     * in either box that gets past that check sets it false.
     */
    private boolean searchEntered = true; // 刚切换到查询模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_booked_add_orderlist);
        getViewById();
        initData();
        setListener();
        // Reloads cart totals once more; reloadViewAdapter, run from initData, already did this
        // through refreshTotal.
        orderCart.loadSummary(rvId);
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
    }

    @Override
    protected void onRestart() {
        // The status service is started in onCreate, onRestart and onStop alike.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onStop();
    }


    /**
     * 查询分类数据库
     */
    private void getClassItem() {
        // Only classes with iLevel = 2 become groups; the list is cleared first, so a reload does
        // not add duplicates.
        classGroup.clear();
        String sql = "SELECT [cItemClasID],[cCode],[cName],iLevel,cPItemClasID FROM [TCB_ItemClass] WHERE iLevel =2";
        Cursor cursor_classGroup = db.query(sql, null);
        int cursorCount = 0;
        try {
            while (cursor_classGroup.moveToNext()) {
                // The first row returned starts selected so the left class menu opens with it
                // highlighted; all later rows start unselected.
                if (0 == cursorCount) {
                    CategoryEntry classEntry = new CategoryEntry(true, cursor_classGroup.getString(cursor_classGroup.getColumnIndex("cItemClasID")), cursor_classGroup.getString(cursor_classGroup.getColumnIndex("cName")));
                    classGroup.add(classEntry);
                } else {
                    CategoryEntry classEntry = new CategoryEntry(false, cursor_classGroup.getString(cursor_classGroup.getColumnIndex("cItemClasID")), cursor_classGroup.getString(cursor_classGroup.getColumnIndex("cName")));
                    classGroup.add(classEntry);
                }
                cursorCount++;
            }
        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            cursor_classGroup.close();
        }
    }

    /**
     * 根据名称搜索
     */
    private void getQueryItem() {
        groupArray.clear();
        // The single search header is named after whatever the name box holds at load time, which
        // is empty on the first load.
        groupArray.add(new CategoryEntry(false, "", et_name.getText().toString()));
        childArray.clear(); // 右侧栅格内容的list
        mList.clear();
        // childArray briefly holds mList itself, so the adapter shows every loaded dish until a
        // filter replaces that entry with a new match list.
        childArray.add(mList);
        // Same columns as the class and type queries, but with no class or flag filter; rows are
        // sorted by keyword.
        String strSQL = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView",   // 从ItemView中取出数据并去除掉重复
                queryCondition + " and iStopFlg=0 ", "ORDER BY cKeyWD ASC");
        Cursor cursor = db.query(strSQL, null);
        try {
            while (cursor.moveToNext()) {
                DishItem item = new DishItem();
                item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
                item.code = cursor.getString(cursor.getColumnIndex("cCode"));
                item.name = cursor.getString(cursor.getColumnIndex("cName"));
                item.keyword = cursor.getString(cursor.getColumnIndex("cKeyWD"));
                // Only search items get keyword and t9Code; the class and type lists leave both at
                // their defaults. Example: keyword "Rou" gives "768".
                item.t9Code = getT9Code(item.keyword);   // 加入T9检索
                double price = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
                item.price = formatPrice(price);
                item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
                item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                item.currSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
                // The flag checks run in a fixed order and each later match overwrites markType,
                // so exactly one badge is chosen with sold out ranked highest: a dish that is new
                // (1) and sold out gets 7. With no flag set, markType stays -1 and no badge is
                // shown.
                if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
                    item.markType = 0;
                }
                if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1) {
                    item.markType = 1;
                }
                if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
                    item.markType = 2;
                }
                if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
                    item.markType = 3;
                }
                // Set meal is taken from the already-read setMealFlag instead of the cursor
                // column.
                if (item.setMealFlag == 1) {
                    item.markType = 4;
                }
                if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                    item.markType = 5;
                }
                if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
                    item.markType = 6;
                }
                if (item.selloutFlag == 1) {
                    item.markType = 7;
                }
                mList.add(item);
            }
        } finally {
            cursor.close();
        }
        // A new adapter is built on every load; it replaces the one the filters notified before.
        searchAdapter = new Mob_Booked_Add_Orderlist.GroupedListAdapter(this.groupArray, this.childArray);
        lv_search.setAdapter(searchAdapter);
    }

    /**
     * 将字母转化为T9数字
     */
    private String getT9Code(String s) {
        String charCode;
        // Null or empty input returns "".
        if (TextUtils.isEmpty(s)) {
            charCode = "";
        } else {
            StringBuffer sb = new StringBuffer();
            // Each letter maps to its phone keypad digit, and every other char is copied as is, so
            // digits inside a keyword stay searchable.
            for (char chars : s.toCharArray()) {
                String num;
                // 大写
                if (chars >= 65 && chars <= 90) {
                    if (chars < 83) {  // S、T、U、V最特别，单独处理
                        num = 2 + (chars - 65) / 3 + "";
                    } else {
                        // 'S' (83) joins P, Q and R on 7, 'T'..'V' give 8, and 'W'..'Z' fall to
                        // default 9.
                        switch (chars) {
                            case 83:
                                num = "7";
                                break;
                            case 84:
                            case 85:
                            case 86:
                                num = "8";
                                break;
                            default:
                                num = "9";
                        }
                    }
                } else if (chars >= 97 && chars <= 122) { // 小写
                    if (chars < 115) {
                        num = 2 + (chars - 97) / 3 + "";
                    } else {
                        switch (chars) {
                            case 115:
                                num = "7";
                                break;
                            case 116:
                            case 117:
                            case 118:
                                num = "8";
                                break;
                            default:
                                num = "9";
                        }
                    }
                } else {  //不是英文的话直接转换
                    // Digits, Chinese and other chars pass through unchanged, so "ab1" gives
                    // "221".
                    num = chars + "";
                }
                sb.append(num);
            }
            AppLog.log("keywd", sb.toString());
            charCode = sb.toString();  //将数字转换成字符串
        }
        return charCode;
    }

    /**
     * 根据分组获取该组内容
     */
    private void getClassChild() {
        // Runs one query per class group, so classGroup must be loaded first; classChild gets one
        // list per group, in the same order.
        classChild.clear();
        for (int i = 0; i < this.classGroup.size(); i++) {
            ArrayList<DishItem> tempArray = new ArrayList<>();
            String sql = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView",   // 从ItemView中取出数据并去除掉重复
                    String.format(" Where cItemClasID='%s' ", String.valueOf(this.classGroup.get(i).classId).replace("'", "''")) + " and iStopFlg=0 ", "ORDER BY cKeyWD ASC");
            Cursor dishCursor = this.db.query(sql, null);
            try {
                while (dishCursor.moveToNext()) {
                    DishItem item = new DishItem();
                    item.itemId = dishCursor.getString(dishCursor.getColumnIndex("_id"));
                    item.code = dishCursor.getString(dishCursor.getColumnIndex("cCode"));
                    item.name = dishCursor.getString(dishCursor.getColumnIndex("cName"));
                    double price = dishCursor.getDouble(dishCursor.getColumnIndex("mStdPr"));
                    item.price = formatPrice(price);
                    item.unitName = dishCursor.getString(dishCursor.getColumnIndex("cUnitName"));
                    item.setMealFlag = dishCursor.getInt(dishCursor.getColumnIndex("iSetMealFlg"));
                    item.setMealPriceType = dishCursor.getInt(dishCursor.getColumnIndex("iSetMealPrType"));
                    item.selloutFlag = dishCursor.getInt(dishCursor.getColumnIndex("iSelloutFlg"));
                    item.currSaleQty = dishCursor.getInt(dishCursor.getColumnIndex("mCurrSaleQty"));
                    // Same badge order as getQueryItem: the last matching flag wins, so sold out
                    // overrides everything.
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iCurPrFlg")) == 1) {
                        item.markType = 0;
                    }
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iNewFlg")) == 1) {
                        item.markType = 1;
                    }
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iPromPrFlg")) == 1) {
                        item.markType = 2;
                    }
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iRecmdFlg")) == 1) {
                        item.markType = 3;
                    }
                    if (item.setMealFlag == 1) {
                        item.markType = 4;
                    }
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                        item.markType = 5;
                    }
                    if (dishCursor.getInt(dishCursor.getColumnIndex("iTempItemFlg")) == 1) {
                        item.markType = 6;
                    }
                    if (item.selloutFlag == 1) {
                        item.markType = 7;
                    }
                    tempArray.add(item);
                }
            } finally {
                dishCursor.close();
            }
            // Added after the cursor loop, so a class with no dishes still gets an empty list and
            // the indexes stay aligned.
            this.classChild.add(tempArray);
        }
    }

    /**
     * 添加类型数据
     */
    private void getTypeGroup() {
        // The eight entries are fixed, and their order must match the switch in getTypeChild,
        // which picks each group's flag column by index.
        typeGroup.clear();
        // 1推荐菜 2促销 3新菜 4套餐 5时价 6限量 7临时 8沽清
        this.typeGroup.add(new CategoryEntry(true, "", "推荐菜"));
        this.typeGroup.add(new CategoryEntry(false, "", "促销"));
        this.typeGroup.add(new CategoryEntry(false, "", "新菜"));
        this.typeGroup.add(new CategoryEntry(false, "", "套餐"));
        this.typeGroup.add(new CategoryEntry(false, "", "时价"));
        this.typeGroup.add(new CategoryEntry(false, "", "限量"));
        this.typeGroup.add(new CategoryEntry(false, "", "临时"));
        this.typeGroup.add(new CategoryEntry(false, "", "沽清"));
    }

    /**
     * 根据分组填充数据
     */
    private void getTypeChild() {
        // Builds one dish list per type entry, each query filtered on the one flag column for that
        // index, in the same order as the labels in getTypeGroup: index 0 uses iRecmdFlg and index
        // 7 uses iSelloutFlg.
        typeChild.clear();
        String sql = "";
        for (int i = 0; i < this.typeGroup.size(); i++) {
            ArrayList<DishItem> tempArray = new ArrayList<>();
            switch (i) {
                case 0:
                    sql = " Where iRecmdFlg=1  ";
                    break;
                case 1:
                    sql = "  Where iPromPrFlg=1  ";
                    break;
                case 2:
                    sql = " Where iNewFlg=1  ";
                    break;
                case 3:
                    sql = " Where iSetMealFlg=1  ";
                    break;
                case 4:
                    sql = " Where iCurPrFlg=1  ";
                    break;
                case 5:
                    sql = " Where iSaleLimitFlg=1  ";
                    break;
                case 6:
                    sql = " Where iTempItemFlg=1  ";
                    break;
                case 7:
                    sql = "  Where iSelloutFlg=1  ";
                    break;
            }
            // A dish with several flags appears in every matching type section, while dishes with
            // iStopFlg not 0 appear in none.
            String strSQL = String.format("%s %s %s", "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView",   // 从ItemView中取出数据并去除掉重复
                    sql + " and iStopFlg=0 ", "ORDER BY cKeyWD ASC");
            Cursor cursor = this.db.query(strSQL, null);
            try {
                while (cursor.moveToNext()) {

                    DishItem item = new DishItem();

                    item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
                    item.code = cursor.getString(cursor.getColumnIndex("cCode"));
                    item.name = cursor.getString(cursor.getColumnIndex("cName"));
                    double price = cursor.getDouble(cursor.getColumnIndex("mStdPr"));
                    item.price = formatPrice(price);
                    item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                    item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                    item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
                    item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                    item.currSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
                    // Badge chosen as in getQueryItem; for example, a recommended dish that is
                    // also sale-limited shows the limit badge (5) inside the recommended section.
                    if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
                        item.markType = 0;
                    }
                    if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1) {
                        item.markType = 1;
                    }
                    if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
                        item.markType = 2;
                    }
                    if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
                        item.markType = 3;
                    }
                    if (item.setMealFlag == 1) {
                        item.markType = 4;
                    }
                    if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                        item.markType = 5;
                    }
                    if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
                        item.markType = 6;
                    }
                    if (item.selloutFlag == 1) {
                        item.markType = 7;
                    }
                    tempArray.add(item);
                }
            } finally {
                cursor.close();
            }
            // Added even when empty, so typeChild always has eight lists matching typeGroup.
            this.typeChild.add(tempArray);
        }
    }


    private String formatPrice(Double num) {
        // Drops a trailing ".0" from Double.toString, so 12.0 becomes "12" and 12.5 stays "12.5";
        // the same string is shown on rows and matched by filterByPrice.
        return num.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
    }

    /**
     * 从服务器获取菜品
     */
    private void syncItems() {
        RequestParams params = new RequestParams();

        // fetchWithRetry gets the activity, and SoapClient gets the handler; the reply arrives
        // through the listener below.
        new SoapClient(params, app, handler)
                .fetchWithRetry(this, new SoapClient.SoapResultListener() {
                    @Override
                    public void onSuccess(Element element) {
                        // Kept in the field so update() can parse the same reply.
                        xml = XmlUtils.toXmlString(element);
                        ArrayList<String> sqlList = new ArrayList<>();
                        // Both flags are cleared for every item before update() sets them again
                        // from the reply, so an item absent from the new list loses its limit or
                        // sold-out state.
                        sqlList.add("UPDATE TCB_Item SET iSaleLimitFlg=0");
                        app.getDataDb().execBatch(sqlList);
                        ArrayList<String> sqlList2 = new ArrayList<>();
                        sqlList2.add("UPDATE TCB_Item SET iSelloutFlg=0");
                        app.getDataDb().execBatch(sqlList2);
                        update();
                    }

                    @Override
                    public void onError(boolean isNetError, Element ele, IOException e) {
                        // Only a server-side error shows its Msg text; for network errors nothing
                        // is shown here.
                        if (!isNetError) {
                            messageHelper.show(ele.getElementsByTagName("Msg").item(0).getTextContent());
                        }
                    }
                });


    }

    /**
     * 更新菜品信息
     */
    private void update() {

        try {
            try {
                // Parses the reply kept by syncItems; items are read from the children of the
                // first ItemList element.
                Element root = XmlUtils.parse(xml).getDocumentElement();
                ArrayList<String> sqlList = new ArrayList<>();
                NodeList itemsList = root.getElementsByTagName("ItemList").item(0).getChildNodes();
                for (int i = 0; i < itemsList.getLength(); i++) {
                    Element itemEle = (Element) itemsList.item(i);
                    // Only items whose iSaleLimitFlg attribute is exactly "1" get the flag and
                    // their mCurrSaleQty, matched by cCode; quotes are doubled so the values stay
                    // inside the SQL literals.
                    if ("1".equals(itemEle.getAttribute("iSaleLimitFlg"))) { // 限量
                        sqlList.add("UPDATE TCB_Item SET iSaleLimitFlg=1,mCurrSaleQty='" + itemEle
                                .getAttribute("mCurrSaleQty").replace("'", "''") + "' WHERE cCode='" + itemEle
                                .getAttribute("cCode").replace("'", "''") + "'");
                    }
                }
                // Limits are written in one batch, and then sold-out flags are collected from the
                // same node list a second time.
                this.db.execBatch(sqlList);

                ArrayList<String> sqlList2 = new ArrayList<>();
                NodeList items = root.getElementsByTagName("ItemList").item(0).getChildNodes();
                for (int i = 0; i < items.getLength(); i++) {
                    Element itemEle = (Element) items.item(i);
                    if ("1".equals(itemEle.getAttribute("iSelloutFlg"))) {  // 沽清
                        sqlList2.add("UPDATE TCB_Item SET iSelloutFlg=1 WHERE cCode='" + itemEle
                                .getAttribute("cCode").replace("'", "''") + "'");
                    }
                }
                this.db.execBatch(sqlList2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            // Runs in finally, so the lists are reloaded from the database even when parsing
            // fails.
            reloadViewAdapter();
        }
    }

    private void getViewById() {
        // 顶部标题栏
        btn_back = ((Button) findViewById(R.id.btnServerMain));
        tv_title = ((MarqueeText) findViewById(R.id.tvAddOrder));
        btn_orderList = (Button) findViewById(R.id.btnOrderList);
        // 分类
        btn_class = (Button) findViewById(R.id.btn_class);
        lv_class = (ListView) findViewById(R.id.lv_left_class);
        sv_class = (ScrollView) findViewById(R.id.sv_left_class);

        lv_right_class = (PinnedHeaderListView) findViewById(R.id.lv_right_class);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);

        // 类型
        btn_type = (Button) findViewById(R.id.btn_type);
        lv_type = (ListView) findViewById(R.id.lv_left_type);
        lv_right_type = (PinnedHeaderListView) findViewById(R.id.lv_right_type);
        // ll_left_menu holds the type menu, not the class menu; the tab keys switch it and
        // ll_class between shown and hidden.
        ll_left_menu = (LinearLayout) findViewById(R.id.ll_type);

        //已点tips
        tv_tip = (TextView) findViewById(R.id.tv_tip_point);

        // 查询
        btn_search = (Button) findViewById(R.id.btn_search);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        lv_search = (PinnedHeaderListView) findViewById(R.id.lv_search);

        et_name = (EditText) findViewById(R.id.et_search_name);
        et_price = (EditText) findViewById(R.id.et_search_price);

        rl_search_name = (RelativeLayout) findViewById(R.id.rl_search_name);
        rl_search_price = (RelativeLayout) findViewById(R.id.rl_search_price);

        ll_father = (LinearLayout) findViewById(R.id.ll_father);

        // 清空button
        btn_search_name_clear = (Button) findViewById(R.id.btn_search_name_clear);
        btn_search_price_clear = (Button) findViewById(R.id.btn_search_price_clear);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
    }

    private void refreshTotal() {
        // Reloads the cart totals for rvId before totalQty is read.
        this.orderCart.loadSummary(rvId);
        int totalNum = (int) this.orderCart.totalQty;
        // Whole totals print without decimals: 3.0 shows "3", while 2.5 shows "2.5".
        if (totalNum == this.orderCart.totalQty) {
            tv_tip.setText(totalNum + "");
        } else {
            tv_tip.setText(this.orderCart.totalQty + "");
        }
    }

    private void initData() {
        // Both extras come from the launching intent; TableName must be present, since equals is
        // called on it below.
        rvId = this.getIntent().getStringExtra("RvID");
        table_name = this.getIntent().getStringExtra("TableName");
        messageHelper = new MessageTip(this);

        // One left-menu row height in pixels, used for lv_class height and the auto-scroll checks.
        childNum = ScreenUtil.getInstance().dpToPx(60.0F);

        // In number keyboard mode the search box takes digits, which match T9 codes and dish
        // codes; otherwise it takes text.
        if (this.app.isNumKeyBoard()) {
            et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_name.setHint(R.string.MobAddSearchNum);
        } else {
            et_name.setInputType(InputType.TYPE_CLASS_TEXT);
            et_name.setHint(R.string.MobAddSearch);
        }

        orderCart = new OnlineRvManager(this);

        // db must be set before reloadViewAdapter, which queries it.
        this.db = this.app.getDataDb();

        // An empty table name shows the title text alone.
        if (table_name.equals("")) {
            tv_title.setText(getResources().getString(R.string.ContinueAddOrder));
        } else {
            tv_title.setText(getResources().getString(R.string.ContinueAddOrder) + " " + table_name);
        }
        // Builds all lists, adapters and the count badge for the first time.
        reloadViewAdapter();

        // 获取输入法管理器
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void reloadViewAdapter() {
        // Each group list is loaded before its child lists, which query per group, and before the
        // adapters that pair them.
        getClassItem();
        getClassChild();
        classAdapter = new LeftMenuAdapter(this.classGroup);
        lv_class.setAdapter(classAdapter);
        // Makes lv_class tall enough for every row, e.g. 10 classes give 10 * childNum px, so the
        // ListView shows all rows and the surrounding ScrollView does the scrolling.
        ViewGroup.LayoutParams layoutParams = lv_class.getLayoutParams();
        layoutParams.height = childNum * classGroup.size();
        lv_class.setLayoutParams(layoutParams);
        classRightadapter = new GroupedListAdapter(this.classGroup, this.classChild);
        lv_right_class.setAdapter(classRightadapter);

        getTypeGroup();
        getTypeChild();
        typeAdapter = new LeftMenuAdapter(this.typeGroup);
        lv_type.setAdapter(typeAdapter);
        typeRightadapter = new GroupedListAdapter(this.typeGroup, this.typeChild);
        lv_right_type.setAdapter(typeRightadapter);

        // The search list is rebuilt unfiltered, with its header named after the current name
        // text.
        getQueryItem();
        refreshTotal();
    }

    private void notifyViewAdapter() {
        // Redraws rows from the existing lists without querying again, so only cart state and the
        // count badge change; all three adapters must already exist.
        typeRightadapter.notifyDataSetChanged();
        classRightadapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
        refreshTotal();
    }

    private void setListener() {
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncItems();
            }
        });

        btn_search_name_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_name.setText("");
                // After clearing, the soft keyboard is forced open on the box.
                manager.showSoftInput(et_name, InputMethodManager.SHOW_FORCED);
            }
        });

        btn_search_price_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_price.setText("");
                manager.showSoftInput(et_price, InputMethodManager.SHOW_FORCED);
            }
        });

        // A touch-down anywhere on the parent layout hides the soft keyboard; returning false
        // leaves the event unconsumed.
        ll_father.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Its values are handed to the keyboard binder as they are; both search boxes use this one
        // object.
        config = new KeyboardConfig() {
            @Override
            public int getInputType() {
                return 0;
            }

            @Override
            public int getTypeIndex() {
                return 0;
            }

            @Override
            public int getAlignment() {
                return 4;
            }

            @Override
            public int getMaxLength() {
                return 10;
            }

            @Override
            public boolean isTextMode() {
                return true;
            }

        };

        KeyboardBinder binder = new KeyboardBinder(this);
        // The numeric and qwerty layouts are given to the binder before the boxes are registered.
        binder.setKeyboardXmls(new int[]{R.xml.kbd_number, R.xml.kbd_qwerty});
        binder.register(et_name, config);
        binder.register(et_price, config);

        // Every change of the name text filters the whole search cache again; clearing the box
        // produces an empty result list.
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strName = et_name.getText().toString();
                filterByName(strName);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The price filter replaces the result list on its own; the focus handlers clear the other
        // box, so normally only one filter applies.
        et_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strPrice = et_price.getText().toString();
                filterByPrice(strPrice);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rl_search_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on the wrapper row are passed on to the box.
                et_name.performClick();
            }
        });

        rl_search_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_price.performClick();
                // Tapping the price row clears the name box, whose watcher then empties the
                // results.
                if (!"".equals(et_name.getText().toString())) {
                    et_name.setText("");
                }
            }
        });

        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skipped only right after entering search mode while focusTag is 1, so that state
                // leaves the boxes as they are. Otherwise, gaining focus clears both boxes, and
                // any focus change marks the name box as last focused.
                if (!searchEntered || focusTag != 1) {
                    if (hasFocus && !"".equals(et_price.getText().toString())) {
                        et_price.setText("");
                    }

                    if (hasFocus) {
                        et_name.setText("");
                    }
                    focusTag = 0;
                    searchEntered = false;
                }

            }
        });

        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining price focus clears the name box; gaining or losing focus marks the price
                // box as last focused.
                if (hasFocus && !"".equals(et_name.getText().toString())) {
                    et_name.setText("");
                }
                focusTag = 1;
                searchEntered = false;
            }
        });

        lv_right_class.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tracks the finger direction on the right class list for the left auto-scroll;
                // ACTION_DOWN also clears justScroll. Returning false leaves the scrolling itself
                // to the list.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        preLastY = lastY = event.getY();
                        justScroll = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        preLastY = lastY;
                        lastY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastY = event.getY();
                        break;
                }
                return false;
            }
        });

        lv_right_class.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Keeps the left class highlight on the section at the top of the right list.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // After a left tap, this skips exactly one callback and turns tracking back on.
                if (scrollable_class) {
                    // Marks only the group whose section holds firstVisibleItem as selected.
                    for (int i = 0; i < classGroup.size(); i++) {
                        if (i == classRightadapter.getSection(firstVisibleItem)) {
                            classGroup.get(i).selected = true;
                        } else {
                            classGroup.get(i).selected = false;
                        }
                    }
                    int position = classRightadapter.getSection(firstVisibleItem);
                    // Acts only when the top section changes and justScroll is false.
                    if (position != posTag_class && !justScroll) {
                        // Finger moving up (lastY < preLastY) while the pane is no taller than
                        // (position + 4) rows scrolls the pane down one row; finger moving down
                        // while it is scrolled at least (position - 5) rows scrolls it up one row.
                        // Example: at position 6 the first test is height <= 10 * childNum.
                        if (sv_class.getHeight() <= (position + 4) * childNum && lastY < preLastY) {
                            sv_class.scrollBy(0, ScreenUtil.getInstance().dpToPx(60.0F));
                        } else if (sv_class.getScrollY() >= (position - 5) * childNum && lastY > preLastY) {
                            sv_class.scrollBy(0, -ScreenUtil.getInstance().dpToPx(60.0F));
                        }
                        classAdapter.notifyDataSetChanged();
                    }
                    posTag_class = classRightadapter.getSection(firstVisibleItem);
                } else {
                    scrollable_class = true;
                }
            }
        });

        // Same highlight tracking for the type list, with no left-pane auto-scroll and no
        // justScroll check.
        lv_right_type.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollable_type) {
                    for (int i = 0; i < typeGroup.size(); i++) {
                        if (i == typeRightadapter.getSection(firstVisibleItem)) {
                            typeGroup.get(i).selected = true;
                        } else {
                            typeGroup.get(i).selected = false;
                        }
                    }
                    int position = typeRightadapter.getSection(firstVisibleItem);
                    if (position != posTag_type) {
                        typeAdapter.notifyDataSetChanged();
                    }
                    posTag_type = typeRightadapter.getSection(firstVisibleItem);

                } else {
                    scrollable_type = true;
                }
            }
        });

        btn_class.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides both the binder keyboard and the system soft input before switching
                // panels.
                binder.hideKeyboard();
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Class tab: shows the class panel and marks this tab active; currFlag 0 sends
                // left-menu taps to the class list.
                currFlag = 0;
                ll_left_menu.setVisibility(View.GONE);
                rl_search.setVisibility(View.GONE);
                ll_class.setVisibility(View.VISIBLE);
                btn_class.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                btn_class.setTextColor(Color.parseColor("#ff6622"));
                btn_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_type.setTextColor(Color.parseColor("#7e7e7e"));
                btn_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_search.setTextColor(Color.parseColor("#7e7e7e"));
            }
        });

        btn_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                binder.hideKeyboard();
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Type tab: shows the type panel; currFlag 1 sends left-menu taps to the type
                // list.
                currFlag = 1;
                ll_left_menu.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.GONE);
                ll_class.setVisibility(View.GONE);
                btn_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                btn_type.setTextColor(Color.parseColor("#ff6622"));
                btn_class.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_class.setTextColor(Color.parseColor("#7e7e7e"));
                btn_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_search.setTextColor(Color.parseColor("#7e7e7e"));

            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set before focus is requested, so the name box focus handler leaves the boxes
                // alone when focusTag is 1.
                searchEntered = true;
                currFlag = 2;
                ll_left_menu.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);
                ll_class.setVisibility(View.GONE);

                btn_type.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_type.setTextColor(Color.parseColor("#7e7e7e"));
                btn_class.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab));
                btn_class.setTextColor(Color.parseColor("#7e7e7e"));
                btn_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active));
                btn_search.setTextColor(Color.parseColor("#ff6622"));

                // Gives focus back to whichever box was marked last.
                if (focusTag == 0) {
                    et_name.requestFocus();
                } else {
                    et_price.requestFocus();
                }

                // Empties the result list on every entry to search mode, whatever the boxes hold.
                filterByName("");

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The back key and the order list key both just close the screen with the same
                // slide animation.
                finish();
                Mob_Booked_Add_Orderlist.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });

        btn_orderList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
                Mob_Booked_Add_Orderlist.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

    }

    private void filterByPrice(String strPrice) {
        // Replaces the only section's content with dishes whose price string contains the text;
        // for example, "12" matches "12", "112" and "12.5". An empty text gives no rows, not all
        // rows.
        childArray.clear();
        ArrayList<DishItem> tempArray = new ArrayList<>();
        if (!strPrice.equals("")) {
            for (int i = 0; i < mList.size(); i++) {
                DishItem item = mList.get(i);
                if (item.price.contains(strPrice)) {    // 搜索价格
                    tempArray.add(item);
                }
            }
        }
        // Exactly one list is put back, so the section count still matches the single header in
        // groupArray.
        childArray.add(tempArray);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 根据输入内容过滤
     */
    private void filterByName(String strName) {
        // A dish matches when its T9 code, its code or its lowercased keyword contains the text,
        // which is used as typed. Example: "768" matches keyword "Rou" through its T9 code.
        childArray.clear();
        ArrayList<DishItem> tempArray = new ArrayList<>();
        if (!strName.equals("")) {
            for (int i = 0; i < mList.size(); i++) {
                DishItem item = mList.get(i);
                if (item.t9Code.contains(strName) // 搜索T9码
                        || item.code.contains(strName) // 搜索编码
                        || (item.keyword != null && item.keyword.toLowerCase().contains(strName))) {  // 搜索关键字
                    tempArray.add(item);
                }
            }
        }
        childArray.add(tempArray);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 根据请求id和resultCode结果码处理相应的逻辑
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SEARCH_ITEM, ADD_ORDER and 0 each only redraw on RESULT_OK; other codes and results do
        // nothing.
        switch (requestCode) {
            case SEARCH_ITEM:
                if (resultCode == RESULT_OK) {
                    notifyViewAdapter();

                }
                break;

            case ADD_ORDER:
                if (resultCode == RESULT_OK) {
                    notifyViewAdapter();
                }
                break;

            case 0:
                if (resultCode == RESULT_OK) {
                    notifyViewAdapter();
                }
                break;
            default:
                break;
        }

    }

    /*以下是自定的list为了搜索功能简述功能：
    选择左边的某个类别名称，然后在右边的listView中对应类别前排列，
    类别名称悬浮在商品最上侧，滑动时会有替下一分类名称的效果
    还有就是当滑动时左边的类别按钮要变色
     */
    private class GroupedListAdapter extends PinnedHeaderAdapter {

        /**
         * Section i shows classifis.get(i) as its header and itemGrids.get(i) as its rows; both
         * lists are shared with the activity, which refills them and then notifies.
         */
        private ArrayList<CategoryEntry> classifis; // 右侧按类型显示list的

        private ArrayList<ArrayList<DishItem>> itemGrids; // 各分组的商品列表

        public GroupedListAdapter(ArrayList<CategoryEntry> group, ArrayList<ArrayList<DishItem>> child) {
            this.classifis = group;
            this.itemGrids = child;
        }

        @Override
        public Object getItemData(int groupPosition, int childPosition) {
            return itemGrids.get(groupPosition).get(childPosition);
        }

        @Override
        public long getItemIdAt(int groupPosition, int childPosition) {
            // Row ids repeat across sections, because only the position within the section is
            // returned.
            return childPosition;
        }

        @Override
        public int computeSectionCount() {
            // The section count comes from the header list, so itemGrids needs an entry for every
            // header.
            return classifis.size();
        }

        @Override
        public int computeItemCount(int groupPosition) {
            return itemGrids.get(groupPosition).size();
        }

        @Override
        public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reuse their ItemHolder through the view tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.list_item, null);
                convertView = (LinearLayout) view;
                ItemHolder holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            ArrayList<DishItem> tempArray = itemGrids.get(groupPosition);
            DishItem dishItem = tempArray.get(childPosition);
            ItemHolder holder = (ItemHolder) convertView.getTag();
            this.bindItemView(dishItem, holder, groupPosition, childPosition);
            return convertView;
        }

        /**
         * 商品详情显示不同标记
         * @param dishItem
         * @param holder
         * @param groupPosition
         * @param childPosition
         */
        private void bindItemView(DishItem dishItem, ItemHolder holder, final int groupPosition, final int childPosition) {
            holder.name.setText(dishItem.name);
            holder.name.getPaint().setFakeBoldText(true);   // 字体加粗
            holder.price.setText("\u00a5 " + dishItem.price + "/" + dishItem.unitName);

            // Limited dishes (markType 5) get a 50dp badge that shows the remaining sale quantity;
            // every other dish gets a 20dp badge with empty text and only the background image.
            ViewGroup.LayoutParams lp = holder.number.getLayoutParams();
            if (dishItem.markType == 5) {
                lp.width = ScreenUtil.getInstance().dpToPx(50.0F);
                holder.number.setText(dishItem.currSaleQty + "");
            } else {
                lp.width = ScreenUtil.getInstance().dpToPx(20.0F);
                holder.number.setText("");
            }
            holder.number.setLayoutParams(lp);
            // markType -1, which means no flag, hides the badge.
            switch (dishItem.markType) {
                case 0: // 时价
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_shi_new);
                    break;
                case 1: // 新
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_xin_new);
                    break;
                case 2: // 促销
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_cu_new);
                    break;
                case 3: // 推荐
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_tui_new);
                    break;
                case 4: // 套餐
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_tao_new);
                    break;
                case 5: // 限量
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_xian_new);
                    break;
                case 6: // 临时
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_lin_new);
                    break;
                case 7: // 沽清
                    holder.number.setVisibility(View.VISIBLE);
                    holder.number.setBackgroundResource(R.drawable.mob_gu_new);
                    break;
                default:
                    holder.number.setVisibility(View.GONE);
                    break;
            }

            // The divider is hidden under the last row of each section.
            if (childPosition == itemGrids.get(groupPosition).size() - 1) {
                holder.line_child.setVisibility(View.GONE);
            } else {
                holder.line_child.setVisibility(View.VISIBLE);
            }

            holder.btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_first));

            // Dishes already in the cart for rvId show minus, count and plus; the cart quantity is
            // copied into dishItem.quantity here, and plus and minus start from it.
            if (orderCart.hasItem(rvId, itemGrids.get(groupPosition).get(childPosition).code)) {
                holder.btn_add.setVisibility(View.GONE);
                holder.btn_plus.setVisibility(View.VISIBLE);
                holder.btn_minus.setVisibility(View.VISIBLE);
                holder.tv_amount.setVisibility(View.VISIBLE);
                Double itemNumber = Double.valueOf(orderCart.getItemQty(rvId, itemGrids.get(groupPosition).get(childPosition).code));
                itemGrids.get(groupPosition).get(childPosition).quantity = itemNumber;
                holder.tv_amount.setText(orderCart.getItemQty(rvId, itemGrids.get(groupPosition).get(childPosition).code));
            } else {
                holder.btn_add.setVisibility(View.VISIBLE);
                holder.btn_plus.setVisibility(View.GONE);
                holder.btn_minus.setVisibility(View.GONE);
                holder.tv_amount.setVisibility(View.GONE);
            }
            // 下面的项放入加入购物车的单击事件中
            holder.btn_add.setTag(dishItem);
            // The dish is read back from the view tag, so a reused row acts on the dish it was
            // last bound to.
            holder.btn_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DishItem dishItem = (DishItem) v.getTag();
                    if (dishItem != null) {
                        et_name.clearFocus();

                        // Sold-out dishes, and set meals with price type 1, are refused with a
                        // message; others are added with quantity 1 and the list is redrawn.
                        if (dishItem.selloutFlag == 1) {  // 沽清
                            messageHelper.show("该菜品已经沽清，不能进行加单！");
                        } else if (dishItem.setMealFlag == 1 && dishItem.setMealPriceType == 1) { // 宴会套餐
                            messageHelper.show("不支持宴会套餐，请您去前台操作！");
                        } else {
                            orderCart.addItem(dishItem.code, 1.0d, rvId, "");
                            notifyViewAdapter();
                        }

                    }
                }
            });

            // 数量加
            holder.btn_plus.setTag(dishItem);
            holder.btn_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DishItem dishItem = (DishItem) v.getTag();
                    if (dishItem != null) {
                        et_name.clearFocus();
                        int rvItemID = orderCart.getItemId(rvId, dishItem.code);
                        Double cQty = dishItem.quantity;
                        try {
                            // quantity rises only after updateQty returns, so a failed update
                            // leaves it unchanged; either way the redraw rebinds it from the cart.
                            orderCart.updateQty(String.valueOf(rvItemID), cQty + 1);
                            dishItem.quantity = cQty + 1;
                        } catch (Exception e) {
                            Toast.makeText(Mob_Booked_Add_Orderlist.this.getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
                        }
                        notifyViewAdapter();
                    }
                }
            });
            // 数量减
            holder.btn_minus.setTag(dishItem);
            holder.btn_minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DishItem dishItem = (DishItem) v.getTag();
                    if (dishItem != null) {
                        et_name.clearFocus();
                        int rvItemID = orderCart.getItemId(rvId, dishItem.code);
                        // Example: quantity 2 becomes 1 and is updated; quantity 1 becomes 0, and
                        // 0 or below deletes the cart line by its id instead.
                        Double cQty = dishItem.quantity;
                        cQty -= 1;
                        // Lowered before the cart call, so it changes even if updateQty fails; the
                        // next bind copies it back from the cart.
                        dishItem.quantity = cQty;
                        if (cQty > 0.0d) {
                            try {
                                orderCart.updateQty(String.valueOf(rvItemID), cQty);
                            } catch (Exception e) {
                                Toast.makeText(Mob_Booked_Add_Orderlist.this.getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else if (cQty <= 0.0d) {
                            orderCart.deleteItem(String.valueOf(rvItemID));
                        }
                        notifyViewAdapter();
                    }
                }
            });
        }


        /**
         * number is the badge view; btn_add shows for dishes not in the cart, while minus, count
         * and plus show for dishes in it.
         */
        class ItemHolder {
            private TextView name, number, price, tv_amount;
            private View btn_minus, btn_plus, btn_add;
            private View line_child;

            // The row is the shared list_item layout, whose add, plus and minus keys are images.
            public ItemHolder(View item) {
                name = (TextView) item.findViewById(R.id.tv_name);
                number = (TextView) item.findViewById(R.id.btn_marker_num);
                price = (TextView) item.findViewById(R.id.tv_price);
                tv_amount = (TextView) item.findViewById(R.id.tv_count);
                btn_minus = item.findViewById(R.id.btn_sub);
                btn_plus = item.findViewById(R.id.btn_plus);
                btn_add = item.findViewById(R.id.btn_add_first);
                line_child = item.findViewById(R.id.v_divide_line);
            }
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Header views are reused the same way as rows, with a HeaderHolder kept in the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.header_item, null);
                HeaderHolder holder = new HeaderHolder(convertView);
                convertView.setTag(holder);
            }
            // The header text is the group name; for the search list this is the name text
            // captured at load.
            CategoryEntry category = classifis.get(section);
            HeaderHolder holder = (HeaderHolder) convertView.getTag();
            this.bindHeaderView(category.name, holder);
            return convertView;
        }

        private void bindHeaderView(String name, HeaderHolder holder) {
            holder.name.setText(name);
        }


        protected class HeaderHolder {

            private TextView name;

            public HeaderHolder(View view) {
                name = (TextView) view.findViewById(R.id.textItem);
            }

        }
    }

    /*左边类别栏的list*/
    private class LeftMenuAdapter extends BaseAdapter {

        /**
         * Held by reference; the selected flag on each entry decides its row highlight and is
         * changed by both scroll listeners and by taps.
         */
        private ArrayList<CategoryEntry> types; // 用于菜品分组

        private LayoutInflater mInflater;

        public LeftMenuAdapter(ArrayList<CategoryEntry> Levels) {
            this.types = Levels;
            this.mInflater = LayoutInflater.from(Mob_Booked_Add_Orderlist.this);
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LeftMenuHolder holder;

            if (convertView == null) {
                holder = new LeftMenuHolder();
                convertView = mInflater.inflate(R.layout.left_item, null);
                holder.name1 = (TextView) convertView.findViewById(R.id.tv_item_name);

                convertView.setTag(holder);
            } else {
                holder = (LeftMenuHolder) convertView.getTag();
            }
            // The entry is stored on the TextView, so the tap handler knows which group was tapped
            // even after the row is reused.
            holder.name1.setTag(this.types.get(position));
            holder.name1.setText(this.types.get(position).name);

            // Selected rows get the active background and text color; both branches set the same
            // left padding.
            if (this.types.get(position).selected) {
                holder.name1.setBackgroundDrawable(getResources().getDrawable(R.drawable.active_left));
                holder.name1.setTextColor(Color.parseColor("#ff6622"));
                holder.name1.setPadding(ScreenUtil.getInstance().dpToPx(20.0F), 0, 0, 0);
            } else {
                holder.name1.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_left));
                holder.name1.setTextColor(Color.parseColor("#7e7e7e"));
                holder.name1.setPadding(ScreenUtil.getInstance().dpToPx(20.0F), 0, 0, 0);
            }

            holder.name1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int totalItemCount = 0;
                    // justScroll and the matching scrollable flag stop the scroll callback that
                    // setSelection causes from moving the highlight or the left pane.
                    justScroll = true;
                    CategoryEntry category = (CategoryEntry) v.getTag();
                    if (currFlag == 0) {
                        scrollable_class = false;
                        for (CategoryEntry group1 : classGroup) {
                            // Compared by reference with the entry stored on the tapped row.
                            if (group1 == category) {
                                group1.selected = true;
                            } else {
                                group1.selected = false;
                            }
                            classAdapter.notifyDataSetChanged();
                        }

                        // A section's position in the right list is the sum, over earlier
                        // sections, of their rows plus one header each. Example: sections of 3 and
                        // 5 dishes put the third section at (3+1)+(5+1) = 10.
                        for (int i = 0; i < classGroup.indexOf(category); i++) {
                            totalItemCount += classRightadapter.computeItemCount(i) + 1;
                        }
                        lv_right_class.setSelection(totalItemCount);
                    } else {

                        scrollable_type = false;
                        for (CategoryEntry group : typeGroup) {
                            if (group == category) {
                                group.selected = true;
                            } else {
                                group.selected = false;
                            }
                            typeAdapter.notifyDataSetChanged();
                        }
                        for (int i = 0; i < typeGroup.indexOf(category); i++) {
                            totalItemCount += typeRightadapter.computeItemCount(i) + 1;
                        }
                        lv_right_type.setSelection(totalItemCount);
                    }
                }
            });

            return convertView;
        }

        class LeftMenuHolder {
            TextView name1;
        }
    }

    /**
     * One left-menu group and right-list header: classId is the class id for class groups and ""
     * for type and search groups, and selected drives the left highlight. It does not override
     * equals, so indexOf and == both compare by identity.
     */
    public class CategoryEntry { // 分类(属性)

        public boolean selected;

        public String classId;

        public String name;

        public CategoryEntry(boolean selectedvalue, String classidvalue, String namevalue) {
            selected = selectedvalue;
            classId = classidvalue;
            name = namevalue;
        }
    }

    /**
     * One dish row; price has already gone through formatPrice, quantity mirrors the cart count
     * copied in during binding, and keyword and t9Code are filled only for the search cache.
     */
    public class DishItem {
        public String itemId; // 商品id
        public String code; // 商品代码
        public String name; // 商品名
        public String price; // 价格
        public String unitName; // 单位
        public int setMealFlag; // 是否套餐 1是 / 0不是
        public int setMealPriceType; // 套餐价格类型
        public int selloutFlag; // 沽清
        public Double quantity = 0.0; // 已点数量
        public int currSaleQty = 0; // 当前可售 限量
        public int markType = -1;  // 时价，促销，推荐，限量等标记
        public String t9Code = ""; // T9码
        public String keyword = ""; // 商品keywd
    }

}
