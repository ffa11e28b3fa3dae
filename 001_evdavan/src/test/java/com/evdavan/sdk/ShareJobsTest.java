/*
 * Exercises the sharing calls, the carrier page and the float button a game reaches through
 * EvdavanPlatform, and checks what each records in the ShareApi held by AccountManager. Each test
 * starts a game activity and calls initAppInfo first. signIn then creates a server user with
 * chosen bind flags and logs it in through autoLogin. SDK screens are built from the intent the
 * last call started, and their views are found by resource name. heard collects the listener
 * codes: 0 for a share that went out and 1 for one that did not.
 */
package com.evdavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.share.ShareApi;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.sdk.ui.cooperation.CooperationActivity;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.setting.BindAccountFragment;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.ui.share.SinaWeiboSharePage;
import com.evdavan.stubs.server.ServerState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing, the carrier page and the float button, as a game calls them through EvdavanPlatform.
 */
public class ShareJobsTest extends SdkTestCase {

    private final EvdavanPlatform platform = EvdavanPlatform.getInstance();
    /**
     * Listener codes in the order they were received.
     */
    private final List<Integer> heard = new ArrayList<Integer>();
    /**
     * Set by startGame and read by floatView, so startGame must run first in each test.
     */
    private Activity game;

    private Activity startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        platform.initAppInfo(game, 1001, "key", 1);
        return game;
    }

    /**
     * Signs a new server user in as LoginManager.autoLogin does: the stored token checked and the
     * account fetched from the server and saved as current.
     */
    private Account signIn(boolean qqBound, boolean sinaBound) {
        ServerState.User user = server.getState().createUser("s" + System.nanoTime(), "pw", "Sharer", 0);
        // The bind flags are set on the server record before login, so the account autoLogin
        // fetches carries them.
        user.qqBound = qqBound;
        user.sinaBound = sinaBound;
        // Only the id and token are stored. autoLogin must return 1 for the rest to be filled in
        // from the server.
        Account stored = new Account();
        stored.setUserId(user.userId);
        stored.setToken(user.token);
        com.evdavan.sdk.cache.AccountManager.saveLoginAccount(app, stored);
        assertEquals(Short.valueOf((short) 1), com.evdavan.sdk.cache.LoginManager.autoLogin(app));
        return AccountManager.getInstance().getCurrentAccount(app);
    }

    /**
     * Writes an 8x8 blank PNG at a fixed name in the cache directory; each call overwrites it.
     */
    private String writePicture() throws Exception {
        File file = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Creates the SDK Activity the last call started.
     */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call pairs with exactly one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper runs work the activity posted during setup before the test reads
        // its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private List<ShareApi.Share> shares() {
        return AccountManager.getInstance().getShareApi().getShares();
    }

    @Test
    public void openPickerToShare() throws Exception {
        startGame();
        String picture = writePicture();
        // Weixin targets need initWeixin first; without it the share only toasts, as shareToWeixin
        // shows.
        platform.initWeixin(game, "wx-app");
        platform.openPickerToShare(game, "标题", "http://game.example/page", "正文", "http://game.example/p.png",
                picture, heard::add);
        ShareActivity picker = started(game, ShareActivity.class);
        assertEquals("标题", ((TextView) view(picker, "lib_share_title")).getText().toString());
        assertEquals("http://game.example/page", ((TextView) view(picker, "lib_share_url")).getText().toString());
        assertEquals("正文", ((TextView) view(picker, "lib_share_content")).getText().toString());
        assertNotNull(((ImageView) view(picker, "lib_share_picture")).getDrawable());

        // Picking the weixin friend target sends at once. The share records the link and the
        // network picture rather than the local file, reports 0 and finishes the picker.
        view(picker, "lib_share_weixin_friend").performClick();
        assertEquals(1, shares().size());
        ShareApi.Share share = shares().get(0);
        assertEquals("weixin_friend", share.target);
        assertEquals("http://game.example/page", share.linkUrl);
        assertEquals("标题", share.title);
        assertEquals("http://game.example/p.png", share.picture);
        assertEquals(List.of(0), heard);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void shareToQQWeiboWhenBound() throws Exception {
        startGame();
        // With no login the call only toasts lib_no_user_login.
        platform.shareToQQWeibo(game, "消息", null, heard::add);
        assertEquals(string("lib_no_user_login"), ShadowToast.getTextOfLatestToast());
        Account bare = new Account();
        bare.setUserId(1);
        com.evdavan.sdk.cache.AccountManager.saveLoginAccount(app, bare);
        // An account with a user id but no bind info toasts lib_not_get_bind_info, and neither
        // refused call starts a screen.
        platform.shareToQQWeibo(game, "消息", null, heard::add);
        assertEquals(string("lib_not_get_bind_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // With qq bound the call opens the share page directly, and send posts the content
        // together with the local picture path.
        signIn(true, false);
        String picture = writePicture();
        platform.shareToQQWeibo(game, "消息", picture, heard::add);
        ShareActivity page = started(game, ShareActivity.class);
        assertEquals("消息", ((TextView) view(page, "lib_share_content")).getText().toString());
        view(page, "lib_share_send").performClick();
        assertEquals("qq_weibo", shares().get(0).target);
        assertEquals("消息", shares().get(0).content);
        assertEquals(picture, shares().get(0).picture);
        assertEquals(List.of(0), heard);
        assertTrue(page.isFinishing());

        // a picture the weibo app cannot read: the post does not go out
        platform.shareToQQWeibo(game, "消息", picture + ".gone", heard::add);
        // The new intent is consumed here. The missing file makes send report 1 and add no share,
        // so the count stays at one.
        view(started(game, ShareActivity.class), "lib_share_send").performClick();
        assertEquals(1, shares().size());
        assertEquals(List.of(0, 1), heard);
    }

    @Test
    public void shareToSinaWeiboBindsFirst() {
        startGame();
        Account account = signIn(false, false);
        // Without a sina bind, the call first opens ActivityLogin on BindAccountFragment, whose
        // WebView loads getSinaBindUrl.
        platform.shareToSinaWeibo(game, "微博", null, heard::add);
        Intent intent = shadowOf(game).peekNextStartedActivity();
        assertEquals(BindAccountFragment.class, intent.getSerializableExtra("fragmentTag"));
        ActivityLogin bind = started(game, ActivityLogin.class);
        WebView webView = findWebView((ViewGroup) bind.getWindow().getDecorView());
        // The page loads in the background, so the test waits for any URL before comparing.
        waitUntil("bind page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(AccountManager.getInstance().getWebViewUrl(app, null).getSinaBindUrl(app),
                shadowOf(webView).getLastLoadedUrl());

        // A redirect to /m/home with error=0 completes the bind. It marks the account sina-bound
        // in memory and in the database, finishes the bind screen, and starts the share page from
        // it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                server.getBaseUrl() + "/m/home?error=0&msg=ok");
        assertTrue(bind.isFinishing());
        assertTrue(AccountManager.getInstance().getCurrentAccount(app).getBindInfo().isSinaBind());
        assertTrue(DatabaseManager.getInstance(app).getCurrentLoginAccount().getBindInfo().isSinaBind());
        assertEquals(account.getUserId(), AccountManager.getInstance().getCurrentAccount(app).getUserId());

        // The share page is started from the bind screen, not from the game, so its intent is read
        // from bind.
        ShareActivity page = started(bind, ShareActivity.class);
        assertEquals(SinaWeiboSharePage.class, page.getIntent().getSerializableExtra("fragmentTag"));
        view(page, "lib_share_send").performClick();
        assertEquals("sina_weibo", shares().get(0).target);
        assertEquals("微博", shares().get(0).content);
        assertEquals(List.of(0), heard);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child
                    : child instanceof ViewGroup ? findWebView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shareToWeixin() {
        startGame();
        platform.shareToWeixinFriend(game, "http://game.example/a", "标题", "正文", "http://game.example/p.png");
        // Before initWeixin the call only toasts EvdavanPlatform_1 and records nothing.
        assertEquals(string("EvdavanPlatform_1"), ShadowToast.getTextOfLatestToast());
        assertTrue(shares().isEmpty());

        platform.initWeixin(game, "wx-app");
        platform.shareToWeixinFriend(game, "http://game.example/a", "标题", "正文", "http://game.example/p.png");
        // The friend and community calls record the targets weixin_friend and weixin_moments in
        // call order.
        platform.shareToWeixinCommunity(game, "http://game.example/b", "标题", "正文", "http://game.example/p.png");
        assertEquals(2, shares().size());
        assertEquals("weixin_friend", shares().get(0).target);
        assertEquals("http://game.example/a", shares().get(0).linkUrl);
        assertEquals("weixin_moments", shares().get(1).target);
        assertEquals("http://game.example/b", shares().get(1).linkUrl);
    }

    @Test
    public void chargeTrafficPacket() {
        startGame();
        Account account = signIn(false, false);
        // Opens CooperationActivity with a WebView on the server's newGetLtGiftPage. Its query
        // carries userId followed by the token of the current account.
        platform.chargeTrafficPacket(game);
        CooperationActivity page = started(game, CooperationActivity.class);
        String url = shadowOf(findWebView((ViewGroup) page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url.startsWith(server.getBaseUrl() + "/newGetLtGiftPage?"));
        assertTrue(url.contains("userId=" + account.getUserId() + "&token=" + account.getToken()));
    }

    private FloatView floatView() {
        // Scans only the direct children of the content frame and returns null when the button is
        // not shown.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatView) {
                return (FloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void floatButton() {
        startGame();
        signIn(false, false);
        // An application context is refused with a toast, and no button is added.
        platform.startFloatView(app, FloatView.Direction.RIGHT, 0.5f);
        assertEquals("startFloatView接口传递Context参数错误！", ShadowToast.getTextOfLatestToast());

        // RIGHT with 0.5 places the button with right gravity and a positive top margin.
        platform.startFloatView(game, FloatView.Direction.RIGHT, 0.5f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatView().getLayoutParams();
        assertEquals(Gravity.RIGHT, params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(params.topMargin > 0);

        // stopFloatView with false removes the button but lets the plain startFloatView show it
        // again.
        platform.stopFloatView(game, false);
        assertNull(floatView());
        platform.startFloatView(game);
        assertNotNull(floatView());

        // With true, the plain startFloatView stays off, while a start that gives a direction
        // still shows the button.
        platform.stopFloatView(game, true);
        assertNull(floatView());
        platform.startFloatView(game);
        assertNull(floatView());

        platform.startFloatView(game, FloatView.Direction.LEFT, 0f);
        // While floatUrl is null, a click opens HomeTabActivity.
        floatView().performClick();
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());

        // floatUrl is a static field; once it is set, a click sends an ACTION_VIEW intent for that
        // URL instead.
        FloatView.floatUrl = "http://game.example/float";
        floatView().performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://game.example/float", page.getDataString());
    }
}
