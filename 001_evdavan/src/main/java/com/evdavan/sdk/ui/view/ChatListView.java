/*
 * Turns RefreshListView's "more" row into one that sits at the top, by returning true from
 * isMoreAtTop. setRefreshEnable passes its flag to setRefreshRowShown. setScrollListener wraps an
 * IScrollListener in the list's only OnScrollListener.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * The conversation list: "more" loads older messages at the top, and the scroll listener hears
 * when the user scrolls.
 */
public class ChatListView extends RefreshListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isMoreAtTop() {
        return true;
    }

    public void setRefreshEnable(boolean enable) {
        setRefreshRowShown(enable);
    }

    /**
     * setOnScrollListener replaces any earlier listener, so only the last IScrollListener passed
     * in is heard.
     */
    public void setScrollListener(final IScrollListener listener) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires each time scrolling starts or changes state, not for every position
                // change. For example, a drag that becomes a fling calls it twice, and coming back
                // to idle does not call it.
                if (scrollState != SCROLL_STATE_IDLE) {
                    listener.onScroll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public interface IScrollListener {
        void onScroll();
    }
}
