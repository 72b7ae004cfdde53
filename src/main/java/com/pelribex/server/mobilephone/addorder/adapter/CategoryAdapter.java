/*
 * Left-hand category list for the ordering screen. Each row shows a category's code and is styled
 * white when its success flag marks it as selected. A tap makes the tapped category the only
 * selected one and asks the listener to refresh. It then works out the matching header position in
 * the grouped item list and asks the listener to scroll there. That position assumes each group
 * takes one header row plus its items, as counted through countSubItems.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.addorder.model.OperationResult;
import com.pelribex.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 点菜页面左边大类列表的适配器
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each entry's success field doubles as the selection mark. The click handler leaves at most
     * one entry true.
     */
    private List<OperationResult> items;
    private LayoutInflater inflater;
    /** 监听接口，监听判断类别项被选中的状态，刷新列表中的商品显示，参见CategorySelectionListener接口 */
    private CategorySelectionListener listener;

    /**
     * @param items 左边类别栏要显示的类别数据集合
     * @param listener 左边类别栏项被选中时的监听器
     */
    public CategoryAdapter(Context context, List<OperationResult> items, CategorySelectionListener listener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids do not stay with an entry when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CategoryViewHolder holder;

        if (view == null) {
            holder = new CategoryViewHolder();
            view = inflater.inflate(R.layout.left_item, null);
            holder.label = (TextView) view.findViewById(R.id.tv_item_name);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        holder.label.setTag(items.get(position));
        holder.label.setText(items.get(position).code);
        //选中项与未选中项有不同的样式
        if (items.get(position).success) {
            holder.label.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
            holder.label.setTextColor(Color.parseColor("#333333"));
            holder.label.setPadding(ScreenUtil.getInstance().dpToPx(20), 0, 0, 0);
        } else {
            holder.label.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.normal_left));
            holder.label.setTextColor(Color.parseColor("#7a7a7a"));
            holder.label.setPadding(ScreenUtil.getInstance().dpToPx(20), 0, 0, 0);
        }

        // A new listener is set on every bind, so the captured position and the label's tag always
        // match the row now shown.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "typefragment_click_" + position);
                // Tells the listener that the coming refresh and scroll come from a tap; this is
                // set before refreshList and scrollToPosition run.
                listener.setFromClick(true);
                OperationResult selectedItem = (OperationResult) v.getTag();
                for (OperationResult categoryItem : items) {
                    // Compared by reference, so exactly the tapped entry becomes selected even if
                    // two entries are equal by content.
                    categoryItem.success = categoryItem == selectedItem;
                    listener.refreshList();
                }

                // Adds one header row plus the items for each earlier group. With groups of 3 and
                // 5 items, tapping the third category gives (3+1)+(5+1)=10.
                int index = 0;
                for (int i = 0; i < items.indexOf(selectedItem); i++) {
                    index += listener.countSubItems(i) + 1;
                }
                listener.scrollToPosition(index);
            }
        });

        return view;
    }

    /**
     * Caches the label so recycled rows skip findViewById.
     */
    class CategoryViewHolder {
        TextView label;
    }

    /**
     * 当大类栏有选中项更改时，刷新列表显示
     */
    public interface CategorySelectionListener {
        void refreshList();

        void setFromClick(boolean flag);

        void scrollToPosition(int location);

        // 用于快速查找每一组下面有多少项
        int countSubItems(int groupIndex);
    }
}
