/*
 * Mutable description of one pay-server call that HttpExecutor reads through the getters. The URL,
 * method and raw parameter map are fixed at construction; query-string mode, caching, headers and
 * the encoder are set afterwards and must be set before execution.
 */
package com.evdavan.pay.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the pay server: the URL, the method (0 GET, 1 POST), the parameters and how they
 * are encoded, sent in the query string or as a form body.
 */
public class HttpRequest {

    public static final short GET = 0;

    private final String url;
    private final short method;
    private final Map<String, String> params;
    private boolean queryString;
    private boolean useCache = true;
    /**
     * Starts empty; setHeaders replaces the map, and HttpExecutor iterates it, so it needs a
     * non-null map.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * No default encoder: getEncodedParams needs setParamsEncoder to have run.
     */
    private ParamsEncoder encoder;

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    /**
     * The parameters go in the URL's query string instead of the body.
     */
    public void enableQueryString() {
        queryString = true;
    }

    public void disableCache() {
        useCache = false;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParamsEncoder(ParamsEncoder encoder) {
        this.encoder = encoder;
    }

    public String getUrl() {
        return url;
    }

    public short getMethod() {
        return method;
    }

    public boolean isQueryString() {
        return queryString;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Encodes on every call; HttpExecutor calls it once per request, before choosing URL or body.
     */
    public String getEncodedParams() {
        return encoder.encode(params);
    }

    public interface ParamsEncoder {
        String encode(Map<String, String> params);
    }
}
