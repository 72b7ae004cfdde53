/*
 * Shows one reservation's ordered dishes from the local Online_RVItem and Online_RVItemDetails
 * tables, lets the user edit them, and sends them to the server as an order, then prints a slip.
 * On create, loadOrderItems asks the server for the reservation's items, wipes both local tables
 * and refills them through orderCart, then refreshTotals and refreshList read the tables back into
 * the summary views and the list adapter. Row buttons and child screens change the tables, and
 * each change is followed by the same refreshTotals and refreshList pair. Submitting goes submit,
 * then buildRequestXml, then submitOrderRequest. That step may insert a table chooser before it or
 * an openTable call after it, and on success it requests print data and hands it to printReceipt.
 * Fields rvId, tableCode, tableName, present, authNo and pdaIndex hold the state shared between
 * these steps, and the XML request reads all of them.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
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

import com.pelribex.OnlineRvManager;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.MyOrderListAdapter;
import com.pelribex.bean.Mob_My_OrderList_ItemList;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.bean.OrderListPrintBean;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.request.OpenTableRequest;
import com.pelribex.request.PrintModeRequest;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.RawRequest;
import com.pelribex.request.RevokeItemRequest;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.server.mobilephone.request.Mob_Request;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Inherits configHelper from its base activity and uses it throughout for the database, device and
 * server codes, print settings and the request timestamp.
 */
public class Mob_Book_Detail extends TCSLFragmentActivity {
    private TextView continueButton;
    private TextView payedButton;
    private ListView listView;
    private TextView countText;
    private TextView totalText;

    /**
     * Handle from configHelper.getDataDb(), set in initData and closed in onDestroy; most queries
     * here go through it, while getMakeMethod and buildRequestXml fetch their own handle from
     * configHelper.
     */
    private DbHelper database;

    /**
     * Only refreshList and onDestroy close this field; loadItems and the submit click handler
     * declare local cursors with the same name, so their queries never assign it.
     */
    private Cursor cursor;

    /**
     * One list instance is kept for the screen's lifetime and is cleared and refilled by
     * loadItems, so the adapter built once in refreshList sees new rows after
     * notifyDataSetChanged.
     */
    private List<Mob_My_OrderList_ItemList> itemList;

    private MyOrderListAdapter adapter;

    private ExpandListener expandListener;
    private ToggleListener toggleListener;

    private IncreaseListener increaseListener;
    private DecreaseListener decreaseListener;
    private DeleteListener deleteListener;

    private RequestListener requestListener;
    private SetmealListener setmealListener;

    /**
     * Holds the totals (totalQty, totalMakeFee, totalAmount) that loadSummary fills, and performs
     * the item, quantity, delete and remark writes to the local tables.
     */
    private OnlineRvManager orderCart;
    private TextView submitButton;
    private TextView clearButton;

    /**
     * Read from the "RvID" extra; every local query and every server request on this screen is
     * keyed by it.
     */
    private String rvId;
    private String pdaIndex;
    /**
     * Taken from the launching intent, and replaced by the table chooser's result when submit
     * finds no table name.
     */
    private String tableCode;
    private String tableName;
    private String barCode;
    /**
     * Stays a string until openTable parses it with Integer.valueOf, so it must hold an integer by
     * the time a table is opened.
     */
    private String peopleNum;
    private TextView makeFeeText;

    private ViewGroup countGroup;

    private ViewGroup makeFeeGroup;

    
    /**
     * Set by the present-code dialog and sent as AuthNO; when it is still null, buildRequestXml
     * sends an empty element.
     */
    private String authNo;
    
    /**
     * Zero makes the order editable; any other value shows the paid button and hides the clear
     * button, while the adapter becomes read-only only for the value 1.
     */
    private int payFlag;

    private LinearLayout markLayout;
    private PrintHelper printManager;

    private MessageTip messageDialog;
    private MessageDialog exitDialog;

    private InputMethodManager inputMethodManager;

    /**
     * Passed to each SoapClient built here.
     */
    private Handler handler = new Handler();
    private ConfirmDialog confirmDialog;

    private String remark = "";
    private TextView markText;

    private Boolean initialized = false;
    /**
     * Set together with authNo by the present-code dialog, and written to IsPresent as "1" or "0";
     * it starts false.
     */
    private boolean present;
    /**
     * Holds the root of the last print-data response, which printGuestBill or printOrderSlip
     * stores before printReceipt parses it.
     */
    protected Element printResponse;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_my_orderlist_v4);
        bindViews();
        initListeners();
        initData();
        // The status service is started here and again in onRestart and onStop.
        com.pelribex.TCSLApplication.getInstance().dataHelper.startStatusService(this);
    }

    @Override
    protected void onRestart() {
        com.pelribex.TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        com.pelribex.TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        database.close();
        printManager.release();

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void bindViews() {
        submitButton = (TextView) findViewById(R.id.orderlist_submit);
        continueButton = (TextView) findViewById(R.id.orderlist_continue);
        payedButton = (TextView) findViewById(R.id.orderlist_payed);
        // The title view in the shared layout is hidden on this screen.
        findViewById(R.id.orderlist_title).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.orderlist_listview);
        clearButton = (TextView) findViewById(R.id.orderlist_clear);
        markLayout = (LinearLayout) findViewById(R.id.orderlist_mark);
        markText = (TextView) findViewById(R.id.orderlist_mark_text);
        countText = (TextView) findViewById(R.id.orderlist_count);
        countGroup = (ViewGroup) findViewById(R.id.orderlist_group_count);

        makeFeeText = (TextView) findViewById(R.id.orderlist_makefee);
        makeFeeGroup = (ViewGroup) findViewById(R.id.orderlist_group_makefee);
        totalText = (TextView) findViewById(R.id.orderlist_total);
    }

    @SuppressWarnings("deprecation")
    private void initData() {
        tableCode = getIntent().getStringExtra("TableCode");
        tableName = getIntent().getStringExtra("TableName");
        barCode = getIntent().getStringExtra("BarCode");
        rvId = getIntent().getStringExtra("RvID");
        peopleNum = getIntent().getStringExtra("PeopleNum");
        payFlag = getIntent().getIntExtra("Pay",0); // 判断是否已支付
        remark =getIntent().getStringExtra("Remark");
        // A null or empty Remark extra leaves the layout's default remark text in place.
        if (remark != null && remark.length() > 0) {
            markText.setText(remark);
        }
        messageDialog = new MessageTip(this);
        exitDialog = new MessageDialog(this);
        confirmDialog = new ConfirmDialog(this);
        orderCart = new OnlineRvManager(this);
        // The database handle must be set before loadOrderItems, because that call's success path
        // clears and reads the local tables through it.
        database = configHelper.getDataDb();
        if (payFlag == 0 ) {
            continueButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tableCode)) {
                continueButton.setText("客位 "+tableCode+ " "+getResources().getString(R.string.ContinueAddOrder));
            }
        }else {
            payedButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tableCode)) {
                payedButton.setText("客位 "+tableCode+" 已支付");
            }
            clearButton.setVisibility(View.GONE);
        }

        // Built once per screen instance, so every submission from here, including the resubmit
        // after openTable, carries the same PDAIndex, and printGuestBill sends it as the print
        // index.
        pdaIndex = configHelper.buildCodeTimestamp();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        loadOrderItems();

        // Created after the order load has been started; onActivityResult and onDestroy both
        // dereference it.
        printManager = new PrintHelper(this);
    }

    /**
     * Creates the row listener objects handed to the adapter, then wires the fixed buttons of the
     * layout.
     */
    private void initListeners() {
        toggleListener = new ToggleListener();
        expandListener = new ExpandListener();
        deleteListener = new DeleteListener();
        increaseListener = new IncreaseListener();
        decreaseListener = new DecreaseListener();
        requestListener = new RequestListener();
        setmealListener = new SetmealListener();

        findViewById(R.id.orderlist_back).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });

        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick reports within its 1000L window are dropped, so
                // a double tap does not submit twice.
                if (ClickUtils.isFastClick(1000L)) {
                    return;
                }

                // Nothing happens while the cart is empty; totalQty is whatever the last
                // loadSummary in refreshTotals produced.
                if (orderCart.totalQty > 0) {
                    // The present/authorisation dialog is shown only when presenting is enabled
                    // and the order is unpaid; otherwise submit runs with the present and authNo
                    // values already held, initially false and null.
                    if (configHelper.isPresented() && payFlag==0) {

                        String notRequestFoods = "";
                        // Selects this reservation's items whose cItemID appears as a cParentID in
                        // TCB_MO but which have no detail rows in Online_RVItemDetails yet.
                        String sql = "select * from Online_RVItem where cItemID in " +
                                "(select cParentID from TCB_MO) and iRVItemID not in " +
                                "(select iRVItemID from Online_RVItemDetails) " +
                                "and cRVID=?";
                        Cursor cursor = database.query(sql, new String[] { String.valueOf(rvId) });
                        try {
                            while (cursor.moveToNext()){
                                // Names are joined with commas, and a name is skipped when the
                                // joined text already contains it: rows Fish, Soup, Fish give
                                // "Fish,Soup".
                                if (notRequestFoods.length() == 0) {
                                    notRequestFoods = cursor.getString(cursor.getColumnIndex("cItemName"));
                                    continue;
                                }else {
                                    if (!notRequestFoods.contains(cursor.getString(cursor.getColumnIndex("cItemName")))) {
                                        notRequestFoods += ","+cursor.getString(cursor.getColumnIndex("cItemName"));
                                        continue;
                                    }
                                }
                            }
                        }finally {
                            cursor.close();
                        }

                        // The reminder suffix is appended only when at least one such name was
                        // found; otherwise the dialog receives an empty string.
                        if (!TextUtils.isEmpty(notRequestFoods)) {
                            notRequestFoods += getResources().getString(com.pelribex.R.string.SubmitOrder_Remind);
                        }
                        PresentCodeDialog presentCodeDialog = new PresentCodeDialog(Mob_Book_Detail.this);
                        // On confirm, authCallback stores the present flag and the auth code and
                        // then runs submit.
                        presentCodeDialog.setListener(authCallback);
                        presentCodeDialog.showRemind(notRequestFoods);
                        presentCodeDialog.show();
                    }else {
                        submit();
                    }
                }
            }
        });

        payedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paid reservation only shows this fixed message and opens no other screen.
                messageDialog.show("该预点单已支付，不允许再添加菜品以及进行数量要求修改。");
            }
        });

        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(1000L)) {
                    return;
                }
                // Opens the add-order screen with iType 4 and request code 2; on return, case 2 of
                // onActivityResult reloads the totals and the list from the local tables.
                Intent intent = new Intent();
                intent.setClass(Mob_Book_Detail.this, Mob_Addorder.class);
                intent.putExtra("RvID", rvId);
                intent.putExtra("TableName", tableName);
                intent.putExtra("iType",4);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        markLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the remark currently on screen to the full-text editor (request code 4);
                // case 4 saves the edited text through orderCart.updateRemark and shows it.
                Intent intent = new Intent(Mob_Book_Detail.this,
                        Mob_Fullmark.class);
                intent.putExtra("data", markText.getText().toString());
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After confirmation clearCart wipes both local tables completely, and the screen
                // is then refreshed from the now empty tables.
                confirmDialog.showMessage(getResources().getString(
                        R.string.ClearAllConfirm), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        clearCart();
                        refreshTotals();
                        refreshList();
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
     * Receives the present-code dialog's answer; the values stay in fields so that a later
     * resubmit after openTable sends them again.
     */
    private PresentCodeDialog.PresentCodeListener authCallback = new PresentCodeDialog.PresentCodeListener() {
        @Override
        public void onConfirm(boolean present, String authCode) {
            Mob_Book_Detail.this.present = present;
            Mob_Book_Detail.this.authNo = authCode;
            submit();
        }
    };

    /**
     * An empty tableName first sends the user to the table chooser with request code 1, and case 1
     * then sets the table and submits; otherwise the XML is built and sent at once.
     */
    private void submit() {
        if (tableName.equals("")) {
            Intent intent = new Intent(Mob_Book_Detail.this,
                    Mob_Table_List_New.class);
            intent.putExtra("Type", "Choose");
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }else {
            String xmlRequest = buildRequestXml();
            submitOrderRequest(xmlRequest);
        }
    }


    /**
     * Reloads the totals for rvId and formats them, dropping a zero fraction: a quantity of 3.0
     * splits into "3" and "0" and shows "3", while 2.5 stays "2.5".
     */
    public void refreshTotals() {
        orderCart.loadSummary(rvId);

        String qtyStr = String.valueOf(orderCart.totalQty);
        // When the text has no dot, array[1] throws and the empty catch leaves the text unchanged.
        try {
            String[] array = qtyStr.split("\\.");
            if (Integer.valueOf(array[1]) == 0) {
                qtyStr = array[0];
            }
        } catch (Exception e) {
        }

        // The make-fee row is hidden when the fee is zero or below.
        makeFeeGroup
                .setVisibility((orderCart.totalMakeFee <= 0 ? View.GONE : View.VISIBLE));

        countText.setText(qtyStr);

        makeFeeText.setText("￥" + String.valueOf(orderCart.totalMakeFee));
        // The total adds the make fee to the item amount and shows two decimals: 5 plus 120.5
        // gives ￥125.50.
        totalText.setText("￥"
                + String.format("%.2f",
                orderCart.totalMakeFee + orderCart.totalAmount));
    }

    /**
     * Rebuilds itemList from the tables; the adapter is created only on the first call, with its
     * listeners and the read-only flag for payFlag 1, and later calls just notify it.
     */
    private void refreshList() {
        if (cursor != null) {
            cursor.close();
        }

        loadItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new MyOrderListAdapter(itemList);

            adapter.setShowPanel(true);
            adapter.setReadOnly(payFlag == 1);

            adapter.setOnDeleteClickListener(deleteListener);
            adapter.setOnPanelClickListener(expandListener);
            adapter.setOnNameClickListener(toggleListener);

            adapter.setOnPlusClickListener(increaseListener);
            adapter.setOnRequestClickListener(requestListener);
            adapter.setOnSubClickListener(decreaseListener);
            adapter.setOnReviseClickListener(setmealListener);
            listView.setAdapter(adapter);
        }

        // An empty order hides the whole list group, not only the rows.
        if (itemList.size() == 0) {
            findViewById(R.id.orderlist_listview_group).setVisibility(
                    View.GONE);
        } else {
            findViewById(R.id.orderlist_listview_group).setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * Maps each Online_RVItem row of the reservation to a list item, adding its detail names as
     * the request text.
     */
    private void loadItems() {
        if (itemList == null) {
            itemList = new ArrayList<Mob_My_OrderList_ItemList>();
        } else {
            itemList.clear();
        }

        String sql = "SELECT iRVItemID as _id ," +
                "cItemID,cItemName,cItemCode,cUnitName," +
                "mStdPr,mQty,msQty  FROM Online_RVItem WHERE cRVID=?";


        Cursor cursor = database.query(sql, new String[] { String.valueOf(rvId) });

        while (cursor.moveToNext()) {
            Mob_My_OrderList_ItemList item = new Mob_My_OrderList_ItemList();

            // The price text joins standard price and unit name, for example 28 and plate give
            // "28/plate".
            item.setPrice(cursor.getString(cursor.getColumnIndex("mStdPr"))
                    + "/"
                    + cursor.getString(cursor.getColumnIndex("cUnitName")));
            item.setQty(cursor.getString(cursor.getColumnIndex("mQty")));
            item.setSOLDID(cursor.getString(cursor.getColumnIndex("_id")));
            item.setItemCode(cursor.getString(cursor.getColumnIndex("cItemCode")));
            item.setItemID(cursor.getString(cursor.getColumnIndex("cItemID")));
            item.setSQty(cursor.getString(cursor.getColumnIndex("msQty")));
           
            // Counts the item's detail rows first, and the names query below runs only when there
            // is at least one.
            String detailCountSql = "select  count(*)  from Online_RVItemDetails where iRVItemID='" + item.getSOLDID() + "'";
            Cursor cursorCount = database.query(detailCountSql,null);
            int count = 0;
            try {
                cursorCount.moveToFirst();
                count = cursorCount.getInt(0);
            }finally {
                cursorCount.close();
            }

            if (count > 0) {
                String[] sq = new String[] { item.getSOLDID() };
                // Detail names are joined with commas in iType order, so the row shows its serve,
                // taste and method choices as one line.
                Cursor cursor1 = database.query("select cName from Online_RVItemDetails where iRVItemID=? " +
                        " order by iType", sq);
                try {
                    String request = "";
                    while (cursor1.moveToNext()) {
                        if (request.length() == 0) {
                            request = cursor1.getString(0);
                        } else {
                            request += "," + cursor1.getString(0);
                        }
                    }
                    item.setRequest(request);
                } finally {
                    cursor1.close();
                }
            }

            item.setName(cursor.getString(cursor.getColumnIndex("cItemName")));
            // Rows that have a request start expanded; because the list is rebuilt on every
            // refresh, any expand state the user toggled is reset from the data.
            item.setIsOpen(!TextUtils.isEmpty(item.getRequest()));

            itemList.add(item);
        }
        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (printManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only table-chooser code 1 submits; a cancelled choice just refreshes the screen.
                if (resultCode == RESULT_OK) {
                    tableCode = data.getStringExtra("TableCode");
                    tableName = data.getStringExtra("TableName");
                    String xmlRequest = buildRequestXml();
                    submitOrderRequest(xmlRequest);
                } else {
                    refreshTotals();
                    refreshList();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    String mark = data.getStringExtra("data");
                    orderCart.updateRemark(mark,rvId);
                    markText.setText(mark);
                }
                break;
            // Codes 3 (request and set-meal editors) and 2 (add order) both reload totals and rows
            // from the local tables, whatever the result code.
            case 3:
                refreshTotals();
                refreshList();
                break;

            case 2:
                refreshTotals();
                refreshList();
                break;
        }
    }

  



    /**
     * Both this listener and ExpandListener flip the row item's open state; the clicked view's tag
     * is cast to that item, so the adapter must tag these views with it.
     */
    private class ToggleListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            item.setIsOpen(!item.getIsOpen());
            adapter.notifyDataSetChanged();
        }
    }

    private class ExpandListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            item.setIsOpen(!item.getIsOpen());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the row quantity text as a double, adds one and writes it by row id: a quantity of
     * "2" is stored as 3.0, then the screen reloads.
     */
    private class IncreaseListener implements OnClickListener {

        @Override
        public void onClick(final View view) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) view.getTag();
            Double qty = Double.valueOf(item.getQty()).doubleValue();
            qty++;
            orderCart.updateQty(item.getSOLDID(),qty);
            
            refreshTotals();
            refreshList();
        }
    }

    private class DecreaseListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) view.getTag();
            Double qty = Double.valueOf(item.getQty()).doubleValue();
            // Quantities of 1 or less are left unchanged, so the minus button never takes a row
            // below one step; removal goes through the delete button. The screen is still
            // refreshed.
            if (qty > 1) {
                qty--;
                orderCart.updateQty(item.getSOLDID(),qty);
                
            }

            refreshTotals();
            refreshList();
        }
    }

    /**
     * Asks for confirmation with the dish name, then deletes that row by its id through orderCart
     * and reloads totals and rows.
     */
    private class DeleteListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

            String message = "确定要删除 菜品[" + item.getName() + "]吗？";
            confirmDialog.showMessage(message, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    orderCart.deleteItem(item.getSOLDID());
                    adapter.notifyDataSetChanged();
                    refreshTotals();
                    refreshList();
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the request editor for one row with request code 3, passing its name, ids, quantities
     * and the reservation id; SetMealFlg 0 and book 1 are fixed values.
     */
    private  class RequestListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

            Intent intent = new Intent();
            intent.setClass(Mob_Book_Detail.this, Mob_Request.class);
            intent.putExtra("ItemName", item.getName().trim());
            intent.putExtra("Type", "MyOrder");
            intent.putExtra("ItemID", item.getItemID());
            intent.putExtra("SOLDID", item.getSOLDID());
            intent.putExtra("SetMealFlg", 0);
            intent.putExtra("Count", item.getQty());
            intent.putExtra("QCount", item.getSQty());
            intent.putExtra("book", 1);
            intent.putExtra("RvID", rvId);
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            intent.putExtra("book", "book");
        }
    }

    /**
     * Opens the set-meal editor with the row's item code and its row id parsed as an Integer;
     * request code 3 refreshes the screen on return.
     */
    private class SetmealListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();

            Intent intent = new Intent();
            intent.putExtra("cSetMealCode",item.getItemCode());
            intent.putExtra("iSOLDID", Integer.valueOf(item.getSOLDID()));
            intent.setClass(Mob_Book_Detail.this, Mob_Add_Setmeal.class);
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.push_bottom_in,
                    R.anim.push_bottom_out);

        }
    }

    /**
     * Serialises the order as a DC request with table, server code, reservation id, present flag,
     * auth code, on-screen remark, PDAIndex and one Item per local row; any exception comes back
     * as a RuntimeException.
     */
    private String buildRequestXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter xmlWriter = new StringWriter();

        try {
            serializer.setOutput(xmlWriter);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Request");
            serializer.attribute("", "CMD", "DC");
            serializer
                    .attribute("", "DevCode", configHelper.getDevCode());
            serializer.startTag("", "PointCode");
            serializer.text(tableCode);
            serializer.endTag("", "PointCode");
            serializer.startTag("", "UserCode");
            serializer.text(configHelper.getServerCode());
            serializer.endTag("", "UserCode");
            serializer.startTag("", "RvID");
            serializer.text(rvId);
            serializer.endTag("", "RvID");

            serializer.startTag("", "IsPresent");
            if (present) {
                serializer.text("1");
            } else {
                serializer.text("0");
            }
            serializer.endTag("", "IsPresent");

            serializer.startTag("", "AuthNO");
            {
                serializer.text(authNo==null?"":authNo);
            }
            serializer.endTag("", "AuthNO");

            serializer.startTag("", "RemarkContent");
            {
                // The remark sent is the trimmed text of the on-screen view, which case 4 of
                // onActivityResult keeps in step with the saved remark.
                serializer.text(markText.getText().toString().trim());
            }
            serializer.endTag("", "RemarkContent");

            serializer.startTag("", "PDAIndex");
            {
                serializer.text(pdaIndex);
            }
            serializer.endTag("", "PDAIndex");

            serializer.startTag("", "ItemList");

            // ifnull turns a missing msQty into 0, so SgQuantity is "0" rather than absent for
            // rows without it.
            Cursor itemCursor = configHelper
                    .getDataDb()
                    .query("SELECT iRVItemID,iSno,cItemCode,mQty,ifnull(msQty,0) as msQty,ifnull(cUnitName,'') FROM Online_RVItem "
                                    + " WHERE cRVID=?", new String[] { String.valueOf(rvId) });
            try {
                int lineIndex = 0;
                while (itemCursor.moveToNext()) {
                    serializer.startTag("", "Item");

                    // The row id keys the four detail lookups below, which fill ServeWay,
                    // MakeMeth, TastText and RequText.
                    int iRVItemID = itemCursor.getInt(itemCursor
                            .getColumnIndex("iRVItemID"));
                    serializer
                            .attribute(
                                    "",
                                    "ItemCode",
                                    itemCursor.getString(itemCursor
                                            .getColumnIndex("cItemCode")));
                    serializer
                            .attribute(
                                    "",
                                    "Quantity",
                                    itemCursor.getString(itemCursor
                                            .getColumnIndex("mQty")));

                    serializer
                            .attribute(
                                    "",
                                    "SgQuantity",
                                    itemCursor.getString(itemCursor
                                            .getColumnIndex("msQty")));

                    serializer.attribute("", "SetMealCode", "");
                    StringBuilder stringBuilder;

                    serializer.attribute("", "ServeWay", getServeWay(iRVItemID));
                    serializer.attribute("", "MakeMeth",
                            getMakeMethod(iRVItemID));
                    serializer.attribute("", "TastText",
                            getTasteText(iRVItemID));
                    serializer.attribute("", "RequText",
                            getRequestText(iRVItemID));

                    // LineIndex counts rows from zero in cursor order: the third item gets "2".
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(lineIndex);
                    serializer.attribute("", "LineIndex",
                            stringBuilder.toString());

                    serializer.endTag("", "Item");
                    lineIndex++;
                }
            } finally {
                itemCursor.close();
            }

            serializer.endTag("", "ItemList");
            serializer.endTag("", "Request");
            serializer.endDocument();
            return xmlWriter.toString();
        } catch (Exception e) {

            throw new RuntimeException(e);

        }
    }

    /**
     * Returns the cCode of the first serve-way detail row (iType 3) for the row, or an empty
     * string when it has none.
     */
    private String getServeWay(int id) {
        String detail = "";
        String sql = String
                .format("SELECT cCode FROM [Online_RVItemDetails] WHERE iType=3 AND iRVItemID=%d",
                        id);
        Cursor cursor = database.query(sql, null);
        try {
            if (cursor.moveToFirst()) {
                detail = cursor.getString(0);
            } else {
                detail = "";
            }
        } finally {
            cursor.close();
        }
        return detail;
    }

    private String getMakeMethod(int id) {

        String sql = null;

        String detail = "";

        DbHelper database = configHelper.getDataDb();

        sql = String
                .format("SELECT cCode,cName FROM [Online_RVItemDetails] WHERE iType=2 AND cCode<>'0' AND iRVItemID=%d",
                        id);

        Cursor cursor = database.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                if (detail.length() == 0) {
                    detail = cursor.getString(cursor.getColumnIndex("cCode"));
                    continue;
                }
                detail += "," + cursor.getString(cursor.getColumnIndex("cCode"));
            }
        } finally {
            cursor.close();
        }

        sql = String
                .format("SELECT cName FROM [Online_RVItemDetails] WHERE iType=2 AND cCode='0' AND iRVItemID=%d",
                        id);
        cursor = database.query(sql, null);

        try {
            while (cursor.moveToNext()) {
                if (detail.length() == 0) {
                    // When no coded row came first, the free text starts the string without a
                    // leading comma: "@less oil".
                    detail = "@" + cursor.getString(0);
                    continue;
                }
                detail += ",@" + cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return detail;
    }

    /**
     * Comma-joins the codes of every taste row (iType 0) without filtering code '0'; isLast leaves
     * out the trailing comma, so codes 3 and 7 give "3,7".
     */
    private String getTasteText(int id) {
        String detail = "";
        String sql = String
                .format("SELECT cCode,cName FROM [Online_RVItemDetails] WHERE iType=0  AND iRVItemID=%d",
                        id);
        Cursor cursor = database.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.isLast()) {
                    detail += (cursor.getString(cursor.getColumnIndex("cCode")));
                } else {
                    detail += (cursor.getString(cursor.getColumnIndex("cCode")) + ",");
                }
            }
        } finally {
            cursor.close();
        }
        return detail;
    }

    private String getRequestText(int id) {
        String detail = "";
        String sql = String
                .format("SELECT cCode,cName FROM [Online_RVItemDetails] WHERE iType=1 AND cCode<>'0'  AND iRVItemID=%d",
                        id);
        Cursor cursor = database.query(sql, null);

        try {
            while (cursor.moveToNext()) {
                if (cursor.isLast()) {
                    detail += (cursor.getString(cursor.getColumnIndex("cCode")));
                } else {
                    detail += (cursor.getString(cursor.getColumnIndex("cCode")) + ",");
                }
            }
        } finally {
            cursor.close();
        }

        sql = String
                .format("SELECT cName FROM [Online_RVItemDetails] WHERE iType=1 AND cCode='0' AND iRVItemID=%d",
                        id);
        cursor = database.query(sql, null);

        try {
            while (cursor.moveToNext()) {
                if (detail.length() == 0) {
                    detail = "@" + cursor.getString(0);
                    continue;
                }
                detail += ",@" + cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return detail;
    }

    /**
     * Shows the message in the exit dialog, and pressing it finishes the screen; callers pass the
     * server's Msg after a submit and the print outcome texts.
     */
    private void showErrorAndExit(String message) {
        exitDialog.showMessage(message, new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /**
     * Deletes every row of both local tables without an rvId filter, in one execBatch call.
     */
    private void clearCart() {

        ArrayList<String> sqlList = new ArrayList<String>();
        sqlList.add("delete from Online_RVItem");
        sqlList.add("delete from Online_RVItemDetails");
        database.execBatch(sqlList);
    }

    /**
     * Fetches the reservation's items for rvId; on success the local tables are replaced by the
     * response's ItemList children, each added with its Code, Qty parsed as a double, and MoCode.
     */
    public void loadOrderItems() {
        RevokeItemRequest request = new RevokeItemRequest(rvId);
        new SoapClient(request, configHelper, handler).fetchWithRetry(this,
                new SoapClient.SoapResultListener() {

                    @Override
                    public void onSuccess(Element root) {

                        // The tables are wiped before the refill so the screen shows exactly the
                        // server's items and nothing left from an earlier reservation.
                        clearCart();

                        NodeList list = root.getElementsByTagName("ItemList").item(0)
                                .getChildNodes();

                        for (int i = 0; i < list.getLength(); i++) {
                            Element onlineNode = (Element) list.item(i);
                            orderCart.addItem(onlineNode.getAttribute("Code"), Double
                                            .valueOf(onlineNode.getAttribute("Qty")),
                                    rvId,String.valueOf(onlineNode.getAttribute("MoCode")));
                        }

                        refreshTotals();
                        refreshList();
                    }

                    @Override
                    public void onError(boolean isNetError, Element root, IOException e) {
                        // Network errors show nothing here; other failures show the response's Msg
                        // text.
                        if (!isNetError) {
                            messageDialog.show(root.getElementsByTagName("Msg").item(0)
                                    .getTextContent());
                        }
                    }

                });

    }

    /**
     * Logs the raw XML and posts it; on success it prints when a printer is available and
     * add-order printing is on, and otherwise shows the server message and closes.
     */
    public void submitOrderRequest(final String message) {
        RawRequest request = new RawRequest(message);
        SoapClient client = new SoapClient(request, configHelper, handler);
        AppLog.log(message);
        client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element root) {

                String index;
                if (printManager.isAvailable() && configHelper.isAddOrderPrint()) {
                    // Demo mode asks for the order slip with the fixed index "ceshi"; normal mode
                    // stores the table code in the config and prints the guest bill under this
                    // screen's pdaIndex.
                    if (configHelper.isDemoMode()){
                        index = "ceshi";
                        printOrderSlip(index);
                    } else {
                        index = pdaIndex;
                        configHelper.setTableCode(tableCode);
                        printGuestBill(index);
                    }
                }else {
                    showErrorAndExit(root.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }

            @Override
            public void onError(boolean isNetError, Element root, IOException e) {
                // When isNetError is true, nothing is shown here. Otherwise the response's Msg
                // text is displayed.
                if (!isNetError) {

                    String errorMsg = root.getElementsByTagName("Msg").item(0).getTextContent();
                    // When the Msg contains this fixed substring, the user is offered to open the
                    // table, with the table code, the booked head count and the server code in the
                    // prompt.
                    if (errorMsg.contains("未开")) {
                        confirmDialog.showMessage("预订客位 " + tableCode
                                        + " 未开台。\n预订人数 " + peopleNum + "\n服务员 "
                                        + configHelper.getServerCode() + "\n是否开台？",
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        openTable();
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                });
                    } else {
                        messageDialog.show(root.getElementsByTagName("Msg").item(0)
                                .getTextContent());
                    }

                }
            }
        });

    }

    /**
     * Opens the table with the booked head count and the server code, then rebuilds and resends
     * the order XML, so remark, present flag and auth code are read again at that moment.
     */
    public void openTable() {
        final OpenTableRequest request = new OpenTableRequest(tableCode,
                Integer.valueOf(peopleNum), configHelper.getServerCode(), "", "",
                "", "", "");
        new SoapClient(request, configHelper, handler).fetchWithRetry(this,
                new SoapClient.SoapResultListener() {

                    @Override
                    public void onSuccess(Element root) {

                        String xmlRequest = buildRequestXml();
                        submitOrderRequest(xmlRequest);
                    }

                    @Override
                    public void onError(boolean isNetError, Element root, IOException e) {
                        if (!isNetError) {
                            messageDialog.show(root.getElementsByTagName("Msg").item(0)
                                    .getTextContent());
                        }
                    }

                }

        );

    }

    /**
     * Requests the guest-bill print data for the given index; the response is kept in
     * printResponse before printReceipt reads it.
     */
    public void printGuestBill(final String index) {
        final PrintOrderRequest request = new PrintOrderRequest("1","",index);
        new SoapClient(request, configHelper, handler).fetchWithRetry(this,
                new SoapClient.SoapResultListener() {

                    @Override
                    public void onSuccess(Element root) {
                        printResponse = root;
                        printReceipt();
                    }

                    @Override
                    public void onError(boolean isNetError, Element root, IOException e) {
                        if (!isNetError) {
                            messageDialog.show(root.getElementsByTagName("Msg").item(0)
                                    .getTextContent());
                        }
                    }
                }

        );

    }

    /**
     * Same flow as printGuestBill but with a PrintModeRequest, and is used in demo mode.
     */
    public void printOrderSlip(final String index) {
        final PrintModeRequest request = new PrintModeRequest("1","",index);
        new SoapClient(request, configHelper, handler).fetchWithRetry(this,
                new SoapClient.SoapResultListener() {

                    @Override
                    public void onSuccess(Element root) {
                        printResponse = root;
                        printReceipt();
                    }

                    @Override
                    public void onError(boolean isNetError, Element root, IOException e) {
                        if (!isNetError) {
                            messageDialog.show(root.getElementsByTagName("Msg").item(0)
                                    .getTextContent());
                        }
                    }
                }
        );

    }

    /**
     * Parses the stored response into an order-list print bean under the fixed title and the table
     * name; success and cancel close the screen with a message, and a printer error offers a
     * reprint or returnToMain.
     */
    private void printReceipt() {
        OrderListPrintBean bean = PrintBeanParser.parseOrderList(printResponse, "留台单", tableName);

        printManager.printOrderList(bean, new PrintCallback() {
            @Override
            public void onSuccess() {
                showErrorAndExit(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                showErrorAndExit(getResources().getString(R.string.equipment_not_support_print));
            }

            @Override
            public void onPrinterError(final BasePrinter printer, String errorMessage) {
                confirmDialog.showMessage(errorMessage, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        printer.reprint();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        returnToMain();
                    }
                });
            }
        });
    }

    /**
     * Refreshes the screen, and when the launching intent's iType is 2 also finishes
     * Mob_Server_Main.currentActivity before closing this screen.
     */
    private void returnToMain() {
        refreshTotals();
        refreshList();

        try {
            int iType = getIntent().getIntExtra("iType",1);
            if (iType==2) {
                new Mob_Server_Main();
                Mob_Server_Main.currentActivity.finish();
            }
        }catch (Exception e) {

        }
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }
}
