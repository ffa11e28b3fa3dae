/*
 * Gives every Robolectric test of the SDK the same starting point. A server is started as the
 * class loads, and a @Before step sets the SDK's singleton fields back to zero by reflection, so
 * no account, listener, config, float window or pay state carries over from one test to the next.
 * Subclasses call waitUntil to run the main looper while the SDK's background threads call the
 * server. reset finds fields by name, so renaming one of these fields in an SDK class makes every
 * test fail in setup with NoSuchFieldException.
 */
package com.evdavan.sdk.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evdavan.pay.PaySdk;
import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.db.DatabaseConfig;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.stubs.server.PlatformServer;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK's tests: the stand-in server runs on loopback before any SDK class reads its
 * settings, and each test starts with the SDK's singletons as a fresh process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static final PlatformServer server = PlatformServer.startOnce();

    protected Application app;

    @Before
    public final void resetSdk() throws Exception {
        // Robolectric gives each test its own Application, so it is fetched again every time.
        app = RuntimeEnvironment.getApplication();
        // Drops any default handler set earlier, so uncaught exceptions in background threads get
        // the JVM's own handling again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        reset(AccountManager.getInstance(), "appInfo", "currentAccount", "loginListener", "loginType",
                "payApi", "shareListener", "actionCallback");
        reset(EvdavanPlatform.getInstance(), "mGameAppImpl", "mGameCommonImpl", "mGameCooperateImpl",
                "mGameSystemImpl");
        reset(SdkCore.getInstance().getSettings(), "debugMode", "screenOrientation");
        // Zeroing would leave fullScreen false; setting it to true restores the value the tests
        // start from.
        SdkCore.getInstance().getSettings().setFullScreen(true);
        // Static fields are reset with a null target and their declaring class, since there is no
        // instance to take the class from.
        reset(null, NetworkStatus.class, "instance");
        reset(null, ImageLoader.class, "instance");
        reset(null, DatabaseManager.class, "instance");
        reset(null, DatabaseConfig.class, "databaseName");
        reset(DeviceInfoCollector.getInstance(), "logParams", "context");
        reset(ForumManager.getInstance(), "forumAccount");
        ForumManager.getInstance().clearCache();
        FriendManager.getInstance().clear();
        LogUtil2.setDebugMode(false);
        ActivityStack.getInstance().clear();
        // The share API is reached through AccountManager; its shares list is emptied in place
        // rather than replaced.
        reset(AccountManager.getInstance().getShareApi(), "weixinAppId");
        AccountManager.getInstance().getShareApi().getShares().clear();
        reset(FloatWindowManager.getInstance(), "floatView", "direction", "directionY");
        reset(null, FloatView.class, "floatUrl");
        reset(PaySdk.getInstance(), "config", "payCallback", "unicomPayParams", "appContext", "order",
                "userSession", "cancelListener", "resultListener", "paying", "recharge");
        // The two payment screens keep paid flags of their own, cleared so a payment in one test
        // is not seen in the next.
        PaymentActivity.setPaid(false);
        MobileSecurePayer.setPaid(false);
    }

    /**
     * Sets the named fields of target to their zero values.
     */
    protected static void reset(Object target, String... fields) throws Exception {
        // Takes the runtime class, so the fields must be declared on that class itself, not
        // inherited; a null target throws NullPointerException here, which is why static fields
        // use the three-argument form.
        reset(target, target.getClass(), fields);
    }

    /**
     * type is the class that declares the fields, and target is null when they are static.
     */
    protected static void reset(Object target, Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            // Lets private fields be written; a static final field still refuses set with
            // IllegalAccessException.
            field.setAccessible(true);
            Class<?> t = field.getType();
            // Field.set will not narrow an Integer, so each primitive type gets a boxed zero of
            // its own: a short loginType gets (short) 0, a boolean flag false, and references
            // null. The Integer 0 fallback serves int fields, and double ones through widening.
            Object zero = !t.isPrimitive() ? null : t == boolean.class ? (Object) false
                    : t == short.class ? (Object) (short) 0 : t == long.class ? (Object) 0L
                    : t == float.class ? (Object) 0f : (Object) 0;
            field.set(target, zero);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; fails after
     * ten seconds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Uses the wall clock because the SDK's background threads run in real time, not on
        // Robolectric's paused looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs what background threads posted to the main thread, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still passes; fail
            // throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short pause gives worker threads time to run without a busy spin.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The method declares no checked exception, so an interrupt becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }
    }
}
