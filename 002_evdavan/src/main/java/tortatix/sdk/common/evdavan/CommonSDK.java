/*
 * Bridges the core SDK's lifecycle onto EvdavanPlatform. initImpl configures the platform from the
 * init config, then reports initSucceed. doLoginImpl starts the platform login chosen by
 * loginType. The shared mOnLoginListener takes each result and, on success, sends the platform uid
 * and token to the core login; loginSucceed or loginFailed is reported only after that step.
 * doPayImpl builds an EvdavanOrder from the order params and the common order id, then maps the
 * platform's pay codes onto ordered, succeeded and failed callbacks. The float view hooks and
 * onStop/onResume stop or restart the platform float window.
 */
package tortatix.sdk.common.evdavan;

import android.app.Activity;
import android.util.Log;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.FloatView;
import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.BaseOrderParams;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.task.LoginTask;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;
import com.tortatix.sdk.core.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tortatix.sdk.common.evdavan.params.CommonLoginParams;

/**
 * Channel adapter that maps the core SDK's init, login, pay, logout and float view hooks onto
 * EvdavanPlatform. getChannelId reports 9, but the login request carries evdavan_channelId from the
 * init config.
 */
public final class CommonSDK extends SDKBase {

    private static final String TAG = CommonSDK.class.getName();
    private static final String CHANNEL_NAME = "evdavan";
    private static final String VERSION = "3.0.1";
    private static final int CHANNEL_ID = 9;
    /**
     * One listener instance is passed to every platform login entry, so every login result comes
     * back through finishLoginProgress, and so do platform logouts signalled by code 5.
     */
    private EvdavanPlatform.OnLoginListener mOnLoginListener = new EvdavanPlatform.OnLoginListener() {

        @Override
        public void finishLoginProgress(int code) {
            // The log tags map 1 to success, 2 to failure, 3 to cancel, 4 to hidden and 5 to
            // logout. Any other code is only logged and fires no core callback, so the login in
            // progress never gets a result.
            switch (code) {
                case 1:
                    onEvdavanLoginSucceed();
                    break;
                case 3:
                    Log.d(TAG, "PLATFORM_LOGIN_CANCEL");
                    loginCancelled();
                    break;
                case 2:
                    loginFailed("PLATFORM_LOGIN_FAIL");
                    Log.d(TAG, "PLATFORM_LOGIN_FAIL");
                    break;
                case 5:
                    Log.d(TAG, "PLATFORM_LOGOUT");
                    logoutSucceed();
                    break;
                case 4:
                    Log.d(TAG, "PLATFORM_HIDDEN");
                    // the login status is queried but no status is acted on
                    EvdavanPlatform.getInstance().getLoginStatus(getActivity());
                    break;
                default:
                    Log.d(TAG, "PLATFORM_LOGIN_ERROR_CODE: " + code);
                    break;
            }
        }

        // A platform success is not yet a core login: the account's uid and token go to the core
        // server login, and loginSucceed fires only from that call's succeed callback.
        private void onEvdavanLoginSucceed() {
            long uid = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getUserId();
            String token = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getToken();
            LogUtil.d(TAG, " uid:" + uid);
            CommonLoginParams loginParams = new CommonLoginParams();
            loginParams.setBasicParams(String.valueOf(uid), token);
            // The channel id sent here comes from the init config, not CHANNEL_ID; an
            // evdavan_channelId of 12 sends channelId "12", while getChannelId still returns 9.
            loginParams.setChannelId(getInitConfig().get("evdavan_channelId").getIntValue());
            LogUtil.d(TAG, " loginParams:" + loginParams);
            // Set on every login, before loginCommonSDK, so the value is in place when the core
            // login runs.
            SDKCoreFacade.getInstance().setLoginSchemeVersion("2");
            SDKCoreFacade.getInstance().loginCommonSDK(getActivity(), loginParams, new LoginTask.LoginCallBack() {
                @Override
                public void succeed(String message) {
                    Log.d(TAG, "login evdavan succeed, msg:" + message);
                    // The guest-account check runs after the core login succeeds and before
                    // loginSucceed is reported.
                    EvdavanPlatform.getInstance().checkGuestAccount(getActivity());
                    loginSucceed(message);
                }

                @Override
                public void failed(String message) {
                    Log.d(TAG, "login evdavan failed, msg:" + message);
                    loginFailed(message);
                }
            });
        }
    };

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected ConfigReader getConfigReader() {
        return new CommonConfigReader(getActivity());
    }

    /**
     * Each key is read with HashMap.get and dereferenced at once, so a missing key throws before
     * initSucceed is reported. initAppInfo runs before the other platform setters.
     */
    private void initEvdavan(Activity activity) {
        HashMap<String, Param> initParams = getInitConfig();
        int appId = initParams.get("evdavan_appId").getIntValue();
        String appKey = initParams.get("evdavan_appKey").getStringValue();
        int channelId = initParams.get("evdavan_channelId").getIntValue();
        EvdavanPlatform.getInstance().initAppInfo(activity, appId, appKey, channelId);
        EvdavanPlatform.getInstance().setScreenOrientation(initParams.get("orientation").getIntValue());
        EvdavanPlatform.getInstance().setFullScreen(initParams.get("fullScreen").getBooleanValue());
        EvdavanPlatform.getInstance().initWeixin(activity, initParams.get("shareWeiXin").getStringValue());
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(
                activity, initParams.get("openWifiLock").getBooleanValue()
        );

        // unicom_softCode is read as an int and turned back into text, so a value of 7 is passed
        // as "7".
        String softCode = String.valueOf(initParams.get("unicom_softCode").getIntValue());
        String keys = initParams.get("unicom_keys").getStringValue();
        String company = initParams.get("unicom_company").getStringValue();
        String gameName = initParams.get("unicom_gameName").getStringValue();
        EvdavanPlatform.getInstance().initUnicomPayParams(softCode, keys, company, gameName);

        // Init is reported as succeeded as soon as every platform call above has returned; nothing
        // here waits on a platform callback.
        initSucceed("initSucceed");
    }

    @Override
    protected void initImpl() {
        initEvdavan(getActivity());
    }

    /**
     * Returns a one-field JSON text, so channelId "12" gives {"channelId":"12"}. If put throws,
     * the trace is printed and "{}" is returned.
     */
    private String getExtraJson(String channelId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelId", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * loginType picks the platform entry: 0 calls loginForGame, 1 doTortatixLogin, 2 doEvdavanLogin.
     * Any other value starts no login, and no login callback ever fires.
     */
    private void evdavanLogin(Activity activity) {
        HashMap<String, Param> loginConfig = getLoginConfig();
        int loginType = loginConfig.get("loginType").getIntValue();
        Log.d(TAG, "loginType:" + loginType);
        switch (loginType) {
            case 0:
                EvdavanPlatform.getInstance().loginForGame(activity, this.mOnLoginListener);
                break;
            case 1:
                EvdavanPlatform.getInstance().doTortatixLogin(activity, this.mOnLoginListener);
                break;
            case 2:
                EvdavanPlatform.getInstance().doEvdavanLogin(activity, this.mOnLoginListener);
                break;
        }

    }

    @Override
    protected void doLoginImpl() {
        evdavanLogin(getActivity());
    }

    /**
     * Copies price, description, server id and ext. The order number is left to the caller, which
     * sets it from getCommonOrderId.
     */
    private EvdavanOrder getEvdavanOrder(BaseOrderParams params) {
        EvdavanOrder evdavanOrder = new EvdavanOrder();
        evdavanOrder.setPrice(params.getPrice());
        evdavanOrder.setDescription(params.getProductDesc());
        evdavanOrder.setServerId(params.getServerId());
        evdavanOrder.setExt(params.getExt());
        return evdavanOrder;
    }

    private void evdavanPay(BaseOrderParams params) {
        EvdavanOrder evdavanOrder = getEvdavanOrder(params);
        evdavanOrder.setOrderNo(getCommonOrderId());
        // Code 0 means only that the order was placed, so it reports payOrdered; success is code
        // 2. Codes 1 and 3 and any unknown code all report payFailed, and an unknown code carries
        // its number, so 7 gives "error code: 7".
        EvdavanPlatform.getInstance().payment(evdavanOrder, getActivity(), new EvdavanPlatform.OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        payOrdered("PLATFORM_ORDER_SUCCESS");
                        Log.d(TAG, "下单成功");
                        break;
                    case 1:
                        payFailed("PLATFORM_ORDER_FAIL");
                        Log.d(TAG, "下单失败");
                        break;
                    case 2:
                        paySucceed("PLATFORM_ORDER_PAY_SUCCESS");
                        Log.d(TAG, "支付成功");
                        break;
                    case 3:
                        payFailed("PLATFORM_ORDER_PAY_FAIL");
                        Log.d(TAG, "支付失败");
                        break;
                    default:
                        payFailed("error code: " + code);
                        Log.d(TAG, "error code: " + code);
                        break;
                }
            }

        });
    }

    @Override
    protected void doPayImpl(OrderParams orderParams) {
        // The order params reach the platform only through the BaseOrderParams getters used in
        // getEvdavanOrder.
        evdavanPay(orderParams);
    }

    @Override
    protected void doLogoutImpl() {
        // Logout is reported as soon as the platform call returns; logouts the platform starts
        // itself arrive as code 5 in mOnLoginListener.
        EvdavanPlatform.getInstance().logoutAccount(getActivity());
        logoutSucceed();
    }

    @Override
    protected FloatViewItem[] getFloatViewItemImpl() {
        // No core float view items are supplied here; the platform float window is shown by
        // showFloatViewImpl.
        return null;
    }


    @Override
    protected void showFloatViewImpl() {
        HashMap<String, Param> initConfig = getInitConfig();

        // A floatLocation of 0 puts the window on the left; any other value, such as 1, puts it on
        // the right. floatLocationY is passed unchanged to startFloatView.
        int location = initConfig.get("floatLocation").getIntValue();
        float locationY = initConfig.get("floatLocationY").getFloatValue();
        FloatView.Direction direction = FloatView.Direction.LEFT;
        if (location != 0) {
            direction = FloatView.Direction.RIGHT;
        }
        EvdavanPlatform.getInstance().startFloatView(getActivity(), direction, locationY);
    }

    @Override
    protected void dismissFloatViewImpl() {
        // Dismiss passes true to stopFloatView, while onStop passes false for the same call.
        EvdavanPlatform.getInstance().stopFloatView(getActivity(), true);
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack callBack) {
        // Only delegates; the float window keeps running on pause and is stopped in onStop.
        super.onPause(callBack);
    }

    @Override
    public void onStop(SDKInterface.CompleteCallBack callBack) {
        super.onStop(callBack);
        EvdavanPlatform.getInstance().stopFloatView(getActivity(), false);
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack callBack) {
        super.onResume(callBack);
        // The window is restarted with the one-argument startFloatView, so the configured side and
        // floatLocationY are not passed again here.
        EvdavanPlatform.getInstance().startFloatView(getActivity());
    }
}
