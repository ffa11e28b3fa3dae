/*
 * Plain holder of a message text and a long time, with no checks, so the time reads 0 and the
 * message null until the setters run.
 */
package com.evdavan.sdk.bean;

/**
 * A message that failed to send, kept under its creation time.
 */
public class FailMessageRecord {

    private long time;
    private String message;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
