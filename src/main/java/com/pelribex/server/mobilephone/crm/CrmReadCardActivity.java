/*
 * Base activity for card-lookup screens. It takes a card number or phone number from the search
 * box, the card reader or a scanned code, and asks a CardQueryPresenter to look it up. It then
 * shows a list of matching cards, a no-result hint, or the chosen card's details. Subclasses
 * supply the content fragment, the bottom button bar, analytics event ids, and hooks that run when
 * a card is loaded or cleared. The loaded card is kept in cardDetail and exposed through
 * getCardDetail.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.print.PrintHelper;
import com.pelribex.server.mobilephone.crm.bean.CardBean;
import com.pelribex.server.mobilephone.crm.bean.CardDetailBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardByMobileResponseBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardResponseBean;
import com.pelribex.server.mobilephone.crm.mvp.CardQueryPresenter;
import com.pelribex.server.mobilephone.crm.mvp.CardQueryView;
import com.pelribex.server.mobilephone.crm.view.CardListAdapter;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 带有【查卡/读卡】页面的Activity
 * 提供：卡号搜索、读卡、扫码
 *
 * 职责：查卡、显示卡信息
 * 子类需要实现：底部按钮面板、具体业务
 *
 * 创建内容：createFragment
 * 处理事件：onCardCleared
 */
public abstract class CrmReadCardActivity extends CrmBaseActivity implements View.OnClickListener,
        CrmDeviceProvider, CardQueryView {

    // 页面元素
    private EditText searchInput;
    /**
     * Hint shown when a query finds no cards. showView keeps it, the result list and the detail
     * group mutually exclusive.
     */
    private TextView noSearchText;
    private ListView cardList;
    /**
     * Created on the first phone-number result and reused for later ones.
     */
    private CardListAdapter cardAdapter;

    private ImageView deleteButton;

    /**
     * Region holding the card info panel. The bottom bar is visible only while this group is the
     * region shown by showView.
     */
    private ViewGroup detailGroup;
    private TextView cardNameView;
    private TextView cardNoView;
    private TextView cardOwnerView;
    private TextView cardScoreView;
    private TextView cardMobileView;
    private TextView cardMoneyView;

    /**
     * Card info panel inside the detail group. clearCard and showDetailOnly hide it, and
     * showCardDetail shows it again.
     */
    private ViewGroup cardInfoGroup;
    private ViewGroup bottomBarContainer;

    private CardQueryPresenter presenter;

    //子类相关
    protected CrmBaseFragment contentFragment;
    /**
     * Card currently shown. It is null before any successful load and after clearCard, and
     * subclasses read it in onCardDetailLoaded.
     */
    protected CardDetailBean cardDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_readcard;
    }

    @Override
    protected void initView() {

        //查卡页面元素
        searchInput = (EditText) findViewById(R.id.crm_charge_search_input);
        cardList = (ListView) findViewById(R.id.crm_charge_list);

        //无搜索结果时提示
        noSearchText = (TextView) findViewById(R.id.crm_charge_no_search);

        //卡详情
        detailGroup = (ViewGroup) findViewById(R.id.crm_charge_detail_group);
        deleteButton = (ImageView) findViewById(R.id.crm_cardinfor_delete);
        cardNameView = (TextView) findViewById(R.id.crm_card_name);
        cardNoView = (TextView) findViewById(R.id.crm_card_no);
        cardMobileView = (TextView) findViewById(R.id.crm_card_mobile);
        cardMoneyView = (TextView) findViewById(R.id.crm_card_money);
        cardOwnerView = (TextView) findViewById(R.id.crm_card_owner);
        cardScoreView = (TextView) findViewById(R.id.crm_card_score);
        cardInfoGroup = (ViewGroup) findViewById(R.id.crm_cardinfor);

        bottomBarContainer = (ViewGroup) findViewById(R.id.crm_readcard_bottombar_container);

        // The fragment must be created before createBottomBar. The subclasses here bind bar
        // buttons to the fragment instance that their createFragment stores, and those fields
        // would still be null otherwise.
        addFragment();
        ViewGroup bottomBar = createBottomBar();
        bottomBarContainer.addView(bottomBar);

        // 没有可用的读卡器时隐藏读卡按钮
        if(!CardReaderSelector.isCardReaderAvailable()){
            findViewById(R.id.crm_charge_read_card).setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        presenter = new CardQueryPresenter(this);
    }

    @Override
    protected void initListener() {
        // 查卡页面控件监听
        findViewById(R.id.crm_charge_search).setOnClickListener(this);
        findViewById(R.id.crm_charge_search_clear).setOnClickListener(this);

        findViewById(R.id.crm_charge_read_card).setOnClickListener(this);
        findViewById(R.id.crm_charge_scan_card).setOnClickListener(this);

        findViewById(R.id.crm_charge_back).setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 软键盘上的搜索键
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning false leaves the editor action unconsumed, so the keyboard's
                    // default handling still runs after the search.
                    search();
                }
                return false;
            }
        });
        // 卡搜索结果列表项点击
        cardList.setOnItemClickListener(itemClickListener);
    }

    private void addFragment(){
        contentFragment = createFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.crm_fragment_container, contentFragment, "unique");
        // A fragment transaction commit is asynchronous, so the fragment's views may not exist yet
        // when initView goes on to build the bottom bar.
        transaction.commit();
    }

    //-----------抽出的与查卡相关的方法
    protected void setTitle(String title){
        ((TextView)findViewById(R.id.crm_readcard_title)).setText(title);
    }

    /**
     * 只显示详情区域：隐藏删除按钮、卡信息和搜索框
     */
    protected void showDetailOnly(){
        // showView hides the list and hint and shows the bottom bar. The next lines then hide the
        // delete button and card panel inside the detail group.
        showView(detailGroup);
        deleteButton.setVisibility(View.GONE);
        cardInfoGroup.setVisibility(View.GONE);

        findViewById(R.id.crm_charge_search_group).setVisibility(View.GONE); // 不显示搜索框
    }

    /**
     * 隐藏读卡和扫码按钮
     */
    protected void hideReadCardButtons(){
        findViewById(R.id.crm_charge_read_card).setVisibility(View.GONE);
        findViewById(R.id.crm_charge_scan_card).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Search, read, scan and delete clicks log an analytics event, with the id taken from the
        // subclass's getEventId, before acting. Clear and back do not log.
        switch (v.getId()) {
            // 输入框搜索
            case R.id.crm_charge_search:
                MobclickAgent.onEvent(this, getEventId(v.getId()));
                search();
                break;
            // 清除搜索内容
            case R.id.crm_charge_search_clear:
                searchInput.setText("");
                break;
            // 刷卡获取卡号
            case R.id.crm_charge_read_card:
                MobclickAgent.onEvent(this, getEventId(v.getId()));
                readCard();
                break;
            // 扫描二维码获取卡号
            case R.id.crm_charge_scan_card:
                MobclickAgent.onEvent(this, getEventId(v.getId()));
                scanForConsume();
                break;
            // 返回按钮
            case R.id.crm_charge_back:
                finish();
                break;
            // 删掉卡信息
            case R.id.crm_cardinfor_delete:
                MobclickAgent.onEvent(this, getEventId(v.getId()));
                clearCard();
                break;
            default:
                break;
        }
    }

    private void clearCard(){
        // cardDetail is nulled before onCardCleared so the subclass hook sees no card. The detail
        // group stays visible with only its card panel hidden.
        cardDetail = null;
        cardInfoGroup.setVisibility(View.GONE);
        searchInput.setText("");
        onCardCleared();
    }

    /**
     * Base class has got the card detail.
     */
    protected abstract void onCardDetailLoaded();

    /**
     * User has clicked the delete button
     */
    protected abstract void onCardCleared();

    /**
     * Create bottom buttons panels
     */
    protected abstract ViewGroup createBottomBar();

    /**
     * Create content fragment
     */
    protected abstract CrmBaseFragment createFragment();

    /**
     * Event id for the clicked view
     */
    protected abstract String getEventId(int resId);

    @Override
    protected void onBarcodeScanned(String barcode) {
        // 扫描到的二维码内容作为搜索内容
        searchInput.setText(barcode);
        search();
    }

    @Override
    protected void onCouponScanned(String coupon) {
        // 子类可以接扫描到的券二维码，如无此需求不需要重写
    }

    @Override
    protected void onCardRead(String cardNo) {
        // A read card number goes through the same search path as typed input, so a short number
        // gets the same prefix padding.
        searchInput.setText(cardNo);
        search();
    }

    /**
     * 根据输入框内容查找会员卡
     */
    private void search() {
        // Input of length 11 (a phone number) or 16 (a full card number) is queried unchanged. Any
        // other non-empty length is first padded into a card number with the CRM group id as
        // prefix. Empty input only sets an error on the field and sends no query.
        hideKeyboard();
        String inputCardNo = searchInput.getText().toString();
        // 搜索内容为空
        if (TextUtils.isEmpty(inputCardNo)) {
            searchInput.setError(getString(R.string.crm_error_null_cardsearch));
        } else if (inputCardNo.length() != 11 && inputCardNo.length() != 16) {
            //非11位（手机号）或16位（卡号）
            String cardNoHead = ConfigHelper.getCrmGroupId();
            inputCardNo = padCardNo(cardNoHead, inputCardNo);
            presenter.queryCard(this, inputCardNo);
        } else {
            // 按手机号或16位卡号查询
            presenter.queryCard(this, inputCardNo);
        }
    }

    /**
     * Builds prefix, then zeros, then input, so the total comes to 16 characters. For example,
     * prefix "88" with input "123" gives len 5, so 11 zeros go between them for 2 + 11 + 3 = 16.
     * When prefix and input already reach 16 or more, they are simply joined without padding.
     */
    private String padCardNo(String prefix, String inputNo) {
        int prefixLen = prefix.length();
        int len = prefixLen + inputNo.length();

        if (len >= 16) {
            return prefix + inputNo;  // 保底处理：无法取得位数正确的卡号
        }

        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < 16 - len; ++i) {
            sb.append("0");
        }

        return sb.append(inputNo).toString();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * 子类需要主动发起查卡时可以调用该方法
     */
    protected void queryCardNo(String cardNo) {
        // Unlike showView, this leaves the bottom bar's visibility as it is until showView next
        // runs.
        detailGroup.setVisibility(View.VISIBLE);
        noSearchText.setVisibility(View.GONE);
        cardList.setVisibility(View.GONE);
        presenter.queryByCardNo(this, cardNo);
    }

    /**
     * 只显示参数指定的区域，底部按钮栏仅随详情区域显示
     * @param view 要显示的区域
     */
    private void showView(View view) {
        // Exactly one of the three regions ends up visible. Passing any other view hides all
        // three, along with the bottom bar.
        noSearchText.setVisibility(view == noSearchText ? View.VISIBLE : View.GONE);
        detailGroup.setVisibility(view == detailGroup ? View.VISIBLE : View.GONE);
        cardList.setVisibility(view == cardList ? View.VISIBLE : View.GONE);
        if(view == detailGroup){
            findViewById(R.id.crm_readcard_bottombar_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.crm_readcard_bottombar_container).setVisibility(View.GONE);
        }
    }

    /**
     * [通过手机号查询后，显示列表项展现]
     */
    private void showCardList(List<CardBean> cardList) {
        // The first result creates the adapter. Later results swap in the new list and refresh the
        // adapter instead of replacing it.
        if (cardAdapter == null) {
            cardAdapter = new CardListAdapter(cardList);
            this.cardList.setAdapter(cardAdapter);
        } else {
            cardAdapter.setCards(cardList);
            cardAdapter.notifyDataSetChanged();
        }
    }

    private void showCardDetail(){
        cardInfoGroup.setVisibility(View.VISIBLE);
        cardNameView.setText(cardDetail.getKindName());
        cardOwnerView.setText(cardDetail.getName());
        cardMobileView.setText(cardDetail.getMobile());
        cardScoreView.setText(cardDetail.getCardScore());
        // The balance gets a yuan sign prefix and is otherwise shown exactly as returned, with no
        // number formatting.
        cardMoneyView.setText("¥ " + cardDetail.getBalanceMoney());

        // 格式化卡号
        StringBuffer cardNoBuffer = new StringBuffer();
        String origin = cardDetail.getCardNo();
        // Adds two spaces after every fourth character except the last one. So "1234567890123456"
        // becomes "1234  5678  9012  3456" with no trailing spaces. A length not divisible by four
        // leaves a short final group.
        for (int i = 0; i < origin.length(); i++) {
            if (i % 4 == 3) {
                if(i != origin.length()-1) {
                    cardNoBuffer.append(origin.charAt(i)).append("  ");
                } else {
                    cardNoBuffer.append(origin.charAt(i));
                }
            } else {
                cardNoBuffer.append(origin.charAt(i));
            }
        }
        cardNoView.setText(cardNoBuffer.toString());
    }

    /**
     * [list列表列表项被点击时]
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's current list, which each phone-number result
            // replaces. The chosen card is then queried by its full number.
            CardBean bean = cardAdapter.getCards().get(position);
            String searchInput = bean.getCardNo();

            presenter.queryByCardNo(CrmReadCardActivity.this, searchInput);
        }
    };

    @Override
    public void onCardLoaded(QueryCardResponseBean response) {
        // A null or empty card list shows the no-result hint. Otherwise only the first card in the
        // list is used.
        if (response.getCardInfoList() != null && response.getCardInfoList().size() > 0) {
            // cardDetail is set before onCardDetailLoaded so the subclass hook can read the new
            // card. After that the panel is filled and the detail region shown.
            cardDetail = (CardDetailBean) response.getCardInfoList().get(0);
            onCardDetailLoaded();
            showCardDetail();
            showView(detailGroup);
        } else {
            showView(noSearchText);
        }
    }

    @Override
    public void onCardQueryError(String msg) {
        // The dialog button only dismisses the dialog, and the search box and the visible region
        // stay as they were.
        showDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onCardQueryFinished() {
        search();
    }

    @Override
    public void onMobileCardLoaded(QueryCardByMobileResponseBean response) {
        // Phone-number results with at least one card show the selectable list, and none shows the
        // no-result hint.
        if (response.getCardsimInfo() != null && response.getCardsimInfo().size() > 0) {
            showView(cardList);
            showCardList(response.getCardsimInfo());
        } else {
            showView(noSearchText);
        }
    }

    @Override
    public void onMobileQueryError(String msg) {
        showDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onMobileQueryFinished() {
        search();
    }

    //------------------------

    @Override
    public CardDetailBean getCardDetail() {
        // Null when no card is loaded.
        return cardDetail;
    }

    @Override
    public PrintHelper getPrinter(){
        // Returns the inherited printer field. The subclasses here create it with createPrinter in
        // onCreate.
        return printer;
    }
}
