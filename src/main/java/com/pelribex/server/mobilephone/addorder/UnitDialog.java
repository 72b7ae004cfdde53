/*
 * Dialog for choosing one of several unit entries for an item. It must be created through
 * newInstance, because bindData reads the name, id and price back from its arguments. The unit
 * entries come from ItemQueryService.listItemsByKey(unitId) and are shown in a wrapping flex grid.
 * Tapping an entry updates the header and the adapter's selection. Done sends the selected entry
 * as an increment step to a listener and dismisses the dialog.
 */
package com.pelribex.server.mobilephone.addorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.pelribex.R;
import com.pelribex.adapter.OnItemClickListener;
import com.pelribex.adapter.RecyclerViewHolder;
import com.pelribex.server.mobilephone.addorder.adapter.ItemActionListener;
import com.pelribex.server.mobilephone.addorder.adapter.UnitListAdapter;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.server.mobilephone.addorder.service.ItemQueryService;

import java.util.List;

public class UnitDialog extends DialogFragment{


    @BindView(R.id.unit_name)
    TextView mUnitName;
    @BindView(R.id.unit_price)
    TextView mUnitPrice;
    @BindView(R.id.rl_item)
    RecyclerView mRvItem;

    Unbinder unbinder;

    private String unitName;
    private String unitId;
    private String unitPrice;
    private List<OrderItem> units;
    private Context context;
    private UnitListAdapter unitAdapter;

    private ItemQueryService unitRepository;
    private ItemActionListener callback;

    /**
     * A callback set here takes priority over a parent fragment or an activity that implements the
     * listener.
     */
    public void setCallback(ItemActionListener callback) {
        this.callback = callback;
    }

    /**
     * The bundle keys used here must match the ones bindData reads. Without these arguments,
     * getArguments returns null.
     */
    public static UnitDialog newInstance(String unitName, String unitId, String unitPrice){
        UnitDialog dialog = new UnitDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_NAME", unitName);
        bundle.putString("BUNDLE_ID", unitId);
        bundle.putString("BUNDLE_PRICE", unitPrice);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.dialog_unit, container, false);
        // Binding fills the annotated views. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        unitRepository = new ItemQueryService();
        bindData();
        return rootView;
    }

    private void bindData(){
        unitId = getArguments().getString("BUNDLE_ID");
        unitName = getArguments().getString("BUNDLE_NAME");
        unitPrice = getArguments().getString("BUNDLE_PRICE");
        // Until an entry is tapped, the header shows the name and price from the arguments.
        units = unitRepository.listItemsByKey(unitId);
        // The price is shown after a currency sign.
        mUnitPrice.setText(String.format("\u00a5 %s", unitPrice));
        mUnitName.setText(unitName);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        // Row direction with wrapping lays the entries out left to right and moves them to new
        // lines as needed, aligned to the start.
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(AlignContent.FLEX_START);
        mRvItem.setLayoutManager(layoutManager);
        unitAdapter = new UnitListAdapter(context, units, unitId);
        unitAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder viewHolder, int position) {
                // The tapped entry replaces the header's price and name, and its itemId becomes
                // the adapter's selection.
                OrderItem item = units.get(position);
                mUnitPrice.setText(String.format("\u00a5 %s", item.price));
                mUnitName.setText(item.itemName);
                unitAdapter.setSelectedId(item.itemId);
            }
        });
        mRvItem.setAdapter(unitAdapter);
    }

    @OnClick(R.id.unit_done)
    public void onViewClicked() {
        // The callback set on this instance is used first, then a host that implements the listener;
        // the selected index is used as a position in units.
        ItemActionListener listener = callback;
        if (listener == null && getParentFragment() instanceof ItemActionListener) {
            listener = (ItemActionListener) getParentFragment();
        }
        if (listener == null && getActivity() instanceof ItemActionListener) {
            listener = (ItemActionListener) getActivity();
        }
        if (listener != null) {
            // The adapter's selected index is read as a position in units, so it must follow the
            // same order as that list. The dialog is dismissed even when no listener is found.
            listener.onItemStep(units.get(unitAdapter.getSelectedIndex()), true);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
