package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The conversation list: "more" loads older messages at the top, and the scroll listener hears
 * when the user scrolls.
 */
public class ChatListView extends RefreshListView {

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnable(boolean enable) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setScrollListener(IScrollListener listener) {
        throw new UnsupportedOperationException("scaffold");
    }

    public interface IScrollListener {
        void onScroll();
    }
}
