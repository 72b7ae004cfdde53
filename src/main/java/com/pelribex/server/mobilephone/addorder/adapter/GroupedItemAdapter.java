/*
 * Right-hand menu list with one pinned header per category, followed by that category's items.
 * Each row shows name, price per unit, a marker icon and cart controls. Cart state is read from
 * AddOrderManager on every bind: by item ID alone, or by keyword and item ID when a search keyword
 * is set. Button taps do not change the cart here; they pass the row's OrderItem to
 * ItemActionListener, or open UnitDialog for items that use other unit modes. categories and
 * itemGroups run in parallel: section i takes its header from categories entry i and its rows from
 * itemGroups entry i.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.pinnedheaderlistview.PinnedHeaderAdapter;
import com.pelribex.server.mobilephone.addorder.AddOrderManager;
import com.pelribex.server.mobilephone.addorder.UnitDialog;
import com.pelribex.server.mobilephone.addorder.model.OperationResult;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.utils.ToastUtils;

import java.util.List;

/**
 * 点菜页面右边的商品列表分组列表表格控制器
 */
public class GroupedItemAdapter extends PinnedHeaderAdapter {

    private FragmentManager fragmentManager;
    /** 购物车控制器 */
    private AddOrderManager cartManager;
    /**
     * When true, rows show only the add button and never the plus and minus pair. The count still
     * shows for items already in the cart.
     */
    private boolean readOnly;
    /** 监听器监听子项（商品）点击事件 */
    private ItemActionListener listener;
    /** 商品类别数据源 */
    private List<OperationResult> categories;
    /** 商品数据源 */
    private List<List<OrderItem>> itemGroups;
    /**
     * Null or empty means cart lookups use the item ID only; otherwise they are scoped to this
     * keyword.
     */
    private String keyword;

    public GroupedItemAdapter(FragmentManager fragmentManager, AddOrderManager cartManager,
                              boolean readOnly, ItemActionListener listener, List<OperationResult>
                                      categories, List<List<OrderItem>> menuItems) {
        this.fragmentManager = fragmentManager;
        this.cartManager = cartManager;
        this.readOnly = readOnly;
        this.listener = listener;
        this.categories = categories;
        this.itemGroups = menuItems;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Replaces the rows without notifying, so the caller has to notify the list before it redraws.
     */
    public void setItemGroups(List<List<OrderItem>> menuItems) {
        this.itemGroups = menuItems;
    }

    /**
     * List position of the header of the given section.
     */
    public int getSectionPosition(int section) {
        // Each earlier section takes one header row plus its items. With sections of 3 and 5
        // items, section 2 starts at 10, the same sum CategoryAdapter computes for scrolling.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += computeItemCount(i) + 1;
        }
        return position;
    }

    @Override
    public Object getItemData(int section, int position) {
        return itemGroups.get(section).get(position);
    }

    @Override
    public long getItemIdAt(int section, int position) {
        // Ids are positions within the section, so rows in different sections share ids.
        return position;
    }

    @Override
    public int computeSectionCount() {
        return categories.size();
    }

    @Override
    public int computeItemCount(int i) {
        return itemGroups.get(i).size();
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup
            parent) {

        OrderItem itemData = itemGroups.get(section).get(position);

        GroupItemHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
            vh = new GroupItemHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (GroupItemHolder) convertView.getTag();
        }

        vh.nameText.setText(itemData.itemName);
        vh.nameText.getPaint().setFakeBoldText(true);

        vh.priceText.setText("¥ " + itemData.price + "/" + itemData.unitName);

        // Marker type 5 also shows the current sale quantity next to its icon.
        if (itemData.markerType == 5) {
            vh.markerNumText.setVisibility(View.VISIBLE);
            vh.markerNumText.setText(String.valueOf(itemData.currentSaleQty));
        } else {
            vh.markerNumText.setVisibility(View.GONE);
        }

        // Types 0 to 7 each pick a marker drawable; any other value hides the icon.
        switch (itemData.markerType) {
            case 0:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_shi_new);
                break;
            case 1:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_xin_new);
                break;
            case 2:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_cu_new);
                break;
            case 3:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_tui_new);
                break;
            case 4:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_tao_new);
                break;
            case 5:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_xian_new);
                break;
            case 6:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_lin_new);
                break;
            case 7:
                vh.markerImage.setVisibility(View.VISIBLE);
                vh.markerImage.setImageResource(R.drawable.mob_gu_new);
                break;
            default:
                vh.markerImage.setVisibility(View.GONE);
                break;
        }

        // The last row of a section hides its divider with INVISIBLE, so the row keeps the same
        // height as the others.
        int lastItemIndex = itemGroups.get(section).size() - 1;
        if (position == lastItemIndex) {
            vh.dividerView.setVisibility(View.INVISIBLE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }

        boolean hasItem;
        String orderCount;
        // Without a keyword, the cart is asked by item ID. With one, both the presence check and
        // the quantity text are keyed by keyword and item ID.
        if (TextUtils.isEmpty(keyword)) {
            hasItem = cartManager.checkItem(itemData.itemId);
            orderCount = cartManager.getServerItemQty(itemGroups.get(section).get(position)
                    .itemId);
        } else {
            hasItem = cartManager.checkLocalItem(keyword, itemData.itemId);
            orderCount = cartManager.getItemAttr(keyword, itemData.itemId);
        }
        cartManager.getServerCount(itemData.itemId);
        vh.splitText.setVisibility(View.GONE);

        // Unit mode 0 gets inline plus and minus controls. Any other mode shows a text that opens
        // the unit chooser instead.
        if (itemData.unitMode == 0) {
            vh.modifyGroup.setVisibility(View.VISIBLE);
            vh.moreUnitText.setVisibility(View.GONE);
        } else {
            vh.modifyGroup.setVisibility(View.GONE);
            vh.moreUnitText.setVisibility(View.VISIBLE);
        }

        // The plus and minus buttons appear only for items already in the cart, and only when the
        // list is editable. Otherwise the single add button takes their place.
        if (!readOnly && hasItem) {
            vh.addFirstButton.setVisibility(View.GONE);
            vh.plusButton.setVisibility(View.VISIBLE);
            vh.subButton.setVisibility(View.VISIBLE);
        } else {
            vh.addFirstButton.setVisibility(View.VISIBLE);
            vh.plusButton.setVisibility(View.GONE);
            vh.subButton.setVisibility(View.GONE);
        }
        vh.countText.setVisibility(hasItem ? View.VISIBLE : View.GONE);

        // Whenever the item is in the cart, the count text must parse as a number, because it is
        // written back into the item's quantity; for example, "2.5" sets 2.5.
        if (hasItem) {
            itemData.quantity = Double.valueOf(orderCount);
            vh.countText.setText(orderCount);
        }

        // Items travel in the view tags, so a recycled row always reports the item it was last
        // bound to.
        vh.addFirstButton.setTag(itemData);
        vh.addFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    // The add button asks for the quantity editor (true), while the plus button
                    // below passes false.
                    listener.onItemStep(item, true);
                }
            }
        });

        vh.plusButton.setTag(itemData);
        vh.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onItemStep(item, false);
                }
            }
        });

        vh.subButton.setTag(itemData);
        vh.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    listener.onItemSubtract(item);
                }
            }
        });

        vh.moreUnitText.setTag(itemData);
        vh.moreUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderItem item = (OrderItem) v.getTag();
                if (item != null) {
                    showUnitDialog(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Items with specFlag 1 get a toast instead of the dialog. Others open UnitDialog with name,
     * id and price, and the dialog reports back through the same ItemActionListener.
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

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        // Headers are set non-clickable on every bind, including recycled ones.
        layout.setClickable(false);

        TextView text = (TextView) layout.findViewById(R.id.textItem);
        text.setText(categories.get(section).code);

        return layout;
    }

    /**
     * Holds a row's views, looked up once when the row is inflated and reused when it is recycled.
     */
    public static class GroupItemHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameText;
        public TextView priceText;
        public ImageView markerImage;
        public TextView markerNumText;
        public LinearLayout textPart;
        public View dividerView;
        public TextView splitText;
        public ImageView subButton;
        public TextView countText;
        public ImageView plusButton;
        public LinearLayout modifyGroup;
        public ImageView addFirstButton;
        public TextView moreUnitText;

        public GroupItemHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            markerImage = (ImageView) rootView.findViewById(R.id.btn_marker);
            markerNumText = (TextView) rootView.findViewById(R.id.btn_marker_num);
            priceText = (TextView) rootView.findViewById(R.id.tv_price);
            textPart = (LinearLayout) rootView.findViewById(R.id.layout_textpart);
            dividerView = rootView.findViewById(R.id.v_divide_line);
            splitText = (TextView) rootView.findViewById(R.id.tvSplited);
            subButton = (ImageView) rootView.findViewById(R.id.btn_sub);
            countText = (TextView) rootView.findViewById(R.id.tv_count);
            plusButton = (ImageView) rootView.findViewById(R.id.btn_plus);
            addFirstButton = (ImageView) rootView.findViewById(R.id.btn_add_first);
            modifyGroup = (LinearLayout) rootView.findViewById(R.id.group_modify_num);
            moreUnitText = (TextView) rootView.findViewById(R.id.tvMoreUnit);
        }
    }
}
