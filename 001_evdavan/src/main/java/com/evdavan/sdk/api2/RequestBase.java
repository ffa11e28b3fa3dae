package com.evdavan.sdk.api2;

/**
 * Holds the loading message, the result provider and the callback; every accessor is final, so
 * subclasses cannot change how they are stored.
 */
public abstract class RequestBase {
    private String loadingMessage;
    // 结果提供者
    private RequestManager.Tag provider;
    // 回调
    private RequestManager.Callback callback;

    public final String getLoadingMessage() {
        return loadingMessage;
    }

    // 结果提供者
    public final void setProvider(RequestManager.Tag provider) {
        this.provider = provider;
    }

    // 回调
    public final void setCallback(RequestManager.Callback callback) {
        this.callback = callback;
    }

    public final void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    // 结果提供者
    public final RequestManager.Tag getProvider() {
        // Returns null until setProvider has been called; the same holds for the callback and the
        // loading message.
        return provider;
    }

    // 回调
    public final RequestManager.Callback getCallback() {
        return callback;
    }
}
