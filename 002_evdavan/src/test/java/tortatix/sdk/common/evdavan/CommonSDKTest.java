/*
 * Exercises CommonSDK end to end against the platform server that the base test case provides.
 * Each test calls init first, then one entry point: login, pay, logout or the float view. It then
 * checks two things: the strings the core reported to the game, which results holds in arrival
 * order as "result:message", and the state of the platform singletons AccountManager,
 * EvdavanPlatform and PaySdk. Server answers come back later, so tests poll with waitUntil on the
 * size of results. loggedInBefore seeds a device login, so login and pay need no typing.
 */
package tortatix.sdk.common.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavan.pay.PaySdk;
import com.evdavan.pay.bean.UnicomPayParams;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.ui.login.LoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.stubs.server.PayEndpoints;
import com.evdavan.stubs.server.ServerState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.sdk.core.param.OrderParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * CommonSDK as the host core loads it into a game: init, login, pay, logout and the float view.
 */
public class CommonSDKTest extends ChannelTestCase {

    @Test
    public void initHandsEveryConfigKeyToThePlatform() throws Exception {
        sdk.init();

        // A successful init reports exactly one result; every later test counts from this first
        // entry.
        assertEquals(Arrays.asList("initSucceed:initSucceed"), results);
        AppInfo appInfo = AccountManager.getInstance().getAppInfo(game);
        // App id, key, channel id, orientation and full-screen flag must match the config the test
        // case ships; changing either side breaks these asserts.
        assertEquals(1001, appInfo.getAppId());
        assertEquals("key1001", appInfo.getAppKey());
        assertEquals(77, appInfo.getChannelId());
        assertEquals(1, EvdavanPlatform.getInstance().getScreenOrientation());
        assertFalse(EvdavanPlatform.getInstance().isFullScreen());
        assertTrue(AccountManager.getInstance().getShareApi().isReady());
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Init acquires one WifiManager lock and still holds it when init returns.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        UnicomPayParams unicom = PaySdk.getInstance().getUnicomPayParams();
        assertEquals(Arrays.asList("123", "unicomKeys", "游戏公司", "测试游戏"), Arrays.asList(unicom.getSoftCode(),
                unicom.getKeys(), unicom.getCompany(), unicom.getGameName()));

        // With unicom_gameName set to null, a second init throws. Results stay at one entry, so
        // the game is never told of that second init.
        shipConfig("unicom_gameName", null);
        assertThrows(NullPointerException.class, sdk::init);
        assertEquals(1, results.size());
    }

    @Test
    public void eachLoginTypeOpensItsPlatformLogin() throws Exception {
        sdk.init();
        // Each row holds a loginType value, the activity that value must start, and the fragment
        // class passed as fragmentTag.
        Object[][] screens = {
                {"0", ActivityStartAccount.class, LoginFragment.class},
                {"1", ActivityLogin.class, ThirdLoginFragment.class},
                {"2", ActivityLogin.class, EvdavanLoginFragment.class}};
        for (Object[] screen : screens) {
            shipConfig("loginType", (String) screen[0]);
            sdk.login();
            // The screen starts after login returns, so the test waits for it.
            // getNextStartedActivity then consumes it, so the next row only sees its own start.
            waitUntil("login screen " + screen[0], () -> shadowOf(game).peekNextStartedActivity() != null);
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            assertEquals(screen[2], started.getSerializableExtra("fragmentTag"));
        }

        shipConfig("loginType", "3");
        sdk.login();
        // Idling the main looper once lets any posted start run. Then the test checks that
        // loginType 3 opened nothing and reported nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("initSucceed:initSucceed"), results);
    }

    @Test
    public void platformLoginSignsInThroughTheCoreAndCodesReachTheGame() throws Exception {
        sdk.init();
        // A saved login lets login sign in straight through the server without showing a screen.
        ServerState.User player = loggedInBefore();

        sdk.login();
        waitUntil("loginSucceed", () -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("loginSucceed:"));
        // The text after "loginSucceed:" is a JSON object. For this test it carries the player's
        // UID and platform token, plus channel id 77 from the config.
        JsonObject request = JsonParser.parseString(results.get(1).substring("loginSucceed:".length()))
                .getAsJsonObject();
        assertEquals(String.valueOf(player.userId), request.get("UID").getAsString());
        assertEquals(player.token, request.get("platToken").getAsString());
        assertEquals("77", request.get("channelId").getAsString());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // The welcome dialog shows the nickname that loggedInBefore gave the user.
        assertEquals("玩家", ((TextView) welcome.findViewById(game.getResources().getIdentifier("lib_welcome", "id",
                game.getPackageName()))).getText().toString());

        // Four status codes produce only three results, in the order asserted below, so one of
        // these codes reaches the game as nothing.
        for (int code : new int[] {2, 3, 5, 9}) {
            AccountManager.getInstance().notifyStatus(game, code);
        }
        assertEquals(Arrays.asList("loginFailed:PLATFORM_LOGIN_FAIL", "loginCancelled:null", "logoutSucceed:null"),
                results.subList(2, results.size()));
    }

    @Test
    public void payCarriesTheOrderAndMapsEveryPlatformCode() throws Exception {
        sdk.init();
        loggedInBefore();
        // Key key1001 matches the AppInfo that init set up, so the pay server accepts the SDK's
        // signed calls for app 1001.
        PayEndpoints.getInstance().registerApp(1001, "key1001", PayEndpoints.PAY_WAY_WEB);

        sdk.pay(new OrderParams(6.5f, "60钻石", "s1", "ext1"));
        waitUntil("order", () -> results.size() == 2);
        assertEquals("payOrdered:PLATFORM_ORDER_SUCCESS", results.get(1));
        PaySdk pay = PaySdk.getInstance();
        assertEquals(6.5f, pay.getAmount(), 0f);
        assertEquals("60钻石", pay.getProductDesc());
        assertEquals("s1", pay.getServerId());
        assertEquals("ext1", pay.getExt());
        // The platform order carries CommonSDK's own order id as the app order.
        assertEquals(sdk.getCommonOrderId(), pay.getAppOrder());
        // Code 2 is reported as paySucceed and code 3 as payFailed with PLATFORM_ORDER_PAY_FAIL.
        pay.onPayResult(2);
        pay.onPayResult(3);
        // The test reads the private resultListener field by reflection and delivers code 9 to
        // that listener directly, without going through onPayResult. It comes out as
        // "payFailed:error code: 9".
        Field listener = PaySdk.class.getDeclaredField("resultListener");
        listener.setAccessible(true);
        ((PayResultListener) listener.get(pay)).onResult(9);

        // An amount of 0 is refused when the order is placed and becomes payFailed with
        // PLATFORM_ORDER_FAIL. That gives six results: init, ordered, three pay results and this
        // one.
        sdk.pay(new OrderParams(0f, "60钻石", "s1", "ext1"));
        waitUntil("refused order", () -> results.size() == 6);
        assertEquals(Arrays.asList("paySucceed:PLATFORM_ORDER_PAY_SUCCESS", "payFailed:PLATFORM_ORDER_PAY_FAIL",
                "payFailed:error code: 9", "payFailed:PLATFORM_ORDER_FAIL"), results.subList(2, 6));
    }

    @Test
    public void logoutSucceedsAtOnceAndLogsThePlatformOut() throws Exception {
        sdk.init();
        loggedInBefore();

        // Logout reports before it returns, so the test needs no waitUntil here.
        sdk.logout();

        assertEquals(Arrays.asList("initSucceed:initSucceed", "logoutSucceed:null"), results);
        assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
    }

    @Test
    public void floatViewDocksByConfigAndFollowsTheGameActivity() throws Exception {
        sdk.init();
        // floatLocation 0 docks the view on the left, with its top halfway down the free height.
        shipConfig("floatLocation", "0", "floatLocationY", "0.5");
        sdk.showFloatView();
        assertDocked(Gravity.LEFT, 0.5f);

        // floatLocation -1 docks the view on the right, at a top fraction of 0.25.
        shipConfig("floatLocation", "-1");
        sdk.showFloatView();
        assertDocked(Gravity.RIGHT, 0.25f);
        // onStop takes the view out of the content view, and onResume puts it back at the same
        // dock.
        sdk.onStop(() -> { });
        assertNull(floatView());
        sdk.onResume(() -> { });
        assertDocked(Gravity.RIGHT, 0.25f);

        // After dismissFloatView, the view stays gone even when the activity resumes.
        sdk.dismissFloatView();
        assertNull(floatView());
        sdk.onResume(() -> { });
        assertNull(floatView());
    }

    /**
     * A player the platform knows, saved on the device as logged in by an earlier run.
     */
    private ServerState.User loggedInBefore() {
        // The nanoTime suffix gives each call a user name not used before on the server.
        ServerState.User user = server.getState().createUser("player" + System.nanoTime(), "pw", "玩家", 0);
        Account account = new Account();
        account.setUserId(user.userId);
        account.setUserName(user.username);
        account.setNick(user.nickname);
        account.setToken(user.token);
        account.setActiveState(true);
        // This is the cache class with the same simple name. It stores the account on the device
        // as the saved login.
        com.evdavan.sdk.cache.AccountManager.saveLoginAccount(game, account);
        // Clearing the in-memory account makes login read the saved account instead of one left
        // over in memory.
        AccountManager.getInstance().setCurrentAccount(null);
        return user;
    }

    /**
     * Returns the first FloatView directly under the game's content view, or null when none is
     * attached.
     */
    private FloatView floatView() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    private void assertDocked(int side, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView().getLayoutParams();
        // Only the horizontal bits of gravity are compared; vertical placement comes from
        // topMargin.
        assertEquals(side, params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        int height = game.getResources().getDisplayMetrics().heightPixels;
        // The expected top margin is the free height times the fraction, cut to an int. For
        // example, height 800, view 100 and fraction 0.5 give (800 - 100) * 0.5 = 350.
        assertEquals((int) ((height - params.height) * y), params.topMargin);
    }
}
