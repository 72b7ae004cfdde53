/*
 * Order screen where dishes are added to a new order or, when iType is 4, to an existing one
 * identified by RvID. Three tabs (category, type and search) are fragments kept alive and switched
 * with hide and show. All of them read one AddOrderManager that is created from the intent extras
 * before the first tab appears. Order data is fetched over SOAP on every resume and on the refresh
 * button; the manager applies the reply, then refreshFragments reloads fragment data and
 * reloadFragments redraws lists and totals. Quantity changes from the fragments, the cart panel
 * and EventBus events call the manager's local methods in edit mode and its server methods
 * otherwise, then reload all tabs.
 */
package com.pelribex.server.mobilephone.addorder;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.Mob_My_OrderList_ItemList;
import com.pelribex.request.RequestParams;
import com.pelribex.server.mobilephone.Mob_Add_Setmeal;
import com.pelribex.server.mobilephone.Mob_My_OrderList;
import com.pelribex.server.mobilephone.addorder.model.EmptyModel;
import com.pelribex.server.mobilephone.addorder.model.ItemId;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.server.mobilephone.request.Mob_Request;
import com.pelribex.net.SoapClient;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ToastUtils;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.w3c.dom.Element;

/*
 * 我要下单
 */
public class Mob_Addorder extends TCSLFragmentActivity implements View.OnClickListener {


    private TextView priceText;
    private TextView pointText;
    private ViewGroup classTab;
    private ViewGroup typeTab;
    private ViewGroup searchTab;

    /**
     * The fragment now shown; switchFragment and the tab listener compare against it to skip
     * redundant switches.
     */
    private Fragment currentFragment;

    private ClassFragment classFragment;
    private TypeFragment typeFragment;
    private SearchFragment searchFragment;

    /**
     * Tab whose label is highlighted. It starts as classTab, so the first selectTab only has old
     * styling to clear when another tab is chosen.
     */
    private ViewGroup selectedTab;

    /**
     * Created along with the activity and passed to SoapClient for its callbacks.
     */
    private Handler handler = new Handler();

    private LoadingDialog loadingDialog;
    private MessageTip messageHelper;

    /**
     * Built on the first cart tap and reused afterwards.
     */
    private ShopCartPanel shopCartPanel;

    /**
     * The iType extra: 1 opens on the search tab and sets the config add-order flag, 4 is edit
     * mode, and other values open the category tab.
     */
    private int orderType;
    /**
     * Only read from the intent in edit mode; null otherwise.
     */
    private String rvId;
    private String tableName;

    /**
     * Created in readIntentExtras; fragments fetch it through getOrderManager when they build
     * their views.
     */
    private AddOrderManager orderManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_addorder);

        initViews();
        bindListeners();

        // Has to run before any tab is shown, because the tab chosen depends on orderType and the
        // fragments need orderManager.
        readIntentExtras();

        // The status service is also started in onRestart and onStop.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);

        if (orderType == 1) {
            showSearchTab();
        } else {
            showClassTab();
        }
    }

    private void resetFragmentState() {
    }

    private void initViews() {
        priceText = (TextView) findViewById(R.id.add_order_price);
        pointText = (TextView) findViewById(R.id.add_order_point);
        classTab = (ViewGroup) findViewById(R.id.add_order_orderclass);
        typeTab = (ViewGroup) findViewById(R.id.add_order_ordertype);
        searchTab = (ViewGroup) findViewById(R.id.add_order_ordersearch);

        selectedTab = classTab;

        messageHelper = new MessageTip(this);
        loadingDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        findViewById(R.id.add_order_back).setOnClickListener(this);
        findViewById(R.id.add_order_submit).setOnClickListener(this);
        findViewById(R.id.add_order_refresh).setOnClickListener(this);

        classTab.setOnClickListener(tabClickListener);
        typeTab.setOnClickListener(tabClickListener);
        searchTab.setOnClickListener(tabClickListener);

        findViewById(R.id.add_order_shopcart_event).setOnClickListener(this);
    }

    private void readIntentExtras() {
        orderType = getIntent().getIntExtra("iType", 0);
        if (isEditMode()) {
            rvId = getIntent().getStringExtra("RvID");
            tableName = getIntent().getStringExtra("TableName");
        }

        // The config add-order flag is true only for iType 1.
        config.setAddOrder(orderType == 1);

        orderManager = new AddOrderManager(this, config.getDataDb(), isEditMode());
        // Stock is scoped to the order id in edit mode and left unscoped otherwise, the same
        // choice refreshOrder makes.
        orderManager.refreshStock(isEditMode() ? rvId : null);
        // Paired with the unregister in onDestroy; the two @Subscribe methods below receive events
        // from then on.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, including after child screens close, so data is
        // fetched again each time.
        loadOrderData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean isEditMode() {
        return orderType == 4;
    }

    public String getRvId() {
        return rvId;
    }

    public AddOrderManager getOrderManager() {
        return orderManager;
    }

    /**
     * fragment 点击切换
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the tab that is already shown does nothing.
            if (v == classTab) {
                if (currentFragment == classFragment) {
                    return;
                }
                showClassTab();
                return;
            }

            if (v == typeTab) {
                if (currentFragment == typeFragment) {
                    return;
                }
                showTypeTab();
                return;
            }

            if (v == searchTab) {
                if (currentFragment == searchFragment) {
                    return;
                }
                showSearchTab();
                return;
            }
        }
    };

    private void showClassTab() {
        selectTab(classTab);
        resetFragmentState();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each tab fragment is created once and reused, so its state survives tab switches.
        if (classFragment == null) {
            classFragment = new ClassFragment();
        }
        switchFragment(transaction, classFragment, "ClassFragment");
    }

    private void showTypeTab() {
        selectTab(typeTab);
        resetFragmentState();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (typeFragment == null) {
            typeFragment = new TypeFragment();
        }
        switchFragment(transaction, typeFragment, "TypeFragment");
    }

    private void showSearchTab() {
        selectTab(searchTab);
        resetFragmentState();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        switchFragment(transaction, searchFragment, "SearchFragment");
    }

    /**
     * Hides the current fragment, then adds the target under its tag the first time or shows it
     * later. Hidden fragments keep their views, which is why refreshFragments and reloadFragments
     * can update every tab.
     */
    private void switchFragment(FragmentTransaction transaction, Fragment fragment, String tag) {
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (!fragment.isAdded()) {
                transaction.add(R.id.add_order_fragment_container, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            transaction.commit();
            currentFragment = fragment;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_order_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.add_order_refresh:
                // The loading dialog is shown only for a manual refresh; both request callbacks
                // dismiss it.
                loadingDialog.show();
                loadOrderData();
                MobclickAgent.onEvent(this, "mob_addorder_refresh");
                break;
            case R.id.add_order_shopcart_event:
                if (shopCartPanel == null) {
                    shopCartPanel = new ShopCartPanel((ViewGroup) findViewById(R.id.shopcart_container), new CartPanelCallbacks());
                }
                if (shopCartPanel.isShowing()) {
                    shopCartPanel.hide();
                } else {
                    shopCartPanel.show();
                    // Opening the cart over the search tab also calls hasKeyboardOpen on that
                    // fragment and scrolls the panel to its end.
                    if (currentFragment == searchFragment) {
                        if (searchFragment != null) {
                            searchFragment.hasKeyboardOpen();
                        }
                        shopCartPanel.scrollToBottom();
                    }
                }
                break;
            case R.id.add_order_submit:
                // In edit mode submit just closes this screen. Otherwise the order list opens with
                // request code 0, and its result is handled in onActivityResult.
                if (isEditMode()) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, Mob_My_OrderList.class);
                intent.putExtra("iType", orderType);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    /**
     * 跳转至扫描页面
     */
    public void openScanActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ScanAddOrderActivity.class);
        if (isEditMode()) {
            intent.putExtra("RvID", rvId);
        }
        intent.putExtra("from", orderType);
        // Request code 1 is shared with the set meal screen; a RESULT_OK from either reloads the
        // tabs.
        startActivityForResult(intent, 1);
    }

    private void selectTab(ViewGroup tab) {
        if (selectedTab != null && tab != selectedTab) {
            ((TextView) selectedTab.getChildAt(0)).setTextColor(getResources().getColor(R.color.table_state_text_normal));
            selectedTab.getChildAt(1).setVisibility(View.GONE);
        }
        ((TextView) tab.getChildAt(0)).setTextColor(getResources().getColor(R.color.table_state_text_focus));
        tab.getChildAt(1).setVisibility(View.VISIBLE);
        selectedTab = tab;
    }

    /**
     * Refreshes the stock in the manager first, so the count and price texts read updated totals.
     */
    public void refreshOrder() {
        if (isEditMode()) {
            orderManager.refreshStock(rvId);
        } else {
            orderManager.refreshStock(null);
        }
        pointText.setText(orderManager.getQuantityText());
        // The total is formatted to two decimals after a currency sign, so 12.5 appears as 12.50.
        priceText.setText("\uffe5" + (String.format("%.2f", orderManager.getTotalStock())));
    }

    /**
     * 接收到服务器新的数据时，刷新fragment，在reloadFragments之前调用
     */
    private void refreshFragments() {
        // Only reloads data; reloadFragments must follow to redraw the lists.
        if (classFragment != null) {
            classFragment.refreshData();
        }

        if (typeFragment != null) {
            typeFragment.refreshLeftList();
        }

        if (searchFragment != null) {
            searchFragment.resetSearch();
        }
    }

    /**
     * 重新加载各fragment的右侧页面，并刷新合计
     */
    private void reloadFragments() {
        if (classFragment != null) {
            classFragment.refreshRightList();
        }

        if (typeFragment != null) {
            typeFragment.refreshRightList();
        }

        if (searchFragment != null) {
            searchFragment.refreshAdapter();
        }
        refreshOrder();
    }

    private void loadOrderData() {
        RequestParams params = new RequestParams();
        // Sends request parameters that have no values set.
        SoapClient soapClient = new SoapClient(params, config, handler);
        soapClient.sendRequest(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element response) {
                // The whole XML reply is turned into a string and applied by the manager before
                // any fragment refreshes.
                String remark = XmlUtils.toXmlString(response);
                orderManager.resetFlagsAndApply(remark);

                refreshFragments();
                reloadFragments();

                loadingDialog.dismiss();
            }

            @Override
            public void onError(boolean isNetError, Element response, IOException e) {
                if (!isNetError) {
                    // A server-side error shows the text of the reply's first Msg element. A
                    // network error only dismisses the dialog.
                    messageHelper.show(response.getElementsByTagName("Msg").item(0).getTextContent());
                }
                loadingDialog.dismiss();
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
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the cart panel when hide reports true. While the search keyboard is
        // showing, back is ignored. Otherwise the screen closes.
        if (shopCartPanel != null && shopCartPanel.hide()) {
            return;
        }
        if (searchFragment != null && searchFragment.isKeyboardShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 is the order list, 1 is the set meal or scan screen, 3 is the request
        // page. A 10100 result from the order list closes this screen as well.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    reloadFragments();
                } else if (resultCode == 10100) {
                    finish();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    reloadFragments();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    reloadFragments();
                }
                break;
        }
    }

    /**
     * The manager is called with the current quantity, keyed by order id and item code in edit
     * mode, or by item id otherwise. On success the local quantity drops by one and stops at 0, so
     * 1 becomes 0 and 0 stays 0. The tabs reload even when the call fails.
     */
    public void decrementItem(OrderItem item) {
        boolean result;
        if (isEditMode()) {
            result = orderManager.adjustLocalQty(rvId, item.itemCode, item.quantity);
        } else {
            result = orderManager.adjustServerQty(item.itemId, item.quantity);
        }
        if (result) {
            item.quantity--;
            if (item.quantity < 0) {
                item.quantity = 0;
            }
        } else {
            Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
        }
        reloadFragments();
    }

    public void changeItemCount(OrderItem item, boolean isAdd) {
        if (isAdd) {
            // Adding is refused for markerType 7, and for set meals whose banquetFlag is 1; these
            // return before any reload.
            if (item.markerType == 7) {
                messageHelper.show("该菜品已经沽清，不能进行加单！");
                return;
            }
            if (item.setMealFlag == 1) {
                if (item.banquetFlag == 1) {
                    messageHelper.show("不支持宴会套餐，请您去前台操作！");
                    return;
                }
                // In edit mode a set meal is added like any other item. Otherwise the set meal
                // screen opens with iSOLDID -1 under request code 1.
                if (isEditMode()) {
                    addOrderItem(item);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cSetMealCode", item.itemCode);
                    intent.putExtra("iSOLDID", -1);
                    intent.setClass(this, Mob_Add_Setmeal.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            } else {
                addOrderItem(item);
            }
        } else {
            // When isAdd is false, the manager's increase methods run with the current quantity,
            // and on success the item's quantity goes up by one.
            boolean result;
            if (isEditMode()) {
                result = orderManager.increaseLocalQty(rvId, item.itemCode, item.quantity);
            } else {
                result = orderManager.increaseServerQty(item.itemId, item.quantity);
            }
            if (result) {
                item.quantity++;
            } else {
                Toast.makeText(getApplicationContext(), "数据异常！", Toast.LENGTH_SHORT).show();
            }
        }
        reloadFragments();
    }

    /**
     * 根据配置决定直接加单还是打开请求页面
     */
    private void addOrderItem(final OrderItem item) {
        // Quick add changes the manager directly, by order id and code in edit mode or by item id
        // otherwise. Without quick add, the request page opens under request code 3, with RvID and
        // book 1 added in edit mode.
        if (config.isQuickAddOrder()) {
            if (isEditMode()) {
                orderManager.addLocalItem(rvId, item.itemCode);
            } else {
                orderManager.getServerStock(item.itemId);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, Mob_Request.class);
            intent.putExtra("ItemName", item.itemName);
            intent.putExtra("Type", "AddOrder");
            intent.putExtra("ItemID", item.itemId);
            intent.putExtra("ItemCode", item.itemCode);
            intent.putExtra("SOLDID", "");
            intent.putExtra("SetMealFlg", 0);
            if (isEditMode()) {
                intent.putExtra("RvID", rvId);
                intent.putExtra("book", 1);
            }
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Subscribe
    public void onEventMainThread(ItemId e) {
        String itemId = e.getItemId();
        // A -1 result for the posted item id is shown as a failed add.
        if (orderManager.getServerStock(itemId) == -1) {
            ToastUtils.show(this, "菜品添加失败");
        }
    }

    /**
     * 收到事件后触发提交按钮
     */
    @Subscribe
    public void onEventMainThread(EmptyModel e) {
        // Reuses the submit routing, so edit mode closes the screen and other modes open the order
        // list.
        findViewById(R.id.add_order_submit).performClick();
    }

    /**
     * Data source and action handler for the cart panel. Each action uses local data keyed by
     * order id in edit mode and server data keyed by id otherwise, then reloads every tab.
     */
    private class CartPanelCallbacks implements OrderItemStore {

        @Override
        public List<Mob_My_OrderList_ItemList> getOrderItems() {
            // Edit mode lists the order's refund items; other modes list the sold items.
            return isEditMode() ? orderManager.getRefundItems(rvId) : orderManager.getSoldOrderItems();
        }

        @Override
        public void clearItems() {
            if (isEditMode()) {
                orderManager.clearRefundData();
            } else {
                orderManager.clearServerData();
            }
            reloadFragments();
        }

        @Override
        public void addItem(String itemId, String itemCode, String everyQty) {
            if (isEditMode()) {
                orderManager.increaseLocalQty(rvId, itemCode, Double.valueOf(everyQty));
            } else {
                // The server quantity is set to one more than the given amount, so "2" becomes
                // 3.0. itemId must parse as an integer or Integer.valueOf throws.
                Double every = Double.valueOf(everyQty);
                orderManager.setServerQtyById(Integer.valueOf(itemId), every + 1);
            }
            reloadFragments();
        }

        @Override
        public void addItemDetailed(String itemId, String soldId, String itemCode, String everyQty) {
            if (isEditMode()) {
                orderManager.adjustLocalQty(rvId, itemCode, Double.valueOf(everyQty));
            } else {
                Double every = Double.valueOf(everyQty);
                // Above 1, the quantity for the sold id is set one lower, so "3" becomes 2.0. At 1
                // or below, the call goes to adjustServerQty by item id.
                if (every > 1) {
                    orderManager.setServerQtyById(Integer.valueOf(soldId), every - 1);
                } else {
                    orderManager.adjustServerQty(itemId, Double.valueOf(everyQty));
                }
            }
            reloadFragments();
        }

        @Override
        public void updateItem(Mob_My_OrderList_ItemList item, Double lastEvery, double currentEvery) {
            if (isEditMode()) {
                // Sets the quantity outright to currentEvery, by item code in edit mode or by the
                // parsed sold id otherwise.
                orderManager.setLocalQty(rvId, item.getItemCode(), currentEvery);
            } else {
                orderManager.setServerQtyById(Integer.valueOf(item.getSOLDID()), currentEvery);
            }
            reloadFragments();
        }
    }
}
