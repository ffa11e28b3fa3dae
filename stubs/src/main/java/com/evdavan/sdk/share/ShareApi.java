package com.evdavan.sdk.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the share services: the WeChat app (friends and moments), the QQ weibo app and the
 * Sina weibo app. WeChat takes shares once initWeixin gave it an app id; the weibo apps take a
 * post that has text or a readable picture. Each share taken is kept as a record with its target.
 */
public class ShareApi {

    private String weixinAppId;
    private final List<Share> shares = new ArrayList<Share>();

    public void initWeixin(Context context, String appId) {
        weixinAppId = appId;
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(weixinAppId);
    }

    /**
     * Shares the link to a WeChat friend (toFriend) or to the moments; nothing before initWeixin.
     */
    public void shareWeixin(String linkUrl, String title, String content, String pictureUrl, boolean toFriend) {
        if (isReady()) {
            shares.add(new Share(toFriend ? "weixin_friend" : "weixin_moments", linkUrl, title, content, pictureUrl));
        }
    }

    /**
     * Posts to QQ weibo (target 0) or Sina weibo (target 2); returns whether the post went out.
     */
    public boolean shareWeibo(short target, String content, String picturePath) {
        boolean hasPicture = !TextUtils.isEmpty(picturePath);
        if ((TextUtils.isEmpty(content) && !hasPicture) || (hasPicture && !new File(picturePath).canRead())) {
            return false;
        }
        shares.add(new Share(target == 0 ? "qq_weibo" : "sina_weibo", null, null, content, picturePath));
        return true;
    }

    /**
     * The shares taken so far, oldest first.
     */
    public List<Share> getShares() {
        return shares;
    }

    /**
     * One share as the service took it.
     */
    public static final class Share {
        public final String target;
        public final String linkUrl;
        public final String title;
        public final String content;
        public final String picture;

        Share(String target, String linkUrl, String title, String content, String picture) {
            this.target = target;
            this.linkUrl = linkUrl;
            this.title = title;
            this.content = content;
            this.picture = picture;
        }
    }
}
