package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry in a system session's message list. isRead is per-message state that takes no part in
 * equality or hashing.
 */
public class SystemMessage implements Parcelable, IMessage {

    @Expose
    @SerializedName("id")
    private long messageId;

    @Expose
    @SerializedName("content")
    private String message;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("createTime")
    private long createTime;

    /**
     * Defaults to true, so a message whose JSON omits "sysMsg_isRead" counts as read.
     */
    @Expose
    @SerializedName("sysMsg_isRead")
    private boolean isRead = true;

    public SystemMessage() {
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SystemMessage{" +
                "messageId=" + messageId +
                ", message='" + message + '\'' +
                ", title='" + title + '\'' +
                ", createTime=" + createTime +
                ", isRead=" + isRead +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality covers messageId, createTime, message and title. isRead is left out, so marking a
     * message read does not make it unequal to its earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof SystemMessage)) return false;

        SystemMessage that = (SystemMessage) o;

        return createTime == that.createTime && messageId == that.messageId && (message != null ? message.equals(that.message) : that.message == null) && (title != null ? title.equals(that.title) : that.title == null);

    }

    /**
     * Built from the same four fields as equals, keeping the two consistent. The id is narrowed by
     * an int cast and the whole sum by another, so only the low 32 bits of id and createTime
     * affect the result.
     */
    @Override
    public int hashCode() {
        return (int) (31 * ((31 * ((31 * (message != null ? message.hashCode() : 0)) + (int) messageId)) + (title != null ? title.hashCode() : 0)) + createTime);
    }

    /**
     * The order here is message, id, title, createTime, read flag, not the declaration order.
     * createFromParcel must read in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeLong(messageId);
        dest.writeString(title);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isRead ? 1 : 0));
    }

    public static final Parcelable.Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {

        @Override
        public SystemMessage createFromParcel(Parcel source) {
            SystemMessage msg = new SystemMessage();
            msg.message = source.readString();
            msg.messageId = source.readLong();
            msg.title = source.readString();
            msg.createTime = source.readLong();
            msg.isRead = source.readByte() != 0;

            return msg;
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
