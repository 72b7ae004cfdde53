/*
 * Home menu for proxy mode, with only back, sale and charge buttons, whose clicks go to the
 * hosting Mob_CRM_Home that getActivity is cast to.
 */
package com.pelribex.server.mobilephone.crm;

import android.view.View;

import com.pelribex.R;

public class HomeProxyFragment extends CrmBaseFragment {

    private Mob_CRM_Home host;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_proxy;
    }

    @Override
    protected void initViews(View view) {
        host = (Mob_CRM_Home) getActivity();

        view.findViewById(R.id.crm_home_back).setOnClickListener(host);
        view.findViewById(R.id.crm_home_sale).setOnClickListener(host);
        view.findViewById(R.id.crm_home_charge).setOnClickListener(host);

    }

}
