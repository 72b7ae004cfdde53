/*
 * Lets the user pick one discount for the current settlement, either a typed percentage or a named
 * discount plan, and passes the choice to the host Mob_Pre_Settlement activity. On creation it
 * binds views, loads the available plans, restores any discount already on the settlement and then
 * wires the listeners. The two check boxes are kept mutually exclusive. The commit button checks
 * the active choice against the operator's discount limit from AppSettings, calls
 * onPercentDiscountSelected or onPlanDiscountSelected, and closes the fragment. The clear button
 * unchecks both boxes and resets the settlement's discount.
 */
package com.pelribex.server.mobilephone.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.pelribex.db.DbHelper;
import com.pelribex.check.ScanSupport;
import com.pelribex.request.SettlementInfo;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class Mob_Preferential extends TCSLFragment implements ScanSupport {

    /**
     * Host activity, cast in onAttach; it supplies settleData and receives the chosen discount.
     */
    private Mob_Pre_Settlement settlementActivity;
    /**
     * Filled by loadPrograms and shown in the picker dialog; a position in the dialog indexes
     * straight into this list.
     */
    private ArrayList<SettlementInfo.DiscountInfo> programs = new ArrayList<>();
    private PreferentialAdapter adapter;
    private InputMethodManager inputMethodManager;
    /**
     * The plan picked in the dialog or restored from the settlement; while it is null, committing
     * with the plan box checked only shows a toast.
     */
    private SettlementInfo.DiscountInfo selectedProgram;
    /**
     * Supplies the lowest allowed percentage through getDiscScale and the database used to load
     * plans.
     */
    private AppSettings discountManager;
    private View rootView;
    private DbHelper priceSource;

    private ImageView backButton;
    private TextView titleView;
    private TextView commitButton;
    private TextView cleanButton;

    private CheckBox percentCheckBox;
    private EditText percentInput;

    private CheckBox programCheckBox;
    private TextView programNameView;

    private LinearLayout percentLayout;
    private LinearLayout programLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.settlementActivity = ((Mob_Pre_Settlement) activity);
        discountManager = AppSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bindViews fills the fields that initData and bindListeners use, and the
        // restored discount is written to the views before any listener is attached.
        rootView = inflater.inflate(R.layout.mob_preferential, null);
        bindViews();
        initData();
        bindListeners();
        return rootView;
    }


    //绑定事件
    private void bindListeners() {
        // Returning true consumes every touch on the root that no child handles, so it does not
        // fall through to the screen beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percentCheckBox.setChecked(false);
                programCheckBox.setChecked(false);
                // Unchecking the boxes only clears the local choice; resetDiscount on the host
                // removes the discount already applied.
                settlementActivity.resetDiscount();
            }
        });

        RxCompoundButton.checkedChanges(percentCheckBox).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean pBoolean) {
                // Checking percent unchecks the plan box. If the settlement has no discountable
                // item, percent is unchecked again right away and a toast is shown.
                if (pBoolean){
                    programCheckBox.setChecked(false);

                    if (!settlementActivity.hasDiscountableItem()){
                        Toast.makeText(settlementActivity, "没有可打折品项", Toast.LENGTH_SHORT).show();
                        percentCheckBox.setChecked(false);
                    }
                }
            }
        });

        RxCompoundButton.checkedChanges(programCheckBox).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean pBoolean) {
                if (pBoolean){
                    percentCheckBox.setChecked(false);
                }
            }
        });

        percentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles its check box, which then runs the
                // exclusivity listeners above.
                percentCheckBox.setChecked(!percentCheckBox.isChecked());

            }
        });

        programLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programCheckBox.setChecked(!programCheckBox.isChecked());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settlementActivity.closePreferentialFragment();

            }
        });

        //执行折扣
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!percentCheckBox.isChecked() && !programCheckBox.isChecked()){
                    ToastUtils.show(getActivity(),"请选择优惠方案");
                }else {
                    if (programCheckBox.isChecked()) {
                        if (selectedProgram == null) {
                            ToastUtils.show(settlementActivity,"请选择具体的打折方案");
                        } else {

                            // The chosen plan is handed over as its Gson JSON serialisation.
                            settlementActivity.onPlanDiscountSelected(new Gson().toJson(selectedProgram));
                            settlementActivity.closePreferentialFragment();
                        }
                    } else if (percentCheckBox.isChecked()) {
                        String number = percentInput.getText().toString();

                        // An operator whose minimum percentage is above 99 cannot give a
                        // percentage discount at all. Otherwise the input must lie between that
                        // minimum and 100: with a minimum of 80, 85 is accepted, while 70 or 120
                        // sets an error on the input.
                        if ((Float.valueOf(discountManager.getDiscScale())>99)){
                            ToastUtils.show(settlementActivity,"抱歉，您没有打折权限");
                        }else {
                            if (TextUtils.isEmpty(number)) {
                                ToastUtils.show(settlementActivity,"请输入优惠比例");
                            } else if (Float.valueOf(number)<Float.valueOf(discountManager.getDiscScale()) || Float.valueOf(number)>100) {
                                percentInput.setError("请输入"+discountManager.getDiscScale()+"~100范围内的整数");
                            }else {
                                // The raw input text is passed on, not the parsed number.
                                settlementActivity.onPercentDiscountSelected(percentInput.getText().toString());
                                settlementActivity.closePreferentialFragment();
                            }
                        }
                    }
                }
            }
        });

        programNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgramDialog();
            }
        });

        RxTextView.textChanges(percentInput).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // Typing any non-empty value checks the percent box, which in turn unchecks the
                // plan box; clearing the text leaves the box as it is.
                if (!TextUtils.isEmpty(charSequence)) {
                    percentCheckBox.setChecked(true);
                }
            }
        });
    }

    private void showProgramDialog() {
        // With no plans, a toast is shown and the plan box stays as it was. Otherwise the plan box
        // is checked as soon as the dialog opens, before any plan is picked.
        if (programs.size() == 0) {
            ToastUtils.show(settlementActivity,"无可选打折方案");
        }else {
            programCheckBox.setChecked(true);
            // A new adapter is built on each opening, so each row's radio reflects the current
            // selectedProgram.
            adapter = new PreferentialAdapter(settlementActivity, programs, R.layout.item_bookonline_from);
            final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(settlementActivity, adapter);
            dialog.isTitleShow(false).show(R.style.myDialogAnim);
            dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedProgram = programs.get(position);
                    programNameView.setText(selectedProgram.discPlanName);
                    dialog.dismiss();
                }
            });
        }

    }

    private void initData() {
        priceSource = discountManager.getDataDb();
        inputMethodManager = (InputMethodManager) settlementActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hint shows the same lower bound that the commit check enforces.
        percentInput.setHint("输入"+discountManager.getDiscScale()+"~100范围内的整数");
        loadPrograms();

        // Restores the first discount already on the settlement. Type "1" is a percentage stored
        // as a fraction, scaled by 100 and rounded for the input, so 0.85 becomes 85.
        // selectedProgram is then cleared so that a restored percentage is not also taken as a
        // plan. Any other type restores the plan box and the plan name.
        if (settlementActivity.settleData.getDiscInfos().size()>0){
            selectedProgram = settlementActivity.settleData.getDiscInfos().get(0);

            if (selectedProgram.getDiscType().equals("1")){
                percentCheckBox.setChecked(true);
                percentInput.setText(Math.round(AmountUtils.multiply(selectedProgram.getDiscScale(),100).floatValue())+"");
                selectedProgram = null;
            }else {
                programCheckBox.setChecked(true);
                programNameView.setText(selectedProgram.getDiscPlanName());
            }
        }
    }

    private void loadPrograms() {
        // PayWayQueries fills programs from the settings, the settlement data and the settings
        // database.
        PayWayQueries.loadDiscountPlans(programs,discountManager,
                settlementActivity.settleData, priceSource);
    }

    private class PreferentialAdapter extends BaseListAdapter<SettlementInfo.DiscountInfo> {

        public PreferentialAdapter(Context context, List<SettlementInfo.DiscountInfo> data, int itemLayoutRes) {
            super(context, data, itemLayoutRes);
        }

        @Override
        public void convert(CommonViewHolder holder, SettlementInfo.DiscountInfo item) {
            holder.setText(R.id.tv_from, item.discPlanName);
            // Both states are set explicitly, so each row's radio shows only whether its item
            // equals the current selection.
            if (item.equals(selectedProgram)) {
                RadioButton rb = holder.findView(R.id.rb_state);
                rb.setChecked(true);
            }else{
                RadioButton rb = holder.findView(R.id.rb_state);
                rb.setChecked(false);
            }
        }
    }

    /**
     * Looks up every view that initData and the listeners use, so it must run first.
     */
    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        commitButton = (TextView) rootView.findViewById(R.id.btn_commit);
        cleanButton = (TextView) rootView.findViewById(R.id.btn_clean);
        percentCheckBox = (CheckBox) rootView.findViewById(R.id.rb_percent);
        percentInput = (EditText) rootView.findViewById(R.id.et_percent);
        programCheckBox = (CheckBox) rootView.findViewById(R.id.rb_program);
        programNameView = (TextView) rootView.findViewById(R.id.tv_program);
        percentLayout = (LinearLayout) rootView.findViewById(R.id.ll_percent);
        programLayout = (LinearLayout) rootView.findViewById(R.id.ll_program);
    }

    /**
     * Returns true unconditionally for the ScanSupport check.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
