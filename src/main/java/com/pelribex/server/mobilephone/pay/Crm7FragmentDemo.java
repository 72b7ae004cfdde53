/*
 * Variant of the Crm7 payment page that loads a fixed development address instead of the
 * configured base URL, with a bridge whose method names match that page's script. Views are looked
 * up directly rather than through annotation binding. A WebChromeClient turns the page's alert and
 * confirm calls into native dialogs. The page calls the JsCRM7 bridge to fetch parameters, read a
 * card, scan a code, request member pricing and report consumption. Results return to the page
 * through crmPageObj.setRequestParamsSucc and setCardNo, while pricing and consumption go to the
 * PayCallback host.
 */
package com.pelribex.server.mobilephone.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.check.ScanSupport;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.server.mobilephone.pay.beans.ConsumeBean;
import com.pelribex.server.mobilephone.pay.beans.CrmParam;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.pelribex.server.mobilephone.setting.SettingItem;
import com.pelribex.utils.JsonUtils;

public class Crm7FragmentDemo extends TCSLFragment implements ScanSupport {

    private WebView webView;
    private PayCallback listener;

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        listener = ((PayCallback) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vip_crm, container, false);
        webView = (WebView) view.findViewById(R.id.wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // Each alert or confirm from the page is shown as an AlertDialog, and the page's script
        // stays blocked until the JsResult is confirmed or cancelled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // The alert cannot be dismissed by back or outside taps, so the OK button and
                // result.confirm() are the only way to close it.
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Confirm");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // Cancel maps to JsResult.cancel, which makes the page's confirm() call return
                // false.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        webView.loadUrl("http://192.168.8.129:8080/");
        webView.addJavascriptInterface(new CrmDemoJsBridge(), "JsCRM7");
        return view;
    }

    /**
     * Follows the same threading pattern as CrmJsBridge: each call arrives off the UI thread and
     * is reposted with runOnUiThread before using the WebView or the host.
     */
    public class CrmDemoJsBridge{
        @JavascriptInterface
        public void getData(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls setRequestParamsSucc on the page's global crmPageObj, passing the
                    // parameters as a JSON object literal; a new Gson is created for each call
                    // because this class keeps no shared one.
                    String js = "javascript:crmPageObj.setRequestParamsSucc(" + new Gson().toJson(buildCrmParam())
                            + ");";
                    Log.d(tag, js);
                    webView.loadUrl(js);
                }
            });
        }


        @JavascriptInterface
        public void readMemberPriceInfoFun(final String cardNo, final String cardType){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forwards the card number and card type chosen on the page to the host for
                    // member pricing.
                    listener.onPayment(cardNo, cardType);
                }
            });

        }

        @JavascriptInterface
        public void swipeCard(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(context, CardReaderSelector.getCardActivityClass());
                    // Request code 1 is shared with scan, so onActivityResult handles both results
                    // the same way.
                    startActivityForResult(intent, 1);
                }
            });

        }

        @JavascriptInterface
        public void scan(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent mobintent = new Intent(context, Mob_Zxing_Scancode.class);
                    startActivityForResult(mobintent, 1);
                }
            });

        }

        @JavascriptInterface
        public void preConsumeFun(final String json){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parses the whole body in one step with JsonUtils; unlike Crm7Fragment, any
                    // nested coupon JSON is left as it is and not expanded into a coupon list.
                    ConsumeBean consumeBean = JsonUtils.fromJson(json, new TypeToken<ConsumeBean>() {});
                    Log.d(tag, consumeBean.toString());
                    listener.onConsume(consumeBean);
                }
            });
        }
    }

    /**
     * Uses the same field mapping as Crm7Fragment.buildCrmParam but never sets a card number,
     * because this fragment takes no arguments.
     */
    private CrmParam buildCrmParam() {
        SettingItem settingItem = config.getCrm7Setting();
        CrmParam crmParam = new CrmParam();
        crmParam.setAppId(settingItem.getTitle());
        crmParam.setBaseUrl(settingItem.getIcon());
        crmParam.setCompanyId(settingItem.getKey());
        crmParam.setShopId(settingItem.getValue());
        crmParam.setTerminalCode(settingItem.getHint());
        return crmParam;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request code 1 reach the page; the barCode extra is read
        // whether it came from the card reader or the scanner.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("barCode");
            // pass the scanned code as an escaped JS string literal
            String js = "javascript:setCardNo(" + new Gson().toJson(code) + ");";
            webView.loadUrl(js);
        }
    }
}
