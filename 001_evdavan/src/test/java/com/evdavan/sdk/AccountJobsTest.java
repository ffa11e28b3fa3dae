/*
 * Drives the account calls a game makes on the EvdavanPlatform singleton against the stub server
 * from SdkTestCase: screen and log settings, login status and valid-account checks, logout, head
 * photo and nickname changes, and head image caching through ImageLoader. The static signIn helper
 * creates a server user, fetches its full account with ApiClient and saves it as the login
 * account, so every later platform call sees that user; AppJobsTest and CoreRulesTest reuse it.
 * Background jobs are awaited with waitUntil before their results are read. The listener lists
 * record status codes in the order the SDK reports them.
 */
package com.evdavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.datacache.CacheKeys;
import com.evdavan.sdk.datacache.CacheManager;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.stubs.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The account jobs of the SDK as a game calls them through EvdavanPlatform.
 */
public class AccountJobsTest extends SdkTestCase {

    /**
     * Every test reaches the same singleton the game would call.
     */
    private final EvdavanPlatform platform = EvdavanPlatform.getInstance();

    /** A new server user signed in as LoginManager does it. */
    static Account signIn(Context context, int flag) {
        // System.nanoTime in the name makes each call a distinct server user. The flag passes
        // through to the server user and later decides the login status: -1 gives status 2 and 0
        // gives status 1, as accountStatusAndValidAccount shows.
        ServerState.User user = server.getState().createUser("u" + System.nanoTime(), "pw", "旧昵称", flag);
        // Only the user id and token are set on the probe. fetchAccountInfo fills in the rest from
        // the server's record, so the nickname starts as the server's 旧昵称.
        Account probe = new Account();
        probe.setUserId(user.userId);
        probe.setToken(user.token);
        Account account = new ApiClient(context).fetchAccountInfo(probe).getResult();
        // Saved through the cache AccountManager, not the one in this package, which makes the
        // account the current login for the platform calls that follow.
        com.evdavan.sdk.cache.AccountManager.saveLoginAccount(context, account);
        return account;
    }

    /**
     * Writes an 8x8 red PNG into the cache directory and returns its path for upload. The file
     * name is fixed, so each call overwrites the last picture.
     */
    static String writePng(Context context) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void settings() {
        // The settings are made before login so the login screen reads them: orientation 1 yields
        // landscape on ActivityLogin, and setFullScreen(false) leaves FLAG_FULLSCREEN clear.
        platform.setScreenOrientation(1);
        platform.setFullScreen(false);
        platform.setDebugMode(true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        platform.doEvdavanLogin(game, null);
        // The login screen is built from the intent doEvdavanLogin started on the game activity,
        // so it receives the extras the SDK passed.
        Activity screen = Robolectric.buildActivity(ActivityLogin.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LogUtil2.info("probe", "debug line");
        // With debug mode on, LogUtil2.info reaches the log at INFO level under the given tag.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("probe").get(0).type);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each true call takes one wifi lock and each false call releases it, so the active count
        // goes 0, 1, 0.
        platform.setOpenWifiPowerLock(app, true);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        platform.setOpenWifiPowerLock(app, false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void accountStatusAndValidAccount() {
        final AtomicReference<Object> valid = new AtomicReference<Object>();
        // A null account is stored as the marker "none", because null in the reference means no
        // answer yet, which waitUntil polls for.
        EvdavanPlatform.OnValidAccountListener listener = account -> valid.set(account == null ? "none" : account);
        // Before any init, getValidAccount only shows the initAppInfo toast and reports null at
        // once.
        platform.getValidAccount(app, listener);
        assertEquals("SDK未初始化，请先调用initAppInfo！", ShadowToast.getTextOfLatestToast());
        assertEquals("none", valid.get());

        assertNull(platform.getCurrentAccount(app));
        // The status is 0 with no account. It is 2 after a flag -1 user and 1 after a flag 0 user,
        // because each sign-in replaces the previous current account.
        assertEquals(0, platform.getLoginStatus(app));
        signIn(app, -1);
        assertEquals(2, platform.getLoginStatus(app));
        Account account = signIn(app, 0);
        assertEquals(1, platform.getLoginStatus(app));
        assertEquals(account.getUserId(), platform.getCurrentAccount(app).getUserId());

        // Init with app id 1001 plus clearing the in-memory current account makes getValidAccount
        // check the saved account with the server in the background.
        AccountManager.getInstance().init(app, 1001, "key", 1);
        AccountManager.getInstance().setCurrentAccount(null);
        valid.set(null);
        platform.getValidAccount(app, listener);
        waitUntil("valid account", () -> valid.get() != null);
        assertEquals(account.getUserId(), ((Account) valid.get()).getUserId());

        // Once the server expires the token, the same call reports no account, and the stored
        // token for that user is blanked to the empty string rather than removed.
        server.getState().expireToken(account.getUserId());
        valid.set(null);
        platform.getValidAccount(app, listener);
        waitUntil("invalid account", () -> valid.get() != null);
        assertEquals("none", valid.get());
        assertEquals("", DatabaseManager.getInstance(app).getToken(account.getUserId()));
    }

    @Test
    public void logoutAccount() {
        final List<Integer> statuses = new ArrayList<Integer>();
        platform.setLoginListener(statuses::add);
        // With no one signed in, logout fires no listener call.
        platform.logoutAccount(app);
        assertTrue(statuses.isEmpty());

        Account account = signIn(app, 0);
        // After sign-in, logout reports status 5 once and clears the current account. It keeps the
        // user as the database's last login account.
        platform.logoutAccount(app);
        assertEquals(List.of(5), statuses);
        assertNull(platform.getCurrentAccount(app));
        assertEquals(account.getUserId(), DatabaseManager.getInstance(app).getLastLoginAccount().getUserId());
    }

    @Test
    public void changeHeadPhotoAndNickname() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Account account = signIn(game, 0);
        final List<Integer> statuses = new ArrayList<Integer>();
        // The upload reports 2 and then 0 to the listener. The test waits for both before checking
        // the server record, the in-memory account and the saved current row.
        platform.changeAccountHeadPhoto(game, writePng(game), statuses::add);
        waitUntil("upload", () -> statuses.size() == 2);
        assertEquals(List.of(2, 0), statuses);
        String url = server.getState().findUser(account.getUserId()).headImg;
        // The avatar URL is served by the stub server, and the same URL must reach both the
        // current account and the database.
        assertTrue(url.startsWith(server.getBaseUrl()));
        assertEquals(url, platform.getCurrentAccount(game).getAvatar());
        assertEquals(url, DatabaseManager.getInstance(game).getCurrentLoginAccount().getAvatar());

        statuses.clear();
        // Each pair holds a rejected nickname and its expected toast: empty, unchanged from the
        // server's nickname, and three characters, below the 4 to 16 range. None of them reaches
        // the listener.
        String[][] refused = {{"", "昵称不能为空！"}, {"旧昵称", "请修改昵称！"}, {"abc", "昵称的长度必须为4-16个字符！"}};
        for (String[] nickname : refused) {
            platform.changeAccountNickname(game, nickname[0], statuses::add);
            assertEquals(nickname[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(statuses.isEmpty());
        platform.changeAccountNickname(game, "新昵称", statuses::add);
        waitUntil("nickname", () -> statuses.size() == 2);
        assertEquals(List.of(2, 0), statuses);
        assertEquals("新昵称", server.getState().findUser(account.getUserId()).nickname);
        assertEquals("新昵称", platform.getCurrentAccount(game).getNick());
        assertEquals("新昵称", DatabaseManager.getInstance(game).getCurrentLoginAccount().getNick());
    }

    @Test
    public void headImagesThroughImageLoader() throws Exception {
        Account account = signIn(app, 0);
        // Uploads directly through ApiClient, bypassing the platform listener, to get a URL the
        // stub server serves.
        String url = new ApiClient(app).uploadAvatar(account, writePng(app)).getResult();
        ImageLoader loader = ImageLoader.getInstance(app);
        CacheManager.DataCache cache = CacheManager.getCache(CacheManager.CacheType.TYPE_HEAD);

        ImageView missed = new ImageView(app);
        loader.display(missed, url);
        // A cache miss leaves the view empty until the background download sets it and stores the
        // bitmap in the TYPE_HEAD cache.
        assertNull(missed.getDrawable());
        waitUntil("download", () -> missed.getDrawable() != null);
        BitmapWrapper cached = cache.get(CacheKeys.HEAD_IMAGE, url);
        assertNotNull(cached);

        ImageView hit = new ImageView(app);
        loader.display(hit, url);
        // A second display of the same URL is a cache hit and sets the drawable synchronously.
        assertNotNull(hit.getDrawable());

        // 8 * 24 * 3600 * 1000L is 691,200,000 ms, or eight days; the L keeps the product in long.
        // Aging the entry by that much makes the next display treat it as stale.
        cached.setLastUpdateTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        final int[] changes = {0};
        // Counts notifyDataSetChanged calls. On a stale hit the image is reloaded and the adapter
        // is signalled once, while the view itself stays empty.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(app, 0) {
            @Override
            public void notifyDataSetChanged() {
                changes[0]++;
            }
        };
        ImageView stale = new ImageView(app);
        loader.displayWithAdapter(stale, url, adapter);
        assertNull(stale.getDrawable());
        waitUntil("reload", () -> changes[0] == 1);
        BitmapWrapper reloaded = cache.get(CacheKeys.HEAD_IMAGE, url);
        // The reloaded entry's timestamp must fall within the last minute, showing that the cache
        // entry was refreshed.
        assertTrue(System.currentTimeMillis() - reloaded.getLastUpdateTime() < 60000);
    }
}
