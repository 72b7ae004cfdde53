/*
 * Drives a table-status screen made of a grid of tables, a horizontal area list and six state
 * buttons with counts. The chosen area and state are kept as SQL conditions, combined in every
 * TableDataManager query, and each filter change calls refreshGrid to requery and swap the grid's
 * cursor. Pull-to-refresh syncs with the server; TableDataManager then calls onSuccess or onError
 * here, which requery the grid and forward the result to the TableEventListener. setScrollView and
 * setAreaList must be called before load, and release closes the cursor and the data database.
 */
package com.pelribex.server.mobilephone.paydirect;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.adapter.AreaAdapter;
import com.pelribex.adapter.TableStateGridAdapter;
import com.pelribex.utils.AutoGridView;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class TableStateView implements View.OnClickListener, TableSyncCallback {

    private Context context;

    private ElasticScrollView scrollView;
    private AutoGridView gridView;
    private AppSettings session;
    private TableDataManager dataManager;

    /**
     * 当前查询的区域条件<br/>
     * 这个不是联动条件
     */
    private String areaFilter = "1=1";

    /**
     * 当前查询的桌台状态条件
     */
    private String stateFilter = "1=1";

    /**
     * Passed to each new grid adapter through setShowCleanTime.
     */
    private boolean compactMode;

    /**
     * Only tested for null: when set, the state buttons and counts are bound and updated, though
     * the views themselves are looked up in the Activity.
     */
    private ViewGroup container;

    /* 状态 */

    private LinearLayout allButton;
    private LinearLayout emptyButton;
    private LinearLayout occupyButton;
    private LinearLayout orderedButton;
    private LinearLayout payButton;
    private LinearLayout clearButton;

    /**
     * 当前状态条件状态，应该一直只有一个有效
     */
    private View selectedView;

    /**
     * 用于恢复原状态
     */
    private View previousView;

    // 数量

    private TextView allCount;
    private TextView emptyCount;
    private TextView occupyCount;
    private TextView orderedCount;
    private TextView payCount;
    private TextView clearCount;

    private RecyclerView areaList;
    private ArrayList<HashMap<String, Object>> areaData;
    private AreaAdapter areaAdapter;
    private AreaSelectListener areaListener;
    /**
     * Cursor behind the current grid adapter; replaced on each refreshGrid and closed on release.
     */
    private Cursor cursor;

    private TableEventListener listener;

    private Handler handler = new Handler();

    /**
     * Drives the scroll view's indicator: 0 stops refreshing, 1 starts refreshing, 2 starts
     * loading more; other codes are ignored.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    scrollView.stopRefresh();
                    break;
                }
                case 1: {
                    scrollView.startRefresh();
                    break;
                }
                case 2: {
                    scrollView.startLoadMore();
                    break;
                }
                default:
                    break;

            }
        }

    };

    /**
     * The data manager reports sync results back to this object and works on the session's data
     * database.
     */
    public TableStateView(Context context, AppSettings session) {
        this.context = context;
        this.session = session;
        dataManager = new TableDataManager(this, session.getDataDb());
    }

    public void setScrollView(ElasticScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setAreaList(RecyclerView areaList) {
        this.areaList = areaList;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setTableListener(TableEventListener listener) {
        this.listener = listener;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * scrollView and areaList must already be set, as setupGrid uses both without null checks.
     */
    public void load() {
        // 必须在setupGrid之前绑定这些控件
        bindViews();
        setupGrid();
    }

    private void bindViews() {
        if (container != null) {
            // When a container is set, the context must be an Activity or this cast throws
            // ClassCastException.
            Activity activity = (Activity) context;
            allButton = (LinearLayout) activity.findViewById(R.id.table_state_all);
            emptyButton = (LinearLayout) activity.findViewById(R.id.table_state_empty);
            occupyButton = (LinearLayout) activity.findViewById(R.id.table_state_occupy);
            orderedButton = (LinearLayout) activity.findViewById(R.id.table_state_ordered);
            payButton = (LinearLayout) activity.findViewById(R.id.table_state_pay);
            clearButton = (LinearLayout) activity.findViewById(R.id.table_state_clear);

            allCount = (TextView) activity.findViewById(R.id.table_state_all_count);
            emptyCount = (TextView) activity.findViewById(R.id.table_state_empty_count);
            occupyCount = (TextView) activity.findViewById(R.id.table_state_occupy_count);
            orderedCount = (TextView) activity.findViewById(R.id.table_state_ordered_count);
            payCount = (TextView) activity.findViewById(R.id.table_state_pay_count);
            clearCount = (TextView) activity.findViewById(R.id.table_state_clear_count);

            allButton.setOnClickListener(this);
            emptyButton.setOnClickListener(this);
            occupyButton.setOnClickListener(this);
            orderedButton.setOnClickListener(this);
            payButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    private void setupGrid() {
        scrollView.setFactor(3);
        scrollView.setMaxElastic(0.1f);
        gridView = new AutoGridView(context);

        gridView.setHorizontalSpacing(ScreenUtil.getInstance().dpToPx(12.0f));
        gridView.setVerticalSpacing(ScreenUtil.getInstance().dpToPx(12.0f));
        // The column count is fixed once here from the screen width.
        gridView.setNumColumns(dataManager.getColumnCount());
        gridView.setCacheColorHint(0);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        scrollView.setScrollOverable(gridView);
        areaData = new ArrayList<>();
        setupAreaList();

        // Hands the listener the live grid cursor so it can read the tapped row at position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(view, position, cursor);
                }
            }
        });
        scrollView.pullListener = new ElasticScrollView.PullListener() {

            @Override
            public boolean onRefresh() {
                refresh();
                // The indicator is stopped later by a uiHandler message from onSuccess, onError or
                // the demo branch.
                return false;
            }

            @Override
            public boolean onLoadMore() {
                // Same as refresh but with the load-more indicator; demo mode only requeries the
                // local table.
                if (!session.isDemoMode()) {
                    uiHandler.sendEmptyMessage(2);
                    session.setShowDialog(false);
                    dataManager.syncTables(context,session, handler);
                } else {
                    uiHandler.sendEmptyMessage(0);
                    refreshGrid();
                }
                return false;
            }
        };
        // Only highlights the All button; no query runs here, so the grid gets its first adapter
        // on the next refreshGrid, such as after refresh().
        selectAllState();
    }

    private void selectAllState() {
        if (container != null) {
            highlightState(allButton);
        }
    }

    /**
     * previousView is set to the new selection each time, so it always names the button that is
     * yellow now and must turn white on the next change. Trace: All, then Empty makes Empty yellow
     * and All white; tapping Empty again changes nothing.
     */
    private void highlightState(View selected) {
        if (selected != selectedView) {
            selectedView = selected;
            selectedView.setBackgroundColor(context.getResources().getColor(R.color.table_state_yellow));
            if (previousView != null) {
                previousView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            previousView = selected;
        }
    }

    /**
     * Takes a raw SQL condition and does not requery; it applies on the next refreshGrid.
     */
    public void setStateFilter(String stateFilter) {
        this.stateFilter = stateFilter;
    }

    private void setupAreaList() {
        // loadAreas appends, so the list is cleared first to avoid duplicate areas.
        areaData.clear();
        dataManager.loadAreas(areaData);
        areaAdapter = new AreaAdapter(areaData);
        if (areaListener == null) {
            areaListener = new AreaSelectListener();
        }
        areaAdapter.setOnAreaSelectListener(areaListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        areaList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        areaList.setItemAnimator(itemAnimator);
        areaList.setAdapter(areaAdapter);
    }

    public void release() {
        // Pending indicator messages are dropped so none reach the scroll view after release; the
        // data database is closed last, so refreshGrid and the counts cannot query after this.
        uiHandler.removeCallbacksAndMessages(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        dataManager.close();
    }

    @Override
    public void onClick(View v) {
        // Highlight first, then map the button to its state flag; an id not listed leaves
        // stateFilter unchanged but still requeries.
        highlightState(v);
        switch (v.getId()) {
            case R.id.table_state_all: {
                MobclickAgent.onEvent(context, "table_state_all");
                stateFilter = "1=1";
                break;
            }
            case R.id.table_state_clear: {
                MobclickAgent.onEvent(context, "table_state_clear");
                stateFilter = "iCurrStateFlg=2";
                break;
            }
            case R.id.table_state_empty: {
                MobclickAgent.onEvent(context, "table_state_empty");
                stateFilter = "iCurrStateFlg=1";
                break;
            }
            case R.id.table_state_occupy: {
                MobclickAgent.onEvent(context, "table_state_occupy");
                stateFilter = "iCurrStateFlg=3";
                break;
            }
            case R.id.table_state_ordered: {
                MobclickAgent.onEvent(context, "table_state_ordered");
                stateFilter = "iCurrStateFlg=4";
                break;
            }
            case R.id.table_state_pay: {
                MobclickAgent.onEvent(context, "table_state_pay");
                stateFilter = "iCurrStateFlg=5";
                break;
            }

        }
        refreshGrid();
    }

    /**
     * Applies the current area and state filters to the manage database through queryPointNames.
     */
    public ArrayList<String> getPointNames() {
        return dataManager.queryPointNames(context, session, areaFilter, stateFilter);
    }

    private void refreshGrid() {
        // The old cursor stays open until the new adapter is set, so the grid never holds a closed
        // cursor; it is closed only if it differs from the new one.
        Cursor oldCursor = cursor;
        cursor = dataManager.queryPoints(areaFilter, stateFilter);
        TableStateGridAdapter adapter = new TableStateGridAdapter(context,
                R.layout.adapter_table_state_grid_item,
                cursor,
                new String[]{"_id"},
                new int[]{R.id.tvTable},
                0);
        adapter.setShowCleanTime(compactMode);
        gridView.setAdapter(adapter);
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }

        // Counts are updated only when the state buttons were bound.
        if (container != null) {
            updateCounts();
        }
    }

    /**
     * Demo mode skips the server, stopping the indicator and requerying local data; otherwise the
     * sync result arrives through onSuccess or onError, which requery the grid.
     */
    public void refresh() {
        if (session.isDemoMode()) {
            uiHandler.sendEmptyMessage(0);
            refreshGrid();
        } else {
            uiHandler.sendEmptyMessage(1);
            session.setShowDialog(false);
            dataManager.syncTables(context,session, handler);
        }
    }

    /**
     * Each badge counts the current area with its own state condition and ignores the selected
     * state, so all six numbers stay filled whichever button is active. The conditions must match
     * those set in onClick.
     */
    private void updateCounts() {
        allCount.setText(dataManager.countPoints(areaFilter, "1=1"));
        emptyCount.setText(dataManager.countPoints(areaFilter, "iCurrStateFlg=1"));
        occupyCount.setText(dataManager.countPoints(areaFilter, "iCurrStateFlg=3"));
        orderedCount.setText(dataManager.countPoints(areaFilter, "iCurrStateFlg=4"));
        payCount.setText(dataManager.countPoints(areaFilter, "iCurrStateFlg=5"));
        clearCount.setText(dataManager.countPoints(areaFilter, "iCurrStateFlg=2"));
    }

    private class AreaSelectListener implements AreaAdapter.AreaSelectListener {

        @Override
        public void onAreaSelected(int position, String code) {
            areaAdapter.setSelectedPosition(position);
            areaAdapter.notifyDataSetChanged();
            // Position 0 is the all-areas entry from loadAreas; other codes are quoted with single
            // quotes doubled, e.g. A'1 gives cAreaID='A''1'. The state filter is kept.
            if (position == 0) {
                areaFilter = "1=1";
            } else {
                areaFilter = "cAreaID='" + String.valueOf(code).replace("'", "''") + "'";
            }
            refreshGrid();
        }
    }

    @Override
    public void onSuccess(String serverTime) {
        // savePoints has already written the new states, so this requery shows them.
        uiHandler.sendEmptyMessage(0);
        refreshGrid();
        Toast.makeText(context, context.getResources().getString(R.string.TableUpOK), Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onSuccess(serverTime);
        }
    }

    @Override
    public void onError(String error) {
        // The grid is still requeried so it shows whatever the local table holds.
        uiHandler.sendEmptyMessage(0);
        if (listener != null) {
            listener.onError(error);
        }
        ToastUtils.show(context, error);
        refreshGrid();
    }

}
