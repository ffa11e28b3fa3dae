/*
 * Builds the SDK's loading dialog but does not show it. The layout, ids and style are looked up by
 * name at run time, so they must exist under those names in the host app's resources.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;

/**
 * The SDK's loading dialog: a message and a stop icon whose listener cancels the work behind it.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static Dialog createDialog(Context context, String message, View.OnClickListener stopListener) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceHelper.getResourceId(context, "lib_dialog_loading", "layout"), null);
        ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "message", "id"))).setText(message);
        view.findViewById(ResourceHelper.getResourceId(context, "stop_icon", "id")).setOnClickListener(stopListener);
        Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialog", "style"));
        // Back and outside touches cannot close it, so closing is left to the stop listener or to
        // the caller that holds the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String message, View.OnClickListener stopListener) {
        return createDialog(context, message, stopListener);
    }
}
