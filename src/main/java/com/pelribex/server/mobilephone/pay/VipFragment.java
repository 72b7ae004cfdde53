/*
 * Screen for entering a member card during settlement. It must be attached to a
 * Mob_Pre_Settlement, whose settings, member price switch and card query it uses. The XML passed
 * to newInstance is read in onCreateView: a root RetType of "0" embeds a single-card info panel,
 * and any other value embeds a multi-card panel. A typed number, or one returned by the card
 * reader or barcode scanner, goes through the search button to the activity's queryCard, padded
 * with the group id when it is neither 11 nor 16 characters long.
 */
package com.pelribex.server.mobilephone.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.check.ScanSupport;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.pelribex.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VipFragment extends TCSLFragment implements ScanSupport {

	private View rootView;
	private ImageView backButton;
	private ImageView nfcButton;
	private LinearLayout cardInputLayout;
	private LinearLayout searchLayout;

	private ImageView searchButton;
	private EditText searchEdit;
	private ImageView clearButton;
	private Animation shakeAnimation;
	private Mob_Pre_Settlement settlementActivity;

	private CardInfoFragment cardInfoFragment;
	private CardsFragment cardsFragment;
	private ImageView barcodeButton;

	/**
	 * Keeping the XML in the arguments keeps it available when the system recreates the fragment.
	 */
	public static VipFragment newInstance(String xmlstr) {
		Bundle args = new Bundle();
		VipFragment fragment = new VipFragment();
		args.putString("xml", xmlstr);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws for any other activity. This field must be set before onCreateView,
		// because initData reads it.
		settlementActivity = (Mob_Pre_Settlement) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mob_use_vip, null);
		// findViews must run before initData and setListeners, since both use the views it looks
		// up.
		findViews();
		initData();
		setListeners();

		return rootView;
	}

	private void setListeners() {
		// Returning true consumes every touch on the root, so touches do not pass through to views
		// beneath this screen.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费会员卡触屏无效
				return true;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mob_Pre_Settlement mo = (Mob_Pre_Settlement) getActivity();
				mo.closeVipFragment();
			}
		});

		nfcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent reader_intent = new Intent();
				// The card reader and the scanner both use request code 0, so onActivityResult
				// handles their results in the same way.
				reader_intent.setClass(getActivity(), CardReaderSelector.getCardActivityClass());
				startActivityForResult(reader_intent, 0);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
		
		barcodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent barcode_intent = new Intent();
				barcode_intent.putExtra("activity", "booked");
				barcode_intent.setClass(getActivity(), Mob_Zxing_Scancode.class);
				startActivityForResult(barcode_intent, 0);
				getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				inputMethods.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear button is visible only while the box holds text.
				if (editable.length() == 0) {
					hideClearButton();
				} else {
					showClearButton();
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView searchedit, int actionId, KeyEvent event) {
				boolean rv = false;

				// The keyboard's search action runs the same path as tapping the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();// 调用事件处理
					rv = true;
				}
				return rv;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethods.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				if (searchEdit.getText().toString().trim().equals("")) {// 判空
					// 空值摇晃
					shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);
					searchLayout.startAnimation(shakeAnimation);

				} else {
					String cardNo = searchEdit.getText().toString().trim();
					// Numbers of 11 or 16 characters are queried as typed. Others are padded:
					// group id "123" and "45" give 123, then eleven zeros, then 45, which is 16
					// characters.
					if ((cardNo.length() == 11) || (cardNo.length() == 16)) {
						settlementActivity.queryCard(cardNo);
					} else {
						String crmId = mainData.getCrmGroupId();
						cardNo = padCardNo(crmId, cardNo);
						settlementActivity.queryCard(cardNo);
					}
				}
			}
		});
	}

	/**
	 * 填充长度
	 * 
	 * @param prefix 集团编号
	 * @param cardNo 卡号
	 * @return 完整卡号
	 */
	private String padCardNo(String prefix, String cardNo) {
		String card_no;
		int length = prefix.length();
		int preFixLen = length + cardNo.length();
		// When prefix and number already reach 16 characters or more they are simply concatenated,
		// so the result can be longer than 16.
		if (preFixLen < 16) {
			StringBuilder sb = new StringBuilder(prefix);
			for (int i = 0; i < 16 - preFixLen; i++) {
				sb.append("0");
			}
			sb.append(cardNo);
			card_no = sb.toString();
		} else {
			card_no = prefix + cardNo;
		}
		return card_no;
	}

	private InputMethodManager inputMethods;
	private AppSettings mainData;
	String xmlData;

	private void initData() {
		// The keyboard service and the settings are kept in fields for the listeners set up after
		// this method.
		inputMethods = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mainData = settlementActivity.appSettings;
		xmlData = getArguments().getString("xml");
		showPayInfo(xmlData);
		//判断读卡设备是否有效
		if(CardReaderSelector.isCardReaderAvailable()){
			nfcButton.setVisibility(View.VISIBLE);	
		}else{
			nfcButton.setVisibility(View.GONE);
		}
		//会员打折开关打开与及关闭控制会员卡输入框的现实情况
		boolean isShowinputCard =settlementActivity.isMemberPriceEnabled();
		if(isShowinputCard != false){
			cardInputLayout.setVisibility(View.VISIBLE);
		}else{
			cardInputLayout.setVisibility(View.GONE);
		}
		
	}

	private void findViews() {
		backButton = (ImageView) rootView.findViewById(R.id.btn_return);
		nfcButton = (ImageView) rootView.findViewById(R.id.btn_nfc);
		barcodeButton= (ImageView)rootView.findViewById(R.id.barcode);
		cardInputLayout = (LinearLayout) rootView.findViewById(R.id.ll_cardinput);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
		searchButton = (ImageView) rootView.findViewById(R.id.btn_search);
		searchEdit = (EditText) rootView.findViewById(R.id.edt_search);
		clearButton = (ImageView) rootView.findViewById(R.id.img_del);
	}

	protected void showClearButton() {
		clearButton.setVisibility(View.VISIBLE);
	}

	protected void hideClearButton() {
		clearButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Any result other than RESULT_OK, such as a cancel, leaves the search box unchanged.
			if (resultCode == Activity.RESULT_OK) {
				// The barCode extra is read for both the card reader and the scanner, and the
				// click then checks for empty input and pads the number before querying.
				String  mCode = data.getStringExtra("barCode");
				searchEdit.setText(mCode);
				searchButton.performClick();
			}
			break;

		default:
			break;
		}

	}

	public void showPayInfo(String pay_xmlData) {
		// Null or empty XML shows no card panel.
		if (TextUtils.isEmpty(pay_xmlData)) {
			return;
		}
		Document doc = XmlUtils.parse(pay_xmlData);
		Element root = doc.getDocumentElement();

		String retType;
		// 返回值类型
		retType = root.getAttribute("RetType");
		/** 单张卡信息界面 **/
		if ("0".equals(retType)) {
			cardInfoFragment = CardInfoFragment.newInstance(pay_xmlData);
			// The child fragment manager keeps the panel inside this fragment, and replace leaves
			// at most one panel in fg_info.
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fg_info, cardInfoFragment, "Use_Card_Fragment");
			fragmentTransaction.commit();
		} else {
			/** 多张卡支付情况界面 **/
			cardsFragment = CardsFragment.newInstance(pay_xmlData);
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fg_info, cardsFragment, "CardsFragment");
			fragmentTransaction.commit();
		}
		return;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
