package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's forum account, and whether the forum's page script has a newer version to fetch.
 */
public class ForumAccount {

    @Expose
    @SerializedName("isUpdateJs")
    private boolean updateJs;

    @Expose
    @SerializedName("jsUpdatePath")
    private String jsUpdatePath;

    public boolean isUpdateJs() {
        return updateJs;
    }

    public String getJsUpdatePath() {
        return jsUpdatePath;
    }
}
