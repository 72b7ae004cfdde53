/*
 * Side menu fragment that inflates its layout, shows or hides entries from server settings, and
 * forwards each tap as a numeric index to a ProgressListener. onCreateView runs bindViews first
 * because the visibility and listener steps use the views it finds. The host must assign listener
 * before the first tap, otherwise onClick throws a NullPointerException.
 */
package com.pelribex.server.mobilephone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.TCSLFragment;
import com.pelribex.check.ProgressListener;
import com.pelribex.utils.ClickUtils;

public class LeftFragment extends TCSLFragment implements View.OnClickListener {

	View rootView;
	protected ViewGroup bookedListMenu;
	protected ViewGroup bookedMenu;
	private ViewGroup checkMenu;
	private ViewGroup queryMenu;
	private ViewGroup saleMenu;
	private ViewGroup payMenu;
	private ViewGroup logoutMenu;
	private ViewGroup heziBillMenu;
	
	AppSettings dataManager;
	private TextView waiterText;
	private LinearLayout addOrderMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.common_left_fragment_v4, container,
                false);
		bindViews();
		initMenuVisibility();
		bindClickListeners();
		return rootView;
	}

	private void bindViews() {
		waiterText = (TextView) rootView.findViewById(R.id.menu_waiter);
		bookedListMenu = (ViewGroup) rootView
				.findViewById(R.id.menu_booked_list);
		bookedMenu = (ViewGroup) rootView.findViewById(R.id.menu_booked);
		checkMenu = (ViewGroup) rootView.findViewById(R.id.menu_check);
		queryMenu = (ViewGroup) rootView.findViewById(R.id.menu_query);
		saleMenu = (ViewGroup) rootView.findViewById(R.id.menu_sale);
		payMenu = (ViewGroup) rootView.findViewById(R.id.menu_pay);
		logoutMenu = (ViewGroup) rootView.findViewById(R.id.menu_logout);
		heziBillMenu = (ViewGroup) rootView.findViewById(R.id.menu_hezi_bill);
		addOrderMenu = (LinearLayout) rootView.findViewById(R.id.menu_addorder);
	}

	/**
	 * Query and check entries show only when the server version differs from the default version
	 * string. The hezi bill entry shows only when getEquipment returns 4. The add-order entry
	 * shows only when the integer server version is positive. Hidden entries still get listeners.
	 */
	private void initMenuVisibility() {
		dataManager = TCSLApplication.getInstance().getSettings();
		waiterText.setText(dataManager.getServerCode());

		if (!dataManager.getServerVersion().equals(
				getResources().getString(R.string.default_server_version))) {
			queryMenu.setVisibility(View.VISIBLE);
			checkMenu.setVisibility(View.VISIBLE);
		} else {
			queryMenu.setVisibility(View.GONE);
			checkMenu.setVisibility(View.GONE);
		}
		if (dataManager.getEquipment() == 4) {
			heziBillMenu.setVisibility(View.VISIBLE);
		} else {
			heziBillMenu.setVisibility(View.GONE);
		}
		if (dataManager.getServerIntVersion() > 0) {
			addOrderMenu.setVisibility(View.VISIBLE);
		} else {
			addOrderMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Each entry's tag is the index later passed to onIndex; logout uses 10 rather than the next
	 * free number. The waiter text gets no listener or tag.
	 */
	private void bindClickListeners() {
		bookedListMenu.setOnClickListener(this);
		bookedMenu.setOnClickListener(this);
		checkMenu.setOnClickListener(this);
		queryMenu.setOnClickListener(this);
		saleMenu.setOnClickListener(this);
		payMenu.setOnClickListener(this);
		logoutMenu.setOnClickListener(this);
		heziBillMenu.setOnClickListener(this);

		bookedListMenu.setTag(0);
		bookedMenu.setTag(1);
		checkMenu.setTag(2);
		queryMenu.setTag(3);
		saleMenu.setTag(4);
		payMenu.setTag(5);
		logoutMenu.setTag(10);
		heziBillMenu.setTag(6);

		addOrderMenu.setOnClickListener(this);
		addOrderMenu.setTag(7);

	}

	@Override
	public void onClick(View v) {

		// ignore clicks that follow the previous one within 500 ms
		if (!ClickUtils.isFastClick(500L))
		{
			// The tag must be an Integer; every view registered in bindClickListeners gets one.
			int index = (Integer) v.getTag();
			this.listener.onIndex(index);
		}
	}

	/**
	 * Assigned by the hosting code; it receives the tapped entry's tag index.
	 */
	public ProgressListener listener;

}
