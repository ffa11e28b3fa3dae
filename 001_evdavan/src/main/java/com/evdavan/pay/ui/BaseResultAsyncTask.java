/*
 * Runs a network request in the background behind an optional blocking loading dialog, then routes
 * the StandardBaseResult it returns to subclass hooks by result code. start picks the executor,
 * and onPreExecute checks connectivity: when offline it cancels and shows a toast, otherwise it
 * builds and shows the dialog. Subclasses supply doInBackground. onPostExecute closes the dialog
 * and dispatches on the code to onSuccess, onResultFinished, a toast, or the SDK's invalid-token
 * handling.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.PaySdk;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Raw AsyncTask type: doInBackground's Object result is cast to StandardBaseResult in
 * onPostExecute, so it must return that type or null.
 */
public abstract class BaseResultAsyncTask extends AsyncTask {

    public static final String TAG = BaseResultAsyncTask.class.getSimpleName();

    /**
     * Used for toasts, resources and the dialog; when null, onPostExecute closes the dialog and
     * then reports nothing.
     */
    private Context context;

    /**
     * When false, onPreExecute never builds or shows the dialog.
     */
    private boolean showLoading;

    private String message;

    /**
     * Built on the first onPreExecute that needs it; closed by onPostExecute or by the stop icon.
     */
    private Dialog loadingDialog;

    /**
     * Shows the loading dialog by default.
     */
    public BaseResultAsyncTask(Context context, String message) {
	this(context, message, true);
    }

    public BaseResultAsyncTask(Context context, String message, boolean showLoading) {
	this.context = context;
	this.message = message;
	this.showLoading = showLoading;
    }

    /**
     * Runs only for code 0.
     */
    protected void onSuccess(final StandardBaseResult<?> data) {
    }

    /**
     * Runs for code -1, code 1 and any code other than 0 and 10004; never for a null result.
     */
    protected void onResultFinished(final StandardBaseResult<?> data) {
    }

    protected void showNetworkError() {
	ToastUtil.showToast(context, "发生错误，请检查网络，或重新启动游戏！");
    }

    protected static void reset() {
    }

    /**
     * Shows the server's message only when there is one; a null result or an empty message shows
     * nothing.
     */
    protected void showResultMessage(final StandardBaseResult<?> data) {
	if (data != null && !TextUtils.isEmpty(data.getMessage())) {
	    ToastUtil.showToast(context, data.getMessage());
	}
    }

    /**
     * executeOnExecutor exists from API 11; the thread pool lets several tasks run at once instead
     * of queuing on execute's default serial executor.
     */
    public final void start() {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} else {
	    this.execute();
	}
    }

    @Override
    protected void onPostExecute(Object result) {
	// Throws ClassCastException if doInBackground returned anything other than a
	// StandardBaseResult or null.
	StandardBaseResult data = (StandardBaseResult) result;
	// Dismissing before any other check closes the dialog on every path, including a null context.
	if (loadingDialog != null && loadingDialog.isShowing()) {
	    loadingDialog.dismiss();
	}
	if (context == null)
	    return;
	// A null result gets the generic network toast and neither hook runs.
	if (data == null) {
	    showNetworkError();
	} else {
	    switch (data.getCode()) {
		case -1: // network error

		    LogUtil2.log(TAG, "HttpResponseCode.NETWORK_ERROR");
		    ToastUtil.showToast(context, ResourceHelper.getString2(context, "BaseResultAsyncTask_netword_error"));
		    onResultFinished(data);
		    break;
		case 0: // succeed
		    LogUtil2.log(TAG, "HttpResponseCode.SUCCEED");
		    onSuccess(data);
		    break;
		case 1: // failed
		    LogUtil2.log(TAG, "HttpResponseCode.FAILED");
		    showResultMessage(data);
		    onResultFinished(data);
		    break;
		// Neither hook runs here, so a subclass waiting on onResultFinished gets no call for code
		// 10004.
		case 10004: // invalid token
		    ToastUtil.showToast(context, ResourceHelper.getString2(context, "BaseResultAsyncTask_invalid_token"));
		    PaySdk.getInstance().handleInvalidToken();
		    break;
		// Any other code, such as 10001, is handled exactly like code 1.
		default:
		    LogUtil2.log(TAG, "HttpResponseCode.default");
		    showResultMessage(data);
		    onResultFinished(data);
		    break;
	    }
	}
    }

    @Override
    protected void onPreExecute() {
	if (context == null) {
	    cancel(true);
	}

	boolean networkError = false;
	NetworkStatus networkStatus = NetworkStatus.getInstance(context);

	// Cancelling here means onCancelled runs instead of onPostExecute, and no dialog is shown;
	// the network toast tells the player.
	if (!networkStatus.isNetworkAvailable()) {
	    networkError = true;
	    cancel(true);
	    showNetworkError();
	}

	if (!networkError && showLoading) {
	    if (loadingDialog == null) {
		// The dialog is not cancelable, so this stop icon is the only way to close it early; it
		// must dismiss the dialog itself because a cancelled task gets onCancelled instead of
		// onPostExecute.
		View.OnClickListener stopListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			loadingDialog.dismiss();
			cancel(true);
			reset();
		    }
		};
		View view = LayoutInflater.from(context)
			.inflate(ResourceHelper.getResourceId(context, "pay_dialog_loading", "layout"), null);
		view.findViewById(ResourceHelper.getResourceId(context, "stop_icon", "id")).setOnClickListener(stopListener);
		((TextView) view.findViewById(ResourceHelper.getResourceId(context, "message", "id"))).setText(message);
		((ImageView) view.findViewById(ResourceHelper.getResourceId(context, "progress_icon", "id")))
			.startAnimation(AnimationUtils.loadAnimation(context,
				ResourceHelper.getResourceId(context, "pay_loading_animation", "anim")));
		Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "PayLoadingDialog", "style"));
		// Back key presses leave the dialog up until the result arrives or the stop icon is
		// tapped.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER_HORIZONTAL;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// 380dp wide in landscape, at most the screen width in portrait
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    attributes.width = DensityUtil.dip2px(context, 380);
		} else {
		    // If dip2px(380) gives 760 and the portrait screen is 720 pixels wide, the dialog is
		    // 720 pixels wide.
		    attributes.width = Math.min(displayMetrics.widthPixels, DensityUtil.dip2px(context, 380));
		}
		dialog.getWindow().setAttributes(attributes);
		loadingDialog = dialog;
	    }
	    // Skips show when the dialog is already up.
	    if (loadingDialog != null && !loadingDialog.isShowing()) {
		loadingDialog.show();
	    }
	}
    }

}
