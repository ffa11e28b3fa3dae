/*
 * Renders one message the user sent: its text, its time and a status area driven by the message
 * state. bind maps the state codes: -1 local new and 0 sent hide all status views, 1 failed shows
 * the resend icon and note, 2 sending shows only the refresh icon, and any other value hides all
 * three.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SentMessageView extends RelativeLayout implements MessageItemView{

    @ViewInject(name="lib_message_content", defType="id")
    private TextView contentText;

    @ViewInject(name="lib_message_time", defType="id")
    private TextView timeText;

    @ViewInject(name="lib_message_refresh", defType="id")
    private ImageView refreshIcon;

    @ViewInject(name="lib_message_resend_image_view", defType="id")
    private ImageView resendIcon;

    @ViewInject(name="lib_message_resend_note", defType="id")
    private TextView resendNoteText;

    /**
     * Formats in the device's default time zone and locale; each view keeps its own instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Context context;

    public SentMessageView(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(this.context)
                .inflate(ResourceHelper.getResourceId(this.context, "lib_item_message_me_to_other", "layout"), this);
        ViewInjector.inject(this, root);
    }

    @Override
    public final void bind(Message message) {
        contentText.setText(message.getMessage());
        timeText.setText(dateFormat.format(new Date(message.getCreateTime())));
        // Every branch sets all three status views, so a view bound again shows only the new
        // message's state.
        switch (message.getState()) {
            case -1:// 本地新建的消息
                this.hideResendViews();
                break;
            case 0:// 消息发送成功
                this.hideResendViews();
                break;
            case 1:// 消息发送失败
                // A failed message shows the resend icon and note that tell the user a tap will
                // retry.
                refreshIcon.setVisibility(GONE);
                resendIcon.setVisibility(VISIBLE);
                resendNoteText.setVisibility(VISIBLE);
                break;
            case 2:// 消息处于发送中
                // Only the refresh icon shows while the send is in progress; the resend prompt
                // stays hidden.
                refreshIcon.setVisibility(VISIBLE);
                resendIcon.setVisibility(GONE);
                resendNoteText.setVisibility(GONE);
                break;
            default:
                this.hideResendViews();
        }
    }

    /**
     * 隐藏所有的resend相关view
     */
    private void hideResendViews() {
        // GONE removes the views from the layout, so a settled message shows no empty status area.
        refreshIcon.setVisibility(GONE);
        resendIcon.setVisibility(GONE);
        resendNoteText.setVisibility(GONE);
    }
}
