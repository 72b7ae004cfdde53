/*
 * Flat list of search matches, with rows showing name, price per unit, a marker icon and cart
 * controls. Each bind reads cart state from AddOrderManager, either by item ID or by keyword and
 * item ID when a keyword is set, and writes the parsed count into the OrderItem. Taps go to
 * ItemActionListener or open UnitDialog; the adapter itself never edits the cart. setItems swaps
 * the data, and the caller then has to notify the list.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.addorder.AddOrderManager;
import com.pelribex.server.mobilephone.addorder.UnitDialog;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.utils.ToastUtils;

import java.util.List;

/**
 * 查询结果列表适配器
 */
public class SearchResultAdapter extends BaseAdapter {

    private FragmentManager fragmentManager;
    /** 购物车控制器对象 */
    private AddOrderManager cartManager;
    /**
     * When true, the minus button stays hidden and every plus tap asks for the quantity editor.
     */
    private boolean readOnly;
    /** 监听器监听子项（商品）点击事件 */
    private ItemActionListener listener;
    /** 查询结果数据集合 */
    private List<OrderItem> items;
    /**
     * Null or empty keeps cart lookups by item ID only.
     */
    private String keyword;

    public SearchResultAdapter(FragmentManager fragmentManager, AddOrderManager cartManager,
                               boolean readOnly, ItemActionListener listener, List<OrderItem> items) {
        this.fragmentManager = fragmentManager;
        this.cartManager = cartManager;
        this.readOnly = readOnly;
        this.listener = listener;
        this.items = items;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
    public long getItemId(final int position) {
        // The row id is the position in the current result list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SearchItemHolder holder;
        OrderItem item = items.get(position);

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_addorder_search_item, null);
            holder = new SearchItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchItemHolder) view.getTag();
        }

        final TextView countText = (TextView) view.findViewById(R.id.tv_count);

        holder.nameText.setText(item.itemName);
        holder.nameText.getPaint().setFakeBoldText(true);
        holder.priceText.setText("¥ " + item.price + "/" + item.unitName);

        // Type 5 shows the current sale count. For other types, that text is hidden through a
        // lookup of the same id the holder caches.
        if (item.markerType == 5) {
            holder.markerNumText.setVisibility(View.VISIBLE);
            holder.markerNumText.setText(String.valueOf(items.get(position).currentSaleQty));
        } else {
            view.findViewById(R.id.search_item_marker_num).setVisibility(View.GONE);
        }

        // Marker types 0 to 7 map to drawables; anything else hides the icon.
        switch (item.markerType) {
            case 0:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_shi_new);
                break;
            case 1:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_xin_new);
                break;
            case 2:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_cu_new);
                break;
            case 3:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_tui_new);
                break;
            case 4:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_tao_new);
                break;
            case 5:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_xian_new);
                break;
            case 6:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_lin_new);
                break;
            case 7:
                holder.markerImage.setVisibility(View.VISIBLE);
                holder.markerImage.setImageResource(R.drawable.mob_gu_new);
                break;
            default:
                holder.markerImage.setVisibility(View.GONE);
                break;
        }

        // Read once per bind and captured by the plus listener, so a tap uses the count from the
        // last bind.
        final int serverCount = cartManager.getServerCount(item.itemId);
        boolean hasItem;
        String orderCount;
        // Without a keyword, presence and count come by item ID; with one, both are keyed by
        // keyword and item ID.
        if (TextUtils.isEmpty(keyword)) {
            hasItem = cartManager.checkItem(item.itemId);
            orderCount = cartManager.getServerItemQty(item.itemId);
        } else {
            hasItem = cartManager.checkLocalItem(keyword, item.itemId);
            orderCount = cartManager.getItemAttr(keyword, item.itemId);
        }

        // Mode 0 keeps the inline controls; other modes show the unit chooser text.
        if (item.unitMode == 0) {
            holder.modifyGroup.setVisibility(View.VISIBLE);
            holder.moreUnitText.setVisibility(View.GONE);
        } else {
            holder.modifyGroup.setVisibility(View.GONE);
            holder.moreUnitText.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the count and minus slots taking space, so the row
        // layout stays the same whether or not the item is in the cart.
        holder.countText.setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
        holder.subButton.setVisibility(hasItem && !readOnly ? View.VISIBLE : View.INVISIBLE);

        // The count text must parse as a number here; for example, "3" sets the quantity to 3.0.
        if (hasItem) {
            item.quantity = Double.valueOf(orderCount);
            holder.countText.setText(orderCount);
        }


        holder.plusButton.setTag(item);
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    // Opens the quantity editor when the list is read-only or the server count is
                    // above one. A count of 2 gives true; a count of 1 with editing allowed gives
                    // false.
                    boolean showModify = readOnly || serverCount > 1;
                    listener.onItemStep(item, showModify);
                }
            }
        });

        holder.subButton.setTag(item);
        holder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onItemSubtract(item);
                }
            }
        });

        holder.moreUnitText.setTag(item);
        holder.moreUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    showUnitDialog(item);
                }
            }
        });

        return view;
    }

    /**
     * Items with specFlag 1 only get a toast; others open UnitDialog wired to the same listener.
     */
    private void showUnitDialog(OrderItem item) {
        if (item.specFlag == 1) {
            ToastUtils.show("多规格不支持套餐加单！");
        } else {
            UnitDialog dialog = UnitDialog.newInstance(item.itemName, item.itemId, item.price);
            dialog.setCallback(listener);
            dialog.show(fragmentManager, "UnitDialog");
        }
    }

    /**
     * 替换查询结果数据源里的数据
     *
     * @param items 更新后的查询结果数据集合
     */
    public void setItems(List<OrderItem> items) {
        // Only swaps the reference; the list redraws once the caller notifies it.
        this.items = items;
    }

    /**
     * Caches the row's views, found once when the row is inflated. Unlike the menu row holder, it
     * has no divider, text part or separate add button.
     */
    public static class SearchItemHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;
        public TextView priceText;
        public ImageView markerImage;
        public TextView markerNumText;
        public TextView splitText;
        public ImageView subButton;
        public TextView countText;
        public ImageView plusButton;
        public LinearLayout modifyGroup;
        public TextView moreUnitText;

        public SearchItemHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            nameText = (TextView) rootView.findViewById(R.id.search_item_name);
            priceText = (TextView) rootView.findViewById(R.id.search_item_price);
            markerImage = (ImageView) rootView.findViewById(R.id.search_item_marker);
            markerNumText = (TextView) rootView.findViewById(R.id.search_item_marker_num);
            splitText = (TextView) rootView.findViewById(R.id.tv_split);
            plusButton = (ImageView) rootView.findViewById(R.id.search_item_plus);
            countText = (TextView) rootView.findViewById(R.id.tv_count);
            subButton = (ImageView) rootView.findViewById(R.id.search_item_sub);
            modifyGroup = (LinearLayout) rootView.findViewById(R.id.ll_modify_num);
            moreUnitText = (TextView) rootView.findViewById(R.id.tvMoreUnit);
        }
    }
}
