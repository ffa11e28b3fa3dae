/*
 * Gathers identifiers, network, memory, disk and wifi details about the device into one shared
 * LogParams, and sends log text to the server on background tasks. The first call to init or
 * getLogParams fills every field; later getLogParams calls refresh only the runtime part.
 * reportInfo sends plain text, while sendGzipInfo gzips and Base64-encodes it first.
 * uploadPendingLogs hands queued logs to ApiClient. Each task reads the same LogParams instance
 * from its own thread.
 */
package com.evdavan.sdk.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.util.DeviceUtil;
import com.evdavan.sdk.util.NetworkStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class DeviceInfoCollector {

    private static final DeviceInfoCollector instance = new DeviceInfoCollector();
    /**
     * getLogParams reads this Context, so init must run before the first report.
     */
    private Context context;
    /**
     * Null until the first collection; after that the same object is updated in place and never
     * replaced.
     */
    private LogParams logParams;


    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector getInstance() {
        return instance;
    }
    
    private void collectBasicInfo(Context context) {
        logParams = new LogParams();
        logParams.setUniqueId(DeviceUtil.getUniqueId(context));
        logParams.setAppVersion(getAppVersionName(context));
        logParams.setDeviceId(DeviceUtil.getDeviceId(context));
        String subscriberId;
        // Empty, null, the fifteen-zero value and "0" all become an empty string; any other
        // subscriber id is stored lowercased.
        logParams.setSubscriberId(!TextUtils.isEmpty(subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId()) && !subscriberId.equals("000000000000000") && !subscriberId.equals("0") ? subscriberId.toLowerCase() : "");
        logParams.setMac(DeviceUtil.getMac(context));
        logParams.setExtid(DeviceUtil.getExtid(context));
        logParams.setDeviceModel(Build.MODEL);
        logParams.setDeviceSys(Build.VERSION.RELEASE);
        // breakout is set to 0 here, and nothing else in this code changes it.
        logParams.resetBreakout();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Stores the pixel size as width, X, height; for example, 1080 and 1920 give "1080X1920".
        logParams.setPpi((new StringBuilder()).append(displayMetrics.widthPixels).append("X").append(displayMetrics.heightPixels).toString());
        collectNetworkInfo(context);
    }

    private static String getAppVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty version rather than an exception.
            versionName = "";
        }
        return versionName;
    }

    /**
     * Rewrites the fields that can change while running, plus device name and SDK version, on
     * every getLogParams call after the first.
     */
    private void collectNetworkInfo(Context context) {
        // Network type 1 is treated as wifi and 0 as cellular; for any other value only "other" is
        // recorded.
        if (NetworkStatus.getInstance(context).getNetworkType() == 1) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            String ip;
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                // the address is stored little-endian
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // Each byte is shifted down and masked; for example, 0x0101A8C0 gives 192.168.1.1.
                // The mask also removes sign extension when the top byte is 128 or more.
                ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
                        + (ipAddress >> 24 & 0xff);
            } else {
                ip = "no wifi";
            }
            logParams.setIp(ip);
            logParams.setNetwork("wifi");
        } else if (NetworkStatus.getInstance(context).getNetworkType() == 0) {
            logParams.setIp(NetworkStatus.getIpAddress());
            logParams.setNetwork("cell");
        } else {
            // ip is not touched here, so it keeps whatever a previous refresh stored, or null.
            logParams.setNetwork("other");
        }
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator code is matched against fixed values and reduced to "cm", "cu", "ct" or
        // "other".
        logParams.setDeviceCarrier(telephonymanager.getSimOperator().equals("46000") || telephonymanager.getSimOperator().equals("46002") || telephonymanager.getSimOperator().equals("46007") ? "cm" : telephonymanager.getSimOperator().equals("46001") ? "cu" : telephonymanager.getSimOperator().equals("46003") ? "ct" : "other");
        String phoneNum = DeviceUtil.getPhoneNumber(context);
        // A null number leaves the previous phoneNum in place.
        if (phoneNum != null) {
            logParams.setPhoneNum(phoneNum);
        }
        ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
        ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(meminfo);
        logParams.setFreeMemory(meminfo.availMem);
        logParams.setTotalMemory(DeviceUtil.getTotalMemory(context));
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long freeDisk;
        // Older platforms multiply block size by block count. The cast to long avoids int
        // overflow: 4096 bytes times 1,000,000 blocks is 4,096,000,000, which is above the int
        // maximum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            freeDisk = stat.getAvailableBytes();
        else
            freeDisk = stat.getBlockSize() * (long)stat.getAvailableBlocks();
        logParams.setFreeDisk(freeDisk);
        stat = new StatFs(Environment.getDataDirectory().getPath());
        long totalDisk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            totalDisk = stat.getTotalBytes();
        else
            totalDisk = stat.getBlockSize() * (long)stat.getBlockCount();
        logParams.setTotalDisk(totalDisk);
        WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        DeviceUtil.WifiDetails wifidetails = new DeviceUtil.WifiDetails();
        // ssid and bssid keep the WifiDetails defaults when the manager or its connection info is
        // missing.
        if (wifimanager != null)
        {
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            if (wifiinfo != null)
            {
                wifidetails.ssid = wifiinfo.getSSID();
                String bssid = wifiinfo.getBSSID();
                // Colons are removed and the result is uppercased, so "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF"; a null or empty bssid becomes an empty string.
                if (!TextUtils.isEmpty(bssid))
                    bssid = bssid.replace(":", "");
                wifidetails.bssid = TextUtils.isEmpty(bssid) ? "" : bssid.toUpperCase();
            }
        }
        logParams.setSsid(wifidetails.ssid);
        logParams.setBssid(wifidetails.bssid);
        logParams.setDeviceName(DeviceUtil.getDeviceName());
        // Read from a string resource by name, so a missing resource makes ResourceHelper throw.
        logParams.setSdkVersion(ResourceHelper.getString2(context, "lib_laohusdk_version"));
    }

    public final void init(Context context) {
        this.context = context;
        // Collection happens once; a second init only swaps the stored Context.
        if (logParams == null) 
            collectBasicInfo(this.context);
    }

    /**
     * Sends the text uncompressed and without an account. sendGzipInfo is the compressed path.
     */
    public final void reportInfo(Context context, String content) {
        reportInfo(context, content, null);
    }

    /**
     * Each call starts a new task; account may be null, which is what the two-argument form
     * passes.
     */
    public final void reportInfo(Context context, String content, Account account) {
        new ReportTask(context, content, account).start();
    }

    /**
     * Collects lazily on the first call and refreshes the runtime fields on every later call, so
     * each report carries current network, memory and disk values.
     */
    public final LogParams getLogParams()    {
        if (logParams == null)
            collectBasicInfo(context);
        else
            collectNetworkInfo(context);
        return logParams;
    }

    public final void uploadPendingLogs(Context context) {
        new UploadTask(context).start();
    }

    public final void sendGzipInfo(Context context, String content) {
        new GzipReportTask(context, content).start();
    }

    private final class GzipReportTask extends BackgroundTask {

        private Context context;
        private Account account;
        private String content;

        public GzipReportTask(Context context, String content) { 
            super(context, "", false);
            this.context = context;
            this.content = content;
            account = null;
        }

        private byte[] compress(String str) {
            byte[] compressed = null;
            // Null or empty text returns null without compressing; an IOException is printed and
            // also yields null.
            if (!TextUtils.isEmpty(str)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                    // The text is encoded as UTF-8 before compression, and closing the gzip stream
                    // writes the trailer before the bytes are taken.
                    gzip.write(str.getBytes("utf-8"));
                    gzip.close();
                    compressed = bytes.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return compressed;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        @Override
        protected final Object doInBackground(Object[] params)  {
            ApiClient apiClient = new ApiClient(context);
            // Base64.DEFAULT pads the output and breaks lines every 76 characters.
            byte[] encoded = Base64.encode(compress(content), Base64.DEFAULT);
            String encodedText = new String(encoded);
            // account is always null for this task, because its constructor sets it so.
            apiClient.reportGzipLog(getLogParams(), encodedText, account);
            return null;
        }
    }

    private final class ReportTask extends BackgroundTask {

        private Account account;
        private Context context;
        private String content;

        public ReportTask(Context context, String content, Account account) { 
            super(context, "", false);
            this.context = context;
            this.content = content;
            this.account = account;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        @Override
        protected final Object doInBackground(Object[] params)  {
            ApiClient apiClient = new ApiClient(context);
            // Calls getLogParams on this background thread, which refreshes the shared LogParams
            // before the report is sent.
            apiClient.reportLog(getLogParams(), content, account);
            return null;
        }
    }


    private final class UploadTask extends BackgroundTask {

        private Context context;

        public UploadTask(Context context) { 
            super(context, "", false);
            this.context = context;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        /**
         * Delegates entirely to ApiClient, which decides what counts as pending.
         */
        @Override
        protected final Object doInBackground(Object[] params)  {
            (new ApiClient(context)).uploadPendingLogs();
            return null;
        }
    }
}
