/*
 * Looks up a member card by the typed number, a scanned code or a card read, and shows its
 * balances, points, coupons and optional member details, or a list of matching card numbers to
 * choose from. Every lookup goes through queryCard, which sends one request and, in its success
 * callback, switches between the single-card detail panel and the card list. Tapping a number in
 * the list calls queryCard again with isSearching cleared, so the list stays visible above the
 * details. The cardNo field holds the last card shown; the bind and open buttons pass it on, and
 * when launched with from="open" it is sent back to the caller on return. A broadcast with action
 * CLOSE_QUERY_VIP closes the screen.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.request.MemberQueryRequest;
import com.pelribex.net.SoapClient;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.utils.MessageTip;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mob_Query_VIP extends TCSLFragmentActivity {

    private ImageView returnButton, nfcButton, barcodeButton, clearButton,
            searchButton;

    private LinearLayout phoneInputLayout, searchLayout, cardInfoLayout,
            cardsListLayout, bindTableLayout, infoLayout, availableLayout;

    private Button bindButton, openButton;

    private TextView cardNoText, storedValueText, pointBalanceText,
            couponInfoText, vipNameText, vipPhoneText, availableValueText;// 卡信息

    private EditText searchEdit;

    private ListView couponListView, cardsListView;

    private Animation shakeAnimation;

    private InputMethodManager inputMethodManager;

    private MessageTip toaster;// 提示语

    /**
     * One shared listener instance is attached to every row of the card list.
     */
    private CardClickListener cardClickListener;// 点击事件

    /**
     * cardNo is null until a single-card response arrives, and is then overwritten by each later
     * one; sourceFrom is the "from" intent extra, compared only against "open".
     */
    private String cardNo, sourceFrom;

    /**
     * True for lookups from the search box and false for lookups from a card-list tap; queryCard
     * reads it to decide whether the card list is hidden when details appear.
     */
    private boolean isSearching = true;// 是否由搜索框查询

    private View vipView, availableView;

    /** app的handler */
    private Handler handler = new Handler();

    /**
     * Views must be found before initData and initListeners run, because both dereference the view
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_query_vip);
        initViews();
        initData();
        initListeners();

        // The status service is started here and again in onRestart and onStop.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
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
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // top
        returnButton = (ImageView) findViewById(R.id.btn_return);
        nfcButton = (ImageView) findViewById(R.id.btn_nfc);
        barcodeButton = (ImageView) findViewById(R.id.barcode);

        // 搜索布局电话、条码号查询
        phoneInputLayout = (LinearLayout) findViewById(R.id.ll_phone_input);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        clearButton = (ImageView) findViewById(R.id.img_del);
        searchButton = (ImageView) findViewById(R.id.btn_search);

        // 会员卡信息
        cardInfoLayout = (LinearLayout) findViewById(R.id.ll_card_info);
        cardNoText = (TextView) findViewById(R.id.tv_vip_card_no);
        storedValueText = (TextView) findViewById(R.id.tv_stored_value);
        pointBalanceText = (TextView) findViewById(R.id.tv_integral_balance);
        couponInfoText = (TextView) findViewById(R.id.tv_coupon_info);
        couponListView = (ListView) findViewById(R.id.lv_coupon);

        // 卡列表
        cardsListLayout = (LinearLayout) findViewById(R.id.ll_cards_list);
        cardsListView = (ListView) findViewById(R.id.lv_cards);

        // 手机号开卡绑卡
        bindTableLayout = (LinearLayout) findViewById(R.id.ll_bind_table);
        bindButton = (Button) findViewById(R.id.btn_vip_bind);
        openButton = (Button) findViewById(R.id.btn_vip_open);

        // 手机号显示
        vipView = findViewById(R.id.view_vip);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        vipNameText = (TextView) findViewById(R.id.tv_vip_name);
        vipPhoneText = (TextView) findViewById(R.id.tv_vip_phone);

        // 卡可用额
        availableView = findViewById(R.id.view_available);
        availableLayout = (LinearLayout) findViewById(R.id.ll_available);
        availableValueText = (TextView) findViewById(R.id.tv_available_value);
    }

    /**
     * 初始化
     */
    private void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        toaster = new MessageTip(this);
        cardClickListener = new CardClickListener();
        // Only the value "open" changes behaviour: it hides the bind and open buttons and makes
        // leaving the screen return the card number.
        sourceFrom = getIntent().getStringExtra("from");

        // 注册接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE_QUERY_VIP");
        registerReceiver(closeReceiver, filter);

        // The card-read button is shown only when a reader is available, which also keeps the
        // reader activity from being launched without one.
        if (CardReaderSelector.isCardReaderAvailable()) {
            nfcButton.setVisibility(View.VISIBLE);
        } else {
            nfcButton.setVisibility(View.GONE);
        }
        if (configHelper.isPhoneInput()) {
            phoneInputLayout.setVisibility(View.VISIBLE);
        } else {
            phoneInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 添加事件
     */
    private void initListeners() {
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside "open" mode the screen just closes with a slide animation. In "open"
                // mode the card number is returned as "CardNo" with RESULT_OK only when the detail
                // panel is showing; otherwise it closes with no result set.
                if (!"open".equals(sourceFrom)) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    if (cardInfoLayout.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("CardNo", cardNo);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });

        nfcButton.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Mob_Query_VIP.this, "query_vip_readcode");
                Intent intent = new Intent();
                // The reader activity is started with request code 0, the same code the barcode
                // scanner uses, so onActivityResult handles both the same way.
                intent.setClass(Mob_Query_VIP.this, CardReaderSelector.getCardActivityClass());
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        barcodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Mob_Query_VIP.this,
                        "query_vip_zxing_scan");
                Intent intent = new Intent();
                // The "activity" extra value "booked" is passed through to the scanner as it
                // stands.
                intent.putExtra("activity", "booked");
                intent.setClass(Mob_Query_VIP.this, Mob_Zxing_Scancode.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                inputMethodManager.hideSoftInputFromWindow(
                        searchEdit.getWindowToken(), 0);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // The clear button becomes INVISIBLE rather than GONE when the box is empty, so it
            // keeps its space and the layout does not shift.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    hideClearButton();
                } else {
                    showClearButton();
                }

            }
        });

        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // The keyboard search action reuses the search button's click so both
                        // paths share the same checks and padding.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchButton.performClick();
                            return true;
                        }
                        return false;
                    }
                });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(
                        searchEdit.getWindowToken(), 0);
                // A blank or whitespace-only entry sends no request and only shakes the search
                // bar.
                if (searchEdit.getText().toString().trim().equals("")) {
                    // 搜索内容为空时，对搜索框进行震动
                    shakeAnimation = AnimationUtils.loadAnimation(
                            Mob_Query_VIP.this, R.anim.shake_x);
                    searchLayout.startAnimation(shakeAnimation);
                } else {
                    // Set before the query so the response treats this as a search-box lookup and
                    // hides any earlier card list.
                    isSearching = true;
                    String cardNo = searchEdit.getText().toString().trim();
                    // Input of length 11 or 16, or any input when the configured input mode is
                    // "1", is sent as typed; every other length is padded with the configured
                    // prefix first.
                    if (cardNo.length() == 11 || cardNo.length() == 16
                            || "1".equals(configHelper.getCardNoInputMode())) {
                        queryCard(searchEdit.getText().toString().trim());
                    } else {
                        // For example, prefix "88" and input "123" become "8800000000000123"
                        // before the query.
                        String startNo = configHelper.getCardNoPrefix();
                        cardNo = padCardNo(startNo, cardNo);
                        queryCard(cardNo);
                    }
                }
            }

        });

        bindButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Mob_Query_VIP.this,
                        "query_vip_vip_bind");
                Intent intent = new Intent();
                intent.setClass(Mob_Query_VIP.this, Mob_Table_List_New.class);
                intent.putExtra("Type", "VipBind");
                intent.putExtra("cardNo", cardNo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        openButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Mob_Query_VIP.this,
                        "query_vip_vip_open");
                Intent intent = new Intent();
                intent.setClass(Mob_Query_VIP.this, Mob_Table_List_New.class);
                intent.putExtra("Type", "VipOpen");
                intent.putExtra("cardNo", cardNo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    // 对用户录入的会员卡号填充配置卡号前缀，总长度为16
    private String padCardNo(String configStart, String input) {
        // Builds prefix, then zeros, then input, so the result is 16 characters when prefix and
        // input together are shorter. Example: prefix "88" (2) and input "123" (3) give 16-2-3 =
        // 11 zeros, so "88" + "00000000000" + "123". When the two already total 16 or more they
        // are joined with nothing added or cut, so a 4-character prefix and 13-digit input give 17
        // characters.
        int configLen = configStart.length();
        int inputLen = input.length();
        if (configLen + inputLen >= 16) {
            return configStart + input;
        } else {
            StringBuilder sb = new StringBuilder(configStart);
            for (int i = 0; i < 16 - configLen - inputLen; i++) {
                sb.append("0");
            }
            sb.append(input);
            return sb.toString();
        }
    }

    protected void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    protected void hideClearButton() {
        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The back key is handled on key down: outside "open" mode it closes with the slide animation;
     * in "open" mode it returns "CardNo" with RESULT_OK only when both the detail panel and the
     * card list are visible, otherwise it just closes.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!"open".equals(sourceFrom)) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    if (cardInfoLayout.getVisibility() == View.VISIBLE
                            && cardsListLayout.getVisibility() == View.VISIBLE) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("CardNo", cardNo);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        }
        // The event is still passed to the superclass after the handling above, whatever branch
        // ran.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 会员卡查询
     * 
     * @param CardNO
     */
    public void queryCard(String CardNO) {
        // Each call builds a new request and client; results arrive through the listener below and
        // update the shared view fields and cardNo.
        MemberQueryRequest request = new MemberQueryRequest(CardNO);
        SoapClient soapClient = new SoapClient(request, configHelper, handler);
        soapClient.fetchWithRetry(this, new SoapClient.SoapResultListener() {

            @SuppressWarnings("unused")
            @Override
            public void onSuccess(Element responseBodyContentElement) {
                Element responseElement = responseBodyContentElement;
                // RetType "0" means the response carries one Card element with details; any other
                // value is read as a CardList of numbers to choose from.
                if ("0".equals(responseElement.getAttribute("RetType"))) {
                    // After a search-box lookup the card list is hidden; after a list tap it is
                    // left as it was, so the list and the details show together.
                    if (isSearching) {
                        cardsListLayout.setVisibility(View.GONE);
                        cardInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        cardInfoLayout.setVisibility(View.VISIBLE);
                    }
                    if (cardsListLayout.getVisibility() == View.VISIBLE) {
                    }
                    Element cardElement = (Element) responseElement
                            .getElementsByTagName("Card").item(0);
                    // Saved for the bind and open buttons and for the value returned in "open"
                    // mode.
                    cardNo = cardElement.getAttribute("CardNO");
                    cardNoText.setText(cardNo);
                    String storeBalance = cardElement.getAttribute("StoreBalance");
                    storedValueText.setText(MoneyFormat.formatYuan(storeBalance));
                    String pointBalance = cardElement.getAttribute("PointBalance");
                    pointBalanceText.setText(MoneyFormat.formatYuan(pointBalance));
                    ArrayList<HashMap<String, Object>> tickets = new ArrayList<HashMap<String, Object>>();
                    Element ticketsEle = (Element) cardElement
                            .getElementsByTagName("TicketList").item(0);
                    NodeList ticketList = ticketsEle
                            .getElementsByTagName("Ticket");
                    int totalCoupon = 0;
                    // The coupon total adds the Count attribute of each Ticket, e.g. counts 2 and
                    // 3 give "5张"; Integer.valueOf throws NumberFormatException if a Count is
                    // empty or not an integer.
                    for (int i = 0; i < ticketList.getLength(); i++) {
                        Element ticketElement = (Element) ticketList.item(i);
                        HashMap<String, Object> temp = new HashMap<String, Object>();
                        temp.put("TicketCode",
                                ticketElement.getAttribute("TicketCode"));
                        temp.put("TicketName",
                                ticketElement.getAttribute("Name"));
                        temp.put("Price", ticketElement.getAttribute("Money"));
                        temp.put("Qty", ticketElement.getAttribute("Count"));
                        totalCoupon += Integer.valueOf(ticketElement
                                .getAttribute("Count"));
                        tickets.add(temp);
                    }
                    couponInfoText.setText(totalCoupon + "张");
                    couponListView.setAdapter(new TicketAdapter(
                            Mob_Query_VIP.this, tickets));

                    // 如果是开卡模式，绑定开卡按钮不显示
                    if ("open".equals(sourceFrom)) {
                        bindTableLayout.setVisibility(View.GONE);
                    } else {
                        bindTableLayout.setVisibility(View.VISIBLE);
                    }
                    
                    // 判断会员手机号码相关显示
                    if (configHelper.getVipInfoLevel() < 2) {
                        vipView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                    } else {
                        String name = cardElement.getAttribute("MemberName");
                        String phone = cardElement.getAttribute("PhoneNo");
                        vipView.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.VISIBLE);
                        // An empty member name is replaced with the phone label so the row still
                        // reads as label then number.
                        if (TextUtils.isEmpty(name)) {
                            name = "手机号";
                        }
                        vipNameText.setText(name + "：");
                        vipPhoneText.setText(phone);
                    }
                    // 判断是否显示卡可用额
                    if (configHelper.getVipInfoLevel() < 3) {
                        availableView.setVisibility(View.GONE);
                        availableLayout.setVisibility(View.GONE);
                    } else {
                        availableView.setVisibility(View.VISIBLE);
                        availableLayout.setVisibility(View.VISIBLE);
                        String availableStr = cardElement.getAttribute("AvailableBalance");
                        availableValueText.setText(MoneyFormat.formatYuan(availableStr));
                    }
                } else {
                    // Only the card numbers are kept from the list; details come from a second
                    // queryCard call when one is tapped.
                    cardsListLayout.setVisibility(View.VISIBLE);
                    cardInfoLayout.setVisibility(View.GONE);
                    Element cardListElement = (Element) responseElement
                            .getElementsByTagName("CardList").item(0);
                    NodeList cardList = cardListElement
                            .getElementsByTagName("Card");
                    ArrayList<String> cardsName = new ArrayList<String>();
                    for (int i = 0; i < cardList.getLength(); i++) {
                        Element cardElement = (Element) cardList.item(i);
                        cardsName.add(cardElement.getAttribute("CardNO"));
                    }
                    cardsListView.setAdapter(new CardNoAdapter(
                            Mob_Query_VIP.this, cardsName));
                    // The bind and open buttons are hidden while a list is showing, so they cannot
                    // act on a cardNo left over from an earlier lookup while no card is shown.
                    bindTableLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(boolean isNetError, Element context,
                    IOException e) {
                // Only non-network errors change the screen: both panels are hidden and the text
                // of the first Msg element in the response is shown as a tip.
                if (!isNetError) {
                    cardsListLayout.setVisibility(View.GONE);
                    cardInfoLayout.setVisibility(View.GONE);
                    toaster.show(context.getElementsByTagName("Msg").item(0)
                            .getTextContent());
                }
            }
        });
    }

    /**
     * Feeds the coupon list from the maps built in queryCard, reading the keys TicketName, Price
     * and Qty.
     */
    private class TicketAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<HashMap<String, Object>> tickets;

        private Context context;

        public TicketAdapter(Context c, ArrayList<HashMap<String, Object>> tk) {
            this.context = c;
            inflater = LayoutInflater.from(context);
            this.tickets = tk;
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows are inflated once and their views cached in a holder kept as the row's tag;
         * recycled rows reuse the holder and only have their text reset.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketHolder holder = null;
            if (convertView == null) {
                holder = new TicketHolder();
                convertView = inflater.inflate(R.layout.list_vip_info, null);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.nameText.getPaint().setFakeBoldText(true);// 设置字体加粗
                holder.moneyText = (TextView) convertView
                        .findViewById(R.id.tv_money);
                holder.numText = (TextView) convertView
                        .findViewById(R.id.tv_num);
                // The row layout has a check mark that has no use in this read-only list, so it is
                // hidden.
                convertView.findViewById(R.id.iv_checked).setVisibility(
                        View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (TicketHolder) convertView.getTag();
            }
            holder.nameText
                    .setText((String) tickets.get(position).get("TicketName"));
            holder.moneyText
                    .setText((String) tickets.get(position).get("Price"));
            // The quantity is shown as the raw Count string followed by "张".
            holder.numText
                    .setText((String) tickets.get(position).get("Qty") + "张");
            return convertView;
        }

        class TicketHolder {
            public TextView nameText, moneyText, numText;
        }
    }

    /**
     * Lists card numbers from a multi-card response; tapping a row starts a detail lookup for that
     * number.
     */
    private class CardNoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<String> cardNos;

        private Context context;

        public CardNoAdapter(Context c, ArrayList<String> cns) {
            this.context = c;
            inflater = LayoutInflater.from(context);
            this.cardNos = cns;
        }

        @Override
        public int getCount() {
            return cardNos.size();
        }

        @Override
        public Object getItem(int position) {
            return cardNos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardNoHolder holder = null;
            if (convertView == null) {
                holder = new CardNoHolder();
                convertView = inflater.inflate(
                        R.layout.list_cards_no_radiobutton, null);
                holder.cardNoText = (TextView) convertView
                        .findViewById(R.id.tv_code);
                convertView.setTag(holder);
            } else {
                holder = (CardNoHolder) convertView.getTag();
            }
            holder.cardNoText.setText(cardNos.get(position));
            // The listener goes on the text view, not the row, because CardClickListener casts the
            // clicked view to TextView.
            holder.cardNoText.setOnClickListener(cardClickListener);
            return convertView;
        }

        class CardNoHolder {
            public TextView cardNoText;
        }
    }

    private class CardClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast holds only because this listener is attached to the row text views in
            // CardNoAdapter.
            TextView cardNo = (TextView) v;
            // Cleared so the response keeps the card list visible alongside the details of the
            // tapped card.
            isSearching = false;
            queryCard(cardNo.getText().toString().trim());
        }

    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the CLOSE_QUERY_VIP action is registered, so this check matches each broadcast
            // this receiver gets.
            if (action.equals("CLOSE_QUERY_VIP")) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 0 covers both the card reader and the barcode scanner; each returns its
        // value in the "barCode" extra.
        case 0:
            if (resultCode == RESULT_OK) {
                String code = data.getStringExtra("barCode");
                // The returned code is put in the search box and a click is simulated, so it goes
                // through the same empty check, padding and query as typed input.
                searchEdit.setText(code);
                searchButton.performClick();
            }
            break;

        default:
            break;
        }
    }
}
