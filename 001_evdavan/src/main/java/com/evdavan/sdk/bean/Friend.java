/*
 * Gson fills the exposed fields from the server's JSON. writeToParcel and CREATOR carry a Friend,
 * including the userId, nickname and headImg it inherits from AbsFriend, between Android
 * components. Both sides use one fixed field order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A friend, or a user found to add. source tells where the user was found: -1 none, 0 nickname,
 * 1 contacts, 3 mail list, 4 blog.
 */
public class Friend extends AbsFriend implements Parcelable {

    /**
     * Defaults to -1 (none) when the JSON has no "source" key.
     */
    @Expose
    @SerializedName("source")
    private int source = -1;

    @Expose
    @SerializedName("sourceMsg")
    private String sourceMsg;

    @Expose
    @SerializedName("isApplied")
    private boolean applied;

    @Expose
    @SerializedName("isFriend")
    private boolean friend;

    @Expose
    @SerializedName("status")
    private String status;

    public int getSource() {
        return source;
    }

    public String getSourceMsg() {
        return sourceMsg;
    }

    public boolean isApplied() {
        return applied;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in createFromParcel must match this write order exactly; adding a field
        // means adding it at the same place on both sides.
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeInt(source);
        dest.writeString(sourceMsg);
        // Parcel has no boolean writer used here, so each flag goes as one byte, 1 or 0, and reads
        // back as true for any non-zero byte.
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeByte((byte) (friend ? 1 : 0));
        dest.writeString(status);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        // The parameter named source is the Parcel; friend.source below is the int field, filled
        // from readInt in its slot.
        public Friend createFromParcel(Parcel source) {
            Friend friend = new Friend();
            friend.userId = source.readLong();
            friend.nickname = source.readString();
            friend.headImg = source.readString();
            friend.source = source.readInt();
            friend.sourceMsg = source.readString();
            friend.applied = source.readByte() != 0;
            friend.friend = source.readByte() != 0;
            friend.status = source.readString();
            return friend;
        }

        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
