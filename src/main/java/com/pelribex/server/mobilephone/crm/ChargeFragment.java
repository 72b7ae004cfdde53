/*
 * Runs a member-card top-up screen. The user picks a payment way from the shop's list and enters
 * an amount, and submitCharge sends a pre-charge through ChargePresenter. The pre-charge reply
 * then picks one of three routes: bank card on a supported device, a scanned code, or a direct
 * request, and each route can end in a real-charge request. The presenter answers through the
 * ChargeView callbacks, which read and change the request beans and printBean held in fields, so
 * the pre-charge request must be filled before any later step runs. After a successful real
 * charge, a receipt is printed or a dialog offers to go to member consumption or to return.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.pay.PayCallback;
import com.pelribex.pay.PaymentChannel;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.bean.ChargePrintBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.PaywayBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeStatusRequestBean;
import com.pelribex.server.mobilephone.crm.data.DateUtil;
import com.pelribex.server.mobilephone.crm.data.FeatureFlags;
import com.pelribex.server.mobilephone.crm.data.FieldFormatter;
import com.pelribex.server.mobilephone.crm.data.FormValidator;
import com.pelribex.server.mobilephone.crm.data.NumberInputHelper;
import com.pelribex.server.mobilephone.crm.mvp.ChargePresenter;
import com.pelribex.server.mobilephone.crm.mvp.ChargeView;
import com.pelribex.server.mobilephone.crm.view.DialogUtil;
import com.pelribex.server.mobilephone.crm.view.InputDialog;
import com.pelribex.server.mobilephone.crm.view.PayWaitDialog;
import com.pelribex.server.mobilephone.crm.view.PaywayAdapter;
import com.pelribex.utils.AppLog;

import java.util.List;

public class ChargeFragment extends CrmBaseFragment implements View.OnClickListener, ChargeView {
    private EditText fundsEdit;
    private TextView chargeTypeView;
    private TextView doneButton;
    private CrmInforResponseBean crmInfo;
    private PaywayBean selectedPayway;
    private com.flyco.dialog.widget.NormalListDialog paywayDialog;
    private PaywayAdapter paywayAdapter;
    private ChargePresenter chargePresenter;
    /**
     * Filled in stages: the pay way when a payway is picked, then card number and amounts in
     * submitCharge. Its amount strings later feed the bank-card amount, the scan request and the
     * gift calculation.
     */
    private PreChargeRequestBean preChargeRequest;
    private PreChargeResponseBean preChargeResponse;
    private RealChargeRequestBean realChargeRequest;
    private ScanCodeRequestBean scanCodeRequest;
    /**
     * Set when the type row is tapped before any payways are loaded, so that the next
     * onCrmInfoLoaded opens the dialog once and then clears the flag.
     */
    private boolean showPaywayOnLoad;
    private PayWaitDialog payWaitDialog;

    private CrmBankCardPayer bankCardPayer;
    private ScanCodeStatusRequestBean scanCodeStatusRequest;
    private AppSettings appConfig;
    private InputDialog resultDialog;

    /**
     * Receipt data built up across the flow: terminal and merchant at reset, card fields in
     * fillPrintBean, type on selection, amount on submit, serial after the pre-charge, and date
     * and balances after the real charge.
     */
    private ChargePrintBean printBean;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_charge;
    }

    @Override
    protected void initViews(View view) {
        fundsEdit = (EditText) view.findViewById(R.id.crm_charge_funds);
        chargeTypeView = (TextView) view.findViewById(R.id.crm_charge_type);
        doneButton = (TextView) view.findViewById(R.id.crm_btn_done);
        NumberInputHelper.applyDecimalInput(fundsEdit);
        initRequests();
        // Only the type row gets this fragment as its click listener here; the done button gets it
        // only through bindDoneButton.
        view.findViewById(R.id.crm_charge_type_group).setOnClickListener(this);
    }

    public void bindDoneButton(ViewGroup group) {
        doneButton = (TextView) group.findViewById(R.id.crm_btn_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // bankCardPayer is assigned only here, so every method that reads it needs the fragment to
        // have resumed at least once, and the host activity must implement CrmBankCardPayer or
        // this cast throws.
        bankCardPayer = (CrmBankCardPayer) getActivity();
        super.onResume();
    }

    /**
     * Does nothing when no card has been read. Otherwise resetForm clears the amount and rebuilds
     * the print and request beans, so the card fields have to be set after it, not before.
     */
    public void fillPrintBean() {
        if (bankCardPayer.getCardDetail() == null) {
            return;
        }
        resetForm();
        printBean.setCardNo(bankCardPayer.getCardDetail().getCardNo());
        printBean.setCustomName(FieldFormatter.formatName(bankCardPayer.getCardDetail().getName()));
        printBean.setOperator(CrmSession.getInstance().getOperator());
    }

    /**
     * Keeps the chosen payway across a reset by copying it into the new pre-charge request and
     * receipt; scanCodeRequest is not recreated.
     */
    private void resetForm() {
        initPrintBean();
        preChargeRequest = new PreChargeRequestBean();
        if (selectedPayway != null) {
            preChargeRequest.setPayWay(selectedPayway.getDictId());
            printBean.setChargeType(selectedPayway.getDicName());
        }
        realChargeRequest = new RealChargeRequestBean();
        fundsEdit.setText("");
    }

    private void initPrintBean() {
        printBean = new ChargePrintBean();
        printBean.setTerminalNo(CrmConfig.getTerminalNo());
        printBean.setMcName(CrmConfig.getMcName());
    }

    /**
     * Runs from initViews. The presenter is created before the first payway load, and appConfig is
     * read only later, when a real charge succeeds.
     */
    private void initRequests() {
        initPrintBean();
        preChargeRequest = new PreChargeRequestBean();
        realChargeRequest = new RealChargeRequestBean();
        scanCodeRequest = new ScanCodeRequestBean();
        scanCodeStatusRequest = new ScanCodeStatusRequestBean();
        chargePresenter = new ChargePresenter(this);
        chargePresenter.loadPaywayList(activity, false);
        appConfig = TCSLApplication.getInstance().getSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_btn_done:
                submitCharge();
                break;
            case R.id.crm_charge_type_group:
                onChargeTypeClick();
                break;
        }
    }

    private void onChargeTypeClick() {
        // A missing or empty payway list starts a reload with the flag set, so the dialog opens
        // from onCrmInfoLoaded instead of from here.
        if (crmInfo == null || crmInfo.getShopPayWayList() == null || crmInfo.getShopPayWayList().size() == 0) {
            showPaywayOnLoad = true;
            chargePresenter.loadPaywayList(activity, true);
        } else {
            showPaywayDialog();
        }
    }

    private void showPaywayDialog() {
        // The dialog is built once, from the first non-empty list, and then reused, so a later
        // reload that changes crmInfo does not change its rows.
        if (paywayDialog == null) {
            if (crmInfo.getShopPayWayList() != null && crmInfo.getShopPayWayList().size() > 0) {
                List<PaywayBean> crmPayWays = chargePresenter.copyPayways(crmInfo.getShopPayWayList());
                paywayAdapter = new PaywayAdapter(crmPayWays);
                paywayDialog = new com.flyco.dialog.widget.NormalListDialog(activity, paywayAdapter);
                paywayDialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up crmInfo's own list by the row position of the adapter built
                        // from the copy, so both lists have to stay in the same order. The choice
                        // goes into the current request and receipt, and resetForm re-applies it
                        // to new ones.
                        selectedPayway = crmInfo.getShopPayWayList().get(position);
                        chargeTypeView.setText(selectedPayway.getDicName());
                        printBean.setChargeType(selectedPayway.getDicName());
                        preChargeRequest.setPayWay(selectedPayway.getDictId());
                        paywayDialog.dismiss();
                    }
                });
                paywayDialog.isTitleShow(false);
                paywayDialog.show(R.style.myDialogAnim);
            }
        } else {
            paywayDialog.show();
        }
    }

    /**
     * Checks, in order, for a read card, a chosen payway, a non-empty card number and a valid
     * amount. Each failure shows a message or writes a log and stops before any presenter call.
     */
    public void submitCharge() {
        if (bankCardPayer.getCardDetail() == null) {
            activity.showDialog(getString(R.string.crm_card_null), null);
            return;
        }
        if (selectedPayway == null) {
            activity.showLongToast(getString(R.string.crm_error_payway_null));
            return;
        }
        if (bankCardPayer.getCardDetail() == null) {
            AppLog.error(Mob_CRM_Charge.class.getName(), "cardNo is null");
            return;
        } else if (TextUtils.isEmpty(bankCardPayer.getCardDetail().getCardNo())) {
            AppLog.error(Mob_CRM_Charge.class.getName(), "cardNo is null");
            return;
        } else {
            preChargeRequest.setCardNo(bankCardPayer.getCardDetail().getCardNo());
        }
        String funds = fundsEdit.getText().toString();
        String error = FormValidator.validateMoney(getActivity(), funds);
        if (error != null) {
            activity.showDialog(error, null);
            return;
        }
        // The same entered string is stored as both money and true money, so the gift later is the
        // reply's operation money minus exactly what was typed.
        preChargeRequest.setMoney(funds);
        preChargeRequest.setTrueMoney(funds);
        printBean.setChargeMoney(funds);

        chargePresenter.preCharge(activity, preChargeRequest);
    }

    // ChargeView Callbacks ------------------------------------------------------------------------

    @Override
    public void onCrmInfoLoaded(CrmInforResponseBean crmInfo) {
        this.crmInfo = crmInfo;
        if (showPaywayOnLoad) {
            showPaywayDialog();
            showPaywayOnLoad = false;
        }
    }

    @Override
    public void onCrmInfoError(String error) {
        activity.showLongToast(error);
    }

    /**
     * Asks the presenter to load the payway list again with true, the same call made when the type
     * row is tapped and the list is empty.
     */
    @Override
    public void onLoadFinished() {
        chargePresenter.loadPaywayList(activity, true);
    }

    @Override
    public void onPreChargeSuccess(PreChargeResponseBean response) {
        preChargeResponse = response;
        printBean.setSerialNo(preChargeResponse.getSerino());
        startPayment(preChargeResponse);
    }

    @Override
    public void onPreChargeError(String error) {
        // A null or blank error falls back to the generic charge error string.
        if (error == null || TextUtils.isEmpty(error.trim())) {
            error = getString(R.string.crm_error_charge);
        }
        activity.showDialog(error, null);
    }

    @Override
    public void onPreChargeFinished() {
        // Sends the same preChargeRequest again, unchanged.
        chargePresenter.preCharge(activity, preChargeRequest);
    }

    @Override
    public void onRealChargeSuccess(RealChargeResponseBean result) {
        printBean.setDate(DateUtil.getCurrentTime());
        printBean.setLeftMoney(result.getLeftMoney());
        try {
            // Gift is the reply's operation money minus the entered true money: for example, "120"
            // against "100" gives 20.0. If either string is not a number, the gift stays unset and
            // the flow carries on.
            double giftMoney = Double.parseDouble(result.getOperationMoney()) - Double.parseDouble(preChargeRequest.getTrueMoney());
            printBean.setGiftMoney(String.valueOf(giftMoney));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 会员充值成功收条打印
        if (BasePrinter.isSupportedModel() && appConfig.isMemberProofPrint()) {
            // Printing needs both a supported printer model and the member-proof print setting; if
            // either is off, the result dialog shows at once.
            bankCardPayer.getPrinter().printCharge(printBean, ((CrmBaseActivity) getActivity()).new PrintDialogCallback());
        } else {
            showChargeResultDialog();
        }
    }

    /**
     * Both the confirm and the cancel path lead to the same result dialog, so the outcome of
     * printing does not change what follows.
     */
    public void onResultConfirmed() {
        showChargeResultDialog();
    }

    public void onResultCancelled() {
        showChargeResultDialog();
    }

    private void showChargeResultDialog() {
        // In proxy mode only a success message is shown, and tapping it closes the activity.
        // Otherwise the user chooses between member consumption and returning.
        if (FeatureFlags.getInstance().isProxyMode()) {
            activity.showDialog(getString(R.string.crm_charge_success), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dismissDialog();
                    activity.finishDelayed();
                }
            });
        } else {
            // 是否跳转到会员消费页面？
            String message = getString(R.string.crm_charge_success) + getString(R.string.crm_option_select);
            String[] options = new String[]{getString(R.string.crm_option_to_consume), getString(R.string.crm_option_return)};
            resultDialog = DialogUtil.showOptionDialog(activity, message, options, new InputDialog.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int option) {
                    // Option 0 opens the consume screen for the same card number, but only with
                    // consume authority. Without it, an authority message appears and the result
                    // dialog stays open.
                    if (option == 0) {
                        if (CrmSession.getInstance().hasConsumeAuth()) {
                            Intent intent = new Intent().setClass(activity, Mob_CRM_Consume.class);
                            intent.putExtra("consume_cardno", bankCardPayer.getCardDetail().getCardNo());
                            activity.startActivity(intent);
                            resultDialog.dismiss();
                            activity.finishDelayed();
                        } else {
                            activity.showDialog(getString(R.string.crm_auth_no), null);
                        }
                    } else if (option == 1) {
                        resultDialog.dismiss();
                        activity.finishDelayed();
                    }
                }
            });
        }
    }

    @Override
    public void onRealChargeError(String error) {
        activity.showDialog(error, null);
    }

    @Override
    public void onRealChargeFinished() {
        // Sends the same realChargeRequest again, with whatever state and pay id it already holds.
        chargePresenter.realCharge(activity, realChargeRequest);
    }

    public void restartCharge() {
        resetForm();
    }


    /**
     * 开始充值支付
     *
     * @param response 预充值返回信息
     */
    private void startPayment(PreChargeResponseBean response) {
        // The pre-charge serial becomes the real-charge serial here. It is also the pay id in the
        // scan and direct branches, and the fallback pay id in the card branch.
        preChargeResponse = response;
        String payWay = selectedPayway.getDictId();
        realChargeRequest.setSerialNo(response.getSerino());

        // The card route needs both a supported device and this exact payway code. On an
        // unsupported device the same code falls through to the direct branch at the end.
        if (PaymentChannel.isSupportedDevice() && "10405".equals(payWay)) {
            PayCallback payCallback = new PayCallback() {
                @Override
                public void onSuccess(String orderNo, String payId) {
                    // An empty pay id from the card payment falls back to the serial number, so
                    // the real charge sent from here always has a pay id.
                    if (TextUtils.isEmpty(payId)) {
                        realChargeRequest.setPayId(realChargeRequest.getSerialNo());
                    } else {
                        realChargeRequest.setPayId(payId);
                    }
                    realChargeRequest.setState("0");
                    // 支付成功调用扣款收银接口
                    chargePresenter.realCharge(activity, realChargeRequest);
                }

                @Override
                public void onFailure(String error) {
                    // A failed card payment only marks the request state "1"; no real charge is
                    // sent and nothing is shown.
                    realChargeRequest.setState("1");
                }

                @Override
                public void onUnavailable() {
                    activity.showDialog(getString(R.string.crm_readcard_not_support), null);
                }
            };

            // The amount is the true-money string parsed as a float, for example "25.50" becomes
            // 25.5. This depends on submitCharge's validation having accepted that string.
            bankCardPayer.chargeByBankCard(Float.parseFloat(preChargeRequest.getTrueMoney()), response.getSerino(), payCallback);
        } else if ("10420".equals(payWay) || "10425".equals(payWay)) {
            // 扫描支付
            realChargeRequest.setPayId(response.getSerino());
            ((Mob_CRM_Charge) getActivity()).scanForCard();
        } else {
            // Any other payway is treated as already paid: state "0" is set and the real charge
            // goes out with no payment step.
            realChargeRequest.setPayId(response.getSerino());
            realChargeRequest.setState("0");
            chargePresenter.realCharge(activity, realChargeRequest);
        }
    }

    /**
     * Receives the scanned code. The pay type comes from the payway suffix: 8 for one code, 6 for
     * the other. Any other suffix leaves the earlier value in the reused scanCodeRequest.
     */
    public void onScanCodeResult(String scanCode) {
        // 组装请求类
        if (preChargeRequest.getPayWay().endsWith("10425")) {
            scanCodeRequest.setPaytypeid(8);
        } else if (preChargeRequest.getPayWay().endsWith("10420")) {
            scanCodeRequest.setPaytypeid(6);
        }
        scanCodeRequest.setBarCode(scanCode);
        scanCodeRequest.setOrderid(preChargeResponse.getSerino());
        // Money is parsed from the money string, which equals the true money set in submitCharge,
        // and the discount is always zero.
        scanCodeRequest.setMoney(Double.parseDouble(preChargeRequest.getMoney()));
        scanCodeRequest.setDismoney(0.0);
        scanCodeRequest.setStoreid(preChargeResponse.getMcId());
        // Calling the callback directly shows the wait dialog and sends the scan payment.
        onScanCodeFinished();
    }

    @Override
    public void onScanCodeSuccess(ScanCodeResponseBean response) {
        // Status is queried with a new request built from the scan request's order id and pay type
        // and the merchant id from the pre-charge reply; the scanCodeStatusRequest field is not
        // used.
        ScanCodeStatusRequestBean request = new ScanCodeStatusRequestBean();
        request.setOrderid(scanCodeRequest.getOrderid());
        request.setPaytypeid(String.valueOf(scanCodeRequest.getPaytypeid()));
        request.setStoreid(preChargeResponse.getMcId());
        chargePresenter.queryScanStatus(request);
    }

    @Override
    public void onScanCodeError(String error) {
        dismissPayWait();
        activity.showDialog(error, null);
    }

    @Override
    public void onScanCodeTimeout() {
        // A timeout only closes the wait dialog, without any message.
        dismissPayWait();
    }

    @Override
    public void onScanCodeFinished() {
        showPayWait();
        chargePresenter.scanCodePay(getActivity(), scanCodeRequest);
    }

    @Override
    public void showLoading() {
        // In this screen showLoading closes the wait dialog and sends the real charge with state
        // "0", while hideLoading reports that the user cancelled the payment.
        dismissPayWait();
        realChargeRequest.setState("0");
        chargePresenter.realCharge(activity, realChargeRequest);
    }

    @Override
    public void hideLoading() {
        dismissPayWait();
        activity.showDialog("用户已撤销支付", null);
    }

    @Override
    public void onError(String error) {
        dismissPayWait();
        activity.showDialog(error, null);
    }

    // Helpers -------------------------------------------------------------------------------------

    private void dismissPayWait() {
        // Dismisses the dialog only when it is visible, and allows state loss, so dismissing after
        // the activity has saved its state does not throw.
        if (payWaitDialog != null && payWaitDialog.isVisible()) {
            payWaitDialog.dismissAllowingStateLoss();
        }
    }

    private void showPayWait() {
        // The dialog and its timeout listener are created once and reused. On timeout the user
        // sees a timeout toast and the presenter cancels the scan payment; the cast requires the
        // host to be Mob_CRM_Charge.
        if (payWaitDialog == null) {
            payWaitDialog = new PayWaitDialog();
            payWaitDialog.setTimeoutListener(new PayWaitDialog.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    Mob_CRM_Charge cardInfo = (Mob_CRM_Charge) getActivity();
                    cardInfo.showLongToast("支付超时");
                    chargePresenter.cancelScanCode();
                }
            });
        }
        payWaitDialog.show(getFragmentManager(), "PayWaitDialog");
    }
}
