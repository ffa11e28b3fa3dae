package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An invitation from a friend to play a game, with the answer given on this device.
 */
public class GameInvite {

    public enum AgreeState {
        DEFAULT, ACCEPT, IGNORE
    }

    @Expose
    @SerializedName("inviteId")
    private long inviteId;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("headImg")
    private String headImg;

    @Expose
    @SerializedName("gameName")
    private String gameName;

    @Expose
    @SerializedName("packageName")
    private String packageName;

    private AgreeState agreeState = AgreeState.DEFAULT;

    public long getInviteId() {
        return inviteId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(AgreeState agreeState) {
        this.agreeState = agreeState;
    }
}
