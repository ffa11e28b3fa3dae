/*
 * Shows the messages of a SystemSession and marks that session as seen. onInitData takes the
 * session parcelable, which the title and the list then use. onInitView builds a ListView in code;
 * its ArrayAdapter makes plain TextView rows. Once the list is built, the message cache marks the
 * session read and clears its new-message mark for the current account.
 */
package com.evdavan.sdk.ui.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.ui.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A system session's messages, the newest first; once shown they are marked read and the session
 * loses its new-message mark.
 */
public class SystemMessageFragment extends BaseFragment {

    private SystemSession session;

    /**
     * SimpleDateFormat is not thread-safe, and here it is used only inside getView on the UI
     * thread, with the default locale and time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onInitData() {
        session = getArguments().getParcelable("session");
    }

    @Override
    protected void onInitTitle(boolean backEnabled) {
        // true is passed whatever backEnabled holds, so this page always shows back.
        super.onInitTitle(true);
        mTitleLayout.setTitle(session.getSessionTitle());
    }

    @Override
    protected View onInitView(View parent) {
        ListView listView = new ListView(mContext);
        // The layout id 0 is never inflated, because the getView override builds every row itself.
        listView.setAdapter(new ArrayAdapter<SystemMessage>(mContext, 0,
                new ArrayList<SystemMessage>(session.getSysMessageList())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view can only come from this adapter, so the cast to TextView holds.
                TextView row = convertView != null ? (TextView) convertView : new TextView(mContext);
                SystemMessage message = getItem(position);
                row.setPadding(20, 16, 20, 16);
                row.setText(message.getTitle() + "\n" + message.getMessage() + "\n"
                        + dateFormat.format(new Date(message.getCreateTime())));
                return row;
            }
        });
        Account account = mCorePlatform.getCurrentAccount(mContext);
        CacheStore.MessageCache cache = CacheStore.getInstance().getMessageCache();
        // Both marks are made when the view is built, not as the rows come into view.
        cache.markSystemSessionRead(mContext, account, session);
        cache.clearSystemSessionNewMessage(mContext, account, session);
        return listView;
    }
}
