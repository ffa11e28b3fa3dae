package com.evdavan.pay.net;

import android.content.Context;

import java.util.Map;

/**
 * throw new UnsupportedOperationException("scaffold"); http request
 */
public class HttpRequest {

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void enableQueryString() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void disableCache() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setHeaders(Map<String, String> headers) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setParamsEncoder(ParamsEncoder encoder) {
        throw new UnsupportedOperationException("scaffold");
    }

    public interface ParamsEncoder {
        String encode(Map<String, String> params);
    }
}
