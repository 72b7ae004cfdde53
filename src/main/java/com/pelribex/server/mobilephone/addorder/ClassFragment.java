/*
 * Category view of the order screen: a left list of categories beside a right list of dishes,
 * grouped under pinned category headers. Both adapters take the same category list from the
 * activity's AddOrderManager, and each category's success flag marks which entry is highlighted on
 * the left. Scrolling the right list moves that highlight and scrolls the left list to follow it.
 * Picking a category on the left jumps the right list to that category's header position. Dish add
 * and subtract actions go to Mob_Addorder, which updates the manager and later calls refreshData
 * and then refreshRightList to redraw.
 */
package com.pelribex.server.mobilephone.addorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.pinnedheaderlistview.PinnedHeaderListView;
import com.pelribex.server.mobilephone.addorder.adapter.CategoryAdapter;
import com.pelribex.server.mobilephone.addorder.adapter.GroupedItemAdapter;
import com.pelribex.server.mobilephone.addorder.adapter.ItemActionListener;
import com.pelribex.server.mobilephone.addorder.model.OperationResult;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;

import java.util.List;

/**
 * 类别视图
 * 左侧是类别菜单，右侧是菜品菜单
 *
 */
public class ClassFragment extends TCSLFragment {

    private ListView leftListView;
    private PinnedHeaderListView rightListView;
    private View rootView;

    /**
     * Shared with the other tabs; fetched from the hosting activity on every onCreateView.
     */
    private AddOrderManager orderManager;

    private GroupedItemAdapter rightAdapter;
    private CategoryAdapter leftAdapter;
    private List<OperationResult> items;
    /**
     * Index of the category currently highlighted; the section listener uses it to clear the old
     * highlight and to pick the scroll direction.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, but views, listeners and adapters
        // are set up again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_addorder_class, null);
        }

        orderManager = getOrderActivity().getOrderManager();

        setupViews();
        setupAdapters();

        return rootView;
    }

    private void setupViews() {
        leftListView = (ListView) rootView.findViewById(R.id.lv_left_class);
        rightListView = (PinnedHeaderListView) rootView.findViewById(R.id.lv_right_class);

        rightListView.setmSectionChangedListener(new PinnedHeaderListView.SectionChangedListener() {
            @Override
            public void onSectionChanged(int position) {
                // The success flag of the old category is cleared and the new one's set, then the
                // left adapter redraws to show the moved highlight.
                Log.d("ClassFragment", "position:" + position);
                ((OperationResult) orderManager.getCategories().get(selectedIndex)).success = false;
                ((OperationResult) orderManager.getCategories().get(position)).success = true;
                final int index;
                // 让左侧列表滚动到当前类别附近
                if (position < selectedIndex) {
                    // Scrolling back, the target is four rows above the new section, clamped at 0.
                    // For example, moving from 10 to 6 scrolls to 2.
                    index = position - 4 < 0 ? 0 : position - 4;
                } else {
                    // Scrolling forward, the target is five rows past the section, clamped to the
                    // last row. With 20 categories, moving from 1 to 3 scrolls to 8, and moving to
                    // 17 scrolls to 19.
                    index = position + 5 > items.size() - 1 ?items.size() - 1 : position + 5;
                }
                leftAdapter.notifyDataSetChanged();
                // The scroll is posted so that it runs after the redraw just requested.
                leftListView.post(new Runnable() {
                    @Override
                    public void run() {
                        leftListView.smoothScrollToPosition(index);
                    }
                });
                selectedIndex = position;
            }
        });
    }

    private void setupAdapters() {
        // Categories load before their items; items is then given to the left adapter as its rows
        // and to the right adapter as its sections.
        orderManager.loadCategories();
        orderManager.loadCategoryItems();

        items = orderManager.getCategories();
        leftAdapter = new CategoryAdapter(getActivity(), items, new CategoryAdapter.CategorySelectionListener() {

            @Override
            public void refreshList() {
                leftAdapter.notifyDataSetChanged();
            }

            @Override
            public void setFromClick(boolean enable) {

            }

            @Override
            public int countSubItems(int position) {
                // Converts a category index into the right-list position of that category's
                // header, which scrollToPosition then receives.
                return rightAdapter.getSectionPosition(position);
            }

            @Override
            public void scrollToPosition(int position) {
                rightListView.setSelection(position);
            }
        });

        leftListView.setAdapter(leftAdapter);

        // Whether several items can be selected comes from the activity's settings. Dish actions
        // go to orderListener.
        rightAdapter = new GroupedItemAdapter(getChildFragmentManager(), orderManager, getOrderActivity().appSettings.isSelectMore(), orderListener, items, orderManager.getCategoryItems());
        if (getOrderActivity().isEditMode()) {
            // In edit mode the right adapter is given the order id as its keyword.
            rightAdapter.setKeyword(getOrderActivity().getRvId());
        }

        rightListView.setAdapter(rightAdapter);

        // Updates the activity's count and price totals once the lists exist.
        refreshOrderTotals();
    }

    private void refreshOrderTotals() {
        getOrderActivity().refreshOrder();
    }

    /**
     * Both actions go through the activity, which changes quantities in the manager and reloads
     * every tab.
     */
    private ItemActionListener orderListener = new ItemActionListener() {

        @Override
        public void onItemSubtract(OrderItem item) {
            getOrderActivity().decrementItem(item);
        }

        @Override
        public void onItemStep(OrderItem item, boolean isAdd) {
            getOrderActivity().changeItemCount(item, isAdd);
        }
    };

    /**
     * Reloads the manager's item data only; the adapter keeps its old groups until
     * refreshRightList runs.
     */
    public void refreshData() {
        orderManager.loadCategoryItems();
    }

    /**
     * 加单操作后刷新右侧列表
     */
    public void refreshRightList() {
        rightAdapter.setItemGroups(orderManager.getCategoryItems());
        rightAdapter.notifyDataSetChanged();
    }

    public Mob_Addorder getOrderActivity() {
        // Assumes this fragment is hosted by Mob_Addorder; any other host makes the cast fail.
        return (Mob_Addorder) getActivity();
    }
}
