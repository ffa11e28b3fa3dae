/*
 * Builds, signs and sends the pay server's requests, and turns their JSON replies into
 * StandardBaseResult objects. Each public method fills a parameter map with its own fields, then
 * addCommonParams appends the session, time, app, channel and device fields and a sign computed
 * over everything already in the map, so sign must be the last field put in. Posted and GET
 * requests go through sendRequest to HttpExecutor, and an empty reply or a parse error leaves an
 * empty StandardBaseResult. The two build*Url methods make no network call and return a signed
 * https GET URL for a WebView to load.
 */
package com.evdavan.pay.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.PaySdk;
import com.evdavan.pay.UserSession;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.util.Md5Util;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.util.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PayApi {
    private static final String TAG = PayApi.class.getSimpleName();
    private Context appContext;

    private HttpExecutor httpClient;

    public PayApi(Context context) {
        // The application context is kept rather than the caller's, so this object does not hold
        // on to an Activity.
        this.appContext = context.getApplicationContext();
        this.httpClient = new HttpExecutor();
    }

    /**
     * 拼接发送请求的Url
     */

    private static String buildGetUrl(String url, Map<String, String> params) {
        String safeUrl = url;
        if (!url.startsWith("https:") && url.startsWith("http:")) {
            safeUrl = safeUrl.replaceFirst("http:", "https:");
        }
        StringBuilder sb = new StringBuilder(safeUrl);
        Iterator<Entry<String, String>> iter = params.entrySet().iterator();
        // "?" is added only when there is at least one parameter; if encoding fails, the error is
        // logged and the URL is returned ending in "?".
        if (iter.hasNext()) {
            sb.append("?");

            try {
                sb.append(encodeQuery(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtil2.e(TAG, "generateGetUrlWithParams error");
            }
        }
        return sb.toString();
    }

    private String sendRequest(String url, Map<String, String> requestMap, final String charset, short method, boolean useQueryString) {
        final HttpRequest request = new HttpRequest(this.appContext, url, method, requestMap);
        if (useQueryString) {
            // In query-string mode the parameters travel in the URL, and caching is switched off
            // so that each GET reaches the server.
            request.enableQueryString();
            request.disableCache();
        }
        request.setHeaders(new HashMap<String, String>());
        // The encoder uses the charset the caller passed; an encoding failure yields an empty
        // string, so the request still goes out, with no parameters.
        request.setParamsEncoder(new HttpRequest.ParamsEncoder() {
            @Override
            public final String encode(Map<String, String> paramMap) {
                try {
                    return encodeQuery(paramMap, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
        return this.httpClient.execute(request);
    }

    /**
     * 签名
     */
    private String signParams(Map<String, String> requestMap) {
        // Entries are sorted by key with String.compareTo, which is case-sensitive and compares
        // code units. Only the values are then joined, with no separators and no keys, the app key
        // is appended and the result is MD5-hashed. Example: {b:"2", a:"1"} gives md5("12" +
        // appKey). Empty values add nothing to the joined text, and a null value adds the text
        // "null".
        List<Entry<String, String>> sortedEntries = new ArrayList<>(requestMap.entrySet());
        Collections.sort(sortedEntries, new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                Entry entry1 = (Entry) o1;
                Entry entry2 = (Entry) o2;

                return ((String) entry1.getKey()).compareTo((String) entry2.getKey());
            }
        });
        StringBuilder sb = new StringBuilder("");
        for (Entry entry : sortedEntries) {
            sb.append((String) entry.getValue());
        }
        sb.append(PaySdk.getInstance().getAppKey());
        return Md5Util.md5(sb.toString());
    }

    /**
     * 为对象添加上通用字段
     */
    private void addCommonParams(Map<String, String> requestMap, UserSession session) {
        // add my infomation params;
        if (session != null) {
            requestMap.put("userId", Long.toString(session.getUserId()));
            requestMap.put("token", session.getToken());
        }

        // add common params
        requestMap.put("t", Long.toString(System.currentTimeMillis() / 1000L));

        requestMap.put("appId", Integer.toString(PaySdk.getInstance().getAppId()));

        requestMap.put("channelId", Integer.toString(PaySdk.getInstance().getChannelId()));

        Context context = this.appContext;
        StringBuilder value = new StringBuilder();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // When ANDROID_ID is missing, equals one fixed value or is shorter than 15 characters, a
        // random 64-bit hex string is used in its place; it is drawn anew on each call, so
        // deviceId then changes from request to request.
        if ((androidId == null) || (androidId.equals("9774d56d682e549c")) || (androidId.length() < 15)) {
            SecureRandom random = new SecureRandom();
            androidId = new BigInteger(64, random).toString(16);
        }
        value.append(androidId);

        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // The telephony ID is blanked when it is empty, all zeros or "0", and it is lowercased
        // before it is appended.
        if ((TextUtils.isEmpty(deviceId)) || (deviceId.equals("000000000000000")) || (deviceId.equals("0"))) {
            deviceId = "";
        }

        value.append(deviceId.toLowerCase());

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The androidId variable is reused here to hold the third part, the Wi-Fi MAC address with
        // its colons removed and in upper case; it is empty when there is no WifiManager or no
        // address.
        if (wifiManager == null) {
            androidId = "";
        } else {
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            String macStr = "";
            if (!TextUtils.isEmpty(macAddress)) {
                macStr = macAddress.replace(":", "");
                if (TextUtils.isEmpty(macStr)) {
                    macStr = "";
                } else {
                    macStr = macStr.toUpperCase();
                }
            }
            androidId = macStr;
        }
        value.append(androidId);
        // Only the MD5 of androidId + telephony ID + MAC is sent; the raw identifiers are never
        // put in the map.
        requestMap.put("deviceId", Md5Util.md5(value.toString()));

        // 签名
        requestMap.put("sign", signParams(requestMap));
    }

    /**
     * A plain forward to sendStandardPost.
     */
    private <T> StandardBaseResult<T> postStandardRequest(String url, UserSession session, Map<String, String> requestMap, TypeToken<StandardBaseResult<T>> token) {
        return sendStandardPost(url, session, requestMap, token);
    }

    /**
     * 将Map中的参数编码,用于拼接对象
     */

    private static String encodeQuery(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        // A null map gives null. Keys are written as they are and only values are URL-encoded;
        // empty values are skipped, so {a:"1", b:""} gives "a=1". The pair order follows the map's
        // iteration, not the sorted order used for the sign.
        if (params == null) {
            return null;
        }

        StringBuilder encodedParams = new StringBuilder();

        if (TextUtils.isEmpty(paramsEncoding)) {
            paramsEncoding = "UTF-8";
        }

        Iterator<String> iterator = params.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);

            if (!TextUtils.isEmpty(value)) {
                encodedParams.append(key);
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append("&");
            }
        }

        // Removes the trailing "&"; when no pair was written the builder is empty and nothing is
        // removed.
        if (encodedParams.length() > 1) {
            encodedParams.deleteCharAt(encodedParams.length() - 1);
        }
        return encodedParams.toString();
    }

    private <T> StandardBaseResult<T> sendStandardGet(String url, UserSession session, Map<String, String> requestMap, TypeToken<StandardBaseResult<T>> token) {
        // Starts with an empty result, so a blank reply or a parse failure returns this object
        // instead of throwing.
        StandardBaseResult<T> result = new StandardBaseResult<T>();

        addCommonParams(requestMap, session);
        String response = sendRequest(url, requestMap, "UTF-8", HttpRequest.GET, true);

        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResponseParser.parseStandardResult(response, token);
            } catch (Exception ex) {
                LogUtil2.e(TAG, "sendStandardGetRequest " + ex.getMessage());
            }
        }
        return result;
    }

    private <T> StandardBaseResult<T> sendStandardPost(String url, UserSession session, Map<String, String> requestMap, TypeToken<StandardBaseResult<T>> token) {
        StandardBaseResult<T> result = new StandardBaseResult<T>();

        addCommonParams(requestMap, session);
        // Unlike the GET path, parameters are not put in the query string, and caching is left on.
        String response = sendRequest(url, requestMap, "UTF-8", (short) 1, false);

        if (!TextUtils.isEmpty(response)) {
            try {
                result = ResponseParser.parseStandardResult(response, token);
            } catch (Exception ex) {
                LogUtil2.e(TAG, "sendStandardPostRequest " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * 查询用户账单信息
     */

    public final StandardBaseResult<Integer> queryBillInfo(UserSession session) {
        // This request has no fields of its own; only the common fields and the sign are sent.
        Map<String, String> requestMap = new HashMap<String, String>(10);
        return postStandardRequest(ApiUrls.billInfoUrl, session, requestMap, new TypeToken<StandardBaseResult<Integer>>() {
        });
    }

    public final StandardBaseResult<PayRecordList> queryPayRecords(UserSession session, int pageNo) {
        return fetchPayRecordPage(session, pageNo);
    }

    public final String buildOrderChargeUrl(UserSession session, long orderId) {

        Map<String, String> requestMap = new HashMap<String, String>(10);

        // The order ID is put in before addCommonParams so that it is included in the first
        // signing pass.
        requestMap.put("orderId", String.valueOf(orderId));
        addCommonParams(requestMap, session);

        // The first sign, the timestamp and the channel are removed and the sign is computed again
        // over orderId, userId, token, appId and deviceId. sign has to be removed first, otherwise
        // its old value would be among the signed values. The resulting URL carries no timestamp.
        requestMap.remove("sign");
        requestMap.remove("t");
        requestMap.remove("channelId");
        requestMap.put("sign", signParams(requestMap));

        return buildGetUrl(ApiUrls.chargeV2Url, requestMap);
    }

    /**
     * 充值记录分页
     */
    public final StandardBaseResult<PayRecordList> fetchPayRecordPage(UserSession session, int pageNo) {
        Map<String, String> requestMap = new HashMap<String, String>(20);
        // pagination
        requestMap.put("pageNo", String.valueOf(pageNo));
        // The page size is fixed at 10; pageNo is passed through without any range check.
        requestMap.put("pageSize", "10");
        return postStandardRequest(ApiUrls.payRecordUrl, session, requestMap, new TypeToken<StandardBaseResult<PayRecordList>>() {
        });
    }

    /**
     * 请求充值链接
     */
    public final StandardBaseResult<OrderResult> requestCharge(UserSession session, int callType) {
        Map<String, String> requestMap = new HashMap<String, String>(10);
        // platform is always "2"; ext and desc are sent only when they are non-empty, so they take
        // part in the sign only in that case.
        requestMap.put("platform", "2");

        requestMap.put("amount", "" + PaySdk.getInstance().getAmount());
        // orderId
        requestMap.put("appOrder", "" + PaySdk.getInstance().getAppOrder());
        requestMap.put("callType", String.valueOf(callType));
        // 服务器区号
        requestMap.put("serverId", "" + PaySdk.getInstance().getServerId());
        // 扩展预留
        String ext = PaySdk.getInstance().getExt();
        if (!TextUtils.isEmpty(ext)) {
            requestMap.put("ext", ext);
        }

        String desc = PaySdk.getInstance().getProductDesc();
        if (!TextUtils.isEmpty(desc)) {
            requestMap.put("desc", desc);
        }
        // Unlike the other queries, this one is sent as a GET with query-string parameters and no
        // caching.
        return sendStandardGet(ApiUrls.chargeUrl, session, requestMap, new TypeToken<StandardBaseResult<OrderResult>>() {
        });
    }

    /**
     * 平台充值地址
     */
    public final String buildCoinChargeUrl(UserSession session, int callType) {
        Map<String, String> requestMap = new HashMap<String, String>(10);
        requestMap.put("platform", "2");
        // Unlike buildOrderChargeUrl, this URL keeps t and channelId, and the sign from
        // addCommonParams is used unchanged.
        requestMap.put("callType", String.valueOf(callType));

        addCommonParams(requestMap, session);
        return buildGetUrl(ApiUrls.coinChargeUrl, requestMap);
    }
}
