/*
 * Shows the tables matching the state filter iCurrStateFlg=3 through a TableStateView, and starts
 * settlement for the table the user taps. A tap stores the table code and names in globalData,
 * then requestPayInfo sends a QuerySettleRequest with retry. handlePayInfo checks the reply's
 * settlement flag and permission, copies the discount limits, money setting and pay way IDs into
 * globalData, and opens Mob_Pre_Settlement for a result. The controller is refreshed on restart
 * and released on destroy.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.QuerySettleRequest;
import com.pelribex.server.mobilephone.paydirect.TableEventListener;
import com.pelribex.server.mobilephone.paydirect.TableStateView;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.MessageTip;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mob_Pay_Direct extends TCSLFragmentActivity{
	private ImageView backButton;

	private TableStateView controller;
	private Handler handler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_direct);
		// Built before initViews, which hands the scroll view and area list to it.
		controller = new TableStateView(this, globalData);
		initViews();
		setupController();
		bindListeners();
		controller.refresh();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	private void initViews(){
		backButton = (ImageView)findViewById(R.id.pay_direct_back);
		controller.setScrollView((ElasticScrollView)findViewById(R.id.pay_direct_grid));
		controller.setAreaList((RecyclerView)findViewById(R.id.pay_direct_area));
	}
	
	private void setupController(){
		// Assigned before load and before any tap, because payListener and requestPayInfo show
		// their messages through it.
		messageHelper=new MessageTip(this);
		// Filter text is passed through as it stands; only tables matching it are listed.
		controller.setStateFilter("iCurrStateFlg=3");
		controller.setTableListener(payListener);
		controller.load();
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 查询结算相关信息
	 */
	public void requestPayInfo(){
		QuerySettleRequest request = new QuerySettleRequest();
		// Network errors show nothing here; only a failure that is not a network error shows the
		// message.
		new SoapClient(request,globalData,handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xmlReply) {
				handlePayInfo(xmlReply);
			}
			@Override
			public void onError(boolean isNetError, Element xmlReply,IOException exception) {
				if (!isNetError) {
					messageHelper.show("获取登录相关信息失败。");
				}
			}
		});
	}
	
	/**
	 * 解析结算信息并进入预结算
	 */
	private void handlePayInfo(Element xmlReply){
		Element SettflgElement = (Element)xmlReply.getElementsByTagName("Settflg").item(0);
		// A missing Settflg element counts as allowed; only the text "0" stops settlement.
		if (SettflgElement != null && "0".equals(SettflgElement.getTextContent())) {
			messageHelper.show("抱歉，没有结算模块");
		}else {
			// The Config element with its AllowSett and UseMoney attributes must be in the reply,
			// or the chained calls throw.
			Element ConfigElement = (Element)xmlReply.getElementsByTagName("Config").item(0);
			String AllowSett = ConfigElement.getAttributes().getNamedItem("AllowSett").getTextContent();
			if ("0".equals(AllowSett)) {
				messageHelper.show("抱歉，您没有结算权限");
			}else {
				// MinDiscScale must be present as well; it is stored below as the discount scale.
				String MinDiscScale = xmlReply.getElementsByTagName("MinDiscScale").item(0).getTextContent();
				Element MaxFixDiscElement = (Element)xmlReply.getElementsByTagName("MaxFixDisc").item(0);
				if (MaxFixDiscElement != null) {
					globalData.setMaxFixDiscFlag(MaxFixDiscElement.getAttribute("Startflg"));
					globalData.setMaxFixDiscType(MaxFixDiscElement.getAttribute("Type"));
					globalData.setMaxFixDiscValue(MaxFixDiscElement.getAttribute("Value"));
				}else {
					globalData.setMaxFixDiscFlag("0");
					globalData.setMaxFixDiscType("0");
					globalData.setMaxFixDiscValue("0");
				}
				
				String UseMoney = ConfigElement.getAttributes().getNamedItem("UseMoney").getTextContent();
				//保存值
				globalData.setDiscScale(MinDiscScale);
				globalData.setUseMoney(UseMoney);
		        //查到现在有多少种支付方式
	            ArrayList<String> PayWayList = new ArrayList<String>();
	            // Collects the PayWayID attribute of each PayWay element in document order; the
	            // list is empty when there are none.
	            NodeList nodes = xmlReply.getElementsByTagName("PayWay");
	            int nodesize = nodes.getLength();
	            for (int i = 0; i < nodesize; i++) {
	                Element curr = (Element) nodes.item(i);
	                String PayWayId = curr.getAttribute("PayWayID");
	                PayWayList.add(PayWayId);
	            }
	            globalData.setPayWays(PayWayList);
				Intent toPresettlement = new Intent();
				toPresettlement.setClass(this, Mob_Pre_Settlement.class);
				// Pre-settlement is opened with request code 2 so that its result comes back to
				// this activity.
				startActivityForResult(toPresettlement, 2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}

	TableEventListener payListener = new TableEventListener() {
		@Override
		public void onSuccess(String success) {
		}

		@Override
		public void onError(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				messageHelper.show(msg);
			}
		}

		@Override
		public void onItemClick(View v, int position, Cursor cursor) {
			// Example: id "A01" and name "Hall" give TableName "<A01-Hall>" and TableNames
			// "A01-Hall".
			String tableId = cursor.getString(cursor.getColumnIndex("_id"));
			String tableName = cursor.getString(cursor.getColumnIndex("_Name"));
			globalData.setTableCode(tableId);
			globalData.setTableName("<" + tableId + "-" + tableName + ">");
			globalData.setTableNames(tableId + "-" + tableName);
			requestPayInfo();
		}
	};
	
	@Override
	protected void onRestart() {
		// The null check guards against a restart that happens before onCreate has built the
		// controller.
		if (controller != null) {
			controller.refresh();
		}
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
		if (controller != null) {
			controller.release();
		}
		super.onDestroy();
	}
	
	private MessageTip messageHelper;
}
