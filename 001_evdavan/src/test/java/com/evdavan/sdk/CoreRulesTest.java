/*
 * Tests the lower layers the account jobs rely on: the account table in DatabaseManager,
 * LoginManager's login steps, how RequestManager routes result codes to callbacks, CacheStore's
 * message cache, Parcel round trips of sessions, and the URLs WebViewUrl builds. The helpers
 * account, result and systemSession build plain beans without the server. signIn from
 * AccountJobsTest creates a real stub-server user wherever a valid token is needed. route submits
 * a request whose provider returns a fixed result and records the callback names in order until a
 * chosen one arrives.
 */
package com.evdavan.sdk;

import static com.evdavan.sdk.AccountJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;

import com.evdavan.sdk.api2.Request;
import com.evdavan.sdk.api2.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.sdk.util.DeviceUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The rules the account jobs rest on. */
public class CoreRulesTest extends SdkTestCase {

    /**
     * Builds an account row without the server. The token is "t" plus the id, the platform carries
     * the flag (-1 for the temp rows here), and current 1 marks the current login account.
     */
    private static Account account(long userId, int flag, int current) {
        Account account = new Account();
        account.setUserId(userId);
        account.setToken("t" + userId);
        account.setPlatform((short) flag);
        account.setIsCurrentLoginAccount((short) current);
        return account;
    }

    @Test
    public void accountTableFlags() {
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.saveAccount(account(1, 0, 1));
        // Saving a second account with current 1 moves the current mark to it. Logout then clears
        // that mark but keeps the account as the last login.
        db.saveAccount(account(2, 0, 1));
        assertEquals(2, db.getCurrentLoginAccount().getUserId());
        assertTrue(db.setAccountLogout(account(2, 0, 0)));
        assertNull(db.getCurrentLoginAccount());
        assertEquals(2, db.getLastLoginAccount().getUserId());

        // The flag -1 row counts in the list and as last login only while is_temp_account_show is
        // unset or true.
        db.saveAccount(account(3, -1, 0));
        assertTrue(db.setAccountLogout(account(3, -1, 0)));
        assertEquals(3, db.getAccountList().size());
        assertEquals(3, db.getLastLoginAccount().getUserId());
        // Turning the preference off hides the temp row from getAccountList and
        // getLastLoginAccount, and makes getToken return null for it.
        CacheStore.setPreferenceBoolean(app, "is_temp_account_show", false);
        assertEquals(2, db.getAccountList().size());
        assertNull(db.getLastLoginAccount());
        assertNull(db.getToken(3));
        assertEquals("t2", db.getToken(2));
        assertTrue(db.deleteTempAccount(2));
    }

    @Test
    public void loginSteps() {
        AccountManager.getInstance().init(app, 1001, "key", 1);
        // autoLogin returns a Short, cast here for the int comparison. It gives 0 with nothing
        // saved and 1 after a sign-in.
        assertEquals(0, (short) LoginManager.autoLogin(app));
        Account account = signIn(app, 0);
        server.getState().findUser(account.getUserId()).nickname = "服务端昵称";
        // A successful autoLogin refreshes the account from the server, so the nickname changed on
        // the server shows in the current account.
        assertEquals(1, (short) LoginManager.autoLogin(app));
        assertEquals("服务端昵称", AccountManager.getInstance().getCurrentAccount(app).getNick());

        AccountManager.getInstance().logout(app);
        // After logout, loginCachedAccount signs the last login account in again from its stored
        // token.
        assertEquals(1, (short) LoginManager.loginCachedAccount(app));
        assertEquals(account.getUserId(), AccountManager.getInstance().getCurrentAccount(app).getUserId());

        // An expired token makes autoLogin return 0 and blanks the stored token. A later
        // loginCachedAccount then has nothing to use and also returns 0.
        server.getState().expireToken(account.getUserId());
        assertEquals(0, (short) LoginManager.autoLogin(app));
        assertEquals("", DatabaseManager.getInstance(app).getToken(account.getUserId()));
        AccountManager.getInstance().logout(app);
        assertEquals(0, (short) LoginManager.loginCachedAccount(app));

        // A flag -1 account unknown to the server still logs in. The result is a current account
        // with platform -1 that exists on the server afterwards.
        Account staleGuest = account(99, -1, 0);
        assertEquals(1, (short) LoginManager.loginAccount(app, staleGuest));
        Account guest = AccountManager.getInstance().getCurrentAccount(app);
        assertEquals(-1, guest.getPlatform());
        assertNotNull(server.getState().findUser(guest.getUserId()));
    }

    @Test
    public void requestRoutingByCode() {
        Account account = signIn(app, 0);
        // Each result code maps to a callback path. Code 0 reaches onSuccess, and a positive code
        // toasts its message and skips onSuccess. Code -1 calls onRetry and shows the network
        // toast, and a null result calls onRetry with no onComplete. onStart always comes first.
        assertEquals(List.of("onStart", "onSuccess", "onComplete"), route(result(0, null), "onComplete"));
        assertEquals(List.of("onStart", "onComplete"), route(result(1, "余额不足"), "onComplete"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("onStart", "onRetry", "onComplete"), route(result(-1, null), "onComplete"));
        assertEquals("网络连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("onStart", "onRetry"), route(null, "onRetry"));

        // Code 10004 shows the login-expired toast and logs the user out. The current account is
        // cleared, but the user stays as the last login account.
        assertEquals(List.of("onStart", "onComplete"), route(result(10004, null), "onComplete"));
        assertEquals("本次登录失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance().getCurrentAccount(app));
        assertEquals(account.getUserId(), DatabaseManager.getInstance(app).getLastLoginAccount().getUserId());

        // With no active network the request stops before onStart and only onNoNetwork is called.
        // This case runs last because the network stays off for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(List.of("onNoNetwork"), route(result(0, null), "onNoNetwork"));
    }

    private static StandardBaseResult<Object> result(int code, String message) {
        StandardBaseResult<Object> result = new StandardBaseResult<Object>();
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    /**
     * Extends EmptyCallback, so only the five recorded methods are overridden. The list is
     * returned as soon as last appears, and the assertions compare the full call order up to that
     * point.
     */
    private List<String> route(final StandardBaseResult<?> result, final String last) {
        final List<String> calls = new ArrayList<String>();
        RequestManager.ResultCallback callback = new RequestManager.EmptyCallback() {
            public void onStart() { calls.add("onStart"); }
            public void onSuccess(StandardBaseResult response) { calls.add("onSuccess"); }
            public void onNoNetwork() { calls.add("onNoNetwork"); }
            public void onComplete() { calls.add("onComplete"); }
            public void onRetry() { calls.add("onRetry"); }
        };
        RequestManager.getInstance().request(app,
                new Request.Builder().setProvider(() -> result).setCallback(callback).build());
        waitUntil(last, () -> calls.contains(last));
        return calls;
    }

    /**
     * Builds a PLATFORM session holding one message titled 公告. The list is copied into an
     * ArrayList because List.of is immutable.
     */
    private static SystemSession systemSession(long messageId, String text) {
        SystemMessage message = new SystemMessage();
        message.setMessageId(messageId);
        message.setTitle("公告");
        message.setMessage(text);
        SystemSession session = new SystemSession();
        session.setSessionType(SystemSession.SessionType.PLATFORM);
        session.setSysMessageList(new ArrayList<SystemMessage>(List.of(message)));
        return session;
    }

    @Test
    public void messageCache() {
        Account me = signIn(app, 0);
        CacheStore.MessageCache cache = CacheStore.getInstance().getMessageCache();
        // Merging a new system session raises the new-message flag.
        cache.mergeSystemSessions(app, me, List.of(systemSession(5, "维护")));
        assertTrue(cache.hasSystemNewMessage(app));
        // Reading the sessions clears the flag, yet the session keeps hasNewMessage and the
        // message stays unread.
        List<SystemSession> stored = cache.getSystemSessions(app, me);
        assertFalse(cache.hasSystemNewMessage(app));
        assertTrue(stored.get(0).isHasNewMessage());
        assertFalse(stored.get(0).getSysMessageList().get(0).isRead());

        // Merging the same message again leaves the flag off. Changed text under the same id 5
        // raises it and replaces the stored text.
        cache.mergeSystemSessions(app, me, List.of(systemSession(5, "维护")));
        assertFalse(cache.hasSystemNewMessage(app));
        cache.mergeSystemSessions(app, me, List.of(systemSession(5, "维护延长")));
        assertTrue(cache.hasSystemNewMessage(app));
        assertEquals("维护延长", cache.getSystemSessions(app, me).get(0).getSysMessageList().get(0).getMessage());
        // A new id 6 is added beside 5, which makes two messages with 6 reported first.
        cache.mergeSystemSessions(app, me, List.of(systemSession(6, "开服")));
        assertEquals(6, cache.getFirstSystemMessageId(app, SystemSession.SessionType.PLATFORM, me));
        assertEquals(2, cache.getSystemSessions(app, me).get(0).getSysMessageList().size());

        // Traced on session 9: a single mark of 5 leaves getLastId at 0, while marks of 5, 7 and
        // then 6 make it return 5.
        cache.updateMessageMark(app, 9, 5);
        assertEquals(0, cache.getLastId(app, 9));
        cache.updateMessageMark(app, 9, 7);
        cache.updateMessageMark(app, 9, 6);
        assertEquals(5, cache.getLastId(app, 9));

        cache.saveSessionDraft(app, 9, "草稿");
        assertEquals("草稿", cache.getSessionDraft(app, 9));
        cache.removeSessionDraft(app, 9);
        // After removal the draft reads back as the empty string, not null.
        assertEquals("", cache.getSessionDraft(app, 9));

        Message failed = new Message();
        failed.setCreateTime(System.currentTimeMillis());
        failed.setMessage("重发");
        Message expired = new Message();
        // 8 * 24 * 3600 * 1000L is eight days in milliseconds, so this failed message is older
        // than the one saved alongside it.
        expired.setCreateTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        expired.setMessage("过期");
        cache.saveFailMessage(app, 9, failed);
        cache.saveFailMessage(app, 9, expired);
        Session session = new Session();
        session.setSessionId(9);
        // Only the recent failed message comes back. It has state 1 and the signed-in user as its
        // author.
        List<Message> kept = cache.getSessionMessages(app, session);
        assertEquals(1, kept.size());
        assertEquals("重发", kept.get(0).getMessage());
        assertEquals(1, kept.get(0).getState());
        assertEquals(me.getUserId(), kept.get(0).getAuthorId());
        // Failed messages live in a preference file named by user id and session id, and it holds
        // one entry at this point.
        assertEquals(1, CacheStore.getPreferences(app, "preference_send_fail_message_" + me.getUserId() + "_9").getAll().size());
        cache.removeFailMessage(app, 9, failed);
        assertTrue(cache.getSessionMessages(app, session).isEmpty());
        // A Session with no id set yields an empty list.
        assertTrue(cache.getSessionMessages(app, new Session()).isEmpty());
    }

    @Test
    public void sessionsComeBackFromAParcel() {
        Message last = new Message();
        last.setMessage("你好");
        Session session = new Session();
        session.setLastMessage(last);
        Parcel parcel = Parcel.obtain();
        // Both objects are written into one Parcel and must be read back in the same order after
        // rewinding to position 0.
        session.writeToParcel(parcel, 0);
        systemSession(5, "维护").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("你好", Session.CREATOR.createFromParcel(parcel).getLastMessage().getMessage());
        assertEquals("维护", SystemSession.CREATOR.createFromParcel(parcel).getSysMessageList().get(0).getMessage());
    }

    @Test
    public void webViewUrls() throws Exception {
        // Fixes ANDROID_ID so that both the device id and the last Base64 field are known.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android42");
        String deviceId = DeviceUtil.generateDeviceId(app);
        AccountManager.getInstance().init(app, 1001, "key", 7);
        DeviceInfoCollector.getInstance().init(app);
        WebViewUrl urls = new Gson().fromJson("{qqUrl:'https://qq.test/auth?r=%s', qqLoginRedi:'https://user.test/qq',"
                + "sinaUrl:'https://sina.test/auth?r=%s&p=%s', sinaBindRedi:'https://user.test/bind'}", WebViewUrl.class);
        // The expected params are app id 1001, channel 7, SDK version 3.0.1, then the device id
        // and ANDROID_ID each in unwrapped Base64, all joined by commas.
        String params = "1001,7,3.0.1," + Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP) + ","
                + Base64.encodeToString("android42".getBytes(), Base64.NO_WRAP);
        // getQQLoginUrl appends "?" and the params to qqLoginRedi, URL-encodes the whole string,
        // and places it in the single %s of qqUrl.
        assertEquals("https://qq.test/auth?r=" + URLEncoder.encode("https://user.test/qq?" + params, "utf-8"),
                urls.getQQLoginUrl(app));

        Account me = signIn(app, 0);
        // The bind URL puts the encoded redirect in the first %s. The second holds the encoded
        // params, then an empty field, the user id and the token, so it needs a signed-in user.
        assertEquals("https://sina.test/auth?r=" + URLEncoder.encode("https://user.test/bind", "utf-8") + "&p="
                + URLEncoder.encode(params + ",," + me.getUserId() + "," + me.getToken(), "utf-8"),
                urls.getSinaBindUrl(app));
    }
}
