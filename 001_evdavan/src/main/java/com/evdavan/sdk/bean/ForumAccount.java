/*
 * Filled from the forum server's JSON by Gson through the @SerializedName keys. There are no
 * setters, so the values come only from that parsing.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's forum account: the pages of its forum and of its customer-service forum, and whether
 * the forum's page script has a newer version to fetch.
 */
public class ForumAccount {

    /**
     * The JSON key "isUpdateJs" lands in updateJs, which isUpdateJs() reads; false when the key is
     * missing.
     */
    @Expose
    @SerializedName("isUpdateJs")
    private boolean updateJs;

    @Expose
    @SerializedName("jsUpdatePath")
    private String jsUpdatePath;

    @Expose
    @SerializedName("forumUrl")
    private String forumUrl;

    @Expose
    @SerializedName("customerUrl")
    private String customerUrl;

    public boolean isUpdateJs() {
        return updateJs;
    }

    public String getJsUpdatePath() {
        return jsUpdatePath;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }
}
