package com.tortatix.sdk.core.open;

import android.app.Activity;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the host core SDK's channel base. The game loads a channel by class name with its
 * Activity and listener, then calls init, login, pay, logout, the float view and the lifecycle
 * calls; each goes to the channel's hook. The channel reads its config through getConfigReader
 * and reports every result, which goes on to the game's listener.
 */
public abstract class SDKBase {

    private Activity activity;
    private SDKInterface.ResultListener listener;
    private String commonOrderId;

    /**
     * Loads the channel class the game names and binds it to the game's Activity and listener.
     */
    public static SDKBase load(String className, Activity activity, SDKInterface.ResultListener listener)
            throws ReflectiveOperationException {
        SDKBase sdk = (SDKBase) Class.forName(className).getDeclaredConstructor().newInstance();
        sdk.activity = activity;
        sdk.listener = listener;
        return sdk;
    }

    public void init() {
        initImpl();
    }

    public void login() {
        doLoginImpl();
    }

    /**
     * Gives the order the core's own order number, then hands it to the channel.
     */
    public void pay(OrderParams orderParams) {
        commonOrderId = UUID.randomUUID().toString().replace("-", "");
        doPayImpl(orderParams);
    }

    public void logout() {
        doLogoutImpl();
    }

    public void showFloatView() {
        showFloatViewImpl();
    }

    public void dismissFloatView() {
        dismissFloatViewImpl();
    }

    public void onPause(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onStop(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    public void onResume(SDKInterface.CompleteCallBack callBack) {
        callBack.onComplete();
    }

    /**
     * The core's number of the order being paid.
     */
    public String getCommonOrderId() {
        return commonOrderId;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected HashMap<String, Param> getInitConfig() {
        return getConfigReader().readInitConfig();
    }

    protected HashMap<String, Param> getLoginConfig() {
        return getConfigReader().readLoginConfig();
    }

    protected void initSucceed(String message) {
        listener.onResult("initSucceed", message);
    }

    protected void loginSucceed(String message) {
        listener.onResult("loginSucceed", message);
    }

    protected void loginFailed(String message) {
        listener.onResult("loginFailed", message);
    }

    protected void loginCancelled() {
        listener.onResult("loginCancelled", null);
    }

    protected void logoutSucceed() {
        listener.onResult("logoutSucceed", null);
    }

    protected void payOrdered(String message) {
        listener.onResult("payOrdered", message);
    }

    protected void paySucceed(String message) {
        listener.onResult("paySucceed", message);
    }

    protected void payFailed(String message) {
        listener.onResult("payFailed", message);
    }

    protected abstract String getVersion();

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    protected abstract void doLogoutImpl();

    protected abstract FloatViewItem[] getFloatViewItemImpl();

    protected abstract void showFloatViewImpl();

    protected abstract void dismissFloatViewImpl();
}
