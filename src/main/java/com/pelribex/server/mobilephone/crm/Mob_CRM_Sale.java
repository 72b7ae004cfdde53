/*
 * Implements the CRM card-sale form: it collects member details, switches between a physical card
 * (comeType "0", card number typed, read or scanned) and a virtual card (comeType "1", card kind
 * chosen from a list), validates input, and submits a SaleCardRequestBean through
 * SaleCardPresenter. Card types are prefetched in initData and cached in cardTypeInfo; a tap on
 * the type row before they arrive sets awaitingCardTypes so onCardTypesLoaded opens the list. On
 * success, the card number and date go into SalePrintBean, a receipt prints if a printer is
 * available, and an option dialog offers charge, consume (except in proxy mode) or return. Widget
 * listeners write their choices straight into saleRequest, so that one object holds the form's
 * state between submits.
 */
package com.pelribex.server.mobilephone.crm;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.bean.CardTypeBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardRequestBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardResponseBean;
import com.pelribex.server.mobilephone.crm.bean.SalePrintBean;
import com.pelribex.server.mobilephone.crm.data.DateUtil;
import com.pelribex.server.mobilephone.crm.data.FeatureFlags;
import com.pelribex.server.mobilephone.crm.data.FieldFormatter;
import com.pelribex.server.mobilephone.crm.data.FormValidator;
import com.pelribex.server.mobilephone.crm.http.CrmPasswordEncoder;
import com.pelribex.server.mobilephone.crm.mvp.SaleCardPresenter;
import com.pelribex.server.mobilephone.crm.mvp.SaleCardView;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.view.CardTypeAdapter;
import com.pelribex.server.mobilephone.crm.view.DialogUtil;
import com.pelribex.server.mobilephone.crm.view.InputDialog;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 会员系统--售卡类
 */
public class Mob_CRM_Sale extends CrmBaseActivity implements View.OnClickListener, SaleCardView {

    /**
     * 类型
     */
    private TextView typeText;

    /**
     * 生日
     */
    private TextView birthdayText;

    /**
     * 手机号
     */
    private EditText mobileInput;

    /**
     * 姓名
     */
    private EditText nameInput;

    /**
     * 卡号
     */
    private EditText cardNoInput;

    /**
     * 密码
     */
    private EditText pwdInput;

    /**
     * 确认密码
     */
    private EditText pwdConfirmInput;

    /**
     * 身份证号
     */
    private EditText identityInput;

    /**
     * 推荐人
     */
    private EditText recommendInput;

    /**
     * 男
     */
    private RadioButton maleRadio;

    /**
     * 女
     */
    private RadioButton femaleRadio;

    /**
     * 公历
     */
    private RadioButton solarRadio;

    /**
     * 农历
     */
    private RadioButton lunarRadio;

    /**
     * The dialog is created lazily on the first showCardTypeDialog call and then reused, so its
     * adapter keeps the list it was built with.
     */
    private com.flyco.dialog.widget.NormalListDialog cardTypeDialog;
    private CardTypeAdapter cardTypeAdapter;

    /**
     * 密码开关
     */
    private ImageView passwordSwitch;
    /**
     * This holds the last card-type response; showCardTypes treats null, a null list or an empty
     * list as not loaded and fetches again.
     */
    private CrmInforResponseBean cardTypeInfo;
    /**
     * This is true only between a type-row tap that found no cached types and the next
     * onCardTypesLoaded, which opens the dialog and then resets it.
     */
    private boolean awaitingCardTypes;
    /**
     * This object holds the form's state between submits. Fields set by listeners, card reads or
     * an earlier submitSale stay in it until they are overwritten.
     */
    private SaleCardRequestBean saleRequest;
    /**
     * The response is kept so showSaleResult, goToCharge and goToConsume can read the new card
     * number after the print step.
     */
    private SaleCardResponseBean saleResponse;
    /**
     * This is filled step by step: the operator in initData, the formatted mobile and name in
     * submitSale, and the date and card number on success.
     */
    private SalePrintBean printBean;
    private InputDialog resultDialog;
    private SaleCardPresenter salePresenter;

    /**
     * Shared by every text input: select-all-on-focus is switched on when a field gains focus and
     * off when it loses it.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                editText.setSelectAllOnFocus(hasFocus);
            }
        }

    };

    /**
     * Only the checked event acts. The button in the same pair that becomes unchecked is ignored,
     * because its partner's checked event sets the value. Until one button in a pair is checked,
     * the sex or birthday type stays unset in the request.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == solarRadio) {
                if (isChecked) {
                    saleRequest.setBirthdaytype("GREGORIAN");
                }
            } else if (buttonView == lunarRadio) {
                if (isChecked) {
                    saleRequest.setBirthdaytype("LUNAR");
                }
            } else if (buttonView == maleRadio) {
                if (isChecked) {
                    saleRequest.setSex("MALE");
                }
            } else if (buttonView == femaleRadio) {
                if (isChecked) {
                    saleRequest.setSex("FEMALE");
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_sale;
    }

    @Override
    protected void initView() {
        typeText = (TextView) findViewById(R.id.crm_sale_type);
        birthdayText = (TextView) findViewById(R.id.crm_sale_birthday);
        mobileInput = (EditText) findViewById(R.id.crm_sale_mobile);
        nameInput = (EditText) findViewById(R.id.crm_sale_name);
        cardNoInput = (EditText) findViewById(R.id.crm_sale_card);
        pwdInput = (EditText) findViewById(R.id.crm_sale_pwd_first);
        pwdConfirmInput = (EditText) findViewById(R.id.crm_sale_pwd_confirm);
        identityInput = (EditText) findViewById(R.id.crm_sale_identity);
        recommendInput = (EditText) findViewById(R.id.crm_sale_recommend);
        maleRadio = (RadioButton) findViewById(R.id.crm_sale_gender_male);
        femaleRadio = (RadioButton) findViewById(R.id.crm_sale_gender_female);
        solarRadio = (RadioButton) findViewById(R.id.crm_sale_birthday_gongli);
        lunarRadio = (RadioButton) findViewById(R.id.crm_sale_birthday_nongli);
        passwordSwitch = (ImageView) findViewById(R.id.crm_sale_pwd_switch);
        // The read-card button is hidden when CardReaderSelector reports no reader, so readCard is
        // only reachable with one present.
        if (!CardReaderSelector.isCardReaderAvailable()) {
            findViewById(R.id.crm_sale_read_card).setVisibility(View.GONE);
        }

        // When the equipment value is 2, the four radio buttons get a 5px left padding and
        // left/center-vertical gravity; other values keep the layout's settings.
        if (ConfigHelper.getEquipment() == 2) {
            femaleRadio.setPadding(5, 0, 0, 0);
            maleRadio.setPadding(5, 0, 0, 0);
            solarRadio.setPadding(5, 0, 0, 0);
            lunarRadio.setPadding(5, 0, 0, 0);

            maleRadio.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            femaleRadio.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            solarRadio.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            lunarRadio.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void initData() {
        // The printer must be created first, because onSaleCardSuccess checks
        // printer.isAvailable() and prints through it.
        createPrinter();
        // The request must exist before selectRealCard runs below, since that method writes
        // comeType into it.
        saleRequest = new SaleCardRequestBean();
        saleRequest.setComeType("0");
        printBean = new SalePrintBean();
        printBean.setOperator(CrmSession.getInstance().getOperator());
        salePresenter = new SaleCardPresenter(this);
        // The card types are prefetched with false so they are usually cached before the user taps
        // the type row; showCardTypes and initExtras request them with true.
        salePresenter.loadCardTypes(this, false);
        // The form opens in physical-card mode, with the card-number row shown and the card-type
        // row hidden.
        selectRealCard();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.crm_sale_back).setOnClickListener(this);
        findViewById(R.id.crm_sale_submit).setOnClickListener(this);
        findViewById(R.id.crm_sale_type_group).setOnClickListener(this);
        findViewById(R.id.crm_sale_pwd_switch).setOnClickListener(this);
        findViewById(R.id.crm_sale_read_card).setOnClickListener(this);
        findViewById(R.id.crm_sale_real).setOnClickListener(this);
        findViewById(R.id.crm_sale_virtual).setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        pwdConfirmInput.setOnFocusChangeListener(focusChangeListener);
        pwdInput.setOnFocusChangeListener(focusChangeListener);
        cardNoInput.setOnFocusChangeListener(focusChangeListener);
        identityInput.setOnFocusChangeListener(focusChangeListener);
        mobileInput.setOnFocusChangeListener(focusChangeListener);
        nameInput.setOnFocusChangeListener(focusChangeListener);
        recommendInput.setOnFocusChangeListener(focusChangeListener);
        solarRadio.setOnCheckedChangeListener(checkedChangeListener);
        lunarRadio.setOnCheckedChangeListener(checkedChangeListener);
        maleRadio.setOnCheckedChangeListener(checkedChangeListener);
        femaleRadio.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_sale_back:
                finish();
                break;

            case R.id.crm_sale_birthday:
                showBirthdayPicker();
                break;
            case R.id.crm_sale_pwd_switch:
                //友盟统计-自定义事件统计--售卡页面密码开关
                MobclickAgent.onEvent(this, "mob_crm_sale_password");
                togglePasswordVisibility();
                break;

            case R.id.crm_sale_read_card:
                //友盟统计-自定义事件统计--售卡页面读取卡号
                MobclickAgent.onEvent(this, "mob_crm_sale_read");
                readCard();
                break;

            case R.id.crm_sale_real:
                selectRealCard();
                break;
            case R.id.crm_sale_submit:
                submitSale();
                break;

            case R.id.crm_sale_type_group:
                showCardTypes();
                break;

            case R.id.crm_sale_virtual:
                selectVirtualCard();
                break;
            default:
                break;

        }

    }

    @Override
    protected void onCardRead(String cardNo) {
        // 处理刷卡逻辑
        if (cardNo.length() != 11 && cardNo.length() != 16) {
            //对卡号进行补零处理
            cardNo = padCardNo(ConfigHelper.getCrmGroupId(), cardNo);
            // The padded number is written to both the visible field and the request, so the field
            // shows what will be sent. Reads of exactly 11 or 16 characters are used unchanged.
            // Any other length, including 0, gets the group-id prefix and zero padding.
            cardNoInput.setText(cardNo);
            saleRequest.setCardNo(cardNo);
        } else {
            cardNoInput.setText(cardNo);
            saleRequest.setCardNo(cardNo);
        }

    }

    /**
     * 对卡号进行补零处理，补足16位
     */
    private String padCardNo(String preCardNo, String cardNo) {

        // Example: prefix "1234" and card "5678" give a total of 8 characters, so 8 zeros are
        // inserted to produce "1234000000005678". With a 10-character prefix and a 7-character
        // card, the total of 17 is at least 16, so the two are simply joined and the result is
        // longer than 16.
        int preLen = preCardNo.length();
        int cardLen = cardNo.length();
        int paddedLen = preLen + cardLen;
        if (paddedLen >= 16) {
            return preCardNo + cardNo;
        }

        StringBuilder paddingBuilder = new StringBuilder(preCardNo);
        // Zeros go between the prefix and the card number, never after the card number, so the
        // card digits stay at the end.
        for (int i = 0; i < 16 - paddedLen; i++) {
            paddingBuilder.append("0");
        }
        paddingBuilder.append(cardNo);
        return paddingBuilder.toString();

    }

    @Override
    protected void onBarcodeScanned(String code) {
        // Scanned codes are used as given, without the length check or padding applied to card
        // reads.
        cardNoInput.setText(code);
        saleRequest.setCardNo(code);
    }

    private void showCardTypes() {
        // With no usable list, the flag is set and the types are fetched; the dialog opens later
        // from onCardTypesLoaded instead of here.
        if (cardTypeInfo == null || cardTypeInfo.getCardtype() == null || cardTypeInfo.getCardtype().size() == 0) {
            awaitingCardTypes = true;
            salePresenter.loadCardTypes(this, true);
            return;
        }

        showCardTypeDialog();
    }

    private void showCardTypeDialog() {

        if (cardTypeDialog == null) {
            // If the list is empty, no dialog is built and cardTypeDialog stays null, so the next
            // call tries to build it again.
            if (cardTypeInfo.getCardtype() != null && cardTypeInfo.getCardtype().size() > 0) {
                cardTypeAdapter = new CardTypeAdapter(cardTypeInfo.getCardtype());
                cardTypeDialog = new com.flyco.dialog.widget.NormalListDialog(this, cardTypeAdapter);
                cardTypeDialog.heightScale(0.7f);
                cardTypeDialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {

                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is looked up in cardTypeInfo at click time; the shown name goes
                        // to typeText and the kind id to the request, where submitSale checks it
                        // in virtual mode.
                        typeText.setText(((CardTypeBean) cardTypeInfo.getCardtype().get(position)).getKindName());
                        saleRequest.setCardKindID(((CardTypeBean) cardTypeInfo.getCardtype().get(position)).getCardKindId());
                        cardTypeDialog.dismiss();
                    }
                });
                cardTypeDialog.isTitleShow(false);
                // The animation style is passed only on the first show; later calls reuse the
                // built dialog with a plain show().
                cardTypeDialog.show(R.style.myDialogAnim);
            }
        } else {
            cardTypeDialog.show();
        }

    }

    private void showBirthdayPicker() {

        // The picker starts at 1990-01-01 unless a birthday is already stored; month is 0-based as
        // Calendar uses it, so 0 is January.
        int year = 1990, month = 0, day = 1;

        if (!TextUtils.isEmpty(saleRequest.getBirthday())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // The stored value was written by onDateSet in yyyy-MM-dd form, so this parse
                // normally succeeds and the picker reopens on the chosen date. On a
                // ParseException, the defaults stay.
                Date date = sdf.parse(saleRequest.getBirthday());

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                StringBuffer sb = new StringBuffer();
                sb.append(year).append("-");
                // The picker's month is 0-based, so values 0 to 8 are months 1 to 9 and need a
                // leading zero. For example, 2 becomes "03", while 9 becomes "10". Days below 10
                // are padded the same way, so picking year 1995, month 2, day 7 gives
                // "1995-03-07".
                if (month < 9) {
                    sb.append(0).append(month + 1);
                } else {
                    sb.append(month + 1);
                }
                sb.append("-");
                if (day < 10) {
                    sb.append(0).append(day);
                } else {
                    sb.append(day);
                }
                String date = sb.toString();
                birthdayText.setTextColor(getResources().getColor(R.color.text_content_normal));
                birthdayText.setText(date);
                // The same string is shown and stored, in the format that showBirthdayPicker
                // parses.
                saleRequest.setBirthday(date);
            }
        }, year, month, day).show();
    }

    private void selectRealCard() {
        // Physical card: the card-number row is shown and the card-type row hidden; submitSale
        // then validates the typed card number.
        saleRequest.setComeType("0");
        findViewById(R.id.crm_sale_type_group).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_card_group).setVisibility(View.VISIBLE);

        findViewById(R.id.crm_sale_real_indicator).setVisibility(View.VISIBLE);
        findViewById(R.id.crm_sale_virtual_indicator).setVisibility(View.GONE);

        findViewById(R.id.crm_sale_real_text).setSelected(true);
        findViewById(R.id.crm_sale_virtual_text).setSelected(false);
    }

    private void selectVirtualCard() {
        // Virtual card: the card-type row is shown and the card-number row hidden; submitSale then
        // requires a card kind id instead of a card number.
        saleRequest.setComeType("1");
        findViewById(R.id.crm_sale_type_group).setVisibility(View.VISIBLE);
        findViewById(R.id.crm_sale_card_group).setVisibility(View.GONE);

        findViewById(R.id.crm_sale_real_indicator).setVisibility(View.GONE);
        findViewById(R.id.crm_sale_virtual_indicator).setVisibility(View.VISIBLE);

        findViewById(R.id.crm_sale_real_text).setSelected(false);
        findViewById(R.id.crm_sale_virtual_text).setSelected(true);
    }

    private void togglePasswordVisibility() {
        // The switch's selected state is what submitSale checks to decide whether passwords are
        // validated and sent.
        if (passwordSwitch.isSelected()) {
            passwordSwitch.setSelected(false);
            findViewById(R.id.crm_sale_pwd_group).setVisibility(View.GONE);
        } else {
            passwordSwitch.setSelected(true);
            findViewById(R.id.crm_sale_pwd_group).setVisibility(View.VISIBLE);
        }
    }

    private void submitSale() {
        String mobile = mobileInput.getText().toString();
        // The validators return null when input is valid and an error message otherwise. Checks
        // run in form order, and the first failure shows its message and returns without sending.
        String mobError = FormValidator.validateMobile(this, mobile);

        if (mobError != null) {
            showDialog(mobError, (View.OnClickListener) null);
            return;
        }

        // Valid values are written into the request and print bean as each check passes, so an
        // earlier submit's values can remain after a later check fails.
        saleRequest.setMobile(mobile);
        printBean.setMobile(FieldFormatter.formatMobile(mobile));

        String name = nameInput.getText().toString();
        // The name check is on the raw text, so a name of only spaces passes.
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.crm_error_null_name));
            return;
        }
        saleRequest.setName(name);
        printBean.setOwner(FieldFormatter.formatName(name));

        // The two comeType branches are mutually exclusive: "0" validates and stores the typed
        // card number, and "1" requires a card kind chosen from the type dialog.
        if ("0".equals(saleRequest.getComeType())) {
            String cardNo = cardNoInput.getText().toString();
            String cardError = FormValidator.validateCardNo(this, cardNo);

            if (cardError != null) {
                showDialog(cardError, (View.OnClickListener) null);
                return;
            }
            saleRequest.setCardNo(cardNo);
        }

        if ("1".equals(saleRequest.getComeType())) {
            if (TextUtils.isEmpty(saleRequest.getCardKindID())) {
                Toast.makeText(this, R.string.crm_error_null_cardtype, Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (passwordSwitch.isSelected()) {
            String pwd = pwdInput.getText().toString();

            // Both entries must be at least 6 characters and equal. Only the encoded form from
            // CrmPasswordEncoder is put into the request.
            if (pwd.length() < 6) {
                pwdInput.setError(getString(R.string.crm_pwd_hint_6));
                return;
            }

            String confirm = pwdConfirmInput.getText().toString();
            if (confirm.length() < 6) {
                pwdConfirmInput.setError(getString(R.string.crm_pwd_hint_6));
                return;
            }

            if (!pwd.equals(confirm)) {
                pwdInput.setError(getString(R.string.crm_error_pwd_not_match));
                pwdConfirmInput.setError(getString(R.string.crm_error_pwd_not_match));
                return;
            }
            saleRequest.setPwd(CrmPasswordEncoder.encode(pwd));

        }

        String identify = identityInput.getText().toString();
        if (!TextUtils.isEmpty(identify)) {
            // Validation runs on a lower-cased copy, while the text is stored as typed.
            String idError = FormValidator.validateWithChecker(identify.toLowerCase());
            if (idError != null) {
                showDialog(idError, (View.OnClickListener) null);
                return;
            }
            saleRequest.setIDCard(identify);
        } else {
            // An empty value is also stored, so an ID number from an earlier submit does not stay
            // in the request.
            saleRequest.setIDCard(identify);
        }

        saleRequest.setIntroducer(recommendInput.getText().toString());

        // 统计非必填字段的填写情况
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(saleRequest.getIDCard())) {
            map.put("输入身份证号码", "否");
        } else {
            map.put("输入身份证号码", "是");
        }
        if (TextUtils.isEmpty(saleRequest.getIntroducer())) {
            map.put("输入推荐人", "否");
        } else {
            map.put("输入推荐人", "是");
        }
        if (TextUtils.isEmpty(saleRequest.getBirthday())) {
            map.put("选择生日", "否");
        } else {
            map.put("选择生日", "是");
        }
        if (TextUtils.isEmpty(saleRequest.getSex())) {
            map.put("选择性别", "否");
        } else {
            map.put("选择性别", "是");
        }
        MobclickAgent.onEvent(this, "mob_crm_sale_unnecessary", map);

        // 统计是否输入了卡号
        if (!TextUtils.isEmpty(saleRequest.getCardNo())) {
            MobclickAgent.onEvent(this, "mob_crm_sale_input_cardno");
        }
        salePresenter.saleCard(this, saleRequest);
    }

    @Override
    public void onCardTypesLoaded(CrmInforResponseBean response) {
        // The response is cached even when nobody is waiting, so the next type-row tap uses it
        // without fetching.
        cardTypeInfo = response;
        if (awaitingCardTypes) {
            // The dialog is opened before the flag is cleared, which answers a tap made while the
            // list was still loading.
            showCardTypeDialog();
            awaitingCardTypes = false;
        }
    }

    @Override
    public void onCardTypesError(String error) {
        showLongToast(error);
    }

    @Override
    public void initExtras() {
        // This fetches the types again with true, the same way showCardTypes does when the cache
        // is empty.
        salePresenter.loadCardTypes(this, true);
    }

    @Override
    public void onSaleCardSuccess(SaleCardResponseBean result) {
        saleResponse = result;
        // The date and returned card number complete the print bean; virtual cards get their
        // number only from this response.
        printBean.setDate(DateUtil.getCurrentDate());
        printBean.setCardNo(result.getCardno());
        // With a printer, the option dialog is opened from the onPrintStart and onPrintRetry hooks
        // instead of here. Without one, it is shown at once.
        if (printer.isAvailable()) {
            printer.printSale(printBean, new PrintDialogCallback());
        } else {
            showSaleResult();
        }
    }

    @Override
    protected void onPrintStart() {
        showSaleResult();
    }

    @Override
    protected void onPrintRetry() {
        showSaleResult();
    }

    private void showSaleResult() {
        // In proxy mode the options are charge and return; otherwise they are charge, consume and
        // return. onOptionSelected below must use matching indexes.
        resultDialog = DialogUtil.showOptionDialog(
                this,
                getString(R.string.crm_sale_card_success) + "(" + saleResponse.getCardno() + ")" + "。"
                        + getString(R.string.crm_option_select),
                FeatureFlags.getInstance().isProxyMode() ? new String[]{getString(R.string.crm_option_to_charge),
                        getString(R.string.crm_option_return)} : new String[]{getString(R.string.crm_option_to_charge),
                        getString(R.string.crm_option_to_consume), getString(R.string.crm_option_return)},
                new InputDialog.OnOptionSelectedListener() {

                    @Override
                    public void onOptionSelected(int which) {
                        int chargeIndex = 0;
                        int consumeIndex;
                        int cancelIndex;
                        // The index mapping follows the option arrays. In proxy mode, 0 is charge
                        // and 1 is return, and consumeIndex -1 never matches. Otherwise 0 is
                        // charge, 1 is consume and 2 is return, so which = 2 dismisses and
                        // finishes.
                        if (FeatureFlags.getInstance().isProxyMode()) {
                            consumeIndex = -1;
                            cancelIndex = 1;
                        } else {
                            consumeIndex = 1;
                            cancelIndex = 2;
                        }
                        if (which == chargeIndex) {
                            goToCharge();
                        } else if (which == consumeIndex) {
                            goToConsume();
                        } else if (which == cancelIndex) {
                            resultDialog.dismiss();
                            finishDelayed();
                        }
                    }
                });
    }

    private void goToConsume() {
        // Without consume permission, a message is shown and the result dialog stays open so
        // another option can be picked.
        if (CrmSession.getInstance().hasConsumeAuth()) {
            Intent intent = new Intent().setClass(this, Mob_CRM_Consume.class);
            // The new card number is passed so the consume screen starts with this card; this
            // screen then closes via finishDelayed.
            intent.putExtra("consume_cardno", saleResponse.getCardno());
            startActivity(intent);
            resultDialog.dismiss();
            finishDelayed();
        } else {
            showDialog(getString(R.string.crm_auth_no), (View.OnClickListener) null);
        }
    }

    private void goToCharge() {
        // This works like goToConsume but checks charge permission, opens Mob_CRM_Charge and
        // passes the number under "charge_cardno".
        if (CrmSession.getInstance().hasChargeAuth()) {
            Intent intent = new Intent().setClass(this, Mob_CRM_Charge.class);
            intent.putExtra("charge_cardno", saleResponse.getCardno());
            startActivity(intent);
            resultDialog.dismiss();
            finishDelayed();
        } else {
            showDialog(getString(R.string.crm_auth_no), (View.OnClickListener) null);
        }
    }

    @Override
    public void onSaleCardError(String error) {
        // The request keeps its fields after an error, so correcting the form and submitting again
        // rebuilds it from the current inputs.
        showDialog(error, (View.OnClickListener) null);
    }

    @Override
    public void onSaleCardFinished() {
        // This sends the same request object again, with the fields from the last submitSale call.
        salePresenter.saleCard(this, saleRequest);
    }
}
