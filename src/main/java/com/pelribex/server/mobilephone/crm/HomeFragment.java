/*
 * Home menu for normal mode. It hands every button click to the hosting Mob_CRM_Home, which does
 * the routing and permission checks, and it decides whether the fast-consume row appears.
 */
package com.pelribex.server.mobilephone.crm;

import android.view.View;

import com.pelribex.R;
import com.pelribex.pay.PaymentChannel;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;

public class HomeFragment extends CrmBaseFragment {

    private Mob_CRM_Home host;

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_home_offcial;
    }

    @Override
    protected void initViews(View view) {
        // Only works when hosted by Mob_CRM_Home; any other host makes this cast throw.
        host = (Mob_CRM_Home) getActivity();

        view.findViewById(R.id.crm_home_work).setOnClickListener(host);
        view.findViewById(R.id.crm_home_sale).setOnClickListener(host);
        view.findViewById(R.id.crm_home_charge).setOnClickListener(host);
        view.findViewById(R.id.crm_home_consume_full).setOnClickListener(host);
        view.findViewById(R.id.crm_home_consume_fast).setOnClickListener(host);
        view.findViewById(R.id.crm_home_logoff).setOnClickListener(host);

        // 支持支付且有读卡器时显示快速消费
        if(PaymentChannel.isSupportedDevice() && CardReaderSelector.isCardReaderAvailable()){
            view.findViewById(R.id.crm_home_consume_fast).setVisibility(View.VISIBLE);
            view.findViewById(R.id.crm_home_consume_fast_divider).setVisibility(View.VISIBLE);

            view.findViewById(R.id.crm_home_fake).setVisibility(View.GONE);
            view.findViewById(R.id.crm_home_fake_divider).setVisibility(View.GONE);
        } else {
        // 否则不显示快速消费的行（显示占位行）
            view.findViewById(R.id.crm_home_consume_fast).setVisibility(View.GONE);
            view.findViewById(R.id.crm_home_consume_fast_divider).setVisibility(View.GONE);

            view.findViewById(R.id.crm_home_fake).setVisibility(View.VISIBLE);
            view.findViewById(R.id.crm_home_fake_divider).setVisibility(View.VISIBLE);
        }

    }

}
