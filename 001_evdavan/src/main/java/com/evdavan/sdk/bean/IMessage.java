/*
 * Implemented by Message, whose dateline field supplies getCreateTime.
 */
package com.evdavan.sdk.bean;

/**
 * A message as the session list shows it: its text and its creation time in milliseconds.
 */
public interface IMessage {

    long getCreateTime();

    String getMessage();
}
