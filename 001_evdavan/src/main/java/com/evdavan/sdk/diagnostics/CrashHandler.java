/*
 * Replaces the process-wide uncaught exception handler. On a crash it logs the error, shows a
 * toast and gathers device and package details. It then sends a report through DeviceInfoCollector
 * and writes it to external storage before killing the process. init must run first, because the
 * toast, the package lookup and the report path all use the stored Context. Crash details
 * accumulate in one shared Properties map, which uncaughtException fills and saveReport
 * serializes.
 */
package com.evdavan.sdk.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Entries persist across calls, so keys written for one crash stay in later reports.
     */
    private Properties params = new Properties();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Returns the full printStackTrace text, or "No Exception" for null.
     */
    private static String getStackTraceText(Throwable throwable) {
        if (throwable == null) 
            return "No Exception";
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    private String saveReport(Throwable t) {
        String stackTrace;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        Throwable cause = t.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        stackTrace = sw.toString();
        pw.close();
        // Hyphens instead of colons keep the time usable as a file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String timestamp = dateFormat.format(new Date());
        params.put("CURRENT_TIME", timestamp);
        params.put("STACK_TRACE", stackTrace);
        StringBuilder stringBuilder = new StringBuilder();
        // Properties is hash-based, so the key=value lines come out in no fixed order.
        for (Map.Entry<Object, Object> entry: params.entrySet()) {
            stringBuilder.append(entry.getKey())
                         .append("=")
                         .append(entry.getValue())
                         .append("\n");
        }
        String content = stringBuilder.toString();
        // Sending starts before the file write, so the upload is queued even if writing the file
        // fails.
        DeviceInfoCollector.getInstance().sendGzipInfo(context, content);
        String filePath;
        try {
            File sdcard = Environment.getExternalStorageDirectory();


            stringBuilder = new StringBuilder();
            // The report path is the external storage directory, then the package name, then the
            // timestamp with a .txt suffix.
            stringBuilder = stringBuilder.append(sdcard)
                                         .append("/")
                                         .append(context.getPackageName())
                                         .append("/")
                                         .append(timestamp)
                                         .append(".txt");
            File report = new File(stringBuilder.toString());
            if (!report.getParentFile().exists()) {
                report.getParentFile().mkdirs();
            }

            try (FileOutputStream fos = new FileOutputStream(report)) {
                fos.write(content.getBytes());
            }
            filePath = report.getPath();
        } catch (Exception e) {
            LogUtil2.logException("CrashHandler", "an error occured while writing report file...", e);
            filePath = null;
        }
        return filePath;
    }

    /**
     * Must be called before any crash; the previous default handler is captured before this one
     * replaces it.
     */
    public final void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            String stacktrace = getStackTraceText(ex);
            LogUtil2.logError("CrashHandler", stacktrace);

            // The toast runs on a new thread that prepares its own Looper, because a Toast needs a
            // Looper thread and the crashing thread cannot keep running one.
            new Thread() {
                public final void run() {
                    Looper.prepare();
                    ToastUtil.show(CrashHandler.this.context, "对不起，程序出错了，请重试。");
                    Looper.loop();
                }
            }.start();

            stacktrace = getStackTraceText(ex);
            LogUtil2.logError("CrashHandler", stacktrace);

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // Properties rejects null values, so a missing versionName is replaced with a
                    // placeholder rather than stored.
                    String versionName = packageInfo.versionName == null ? "not set" : packageInfo.versionName;
                    params.put("versionName", versionName);
                    params.put("versionCode", packageInfo.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil2.logException("CrashHandler", "Error while collect package info", e);
            }

            // Each declared Build field is read as a static with get(null). A field that throws,
            // or yields a null that Properties rejects, is logged and skipped without stopping the
            // rest.
            Field fields[] = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    params.put(field.getName(), field.get(null));
                    LogUtil2.logDebug("CrashHandler", field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    LogUtil2.logException("CrashHandler", "Error while collect crash info", e);
                }
            }
            params.put("VERSION_CODES.BASE", 1);
            params.put("SDK", Build.VERSION.SDK);
            params.put("VERSION.RELEASE", Build.VERSION.RELEASE);

            String reportFile = saveReport(ex);
            LogUtil2.logDebug("CrashHandler", (new StringBuilder("lib project crashed, message saved to:")).append(reportFile).toString());
        }
        try {
            // The three-second pause gives the toast thread and the background report task time to
            // run before the process is killed.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            LogUtil2.logException("CrashHandler", "Error : ", e);
        }
        // The process is killed whether or not ex was null, and System.exit(10) follows as a
        // fallback.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }


}
