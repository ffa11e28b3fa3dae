/*
 * Gson fills requestMsg and the inherited AbsFriend fields from JSON. agreeState is kept only on
 * this device.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A request from another user to become friends, with the answer given on this device.
 */
public class FriendRequest extends AbsFriend {

    public enum AgreeState {
        DEFAULT, AGREE, DENY
    }

    @Expose
    @SerializedName("requestMsg")
    private String requestMsg;

    /**
     * Not mapped from JSON, so every parsed request starts at DEFAULT until setAgreeState records
     * the user's answer.
     */
    private AgreeState agreeState = AgreeState.DEFAULT;

    public String getRequestMsg() {
        return requestMsg;
    }

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(AgreeState agreeState) {
        this.agreeState = agreeState;
    }
}
