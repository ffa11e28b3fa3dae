/*
 * Gson fills the exposed fields from JSON. The server names differ from the field names: "pmId"
 * goes to messageId, "pLid" to sessionId and "dateline" to createTime. The class also serves as
 * IMessage for the session list and as a Parcelable carried between components.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A private message. state is local only: -1 new, 0 sent, 1 failed, 2 sending.
 */
public class Message implements Parcelable, IMessage {

    @Expose
    @SerializedName("pmId")
    private long messageId;

    @Expose
    @SerializedName("pLid")
    private long sessionId;

    @Expose
    @SerializedName("authorId")
    private long authorId;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("dateline")
    private long createTime;

    private int state;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike GameInvite's local answer, state is written too, so a message keeps its sending
        // state across a Parcel. The order here must match createFromParcel's reads.
        dest.writeLong(messageId);
        dest.writeLong(sessionId);
        dest.writeLong(authorId);
        dest.writeString(message);
        dest.writeLong(createTime);
        dest.writeInt(state);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel source) {
            // Fields are assigned directly in write order: three longs, the text, the time, then
            // the state.
            Message message = new Message();
            message.messageId = source.readLong();
            message.sessionId = source.readLong();
            message.authorId = source.readLong();
            message.message = source.readString();
            message.createTime = source.readLong();
            message.state = source.readInt();
            return message;
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
