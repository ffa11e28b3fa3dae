package com.evdavan.sdk.share;

import android.content.Context;

/**
 * throw new UnsupportedOperationException("scaffold"); stand-in for the WeChat, QQ weibo and Sina weibo share services
 */
public class ShareApi {

    public void initWeixin(Context context, String appId) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isReady() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void shareWeixin(String linkUrl, String title, String content, String pictureUrl, boolean toFriend) {
        throw new UnsupportedOperationException("scaffold");
    }
}
