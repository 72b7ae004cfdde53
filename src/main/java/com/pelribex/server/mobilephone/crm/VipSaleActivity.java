/*
 * Hosts the CRM member sales web page in a WebView and gives that page native scanning, printing
 * and bank-card payment through three JavaScript bridges. On creation it configures the WebView,
 * registers the bridges and builds a payment channel, then fetches an access token over SOAP. The
 * token and the stored CRM7 settings form the page URL, which is logged and then loaded behind a
 * loading dialog. Bridge calls arrive on a WebView background thread and are posted to the UI
 * thread. Results go back to the page by loading javascript: URLs that call getQRCodeValue or
 * onBankCardCharged.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.Page;
import com.pelribex.net.SoapClient;
import com.pelribex.pay.PayCallback;
import com.pelribex.pay.PayChannelFactory;
import com.pelribex.pay.PaymentChannel;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.request.TokenRequest;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.server.mobilephone.setting.SettingItem;
import com.pelribex.service.WriteLogIntentService;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class VipSaleActivity extends TCSLFragmentActivity {

    private WebView webView;
    /**
     * Created along with the activity, so it is bound to the main thread's looper; it is handed to
     * SoapClient.
     */
    private Handler handler = new Handler();
    private String pageUrl;
    PrintHelper printer;
    protected ConfirmDialog confirmDialog;
    protected MessageTip messageToast;
    private PaymentChannel bankCardPayer;
    /**
     * Counts the copies already printed for the current page; printPage resets it to zero for each
     * new job.
     */
    private int printIndex = 0;
    private MessageDialog errorDialog;
    /**
     * Created anew by each openWebPage call and dismissed when the WebView reports a finished
     * page.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_crm_sale);
        // The WebView must exist before initServices registers bridges on it.
        initWebView();
        initServices();
    }

    //初始化服务
    private void initServices() {
        printer = new PrintHelper(this);
        confirmDialog = new ConfirmDialog(this);
        messageToast = new MessageTip(this);
        errorDialog = new MessageDialog(this);
        // Bridges are registered before any page is loaded, because an added interface only
        // becomes visible to pages loaded afterwards; the page sees them as the globals zxing,
        // JsPrintBridge and BankCardBridge.
        webView.addJavascriptInterface(createScanBridge(), "zxing");
        webView.addJavascriptInterface(createPrintBridge(), "JsPrintBridge");
        webView.addJavascriptInterface(createBankCardBridge(), "BankCardBridge");
        bankCardPayer = PayChannelFactory.create(this);
        // Runs last: the page opens only after the token arrives.
        loadToken();
    }

    public void loadToken() {

        TokenRequest request = new TokenRequest();
        new SoapClient(request, appSettings, handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element e) {
                // The text of the first Token element in the SOAP response becomes the access
                // token.
                String data = e.getElementsByTagName("Token").item(0).getTextContent();
                pageUrl = buildPosUrl(data);
                WriteLogHelper.logCanyin(VipSaleActivity.this, "crm7sale", pageUrl);
                openWebPage();
            }

            @Override
            public void onError(boolean isNetError, Element e, IOException error) {
                // Server-side errors show the Msg text and close the screen once dismissed;
                // network errors get no handling here, so no page is loaded.
                if (!isNetError) {
                    String errorMsg = e.getElementsByTagName("Msg").item(0).getTextContent();
                    errorDialog.showMessage(errorMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });

    }

    private void openWebPage() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        webView.loadUrl(pageUrl);
    }

    /**
     * Builds the URL from the setting's icon field plus "#/pos?" and the query. Because the
     * parameters follow '#', they sit in the fragment, which the page's own script reads and the
     * browser does not send to the server. The generic setting fields map to names: key to
     * companyId, title to appId, subtitle to pubKey, value to shopId and hint to terminalCode.
     */
    private String buildPosUrl(String accessToken) {
        SettingItem setting = appSettings.getCrm7Setting();
        String[] path = {setting.getIcon() + "#/pos?"};

        HashMap<String, String> map = new HashMap<>();
        map.put("companyId", setting.getKey());
        map.put("appId", setting.getTitle());
        map.put("pubKey", setting.getSubtitle());
        map.put("shopId", setting.getValue());
        map.put("terminalCode", setting.getHint());
        map.put("accessToken", accessToken);
        return path[0] + joinParams(map);

    }

    /**
     * Joins the entries as key=value pairs separated by '&'. HashMap has no fixed order, so {a=1,
     * b=2} may come out as "b=2&a=1"; an empty map gives an empty string.
     */
    private String joinParams(HashMap<String, String> data) {
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        List<String> params = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            params.add(item.getKey() + "=" + item.getValue());
        }

        return TextUtils.join("&", params);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading dialog from openWebPage and makes the WebView visible once a
                // page has loaded.
                loadingDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("VipActivity", message);
                result.confirm();
                return true;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each handler returns true when the result is its own. Request code 1 is checked only
        // after both the printer and the payment channel decline the result.
        if (printer.onActivityResult(requestCode, resultCode, data))
            return;

        if (bankCardPayer.onActivityResult(requestCode, resultCode, data))
            return;

        if (requestCode != 1)
            return;
        // A non-OK result, such as a cancelled scan, sends nothing to the page.
        if (resultCode == RESULT_OK) {
            String barCode = data.getStringExtra("barCode");
            Log.d("VipActivity", barCode);
            // JSONObject.quote turns the barcode into a quoted, escaped string literal, so quotes
            // inside the barcode stay within the argument.
            webView.loadUrl("javascript:getQRCodeValue(" + JSONObject.quote(barCode) + ")");
        }
    }

    /**
     * 扫描接口
     */
    public Object createScanBridge() {

        // Only methods annotated @JavascriptInterface on this anonymous object can be called from
        // the page.
        return new Object() {
            @JavascriptInterface
            public void scan() {
                // Bridge methods run off the main thread, so the scan activity is started from a
                // Runnable posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logWebMessage("Scan");
                        // Request code 1 is the value onActivityResult matches to return the
                        // scanned barcode.
                        startActivityForResult(new Intent(VipSaleActivity.this, Mob_Zxing_Scancode.class), 1);
                    }
                });
            }
        };
    }


    private Object createPrintBridge() {

        return new Object() {

            @JavascriptInterface
            public void printPage(final String pageJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for null or empty input, which skips printing;
                        // malformed JSON throws instead.
                        Page printBean = new Gson().fromJson(pageJson, Page.class);
                        if (printBean != null) {
                            logWebMessage(printBean.toString());
                            // Resets the copy counter before a new job. Nothing prints when the
                            // printer is not available.
                            printIndex = 0;
                            if (printer.isAvailable())
                                printCopies(printBean);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
    }

    private Object createBankCardBridge() {

        return new Object() {

            @JavascriptInterface
            public void chargeByBankCard(final float price, final String bankCardBarCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The amount, the page's barcode argument and the stored merchant number
                        // go to the payment channel; each outcome reports back through
                        // onBankCardCharged(success, message).
                        bankCardPayer.startPay(price, bankCardBarCode, appSettings.getHeziMerchantNum(), new PayCallback() {
                            @Override
                            public void onSuccess(String orderCode, String outlineOrderCode) {
                                // Success sends fixed text to the page; the order codes passed to
                                // this callback are not forwarded.
                                String result = "javascript:onBankCardCharged("
                                        + String.valueOf(true) + "," + "\"" + "支付成功" + "\"" + ");";
                                Log.e("VipActivity", "notSupport: " + result);
                                webView.loadUrl(result);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                String result = "javascript:onBankCardCharged("
                                        + String.valueOf(false) + "," + JSONObject.quote(errorMsg) + ");";
                                Log.e("VipActivity", "notSupport: " + result);
                                webView.loadUrl(result);
                            }

                            @Override
                            public void onUnavailable() {
                                // An unsupported device gets a local toast and a failure report to
                                // the page.
                                ToastUtils.show(VipSaleActivity.this, "设备不支持刷卡");

                                String result = "javascript:onBankCardCharged("
                                        + String.valueOf(false) + "," + "\"" + "设备不支持刷卡" + "\"" + ");";
                                Log.e("VipActivity", "notSupport: " + result);
                                webView.loadUrl(result);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Sends the message with a "WebView:" prefix to WriteLogIntentService, so the log is written
     * by the service and not by this activity.
     */
    private void logWebMessage(String msg) {
        Intent i = new Intent(this, WriteLogIntentService.class);
        i.putExtra("msg", "WebView:" + msg);
        startService(i);
    }

    /**
     * 逐份打印页面，直到达到打印份数
     */
    private void printCopies(final Page printBean) {

        if (printIndex < printBean.getPrintCount()) {
            printer.printPage(printBean, new PrintCallback() {

                @Override
                public void onPrinterError(final BasePrinter printer, String message) {
                    // Retry calls reprint on the driver that failed; Cancel only closes the
                    // dialog, so the remaining copies are not printed.
                    confirmDialog.showMessage(message,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    printer.reprint();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                }

                @Override
                public void onSuccess() {
                    // The index advances only after a copy succeeds, so a retried copy is not
                    // counted twice.
                    printIndex++;
                    printCopies(printBean);
                }

                @Override
                public void onCancel() {
                    // After a cancel the method is not called again, so no further copies are
                    // printed.
                    messageToast.show(getResources().getString(R.string.equipment_not_support_print));
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
