/*
 * Lists today's payment orders for the configured merchant from a remote order-query service, page
 * by page, and lets the user cancel an order through the CashboxProxy SDK. Loading runs 800 ms
 * after each resume, again on a header pull-to-refresh, and for the next page on a footer pull. A
 * reload clears bills and increments loadGeneration, and every request remembers the generation it
 * started under, so a response that arrives after a newer reload is dropped. totalPages, taken
 * from the latest response, limits how far footer paging can go.
 */
package com.pelribex.server.mobilephone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.SignType;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.PrintPreference;
import com.iboxpay.cashbox.minisdk.model.TradingNo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.HeziBillAdapter;
import com.pelribex.bean.HeziBillInfo;
import com.pelribex.utils.IboxPayKeys;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.PullToRefreshView;
import com.pelribex.utils.SignUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mob_Hezi_Bill extends TCSLFragmentActivity implements  PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	HeziBillAdapter billAdapter=null;
	ListView listView;
	ImageView backButton;
	PullToRefreshView refreshView;
	List<HeziBillInfo> bills;

	Calendar calendar;
	String year;
	String month;
	String day;
	String date;

	private MessageTip messageHelper;
	PrintPreference printPreference;
	
	/**
	 * Zero until a response arrives, so footer paging is refused until the first page has loaded.
	 */
	int totalPages;
	int pageIndex=1;
	int totalCount;
	Timer reloadTimer;
	/**
	 * Incremented on each full reload; loadBills compares its captured value against it to ignore
	 * stale responses.
	 */
	int loadGeneration;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_hezi_bill);
		messageHelper = new MessageTip(this);

		calendar = Calendar.getInstance();
		year=String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence +1; parts are not zero-padded, so March 7 becomes
		// month "3" and day "7".
		month=String.valueOf(calendar.get(Calendar.MONTH)+1);
		day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		date=year+"-"+month+"-"+day;
		
		bills = new ArrayList<HeziBillInfo>();
		listView=(ListView) findViewById(R.id.listview);
		backButton=(ImageView)findViewById(R.id.btn_back);

		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		billAdapter=new HeziBillAdapter(this,bills);
		listView.setAdapter(billAdapter);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only an order whose status is "1" can be cancelled; any other status shows a
				// refusal toast.
				if(bills.get(position).getOrderStatus().equals("1")){
					// The current time in milliseconds is used as the customer trade number for
					// the cancellation.
					String customerTradeNo=System.currentTimeMillis()+"";
					ParcelableMap pm=new ParcelableMap();
					pm.put("transactionId",customerTradeNo);
					printPreference=new PrintPreference();
					printPreference.setOrderTitle("示例公司移动支付");
					// Config.config is static and shared; it is rebuilt with the app code and
					// merchant number on every cancel tap.
					Config.config = new Config(IboxPayKeys.appCode, printPreference);
					Config.config.setIboxMchtNo(settings.getHeziMerchantNum());
					
					// The signature is built while pm holds only transactionId; printOrder is
					// added afterwards and is not part of the signed map.
					String data=SignUtils.buildSign(Config.config, bills.get(position).getTotalFee(), bills.get(position).getOutTradeNo(), bills.get(position).getTradeNo(), IboxPayKeys.mchtKey, pm.getMap());
					pm.put("printOrder", bills.get(position).getOutTradeNo());
					
					try {
						CashboxProxy.getInstance(Mob_Hezi_Bill.this).cancelTrading(bills.get(position).getTotalFee(), customerTradeNo, data, SignType.TYPE_MD5, new TradingNo(bills.get(position).getOutTradeNo(),bills.get(position).getTradeNo()), pm, new ITradeCallback() {
							@Override
							public void onTradeSuccess(ParcelableMap data) {
								// The toast and dialog are posted with runOnUiThread so they are
								// created on the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Mob_Hezi_Bill.this, "撤销交易成功", Toast.LENGTH_LONG).show();

									}
								});
							}

							@Override
							public void onTradeSuccessWithSign(ParcelableMap data, ParcelableBitmap signPic) {
							}

							@Override
							public void onTradeFail(final ErrorMsg error) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										messageHelper.show("撤销失败。\n错误信息:" + error.getErrorCode() + error.getErrorMsg());

									}
								});
							}
						});
					} catch (ConfigErrorException e) {
						e.printStackTrace();
						messageHelper.show("撤销异常。\n错误信息:" + e.toString());
					}
				}else{
					Toast.makeText(Mob_Hezi_Bill.this, "不可撤销此笔交易", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is created on every resume; the 800 ms delay is followed by a full reset
		// that is posted to the UI thread, because bills and the adapter are touched there.
		reloadTimer = new Timer();
		reloadTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageIndex=1;
						totalPages=0;
						loadGeneration++;
						bills.clear();
						billAdapter.notifyDataSetChanged();
						loadBills();
					}
				});
			}
		}, 800);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops a pending reload from firing after the screen leaves; a reload that has
		// already run is not undone.
		reloadTimer.cancel();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pull) {
		pageIndex = 1;
		totalPages = 0;
		loadGeneration++;
		bills.clear();
		billAdapter.notifyDataSetChanged();
		loadBills();
		// The refresh indicator is closed right away; the request itself finishes later,
		// asynchronously.
		refreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView pull) {
		pageIndex++;
		// With totalPages 3 and pageIndex 3, the increment gives 4, which is over the limit, so it
		// returns to 3 and a toast is shown instead.
		if (pageIndex > totalPages) {
			pageIndex--;
			Toast.makeText(Mob_Hezi_Bill.this, "没有更多的数据了", Toast.LENGTH_LONG).show();
		} else {
			loadBills();
		}
		refreshView.onFooterRefreshComplete();
	}

	/**
	 * Builds the string that is signed: parameters in alphabetical order (with _inputCharset
	 * first), joined by "&", and the merchant key appended directly at the end. The values must
	 * equal the form fields that loadBills sends.
	 */
	private String buildQuery(int pageNum){
		String eTime="&endTime="+date+" 24:00:00";
		String iboxMchtNo=settings.getHeziMerchantNum();
		String pageNumber="&pageNum="+String.valueOf(pageNum);
		String sTime="&startTime="+date+" 00:00:00";
		String inputCharset="_inputCharset=UTF-8"; 
		String mchtKey=IboxPayKeys.mchtKey;
		String query=inputCharset+eTime+"&iboxMchtNo="+iboxMchtNo+pageNumber+sTime+mchtKey;
		return query;
		
	}
	
	 private String md5Hex(String data) {
	        String str = "";
	        try {
	            MessageDigest md5 = MessageDigest.getInstance("MD5");
	            md5.update(data.getBytes());
	            byte[] temp = md5.digest();
	            StringBuffer result = new StringBuffer("");
	            int tmp;
	            // Converts each digest byte to two hex digits: a negative byte is shifted by 256
	            // (-1 becomes 255, "ff"), and a value below 16 gets a leading zero (10 becomes
	            // "0a").
	            for (int i = 0; i < temp.length; i++) {
	                tmp = temp[i];
	                if (tmp < 0) {
	                    tmp += 256;
	                }
	                if (tmp < 16) {
	                    result.append("0");
	                }
	                result.append(Integer.toHexString(tmp));
	            }
	            str = result.toString();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // The result is upper-cased; if MD5 is unavailable it returns an empty string.
	        return str.toUpperCase();
	    }

	private void loadBills(){
		// The generation is captured now, so the callback can tell whether a reload happened while
		// this request was in flight.
		final int generation=loadGeneration;
		String query=buildQuery(pageIndex);
		String sign=md5Hex(query);
		OkHttpClient client = new OkHttpClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("_inputCharset", "UTF-8")
				.add("iboxMchtNo", settings.getHeziMerchantNum())
				.add("startTime", date+" 00:00:00")
				.add("endTime", date+" 24:00:00")
				.add("signType", "MD5")
				.add("sign", sign)
				.add("pageNum", String.valueOf(pageIndex))
				.build();     		

		Request request = new Request.Builder()    		
				.url("https://tpf.iboxpay.com/tpf/order/batchQueryV2.htm/"+IboxPayKeys.appCode)      		    		
				.post(formBody)    		
				.build();    		
		// enqueue runs the call on OkHttp's worker thread; a failure is only logged, and the list
		// stays as it was.
		client.newCall(request).enqueue(new Callback() {    		
			@Override    		
			public void onFailure(Request request, IOException e) {    		
				e.printStackTrace();
			}    		
			@Override    		
			public void onResponse(final Response response) throws IOException {
				// The body is read on the worker thread before posting, since it cannot be read on
				// the UI thread.
				final String content=response.body().string();
				runOnUiThread(new Runnable() {    		
					@Override    		
					public void run() {
						try{
							if(generation!=loadGeneration){
								return;
							}
							// Only a resultCode of "B0000" counts as success; the paging totals
							// are refreshed from each successful response.
							if(new JSONObject(content).optString("resultCode").equals("B0000")){
								totalPages=new JSONObject(content).optInt("totalPages");
								totalCount=new JSONObject(content).optInt("totalCount");
								if(totalCount==0){
									Toast.makeText(Mob_Hezi_Bill.this, "没有今天的交易信息", Toast.LENGTH_LONG).show();
								}else{
									JSONArray list = new JSONObject(content).optJSONArray("list");
									for (int i = 0; i <list.length() ; i++) {								
										JSONObject order = (JSONObject) list.opt(i);	
										// An order's trade details come from the first entry of
										// its own nested "list"; the status comes from the order
										// itself.
										JSONObject orderContent=(JSONObject) order.optJSONArray("list").opt(0);
										HeziBillInfo info=new HeziBillInfo();
										info.setOrderStatus(order.optString("orderStatus"));
										info.setTradeNo(orderContent.optString("tradeNo"));
										info.setOutTradeNo(orderContent.optString("outTradeNo"));
										info.setTradeStatus(orderContent.optString("tradeStatus"));
										info.setErrorCode(orderContent.optString("errorCode"));
										info.setTerminalNo(orderContent.optString("terminalNo"));
										info.setTradeTime(orderContent.optString("tradeTime"));
										info.setSettlementDate(orderContent.optString("settlementDate"));
										info.setTotalFee(orderContent.optString("totalFee"));
										info.setCardNo(orderContent.optString("cardNo"));
										info.setTranType(orderContent.optString("tranType"));
										// Rows are appended, so footer pages accumulate under the
										// rows already shown.
										bills.add(info);
									}
									billAdapter.notifyDataSetChanged();
								}
							}else{
								Toast.makeText(Mob_Hezi_Bill.this, "查询失败", Toast.LENGTH_LONG).show();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}    		
				});    		
			}    		
		});   
	}
}
