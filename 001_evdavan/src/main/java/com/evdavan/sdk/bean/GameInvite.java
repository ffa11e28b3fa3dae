/*
 * Gson fills the exposed invitation fields from the server's JSON. writeToParcel and CREATOR carry
 * an invite between components in one fixed order. The local answer, agreeState, is set with
 * setAgreeState and stays on this object.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An invitation from a friend to play a game, with the answer given on this device and the page
 * the game is downloaded from.
 */
public class GameInvite implements Parcelable {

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

    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;

    /**
     * Not mapped from JSON and not written to the Parcel. A parsed invite or one rebuilt by
     * createFromParcel therefore always starts at DEFAULT, even if the sender had set ACCEPT or
     * IGNORE.
     */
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

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(AgreeState agreeState) {
        this.agreeState = agreeState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six values in a fixed order: inviteId, nickname, headImg, gameName, packageName,
        // downloadUrl. createFromParcel reads them back in the same order; a mismatch would shift
        // every later value.
        dest.writeLong(inviteId);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeString(gameName);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
    }

    public static final Parcelable.Creator<GameInvite> CREATOR = new Parcelable.Creator<GameInvite>() {
        public GameInvite createFromParcel(Parcel source) {
            // Built with the no-argument constructor, so agreeState keeps its DEFAULT initial
            // value.
            GameInvite invite = new GameInvite();
            invite.inviteId = source.readLong();
            invite.nickname = source.readString();
            invite.headImg = source.readString();
            invite.gameName = source.readString();
            invite.packageName = source.readString();
            invite.downloadUrl = source.readString();
            return invite;
        }

        public GameInvite[] newArray(int size) {
            return new GameInvite[size];
        }
    };
}
