/*
 * Holds URL templates and redirect addresses for three providers (qq, sina, pw), read from JSON,
 * and turns them into complete URLs. Each public getter picks a redirect and decides whether
 * account data is included. A provider helper then builds a comma-joined parameter string from
 * AccountManager and DeviceInfoCollector, URL-encodes it, and fills it into the provider's
 * template with String.format. The qq template takes the redirect and parameters joined into one
 * value, while the sina and pw templates take them as two separate values.
 */
package com.evdavan.sdk.bean;

import android.content.Context;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.diagnostics.DeviceInfoCollector;
import com.evdavan.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewUrl {

    /**
     * Used as a format string with a single placeholder.
     */
    @Expose
    @SerializedName("qqUrl")
    private String qqUrl;

    @Expose
    @SerializedName("qqLoginRedi")
    private String qqLoginRedirectUrl;

    @Expose
    @SerializedName("qqBindRedi")
    private String qqBindRedirectUrl;

    @Expose
    @SerializedName("qqCompRedi")
    private String qqCompleteRedirectUrl;

    /**
     * sinaUrl and pwrdUrl are format strings with two placeholders: the redirect first, then the
     * parameters.
     */
    @Expose
    @SerializedName("sinaUrl")
    private String sinaUrl;

    @Expose
    @SerializedName("sinaLoginRedi")
    private String sinaLoginRedirectUrl;

    @Expose
    @SerializedName("sinaBindRedi")
    private String sinaBindRedirectUrl;

    @Expose
    @SerializedName("sinaGetFansRedi")
    private String sinaGetFansRedirectUrl;

    @Expose
    @SerializedName("sinaCompRedi")
    private String sinaCompleteRedirectUrl;

    @Expose
    @SerializedName("pwUrl")
    private String pwrdUrl;

    @Expose
    @SerializedName("pwLoginRedi")
    private String pwrdLoginRedirectUrl;

    @Expose
    @SerializedName("pwCompRedi")
    private String pwrdCompleteRedirectUrl;

    /**
     * Builds five comma-separated fields in this order: app id, channel id, SDK version, Base64
     * device id, and Base64 unique id, giving a shape like "A,C,V,D,U".
     */
    private String getParamsStr(Context context) {
        StringBuilder builder = new StringBuilder();
        DeviceInfoCollector collector = DeviceInfoCollector.getInstance();
        // NO_WRAP keeps the Base64 text on one line, so no newline lands inside the comma list.
        // getBytes uses the platform default charset.
        String deviceId = Base64.encodeToString(collector.getLogParams().getDeviceId().getBytes(), Base64.NO_WRAP);
        String udid = Base64.encodeToString(collector.getLogParams().getUniqueId().getBytes(), Base64.NO_WRAP);
        builder.append(AccountManager.getInstance().getAppId(context)).append(",")
                .append(AccountManager.getInstance().getChannelId(context)).append(",")
                .append(collector.getLogParams().getSdkVersion()).append(",")
                .append(deviceId).append(",")
                .append(!StringUtil.isEmpty(udid) ? udid : deviceId);

        return builder.toString();
    }

    /**
     * Adds ",," and then the user id and token, giving eight fields with an empty sixth, for
     * example "A,C,V,D,U,,42,T". With no current account the result is the same as getParamsStr.
     */
    private String getParamsStrWithAccount(Context context) {
        Account account = AccountManager.getInstance().getCurrentAccount(context);

        StringBuilder builder = new StringBuilder(getParamsStr(context));
        if (account != null) {
            builder.append(",,")
                    .append(account.getUserId()).append(",")
                    .append(account.getToken());

        }

        return builder.toString();
    }

    /**
     * The pw and sina helpers share getThirdUrl; only qq builds its value differently.
     */
    private String getPwrdThirdUrl(Context context, String redirectUrl, boolean hasAccount) {

        return getThirdUrl(context, pwrdUrl, redirectUrl, hasAccount);

    }

    private String getQQThirdUrl(Context context, String redirectUrl, boolean hasAccount) {
        String params;
        if (hasAccount) {
            params = getParamsStrWithAccount(context);
        } else {
            params = getParamsStr(context);
        }

        String encoded = "";
        try {
            encoded = URLEncoder.encode(redirectUrl + "?" + params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, encoded stays empty and the template receives an empty string.
            e.printStackTrace();
        }
        // qqUrl must contain one placeholder. A null qqUrl makes String.format throw.
        return String.format(qqUrl, encoded);
    }

    private String getSinaThirdUrl(Context context, String redirectUrl, boolean hasAccount) {

        return getThirdUrl(context, sinaUrl, redirectUrl, hasAccount);

    }

    /**
     * Encodes the redirect and the parameters separately and passes them as the first and second
     * format arguments. The commas in the parameters become %2C, and Base64 "+", "/" and "="
     * become %2B, %2F and %3D.
     */
    private String getThirdUrl(Context context, String url, String redirectUrl, boolean hasAccount) {
        String encodedRedirect = "";
        try {
            encodedRedirect = URLEncoder.encode(redirectUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String params;
        if (hasAccount) {
            params = getParamsStrWithAccount(context);
        } else {
            params = getParamsStr(context);
        }
        String encodedParams = "";
        try {
            encodedParams = URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On failure the empty string is used, as with the redirect above.
            e.printStackTrace();
        }

        return String.format(url, encodedRedirect, encodedParams);
    }

    /**
     * Login URLs pass false, so they carry no user id or token. The bind, set-account and fans
     * URLs below pass true.
     */
    public String getPwrdLoginUrl(Context context) {
        return getPwrdThirdUrl(context, pwrdLoginRedirectUrl, false);
    }

    public String getPwrdSetAccountUrl(Context context) {
        return getPwrdThirdUrl(context, pwrdCompleteRedirectUrl, true);
    }

    public String getQQBindUrl(Context context) {
        return getQQThirdUrl(context, qqBindRedirectUrl, true);
    }

    public String getQQLoginUrl(Context context) {
        return getQQThirdUrl(context, qqLoginRedirectUrl, false);
    }

    public String getQQSetAccountUrl(Context context) {
        return getQQThirdUrl(context, qqCompleteRedirectUrl, true);
    }

    public String getSinaBindUrl(Context context) {
        return getSinaThirdUrl(context, sinaBindRedirectUrl, true);
    }

    public String getSinaFansUrl(Context context) {
        return getSinaThirdUrl(context, sinaGetFansRedirectUrl, true);
    }

    public String getSinaLoginUrl(Context context) {
        return getSinaThirdUrl(context, sinaLoginRedirectUrl, false);
    }

    public String getSinaSetAccountUrl(Context context) {
        return getSinaThirdUrl(context, sinaCompleteRedirectUrl, true);
    }

    @Override
    public String toString() {
        return "WebViewUrl{" +
                "qqUrl='" + qqUrl + '\'' +
                ", qqLoginRedirectUrl='" + qqLoginRedirectUrl + '\'' +
                ", qqBindRedirectUrl='" + qqBindRedirectUrl + '\'' +
                ", qqCompleteRedirectUrl='" + qqCompleteRedirectUrl + '\'' +
                ", sinaUrl='" + sinaUrl + '\'' +
                ", sinaLoginRedirectUrl='" + sinaLoginRedirectUrl + '\'' +
                ", sinaBindRedirectUrl='" + sinaBindRedirectUrl + '\'' +
                ", sinaCompleteRedirectUrl='" + sinaCompleteRedirectUrl + '\'' +
                ", pwrdUrl='" + pwrdUrl + '\'' +
                ", pwrdLoginRedirectUrl='" + pwrdLoginRedirectUrl + '\'' +
                ", pwrdCompleteRedirectUrl='" + pwrdCompleteRedirectUrl + '\'' +
                '}';
    }
}
