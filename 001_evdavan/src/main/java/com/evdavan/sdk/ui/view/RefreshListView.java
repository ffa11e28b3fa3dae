package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with pull-to-refresh at the top and "more" at the bottom.
 */
public class RefreshListView extends ListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setTipsText(String text) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setHasMore(boolean hasMore) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onRefreshComplete() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onGetMoreComplete() {
        throw new UnsupportedOperationException("scaffold");
    }

    public interface RefreshListener {
        void onRefresh();

        void more();
    }
}
