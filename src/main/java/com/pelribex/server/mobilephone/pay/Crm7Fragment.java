/*
 * Hosts a web page in a WebView for member card checking and payment, and connects that page to
 * the native host activity. The page is loaded from the base URL in the Crm7 setting and calls
 * back through the object registered as "JsCRM7". When it asks for configuration through getData,
 * the fragment answers by calling the page's setData. Card reads and code scans it requests come
 * back through onActivityResult into setCardNo. Card selection and finished consumption are passed
 * on to the PayCallback host, and the host pushes the bill amount into the page with
 * sendPriceToWeb.
 */
package com.pelribex.server.mobilephone.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.check.ScanSupport;
import com.pelribex.request.SettlementInfo;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.server.mobilephone.pay.beans.ConsumeBean;
import com.pelribex.server.mobilephone.pay.beans.CoupBean;
import com.pelribex.server.mobilephone.pay.beans.CrmItemBean;
import com.pelribex.server.mobilephone.pay.beans.CrmParam;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.pelribex.server.mobilephone.setting.SettingItem;
import com.pelribex.utils.JsonUtils;
import com.pelribex.utils.LoadingDialog;

import java.util.List;

public class Crm7Fragment extends TCSLFragment implements ScanSupport {

    Unbinder unbinder;
    @BindView(R.id.btn_return)
    ImageView mBtnReturn;
    @BindView(R.id.wv)
    WebView mWebView;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    /**
     * Set by casting the attached context in onAttachToContext, so a host that does not implement
     * PayCallback fails there with a ClassCastException.
     */
    private PayCallback listener;
    /**
     * Shared Gson used both to build JSON handed to the page and to parse JSON the page sends
     * back.
     */
    private Gson gson = new Gson();
    private LoadingDialog progressDialog;


    /**
     * The card number is kept in the arguments so it survives re-creation; buildCrmParam reads it
     * back and forwards it only when it is non-empty.
     */
    public static Crm7Fragment newInstance(String cardNoString) {
        Bundle args = new Bundle();
        args.putString("cardNo", cardNoString);
        Crm7Fragment fragment = new Crm7Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        listener = ((PayCallback) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vip_crm, container, false);
        // Binding must happen before initWebView, which uses the bound mWebView; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        initWebView();
        return view;
    }

    /**
     * Enables JavaScript and installs a client whose only added behaviour is dismissing the
     * loading dialog. It then loads the Crm7 setting's icon value plus the "#/memberCheck" route
     * and exposes a CrmJsBridge to the page as JsCRM7.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        mWebView.setWebViewClient(new WebViewClient(){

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
                progressDialog.dismiss();
            }
        });

        // The dialog is created before the page load starts, so onPageFinished finds it set when
        // it dismisses it.
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();

        //加载需要显示的网页
        mWebView.loadUrl(config.getCrm7Setting().getIcon() + "#/memberCheck");

        //添加Js接口
        mWebView.addJavascriptInterface(new CrmJsBridge(), "JsCRM7");
    }

    /**
     * Serialises the settlement into a CrmItemBean and injects it as a JavaScript object literal
     * by calling the page's setPrice; the call string is logged before it runs. Uses mWebView, so
     * it only works after onCreateView.
     */
    public void sendPriceToWeb(SettlementInfo settlementInfo){

        CrmItemBean crmItemBean = new CrmItemBean(settlementInfo);
        String itemStr = new Gson().toJson(crmItemBean);
        String js = "javascript:setPrice("+itemStr+");";
        WriteLogHelper.logCanyin(context, tag, js);
        mWebView.loadUrl(js);
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView background thread, so
     * each one posts its work through runOnUiThread before touching the WebView, starting
     * activities or calling the host.
     */
    public class CrmJsBridge{
        @JavascriptInterface
        public void getData(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Answers the page's getData call by invoking its setData function with the
                    // CrmParam serialised as a JSON object literal.
                    String js = "javascript:setData(" + gson.toJson(buildCrmParam()) + ");";
                    WriteLogHelper.logCanyin(context, tag, js);
                    mWebView.loadUrl(js);
                }
            });
        }


        @JavascriptInterface
        public void calcPrice(final String cardNo, final String cardType){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WriteLogHelper.logCanyin(context, tag, "cardNO:"+cardNo+",cardType:"+cardType);
                    // Pricing is handed to the host with the card number and card type the page
                    // selected.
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
                    // Uses request code 1, the same as scan, so onActivityResult handles a read
                    // card and a scanned code alike by reading the barCode extra from either.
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
        public void consumeScc(final String json){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WriteLogHelper.logCanyin(context, tag, json);
                    // The page sends coupon usage as a nested JSON string, so that string is
                    // parsed a second time into a list of CoupBean and stored on the bean before
                    // the host receives it.
                    ConsumeBean consumeBean = gson.fromJson(json, ConsumeBean.class);
                    consumeBean.setCoupons(JsonUtils.fromJson(consumeBean.getCouponUsedJson(),
                            new TypeToken<List<CoupBean>>() {}));
                    listener.onConsume(consumeBean);
                }
            });
        }
    }

    /**
     * Maps the Crm7 setting onto request parameters: title to appId, icon to baseUrl, key to
     * companyId, value to shopId and hint to terminalCode. A fragment created with a null or ""
     * card number sends no cardNo.
     */
    private CrmParam buildCrmParam() {
        String cardNo = getArguments().getString("cardNo");
        SettingItem settingItem = config.getCrm7Setting();
        CrmParam crmParam = new CrmParam();
        crmParam.setAppId(settingItem.getTitle());
        crmParam.setBaseUrl(settingItem.getIcon());
        crmParam.setCompanyId(settingItem.getKey());
        crmParam.setShopId(settingItem.getValue());
        crmParam.setTerminalCode(settingItem.getHint());
        if (!TextUtils.isEmpty(cardNo)) {
            crmParam.setCardNo(cardNo);
        }
        return crmParam;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and click listeners that ButterKnife.bind set up in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(tag, requestCode+","+resultCode);
        // Only a successful result for request code 1 is forwarded; cancelled reads and scans are
        // ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String s = data.getStringExtra("barCode");
            // pass the scanned code as an escaped JS string literal
            String js = "javascript:setCardNo("+gson.toJson(s)+");";
            WriteLogHelper.logCanyin(context, tag, js);
            mWebView.loadUrl(js);
        }
    }

    @OnClick(R.id.btn_return) public void onMBtnReturnClicked() {
        // Leaving through the back button reports a null consumption to the host.
        listener.onConsume(null);
    }

    /**
     * The empty handler still makes the layout clickable, so taps on it are consumed rather than
     * reaching views underneath.
     */
    @OnClick(R.id.ll_content) public void onMLlContentClicked() {
    }
}
