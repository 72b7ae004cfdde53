/*
 * Search panel that lists order items filtered by a typed keyword and lets the user change their
 * counts. Items come from the host activity's AddOrderManager: the panel loads them all, filters
 * them, and gives the filtered list to a SearchResultAdapter. Typing a non-empty keyword filters
 * the list again and redraws it. Adapter taps go through itemListener to the host Mob_Addorder,
 * which must be the hosting activity because every access casts to it. Input uses the custom
 * KeyboardBinder when the nine-patch setting is on, and the system input method otherwise. A
 * barcode button opens the scan screen.
 */
package com.pelribex.server.mobilephone.addorder;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.TCSLFragment;
import com.pelribex.server.mobilephone.addorder.adapter.ItemActionListener;
import com.pelribex.server.mobilephone.addorder.adapter.SearchResultAdapter;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;

/**
 * 搜索面板：显示搜索的商品，允许增减item的数量
 */
public class SearchFragment extends TCSLFragment {

    private SearchResultAdapter searchAdapter;
    private ListView resultList;
    private EditText searchInput;
    private RelativeLayout searchContainer;
    private View rootView;
    private AddOrderManager orderDataStore;
    private com.dalvalio.lib.keyboard.binder.KeyboardBinder keyboardBinder;
    private com.dalvalio.lib.keyboard.api.KeyboardConfig keyboardConfig;
    private Mob_Addorder orderActivity;
    private ImageView barcodeButton;


    /**
     * Adapter callbacks. Each step first clears the search text. For a decrement, the flag passed
     * to changeItemCount is the negation of the store's check: checkLocalItem by rv id and item
     * code in edit mode, or checkItem by item id otherwise.
     */
    private ItemActionListener itemListener = new ItemActionListener() {

        @Override
        public void onItemStep(OrderItem item, boolean increment) {
            // Clearing the text fires onTextChanged, but the watcher ignores empty keywords, so
            // the current filter result stays on screen.
            searchInput.setText("");
            Mob_Addorder activity = (Mob_Addorder) getActivity();
            if (increment) {
                activity.changeItemCount(item, true);
            } else {
                if (activity.isEditMode()) {
                    activity.changeItemCount(item, !orderDataStore.checkLocalItem(activity.getRvId(), item.itemCode));
                } else {
                    activity.changeItemCount(item, !orderDataStore.checkItem(item.itemId));
                }
            }
        }

        @Override
        public void onItemSubtract(OrderItem item) {
            ((Mob_Addorder) getActivity()).decrementItem(item);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused. Views are still rebound and the search
        // is rebuilt on each onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_addorder_search, null);
        }
        orderDataStore = ((Mob_Addorder) getActivity()).getOrderManager();
        orderActivity = (Mob_Addorder) getActivity();
        bindViews();
        initSearch();
        return rootView;
    }

    private void bindViews() {
        resultList = (ListView) rootView.findViewById(R.id.lv_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_search_name);
        searchContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_name);
        barcodeButton = (ImageView) rootView.findViewById(R.id.barcode);
    }

    private AppSettings getAppConfig() {
        return ((Mob_Addorder) getActivity()).appSettings;
    }

    private void initSearch() {
        // The store must be loaded and filtered with an empty keyword before getFilteredItems
        // supplies the adapter's initial list.
        orderDataStore.loadAllItems();
        orderDataStore.filterItems("");
        searchAdapter = new SearchResultAdapter(getChildFragmentManager(), orderDataStore,
                getAppConfig().isSelectMore(), itemListener, orderDataStore.getFilteredItems());
        // In edit mode the adapter's keyword is set to the order's rv id.
        if (getOrderActivity().isEditMode()) {
            searchAdapter.setKeyword(getOrderActivity().getRvId());
        }
        resultList.setAdapter(searchAdapter);

        // Settings for the custom keyboard: text mode with a maximum length of 10.
        keyboardConfig = new com.dalvalio.lib.keyboard.api.KeyboardConfig() {

            @Override
            public int getInputType() {
                return 0;
            }

            @Override
            public int getTypeIndex() {
                return 0;
            }

            @Override
            public int getAlignment() {
                return 4;
            }

            @Override
            public int getMaxLength() {
                return 10;
            }

            @Override
            public boolean isTextMode() {
                return true;
            }
        };

        // keyboardBinder stays null on the system input path. showKeyboard, hideKeyboard and the
        // keyboard queries all check for that null.
        if (getAppConfig().isNinePatch()) {
            keyboardBinder = new com.dalvalio.lib.keyboard.binder.KeyboardBinder(getActivity());
            keyboardBinder.setKeyboardXmls(new int[] {R.xml.kbd_number, R.xml.kbd_qwerty});
            keyboardBinder.register(searchInput, keyboardConfig);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(searchInput.getWindowToken(), 0);
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = searchInput.getText().toString();
                // An empty keyword skips filtering. Deleting all the text therefore leaves the
                // last filtered list in place.
                if (!TextUtils.isEmpty(keyword)) {
                    orderDataStore.filterItems(keyword);
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.performClick();
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus always empties the input, so each search starts from a blank
                // field.
                if (hasFocus) {
                    searchInput.setText("");
                }
            }
        });

        barcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderActivity.openScanActivity();
			}
		});

        // The barcode button shows only when the server's integer version is above 0.
        if(orderActivity.appSettings.getServerIntVersion() > 0) {
            barcodeButton.setVisibility(View.VISIBLE);
        } else {
            barcodeButton.setVisibility(View.GONE);
        }
        showKeyboard();
    }

    private void showKeyboard() {
        if (keyboardBinder != null) {
            keyboardBinder.showKeyboard(searchInput);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the panel hides the keyboard, and showing the panel shows it again.
        if (hidden) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    private void hideKeyboard() {
        // The system input method is hidden in both modes. The custom keyboard is also hidden when
        // it exists.
        if (keyboardBinder != null) {
            keyboardBinder.hideKeyboard();
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Returns the boolean from keyboardBinder.hideKeyboard(), so every query calls that method. It
     * returns false when no custom keyboard exists. hasKeyboardOpen does the same.
     */
    public boolean isKeyboardShowing() {
        return keyboardBinder != null && keyboardBinder.hideKeyboard();
    }

    public void resetSearch() {
        // Only reloads the store. The adapter shows the change after refreshAdapter.
        orderDataStore.loadAllItems();
    }

    public void refreshAdapter() {
        // The adapter receives the store's current filtered list before it is notified.
        searchAdapter.setItems(orderDataStore.getFilteredItems());
        searchAdapter.notifyDataSetChanged();
    }

    public Mob_Addorder getOrderActivity() {
        return (Mob_Addorder) getActivity();
    }

    public boolean hasKeyboardOpen() {
        return (keyboardBinder != null && keyboardBinder.hideKeyboard());
    }

}
