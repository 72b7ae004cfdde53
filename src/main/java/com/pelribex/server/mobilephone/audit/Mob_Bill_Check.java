/*
 * Shows a cashier audit screen. On creation it requests the audit over SOAP, parses it into a
 * CheckBill, and fills the account total and payment list; then, if a CRM shop ID is configured,
 * it queries CRM work counts for the same time range and lists their positive charge payments. The
 * print button sends both results to the printer helper, which offers a reprint on error.
 * checkBill and workCountResponse are the shared state: both stay null until their requests
 * succeed, and a CRM error clears workCountResponse again.
 */
package com.pelribex.server.mobilephone.audit;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.net.SoapClient;
import com.pelribex.pubview.NumberAnimTextView;
import com.pelribex.utils.StretchListView;
import com.pelribex.request.PrintPostRequest;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountRequestBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;
import com.pelribex.server.mobilephone.crm.view.ChargePayAdapter;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mob_Bill_Check extends TCSLFragmentActivity implements BaseView {

    private ImageView backButton;
    private NumberAnimTextView accountText;

    private StretchListView diningBillList;
    private TextView crmCountMoney;
    private TextView crmCountNumber;
    private StretchListView crmBillList;
    private Button printAuditButton;

    /**
     * Set by loadBill's success callback; null until then.
     */
    private CheckBill checkBill;
    /**
     * Last successful CRM count, or null before one arrives or after an error.
     */
    private WorkCountResponseBean workCountResponse;
    private AccountAdapter accountAdapter;
    private ChargePayAdapter chargePayAdapter;

    private PrintHelper billPrinter;

    private Handler handler = new Handler();
    private MessageTip messageHelper;
    private ConfirmDialog dialogHelper;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_bill_check);
        // Views are looked up first because loadBill's callbacks write to them.
        findViews();
        initHelpers();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mob_Bill_Check.this.finish();
                Mob_Bill_Check.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        printAuditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printAudit();
            }
        });
    }

    private void initHelpers() {
        messageHelper = new MessageTip(this);
        dialogHelper = new ConfirmDialog(this);

        // The audit request starts before the printer helper is created; the printer is used only
        // from the print button, onDestroy and onActivityResult.
        loadBill();
        billPrinter = new PrintHelper(this);
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.back);
        accountText = (NumberAnimTextView) findViewById(R.id.tv_account);
        diningBillList = (StretchListView) findViewById(R.id.slv_dining_bill);
        crmCountMoney = (TextView) findViewById(R.id.crm_count_money);
        crmCountNumber = (TextView) findViewById(R.id.crm_count_number);
        crmBillList = (StretchListView) findViewById(R.id.slv_crm_bill);
        printAuditButton = (Button) findViewById(R.id.btn_print_audit);
    }

    @Override
    protected void onRestart() {
        // Both restarting and stopping start the status service.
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
        billPrinter.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key press finishes with the same slide animation as the back button, and the
        // event is still passed on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return super.dispatchKeyEvent(event);
    }

    private void printAudit() {
        MobclickAgent.onEvent(this, "mob_bill_check_printaudit");
        // workCountResponse and checkBill are passed as they stand, so either may be null if its
        // request has not succeeded. On a printer error, the dialog's first button reprints on the
        // same printer and its second only closes it. onCancel reports that the device does not
        // support printing.
        billPrinter.printWorkCountResponse(workCountResponse, checkBill, new PrintCallback() {
            @Override
            public void onPrinterError(final BasePrinter printer, String message) {
                dialogHelper.showMessage(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogHelper.dismiss();
                                printer.reprint();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogHelper.dismiss();
                            }
                        });
            }

            @Override
            public void onSuccess() {
                messageHelper.show(getResources().getString(R.string.print_success));
            }

            @Override
            public void onCancel() {
                messageHelper.show(getResources().getString(R.string.equipment_not_support_print));
            }
        });
    }

    private void loadBill() {
        PrintPostRequest postRequest = new PrintPostRequest();

        SoapClient soapClient = new SoapClient(postRequest, connectionConfig, handler);
        // Results arrive through the listener below; retrying is left to fetchWithRetry.
        soapClient.fetchWithRetry(this, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element root) {
                CheckBill checkBill = PrintBeanParser.parseCashierAudit(root);
                // The parsed bill is stored before any view is refreshed, and the CRM query, which
                // reads its begin and end times, runs only after that.
                Mob_Bill_Check.this.checkBill = checkBill;

                refreshAccountView();
                if (!TextUtils.isEmpty(CrmConfig.getShopId())) {
                    queryCrmCount();
                }
            }

            @Override
            public void onError(boolean isNetError, Element root, IOException e) {
                // Network errors show nothing; for other errors the text of the first Msg element
                // in the response is shown.
                if (!isNetError) {
                    Node msg = root.getElementsByTagName("Msg").item(0);
                    String errorMessage = msg.getTextContent();
                    messageHelper.show(errorMessage);
                }
            }
        });
    }

    private void refreshAccountView() {
        // 刷新就餐账户
        accountText.setPrefixString("\u00a5");
        // The animated text receives the status divided by 100 through AmountUtils, along with the
        // raw status string.
        accountText.startNumberAnim(AmountUtils.divide(checkBill.getStatus(), 100), checkBill.getStatus());
        // The adapter is created once; later loads swap its list and notify so that the list
        // redraws.
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter(this, checkBill.getPayments());
            diningBillList.setAdapter(accountAdapter);
        } else {
            accountAdapter.setItems(checkBill.getPayments());
            accountAdapter.notifyDataSetChanged();
        }
    }

    //----------------------------CRM统计查询-----------------------------//
    public void queryCrmCount() {
        WorkCountRequestBean body = new WorkCountRequestBean();
        // Operation area type "4" is sent with the CRM shop ID as its content. The time window
        // copies the audit's begin and end times, so checkBill must already be loaded.
        body.setOperationeareaType("4");
        body.setOperationeareaContent(CrmConfig.getShopId());
        body.setEndTime(checkBill.getEndTime());
        body.setBeginTime(checkBill.getBeginTime());
        FormRequest request = new FormRequest(this);
        // Data goes to showCrmCount and messages go to showError; a retry repeats the whole query
        // with the same shop and time range.
        request.request(ApiAction.WORK_COUNT, body, new ActivityResponseCallback<WorkCountResponseBean>(this, true) {
            @Override
            public void onData(WorkCountResponseBean data) {
                showCrmCount(data);
            }

            @Override
            public void onMessage(String message) {
                showError(message);
            }

            @Override
            public void onRetry() {
                retryQueryCrmCount();
            }
        }, WorkCountResponseBean.class);
    }

    private void retryQueryCrmCount() {
        queryCrmCount();
    }

    private void showError(String message) {
        ToastUtils.show(this, message);
        // Clearing the response means a later print passes null for the CRM counts.
        workCountResponse = null;
    }

    private void showCrmCount(WorkCountResponseBean data) {
        workCountResponse = data;
        // Charge money is shown after a yen sign and a space; the sale-card count is set directly
        // as text.
        crmCountMoney.setText("\u00a5 " + data.getData().getChargeMoney());
        crmCountNumber.setText(data.getData().getSaleCardCount());
        refreshChargePay(data);
    }

    private void refreshChargePay(WorkCountResponseBean data) {
        if (chargePayAdapter == null) {
            // Only positive charge payments are listed. The adapter is created once and refreshed
            // on later results.
            chargePayAdapter = new ChargePayAdapter(filterPositivePay(data.getData().getChargePay()));
            crmBillList.setAdapter(chargePayAdapter);
        } else {
            chargePayAdapter.setItems(filterPositivePay(data.getData().getChargePay()));
            chargePayAdapter.notifyDataSetChanged();
        }

    }

    private List<ChargePayBean> filterPositivePay(List<ChargePayBean> chargePay) {
        List<ChargePayBean> retList = new ArrayList<ChargePayBean>();
        // Entries whose sum parses above zero are kept in order: "12.5" is kept, "0" and "-3" are
        // dropped, and a value that fails to parse is logged and skipped.
        for (ChargePayBean payBean : chargePay) {
            try {
                double amount = Double.parseDouble(payBean.getSumMoney());
                if (amount > 0) {
                    retList.add(payBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retList;
    }

    @Override
    public void onAttach() {
        // One loading dialog is created lazily and reused on every attach; onDetach dismisses it
        // only if it was ever created.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void onDetach() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The printer helper sees the result first; only results it does not handle reach super.
        if (billPrinter.onActivityResult(requestCode, resultCode, result)) return;
        super.onActivityResult(requestCode, resultCode, result);
    }
}
