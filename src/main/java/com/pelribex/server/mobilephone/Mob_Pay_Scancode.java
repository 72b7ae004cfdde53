/*
 * Shows a QR code for a scan payment and polls the server until the payment is confirmed, then
 * hands the resulting payment way back to the caller. initData reads the PayWayID and amount
 * extras and calls requestPayUrl, which builds its request from the static
 * Mob_Pre_Settlement.settleData. That method draws the returned PayUrl as a QR bitmap and starts
 * queryPayStatus. Each unpaid or failed status query reschedules itself through pollHandler after
 * pollIntervalMs. Polling stops once PayStatus is "1", the activity is finishing, or the app's
 * scan-pay-active flag is cleared. On success the payment way is serialized with Gson into the
 * "payWay" extra of a RESULT_OK result.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.PayStateRequest;
import com.pelribex.request.QrCodeRequest;
import com.pelribex.request.SettlementInfo;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.utils.QrCodeUtil;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.ScrollText;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * 扫码支付
 */
public class Mob_Pay_Scancode extends TCSLFragmentActivity {

    /**
     * Scrolling banner that shows the Pay2DBarTip text from the server reply.
     */
    private ScrollText tvInfo;
    private TextView tvPayMoney;
    private MessageTip loadingDialog;
    private ImageView btnReturn;
    private ImageView imgBarCode;
    private MessageDialog messageDialog;
    private DbHelper paymentManager;
    private String payWayId;//支付Id
    private String amount;//支付金额
    /**
     * Passed to every SoapClient; polling uses the separate pollHandler below.
     */
    private Handler handler = new Handler();

    /**
     * payType, discountType and discountAmount are not reassigned here; they are copied unchanged
     * into ri1, ri3 and ri5 of the result.
     */
    private String payType = "1";

    private String discountType = "0";

    /**
     * Filled by the QR request reply; it is escaped in place on success, so the escaped form is
     * what reaches ri4.
     */
    private String payUrl = "";

    private String pay2DBarTip = "";

    private String discountAmount = "0";

    /**
     * tradeNo and payAccount are filled only from a status reply whose PayStatus is "1".
     */
    private String tradeNo = "";//交易号

    private String payAccount = "";//支付账号

    /**
     * Delay in milliseconds between status queries, for both unpaid replies and errors.
     */
    private int pollIntervalMs = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_pay_scancode);
        findViews();
        initData();
        setListeners();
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
        // Clearing the flag makes any later poll message a no-op, and removeMessages drops the one
        // already queued.
        app.setScanPayActive(false);
        pollHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsume = false;
        // Back closes with the same slide animation as the return button; the flag stays set, but
        // isFinishing stops the next poll.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            isConsume = true;
        } else {
            isConsume = super.dispatchKeyEvent(event);
        }
        return isConsume;
    }

    private void findViews() {
        btnReturn = (ImageView) findViewById(R.id.btn_return);
        tvInfo = (ScrollText) findViewById(R.id.tv_info);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        imgBarCode = (ImageView) findViewById(R.id.img_bar_code);
    }

    private void initData() {
        // Must be true before requestPayUrl starts polling, or pollHandler's check would skip
        // every query.
        app.setScanPayActive(true);
        loadingDialog = new MessageTip(this);
        messageDialog = new MessageDialog(this);
        paymentManager = app.getDataDb();
        ScreenUtil su = ScreenUtil.getInstance();
        tvInfo.setScrollSpeed(su.dpToPx(1.0f));
        tvInfo.setScrollMode(ScrollText.ScrollMode.RIGHT_TO_LEFT);
        tvInfo.setFontSize(su.dpToPx(38f));
        tvInfo.setFontColor(getResources().getColor(R.color.green_btn_normal));

        // PayWayID goes into both the status query and the result; amount is displayed and sent
        // with each query.
        payWayId = getIntent().getStringExtra("PayWayID");
        amount = getIntent().getStringExtra("amount");

        tvPayMoney.setText("￥" + amount);
        requestPayUrl();
    }

    private void setListeners() {

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.setScanPayActive(false);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * 请求扫码支付二维码
     */
    private void requestPayUrl() {
        // Reads the shared settlement data held statically by Mob_Pre_Settlement rather than
        // anything passed in the intent.
        QrCodeRequest request = new QrCodeRequest(Mob_Pre_Settlement.settleData);
        SoapClient client = new SoapClient(request, app, handler);
        client.fetchWithRetry(this, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element element) {
                payUrl = element.getElementsByTagName("PayUrl").item(0).getTextContent();
                pay2DBarTip = element.getElementsByTagName("Pay2DBarTip").item(0).getTextContent();
                try {
                    // An empty PayUrl leaves the image blank, but the tip is still shown and
                    // polling still starts.
                    if (!payUrl.equals("")) {
                        Bitmap bitmap = QrCodeUtil.createQrCode(payUrl, ScreenUtil.getInstance().dpToPx(350f));
                        imgBarCode.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvInfo.setText(pay2DBarTip);
                // The first status query is sent only after the pay URL has arrived.
                queryPayStatus();
            }

            @Override
            public void onError(boolean isNetError, Element faultElement, IOException e) {
                // On a network error nothing is shown and no polling starts; only a server fault
                // shows its Msg and closes the screen.
                if (!isNetError) {
                    messageDialog.showMessage(faultElement.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询扫码支付状态
     */
    private void queryPayStatus() {
        PayStateRequest request = new PayStateRequest(payWayId, amount, "1");

        SoapClient client = new SoapClient(request, app, handler);
        client.sendRequest(this, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element element) {
                String payStatus = element.getElementsByTagName("PayStatus").item(0).getTextContent();
                // Only "1" counts as paid; any other status schedules another query.
                if (payStatus.equals("1")) {
                    Float discPay = Float.valueOf(element.getElementsByTagName("DiscPay").item(0).getTextContent());
                    tradeNo = element.getElementsByTagName("TradeNo").item(0).getTextContent();
                    payAccount = element.getElementsByTagName("PayAccount").item(0).getTextContent();

                    // Cancels a queued poll so no query runs after the payment is confirmed.
                    pollHandler.removeMessages(0);
                    final SettlementInfo.PayWay payWay = new SettlementInfo.PayWay();
                    payWay.payWayId = payWayId;
                    payWay.payWayName = getIntent().getStringExtra("PayWayName");
                    payWay.payWayTypeId = "15";
                    // Pay is the settlement remark minus DiscPay, for example remark "100" and
                    // DiscPay 5 gives format2(95.0); with no discount the remark string is used
                    // unchanged. The remark must parse as a float whenever DiscPay is positive.
                    String s = Mob_Pre_Settlement.settleData.getSettleRemark();
                    if (discPay > 0) {
                        s = MoneyFormat.format2(Float.valueOf(s) - discPay);
                    }
                    payWay.pay = String.valueOf(s);
                    payWay.payFc = String.valueOf(s);
                    payWay.ri1 = payType;
                    payWay.ri3 = discountType;
                    // 转义 & 以便写入 XML
                    if (payUrl.contains("&")) {
                        payUrl = payUrl.replaceAll("&", "&amp;");
                    }
                    payWay.ri4 = payUrl; //码值
                    payWay.ri5 = discountAmount;
                    payWay.ri6 = tradeNo; //交易号
                    payWay.ri7 = payAccount; //支付账号
                    payWay.remark = pay2DBarTip; //支付提示
                    // The discount is also recorded as the pay change on the payment way.
                    if (discPay > 0) {
                        payWay.setPayChange(MoneyFormat.format2(discPay));
                    }
                    // The result is set and the screen closed only when the user dismisses this
                    // message.
                    messageDialog.showMessage(element.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            Gson gson = new Gson();
                            String settlePayway = gson.toJson(payWay);
                            Intent intent = new Intent();
                            intent.putExtra("payWay", settlePayway);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    // Removing before sending keeps at most one poll message queued.
                    pollHandler.removeMessages(0);
                    pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
                }
            }

            @Override
            public void onError(boolean isNetError, Element faultElement, IOException e) {
                // Any error, including a network failure, retries after the same interval with no
                // limit on attempts.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the main thread's looper and queryPayStatus runs on the UI thread.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Skips the query once the activity is closing or scan pay has been turned
                    // off, which ends the polling loop.
                    if (!isFinishing() && app.isScanPayActive()) {
                        queryPayStatus();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
