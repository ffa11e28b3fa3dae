/*
 * Sets the target to 0 and the title resource name; WeiboSharePage does the rest.
 */
package com.evdavan.sdk.ui.share;

/**
 * The QQ weibo post.
 */
public class QqWeiboSharePage extends WeiboSharePage {

    public QqWeiboSharePage() {
        super((short) 0, "QqWeiboSharePage_title");
    }
}
