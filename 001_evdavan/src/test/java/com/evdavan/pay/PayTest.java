/*
 * Drives payment end to end under Robolectric against a test pay server. Each test registers a
 * fresh app with a chosen pay way, inits the platform as a game would, creates a server user and
 * usually saves it as the logged-in account, then calls payment and follows the pages it starts.
 * Every code the game's callback receives is appended to codes, and tests check the whole sequence
 * as text. In these tests, 0 follows an accepted order, 1 a refused one, 2 a paid one and 3 an
 * unpaid exit. Carrier and Alipay answers are steered by the static paid switches on
 * PaymentActivity and MobileSecurePayer.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.net.PayApi;
import com.evdavan.pay.ui.BaseResultAsyncTask;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.pay.util.Md5Util;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.AccountManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.stubs.server.PayEndpoints;
import com.evdavan.stubs.server.ServerState;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PayTest extends SdkTestCase {

    private static final String APP_KEY = "pay-key";
    /**
     * Static and only ever incremented, so every start in the run registers a new app id. For
     * example, the first gives 7001, and a test that calls start twice gets two ids.
     */
    private static int nextApp = 7000;

    /**
     * Each code the payment callback receives, in arrival order; tests assert it as its toString,
     * such as "[0, 3]".
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private Activity game;
    private ServerState.User user;

    /** Registers a fresh app with the pay server, inits the SDK as a game does and logs a user in. */
    private void start(int payWay, boolean loggedIn) {
        int appId = ++nextApp;
        PayEndpoints.getInstance().registerApp(appId, APP_KEY, payWay);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().initAppInfo(game, appId, APP_KEY, 1);
        user = server.getState().createUser("payer" + appId, "pw", "Payer", 0);
        if (loggedIn) {
            Account account = new Account();
            account.setUserId(user.userId);
            account.setToken(user.token);
            account.setUserName(user.username);
            // Saved only when loggedIn is true, so with false, payment finds no account.
            AccountManager.saveLoginAccount(app, account);
        }
    }

    private static EvdavanOrder order(float price) {
        EvdavanOrder order = new EvdavanOrder();
        order.setPrice(price);
        order.setDescription("60钻石");
        order.setServerId("s1");
        order.setOrderNo("game-1");
        return order;
    }

    /** Pays as a game does and waits for the first answer. */
    private void pay(EvdavanOrder order) {
        // Counting from the current size lets one test call pay several times: each wait ends at
        // the next code, not at the first code ever received.
        int before = codes.size();
        EvdavanPlatform.getInstance().payment(order, game, codes::add);
        waitUntil("order answer", () -> codes.size() > before);
    }

    private ActivityController<PayActivity> openPayPage() {
        // Payment starts the page from the application, so the intent is taken from there and
        // replayed into a page built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the page through create, start and resume.
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(ResourceHelper.getResourceId(page, "lib_pay_webview", "id"));
    }

    private static boolean followLink(Activity page, String url) {
        WebView webView = webView(page);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the page's WebViewClient directly, as the WebView would for a link. True means the
        // page handled the link itself instead of loading it.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void webPayLoadsTheOrderPageAndReportsItsReturn() {
        start(PayEndpoints.PAY_WAY_WEB, true);
        pay(order(6f));
        assertEquals("[0]", codes.toString());
        ActivityController<PayActivity> page = openPayPage();
        // The page loads the order page with the new order's id in its query, and that id must
        // match the newest pay record on the server.
        Uri loaded = Uri.parse(shadowOf(webView(page.get())).getLastLoadedUrl());
        assertEquals("/m/newCharge/v2", loaded.getPath());
        long orderId = Long.parseLong(loaded.getQueryParameter("orderId"));
        PayRecordList.PayRecord record = new PayApi(app).queryPayRecords(PaySdk.getInstance().getUserSession(), 1)
                .getResult().getRecords().get(0);
        assertEquals(orderId, record.getOrderId());

        // leaving unpaid asks first; 取消 stays
        page.get().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付还未完成，确定要返回游戏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("dialog closed", () -> !dialog.isShowing());
        assertFalse(page.get().isFinishing());

        // A return link with code=0 closes the page; the paid code 2 is checked after the page is
        // destroyed.
        assertTrue(followLink(page.get(), server.getBaseUrl() + "/m/charge/ret?code=0"));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[0, 2]", codes.toString());
    }

    @Test
    public void smsPayHandsTheOrderToTheCarrierBilling() {
        start(PayEndpoints.PAY_WAY_SMS, true);
        // With no carrier parameters set, the Unicom page refuses at once: it shows a toast,
        // finishes and reports 3 after the order's 0.
        pay(order(6f));
        Intent unicomIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(UnicomPayActivity.class.getName(), unicomIntent.getComponent().getClassName());
        ActivityController<UnicomPayActivity> unicom = Robolectric.buildActivity(UnicomPayActivity.class, unicomIntent).create();
        assertEquals("联通支付参数传递错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(unicom.get().isFinishing());
        unicom.destroy();
        assertEquals("[0, 3]", codes.toString());

        // Once the four carrier values are set, the next order reaches the carrier billing page
        // carrying them, plus the order's fields, as string extras.
        EvdavanPlatform.getInstance().initUnicomPayParams("soft-1", "keys-1", "company-1", "game-1");
        pay(order(6f));
        unicomIntent = shadowOf(app).getNextStartedActivity();
        long orderId = unicomIntent.getLongExtra("order_id", 0);
        assertTrue(orderId > 0);
        unicom = Robolectric.buildActivity(UnicomPayActivity.class, unicomIntent).create();
        ShadowActivity.IntentForResult billing = shadowOf(unicom.get()).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), billing.intent.getComponent().getClassName());
        assertEquals("soft-1", billing.intent.getStringExtra("softcode"));
        assertEquals("keys-1", billing.intent.getStringExtra("keys"));
        assertEquals("company-1", billing.intent.getStringExtra("company"));
        assertEquals("game-1", billing.intent.getStringExtra("gamename"));
        assertEquals(String.valueOf(orderId), billing.intent.getStringExtra("orderno"));
        // The price 6f arrives as the text "6.0".
        assertEquals("6.0", billing.intent.getStringExtra("money"));
        assertEquals("60钻石", billing.intent.getStringExtra("softgood"));
        assertEquals(String.valueOf(user.userId), billing.intent.getStringExtra("customer"));

        // The carrier page answers unpaid by default, so the order ends with a toast naming the
        // order and price, and with code 3.
        carrierAnswers(unicom.get(), billing.intent);
        assertEquals("订单" + orderId + "（6.0元）未付款", ShadowToast.getTextOfLatestToast());
        assertTrue(unicom.get().isFinishing());
        unicom.destroy();
        assertEquals("[0, 3, 0, 3]", codes.toString());

        // paid when the carrier's billing answers so (a test's own call) -> 2
        PaymentActivity.setPaid(true);
        pay(order(6f));
        unicom = Robolectric.buildActivity(UnicomPayActivity.class, shadowOf(app).getNextStartedActivity()).create();
        carrierAnswers(unicom.get(), shadowOf(unicom.get()).getNextStartedActivityForResult().intent);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        unicom.destroy();
        assertEquals("[0, 3, 0, 3, 0, 2]", codes.toString());
    }

    /** Runs the carrier's billing on the Unicom page's request and hands its answer back. */
    private static void carrierAnswers(UnicomPayActivity unicom, Intent billing) {
        // Creating the carrier page runs its own decision, which sets its result. That code and
        // intent are then handed back as if the billing had returned to the Unicom page.
        PaymentActivity carrier = Robolectric.buildActivity(PaymentActivity.class, billing).create().get();
        shadowOf(unicom).receiveResult(billing, shadowOf(carrier).getResultCode(), shadowOf(carrier).getResultIntent());
    }

    @Test
    public void alipayFromThePayPageShowsTheAppsAnswer() throws Exception {
        start(PayEndpoints.PAY_WAY_WEB, true);
        pay(order(6f));
        ActivityController<PayActivity> page = openPayPage();
        // The page exposes a JavaScript object named "pay"; the test calls its callAlipayPlugin
        // with an order string, as page script would.
        Object js = shadowOf(webView(page.get())).getJavascriptInterface("pay");
        java.lang.reflect.Method call = js.getClass().getMethod("callAlipayPlugin", String.class);
        // setAccessible lets reflection call the method even when the object's class is not
        // public.
        call.setAccessible(true);
        call.invoke(js, "out_trade_no=1&total_fee=6.0");
        waitUntil("alipay answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // An unpaid answer only shows a toast: the page stays open and no new code is sent.
        assertEquals("支付未完成，订单未付款", ShadowToast.getTextOfLatestToast());
        assertFalse(page.get().isFinishing());

        // paid when the Alipay app answers so (a test's own call): the page closes with 2
        MobileSecurePayer.setPaid(true);
        call.invoke(js, "out_trade_no=1&total_fee=6.0");
        waitUntil("paid", () -> page.get().isFinishing());
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        page.pause().stop().destroy();
        assertEquals("[0, 2]", codes.toString());
    }

    @Test
    public void noPaymentWithoutLoginOrOrder() {
        start(PayEndpoints.PAY_WAY_WEB, false);
        // Without a saved login, payment only shows a toast; no order is made and no code arrives.
        EvdavanPlatform.getInstance().payment(order(6f), game, codes::add);
        assertEquals("用户未登录！", ShadowToast.getTextOfLatestToast());

        start(PayEndpoints.PAY_WAY_WEB, true);
        EvdavanPlatform.getInstance().payment(null, game, codes::add);
        // A count still at 1 means the null order added no toast of its own; nothing is reported
        // and no page starts.
        assertEquals(1, ShadowToast.shownToastCount());
        waitUntil("idle", () -> true);
        assertTrue(codes.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payRecordsComeInPagesOfTenAndBillInfoCountsPaidOrders() {
        start(PayEndpoints.PAY_WAY_WEB, true);
        pay(order(6f));
        PayApi api = new PayApi(app);
        UserSession session = PaySdk.getInstance().getUserSession();
        // One order from pay plus ten charges makes eleven records: ten on page 1 and one on page
        // 2.
        for (int i = 0; i < 10; i++) {
            assertEquals(0, api.requestCharge(session, 1).getCode());
        }
        StandardBaseResult<PayRecordList> first = api.queryPayRecords(session, 1);
        assertEquals(11, first.getResult().getTotal());
        assertEquals(10, first.getResult().getRecords().size());
        List<PayRecordList.PayRecord> second = api.queryPayRecords(session, 2).getResult().getRecords();
        assertEquals(1, second.size());
        // Bill info totals paid orders only. It stays 0 until the server marks the page-2 order
        // paid, and then reads 6, from that order's price.
        assertEquals(0, (int) api.queryBillInfo(session).getResult());

        PayEndpoints.getInstance().markPaid(second.get(0).getOrderId());
        assertTrue(api.queryPayRecords(session, 2).getResult().getRecords().get(0).isPaid());
        assertEquals(6, (int) api.queryBillInfo(session).getResult());
    }

    /** The URL's sign is the MD5 of its other values, sorted by name, followed by the app key. */
    private static void assertSigned(Uri url) {
        // TreeMap sorts by parameter name, so the values are joined in name order. For example,
        // a=1 and b=2 give the md5 of "12pay-key".
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (String name : url.getQueryParameterNames()) {
            sorted.put(name, url.getQueryParameter(name));
        }
        String sign = sorted.remove("sign");
        assertEquals(Md5Util.md5(String.join("", sorted.values()) + APP_KEY), sign);
    }

    @Test
    public void payApiSignsSortedValuesWithTheAppKeyAndDropsEmptyValues() {
        start(PayEndpoints.PAY_WAY_WEB, true);
        Uri url = Uri.parse(new PayApi(app).buildCoinChargeUrl(new UserSession(user.userId, "a b&c"), 2));
        assertEquals("https", url.getScheme());
        // The token's space and ampersand are form-encoded, so they cannot split the query.
        assertTrue(url.getEncodedQuery().contains("token=a+b%26c"));
        assertEquals("2", url.getQueryParameter("callType"));
        assertSigned(url);

        // an empty value is left out of the query and adds nothing to the signature
        url = Uri.parse(new PayApi(app).buildCoinChargeUrl(new UserSession(user.userId, ""), 2));
        assertFalse(url.getQueryParameterNames().contains("token"));
        assertSigned(url);
    }

    @Test
    public void resultTaskRoutesByCode() {
        start(PayEndpoints.PAY_WAY_WEB, true);
        // refused orders: the server's message, or the invalid-token notice, and 1
        pay(order(0f));
        assertEquals("订单金额错误", ShadowToast.getTextOfLatestToast());
        // An expired token is refused as well, but with the SDK's own login notice instead of the
        // server's text.
        server.getState().expireToken(user.userId);
        pay(order(6f));
        assertEquals("本次登录失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("[1, 1]", codes.toString());

        // Each row holds the task's result code (null for no result), the hook expected to run and
        // the toast expected. Code 0 runs onSuccess with no toast. -1 runs onResultFinished with
        // the network notice, and 7 runs it with the server message. A null result runs no hook
        // and shows a general error.
        Object[][] cases = {{0, "success", null}, {-1, "finished", "网络连接失败，请稍后再试！"},
                {7, "finished", "refused"}, {null, "", "发生错误，请检查网络，或重新启动游戏！"}};
        for (Object[] c : cases) {
            StandardBaseResult<Object> result = null;
            if (c[0] != null) {
                result = new StandardBaseResult<Object>();
                result.setCode((Integer) c[0]);
                result.setMessage("refused");
            }
            final StandardBaseResult<Object> answer = result;
            final StringBuilder hooks = new StringBuilder();
            // Cleared for each case, so the latest toast and the toast count belong to this case
            // alone.
            ShadowToast.reset();
            new BaseResultAsyncTask(game, "loading") {
                @Override
                protected Object doInBackground(Object... params) {
                    return answer;
                }

                @Override
                protected void onSuccess(StandardBaseResult<?> data) {
                    hooks.append("success");
                }

                @Override
                protected void onResultFinished(StandardBaseResult<?> data) {
                    hooks.append("finished");
                }
            }.start();
            // Waits for either sign, because the null case shows a toast but runs no hook.
            waitUntil("task " + c[0], () -> hooks.length() > 0 || ShadowToast.shownToastCount() > 0);
            assertEquals(c[1], hooks.toString());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void payPageReadsTheReturnCode() {
        start(PayEndpoints.PAY_WAY_WEB, true);
        pay(order(6f));
        Intent intent = shadowOf(app).getNextStartedActivity();
        String ret = server.getBaseUrl() + "/m/charge/ret?";
        // code=7 and code=x give 3. code=0 gives 2 even when another parameter comes first, and an
        // escaped ?code=0 inside the path is still read as 0.
        String[] links = {ret + "code=7", ret + "msg=ok&code=0", ret + "code=x", ret.replace("?", "%3Fcode%3D0")};
        for (String link : links) {
            // Each link gets a fresh page from the same intent, so each close adds exactly one
            // code after the order's 0.
            ActivityController<PayActivity> page = Robolectric.buildActivity(PayActivity.class, intent).setup();
            // The order page link is not intercepted; the WebView loads it.
            assertFalse(followLink(page.get(), server.getBaseUrl() + "/m/newCharge/v2?orderId=1"));
            assertTrue(followLink(page.get(), link));
            page.pause().stop().destroy();
        }
        assertEquals("[0, 3, 2, 3, 2]", codes.toString());

        // leaving unpaid through the dialog reports not paid
        ActivityController<PayActivity> page = Robolectric.buildActivity(PayActivity.class, intent).setup();
        page.get().onBackPressed();
        // The positive button leaves without paying, which reports 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("page closed", () -> page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[0, 3, 2, 3, 2, 3]", codes.toString());
    }
}
