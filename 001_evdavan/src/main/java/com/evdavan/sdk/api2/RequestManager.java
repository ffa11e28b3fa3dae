/*
 * Runs the network call described by a Request off the UI thread and reports the outcome through
 * its callback and toasts. request checks connectivity and starts an ApiTask. Its base LoadingTask
 * calls onStart and may show a cancellable dialog. ApiTask calls the request's provider in the
 * background, then on the UI thread closes the dialog and branches on the result code. When a task
 * started by request finishes with a non-null result, the callback sees onStart, then at most one
 * of onSuccess or onRetry, then onComplete.
 */
package com.evdavan.sdk.api2;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

public class RequestManager {

	private static final String TAG = RequestManager.class.getSimpleName();
	
	/**
	 * Built when the class loads, so getInstance needs no locking.
	 */
	private static final RequestManager instance = new RequestManager();
	
	public static final RequestManager getInstance() {
		return instance;
	}

	private RequestManager() {
	}

	public final void request(Context context, Request request) {

		// Throws on a null context or request. Offline, no task starts and the callback only
		// receives onNoNetwork.
		if (context == null || request == null) {
			throw new IllegalArgumentException("params is null");
		}
		
		if (!NetworkStatus.getInstance(context).isConnected()) {
			if (request.getCallback() != null) {
				request.getCallback().onNoNetwork();
			}
			return;
		}

		ApiTask task = new ApiTask(context, request);
		task.start();
	}
	
	// 网络请求任务层
	public final class ApiTask extends LoadingTask {

		public ApiTask(Context context, Request request) {
			super(context, request);
		}

		@Override
		protected final Object doInBackground(Object... params) {

			StandardBaseResult<?> result = null;

			if (request.getProvider() != null) {
				ResultProvider provider = (ResultProvider) request.getProvider();
				result = provider.fetchResult();
			}

			// Without a provider the result stays null, which onPostExecute treats as a network
			// error.
			return result;
		}

		@Override
		protected final void onPostExecute(Object response) {

			// Closed first so the dialog goes away on every path below, including the early
			// returns.
			dismissDialog();

			if (context == null) {
				return;
			}

			// A null response toasts and calls onRetry but returns before onComplete.
			if (response == null) {
				showNetworkError();
				return;
			}

			StandardBaseResult<?> result = (StandardBaseResult<?>) response;
			// 按服务端返回码分别处理
			switch (result.getCode()) {
			case -1:
				LogUtil2.info(TAG, "HttpResponseCode.NETWORK_ERROR");
				showNetworkError();
				break;
			case 0:
				LogUtil2.info(TAG, "HttpResponseCode.SUCCEED");
				if (request.getCallback() != null) {
					((ResultCallback) request.getCallback()).onSuccess(result);
				}
				break;
			case 1:
				LogUtil2.info(TAG, "HttpResponseCode.FAILED");
				handleFailure(result);
				break;
			case 10004:
				LogUtil2.info(TAG, "HttpResponseCode.INVALID_TOKEN");
				ToastUtil.show(context, "本次登录失效，请重新登录！");
				AccountManager.getInstance().logout(context);
				break;
			default:
				LogUtil2.info(TAG, "HttpResponseCode.default");
				handleFailure(result);
				break;
			}
			// Follows every code branch, failures and logout included.
			if (request.getCallback() != null) {
				request.getCallback().onComplete();
			}
		}

		private void handleFailure(StandardBaseResult<?> result) {
			// 显示错误提示
			if (result != null && !TextUtils.isEmpty(result.getMessage())) {
				ToastUtil.show(context, result.getMessage());
			}
		}
	}
	
	/**
	 * Every method is a no-op, so a caller can override only the events it needs.
	 */
	public static class EmptyCallback implements ResultCallback {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(StandardBaseResult response) {
		}

		@Override
		public void onNoNetwork() {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete() {
		}

		@Override
		public void onRetry() {
		}
	}

	/**
	 * 代理回调接口
	 */
	public interface ResultCallback extends Callback {

		void onSuccess(StandardBaseResult response);
	}

	public interface Callback {

		void onStart();

		void onNoNetwork();

		void onCancel();

		void onComplete();

		void onRetry();
	}

	public interface ResultProvider extends Tag {

		StandardBaseResult fetchResult();
	}

	public interface Tag {
	}

	// http请求任务层
	public abstract class LoadingTask extends AsyncTask<Object, Object, Object> {

		private Dialog loadingDialog;

		protected Context context;
		protected RequestBase request;

		public LoadingTask(Context context, RequestBase request) {
			this.context = context;
			this.request = request;
		}

		@Override
		protected void onPreExecute() {

			// Every started request first sends onStart to the callback, before the
			// dialog opens.
			if (request.getCallback() != null) {
				request.getCallback().onStart();
			}

			if (!TextUtils.isEmpty(request.getLoadingMessage())) {
				// The dialog is built once per task with the loading message. Tapping its button
				// closes it, cancels the task and calls onCancel.
				if (loadingDialog == null) {
					loadingDialog = DialogUtil.createDialog(context, request.getLoadingMessage(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissDialog();
							// cancel(true) may interrupt the background fetch, and a cancelled
							// AsyncTask skips onPostExecute, so this path gives onCancel but never
							// onComplete.
							cancel(true);
							if (request.getCallback() != null) {
								request.getCallback().onCancel();
							}
						}
					});
				}
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		}

		/**
		 * Does nothing without a showing dialog, so both the cancel button and onPostExecute can
		 * call it.
		 */
		protected final void dismissDialog() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		protected final void showNetworkError() {
			ToastUtil.show(context, "网络连接失败，请稍后再试！");
			if (request.getCallback() != null) {
				request.getCallback().onRetry();
			}
		}

        /**
         * From Honeycomb on, execute() would run requests one at a time, so the thread pool
         * executor lets them overlap.
         */
        public final void start() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }
	}
}
