/*
 * Shows the shared content and offers four places to send it. onInitData copies the five share_
 * arguments into fields. onInitView shows the title, URL and text, and takes the picture from a
 * local file when there is a path, or else from the URL through ImageLoader. All four buttons use
 * this page as their listener; onClick tells them apart by identity, calls the matching
 * EvdavanPlatform method and finishes the activity. Only the WeChat choices report a result to the
 * game here.
 */
package com.evdavan.sdk.ui.share;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ViewInjector;

/**
 * Shows what the game shares and lets the user pick where it goes: QQ weibo, Sina weibo, WeChat
 * friends or WeChat moments. Each choice makes the share call a game would make.
 */
public class SharePickerPage extends BaseFragment implements View.OnClickListener {

    @ViewInject(name = "lib_share_title", type = "id")
    private TextView titleView;

    @ViewInject(name = "lib_share_url", type = "id")
    private TextView urlView;

    @ViewInject(name = "lib_share_content", type = "id")
    private TextView contentView;

    @ViewInject(name = "lib_share_picture", type = "id")
    private ImageView pictureView;

    @ViewInject(name = "lib_share_qq_weibo", type = "id")
    private View qqWeiboButton;

    @ViewInject(name = "lib_share_sina_weibo", type = "id")
    private View sinaWeiboButton;

    @ViewInject(name = "lib_share_weixin_friend", type = "id")
    private View weixinFriendButton;

    @ViewInject(name = "lib_share_weixin_moments", type = "id")
    private View weixinMomentsButton;

    private String title;
    private String url;
    private String content;
    /**
     * pictureUrl goes to the WeChat shares, while picturePath goes to the weibo shares and the
     * local preview.
     */
    private String pictureUrl;
    private String picturePath;

    @Override
    protected void onInitData() {
        Bundle args = getArguments();
        title = args.getString("share_title");
        url = args.getString("share_url");
        content = args.getString("share_content");
        pictureUrl = args.getString("share_pic_url");
        picturePath = args.getString("share_pic_path");
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        mTitleLayout.setTitle(getResString("SharePickerPage_title"));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_picker"), null);
        ViewInjector.inject(this, view);
        titleView.setText(title);
        urlView.setText(url);
        contentView.setText(content);
        // A local path wins; a null or empty path falls back to loading pictureUrl.
        if (!TextUtils.isEmpty(picturePath)) {
            // decodeFile returns null for a file it cannot read or decode, which leaves the image
            // empty.
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        } else {
            ImageLoader.getInstance(mContext).display(pictureView, pictureUrl);
        }
        qqWeiboButton.setOnClickListener(this);
        sinaWeiboButton.setOnClickListener(this);
        weixinFriendButton.setOnClickListener(this);
        weixinMomentsButton.setOnClickListener(this);
        return view;
    }

    /**
     * The weibo pages tell the game how their post went; a WeChat share went to the app when it
     * was set up with initWeixin and the network is up, as the share call checks.
     */
    @Override
    public void onClick(View view) {
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        // The views are compared by identity with the injected buttons.
        if (view == qqWeiboButton) {
            // The weibo calls take only the text and the local picture path, not the title or URL.
            platform.shareToQQWeibo(mActivity, content, picturePath);
        } else if (view == sinaWeiboButton) {
            platform.shareToSinaWeibo(mActivity, content, picturePath);
        } else {
            if (view == weixinFriendButton) {
                platform.shareToWeixinFriend(mActivity, url, title, content, pictureUrl);
            } else {
                platform.shareToWeixinCommunity(mActivity, url, title, content, pictureUrl);
            }
            // The result is worked out here from share API readiness and the network state, not
            // taken from the share call. For example, ready but offline gives notifyShare(1).
            boolean sent = mCorePlatform.getShareApi().isReady()
                    && NetworkStatus.getInstance(mContext).isNetworkAvailable();
            mCorePlatform.notifyShare(sent ? 0 : 1);
        }
        // The activity finishes after every choice.
        mActivity.finish();
    }
}
