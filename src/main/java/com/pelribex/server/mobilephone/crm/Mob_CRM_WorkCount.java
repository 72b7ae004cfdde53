/*
 * Shows a shift work-count summary for the CRM terminal: the report period, card sales, charge
 * totals, consumption by stored value, points and coupons, and a list of charge payment methods.
 * initData seeds a print bean with operator, terminal and merchant name, then asks
 * WorkCountPresenter to load the report. That call returns the request's time range at once; the
 * result arrives later through onWorkCountLoaded or onWorkCountError. On success the screen fields
 * and list are refreshed. The print bean is filled only when printing applies, and the print
 * button prints whatever the bean holds at that moment.
 */
package com.pelribex.server.mobilephone.crm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.bean.WorkCountPrintBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountRequestBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;
import com.pelribex.server.mobilephone.crm.data.DateUtil;
import com.pelribex.server.mobilephone.crm.mvp.WorkCountPresenter;
import com.pelribex.server.mobilephone.crm.mvp.WorkCountView;
import com.pelribex.server.mobilephone.crm.view.ChargePayAdapter;

import java.util.ArrayList;
import java.util.List;

public class Mob_CRM_WorkCount extends CrmBaseActivity implements View.OnClickListener, WorkCountView {
    private TextView beginText, endText, moneyText, numberText, printButton, consumeText, consumeSaveText, consumeScoreText, consumeTicketText;
    private ListView listView;

    private ChargePayAdapter adapter;
    private WorkCountPresenter presenter;
    /**
     * Built up across initData and onWorkCountLoaded; printing before data arrives sends only the
     * header fields and begin time.
     */
    private WorkCountPrintBean printBean;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_workcount;
    }

    @Override
    protected void initView() {
        moneyText = findViewById(R.id.crm_count_money);
        numberText = findViewById(R.id.crm_count_number);
        beginText = findViewById(R.id.crm_count_begin);
        endText = findViewById(R.id.crm_count_end);
        listView = findViewById(R.id.crm_count_list);
        printButton = findViewById(R.id.crm_count_print);
        consumeText = findViewById(R.id.crm_count_consume);
        consumeSaveText = findViewById(R.id.crm_count_consume_save);
        consumeScoreText = findViewById(R.id.crm_count_consume_score);
        consumeTicketText = findViewById(R.id.crm_count_consume_ticket);
    }

    @Override
    protected void initData() {

        createPrinter();

        printBean = new WorkCountPrintBean();
        printBean.setOperator(CrmSession.getInstance().getOperator());
        printBean.setTerminalNo(CrmConfig.getTerminalNo());
        printBean.setMcName(CrmConfig.getMcName());

        presenter = new WorkCountPresenter(this);
        // The returned request carries the period being queried, so the labels show that range
        // before any data comes back.
        WorkCountRequestBean requestBean = presenter.loadWorkCount(this);

        beginText.setText(requestBean.getBeginTime());
        endText.setText(requestBean.getEndTime());

        // Only the begin time is copied here; the print time is set later, when data loads.
        printBean.setBeginTime(requestBean.getBeginTime());


    }

    @Override
    protected void initListener() {
        printButton.setOnClickListener(this);
        findViewById(R.id.crm_count_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crm_count_back:
                finish();
                break;
            case R.id.crm_count_print:
                printReport();
                break;
            default:
                break;
        }
    }


    /**
     * Prints the current contents of printBean, with progress and errors handled by
     * PrintDialogCallback.
     */
    private void printReport() {
        printer.printWorkCount(printBean, new PrintDialogCallback());
    }

    @Override
    protected void onPrintStart() {

    }

    @Override
    protected void onPrintRetry() {

    }

    @Override
    public void onWorkCountLoaded(WorkCountResponseBean responseBean) {

        // The print bean is filled only when the printer model is supported and sale printing is
        // enabled; the screen fields below update either way.
        if (BasePrinter.isSupportedModel() && appSettings.isSalePrint()) {
            printBean.setPrintTime(DateUtil.getCurrentTime());
            printBean.setSaleCount(responseBean.getData().getSaleCardCount());
            printBean.setChargeMoney(responseBean.getData().getChargeMoney());
            printBean.setRealChargeMoney(responseBean.getData().getRealChargeMoney());
            printBean.setSaveConsume(responseBean.getData().getRealMoney());
            printBean.setScoreConsume(responseBean.getData().getExchangeMoney());
            printBean.setCouponConsume(responseBean.getData().getTicketMoney());


            List<WorkCountPrintBean.ChargeItemBean> chargeList = new ArrayList<>();
            // Charge methods whose sum is zero or less are left off the printout, e.g. sums
            // "12.50" and "0" give one item; parseDouble throws on a null or non-numeric sum.
            for (int i = 0; i < responseBean.getData().getChargePay().size(); i++) {
                // ChargeItemBean is an inner class, so each item must be created through the print
                // bean instance.
                WorkCountPrintBean.ChargeItemBean bean = printBean.new ChargeItemBean();
                String money = responseBean.getData().getChargePay().get(i).getSumMoney();
                if (Double.parseDouble(money) > 0) {
                    bean.setMoney(money);
                    bean.setName(responseBean.getData().getChargePay().get(i).getName());
                    chargeList.add(bean);
                }
            }
            printBean.setChargeList(chargeList);

        }


        moneyText.setText("¥ " + responseBean.getData().getChargeMoney());
        numberText.setText(responseBean.getData().getSaleCardCount());
        // The total consumption text is formatted by the presenter rather than built from the
        // fields here.
        consumeText.setText(presenter.formatTotalMoney(responseBean));
        consumeSaveText.setText("¥ " + responseBean.getData().getRealMoney());
        consumeScoreText.setText("¥ " + responseBean.getData().getExchangeMoney());
        consumeTicketText.setText("¥ " + responseBean.getData().getTicketMoney());
        refreshList(responseBean);
    }

    @Override
    public void onWorkCountError(String error) {
        showLongToast(error);
    }

    @Override
    public void initExtras() {
        // Repeats the load; the result again arrives through onWorkCountLoaded, and the returned
        // request is not shown.
        presenter.loadWorkCount(this);
    }

    /**
     * Creates the adapter on the first result and reuses it afterwards, swapping in the
     * presenter's filtered list and notifying the ListView so it redraws.
     */
    private void refreshList(WorkCountResponseBean responseBean) {

        if (adapter == null) {
            adapter = new ChargePayAdapter(presenter.filterPositivePayments(responseBean.getData().getChargePay()));
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(presenter.filterPositivePayments(responseBean.getData().getChargePay()));
            adapter.notifyDataSetChanged();
        }
    }

}
