/*
 * Generic wrapper for the forum server's JSON, with content typed by the caller's T.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The forum server's answer: a code, 0 for success, and the content.
 */
public class ForumBaseResult<T> {

    /**
     * Starts at -1, so a body without a "code" key never reads as success.
     */
    @Expose
    @SerializedName("code")
    private int code = -1;

    @Expose
    @SerializedName("content")
    private T content;

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }
}
