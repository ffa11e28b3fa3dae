/*
 * Passes each size change of this frame to one listener, after the frame's own handling, with the
 * new and old width and height. With no listener set, a change is simply ignored.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout that tells its listener when its size changes, as when the soft keyboard opens.
 */
public class ResizeLayout extends FrameLayout {

    private OnResizeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}
