/*
 * Lists the pay ways stored in the local TCB_PayWay table as single-choice rows. Submitting the
 * chosen one for the current table sends a ZzmdRequest and opens Mob_Pay_Online. The chosen ID
 * lives in selectedPayWayId, which the row click listener sets and clears and bindView reads to
 * tick the matching checkbox. Confirm slides from the list panel to the network panel and submits.
 * A reply that is not a network error gets one automatic resubmission before the lock-failure
 * message appears, while network errors show a retry message whose button repeats the confirm
 * click. Every key event is consumed by dispatchKeyEvent.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.ZzmdRequest;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.LoadingCup;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.SlideAnimUtil;

import java.io.IOException;

import org.w3c.dom.Element;

@Deprecated
public class Mob_Pay_List extends TCSLFragmentActivity {
	private LinearLayout networkLayout;
	private LinearLayout loadingLayout;
	private RelativeLayout errorLayout;
	private LinearLayout selectListLayout;
	
	private MarqueeText titleText;
	private ListView listView;
	private Button mainButton;
	private Button retryButton;
	private Button confirmButton;
	private Button cancelButton;
	private TextView busInfoText;
	private LoadingCup loadingCup;
	
	private Animation shakeAnimation;
	
	private int retryCount;
	private String selectedPayWayId;

	private Cursor cursor;
	private PayWayCursorAdapter adapter;
	private DbHelper database;
	private PayWayClickListener itemClickListener;

	private Handler handler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_list);
		initViews();
		initData();
		bindListeners();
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
		// Cleanup stops the loading animation, closes the adapter's cursor and then closes the
		// database taken from globalData.
		loadingCup.stop();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		database.close();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				break;
			}
		}
		// Returns true for every event, so no key, back included, reaches the default handling or
		// the views.
		return true;
	}

	private void initViews() {
		networkLayout = (LinearLayout) findViewById(R.id.llNetwork);
		loadingLayout = (LinearLayout) findViewById(R.id.llNetworkLoading);
		selectListLayout = (LinearLayout) findViewById(R.id.llSelectList);
		errorLayout = (RelativeLayout) findViewById(R.id.llNetworkError);
		titleText = (MarqueeText) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.lvList);
		mainButton = (Button) findViewById(R.id.btnServerMain);
		retryButton = (Button) findViewById(R.id.btnAgain);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		cancelButton = (Button) findViewById(R.id.btnCancle);
		busInfoText = (TextView) findViewById(R.id.tvBusInfo);
		loadingCup = (LoadingCup) findViewById(R.id.loadingCup);		
	}

	private void initData() {
		String tableCaption = globalData.getTableName();
		titleText.setText(getResources().getString(R.string.PayWayList) + " " + tableCaption);
		
		// Set only here and lowered on each error that is not a network error, so at most one
		// automatic resubmission happens per screen instance.
		retryCount = 1;
		selectedPayWayId = "";
		database = globalData.getDataDb();

		setupAdapter();
	}

	private void bindListeners() {
		itemClickListener = new PayWayClickListener();

		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Re-enables the main button that confirm disabled, then slides the network panel
			    // out to the right and the list back in from the left.
			    mainButton.setClickable(true);
			    SlideAnimUtil.slideOutRight(networkLayout, 150);
				networkLayout.setVisibility(View.GONE);
				selectListLayout.setVisibility(View.VISIBLE);
				SlideAnimUtil.slideInFromLeft(selectListLayout, 200);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored when ClickUtils.isFastClick(700L) returns true.
				if (!ClickUtils.isFastClick(700L)) {
					// With nothing selected, the list shakes instead of submitting.
					if (selectedPayWayId.equals("")) {
						shakeAnimation = AnimationUtils.loadAnimation(Mob_Pay_List.this, R.anim.shake_x);
						listView.startAnimation(shakeAnimation);
					} else {
						// First submission switches panels. When the network panel is already
						// visible, as on retry, only the loading view replaces the error view.
						if(networkLayout.getVisibility() == View.GONE){
							SlideAnimUtil.slideOutLeft(selectListLayout, 150);
							selectListLayout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.VISIBLE);
							networkLayout.setVisibility(View.VISIBLE);
							SlideAnimUtil.slideInFromRight(networkLayout, 200);
						} else{
							loadingLayout.setVisibility(View.VISIBLE);
							errorLayout.setVisibility(View.GONE);
						}
						submitPayWay(globalData.getTableCode(), selectedPayWayId, "0");
						// Disabled while the request is in flight; the cancel button and a network
						// error re-enable it.
						mainButton.setClickable(false);
					}
				}
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs through the same debounce and selection checks as a direct confirm.
				confirmButton.performClick();
			}
		});
	}

	private void setupAdapter() {
		String[] from = new String[]{"cPayWayName"};
		int[] to = new int[]{R.id.tvName};
		// The ID is aliased as _id because CursorAdapter needs a column with that name.
		final String sql = "SELECT cPayWayID as _id,cPayWayName FROM [TCB_PayWay]";
		cursor = database.query(sql, null);
		adapter = new PayWayCursorAdapter(this, R.layout.list_request_radiobutton, cursor, from, to);
		listView.setAdapter(adapter);
	}
	
	private class PayWayClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
	        // Expects the clicked row's parent to be the item LinearLayout that holds the hidden
	        // code text and the checkbox.
	        LinearLayout linearParent = (LinearLayout) v.getParent();
			final TextView tvCode = (TextView) linearParent.findViewById(R.id.tvCode);
			final CheckBox radRequest = (CheckBox) linearParent.findViewById(R.id.radRequest);
			// The checkbox still shows the state before this tap. A ticked row is deselected;
			// otherwise its code becomes the selection. Example: with "2" selected, tapping row
			// "3" selects "3".
			if (radRequest.isChecked()) {
				selectedPayWayId = "";
				confirmButton.setVisibility(View.INVISIBLE);
			}else {
				selectedPayWayId = tvCode.getText().toString();
				confirmButton.setVisibility(View.VISIBLE);
			}
			// Rebinding makes bindView tick only the row whose code equals selectedPayWayId, which
			// keeps the choice single.
			adapter.notifyDataSetChanged();
		}
	}
	
	public class PayWayCursorAdapter extends SimpleCursorAdapter{
		private LayoutInflater inflater;

		public PayWayCursorAdapter(Context context, int listItemId, Cursor cursor, String[] from, int[] to) {
			super(context, listItemId, cursor, from, to);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			LinearLayout itemView = null;
			// Inflates a fresh row only when no view is passed in.
			if (convertView == null) {
				/** 加载布局为一个视图 */
				View view = inflater.inflate(R.layout.list_request_radiobutton, null);
				itemView = (LinearLayout) view;
			} else {
				itemView = (LinearLayout) convertView;
			}
			final RelativeLayout llListItem = (RelativeLayout) itemView.findViewById(R.id.llListItem);
			final TextView tvCode = (TextView) itemView.findViewById(R.id.tvCode);
			final TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
			final CheckBox radText = (CheckBox) itemView.findViewById(R.id.radRequest);

	        // The checkbox ignores taps, so selection changes only through the row listener.
	        radText.setClickable(false);
	        tvName.setText(cursor.getString(cursor.getColumnIndex("cPayWayName")));
	        tvName.getPaint().setFakeBoldText(true);
	        tvCode.setText(cursor.getString(cursor.getColumnIndex("_id")));
	        // With exactly one pay way, it is selected automatically, confirm is shown and no
	        // click listener is attached, so it cannot be deselected.
	        if (cursor.getCount() == 1) {
	        	radText.setChecked(true);
				selectedPayWayId = cursor.getString(cursor.getColumnIndex("_id"));
				confirmButton.setVisibility(View.VISIBLE);
			}else {
	            radText.setChecked(selectedPayWayId.equals(cursor.getString(cursor.getColumnIndex("_id"))));

	            llListItem.setOnClickListener(itemClickListener);
			}
		}
	}
	
	public void submitPayWay(final String TableID,final String mPayWayID,final String orderType) {
		final ZzmdRequest request = new ZzmdRequest(TableID, mPayWayID, orderType);
		new SoapClient(request,globalData,handler).sendRequest(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element xmlReply) {
				Intent toOnlinePay = new Intent();
				toOnlinePay.setClass(Mob_Pay_List.this, Mob_Pay_Online.class);
				startActivity(toOnlinePay);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

			@Override
			public void onError(boolean isNetError, Element xmlReply, IOException exception) {
				if (!isNetError) {
					// The resubmission uses the current table code and selection rather than this
					// call's arguments.
					if (retryCount > 0) {
						retryCount -- ;
						submitPayWay(globalData.getTableCode(), selectedPayWayId, "0");
						mainButton.setClickable(false);
					} else {
						// The error view is filled only when it is hidden, so a message already on
						// screen stays as it is.
						if (errorLayout.getVisibility() == View.GONE) {
							errorLayout.setVisibility(View.VISIBLE);
							busInfoText.setText(R.string.LockTableFail);
							loadingLayout.setVisibility(View.GONE);
						}
					}
				}else {
					mainButton.setClickable(true);
					if (errorLayout.getVisibility() == View.GONE) {
						errorLayout.setVisibility(View.VISIBLE);
						busInfoText.setText(R.string.ReTryConnect);
						loadingLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
