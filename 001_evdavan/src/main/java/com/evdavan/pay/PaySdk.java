package com.evdavan.pay;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.listener.PayCancelListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.AccountManager;

/**
 * throw new UnsupportedOperationException("scaffold"); the pay library
 */
public final class PaySdk implements AccountManager.PayInterface {

    public static PaySdk getInstance() {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void setConfig(EvdavanPayConfig config) {
        throw new UnsupportedOperationException("scaffold");
    }

    @Override
    public void pay(Context context, EvdavanOrder order, long userId, String token,
            PayCancelListener cancelListener, PayResultListener resultListener) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setPayCallback(PayCallback callback) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void initUnicomPayParams(String softCode, String keys, String company, String gameName) {
        throw new UnsupportedOperationException("scaffold");
    }

    public UnicomPayParams getUnicomPayParams() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onPayResult(int code) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onPayPageClosed() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void handleInvalidToken() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void onTokenInvalid() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setPaying(boolean paying) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setRecharge(boolean recharge) {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getOrientation() {
        throw new UnsupportedOperationException("scaffold");
    }

    public long getAccount() {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getAppId() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getAppKey() {
        throw new UnsupportedOperationException("scaffold");
    }

    public int getChannelId() {
        throw new UnsupportedOperationException("scaffold");
    }

    public float getAmount() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getAppOrder() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getServerId() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getExt() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getProductDesc() {
        throw new UnsupportedOperationException("scaffold");
    }

    public UserSession getUserSession() {
        throw new UnsupportedOperationException("scaffold");
    }

    public interface PayCallback {
        void onPayStart();

        void onPayEnd();
    }
}
