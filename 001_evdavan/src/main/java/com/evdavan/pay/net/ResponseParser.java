package com.evdavan.pay.net;

import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.sdk.bean.StandardBaseResult;

/**
 * throw new UnsupportedOperationException("scaffold"); response parser
 */
public final class ResponseParser {

    public static <T> StandardBaseResult<T> parseStandardResult(String json, TypeToken<StandardBaseResult<T>> type) {
        throw new UnsupportedOperationException("scaffold");
    }

    public static AlipayPluginResult parseAlipayResult(String result) {
        throw new UnsupportedOperationException("scaffold");
    }
}
