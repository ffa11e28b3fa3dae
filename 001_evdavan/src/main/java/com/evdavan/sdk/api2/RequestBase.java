package com.evdavan.sdk.api2;

/**
 * Holds a tag and the success and error callbacks; every accessor is final, so subclasses cannot
 * change how they are stored.
 */
public abstract class RequestBase {
    private String tag;
    // 成功的回调
    private RequestManager.Tag successListener;
    // 错误的回调
    private RequestManager.Callback errorListener;

    public final String getTag() {
        return tag;
    }

    // 成功的回调
    public final void setSuccessListener(RequestManager.Tag successListener) {
        this.successListener = successListener;
    }

    // 错误的回调
    public final void setErrorListener(RequestManager.Callback errorListener) {
        this.errorListener = errorListener;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    // 成功的回调
    public final RequestManager.Tag getSuccessListener() {
        // Returns null until setSuccessListener has been called; the same holds for the error
        // listener and tag.
        return successListener;
    }

    // 错误的回调
    public final RequestManager.Callback getErrorListener() {
        return errorListener;
    }
}
