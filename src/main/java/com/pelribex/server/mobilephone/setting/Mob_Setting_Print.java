/*
 * Shows and edits the print options held in config: five on/off flags drawn as switch images, and
 * the number of bill copies chosen from a list dialog. config is the source of truth. Each row
 * click reads a flag, flips it and swaps the image, and refreshSwitches redraws every switch from
 * config on creation. The consume switch is bound by the generated ViewBinding, while the other
 * views come from findViewById. Leaving the screen, by back key or backClick, reports the settings
 * to analytics before finishing.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Mob_Setting_Print extends TCSLFragmentActivity {
    private RelativeLayout addOrderLayout;
    private RelativeLayout expectOrderLayout;
    private RelativeLayout memberProofLayout;
    private RelativeLayout billNumberLayout;
    private ImageView addOrderSwitch;
    private ImageView expectOrderSwitch;
    private ImageView memberProofSwitch;
    private TextView billNumberText;
    /**
     * Choices offered in the bill-count dialog; they are set in refreshSwitches, so
     * showBillNumberDialog relies on that having run.
     */
    private List<String> paperOptions;
    private RelativeLayout memberSaleLayout;
    private ImageView memberSaleSwitch;
    /**
     * Injected by ButterKnife.bind in onCreate and null until then, so refreshSwitches must run
     * after the bind.
     */
    @BindView(R.id.img_consume)
    ImageView mImgConsume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_setting);
        // Order matters: bind and findViews fill the view fields that refreshSwitches draws on.
        // refreshSwitches also builds paperOptions before bindClicks makes the dialog reachable.
        ButterKnife.bind(this);
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        findViews();
        refreshSwitches();
        bindClicks();
    }

    private void bindClicks() {
        addOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle decides from config, not from the image, so the switch lands on the
                // opposite of the stored value and the image is redrawn to match.
                if (config.isAddOrderPrint()) {
                    addOrderSwitch.setImageResource(R.drawable.switch_off);
                    config.setAddOrderPrint(false);
                } else {
                    addOrderSwitch.setImageResource(R.drawable.switch_on);
                    config.setAddOrderPrint(true);
                }
            }
        });
        expectOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.isExpectOrderPrint()) {
                    expectOrderSwitch.setImageResource(R.drawable.switch_off);
                    config.setExpectOrderPrint(false);
                } else {
                    expectOrderSwitch.setImageResource(R.drawable.switch_on);
                    config.setExpectOrderPrint(true);
                }
            }
        });
        memberSaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.isSalePrint()) {
                    memberSaleSwitch.setImageResource(R.drawable.switch_off);
                    config.setSalePrint(false);
                } else {
                    memberSaleSwitch.setImageResource(R.drawable.switch_on);
                    config.setSalePrint(true);
                }
            }
        });
        memberProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.isMemberProofPrint()) {
                    memberProofSwitch.setImageResource(R.drawable.switch_off);
                    config.setMemberProofPrint(false);
                } else {
                    memberProofSwitch.setImageResource(R.drawable.switch_on);
                    config.setMemberProofPrint(true);
                }
            }
        });
        billNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBillNumberDialog();
            }
        });
    }

    private void refreshSwitches() {
        if (config.isAddOrderPrint())
            addOrderSwitch.setImageResource(R.drawable.switch_on);
        else
            addOrderSwitch.setImageResource(R.drawable.switch_off);

        if (config.isExpectOrderPrint())
            expectOrderSwitch.setImageResource(R.drawable.switch_on);
        else
            expectOrderSwitch.setImageResource(R.drawable.switch_off);

        if (config.isSalePrint())
            memberSaleSwitch.setImageResource(R.drawable.switch_on);
        else
            memberSaleSwitch.setImageResource(R.drawable.switch_off);

        if (config.isMemberProofPrint())
            memberProofSwitch.setImageResource(R.drawable.switch_on);
        else
            memberProofSwitch.setImageResource(R.drawable.switch_off);

        if (config.isConsumePrint()) {
            mImgConsume.setImageResource(R.drawable.switch_on);
        } else {
            mImgConsume.setImageResource(R.drawable.switch_off);
        }
        // The bill count is an int in config, turned into text for display.
        billNumberText.setText(config.getBillNumPrint() + "");
        // Each option's text equals its list position, so the position chosen in the dialog is the
        // count itself.
        paperOptions = Arrays.asList("0", "1", "2");
    }

    public void backClick(View v) {
        // Sends the analytics snapshot before finishing, the same as the back key path.
        reportSettings();
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event reports and finishes with the slide animation; the event is still
        // passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            reportSettings();
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return super.dispatchKeyEvent(event);
    }

    private void findViews() {
        addOrderLayout = (RelativeLayout) findViewById(R.id.rl_add_order);
        expectOrderLayout = (RelativeLayout) findViewById(R.id.rl_expect_order);
        memberProofLayout = (RelativeLayout) findViewById(R.id.rl_member_proof);
        billNumberLayout = (RelativeLayout) findViewById(R.id.rl_bill_number);
        addOrderSwitch = (ImageView) findViewById(R.id.img_add_print);
        expectOrderSwitch = (ImageView) findViewById(R.id.img_expect_order);
        memberProofSwitch = (ImageView) findViewById(R.id.img_member_proof);
        billNumberText = (TextView) findViewById(R.id.tv_bill_number);
        memberSaleLayout = (RelativeLayout) findViewById(R.id.rl_member_sale);
        memberSaleSwitch = (ImageView) findViewById(R.id.img_member_sale);
    }

    @OnClick(R.id.rl_consume)
    public void onViewClicked() {
        if (config.isConsumePrint()) {
            mImgConsume.setImageResource(R.drawable.switch_off);
            config.setConsumePrint(false);
        } else {
            mImgConsume.setImageResource(R.drawable.switch_on);
            config.setConsumePrint(true);
        }
    }

    private void showBillNumberDialog() {
        // List dialog over paperOptions with centered rows, no title and rounded corners of radius
        // 5.
        final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(this, new StringListAdapter(this, paperOptions, R.layout.item_text_center));
        dialog.isTitleShow(false).cornerRadius(5.0F);
        dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: tapping the third row gives i = 2, which is stored as the bill count
                // and shown as "2".
                config.setBillNumPrint(i);
                billNumberText.setText(i + "");
                dialog.dismiss();
            }
        });
        dialog.show(R.style.myDialogAnim);
    }

    private void reportSettings() {
        // Builds one analytics event whose map holds an on/off text for four of the flags, plus
        // the bill count.
        HashMap<String, String> result = new HashMap<>();
        if (config.isAddOrderPrint())
            result.put("加单打印", "开");
        else
            result.put("加单打印", "关");
        if (config.isExpectOrderPrint())
            result.put("预点单打印", "开");
        else
            result.put("预点单打印", "关");
        if (config.isSalePrint())
            result.put("会员卡售卡打印", "开");
        else
            result.put("会员卡售卡打印", "关");
        if (config.isMemberProofPrint())
            result.put("会员卡充值打印", "开");
        else
            result.put("会员卡充值打印", "关");

        // The count is sent as a string because the event map holds only strings.
        result.put("结账单打印张数", config.getBillNumPrint() + "");

        MobclickAgent.onEvent(this, "setting_print", result);
    }
    /**
     * Non-static inner adapter that puts each option string into the row's tv_name text view.
     */
    public class StringListAdapter extends BaseListAdapter<String> {

        public StringListAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(CommonViewHolder holder, final String item) {
            ((TextView) holder.findView(R.id.tv_name)).setText(item);
        }

    }
}
