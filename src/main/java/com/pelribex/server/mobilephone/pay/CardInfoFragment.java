/*
 * Shows a member card parsed from the XML argument and lets the cashier split the bill between
 * stored value, points and coupons before handing the result back to the hosting
 * Mob_Pre_Settlement. initData reads the shared Mob_Pre_Settlement.settleData, fills the views and
 * loads the coupons. The text watchers and the coupon list then keep the running amounts and the
 * "still to pay" figure in step through updateNeedPay. On commit the inputs are validated and
 * written into that same settlement object. The coupon list, with each entry's selection state, is
 * stored in the static tickets list, so a later instance of this fragment restores the same
 * choices.
 */
package com.pelribex.server.mobilephone.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.TCSLFragment;
import com.pelribex.request.SettlementInfo;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.utils.ToastUtils;
import com.pelribex.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CardInfoFragment extends TCSLFragment {

    //订单处理界面
    private Mob_Pre_Settlement settlement;
    /**
     * Shared settlement object taken from Mob_Pre_Settlement.settleData; commit writes the chosen
     * amounts and tickets straight into it.
     */
    private SettlementInfo paymentData;

    private AppSettings config;

    private String xmlData;
    private View rootView;
    private EditText storedInput, balanceInput;
    private TextView vipNameView, vipPhoneView;
    private LinearLayout infoLayout, cardInfoLayout;
    private View infoView;
    private TextView needPayView, couponCountView;
    private ListView couponList;
    private CheckedItemAdapter couponAdapter;
    private TextView cardNoView, storedValueView, balanceValueView;
    private Button commitButton;
    private TextView maxLimitView;
    /**
     * One map per coupon copy, with keys Code, Name, Price, dtbegin, dtend and Status ("1"
     * selected, "0" not); the list adapter shows these maps and clicks flip Status in place.
     */
    private ArrayList<HashMap<String, String>> couponItems = new ArrayList<HashMap<String, String>>();

    /**
     * Number of maps in couponItems whose Status is "1"; the click listener keeps it in step with
     * selectedTotal, and it is bounded by maxTicket.
     */
    private int selectedCount;

    /**
     * Amounts in yuan: payableAmount is the bill's settle amount, storedAmount and balanceAmount
     * mirror the stored-value and points inputs (empty or "." counts as 0), and needPay is the
     * remainder shown, clamped at 0.
     */
    private Float payableAmount, storedAmount, balanceAmount, needPay;
    /**
     * Sum of the Price of every selected coupon.
     */
    private Float selectedTotal = 0f;

    /**
     * VIP中可用余额
     */
    private Float balanceLimit;
    /**
     * VIP中积分余额
     */
    private Float pointBalance;

    /**
     * Upper bound on selectedCount, taken from the card's MaxTicket attribute, or the number of
     * coupons when that attribute is empty.
     */
    private Integer maxTicket;

    /**
     * Static, so it outlives this fragment: built from the XML the first time coupons are loaded,
     * replaced by commit with the maps carrying their Status, and copied back into couponItems by
     * later instances.
     */
    public static ArrayList<HashMap<String, String>> tickets = null;// 本类产生字段

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and again in initData; the fragment must be created through newInstance,
        // otherwise there are no arguments to read.
        xmlData = getArguments().getString("xml");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity is a Mob_Pre_Settlement.
        settlement = (Mob_Pre_Settlement) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept, so when the fragment's view is recreated the same tree is
        // returned without reloading data or adding listeners twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_use_card, null);

            findViews();
            initData();
            // Listeners are attached after initData, so the setText calls that prefill the inputs
            // there do not fire the watchers.
            setListeners();
        }

        return rootView;
    }

    private void setListeners() {

        balanceInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");

                // 判断长度
                if (index >= 0 && (str.length() - index - 1) > 2) {
                    s.delete(index + 3, index + 4);
                } else {
                    // A lone "." is treated as 0 because Float.valueOf cannot parse it.
                    if (!"".equals(balanceInput.getText().toString())
                            && !".".equals(balanceInput.getText().toString()))
                        balanceAmount = Float.valueOf(balanceInput.getText().toString());
                    else
                        balanceAmount = 0f;
                    // Passing true refills the stored-value box with what remains after points and
                    // coupons; that setText fires the stored watcher below, which passes false, so
                    // the two watchers do not keep calling each other.
                    updateNeedPay(true);
                }
            }
        });

        storedInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int index = str.indexOf(".");

                // 判断长度
                if (index >= 0 && (str.length() - index - 1) > 2) {
                    s.delete(index + 3, index + 4);
                } else {
                    if (!"".equals(storedInput.getText().toString())
                            && !".".equals(storedInput.getText().toString()))
                        storedAmount = Float.valueOf(storedInput.getText().toString());
                    else
                        storedAmount = 0f;
                    // false keeps the user's own stored-value entry instead of overwriting it with
                    // the computed remainder.
                    updateNeedPay(false);
                }
            }
        });

        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Toggles the tapped coupon; the map is the same object the adapter displays, so
                // notifyDataSetChanged below redraws the new state.
                if ("1".equals(couponItems.get(position).get("Status"))) {
                    // 如果之前是选中状态
                    couponItems.get(position).put("Status", "0");// 设置状态为0，hashmap对象
                    selectedTotal = selectedTotal
                            - Float.valueOf(couponItems.get(position).get("Price"));
                    selectedCount -= 1;
                } else {
                    // 之前没作为选中状态
                    if (selectedCount >= maxTicket) {
                        // 如果大于最大可选择的数量则达到了限制，不执行下列部分
                        return;
                    }
                    selectedTotal = selectedTotal
                            + Float.valueOf(couponItems.get(position).get("Price"));
                    couponItems.get(position).put("Status", "1");
                    selectedCount += 1;
                    // When coupons alone exceed the bill, both inputs are cleared; each
                    // setText("") fires its watcher, resetting balanceAmount and storedAmount to 0
                    // before need-pay is recomputed.
                    if (selectedTotal > payableAmount) {
                        balanceInput.setText("");
                        storedInput.setText("");
                    }
                }
                couponCountView.setText("" + selectedCount);
                // The stored box is refilled from the remainder here, so when coupons exceed the
                // bill it ends up showing "0".
                updateNeedPay(true);
                couponAdapter.notifyDataSetChanged();
            }

        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * Amounts are re-read from the text boxes rather than taken from the watcher fields before
     * being written into paymentData.
     */
    private void commit() {
        if (checkInput()) {

            if (TextUtils.isEmpty(storedInput.getText()) || ".".equals(storedInput.getText().toString())) {
                storedAmount = 0f;
            } else {
                storedAmount = Float.valueOf(storedInput.getText().toString());
            }

            if (TextUtils.isEmpty(balanceInput.getText()) || ".".equals(balanceInput.getText().toString())) {
                balanceAmount = 0f;
            } else {
                balanceAmount = Float.valueOf(balanceInput.getText().toString());
            }
            // The stored-value amount goes to CrmSettleAR and the points amount to CrmIntegral,
            // both as Float strings such as "50.0".
            paymentData.setCrmSettleAR("" + storedAmount);
            paymentData.setCrmIntegral("" + balanceAmount);
            // The settlement's ticket map and the static tickets list are both rebuilt from
            // couponItems, so their earlier contents are dropped first.
            paymentData.getTickets().clear();
            tickets.clear();
            for (int i = 0; i < couponItems.size(); i++) {
                HashMap<String, String> hash = couponItems.get(i);
                // Every coupon is kept in tickets with its Status, selected or not, so a reopened
                // fragment can restore the selection; only selected ones become Ticket entries.
                tickets.add(hash);
                if (hash.get("Status").equals("1")) {
                    // 如果状态为选中状态，获取相应项的内容
                    SettlementInfo.Ticket ticket = new SettlementInfo.Ticket();
                    ticket.code = hash.get("Code");
                    ticket.name = hash.get("Name");
                    ticket.money = hash.get("Price");

                    ticket.dtBegin = hash.get("dtbegin");
                    ticket.dtEnd = hash.get("dtend");
                    // Keyed by the coupon's position in couponItems as a string, such as "0" or
                    // "3", so copies of one coupon type get distinct keys.
                    paymentData.getTickets().put("" + i, ticket);
                }
            }
            // Reached only when checkInput passes; a failing check leaves the screen open with the
            // error or toast it showed.
            settlement.closeVipFragment();
        }
    }

    /**
     * Both boxes empty is accepted. Otherwise each amount must stay within its own balance; if
     * coupons already reach or exceed the payable amount both inputs must total zero; otherwise inputs plus
     * coupons must not exceed it. Payable 100, coupons 30, stored 50, points 30 make 110 and are
     * rejected.
     */
    public boolean checkInput() {
        // flag is set true only in the both-empty case or the final passing branch; every error
        // branch leaves it false.
        boolean flag = false;
        String storeInputMoney = storedInput.getText().toString();
        String pointInputMoney = balanceInput.getText().toString();
        // A lone "." counts as empty, matching how the watchers treat it.
        if (".".equals(storeInputMoney)) storeInputMoney = "";
        if (".".equals(pointInputMoney)) pointInputMoney = "";
        // The checks run in order and stop at the first failure, so the stored-value cap
        // (balanceLimit) is reported before the points cap (pointBalance).
        if (TextUtils.isEmpty(storeInputMoney) && TextUtils.isEmpty(pointInputMoney)) {
            // 如果输入框内容都为空，可以执行下面（先进到下面语句）
            flag = true;
        }
        else if (!TextUtils.isEmpty(storeInputMoney)
                && (Float.valueOf(storeInputMoney) > balanceLimit)) {
            // 如果输入的金额大于最大可用余额，则提示错误执行下面（flag为false）
            storedInput.setError("输入金额错误");

        } else if (!TextUtils.isEmpty(pointInputMoney)
                && (Float.valueOf(pointInputMoney) > pointBalance)) {
            // 如果输入的积分金额大于积分账户金额，则提示错误执行下面（flag为false）
            balanceInput.setError("输入金额错误");

        } else {
            // 如果输入的积分金额有一个或者两者都输入了，才会执行下面的判断
            if (TextUtils.isEmpty(storeInputMoney))
                storeInputMoney = "0.0";
            if (TextUtils.isEmpty(pointInputMoney))
                pointInputMoney = "0.0";
            // Coupons at or above the bill leave nothing for the inputs, so any positive stored or
            // points amount is refused; for example, payable 100, coupons 120 and stored 5 fail
            // here.
            if (selectedTotal >= payableAmount
                    && AmountUtils.add(storeInputMoney, pointInputMoney) > 0f) {
                ToastUtils.show(settlement, "所选券已足够，请清空储值和积分输入金额");
            } else{
            // leastPay is stored plus points plus coupons, and it is compared with the bill only
            // while coupons are still below it.
            float leastPay = AmountUtils.add(AmountUtils.add(storeInputMoney,
                    pointInputMoney).floatValue(), selectedTotal);
            if (selectedTotal < payableAmount && leastPay > payableAmount) {
                // 如果输入积分金额和储值大于应付金额，满足这个判断
                ToastUtils.show(settlement, "您所输入的储值金额和积分以及券已经超过了还需支付金额！");
            } else if (AmountUtils.add(storeInputMoney, pointInputMoney) > payableAmount) {
                // 上面判断通过后，如果储值加上积分也大于应付金额，满足下面判断
                ToastUtils.show(settlement, "您所输入的储值金额和积分已经超过了还需支付金额！");
            } else {
                // 其他的正常才会执行下面，执行此处flag为true
                flag = true;
            }
        }
        }

        return flag;
    }

    private void initData() {
        config = TCSLApplication.getInstance().getSettings();

        // 第一步，获取支付界面的数据
        paymentData = Mob_Pre_Settlement.settleData;

        // 获取储值卡的数据
        xmlData = getArguments().getString("xml");

        // payableAmount is parsed from the settlement's SettleAR string; the card shown is the
        // first Card element in the document.
        payableAmount = Float.valueOf(paymentData.getSettleAR());
        Element card = (Element) XmlUtils.parse(xmlData)
                .getDocumentElement().getElementsByTagName("Card").item(0);

        cardNoView.setText(card.getAttribute("CardNO"));
        // Below server version 2 the member name and phone row is hidden; from version 2 on it is
        // shown, with an empty MemberName labelled "手机号".
        if (config.getServerIntVersion() < 2) {
            infoView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        } else {
            String name = card.getAttribute("MemberName");
            infoView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(name))
                name = "手机号";
            vipNameView.setText(name + "：");
            vipPhoneView.setText(card.getAttribute("PhoneNo"));
        }

        // Below version 3 the stored-value input is capped at StoreBalance, and from version 3 at
        // AvailableBalance; that cap becomes balanceLimit, used by checkInput and fillStoredInput.
        if (config.getServerIntVersion() < 3) {
            balanceLimit = Float.valueOf(card.getAttribute("StoreBalance"));
            storedValueView.setText("储值余额：" + MoneyFormat.formatYuan(card.getAttribute("StoreBalance")));
        } else {
            balanceLimit = Float.valueOf(card.getAttribute("AvailableBalance"));
            storedValueView.setText("可用余额：" + MoneyFormat.formatYuan(card.getAttribute("AvailableBalance")));
        }
        pointBalance = Float.valueOf(card.getAttribute("PointBalance"));
        balanceValueView.setText("积分余额：" + MoneyFormat.formatYuan(card.getAttribute("PointBalance")));
        // Earlier amounts from paymentData prefill the boxes; a zero amount leaves its box empty.
        storedAmount = Float.valueOf(paymentData.getCrmCoupMoney());
        if (!(storedAmount == 0f)) {
            storedInput.setText(paymentData.getCrmCoupMoney());
        }

        balanceAmount=Float.valueOf(paymentData.getCrmIntegral());
        if(!(balanceAmount==0f)){
            balanceInput.setText(paymentData.getCrmIntegral());
        }
            // Coupons must be loaded before updateNeedPay, because it reads selectedTotal.
            loadTickets(card);
        updateNeedPay(true);
    }

    // 计算还需支付金额；updateStored为true时按未归零的剩余金额回填储值输入框
    private void updateNeedPay(boolean updateStored) {

        // For example, payable 100, stored 10, points 20 and coupons 30 give payResidue 60 and
        // rest 40, and the stored box is refilled with 40+10=50, which is the bill minus points
        // and coupons.
        Float payResidue = AmountUtils.add(AmountUtils.add(storedAmount,
                balanceAmount), selectedTotal);
        Float rest = needPay = AmountUtils.subtract(payableAmount,
                payResidue);

        // Only the displayed value is clamped; rest keeps the unclamped figure, so the refill
        // reflects any overshoot.
        if (needPay < 0)
            needPay = 0f;
        needPayView.setText(MoneyFormat.formatYuan(needPay));
        if (updateStored) {
            fillStoredInput(AmountUtils.add(rest,
                    storedAmount));
        }
    }

    private void loadTickets(Element card) {
        // The counters are rebuilt from each map's Status; selectedTotal is not reset here but
        // starts at 0 in each instance, which builds its view only once.
        selectedCount = 0;

        // While tickets is null the coupons are parsed from the card's TicketList; once it is set,
        // later instances copy the static list instead of reading the XML.
        if (tickets == null) {
            tickets = new ArrayList<HashMap<String, String>>();

            NodeList ticketsArray = ((Element) card
                    .getElementsByTagName("TicketList").item(0))
                    .getElementsByTagName("Ticket");
            for (int i = 0; i < ticketsArray.getLength(); i++) {
                // 在这里面把卡支付的所有请求的数据放到tickets中去，包括点选的和未点选的数据
                Element ticket = (Element) ticketsArray.item(i);

                // Count copies of a coupon become separate rows so each can be selected on its
                // own; for example, Count 3 gives three identical maps.
                int count = Integer.valueOf(ticket.getAttribute("Count"));
                for (int j = 0; j < count; j++) {
                    // 因为点选可能会点选多张，所以根据相同的count增加相同数量的相同项
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("Code", ticket.getAttribute("Code"));
                    hash.put("Name", ticket.getAttribute("Name"));
                    Log.d("CardInfoFragment", getTicketPrice(ticket));
                    hash.put("Price", getTicketPrice(ticket));
                    hash.put("dtbegin", ticket.getAttribute("dtbegin"));
                    hash.put("dtend", ticket.getAttribute("dtend"));
                    hash.put("Status", "0");
                    // Coupons whose price resolves to an empty string, such as a Kind 1 coupon
                    // with no matching bill item, are left out.
                    if (!TextUtils.isEmpty(hash.get("Price")))
                        tickets.add(hash);
                }
            }

            for (int i = 0; i < tickets.size(); i++) {
                // 把tickets复制到couponItems中，然后选中其中部分券的时候，其相对应的点选的项状态发生改变。
                couponItems.add((HashMap<String, String>) tickets.get(i).clone());
                if (couponItems.get(i).get("Status").equals("1")) {
                    // 如果状态为选中状态，获取相应项的内容
                    selectedTotal = selectedTotal
                            + Float.valueOf(couponItems.get(i).get("Price"));
                    selectedCount++;
                }
            }
        } else {
            for (int i = 0; i < tickets.size(); i++) {
                // tickets已加载过，直接复制到couponItems中
                couponItems.add((HashMap<String, String>) tickets.get(i).clone());
                if (couponItems.get(i).get("Status").equals("1")) {
                    // 如果状态为选中状态，获取相应项的内容
                    selectedTotal = selectedTotal
                            + Float.valueOf(couponItems.get(i).get("Price"));
                    selectedCount++;
                }
            }
        }
        couponCountView.setText("" + selectedCount);

        String maxTicketString = card.getAttribute("MaxTicket");
        // getAttribute returns "" for a missing attribute, so without MaxTicket every loaded
        // coupon may be chosen.
        if (maxTicketString == null || maxTicketString.equals("")) {
            maxTicket = tickets.size();
        } else {
            maxTicket = Integer.valueOf(card.getAttribute("MaxTicket"));
        }
        maxLimitView.setText("" + maxTicket);

        // The adapter shares couponItems, which is why the click listener can edit the maps and
        // then just call notifyDataSetChanged.
        couponAdapter = new CheckedItemAdapter(getActivity(), couponItems,
                R.layout.list_vip_info);
        couponList.setAdapter(couponAdapter);
    }

    /**
     * 获取券的抵扣金额：Kind为1时取Money与账单中对应菜品价格的较小值，找不到对应菜品时返回空串
     */
    private String getTicketPrice(Element ticket) {
        // Coupons of any other Kind return their Money attribute unchanged.
        String kind, itemCode, money;
        kind = ticket.getAttribute("Kind");
        money = ticket.getAttribute("Money");
        if ("1".equals(kind)) {
            itemCode = ticket.getAttribute("ItemCode");
            Log.d("CardInfoFragment", "ticketCode" + itemCode);
            // Only the first bill's items are searched, and the first matching itemCode decides
            // the price.
            SettlementInfo.Bill bill = paymentData.getBills().get(0);
            for (SettlementInfo.SettleItem item : bill.items) {
                Log.d("CardInfoFragment", "itemCode" + item.itemCode);

                if (item.itemCode.equals(itemCode)) {
                    Log.d("CardInfoFragment", item.itemName);

                    // Compared as numbers but returned as the original string: Money "20" against
                    // pr4 "15" gives "15", while Money "10" stays "10".
                    money = Double.valueOf(money) > Double.valueOf(item.pr4) ? item.pr4
                            : money;
                    return money;
                }
            }
            money = "";
        }
        return money;
    }

    private void findViews() {

        cardInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_card_info);
        needPayView = (TextView) rootView.findViewById(R.id.tv_need_pay);

        cardNoView = (TextView) rootView.findViewById(R.id.tv_vip_card_no);
        storedValueView = (TextView) rootView.findViewById(R.id.tv_stored_value);
        storedInput = (EditText) rootView.findViewById(R.id.et_pay_stored);
        balanceValueView = (TextView) rootView.findViewById(R.id.tv_balance_value);
        balanceInput = (EditText) rootView.findViewById(R.id.et_pay_balance);
        couponCountView = (TextView) rootView.findViewById(R.id.tv_coupon_count);
        maxLimitView = (TextView) rootView.findViewById(R.id.tv_max_limit);
        couponList = (ListView) rootView.findViewById(R.id.lv_coupon);

        commitButton = (Button) rootView.findViewById(R.id.btn_commit);

        infoView = rootView.findViewById(R.id.view_info);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info);
        vipNameView = (TextView) rootView.findViewById(R.id.tv_vip_name);
        vipPhoneView = (TextView) rootView.findViewById(R.id.tv_vip_phone);
    }

    /**
     * Passes the card XML through the arguments Bundle, which onCreate and initData read back.
     */
    public static CardInfoFragment newInstance(String xml) {
        Bundle args = new Bundle();
        args.putString("xml", xml);

        CardInfoFragment fragment = new CardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caps the stored-value box: a negative amount gives "0", an amount below balanceLimit is
     * written with format2, and anything else is replaced by balanceLimit itself; for example,
     * limit 40 and amount 50 fill in the limit.
     */
    private void fillStoredInput(Float actualAmount) {
        if (actualAmount < 0) {
            storedInput.setText("0");
        } else if (actualAmount < balanceLimit) {
            storedInput.setText(MoneyFormat.format2(actualAmount));
        } else {
            storedInput.setText(MoneyFormat.format2(balanceLimit));
        }
    }
}
