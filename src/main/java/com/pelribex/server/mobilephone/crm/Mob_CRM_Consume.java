/*
 * Card consume screen with two modes, chosen by the consume_fast extra. Normal mode works like the
 * other lookup screens and may preload a card from consume_cardno. Fast mode hides the search box,
 * card panel and read/scan buttons and passes read card numbers straight to the ConsumeFragment.
 * Bottom bar submit views, card load, clear and print events all go to that fragment.
 */
package com.pelribex.server.mobilephone.crm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelribex.R;

public class Mob_CRM_Consume extends CrmReadCardActivity {

    private boolean fastMode;
    /**
     * Same instance as the base class's contentFragment, stored by createFragment.
     */
    private ConsumeFragment consumeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createPrinter();
        // Defaults to false when the extra is missing, which gives normal mode.
        fastMode = getIntent().getBooleanExtra("consume_fast", false);
        if(fastMode){
            setTitle(getString(R.string.crm_consume_fast));
            showDetailOnly();
            hideReadCardButtons();

            ((ConsumeFragment) contentFragment).setFastConsume(true);
        } else {
            setTitle(getString(R.string.crm_consume_full));

            String initCardNo = getIntent().getStringExtra("consume_cardno");
            if(!TextUtils.isEmpty(initCardNo)){
                queryCardNo(initCardNo);
            }
        }

    }

    @Override
    protected ViewGroup createBottomBar() {
        ViewGroup bottomBar = (ViewGroup) getLayoutInflater().inflate(R.layout.crm_consume_bottombar, null);
        consumeFragment.bindSubmitViews(bottomBar);
        return bottomBar;
    }

    @Override
    protected CrmBaseFragment createFragment() {
        consumeFragment = new ConsumeFragment();
        return consumeFragment;
    }

    @Override
    protected void onCardDetailLoaded() {
        consumeFragment.resetPage();
    }

    @Override
    protected String getEventId(int resId) {
        String id = "Unknown";
        switch (resId) {
            case R.id.crm_charge_search:
                id = "mob_crm_consume_search";
                break;
            case R.id.crm_charge_read_card:
                id = "mob_crm_consume_read";
                break;
            case R.id.crm_charge_scan_card:
                id = "mob_crm_consume_scan";
                break;
            case R.id.crm_cardinfor_delete:
                id = "mob_crm_consume_delete";
            default:
                break;
        }
        return id;
    }

    @Override
    protected void onCardCleared() {
        consumeFragment.cancelCard();
    }

    @Override
    protected void onCardRead(String cardNo) {
        // In fast mode the number skips the search box and presenter query and goes straight to
        // the fragment.
        if(fastMode){
            consumeFragment.setCardNo(cardNo);
        } else {
            super.onCardRead(cardNo);
        }
    }

    @Override
    protected void onPrintStart() {
        consumeFragment.notifySuccess();
    }

    @Override
    protected void onPrintRetry() {
        consumeFragment.onConsumeComplete();
    }
}
