/*
 * ResponseParser builds one only when it found a status; only the exact text 9000 counts as paid,
 * so a null or any other status is not.
 */
package com.evdavan.pay.bean;

/**
 * What the Alipay app answered: its status (9000 paid) and its message.
 */
public class AlipayPluginResult {

    private final String resultStatus;
    private final String memo;

    public AlipayPluginResult(String resultStatus, String memo) {
        this.resultStatus = resultStatus;
        this.memo = memo;
    }

    public boolean isPluginPaySuccess() {
        return "9000".equals(resultStatus);
    }

    public String getMsg() {
        return memo;
    }
}
