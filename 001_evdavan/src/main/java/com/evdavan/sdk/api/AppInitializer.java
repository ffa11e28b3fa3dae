/*
 * Sets up the SDK when the host app starts. initAppInfo checks the context and registers the app
 * ids with AccountManager. It builds a full-screen pay configuration and a pay callback, then
 * initializes device reporting, crash handling, the cache, the database path, the float window and
 * the plugins, in that order. When the network is available it starts two background tasks: one
 * fetches the notice text and shows it in a dialog, and the other stores the float window URL in
 * the static FloatView.floatUrl. The pay callback hides the float window while a payment runs and
 * shows it again afterwards only if an account is logged in.
 */
package com.evdavan.sdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.pay.PayBootstrap;
import com.evdavan.pay.PaySdk;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.StorageUtils;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.DatabaseConfig;
import com.evdavan.sdk.diagnostics.CrashHandler;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.datacache.CacheManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.umeng.UmengAnalytics;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 劳虎平台应用初始化，用于特定初始化集成，用于应用初始化时调用操作
 */
public final class AppInitializer implements AppInitContract {
    @Override
    public final void initAppInfo(final Context context, int appId, String appKey, int channelId) {
        // A null context is rejected at once because every later step needs it. A non-positive
        // channelId only triggers a warning toast, and initialization still goes on with that
        // value.
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }

        if (channelId <= 0) {
            ToastUtil.show(context, ResourceHelper.getString2(context, "init_toast"));
        }

        // Runs before the pay setup below, which reaches the pay API through this same
        // AccountManager singleton.
        AccountManager.getInstance().init(context, appId, appKey, channelId);
        new PayBootstrap();
        // The pay config gets the same appId, appKey and channelId that were given to
        // AccountManager, and it always requests full screen.
        EvdavanPayConfig config = new EvdavanPayConfig();
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setChannelId(channelId);
        config.setFullScreen(true);
        AccountManager.getInstance().getPayApi().setConfig(config);
        ((PaySdk) AccountManager.getInstance().getPayApi()).setPayCallback(new PaySdk.PayCallback() {
            @Override
            public void onPayStart() {
                EvdavanPlatform.getInstance().stopFloatView(context, false);
            }

            @Override
            public void onPayEnd() {
                // The float window comes back only when an account is logged in, so a payment made
                // with no account leaves it hidden. AccountManager is told the payment finished in
                // both cases.
                if (EvdavanPlatform.getInstance().getCurrentAccount(context) != null) {
                    EvdavanPlatform.getInstance().startFloatView(context);
                }

                AccountManager.getInstance().notifyPayFinished(context);
            }
        });

        // Device info is initialized before the "start" report and the upload of pending logs,
        // which both go through the same singleton.
        DeviceInfoCollector.getInstance().init(context);
        DeviceInfoCollector.getInstance().reportInfo(context, "start");
        DeviceInfoCollector.getInstance().uploadPendingLogs(context);

        CrashHandler.getInstance().init(context);

        // Cache初始化
        CacheManager.init(context);

        // 数据库初始化
        DatabaseConfig.setDatabaseName(StorageUtils.getStoragePath(context));

        FloatWindowManager.getInstance().init(context);

        AccountManager.getInstance().initPlugins(context);

        // 消息弹窗
        if (NetworkStatus.getInstance(context).isNetworkAvailable()) {
            // The network check runs again before each task. Each task starts only if a connection
            // exists at that moment, and nothing retries later.
            new MessageDialogTask(context).execute();
        }
        if (NetworkStatus.getInstance(context).isNetworkAvailable()) {
            new FloatInfoTask(context).execute();
        }

        //友盟统计
        UmengAnalytics.getInstance().init(context);
    }

    /**
     * 获取悬浮窗URL
     * Fetches the float window URL into the static FloatView.floatUrl. Errors are ignored, so the
     * previous URL stays in place.
     */
    final class FloatInfoTask extends BackgroundTask {

        private Context context;

        public FloatInfoTask(Context context) {
            super(context, "", false);
            this.context = context;
        }

        @Override
        protected void onError(StandardBaseResult<?> standardBaseResult) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(context).getFloatUrl();
        }

        @Override
        protected void onResult(StandardBaseResult<?> standardBaseResult) {
            // The cast requires the result payload to be a String. Being static, the new value
            // replaces the URL for every user of FloatView in the process.
            FloatView.floatUrl = (String) standardBaseResult.getResult();
        }
    }

    /**
     * 公告获取
     * Shows the notice in a non-cancelable dialog that only the confirm button closes.
     */
    final class MessageDialogTask extends BackgroundTask {

        private Dialog dialog;
        private Context context;

        public MessageDialogTask(Context context) {
            super(context, "", false);
            this.context = context;
        }

        @Override
        protected void onError(StandardBaseResult<?> standardBaseResult) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(context).getNotice();
        }

        @Override
        protected void onResult(StandardBaseResult<?> standardBaseResult) {
            // The dialog is built only once per task instance. Any later onResult call just shows
            // it again if it is hidden.
            if (dialog == null) {
                String content = (String) standardBaseResult.getResult();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the notice also calls cancel(true) on this task.
                        dialog.dismiss();
                        cancel(true);
                    }
                };
                View view = LayoutInflater.from(context)
                        .inflate(ResourceHelper.getResourceId(context, "lib_message_dialog", "layout"), null);
                view.findViewById(ResourceHelper.getResourceId(context, "confirm", "id")).setOnClickListener(listener);
                ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "message", "id"))).setText(content);
                Dialog messageDialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialog", "style"));
                messageDialog.setCancelable(false);
                messageDialog.setContentView(view);
                WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                DisplayMetrics display = context.getResources().getDisplayMetrics();
                // Landscape uses a fixed 380 dp width, while portrait takes the smaller of the
                // screen width and 340 dp. For example, a 720 px wide screen where 340 dp converts
                // to 1020 px gives 720 px.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = DensityUtil.dip2px(context, 380);
                } else {
                    lp.width = Math.min(display.widthPixels, DensityUtil.dip2px(context, 340));
                }
                messageDialog.getWindow().setAttributes(lp);
                dialog = messageDialog;
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
