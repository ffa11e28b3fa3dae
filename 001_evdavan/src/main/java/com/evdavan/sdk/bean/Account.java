/*
 * Maps one account to both Gson and ORMLite. Each field with @Expose and @SerializedName takes its
 * JSON key, which often differs from the field name: nickname becomes nick, headImg becomes avatar
 * and flag becomes platform. Every @DatabaseField is a column named after its Java field. The
 * local id and the two login marker columns exist only in the database and have no JSON mapping.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A platform account: a row of the stored account table and the user object the server returns.
 * The column names are the field names AccountDao queries.
 */
@DatabaseTable(tableName = "account")
public class Account {

    /**
     * ORMLite assigns this key on insert; it is never sent to or read from the server, and no
     * getter is shown.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @SerializedName("userId")
    @DatabaseField
    private long userId;

    @Expose
    @SerializedName("username")
    @DatabaseField
    private String userName;

    @Expose
    @SerializedName("nickname")
    @DatabaseField
    private String nick;

    @Expose
    @SerializedName("token")
    @DatabaseField
    private String token;

    @Expose
    @SerializedName("headImg")
    @DatabaseField
    private String avatar;

    @Expose
    @SerializedName("phone")
    @DatabaseField
    private String phone;

    @Expose
    @SerializedName("email")
    @DatabaseField
    private String email;

    /**
     * -1 guest, 0 the platform's own account, 1 qq, 2 sina, 3 pwrd.
     */
    @Expose
    @SerializedName("flag")
    @DatabaseField
    private short platform;

    /**
     * Starts true, so an account whose JSON leaves out isActive counts as active.
     */
    @Expose
    @SerializedName("isActive")
    @DatabaseField
    private boolean activeState = true;

    /**
     * Stored as one serialized column, which is why BindInfo implements Serializable and fixes
     * serialVersionUID, so that stored rows can still be read.
     */
    @Expose
    @SerializedName("bindInfo")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private BindInfo bindInfo;

    /**
     * Kept as a short column; this class gives it a setter and no getter.
     */
    @DatabaseField
    private short isCurrentLoginAccount;

    @DatabaseField
    private short isLastLoginAccount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }

    /**
     * Which third-party accounts the user has bound, as the share calls need to know.
     */
    public static class BindInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("qq")
        private boolean qqBind;

        @Expose
        @SerializedName("sina")
        private boolean sinaBind;

        public boolean isQQBind() {
            return qqBind;
        }

        public boolean isSinaBind() {
            return sinaBind;
        }

        /**
         * Marks the platform bound: 0 qq, 2 sina, the share calls' bind types.
         */
        public void setBound(short bindType) {
            // Every value other than 0 sets sinaBind, and this method never clears either flag.
            if (bindType == 0) {
                qqBind = true;
            } else {
                sinaBind = true;
            }
        }
    }
}
