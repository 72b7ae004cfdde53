package com.pelribex.server.mobilephone.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelribex.TCSLFragment;
import com.pelribex.net.LoadingView;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;

/**
 * MVP基类Fragment
 * */
public abstract class CrmBaseFragment extends TCSLFragment implements BaseView, LoadingView {

	protected CrmBaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (CrmBaseActivity) getActivity();
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	/**
	 * A request started: the activity shows its spinner. Subclasses may give showLoading another
	 * meaning, so it is not called here.
	 */
	@Override
	public void onAttach() {
		activity.showLoading();
	}

	@Override
	public void showLoading() {
		activity.showLoading();
	}

	@Override
	public void hideLoading() {
		activity.hideLoading();
	}

	/**
	 * 获取布局ID
	 * 
	 * @return Fragment布局
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化View
	 * @param view
	 */
	protected abstract void initViews(View view);

}
