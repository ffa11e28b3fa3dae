/*
 * Represents a system-level conversation that Gson parses from its JSON keys, together with the
 * SystemMessage entries that belong to it. It implements the same ISession methods as Session but
 * returns true from isSystemSession. Parcelling writes the fields in one fixed order and CREATOR
 * reads them back in that order, rebuilding the message list through SystemMessage's class loader.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SystemSession implements Parcelable, ISession {

    /**
     * session id
     */
    @Expose
    @SerializedName("id")
    private long sessionId;

    /**
     * icon of session
     */
    @Expose
    @SerializedName("icon")
    private String toUserHead;

    /**
     * 1 platform system message, 2 app
     */
    @Expose
    @SerializedName("type")
    private int sessionType;

    /**
     * title of session
     */
    @Expose
    @SerializedName("name")
    private String sessionTitle;

    /**
     * has new message
     */
    @Expose
    @SerializedName("sys_isHasNew")
    private boolean isHasNewMessage;

    /**
     * list of message
     */
    @Expose
    @SerializedName("msgList")
    private List<SystemMessage> sysMessageList;

    public long getSessionId() {
        return sessionId;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    @Override
    public int getSessionType() {
        return sessionType;
    }

    public List<SystemMessage> getSysMessageList() {
        return sysMessageList;
    }

    @Override
    public String getToUserHead() {
        return toUserHead;
    }

    @Override
    public boolean isHasNewMessage() {
        return isHasNewMessage;
    }

    /**
     * Always true, the opposite of Session, so the two ISession types can be told apart without a
     * type check.
     */
    @Override
    public boolean isSystemSession() {
        return true;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        isHasNewMessage = hasNewMessage;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setSysMessageList(List<SystemMessage> sysMessageList) {
        this.sysMessageList = sysMessageList;
    }

    public void setToUserHead(String toUserHead) {
        this.toUserHead = toUserHead;
    }

    @Override
    public String toString() {
        return "SystemSession{" +
                "sessionId=" + sessionId +
                ", toUserHead='" + toUserHead + '\'' +
                ", sessionType=" + sessionType +
                ", sessionTitle='" + sessionTitle + '\'' +
                ", isHasNewMessage=" + isHasNewMessage +
                ", sysMessageList=" + sysMessageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, icon, type, name, flag, list. createFromParcel repeats it exactly, so
        // any field added here must be added at the same place there.
        dest.writeLong(this.sessionId);
        dest.writeString(this.toUserHead);
        dest.writeInt(this.sessionType);
        dest.writeString(this.sessionTitle);
        // Written as 1 or 0. The read side tests != 0, which agrees with both values.
        dest.writeByte((byte) (isHasNewMessage ? 1 : 0));
        // writeList stores a size and then each element with a type tag, and SystemMessage
        // elements go through their own writeToParcel. A null list is written so that it reads
        // back as null.
        dest.writeList(this.sysMessageList);
    }

    public static final Parcelable.Creator<SystemSession> CREATOR = new Parcelable.Creator<SystemSession>() {
        public SystemSession createFromParcel(Parcel source) {
            SystemSession systemSession = new SystemSession();
            systemSession.sessionId = source.readLong();
            systemSession.toUserHead = source.readString();
            systemSession.sessionType = source.readInt();
            systemSession.sessionTitle = source.readString();
            systemSession.isHasNewMessage = source.readByte() != 0;
            // The class loader lets readArrayList find SystemMessage's CREATOR. The result is an
            // ArrayList even if a different List type was set before writing.
            systemSession.sysMessageList = source.readArrayList(SystemMessage.class.getClassLoader());
            return systemSession;
        }

        public SystemSession[] newArray(int size) {
            return new SystemSession[size];
        }
    };

    /**
     * Separate from Session.SessionType, although both use 1 and 2, so the number alone does not
     * show which class a session is; isSystemSession does.
     */
    public interface SessionType {
        int PLATFORM = 1;
        int APP = 2;
    }
}
