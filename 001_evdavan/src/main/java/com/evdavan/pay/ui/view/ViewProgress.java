/*
 * Only the inflation constructor exists, so it is built from layouts, not from a bare context.
 */
package com.evdavan.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The title bar's small progress indicator.
 */
public class ViewProgress extends ProgressBar {

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
