/*
 * Subclasses put their server call in doInBackground and return its StandardBaseResult. start runs
 * it, onPreExecute prepares on the UI thread, and onPostExecute routes the answer through
 * overridable hooks. The hooks are called in the order onPrepare, shouldCancel, dialog, onStart,
 * then onSuccess, onFailure or onNetworkError, then onTaskComplete. Each instance runs once, as
 * any AsyncTask.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Background work whose result is a StandardBaseResult, the sdk twin of the pay library's
 * BaseResultAsyncTask. Before the work it checks the network and may show a loading dialog with
 * the message; afterwards it closes the dialog and routes the result by its code to the hooks the
 * subclasses override: 0 to onSuccess (onResult by default), -1 to onNetworkError, 10004 ends the
 * login, any other code to showError and onFailure (onError by default).
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {

    private static final String TAG = "BackgroundTask";

    private final Context context;
    private final String message;
    private final boolean showLoading;
    private Dialog loadingDialog;
    /**
     * Set in onPostExecute before checkResultError runs, because that check and its overrides read
     * this field, not the raw response.
     */
    private StandardBaseResult<?> result;

    public BackgroundTask(Context context, String message) {
        this(context, message, true);
    }

    public BackgroundTask(Context context, String message, boolean showLoading) {
        this.context = context;
        this.message = message;
        this.showLoading = showLoading;
    }

    /**
     * Runs on the thread pool, so several tasks can work side by side.
     */
    public final void start() {
        // Like execute, this must be called on the UI thread and only once per instance; a second
        // call throws IllegalStateException.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected final void onPreExecute() {
        onPrepare();
        // When shouldCancel returns true, neither the dialog nor onStart runs. A cancelled
        // AsyncTask gets onCancelled, not onPostExecute, so no routing hook and no onTaskComplete
        // follow.
        if (shouldCancel()) {
            return;
        }
        // The dialog needs both showLoading and a non-empty message; the two-argument constructor
        // asks for it.
        if (showLoading && !TextUtils.isEmpty(message)) {
            loadingDialog = DialogUtil.createDialog(context, message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog cancels the task. The running work is interrupted if it
                    // can be, and only onCancelled follows.
                    dismissDialog();
                    cancel(true);
                }
            });
            loadingDialog.show();
        }
        onStart();
    }

    @Override
    protected final void onPostExecute(Object response) {
        // Closed first, so a hook that shows its own dialog or toast is not hidden under it.
        dismissDialog();
        result = response instanceof StandardBaseResult ? (StandardBaseResult<?>) response : null;
        // A non-null response of another type goes to onException and is not routed. A null
        // response leaves result null, so checkResultError is true and no hook runs.
        if (response != null && result == null) {
            LogUtil2.warn(TAG, "not a StandardBaseResult: " + response);
            onException();
        } else if (!checkResultError()) {
            switch (result.getCode()) {
                case 0:
                    onSuccess(result);
                    break;
                case -1:
                    onNetworkError();
                    break;
                // 10004 shows a toast, logs out and then calls onFailure. It skips showError, so
                // the server's own message is not shown.
                case 10004:
                    ToastUtil.show(context, "本次登录失效，请重新登录！");
                    AccountManager.getInstance().logout(context);
                    onFailure(result);
                    break;
                default:
                    showError(result);
                    onFailure(result);
                    break;
            }
        }
        // Runs after every result delivered here, whatever branch was taken, but not after a
        // cancel.
        onTaskComplete();
    }

    @Override
    protected void onCancelled() {
        // Cancelled tasks end here: the dialog closes and no other hook runs.
        dismissDialog();
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * First step before the work, on the calling thread.
     */
    protected void onPrepare() {
    }

    /**
     * Called once the task is sure to run, after the loading dialog shows.
     */
    protected void onStart() {
    }

    /**
     * Returns true when the task must not run; by default when the connection check fails.
     */
    protected boolean shouldCancel() {
        // Subclasses can override this to skip the network check or add their own conditions.
        return checkConnection();
    }

    /**
     * Offline, cancels the task, reports onNetworkError and returns true.
     */
    protected boolean checkConnection() {
        // NetworkStatus decides what counts as connected. Offline, the task is cancelled before
        // doInBackground starts and onNetworkError shows its toast.
        if (!NetworkStatus.getInstance(context).isConnected()) {
            cancel(true);
            onNetworkError();
            return true;
        }
        return false;
    }

    /**
     * Returns true when there is no result to route: the work gave back nothing.
     */
    protected boolean checkResultError() {
        // Overrides can reject more results. The switch below still calls result.getCode(), so an
        // override must return true whenever result is null.
        return result == null;
    }

    /**
     * Subclasses override either this or onResult; overriding this one replaces the call to
     * onResult.
     */
    protected void onSuccess(StandardBaseResult<?> result) {
        onResult(result);
    }

    /**
     * Likewise for onError: overriding onFailure replaces the call to onError.
     */
    protected void onFailure(StandardBaseResult<?> result) {
        onError(result);
    }

    protected void onResult(StandardBaseResult<?> result) {
    }

    protected void onError(StandardBaseResult<?> result) {
    }

    /**
     * Shows the server's message for a failed call, when it gave one.
     */
    protected void showError(StandardBaseResult<?> result) {
        // Nothing is shown when the server sent no message or an empty one.
        if (!TextUtils.isEmpty(result.getMessage())) {
            ToastUtil.show(context, result.getMessage());
        }
    }

    protected void onNetworkError() {
        // Shared by the offline check and a -1 result; subclasses can override it to replace the
        // toast.
        ToastUtil.show(context, "网络连接失败，请稍后再试！");
    }

    /**
     * The work gave back something that is not a server answer.
     */
    protected void onException() {
    }

    /**
     * Last step after every finished run, routed or not.
     */
    protected void onTaskComplete() {
    }
}
