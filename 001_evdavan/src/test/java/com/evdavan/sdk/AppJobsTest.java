/*
 * Checks what initAppInfo sets up when a game starts, and the reports DeviceInfoCollector sends to
 * the stub server. The reports helper filters the server's received reports by app id, so each
 * test counts only its own app id (2001 or 2002) whatever else was sent. The notice dialog, float
 * URL, push registration and reports all finish in the background, so they are awaited with
 * waitUntil before being read.
 */
package com.evdavan.sdk;

import static com.evdavan.sdk.AccountJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Base64;
import android.widget.TextView;

import com.evdavan.pay.PaySdk;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.sdk.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

/** The app's start as a game calls it, and the device reports. */
public class AppJobsTest extends SdkTestCase {

    /**
     * The app id is compared as a string because the server keeps each report as a map of string
     * fields.
     */
    private static List<Map<String, String>> reports(int appId) {
        return server.getState().getReports().stream()
                .filter(report -> String.valueOf(appId).equals(report.get("appId"))).collect(Collectors.toList());
    }

    @Test
    public void initAppInfo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.getState().setNotice(2001, "今晚维护");
        server.getState().setFloatUrl(2001, server.getBaseUrl() + "/float");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().initAppInfo(game, 2001, "key2001", 0);
        // The expected toast is resolved by resource name, so the test follows the SDK's own
        // init_toast string.
        assertEquals(game.getString(id(game, "init_toast", "string")), ShadowToast.getTextOfLatestToast());

        // Four results arrive independently, so the test waits until all of them are present: the
        // notice dialog, the float URL, exactly one report for app 2001, and the push-registered
        // flag.
        waitUntil("notice, float url, push and report", () -> ShadowDialog.getLatestDialog() != null
                && FloatView.floatUrl != null && reports(2001).size() == 1 && CacheStore.isPushRegistered(app));
        assertTrue(server.getState().isPushRegistered(2001, DeviceUtil.getDeviceId(app)));
        // The app id and channel given to initAppInfo are persisted through CacheStore and also
        // handed to PaySdk.
        assertEquals(2001, CacheStore.loadAppInfo(app).getAppId());
        assertEquals(0, CacheStore.loadAppInfo(app).getChannelId());
        assertEquals(2001, PaySdk.getInstance().getAppId());
        assertEquals(server.getBaseUrl() + "/float", FloatView.floatUrl);
        Map<String, String> report = reports(2001).get(0);
        // The start report carries content "start", the SDK version and the device model.
        assertEquals("start", report.get("content"));
        assertEquals("3.0.1", report.get("sdkVersion"));
        assertEquals(Build.MODEL, report.get("deviceModel"));

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("今晚维护", ((TextView) notice.findViewById(id(game, "message", "id"))).getText().toString());
        // Clicking the dialog's confirm view must dismiss it.
        notice.findViewById(id(game, "confirm", "id")).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void diagnosticsReachServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountManager.getInstance().init(app, 2002, "key", 1);
        Account account = signIn(app, 0);
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance();
        // The collector is initialised before reporting. reportInfo sends a plain report tied to
        // the signed-in account, while sendGzipInfo sends its text with no user id.
        collector.init(app);
        collector.reportInfo(app, "设备信息", account);
        collector.sendGzipInfo(app, "STACK_TRACE=java.lang.IllegalStateException");
        waitUntil("two reports", () -> reports(2002).size() == 2);

        // The two reports are told apart by the gzip field: it is absent on the plain report and
        // "1" on the compressed one.
        Map<String, String> device = reports(2002).stream().filter(r -> r.get("gzip") == null).findFirst().get();
        assertEquals("设备信息", device.get("content"));
        assertEquals(String.valueOf(account.getUserId()), device.get("userId"));
        assertEquals(Build.MODEL, device.get("deviceModel"));
        assertEquals("3.0.1", device.get("sdkVersion"));
        assertEquals(collector.getLogParams().getPpi(), device.get("ppi"));

        Map<String, String> crash = reports(2002).stream().filter(r -> "1".equals(r.get("gzip"))).findFirst().get();
        assertNull(crash.get("userId"));
        assertEquals(Build.MODEL, crash.get("deviceModel"));
        // Reverses the encoding: Base64 decode, then gunzip, then read as UTF-8, which must give
        // back the exact text that was sent.
        byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(
                Base64.decode(crash.get("content"), Base64.DEFAULT))).readAllBytes();
        assertEquals("STACK_TRACE=java.lang.IllegalStateException", new String(unzipped, "UTF-8"));
    }

    /**
     * Looks up a resource id by name and type in the activity's package; getIdentifier returns 0
     * when nothing matches.
     */
    private static int id(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
