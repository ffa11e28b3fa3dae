/*
 * Stateless helpers: one hands JSON to Gson with a TypeToken so the generic result type survives,
 * the other scans the semicolon-separated Alipay string by hand for two keys.
 */
package com.evdavan.pay.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.sdk.bean.StandardBaseResult;

/**
 * Reads the pay server's JSON answers and the Alipay app's result string.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static <T> StandardBaseResult<T> parseStandardResult(String json, TypeToken<StandardBaseResult<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    /**
     * Reads a result such as resultStatus={6001};memo={...};result={...}; null when it holds no
     * resultStatus.
     */
    public static AlipayPluginResult parseAlipayResult(String result) {
        String status = null;
        String memo = null;
        // For resultStatus={9000}, the ={ is at index 12 and the value is the text between it and
        // the final brace: 9000.
        for (String part : result.split(";")) {
            int open = part.indexOf("={");
            // Parts with nothing before ={, or not ending in }, are skipped.
            if (open > 0 && part.endsWith("}")) {
                String value = part.substring(open + 2, part.length() - 1);
                // Keys match by prefix, and a later part overrides an earlier one.
                if (part.startsWith("resultStatus")) {
                    status = value;
                } else if (part.startsWith("memo")) {
                    memo = value;
                }
            }
        }
        return status == null ? null : new AlipayPluginResult(status, memo);
    }
}
