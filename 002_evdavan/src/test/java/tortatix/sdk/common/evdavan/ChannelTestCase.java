/*
 * Prepares each channel test in a fixed order: set the platform singletons back to zero by
 * reflection, write evdavan.properties into the test classes directory, build a game Activity,
 * then load CommonSDK through SDKBase.load with a callback that records every result. The file is
 * written before the load so it is in place when CommonSDK starts. Subclasses call shipConfig
 * again with changes to test other configs, and waitUntil to wait for background calls to the
 * server.
 */
package tortatix.sdk.common.evdavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.stubs.server.PlatformServer;
import com.tortatix.sdk.core.open.SDKBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Base of the channel's tests: the stand-in server runs on loopback before any SDK class reads its
 * settings; each test starts with the platform's singletons as a fresh process has them, ships the
 * game's config and loads CommonSDK through the core stand-in into a game Activity, as a host does.
 * results holds what the game's listener was told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestCase {

    /**
     * Static, so it is created when the class loads, before any SDK class reads its settings.
     */
    protected static final PlatformServer server = PlatformServer.startOnce();

    /**
     * The game's config, as it ships it in evdavan.properties.
     */
    private static final String[] CONFIG = {
            "evdavan_appId", "1001", "evdavan_appKey", "key1001", "evdavan_channelId", "77",
            "orientation", "1", "fullScreen", "false", "shareWeiXin", "wx1001", "openWifiLock", "true",
            "unicom_softCode", "123", "unicom_keys", "unicomKeys", "unicom_company", "游戏公司",
            "unicom_gameName", "测试游戏", "floatLocation", "1", "floatLocationY", "0.25", "loginType", "0"
    };

    protected Activity game;
    protected SDKBase sdk;
    /**
     * Each entry is the result and its message joined by a colon, in the order the game's listener
     * received them.
     */
    protected final List<String> results = new ArrayList<String>();

    @Before
    public final void loadChannel() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        reset(AccountManager.getInstance(), "appInfo", "currentAccount", "loginListener", "loginType",
                "payApi", "shareListener", "actionCallback");
        reset(EvdavanPlatform.getInstance(), "mGameAppImpl", "mGameCommonImpl", "mGameCooperateImpl",
                "mGameSystemImpl");
        reset(SdkCore.getInstance().getSettings(), "screenOrientation");
        // Set to true, so a false seen later can only come from the shipped config's
        // fullScreen=false.
        SdkCore.getInstance().getSettings().setFullScreen(true);
        reset(null, NetworkStatus.class, "instance");
        reset(null, ImageLoader.class, "instance");
        reset(null, DatabaseManager.class, "instance");
        reset(DeviceInfoCollector.getInstance(), "logParams", "context");
        reset(ForumManager.getInstance(), "forumAccount");
        ForumManager.getInstance().clearCache();
        FriendManager.getInstance().clear();
        reset(AccountManager.getInstance().getShareApi(), "weixinAppId");
        reset(FloatWindowManager.getInstance(), "floatView", "direction", "directionY");
        ActivityStack.getInstance().clear();
        shipConfig();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The channel class is loaded by name, as a host that only knows that name would load it.
        sdk = SDKBase.load(CommonSDK.class.getName(), game, (result, message) -> results.add(result + ":" + message));
    }

    /**
     * Ships the game's config with changes given as key, value pairs; a null value leaves the key
     * out.
     */
    protected static void shipConfig(String... changes) throws Exception {
        // Built from CONFIG on every call, so changes never carry over from an earlier call in the
        // same test.
        Properties config = new Properties();
        for (int i = 0; i < CONFIG.length; i += 2) {
            config.setProperty(CONFIG[i], CONFIG[i + 1]);
        }
        for (int i = 0; i < changes.length; i += 2) {
            // A null value removes the key, so a test can ship a config without it.
            if (changes[i + 1] == null) {
                config.remove(changes[i]);
            } else {
                config.setProperty(changes[i], changes[i + 1]);
            }
        }
        // The folder holding robolectric.properties is a class path root, so the file written
        // beside it can be found as evdavan.properties; this needs that resource to be a plain
        // file, since a jar URI cannot become a File.
        File classes = new File(ChannelTestCase.class.getResource("/robolectric.properties").toURI()).getParentFile();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(classes, "evdavan.properties")),
                StandardCharsets.UTF_8)) {
            // Through a UTF-8 Writer, store writes the non-ASCII values as UTF-8 text, not
            // escapes; with a null comment only the date line precedes the entries.
            config.store(out, null);
        }
    }

    private static void reset(Object target, String... fields) throws Exception {
        // Takes the runtime class, so the fields must be declared on that class itself.
        reset(target, target.getClass(), fields);
    }

    private static void reset(Object target, Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Only int, short and float get a zero here; every other type gets null, which suits
            // reference fields only.
            field.set(target, field.getType() == int.class ? (Object) 0 : field.getType() == short.class
                    ? (Object) (short) 0 : field.getType() == float.class ? (Object) 0f : null);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; fails after
     * ten seconds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses the wall clock because background threads run in real time, not on the paused
        // looper clock.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one that already holds returns at once;
        // otherwise each pass sleeps 10 ms, runs posted main-thread work, then checks again.
        while (!condition.getAsBoolean()) {
            // Checked before the sleep, so the last pass may end up to 10 ms past the deadline
            // before failing.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
