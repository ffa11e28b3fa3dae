/*
 * Performs one HTTP round trip for an HttpRequest, blocking the calling thread until the answer or
 * a timeout, and returns the body decoded as UTF-8. The parameters are encoded once and go either
 * into the URL or into a form body, with the request's headers added first. Every failure, a
 * non-200 status or an IOException, comes back as null after a log line.
 */
package com.evdavan.pay.net;

import com.evdavan.sdk.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends an HttpRequest with HttpURLConnection.
 */
public class HttpExecutor {

    private static final String TAG = HttpExecutor.class.getSimpleName();

    /**
     * Returns the answer's text, or null when no answer came.
     */
    public String execute(HttpRequest request) {
        String params = request.getEncodedParams();
        // In query-string mode the encoder's output follows a ?; otherwise the URL is used as
        // given.
        String url = request.isQueryString() ? request.getUrl() + "?" + params : request.getUrl();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds to connect, and 15 seconds of waiting allowed for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(request.isUseCache());
            // Any method value other than GET, 0, is sent as POST.
            connection.setRequestMethod(request.getMethod() == HttpRequest.GET ? "GET" : "POST");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!request.isQueryString()) {
                connection.setDoOutput(true);
                // Set after the request's own headers, so it replaces any Content-Type they held.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // Only 200 counts; any other status, other 2xx codes included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil2.warn(TAG, request.getUrl() + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            LogUtil2.logException(TAG, "execute " + request.getUrl(), e);
            return null;
        } finally {
            // Runs on every path, the null returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
