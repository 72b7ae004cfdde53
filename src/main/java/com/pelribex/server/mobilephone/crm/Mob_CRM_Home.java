/*
 * Member-service home screen. It picks the normal or proxy menu fragment from the launch intent
 * and loads permissions from the server on start and on pull-to-refresh. It routes menu clicks to
 * the sale, charge, consume, work count and login screens, checking the session's permissions
 * first where needed. Proxy mode lives in the FeatureFlags singleton, which is reset when this
 * activity is destroyed, and it also decides whether the back key works.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.data.FeatureFlags;
import com.pelribex.server.mobilephone.crm.mvp.AuthPresenter;
import com.pelribex.server.mobilephone.crm.mvp.AuthView;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员首页：各业务入口按钮，下拉刷新权限
 */
public class Mob_CRM_Home extends CrmBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AuthView {
    private SwipeRefreshLayout refreshLayout;
    private AuthPresenter homePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_activity;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.crm_home_refresh);
        // The same color is passed four times, so the refresh spinner stays one color throughout
        // its animation.
        refreshLayout.setColorSchemeResources(R.color.green_btn_normal, R.color.green_btn_normal,
                R.color.green_btn_normal, R.color.green_btn_normal);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
    }

    private void addHomeFragment(boolean proxy){
        CrmBaseFragment fragment = proxy ? new HomeProxyFragment() : new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.crm_fragment_container, fragment, "unique");
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Clears the flags shared through the singleton, so a later screen does not inherit this
        // launch's proxy mode.
        FeatureFlags.getInstance().reset();
        super.onDestroy();
    }

    @Override
    protected void initData() {
        homePresenter = new AuthPresenter(this);

        // Only a from value of 1 turns on proxy mode. A missing extra defaults to 0, which means
        // normal mode, and proxy mode also hides the company view.
        int from = getIntent().getIntExtra("from", 0);
        FeatureFlags.getInstance().setProxyMode(from == 1);

        addHomeFragment(FeatureFlags.getInstance().isProxyMode());

        if(FeatureFlags.getInstance().isProxyMode()){
            findViewById(R.id.crm_home_company).setVisibility(View.GONE);
        }

        refreshAuth();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onBackPressed() {
        // 仅代理模式下允许返回键
        if(FeatureFlags.getInstance().isProxyMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click. Each entry that needs a permission shows a no-permission
        // dialog instead of starting its screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.crm_home_work:
                MobclickAgent.onEvent(this, "mob_crm_home_work_count");
                intent.setClass(this, Mob_CRM_WorkCount.class);
                startActivity(intent);
                break;
            case R.id.crm_home_sale:
                MobclickAgent.onEvent(this, "mob_crm_home_sale");
                if(CrmSession.getInstance().hasSaleAuth()) {
                    intent.setClass(this, Mob_CRM_Sale.class);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_charge:
                MobclickAgent.onEvent(this, "mob_crm_home_charge");
                if(CrmSession.getInstance().hasChargeAuth()) {
                    intent.setClass(this, Mob_CRM_Charge.class);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_consume_full:
                MobclickAgent.onEvent(this, "mob_crm_home_consume_full");
                if(CrmSession.getInstance().hasConsumeAuth()) {
                    intent.setClass(this, Mob_CRM_Consume.class);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_consume_fast:
                MobclickAgent.onEvent(this, "mob_crm_home_consume_fast");
                if(CrmSession.getInstance().hasConsumeAuth()) {
                    intent.setClass(this, Mob_CRM_Consume.class);
                    // Both consume entries open the same activity, and only this extra switches it
                    // into fast mode.
                    intent.putExtra("consume_fast", true);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.crm_auth_no), null);
                }
                break;
            case R.id.crm_home_logoff:
                // Log off opens the login screen and finishes this one, so back does not return
                // here.
                intent.setClass(this, Mob_CRM_Login.class);
                startActivity(intent);
                finish();
                break;
            case R.id.crm_home_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * [下拉时从远程刷新权限]
     */
    @Override
    public void onRefresh() {
        refreshAuth();
    }

    /**
     * 刷新权限
     */
    public void refreshAuth(){
        // Uses the shop id from CrmConfig. The pull-to-refresh spinner is stopped in onAuthSuccess
        // or onAuthError.
        homePresenter.loadAuth(CrmConfig.getShopId(), Mob_CRM_Home.this);
    }

    @Override
    public void onAuthSuccess() {
        showToast(getString(R.string.crm_auth_success));
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onAuthError(String msg) {
        showToast(getString(R.string.crm_auth_fail));
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onAuthFinished() {
        homePresenter.loadAuth(CrmConfig.getShopId(), Mob_CRM_Home.this);
    }
}
