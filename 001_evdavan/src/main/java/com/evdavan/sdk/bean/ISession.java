/*
 * Lets the session list handle both row kinds through one type; isSystemSession tells them apart.
 */
package com.evdavan.sdk.bean;

/**
 * A row of the message center: a personal Session or a SystemSession.
 */
public interface ISession {

    int getSessionType();

    String getToUserHead();

    boolean isHasNewMessage();

    boolean isSystemSession();
}
