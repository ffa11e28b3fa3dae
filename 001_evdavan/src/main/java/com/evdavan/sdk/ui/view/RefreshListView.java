/*
 * Shows a list with a tap-to-refresh row above the items and a tap-to-load-more row that stays
 * hidden until setHasMore(true). A tap on either row marks that row busy, swaps its text for the
 * loading text and calls the listener. Further taps on that row are ignored until the caller
 * reports back through onRefreshComplete or onGetMoreComplete, which restore the row's text. Both
 * rows are built in the constructor, so where the more row goes is settled before any subclass
 * constructor runs.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a refresh row at the top and a "more" row at the bottom; tapping a row asks the
 * listener, and the row shows it is loading until the matching complete call.
 */
public class RefreshListView extends ListView {

    private static final String LOADING = "正在加载...";
    private static final String MORE = "点击加载更多";

    private RefreshListener listener;
    private final TextView refreshRow;
    private final TextView moreRow;
    private String tipsText = "点击刷新";
    /**
     * Set by a refresh tap and cleared only by onRefreshComplete; while it is set, taps do nothing
     * and setTipsText only stores its text for later.
     */
    private boolean refreshing;
    private boolean loadingMore;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshRow = addRow(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshing && listener != null) {
                    refreshing = true;
                    refreshRow.setText(LOADING);
                    listener.onRefresh();
                }
            }
        });
        refreshRow.setText(tipsText);
        // isMoreAtTop is called here, before any subclass constructor body has run, so an override
        // cannot rely on the subclass's own fields. When it returns true, the more row becomes a
        // second header below the refresh row.
        moreRow = addRow(isMoreAtTop(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadingMore && listener != null) {
                    loadingMore = true;
                    moreRow.setText(LOADING);
                    listener.more();
                }
            }
        });
        moreRow.setText(MORE);
        // Hidden from the start; only setHasMore shows it.
        moreRow.setVisibility(GONE);
    }

    /**
     * A row above or below the items; hidden, its frame keeps no height.
     */
    private TextView addRow(boolean header, View.OnClickListener clickListener) {
        FrameLayout frame = new FrameLayout(getContext());
        TextView row = new TextView(getContext());
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 20, 0, 20);
        row.setOnClickListener(clickListener);
        frame.addView(row, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (header) {
            // Passing false makes the wrapping frame unselectable as a list item, so only the
            // TextView's click listener reacts.
            addHeaderView(frame, null, false);
        } else {
            addFooterView(frame, null, false);
        }
        return row;
    }

    /**
     * Where the "more" row sits: at the bottom, unless a subclass loads older items at the top.
     */
    protected boolean isMoreAtTop() {
        return false;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setTipsText(String text) {
        tipsText = text;
        if (!refreshing) {
            refreshRow.setText(text);
        }
    }

    public void setHasMore(boolean hasMore) {
        moreRow.setVisibility(hasMore ? VISIBLE : GONE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        refreshRow.setText(tipsText);
    }

    public void onGetMoreComplete() {
        loadingMore = false;
        moreRow.setText(MORE);
    }

    /**
     * Shows or hides the refresh row.
     */
    protected void setRefreshRowShown(boolean shown) {
        refreshRow.setVisibility(shown ? VISIBLE : GONE);
    }

    public interface RefreshListener {
        void onRefresh();

        void more();
    }
}
