/*
 * All payment state lives in one singleton's fields: pay overwrites the context, order, session
 * and listeners, and every later callback and page getter reads them, so a second pay call
 * replaces an unfinished one. The order request runs in a BaseResultAsyncTask; onSuccess sends 0
 * and opens the SMS or web page, while onResultFinished and onCancelled end with 1. The pages then
 * report back through onPayResult, onPayPageClosed or onTokenInvalid. Only the paths that go
 * through endPayment give PayCallback its onPayEnd.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.listener.PayCancelListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.pay.net.PayApi;
import com.evdavan.pay.ui.BaseResultAsyncTask;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.PaymentFragment;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;

/**
 * The pay library: holds the app's config, the order being paid, the paying user and the game's
 * listeners. A payment asks the pay server for the order, tells the game 0 (ordered) or 1 (not
 * ordered), opens the page that pays it and ends with 2 (paid) or 3 (not paid).
 */
public final class PaySdk implements AccountManager.PayInterface {

    /**
     * Created eagerly at class load; the private constructor makes it the only instance, so
     * PayBootstrap and the pay pages share the same fields.
     */
    private static final PaySdk INSTANCE = new PaySdk();

    private EvdavanPayConfig config;
    private PayCallback payCallback;
    private UnicomPayParams unicomPayParams;
    private Context appContext;
    private EvdavanOrder order;
    private UserSession userSession;
    private PayCancelListener cancelListener;
    private PayResultListener resultListener;
    private boolean paying;
    private boolean recharge;

    private PaySdk() {
    }

    public static PaySdk getInstance() {
        return INSTANCE;
    }

    @Override
    public void setConfig(EvdavanPayConfig config) {
        this.config = config;
    }

    /**
     * Keeps the order and the user, then places the order in the background and opens the page
     * the pay server's answer names.
     */
    @Override
    public void pay(final Context context, EvdavanOrder order, long userId, String token,
            PayCancelListener cancelListener, PayResultListener resultListener) {
        // The application context is kept rather than the caller's, so onTokenInvalid can still
        // show its toast after the activity that started the payment has gone.
        this.appContext = context.getApplicationContext();
        this.order = order;
        // getAccount, getUserSession and the order getters read these fields without null checks,
        // so they need a pay call to have run first.
        this.userSession = new UserSession(userId, token);
        this.cancelListener = cancelListener;
        this.resultListener = resultListener;
        if (payCallback != null) {
            payCallback.onPayStart();
        }
        // 1 when the device reports a connection, 2 otherwise; the value goes unchanged to
        // requestCharge.
        final int callType = NetworkStatus.getInstance(context).isConnected() ? 1 : 2;
        new BaseResultAsyncTask(context, "正在生成订单...") {
            @Override
            protected Object doInBackground(Object... params) {
                return new PayApi(context).requestCharge(userSession, callType);
            }

            @Override
            protected void onSuccess(StandardBaseResult<?> data) {
                // The cast relies on requestCharge answering with an OrderResult inside the
                // StandardBaseResult.
                OrderResult orderResult = (OrderResult) data.getResult();
                // 0 reaches the game before any page opens; the final 2 or 3 only comes later
                // through onPayResult.
                notifyResult(0);
                // Only payWay 2 goes to the SMS page, with the server's order id; any other value,
                // 1 included, opens the web pay page at the server's forward URL.
                if (orderResult.getPayWay() == OrderResult.PAY_WAY_SMS) {
                    UnicomPayActivity.startUnicomPay(context, orderResult.getOrderId());
                } else {
                    Intent intent = PayActivity.createIntent(context, PaymentFragment.class);
                    intent.putExtra("payType", 1);
                    intent.putExtra("order_forward_url", orderResult.getForwardUrl());
                    context.startActivity(intent);
                }
            }

            @Override
            protected void onResultFinished(StandardBaseResult<?> data) {
                endPayment(1);
            }

            @Override
            protected void onCancelled() {
                endPayment(1);
            }
        }.start();
    }

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    public void initUnicomPayParams(String softCode, String keys, String company, String gameName) {
        unicomPayParams = new UnicomPayParams(softCode, keys, company, gameName);
    }

    public UnicomPayParams getUnicomPayParams() {
        return unicomPayParams;
    }

    /**
     * The pay page or the SMS billing is done: 2 paid, anything else not paid (3).
     */
    public void onPayResult(int code) {
        // For example 2 gives 2, while 0, 1 or -1 all give 3, so the game only ever sees 2 or 3
        // here.
        endPayment(code == 2 ? 2 : 3);
    }

    /**
     * The user left the order's pay page.
     */
    public void onPayPageClosed() {
        // Only the cancel listener hears this; no code goes to the result listener and PayCallback
        // gets no onPayEnd.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * The pay server refused the user's token while placing the order: the order is not placed.
     */
    public void handleInvalidToken() {
        // Same outcome as a failed order request: code 1, then onPayEnd.
        endPayment(1);
    }

    /**
     * The pay page found the user's token refused.
     */
    public void onTokenInvalid() {
        // appContext is the one stored by the last pay call, so this needs a pay call to have run
        // first.
        ToastUtil.showToast(appContext, ResourceHelper.getString2(appContext, "BaseResultAsyncTask_invalid_token"));
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }

    public int getOrientation() {
        return SdkCore.getInstance().getSettings().getScreenOrientation();
    }

    public long getAccount() {
        return userSession.getUserId();
    }

    public boolean isFullScreen() {
        // The config getters need setConfig to have run first; BaseActivity calls this in every
        // onCreate.
        return config.isFullScreen();
    }

    public int getAppId() {
        return config.getAppId();
    }

    public String getAppKey() {
        return config.getAppKey();
    }

    public int getChannelId() {
        return config.getChannelId();
    }

    public float getAmount() {
        return order.getPrice();
    }

    public String getAppOrder() {
        return order.getOrderNo();
    }

    public String getServerId() {
        return order.getServerId();
    }

    public String getExt() {
        return order.getExt();
    }

    public String getProductDesc() {
        return order.getDescription();
    }

    public UserSession getUserSession() {
        return userSession;
    }

    /**
     * Hands the code to the game's result listener.
     */
    private void notifyResult(int code) {
        if (resultListener != null) {
            resultListener.onResult(code);
        }
    }

    /**
     * Hands the payment's last code to the game and tells the callback the payment is over.
     */
    private void endPayment(int code) {
        // The game gets its code before PayCallback hears onPayEnd.
        notifyResult(code);
        if (payCallback != null) {
            payCallback.onPayEnd();
        }
    }

    /**
     * Told when a payment starts and when it ends.
     */
    public interface PayCallback {
        void onPayStart();

        void onPayEnd();
    }
}
