/*
 * Posts to a weibo from a page that subclasses configure. Subclasses fix the target and the title
 * resource name through the constructor. onInitView fills the editor from share_content and shows
 * the picture from share_pic_path. The send button passes the target, the current text and the
 * path to getShareApi().shareWeibo, shows a toast, reports to the game and then finishes.
 */
package com.evdavan.sdk.ui.share;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * A weibo post of the share's text and picture: the user may edit the text, then sends it through
 * the share services. The game's share listener hears 0 when it went out, 1 when it did not.
 */
abstract class WeiboSharePage extends BaseFragment {

    @ViewInject(name = "lib_share_content", type = "id")
    private EditText contentEdit;

    @ViewInject(name = "lib_share_picture", type = "id")
    private ImageView pictureView;

    @ViewInject(name = "lib_share_send", type = "id")
    private View sendButton;

    /**
     * Passed unchanged to shareWeibo as the target.
     */
    private final short target;
    private final String titleName;
    /**
     * Kept so that send uses the same path the preview showed; null when the argument is missing.
     */
    private String picturePath;

    /**
     * target 0 QQ weibo, 2 Sina weibo, as the bind types name them.
     */
    WeiboSharePage(short target, String titleName) {
        this.target = target;
        this.titleName = titleName;
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        super.onInitTitle(backEnabled);
        mTitleLayout.setTitle(getResString(titleName));
    }

    @Override
    protected View onInitView(View parent) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_weibo"), null);
        ViewInjector.inject(this, view);
        // The argument only pre-fills the editor; the text sent is whatever the editor holds when
        // send is pressed.
        contentEdit.setText(getArguments().getString("share_content"));
        picturePath = getArguments().getString("share_pic_path");
        if (!TextUtils.isEmpty(picturePath)) {
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean return alone picks both results: true gives lib_share_sent and code
                // 0, false gives lib_share_failed and code 1.
                boolean sent = mCorePlatform.getShareApi().shareWeibo(target, contentEdit.getText().toString(),
                        picturePath);
                ToastUtil.show(mContext, getResString(sent ? "lib_share_sent" : "lib_share_failed"));
                mCorePlatform.notifyShare(sent ? 0 : 1);
                // The page finishes whatever the outcome, so the user cannot retry from it.
                mActivity.finish();
            }
        });
        return view;
    }
}
