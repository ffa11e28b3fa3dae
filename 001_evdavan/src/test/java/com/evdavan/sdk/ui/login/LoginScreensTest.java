/*
 * Drives the SDK's login screens end to end under Robolectric against the local platform server.
 * Each test starts a login through EvdavanPlatform, builds the Activity the SDK asked for with
 * open, clicks views found by resource name, and waits for status codes on the listener while the
 * SDK's threads call the server. storeAccount puts an account on the device with a ServerState
 * user behind it, so tests can check both sides. The tests cover whole tasks a player does first,
 * then single branches of the login code, then the helpers they share.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.stubs.server.ServerState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoginScreensTest extends SdkTestCase {

    /**
     * Every status the login listener receives, in order; the asserts read 1 after a login and 3
     * after a cancel.
     */
    private final List<Integer> statuses = new ArrayList<Integer>();
    /**
     * The method reference appends every status unfiltered, so the asserts also catch extra or
     * repeated calls.
     */
    private final EvdavanPlatform.OnLoginListener listener = statuses::add;
    private final EvdavanPlatform platform = EvdavanPlatform.getInstance();
    private Activity game;

    @Before
    public void setUp() {
        // Runs after the base class reset, so the account manager is initialised again for every
        // test with app id 1001 and key "key".
        AccountManager.getInstance().init(app, 1001, "key", 1);
        DeviceInfoCollector.getInstance().init(app);
        // A plain Activity is the host the game would start login calls from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loginForGameLogsInWithTheStoredTokenAndItsDialogCancels() {
        ServerState.User user = storeAccount("auto", 0, true);
        platform.loginForGame(game, listener);
        waitUntil("auto-login", () -> statuses.contains(1));
        assertEquals(user.userId, current().getUserId());
        // No Activity was started, so a stored valid token logs in without showing any screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        platform.loginForGame(game, listener);
        // The second call shows a dialog while it logs in; clicking its stop icon cancels, which
        // the listener hears as 3 after the first login's 1.
        ShadowDialog.getLatestDialog().findViewById(id("stop_icon")).performClick();
        assertEquals(List.of(1, 3), statuses);
    }

    @Test
    public void loginForGameWithoutAValidTokenOpensTheStartScreen() {
        platform.loginForGame(game, listener);
        FragmentActivity start = open(ActivityStartAccount.class);
        // With nothing stored, the start screen opens on LoginFragment.
        assertTrue(shown(start) instanceof LoginFragment);
        // Leaving the start screen cancels the login.
        start.findViewById(id("login_start_close")).performClick();
        assertTrue(start.isFinishing());
        assertEquals(List.of(3), statuses);

        // A stored account whose token the server has expired makes the start screen open on the
        // account list instead.
        ServerState.User user = storeAccount("expired", 0, true);
        server.getState().expireToken(user.userId);
        platform.loginForGame(game, listener);
        assertTrue(shown(open(ActivityStartAccount.class)) instanceof AccountListFragment);
    }

    @Test
    public void accountListLogsATappedAccountInAndForgetsADeletedOne() {
        ServerState.User kept = storeAccount("kept", 0, false);
        storeAccount("gone", 0, false);
        // Both accounts were stored logged out, so neither is current and the start screen shows
        // both rows.
        platform.loginForGame(game, listener, false);
        ListView list = (ListView) open(ActivityStartAccount.class).findViewById(id("lib_account_list"));
        assertEquals(2, list.getAdapter().getCount());

        // Newest first: the second stored account is the first row.
        list.getAdapter().getView(0, null, list).findViewById(id("lib_delete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting a row also removes the account from the device database, not only from the
        // adapter.
        assertEquals(1, DatabaseManager.getInstance(app).getAccountList().size());
        assertEquals(kept.userId, ((Account) list.getAdapter().getItem(0)).getUserId());

        // With one row left, row 0 is the kept account, and clicking it logs in with its stored
        // token.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil("login", () -> statuses.contains(1));
        assertEquals(kept.userId, current().getUserId());
    }

    @Test
    public void passwordLoginStoresTheAccountOrShowsTheServerMessage() {
        ServerState.User user = server.getState().createUser("pat", "right", "Pat", 0);
        platform.loginForGame(game, listener, false);
        open(ActivityStartAccount.class).findViewById(id("lib_evdavan_login")).performClick();
        FragmentActivity page = open(ActivityLogin.class);

        typeAndClick(page, "lib_login_button", "lib_username", "pat", "lib_password", "wrong");
        // The toast shows the server's error text; waiting for it also waits for the failed call
        // to return.
        waitUntil("message", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(statuses.isEmpty());
        // A failed login tells the listener nothing and leaves no current account.
        assertNull(current());

        typeAndClick(page, "lib_login_button", "lib_username", "pat", "lib_password", "right");
        waitUntil("login", () -> statuses.contains(1));
        // A successful password login is saved as the database's current login account.
        assertEquals(user.userId, DatabaseManager.getInstance(app).getCurrentLoginAccount().getUserId());
    }

    @Test
    public void guestPlayAndRegistrationLogIn() {
        platform.loginForGame(game, listener, false);
        FragmentActivity start = open(ActivityStartAccount.class);
        start.findViewById(id("lib_guest_login")).performClick();
        waitUntil("guest login", () -> statuses.contains(1));
        // A guest login leaves a current account whose platform is -1.
        assertEquals(-1, current().getPlatform());

        // The start screen is still alive after the guest login, so its button opens the password
        // page and from there the registration page.
        start.findViewById(id("lib_evdavan_login")).performClick();
        open(ActivityLogin.class).findViewById(id("lib_register")).performClick();
        typeAndClick(open(ActivityRegister.class), "lib_register_button", "lib_username", "newbie",
                "lib_password", "secret");
        // Registration logs the new user in, giving a second 1 and an account with platform 0.
        waitUntil("registered", () -> statuses.size() == 2);
        assertEquals(List.of(1, 1), statuses);
        assertEquals(server.getState().findByName("newbie").userId, current().getUserId());
        assertEquals(0, current().getPlatform());
    }

    @Test
    public void webLoginLoadsThePlatformPageAndLogsInFromTheRedirect() throws Exception {
        // doEvdavanLogin skips the start screen and opens ActivityLogin on EvdavanLoginFragment
        // directly.
        platform.doEvdavanLogin(game, listener);
        assertTrue(shown(open(ActivityLogin.class)) instanceof EvdavanLoginFragment);

        String base = server.getBaseUrl();
        platform.doTortatixLogin(game, listener);
        // Third-party pages load a server address whose redirect parameter is the URL-encoded
        // address the SDK watches for; only the prefix up to the client parameter is compared.
        assertTrue(url(webView(open(ActivityLogin.class)))
                .startsWith(base + "/third/pwrd/login?redirect=" + encode(base + "/m/newThird/pwLoginRedi") + "&client="));

        platform.loginForGame(game, listener, false);
        FragmentActivity start = open(ActivityStartAccount.class);
        start.findViewById(id("lib_qq_login")).performClick();
        // The QQ address differs: its encoded redirect target ends in a question mark, and no
        // client parameter is checked.
        assertTrue(url(webView(open(ActivityLogin.class)))
                .startsWith(base + "/third/qq/login?redirect=" + encode(base + "/m/newThird/qqLoginRedi?")));
        start.findViewById(id("lib_sina_login")).performClick();
        WebView sina = webView(open(ActivityLogin.class));
        assertTrue(url(sina).startsWith(base + "/third/sina/login?redirect=" + encode(base + "/m/newThird/sinaLoginRedi") + "&client="));

        // The test plays the browser: follow walks the server's 302 chain from the Sina page to
        // the home URL, which is then handed to the web view's client.
        String home = follow(url(sina));
        assertTrue(redirect(sina, home));
        waitUntil("web login", () -> statuses.contains(1));
        ServerState.User user = server.getState().findUser(current().getUserId());
        // The home URL carries the new user's id and token, and the account ends with platform 2,
        // the value of the flag parameter.
        assertEquals(base + "/m/home?userId=" + user.userId + "&token=" + user.token + "&flag=2&isActive=true", home);
        assertEquals(2, current().getPlatform());
    }

    @Test
    public void anInactiveAccountLogsInOnceActivated() {
        ServerState.User user = server.getState().createUser("ina", "pw", "Ina", 0);
        // With the server user inactive, the password login stops at the activation screen without
        // telling the listener.
        user.active = false;
        server.getState().activationCodes.add("GOOD-CODE");
        platform.doEvdavanLogin(game, listener);
        typeAndClick(open(ActivityLogin.class), "lib_login_button", "lib_username", "ina", "lib_password", "pw");
        FragmentActivity activate = open(ActivityGameActivate.class);
        assertTrue(statuses.isEmpty());

        typeAndClick(activate, "lib_activate_button", "lib_activate_code", "BAD-CODE");
        // A code the server does not hold shows its error toast and leaves the screen open for
        // another try.
        waitUntil("message", () -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        typeAndClick(activate, "lib_activate_button", "lib_activate_code", "GOOD-CODE");
        waitUntil("login", () -> statuses.contains(1));
        // Activation sets the flag on the server's user object, and the stored account then
        // reports itself active.
        assertTrue(user.active);
        assertTrue(current().getActiveState());
    }

    @Test
    public void checkGuestAccountWelcomesAndSendsAReturningGuestToTheUpgrade() {
        // A guest, with no name and platform -1, is stored as the current account.
        ServerState.User guest = storeAccount(null, -1, true);
        // The server tells a guest in use from its second sign-in in the app.
        platform.loginForGame(game, listener);
        waitUntil("auto-login", () -> statuses.size() == 1);
        platform.loginForGame(game, listener);
        waitUntil("auto-login", () -> statuses.size() == 2);
        // After the second sign-in, checkGuestAccount shows a welcome dialog with the guest's
        // nickname and starts the tips screen that offers the upgrade.
        platform.checkGuestAccount(game);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(guest.nickname, ((TextView) welcome.findViewById(id("lib_welcome"))).getText().toString());
        open(ActivityTemporaryAccountTips.class).findViewById(id("lib_upgrade_button")).performClick();
        typeAndClick(open(ActivityRegister.class), "lib_register_button", "lib_username", "grown",
                "lib_password", "pw");
        // The upgrade keeps the guest's user id but gives it the typed name and platform 0, and
        // the listener receives a third status.
        waitUntil("upgrade", () -> statuses.size() == 3);
        assertEquals(guest.userId, current().getUserId());
        assertEquals(0, current().getPlatform());
        assertEquals("grown", guest.username);
    }

    @Test
    public void aRefusedStoredAccountOpensThePasswordPageWithItsName() {
        ServerState.User user = storeAccount("stale", 0, false);
        server.getState().expireToken(user.userId);
        platform.loginForGame(game, listener, false);
        ListView list = (ListView) open(ActivityStartAccount.class).findViewById(id("lib_account_list"));
        // Clicking the row tries the stored token; when it is refused, the SDK shows its failure
        // toast and opens the password page with the account name filled in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FragmentActivity page = open(ActivityLogin.class);
        assertEquals("登录失败，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("stale", ((EditText) page.findViewById(id("lib_username"))).getText().toString());
    }

    @Test
    public void theUpgradePageCompletesAGuestWithAThirdPartyAccount() {
        ServerState.User guest = storeAccount(null, -1, true);
        AccountManager.getInstance().setLoginListener(listener);
        // The upgrade screen is opened directly, so the listener is set by hand because no login
        // call set it.
        game.startActivity(ActivityRegister.createUpdateTempAccountIntent(game, 0));
        FragmentActivity upgrade = open(ActivityRegister.class);
        upgrade.findViewById(id("lib_sina_login")).performClick();
        FragmentActivity sina = open(ActivityLogin.class);
        assertTrue(redirect(webView(sina), server.getBaseUrl() + "/m/home?error=0&msg=bound&nickname=Weibo"));
        // Results between Activities built by hand are not delivered, so the web page's result
        // code is passed to the upgrade screen here.
        shadowOf(upgrade).receiveResult(sina.getIntent(), shadowOf(sina).getResultCode(), null);
        // Completing the guest with Sina gives one status, keeps the guest's id and sets platform
        // 2.
        assertEquals(List.of(1), statuses);
        assertEquals(guest.userId, current().getUserId());
        assertEquals(2, current().getPlatform());
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void bindRedirectCodesSaveOrOfferTheAccount() throws Exception {
        // The account must be current, since every bind code changes the logged-in account.
        storeAccount("binder", 0, true);
        AccountManager.getInstance().setLoginListener(listener);
        String home = server.getBaseUrl() + "/m/home?";

        // 0: the platform is bound to the logged-in account.
        ActivityLogin.startFragmentForResult(game, ThirdLoginFragment.class, (short) 1);
        FragmentActivity bound = open(ActivityLogin.class);
        assertTrue(redirect(webView(bound), home + "error=0&msg=bound&nickname=Qq"));
        // Code 0 finishes the page with result code 2, shows msg as a toast, and copies nickname
        // onto the current account, whose platform then reads 1, the short passed above.
        assertEquals(2, shadowOf(bound).getResultCode());
        assertTrue(bound.isFinishing());
        assertEquals("bound", ShadowToast.getTextOfLatestToast());
        assertEquals("Qq", current().getNick());
        assertEquals(1, current().getPlatform());

        // 10010: not bound; the account takes the server's nickname and platform.
        ActivityLogin.startFragmentForResult(game, ThirdLoginFragment.class, (short) 2);
        FragmentActivity failed = open(ActivityLogin.class);
        assertTrue(redirect(webView(failed), home + "error=10010&msg=taken&nickname=Other&flag=3"));
        assertEquals("taken", ShadowToast.getTextOfLatestToast());
        // The flag parameter, 3 here, becomes the account's platform.
        assertEquals(3, current().getPlatform());
        assertTrue(failed.isFinishing());

        // -100: the platform account exists already; the dialog logs it in.
        ServerState.User other = server.getState().createUser(null, null, "Sina", 2);
        ActivityLogin.startFragmentForResult(game, ThirdLoginFragment.class, (short) 2);
        FragmentActivity offer = open(ActivityLogin.class);
        assertTrue(redirect(webView(offer), home + "error=-100&userId=" + other.userId + "&token=" + other.token));
        // Unlike the other codes, -100 keeps the page open while the dialog waits for an answer.
        assertFalse(offer.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the title is compared.
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("新浪微博账号已注册"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("login", () -> statuses.contains(1));
        assertEquals(other.userId, current().getUserId());
    }

    @Test
    public void redirectsOffTheLoginHostOrWithoutAUserAreNotLogins() {
        platform.doTortatixLogin(game, listener);
        FragmentActivity page = open(ActivityLogin.class);
        WebView web = webView(page);
        // A redirect to a host other than the server's is left to the web view, which loads it, so
        // redirect returns false and the page stays open.
        assertFalse(redirect(web, "http://example.invalid/m/home?userId=5&token=t"));
        assertFalse(page.isFinishing());

        // On the login host but without a userId, the page takes the URL, shows the SDK's own
        // failure string, and finishes without telling the listener.
        assertTrue(redirect(web, server.getBaseUrl() + "/m/home?nickname=nobody"));
        assertEquals(ResourceHelper.getString2(app, "ThirdLoginFragment_4"), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void showLoginPageFollowsTheLoginType() {
        // Indexed by login type; type 3 has no entry because it starts nothing.
        String[] expected = {"ActivityStartAccount", "EvdavanLoginFragment", "ThirdLoginFragment"};
        for (short type = 0; type <= 3; type++) {
            AccountManager.getInstance().setLoginType(type);
            LoginManager.showLoginPage(game);
            // getNextStartedActivity removes the intent from the queue, so each pass sees only
            // what that pass started.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (type == 3) {
                assertNull(intent);
            } else if (type == 0) {
                assertTrue(intent.getComponent().getClassName().endsWith(expected[type]));
            } else {
                assertTrue(((Class<?>) intent.getSerializableExtra("fragmentTag")).getName().endsWith(expected[type]));
                assertEquals(type == 1 ? 0 : 3, intent.getShortExtra("platform", (short) -1));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A server user stored on the device as its current (or, logged out, its last) account.
     */
    private ServerState.User storeAccount(String name, int platformCode, boolean current) {
        // The server user is created first so the stored account carries a real id and token; a
        // null name gives the nickname Guest.
        ServerState.User user = server.getState().createUser(name, "pw", name == null ? "Guest" : name, platformCode);
        Account account = new Account();
        account.setUserId(user.userId);
        account.setUserName(user.username);
        account.setToken(user.token);
        account.setNick(user.nickname);
        account.setPlatform((short) platformCode);
        // Saved through the cache package's AccountManager, a different class from the
        // com.evdavan.sdk AccountManager imported above.
        com.evdavan.sdk.cache.AccountManager.saveLoginAccount(app, account);
        if (!current) {
            // Logging out leaves the account on the device but not current, so it appears in the
            // account list instead of logging in automatically.
            AccountManager.getInstance().logout(app, account);
        }
        return user;
    }

    private Account current() {
        // Null when nobody is logged in, which the failed password login relies on.
        return AccountManager.getInstance().getCurrentAccount(app);
    }

    private int id(String name) {
        // Turns a view's resource name into its id at run time; every view lookup in these tests
        // goes through it.
        return ResourceHelper.getResourceId(app, name, "id");
    }

    /**
     * Opens the SDK Activity started last, as the system would.
     */
    private <T extends FragmentActivity> T open(Class<T> type) {
        // The SDK may start the Activity from a main-thread callback after background work, so
        // this waits; peek leaves the intent queued for the next line to take.
        waitUntil(type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if the next queued Activity is a different one, so a test cannot build a screen
        // the SDK did not ask for.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the Activity through create, start, resume and visible, so its views and
        // fragments exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Object shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(
                ResourceHelper.getResourceId(activity, "lib_fragment_container", "id"));
    }

    /**
     * Fills the fields (id, text pairs) and clicks the button.
     */
    private void typeAndClick(Activity activity, String button, String... fields) {
        // fields alternates view name and text, so it needs an even length; an odd one throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) activity.findViewById(id(fields[i]))).setText(fields[i + 1]);
        }
        activity.findViewById(id(button)).performClick();
    }

    /**
     * The page's web view once it was given its URL.
     */
    private WebView webView(FragmentActivity activity) {
        // The web view is found by walking the window's view tree, not by id.
        WebView web = find(activity.getWindow().getDecorView());
        // The page may load its URL after creation, so this waits until a URL has been loaded.
        waitUntil("page", () -> url(web) != null);
        return web;
    }

    private static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first over the children, returning the first web view found; views that are not
        // groups end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Simulates the page moving to url; true when the login took it instead of the page.
     */
    private static boolean redirect(WebView web, String url) {
        // Calls the page's WebViewClient as the web view would on a navigation; if the last loaded
        // URL then equals url, the page loaded it and the login did not take it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return !url.equals(url(web));
    }

    /**
     * Where a browser ends up from the address: the stand-in's redirects followed to the home page.
     */
    private static String follow(String url) throws Exception {
        // Loops until the URL is the home page, asserting a 302 at each hop.
        while (!url.contains("/m/home?")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so each hop's status can be checked and the home URL
            // is returned without being fetched.
            connection.setInstanceFollowRedirects(false);
            assertEquals(url, 302, connection.getResponseCode());
            // new URL on the next pass needs this Location to be an absolute address.
            url = connection.getHeaderField("Location");
            connection.disconnect();
        }
        return url;
    }

    private static String encode(String text) throws Exception {
        // Form encoding, the same encoding the asserted redirect parameters must carry.
        return URLEncoder.encode(text, "utf-8");
    }
}
