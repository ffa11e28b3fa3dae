/*
 * Holds one conversation record that Gson fills from JSON through the @SerializedName keys and
 * that Android passes between components as a Parcelable. Both paths use the same private fields
 * but in different ways: JSON matches by key, while writeToParcel and CREATOR match by position,
 * so those two lists must stay in step. isSystemSession returns false, which separates this class
 * from the other ISession type, and SessionType supplies the values for sessionType.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Session implements Parcelable, ISession {

    @Expose
    @SerializedName("pLid")
    private long sessionId;

    @Expose
    @SerializedName("toUserId")
    private int toUserId;

    @Expose
    @SerializedName("toUserNickname")
    private String toUserName;

    @Expose
    @SerializedName("toUserHeadImg")
    private String toUserHead;

    @Expose
    @SerializedName("newCount")
    private int count;

    @Expose
    @SerializedName("totalCount")
    private int totalCount;

    @Expose
    @SerializedName("authorId")
    private int authorId;

    /**
     * Starts as ONE_TO_ONE whenever the no-argument constructor builds the object, so a JSON body
     * without pType keeps this value; createFromParcel overwrites it.
     */
    @Expose
    @SerializedName("pType")
    private int sessionType = SessionType.ONE_TO_ONE;

    @Expose
    @SerializedName("members")
    private int members;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("startTime")
    private long startTime;


    /**
     * Nested object parsed from lastMsgView. It may be null, and the Parcel path carries a null
     * through.
     */
    @Expose
    @SerializedName("lastMsgView")
    private Message lastMessage;

    @Expose
    @SerializedName("new")
    private boolean isHasNewMessage;

    public int getAuthorId() {
        return authorId;
    }

    public int getCount() {
        return count;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public int getMembers() {
        return members;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public int getSessionType() {
        return sessionType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String getToUserHead() {
        return toUserHead;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public boolean isHasNewMessage() {
        return isHasNewMessage;
    }

    /**
     * Always false, the opposite of SystemSession, so the two ISession types can be told apart
     * without a type check.
     */
    @Override
    public boolean isSystemSession() {
        return false;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHasNewMessage(boolean isHasNewMessage) {
        this.isHasNewMessage = isHasNewMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }


    public void setMembers(int members) {
        this.members = members;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToUserHead(String toUserHead) {
        this.toUserHead = toUserHead;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        return "Session{" +
                "sessionId=" + sessionId +
                ", authorId=" + authorId +
                ", sessionType=" + sessionType +
                ", subject='" + subject + '\'' +
                ", members=" + members +
                ", startTime=" + startTime +
                ", toUserId=" + toUserId +
                ", toUserName='" + toUserName + '\'' +
                ", toUserHead='" + toUserHead + '\'' +
                ", isHasNewMessage=" + isHasNewMessage +
                ", count=" + count +
                ", totalCount=" + totalCount +
                ", lastMessage=" + lastMessage +
                '}';
    }

    /**
     * Values for sessionType. This class uses only ONE_TO_ONE, as the field default.
     */
    public interface SessionType {

        int ONE_TO_ONE = 1;
        int ONE_TO_MORE = 2;
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order: authorId comes second and toUserId
        // seventh, for example. createFromParcel must read each value with the same type at the
        // same position, or every later field shifts.
        dest.writeLong(this.sessionId);
        dest.writeInt(this.authorId);
        dest.writeInt(this.sessionType);
        dest.writeString(this.subject);
        dest.writeInt(this.members);
        dest.writeLong(this.startTime);
        dest.writeInt(this.toUserId);
        dest.writeString(this.toUserName);
        dest.writeString(this.toUserHead);
        // The boolean travels as a byte, 1 for true and 0 for false, which matches the == 1 test
        // on read.
        dest.writeByte(isHasNewMessage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeInt(this.totalCount);
        // writeParcelable records the class name before the object, so a null lastMessage is also
        // allowed and reads back as null.
        dest.writeParcelable(lastMessage, 0);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            // The new object first gets the ONE_TO_ONE default, and the read below replaces it.
            Session session = new Session();
            session.sessionId = source.readLong();
            session.authorId = source.readInt();
            session.sessionType = source.readInt();
            session.subject = source.readString();
            session.members = source.readInt();
            session.startTime = source.readLong();
            session.toUserId = source.readInt();
            session.toUserName = source.readString();
            session.toUserHead = source.readString();
            session.isHasNewMessage = source.readByte() == 1;
            session.count = source.readInt();
            session.totalCount = source.readInt();
            // Message's class loader is passed so the class name that writeParcelable wrote can be
            // resolved.
            session.lastMessage = source.readParcelable(Message.class.getClassLoader());

            return session;
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
