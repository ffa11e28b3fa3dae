package com.evdavan.sdk.ui.share;

/**
 * The Sina weibo post.
 */
public class SinaWeiboSharePage extends WeiboSharePage {

    public SinaWeiboSharePage() {
        super((short) 2, "SinaWeiboSharePage_title");
    }
}
