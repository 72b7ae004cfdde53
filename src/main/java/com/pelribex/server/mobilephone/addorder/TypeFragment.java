/*
 * Two-pane item browser. The left list shows promo categories, and the right pinned-header list
 * shows promo items grouped under them. Both adapters share the lists held by the host's
 * AddOrderManager, which are loaded before the adapters are built. Scrolling the right list marks
 * the category of the first visible section and redraws the left list when that section changes.
 * Choosing a category scrolls the right list to the row where its section starts. Item count
 * changes go to the host Mob_Addorder.
 */
package com.pelribex.server.mobilephone.addorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.pinnedheaderlistview.PinnedHeaderListView;
import com.pelribex.server.mobilephone.addorder.adapter.CategoryAdapter;
import com.pelribex.server.mobilephone.addorder.adapter.GroupedItemAdapter;
import com.pelribex.server.mobilephone.addorder.adapter.ItemActionListener;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;

/**
 * 类型面板
 * 包括左侧类型选择和右侧的商品清单
 */
public class TypeFragment extends TCSLFragment {

    private PinnedHeaderListView rightList;
    private View rootView;
    private CategoryAdapter leftAdapter;
    private GroupedItemAdapter rightAdapter;
    /**
     * Section shown at the top of the right list on the last scroll event. It lets the left list
     * redraw only when the section changes.
     */
    private int currentSection = 0;
    private ListView leftList;
    private AddOrderManager orderDataStore;

    private ItemActionListener itemListener = new ItemActionListener() {

        @Override
        public void onItemStep(OrderItem item, boolean increment) {
            ((Mob_Addorder) getActivity()).changeItemCount(item, increment);
        }

        @Override
        public void onItemSubtract(OrderItem item) {
            ((Mob_Addorder) getActivity()).decrementItem(item);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_addorder_type, null);
        }
        orderDataStore = ((Mob_Addorder) getActivity()).getOrderManager();
        bindViews();
        initAdapters();
        return rootView;
    }

    private void bindViews() {
        leftList = (ListView) rootView.findViewById(R.id.lv_left_type);
        rightList = (PinnedHeaderListView) rootView.findViewById(R.id.lv_right_type);
        rightList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {

                // 标记右侧当前可见分组对应的左侧类型
                for (int i = 0; i < orderDataStore.getPromoCategories().size(); i++) {
                    if (i == rightAdapter.getSection(firstVisibleItem)) {
                        orderDataStore.getPromoCategories().get(i).success = true;
                    } else {
                        orderDataStore.getPromoCategories().get(i).success = false;
                    }
                }
                // Compared before currentSection is updated, so the left list redraws once per
                // section change rather than on every scroll event.
                if (rightAdapter.getSection(firstVisibleItem) != currentSection) {
                    leftAdapter.notifyDataSetChanged();
                }

                currentSection = rightAdapter.getSection(firstVisibleItem);
            }
        });
    }

    private void initAdapters() {
        orderDataStore.loadPromoCategories();
        orderDataStore.loadPromoItems();
        leftAdapter = new CategoryAdapter(getActivity(), orderDataStore.getPromoCategories(), new CategoryAdapter.CategorySelectionListener() {
            @Override
            public void refreshList() {
                leftAdapter.notifyDataSetChanged();
            }

            @Override
            public int countSubItems(int pos) {
                // Turns a category index into the right-list row where that category's section
                // starts.
                return rightAdapter.getSectionPosition(pos);
            }

            @Override
            public void scrollToPosition(int pos) {
                rightList.setSelection(pos);
            }

            @Override
            public void setFromClick(boolean isFromClick) {

            }
        }

        );

        leftList.setAdapter(leftAdapter);
        rightAdapter = new GroupedItemAdapter(getChildFragmentManager(), orderDataStore, ((Mob_Addorder) getActivity()).appSettings.isSelectMore(), itemListener, orderDataStore.getPromoCategories(), orderDataStore.getPromoItems());
        if (getOrderActivity().isEditMode()) {
            rightAdapter.setKeyword(getOrderActivity().getRvId());
        }
        rightList.setAdapter(rightAdapter);
        // Once both lists are set up, the host activity refreshes its order.
        notifyActivityUpdated();
    }

    private void notifyActivityUpdated() {
        ((Mob_Addorder) getActivity()).refreshOrder();
    }

    public void refreshLeftList() {
        // Only reloads promo items in the store. refreshRightList then gives them to the right
        // adapter.
        orderDataStore.loadPromoItems();
    }

    public void refreshRightList() {
        // Gives the adapter the store's current grouped items before notifying it.
        rightAdapter.setItemGroups(orderDataStore.getPromoItems());
        rightAdapter.notifyDataSetChanged();
    }

    public Mob_Addorder getOrderActivity() {
        return (Mob_Addorder) getActivity();
    }

}
