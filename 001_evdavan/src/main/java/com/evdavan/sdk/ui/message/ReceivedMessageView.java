/*
 * Renders one incoming chat message: its text, its time as year-month-day hour:minute, and an
 * unread tip icon. When showReadStatus is true, bind hides the icon for messages whose id is at or
 * below the session's cached last id and shows it otherwise.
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
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReceivedMessageView extends RelativeLayout implements MessageItemView{
    @ViewInject(name="lib_message_content", defType="id")
    TextView contentText;
    @ViewInject(name="tips_view", defType="id")
    private ImageView tipsIcon;
    @ViewInject(name="lib_message_time", defType="id")
    private TextView timeText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Context context;
    private boolean showReadStatus;

    /**
     * Private, so callers must choose showReadStatus through the public constructor.
     */
    private ReceivedMessageView(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(this.context)
                .inflate(ResourceHelper.getResourceId(this.context, "lib_item_message_other_to_me", "layout"), this);
        ViewInjector.inject(this, root);
    }

    public ReceivedMessageView(Context context, boolean showReadStatus){
        this(context);
        this.showReadStatus = showReadStatus;
    }

    @Override
    public final void bind(Message message) {
        contentText.setText(message.getMessage());
        timeText.setText(dateFormat.format(new Date(message.getCreateTime())));
        // With read status off the icon stays hidden for every message.
        if(!showReadStatus){
            tipsIcon.setVisibility(INVISIBLE);
        } else {
            long lastMessageId = CacheStore.getInstance().getMessageCache().getLastId(context, message.getSessionId());
            // Example: a cached last id of 40 hides the icon for message 40 and shows it for 41; a
            // last id of 0 shows it for every message.
            if(lastMessageId != 0 && message.getMessageId() <= lastMessageId){
                tipsIcon.setVisibility(INVISIBLE);
            } else {
                tipsIcon.setVisibility(VISIBLE);
            }
        }
    }
}
