/*
 * Holds the user fields shared by friend and friend-request rows. userId, nickname and headImg are
 * filled from the server's JSON keys, while showMark has no JSON mapping and is set by whoever
 * builds the list.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user row of the friends screen: a friend or a friend request. showMark puts the section title
 * above the first row of each kind.
 */
public abstract class AbsFriend {

    /**
     * Protected, so subclasses can read and fill these fields directly.
     */
    @Expose
    @SerializedName("userId")
    protected long userId;

    @Expose
    @SerializedName("nickname")
    protected String nickname;

    @Expose
    @SerializedName("headImg")
    protected String headImg;

    /**
     * False by default; it changes only through setShowMark.
     */
    private boolean showMark;

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public boolean isShowMark() {
        return showMark;
    }

    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }
}
