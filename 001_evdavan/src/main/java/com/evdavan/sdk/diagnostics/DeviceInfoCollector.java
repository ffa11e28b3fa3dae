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
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Process-wide singleton. It gathers device info into one LogParams and sends reports on
 * background tasks.
 */
public final class DeviceInfoCollector {

    private static final DeviceInfoCollector instance = new DeviceInfoCollector();
    private Context context;
    private LogParams logParams;


    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector getInstance() {
        return instance;
    }
    
    /**
     * Creates a new LogParams and fills the fields that do not change at runtime, then the
     * network-dependent ones.
     */
    private void collectBasicInfo(Context context) {
        logParams = new LogParams();
        logParams.setUniqueId(DeviceUtil.getUniqueId(context));
        logParams.setAppVersion(getAppVersionName(context));
        logParams.setDeviceId(DeviceUtil.getDeviceId(context));
        TelephonyManager telephonymanager;
        String subscriberId;
        // An empty value, "0" or fifteen zeros counts as no subscriber and is stored as "". Any
        // other value is lowercased.
        logParams.setSubscriberId(!TextUtils.isEmpty(subscriberId = (telephonymanager = (TelephonyManager)context.getSystemService("phone")).getSubscriberId()) && !subscriberId.equals("000000000000000") && !subscriberId.equals("0") ? subscriberId.toLowerCase() : "");
        logParams.setMac(DeviceUtil.getMac(context));
        logParams.setExtid(DeviceUtil.getExtid(context));
        logParams.setDeviceModel(Build.MODEL);
        logParams.setDeviceSys(Build.VERSION.RELEASE);
        logParams.resetBreakout();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 1080 wide and 1920 high gives "1080X1920".
        logParams.setPpi((new StringBuilder()).append(displayMetrics.widthPixels).append("X").append(displayMetrics.heightPixels).toString());
        collectNetworkInfo(context);
    }

    private static String getAppVersionName(Context context) {
        String s;
        try {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException namenotfoundexception) {
            // A missing package gives "" instead of an exception.
            s = "";
        }
        return s;
    }

    /**
     * Refreshes the network, carrier, memory, disk, Wi-Fi, device name and SDK version fields in
     * place on the existing LogParams.
     */
    private void collectNetworkInfo(Context context) {
        if (NetworkStatus.getInstance(context).getNetworkType() == 1) {
            WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
            String ip;
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                // the address is stored little-endian
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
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
            // For other network types the ip field keeps its previous value.
            logParams.setNetwork("other");
        }
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
        // Unlisted or empty operator codes map to "other".
        logParams.setDeviceCarrier(telephonymanager.getSimOperator().equals("46000") || telephonymanager.getSimOperator().equals("46002") || telephonymanager.getSimOperator().equals("46007") ? "cm" : telephonymanager.getSimOperator().equals("46001") ? "cu" : telephonymanager.getSimOperator().equals("46003") ? "ct" : "other");
        String phoneNum = DeviceUtil.getPhoneNumber(context);
        // A null number keeps the value from an earlier collection.
        if (phoneNum != null) {
            logParams.setPhoneNum(phoneNum);
        }
        ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
        ((ActivityManager)context.getSystemService("activity")).getMemoryInfo(meminfo);
        logParams.setFreeMemory(meminfo.availMem);
        logParams.setTotalMemory(DeviceUtil.getTotalMemory(context));
        File file = Environment.getDataDirectory();
        Object obj = new StatFs(file.getPath());
        long freeMem;
        // From API 18 StatFs reports bytes directly. Below that, block size times block count is
        // used, with one factor cast to long to avoid int overflow: 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000, above 2,147,483,647.
        if (android.os.Build.VERSION.SDK_INT >= 18)
            freeMem = ((StatFs) (obj)).getAvailableBytes();
        else
            freeMem = ((StatFs) (obj)).getBlockSize() * (long)((StatFs) (obj)).getAvailableBlocks();
        logParams.setFreeDisk(freeMem);
        obj = Environment.getDataDirectory();
        obj = new StatFs(((File) (obj)).getPath());
        long totalMem;
        if (android.os.Build.VERSION.SDK_INT >= 18)
            totalMem = ((StatFs) (obj)).getTotalBytes();
        else
            totalMem = ((StatFs) (obj)).getBlockSize() * (long)((StatFs) (obj)).getBlockCount();
        logParams.setTotalDisk(totalMem);
        WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
        com.evdavan.sdk.util.DeviceUtil.WifiDetails wifidetails = new com.evdavan.sdk.util.DeviceUtil.WifiDetails();
        if (wifimanager != null)
        {
            WifiInfo wifiinfo = wifimanager.getConnectionInfo();
            if (wifiinfo != null)
            {
                wifidetails.ssid = wifiinfo.getSSID();
                String bssid = wifiinfo.getBSSID();
                if (!TextUtils.isEmpty(bssid))
                    bssid = bssid.replace(":", "");
                // Colons are dropped and the rest is uppercased, so "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF". An empty BSSID becomes "".
                wifidetails.bssid = TextUtils.isEmpty(bssid) ? "" : bssid.toUpperCase();
            }
        }
        logParams.setSsid(((com.evdavan.sdk.util.DeviceUtil.WifiDetails) (wifidetails)).ssid);
        logParams.setBssid(((com.evdavan.sdk.util.DeviceUtil.WifiDetails) (wifidetails)).bssid);
        logParams.setDeviceName(DeviceUtil.getDeviceName());
        logParams.setSdkVersion(ResourceHelper.getString2(context, "lib_laohusdk_version"));
    }

    /**
     * Collects only on the first call. Later calls replace the Context but keep the collected
     * values.
     */
    public final void init(Context context) {
        this.context = context;
        if (logParams == null) 
            collectBasicInfo(this.context);
    }

    /**
     * Sends the text through reportInfo uncompressed and without an account. sendGzipInfo is the
     * compressed path.
     */
    public final void reportGzipInfo(Context context, String str) {
        reportInfo(context, str, null);
    }

    public final void reportInfo(Context context, String content, Account account) {
        ReportTask reporttask = new ReportTask(context, content, account);
        reporttask.start();
    }

    /**
     * The first call collects everything using the Context stored by init. Later calls refresh
     * only the network-dependent fields.
     */
    public final LogParams getLogParams()    {
        if (logParams == null)
            collectBasicInfo(context);
        else
            collectNetworkInfo(context);
        return logParams;
    }

    public final void uploadPendingLogs(Context context) {
        UploadTask uploadtask = new UploadTask(context);
        uploadtask.start();
    }

    /**
     * CrashHandler calls this with the crash report. It returns at once and does not wait for the
     * upload.
     */
    public final void sendGzipInfo(Context context, String content) {
        GzipReportTask gzipreporttask = new GzipReportTask(context, content);
        gzipreporttask.start();
    }

    private final class GzipReportTask extends BackgroundTask {

        private Context context;
        private Account account;
        private String content;

        public GzipReportTask(Context context1, String content1) { 
            super(context1, "", false);
            context = context1;
            content = content1;
            // This task never sends an account.
            account = null;
        }

        /**
         * Returns null for empty input or when compression throws.
         */
        private byte[] compress(String str) {
            byte abyte0[] = null;
            if (!TextUtils.isEmpty(str)) {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                try {
                    GZIPOutputStream gzipoutputstream = new GZIPOutputStream(bytearrayoutputstream);
                    gzipoutputstream.write(str.getBytes("utf-8"));
                    gzipoutputstream.close();
                    abyte0 = bytearrayoutputstream.toByteArray();
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
            }
            return abyte0;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        @Override
        protected final Object doInBackground(Object aobj[])  {
            ApiClient apiclient = new ApiClient(context);
            // Flag 0 is Base64.DEFAULT, which pads the output and breaks lines every 76
            // characters.
            byte[] encoded = Base64.encode(compress(content), 0);
            String encodedText = new String(encoded);
            // Calls the outer getLogParams, so every report refreshes device info on the
            // background thread.
            apiclient.reportGzipLog(getLogParams(), encodedText, account);
            return null;
        }
    }

    private final class ReportTask extends BackgroundTask {

        private Account account;
        private Context context;
        private String content;

        public ReportTask(Context context1, String content1, Account account1) { 
            super(context1, "", false);
            context = context1;
            content = content1;
            account = account1;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        @Override
        protected final Object doInBackground(Object aobj[])  {
            ApiClient apiclient = new ApiClient(context);
            LogParams params = getLogParams();
            apiclient.reportLog(params, content, account);
            return null;
        }
    }


    private final class UploadTask extends BackgroundTask {

        private Context context;

        public UploadTask(Context context1) { 
            super(context1, "", false);
            context = context1;
        }

        @Override
        protected final void onTaskComplete()  {
        }


        @Override
        protected final Object doInBackground(Object aobj[])  {
            (new ApiClient(context)).uploadPendingLogs();
            return null;
        }
    }
}
