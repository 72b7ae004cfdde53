/*
 * Runs the CRM settings screen, which shows a server address, a merchant or store tag and a code
 * in three edit fields. What those fields hold depends on the stored CRM type. Type "0" reads
 * CrmConfig; any other type reads a SettingItem held in settings. The fetch button requests
 * settings over SOAP, and applyConfig parses the returned XML "Online" element, stores it in one
 * of those two places, and redraws the fields. The test button checks the fields, saves them as
 * the CRM login, and asks the PaywayPresenter to load payways, whose result comes back through the
 * PaywayView callbacks.
 */
package com.pelribex.server.mobilephone.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.net.SoapClient;
import com.pelribex.net.SoapClient.SoapResultListener;
import com.pelribex.request.GetSettingRequest;
import com.pelribex.server.mobilephone.crm.CrmBaseActivity;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.controller.CrmController;
import com.pelribex.server.mobilephone.crm.controller.CrmController.CrmControllerListener;
import com.pelribex.server.mobilephone.crm.mvp.PaywayPresenter;
import com.pelribex.server.mobilephone.crm.mvp.PaywayView;

import java.io.IOException;

import org.w3c.dom.Element;

public class Mob_CRM_Setting extends CrmBaseActivity implements View.OnClickListener ,PaywayView{
	/**
	 * Created with the activity on the main thread, so SoapClient can use it to post results back
	 * to that thread.
	 */
	private Handler handler = new Handler();
	private CrmController crmController;
	private PaywayPresenter crmPresenter;
	private EditText addressEdit;
	private EditText mcTagEdit;
	private EditText registCodeEdit;
	private Button testButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmConfig.applyConfig(settings);
	}
	@Override
	protected int getLayoutId(){
		return R.layout.mob_crm_setting;
	}

	@Override
	protected void initView(){
		addressEdit = (EditText)findViewById(R.id.crm_setting_addr);
		mcTagEdit = (EditText)findViewById(R.id.crm_setting_mctag);
		registCodeEdit = (EditText)findViewById(R.id.crm_setting_registcode);
		testButton = (Button)findViewById(R.id.crm_setting_test);
		if(settings.isCrmFetchHidden()){
			findViewById(R.id.crm_setting_get).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData(){
		crmPresenter = new PaywayPresenter(this);

		crmController = new CrmController(this, settings, new CrmControllerListener() {
			
		});
		// Needs the edit fields and test button found in initView to be non-null.
		refreshFields();
		
	}
	
	/**
	 * Requires getCrmType() to be non-null. For any type other than "0", a null stored SettingItem
	 * leaves all fields and labels as they were.
	 */
	private void refreshFields(){
		if(settings.getCrmType().equals("0")){
			//CRM
			String url = CrmConfig.getServerUrl();
			if(TextUtils.isEmpty(url)){
				// This default only fills the field and is not saved unless the test button stores
				// it.
				url = "http://crm-api.example" + "/crm/";
			}
			addressEdit.setText(url);
			mcTagEdit.setText(CrmConfig.getCompanyId());
			registCodeEdit.setText(CrmConfig.getAppId());
			testButton.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_mctag)).setText("商户标识");
		}else{
			// Reads the same slots applyConfig writes: icon holds the URL, value holds ShopId and
			// subtitle holds PubKey.
			SettingItem settingItem = settings.getCrm7Setting();
			if(settingItem != null) {
				addressEdit.setText(settingItem.getIcon());
				mcTagEdit.setText(settingItem.getValue());
				registCodeEdit.setText(settingItem.getSubtitle());
				testButton.setVisibility(View.GONE);
				((TextView)findViewById(R.id.tv_mctag)).setText("门店号");
			}
		}
	}

	@Override
	protected void initListener(){
		findViewById(R.id.crm_setting_back).setOnClickListener(this);
		findViewById(R.id.crm_setting_test).setOnClickListener(this);
		findViewById(R.id.crm_setting_get).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.crm_setting_back:
			finish();
			break;
		case R.id.crm_setting_get:
			initExtras();
			break;
		case R.id.crm_setting_test:
			testConnection();
			break;
		}
	}
	/**
	 * The SOAP fetch is retried inside SoapClient, and a successful reply goes to applyConfig. On
	 * a non-network error the reply's first "Msg" element is shown, while network errors show
	 * nothing here.
	 */
	public void initExtras() {
		final GetSettingRequest mobileArgs = new GetSettingRequest();
		SoapClient client = new SoapClient(mobileArgs, settings, handler);

		client.fetchWithRetry(this, new SoapResultListener() {
			@Override
			public void onSuccess(Element root) {
				applyConfig(root);
			}

			@Override
			public void onError(boolean isNetError, Element root, IOException ex) {
				if (!isNetError) {
					showLongToast(root.getElementsByTagName("Msg").item(0)
							.getTextContent());
				}
			}
		});
	}

	/**
	 * Does nothing but report success when settings.isConfigUpdateDisabled() is true. Any
	 * exception, such as a missing "Online" element, falls to the catch, which restores only the
	 * CRM type; data already written is not rolled back.
	 */
	private void applyConfig(Element root) {
		String previousCrmType = settings.getCrmType();
		try {
				if (!settings.isConfigUpdateDisabled()) {
					String crmType = "";
					try {
						crmType = root.getElementsByTagName("CRMType").item(0).getTextContent();
					}catch (Exception e){
						e.printStackTrace();
						crmType = "0"; // 获取判断不到默认0 crm
					}
					settings.setCrmType(crmType);
					if("0".equals(crmType)){
						//CRM
						String url = "";
						Element online = (Element) root.getElementsByTagName("Online").item(0);
						url = online.getAttribute("OnlineUrl");
						if (!TextUtils.isEmpty(url)) {
							if (!url.endsWith("/")) {
								url += "/";
							}
							url += "crm/";
						}
						String companyId = online.getAttribute("MCID");
						String appId = online.getAttribute("AESKey");
						CrmConfig.saveLogin(settings, url, companyId, appId);
					}else{
						Element online = (Element) root.getElementsByTagName("Online").item(0);
						String appId = online.getAttribute("AppId");
						String pubKey = online.getAttribute("PubKey");
						String companyId = online.getAttribute("CompanyId");
						String shopId = online.getAttribute("ShopId");
						String terminalCode = online.getAttribute("TerminalCode");
						String url = online.getAttribute("Url");
						// Maps AppId to title, PubKey to subtitle, CompanyId to key, ShopId to
						// value, TerminalCode to hint and Url to icon, then stores the item as
						// JSON.
						SettingItem crmItem = new SettingItem();
						crmItem.setTitle(appId);
						crmItem.setSubtitle(pubKey);
						crmItem.setKey(companyId);
						crmItem.setValue(shopId);
						crmItem.setHint(terminalCode);
						crmItem.setIcon(url);
						String itemJson = new Gson().toJson(crmItem);
						settings.setCrm7Setting(itemJson);
					}
					// Redraws the fields so they match the newly stored type and values.
					refreshFields();
				}
			String msg = "获取配置信息成功";
			showDialog(msg, null);
		} catch (Exception e) {
			e.printStackTrace();
			settings.setCrmType(previousCrmType);
			showLongToast("获取配置信息失败");
		}

	}
	/**
	 * 连接测试
	 */

	private void testConnection(){
		//获取地址和CompanyId和App_id进行请求
		String address = addressEdit.getText().toString().trim();	
		// Checks stop at the first empty field (blank after trimming), mark that field with an
		// error and send nothing.
		if(TextUtils.isEmpty(address)){
			addressEdit.setError(getString(R.string.crm_setting_addr_hint));
			return;
		}
		String companyId = mcTagEdit.getText().toString();
		if(TextUtils.isEmpty(companyId.trim())){
			mcTagEdit.setError(getString(R.string.crm_setting_mctag_hint));
			return;
		}
		String appId = registCodeEdit.getText().toString();
		if(TextUtils.isEmpty(appId.trim())){
			registCodeEdit.setError(getString(R.string.crm_setting_registcode_hint));
			return;
		}
		CrmConfig.setCompanyId(companyId);
		CrmConfig.setAppId(appId);
		
		CrmConfig.saveLogin(settings, addressEdit.getText().toString(), mcTagEdit.getText().toString(), registCodeEdit.getText().toString());
		// Loading payways is the connection test; success arrives in onPaywaysLoaded and failure
		// in onPaywaysError.
		crmPresenter.loadPayways(this,true);
	}

	@Override
	public void onPaywaysLoaded() {
		String msg = getString(R.string.crm_setting_connect_ok);
		showDialog(msg,null);
	}

	@Override
	public void onPaywaysError(String error) {
		// TextUtils.isEmpty also covers a null error, so the generic failure text is used then
		// too.
		String msg = TextUtils.isEmpty(error)?
				getString(R.string.crm_setting_connect_fail):error;
		showDialog(msg,null);
	}

	@Override
	public void onPaywaysFinished() {
		crmPresenter.loadPayways(this,true);
	}
}
