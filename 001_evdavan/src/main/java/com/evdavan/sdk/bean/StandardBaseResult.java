/*
 * Generic wrapper for every server answer, with T set by the caller's type. The setters let code
 * build a result by hand as well as have Gson fill one.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer every server call gives: a code (0 succeed, -1 no network answer, others failure),
 * the server's message and the payload.
 */
public class StandardBaseResult<T> {

    /**
     * Starts at -1, the "no network answer" code. A result that is never filled from a response
     * therefore routes as a network failure, not a success.
     */
    @Expose
    @SerializedName("code")
    private int code = -1;

    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
