/*
 * Shows one conversation as a chat list: it loads pages of messages from the server, merges them
 * with messages kept on the device, and sends new or retried replies. onInitData reads either a
 * session or a target user id and name from the arguments; when only a user is given, the first
 * load fetches the session and a first send can create it. onResume either restores the cached
 * lists or starts a refresh through LoadMessagesTask, whose results go through populateMessages
 * into displayList and the adapter. SendMessageTask appends a message as sending and then marks it
 * sent or failed, storing failures and clearing drafts in the message cache. displayList is
 * rebuilt from messageList, sendSuccessMessageList and the cached failures each time
 * populateMessages runs.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信详情
 */
public class MessageDetailFragment extends BaseFragment implements ResizeLayout.OnResizeListener {

    /**
     * Views below are bound by ViewInjector.inject in onInitView, so they are null until
     * onInitView has run.
     */
    @ViewInject(name = "lib_message_send", defType = "id")
    private Button sendButton;

    @ViewInject(name = "lib_reply_edit", defType = "id")
    EditText replyEdit;

    @ViewInject(name = "lib_message_listview", defType = "id")
    private ChatListView listView;

    @ViewInject(name = "lib_no_content_layout", defType = "id")
    private View noContentView;

    // 已加载的消息列表
    private List<Message> messageList = new ArrayList<Message>();

    // 本地缓存的发送成功消息列表
    private List<Message> sendSuccessMessageList = new ArrayList<Message>();

    // 已加载的消息列表 + 本地缓存的发送成功消息列表 + 之前发送失败但已保存到本地缓存的消息列表(本地缓存)
    List<Message> displayList = new ArrayList<Message>();
    
    /**
     * Built in onInitData on the displayList instance itself, so in-place edits to displayList
     * appear after updateSessions.
     */
    MessageListAdapter messageAdapter;

    // 当前会话
    Session session;

    /**
     * Used only when comeFrom is 1, to fetch the session or to send before a session exists.
     */
    private long toUserId;

    private String toUserName;

    // 是否还有更多
    private boolean hasMore = true;

    // 从哪里进来;0:传入session;1:传入对方用户
    private int comeFrom = 0;

    // 是否发送了消息
    public static boolean messageSent = false;

    /**
     * Runs goBackTask after a failed session load; cancelled in onDestroy so a pending return does
     * not fire afterwards.
     */
    private Timer timer = new Timer();

    /**
     * TimerTask runs on the timer's own thread, so goBack is posted through handler to run on the
     * handler's looper.
     */
    private TimerTask goBackTask = new TimerTask() {
        @Override
        public final void run() {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    goBack();
                }
            });
        }
    };

    @Override
    protected void onInitTitle(boolean backEnabled) {
        // Passes true whatever the argument is, so the back control is always enabled.
        super.onInitTitle(true);
        if (comeFrom == 0) {
            mTitleLayout.setTitle(session.getToUserName());
        } else {
            mTitleLayout.setTitle(toUserName);
        }
        // Routed through onBackPressed so the draft is saved or cleared before leaving.
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A draft is kept only when a session exists; an empty box drops the stored one.
        String draft = replyEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(draft) && session != null) {
            CacheStore.getInstance().getMessageCache().saveSessionDraft(mContext, session.getSessionId(), draft);
        } else if (session != null) {
            CacheStore.getInstance().getMessageCache().removeSessionDraft(mContext, session.getSessionId());
        }
        goBack();
    }

    @Override
    protected void onInitData() {
        // With no arguments comeFrom stays 0 and session stays null; getInt also returns 0 when
        // the key is absent.
        if (getArguments() != null) {
            comeFrom = getArguments().getInt("comeFrom");
            if (comeFrom == 0) {
                session = getArguments().getParcelable("session");
            } else if (comeFrom == 1) {
                toUserId = getArguments().getLong("toUserId");
                toUserName = getArguments().getString("toUserName");
            }
        }
        this.setIsSameLayoutBetweenLandAndPort(false);

        // The adapter is created here, before the views exist, so onInitView can attach it
        // directly.
        messageAdapter = new MessageListAdapter(mContext, displayList);

    }

    private void updateEmptyView() {
        if (displayList == null || displayList.isEmpty()) {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View onInitView(View parent) {
        // Lets keyboard-driven size changes of the root reach onResize, which resizes the list.
        mFragmentRootView.setOnResizeListener(this);

        View root = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_list"), null);
        ViewInjector.inject(this, root);

        // Pull-to-refresh is off; only the load-more callback below fetches data, and it fetches
        // older messages.
        listView.setRefreshEnable(false);
        listView.setAdapter(messageAdapter);
        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        listView.setHasMore(hasMore);
        // Selecting the last index scrolls to the newest message at the bottom.
        listView.setSelection(displayList.size());
        listView.setOnRefreshListener(new ChatListView.RefreshListener() {
            @Override
            public final void more() {
                loadMessages(false);
            }

            @Override
            public final void onRefresh() {}
        });

        listView.setScrollListener(new ChatListView.IScrollListener() {
            @Override
            public void onScroll() {
                hiddenInputKeyboard();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only state 1, a failed send, reacts to a tap; other states do nothing.
                Message message = (Message) parent.getItemAtPosition(position);
                if (message != null) {
                    // 状态1:发送失败
                    if (message.getState() == 1) {
                        // When offline the tap is ignored and the message stays failed in the list
                        // and the cache.
                        if(!NetworkStatus.getInstance(mContext).isConnected()) {
                            return;
                        }
                        // 消息重发
                        CacheStore.getInstance().getMessageCache().removeFailMessage(mContext, session.getSessionId(), message);
                        // The new time is what the row shows; SendMessageTask also moves the
                        // message to the end of the list.
                        message.setCreateTime(System.currentTimeMillis());
                        new SendMessageTask(message).execute();
                    }
                }
            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                final Message message = (Message) parent.getItemAtPosition(position);
                if (message != null) {
                    // A long press on a failed message offers deletion and consumes the event; any
                    // other state returns false so normal handling continues.
                    if (message.getState() == 1) {
                        showAlertDialog(getResString("MessageDetailFragment_1"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletion updates the list, the adapter and the failure
                                        // cache; it does not call updateEmptyView.
                                        displayList.remove(message);
                                        messageAdapter.updateSessions(displayList);
                                        CacheStore.getInstance().getMessageCache().removeFailMessage(mContext, session.getSessionId(), message);
                                    }
                                });
                        return true;
                    }

                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null account skips the platform check, but then nothing is sent below.
                Account account = mCorePlatform.getCurrentAccount(mContext);
                if (account != null) {
                    // 临时账号不能发送消息
                    if (account.getPlatform() == -1) {
                        ToastUtil.show(mContext, getResString("function_temp_account_limit"));
                        return;
                    }
                }
                // Content is trimmed first, so only-whitespace input counts as empty and the
                // 1000-character limit applies to trimmed text.
                String content = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
                } else if (content.length() > 1000) {
                    // 回帖长度限制
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
                } else {
                    // Offline sends return silently and keep the typed text in the box.
                    if (!NetworkStatus.getInstance(mContext).isConnected()) {
                        return;
                    }
                    if (account != null) {
                        // 点击发送后清空输入框
                        replyEdit.setText("");
                        Message message = new Message();
                        message.setAuthorId(account.getUserId());
                        message.setMessage(content);
                        // State -1 is the local new state; the SendMessageTask constructor changes
                        // it to 2 straight away.
                        message.setState(-1);
                        message.setCreateTime(System.currentTimeMillis());
                        new SendMessageTask(message).execute();
                    }
                }
            }
        });

        // 更新view
        updateEmptyView();

        return root;
    }

    @Override
    public void onResize(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
        // When only the height changes, a shrink sends what 0 with the lost height and a growth
        // sends what 1 with 0. Example: 1800 to 1000 gives what 0 and arg1 800.
        if (pWidth == pOldWidth) {
            android.os.Message msg = new android.os.Message();
            // 尝试改变高度
            if (pHeight < pOldHeight) {
                msg.what = 0;
                msg.arg1 = pOldHeight - pHeight;
            } else {
                msg.what = 1;
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }

        // Same rule for width; if neither dimension changes both blocks run and two what 1
        // messages are sent.
        if (pHeight == pOldHeight) {
            android.os.Message msg = new android.os.Message();
            // 尝试改变宽度
            if (pWidth < pOldWidth) {
                msg.what = 0;
                msg.arg1 = pOldWidth - pWidth;
            } else {
                msg.what = 1;
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment; it is also used to
     * post goBack from the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(android.os.Message msg) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            switch (msg.what) {
                case 0:
                    // List height becomes the screen height minus the shrink, and the list scrolls
                    // to the newest message. Example: a 2000 px screen and arg1 800 give a 1200 px
                    // list.
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    listView.setLayoutParams(params);
                    listView.setSelection(displayList.size());
                    break;
                case 1:
                    // arg1 is 0 here, so the list returns to the full screen height without
                    // scrolling.
                    params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
                    listView.setLayoutParams(params);
                    break;
                default:
                    break;
            }
        }
    };

    private final class LoadMessagesTask extends BackgroundTask {

        /**
         * Stays 0 when the page is empty, which tells onLoadComplete not to move the selection.
         */
        private int loadedCount;

        /**
         * Paging cursor for getMessages: 0 on refresh, otherwise the id of the oldest message
         * shown; it stays 0 if the list is empty.
         */
        private long lastMessageId;

        private boolean refresh;

        public LoadMessagesTask(boolean refresh) {
            super(mContext, getResString("MessageDetailFragment_3"));
            this.refresh = refresh;
            // Runs on the caller's thread when the task is created, hiding the placeholder while
            // loading.
            noContentView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            StandardBaseResult result;
            if (comeFrom == 1) {// 需要先获取session
                result = apiClient.getSession(mCorePlatform.getCurrentAccount(mContext), toUserId + "");
                // Code 0 means success; the fetched session then serves this request and all later
                // ones.
                if (result.getCode() == 0) {
                    session = (Session) result.getResult();
                } else {
                    // Returning the failing result ends the task before any messages are
                    // requested.
                    return result;
                }
            }

            if (refresh) {
                lastMessageId = 0;
            } else {
                if (!displayList.isEmpty()) {
                    // Index 0 holds the oldest message, because pages are inserted at the front.
                    lastMessageId = displayList.get(0).getMessageId();
                }
            }

            return apiClient.getMessages(mCorePlatform.getCurrentAccount(mContext), lastMessageId, session.getSessionId());
        }

        @Override
        protected final void onSuccess(StandardBaseResult result) {

            if (refresh) {// 刷新需要清空所有缓存数据
                sendSuccessMessageList.clear();
                messageList.clear();
            }

            List<Message> currentList = (List<Message>) result.getResult();
            // An empty page on load-more turns hasMore off and shows the toast once; an empty
            // refresh shows nothing.
            if (currentList == null || currentList.isEmpty()) {
                if (!refresh && hasMore) {
                    hasMore = false;
                    ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
                }
            } else {
                loadedCount = currentList.size();
                // Each page holds older messages, so it goes before the messages already loaded.
                messageList.addAll(0, currentList);

                // 更新MessageMark的last_id
                CacheStore.getInstance().getMessageCache().updateMessageMark(mContext, session.getSessionId(), getNewestReceivedMessageId(currentList));
            }
            // The list is rebuilt before the new-message flag is cleared below, so this render
            // still sees the flag as set.
            populateMessages(refresh, loadedCount);

            if (refresh) {
                // 已读情况
                if (session.isHasNewMessage()) {
                    session.setHasNewMessage(false);
                    // Clearing the flag here means the next onResume can use the cached lists
                    // instead of reloading.
                    ForumManager.getInstance().updateSession(session);
                }
            }
            // 保存临时数据
            onSaveTempData();
        }

        @Override
        protected final boolean checkResultError() {
            // When the base class reports no result, the list is still closed out or the screen
            // left, through onLoadFailed.
            boolean noResult = super.checkResultError();
            if (noResult) {
                onLoadFailed();
            }
            return noResult;
        }

        @Override
        protected final void onFailure(StandardBaseResult result) {
            // Code 11101 ends loading as if nothing arrived and, through showError, shows no error
            // message.
            if (result.getCode() == 11101) {// 需要特殊处理
                onLoadComplete(refresh, 0);
            } else {
                onLoadFailed();
            }
        }

        @Override
        protected final void onNetworkError() {
            onLoadFailed();
        }

        @Override
        protected final void onException() {
            onLoadFailed();
        }

        @Override
        protected final void showError(StandardBaseResult<?> result) {
            int code = result.getCode();
            if (code == 11101) {
                // 11101已在onFailure中处理
            } else {
                super.showError(result);
            }
        }

        private void onLoadFailed() {
            if (session == null) {// 请求session失败，此时session还为null
                // With no session nothing can be shown, so the screen closes after 500 ms through
                // goBackTask.
                timer.schedule(goBackTask, 500);
            } else {// 加载消息失败，此时session已有值，只需要刷新消息列表
                onLoadComplete(refresh, 0);
            }
        }

    }

    /**
     * Merge order is server pages, then messages sent on this screen, then cached failures, so
     * failed sends sit at the bottom.
     */
    private void populateMessages(boolean refresh, int loadedCount) {
        if (session != null) {
            String draft = CacheStore.getInstance().getMessageCache().getSessionDraft(mContext, session.getSessionId());
            // The draft is restored only on refresh and only into an empty box, so text the user
            // is typing is not overwritten.
            if(!TextUtils.isEmpty(draft) && refresh && TextUtils.isEmpty(replyEdit.getText())) {
                replyEdit.setText(draft);
            }
        }

        displayList.clear();

        displayList.addAll(messageList);

        displayList.addAll(sendSuccessMessageList);

        // 加载之前发送失败但已保存到本地缓存的消息列表
        List<Message> failMessageList = CacheStore.getInstance().getMessageCache().getSessionMessages(mContext, session);
        if (failMessageList != null) {
            displayList.addAll(failMessageList);
        }

        // Passes the session's new-message flag to the adapter; the refresh path reads it before
        // the flag is cleared.
        messageAdapter.setImageEnabled(session.isHasNewMessage());
        messageAdapter.updateSessions(displayList);
        listView.setHasMore(hasMore);
        onLoadComplete(refresh, loadedCount);
    }

    private void onLoadComplete(final boolean refresh, int loadedCount) {
        // A refresh scrolls to the bottom; a load-more keeps the earlier top row in view. Example:
        // 20 older messages loaded selects index 20, the row that was at the top before.
        if (refresh) {
            listView.onRefreshComplete();
            listView.setSelection(displayList.size());
        } else {
            listView.onGetMoreComplete();
            if (loadedCount != 0) {
                listView.setSelection(loadedCount);
            }
        }
        // 更新view
        updateEmptyView();
    }

    @Override
    public boolean onRestoreTempData() {
        boolean restored = false;
        if (session != null) {
            // The key is the class simple name plus "_" plus the session id, the same key
            // onSaveTempData writes.
            Bundle data = ForumManager.getInstance().getBundle(MessageDetailFragment.class.getSimpleName() + "_" + session.getSessionId());
            if (data != null) {
                // Replaces both lists with the saved ones; displayList changes only when
                // populateMessages runs next.
                messageList = data.getParcelableArrayList("messageList");
                sendSuccessMessageList = data.getParcelableArrayList("sendSuccessMessageList");
                restored = true;
            }
        }
        return restored;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onResume() {
        // Restoring needs a session, so a screen opened with only a user id always reloads on its
        // first resume.
        super.onResume();

        boolean restored = onRestoreTempData();

        // 自动刷新
        if (session == null || session.isHasNewMessage() || !restored) {
            loadMessages(true);
        } else {
            populateMessages(true, 0);
        }
    }

    final void loadMessages(boolean refresh) {
        new LoadMessagesTask(refresh).execute();
    }

    @Override
    public void onSaveTempData() {
        if (session != null) {
            Bundle data = new Bundle();
            // The casts hold because both lists are created as ArrayList and restored ones come
            // from getParcelableArrayList, which returns ArrayList.
            data.putParcelableArrayList("messageList", (ArrayList<? extends Parcelable>) messageList);

            data.putParcelableArrayList("sendSuccessMessageList", (ArrayList<? extends Parcelable>) sendSuccessMessageList);

            ForumManager.getInstance().putBundle(MessageDetailFragment.class.getSimpleName() + "_" + session.getSessionId(), data);
        }
    }

    /**
     * The constructor runs on the caller's thread and shows the message as sending before the
     * request; the outcome callbacks then change its state and position.
     */
    final class SendMessageTask extends BackgroundTask {
        private Message message;

        public SendMessageTask(Message message) {
            super(mContext, "", false);
            this.message = message;
            // 状态2:发送中
            this.message.setState(2);
            // A retried message is already in the list, so it is moved to the end instead of being
            // added twice.
            if(!displayList.contains(this.message)) {
                displayList.add(this.message);
            } else {
                displayList.remove(this.message);
                displayList.add(this.message);
            }
            messageAdapter.updateSessions(displayList);
            listView.setSelection(displayList.size());
            updateEmptyView();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            StandardBaseResult<?> result;
            // With no session yet, as when opened from a user, the send goes to the user id and
            // the server returns a new session.
            if (session == null) {
                result = apiClient.sendMessageToUser(mCorePlatform.getCurrentAccount(mContext), "" + toUserId, message.getMessage());
            } else {
                result = apiClient.sendMessage(mCorePlatform.getCurrentAccount(mContext), session.getSessionId(), message.getMessage());
            }
            return result;
        }

        @Override
        protected final void onSuccess(StandardBaseResult result) {
            ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
            noContentView.setVisibility(View.INVISIBLE);

            // session为null时，返回结果为新建的session
            Message newMessage;
            if (session == null) {
                session = (Session) result.getResult();
                newMessage = session.getLastMessage();
            } else {
                newMessage = (Message) result.getResult();
            }

            // Server values replace the local id and time; the text is replaced only when the
            // server returns non-empty text.
            if (newMessage != null) {
                message.setMessageId(newMessage.getMessageId());
                message.setSessionId(session.getSessionId());
                if (!TextUtils.isEmpty(newMessage.getMessage())) {
                    message.setMessage(newMessage.getMessage());
                }
                message.setCreateTime(newMessage.getCreateTime());
            }

            // 状态0:发送成功
            updateState(0);

            // Kept so populateMessages still shows it after rebuilding, until a refresh clears the
            // list.
            sendSuccessMessageList.add(message);

            session.setLastMessage(message);
            ForumManager.getInstance().updateSession(session);
            // Static flag that records a successful send; it is set here and never reset in this
            // class.
            messageSent = true;
        }

        @Override
        protected final void onFailure(StandardBaseResult result) {
            noContentView.setVisibility(View.INVISIBLE);
            updateState(1);
        }

        @Override
        protected final void onNetworkError() {
            noContentView.setVisibility(View.INVISIBLE);
            updateState(1);
        }

        private void updateState(int state) {
            // The draft is removed whether the send succeeds or fails. Before the session loads
            // there is neither a draft nor a place to keep the failed message.
            long sessionId = session != null ? session.getSessionId() : 0;
            CacheStore.getInstance().getMessageCache().removeSessionDraft(mContext, sessionId);
            // Every outcome re-adds the message at the end of the list and scrolls to it.
            message.setState(state);
            if(!displayList.contains(message)) {
                displayList.add(message);
            } else {
                displayList.remove(message);
                displayList.add(message);
            }
            messageAdapter.updateSessions(displayList);
            listView.setSelection(displayList.size());
            updateEmptyView();

            // Only failures are stored in the cache, under the same session id used for the draft.
            if (message.getState() == 1) {
                           CacheStore.getInstance().getMessageCache().saveFailMessage(mContext, sessionId, message);
                       }

            hiddenInputKeyboard();
        }
    }

    // 从后往前取第一条不是自己发的消息id，没有则为0
    private long getNewestReceivedMessageId(List<Message> messages){
        int messageCount = messages.size();
        // Scans from the newest message back and skips the user's own messages. Example: authors
        // [me, other with id 5, me] skip index 2 and return 5; a list with only the user's
        // messages returns 0.
        for(int i = messageCount-1; i >= 0; i--){
            Message message = messages.get(i);
            if(message.getAuthorId() == mCorePlatform.getCurrentAccount(mContext).getUserId()){
                continue;
            }
            return message.getMessageId();
        }
        return 0;
    }
}
