/*
 * Keeps account state in step across the local database, the in-memory current account handed to
 * com.evdavan.sdk.AccountManager, and UI listeners. Static helpers save the login account, clear
 * tokens and check nicknames. The singleton holds two listener lists, which tasks and other
 * managers fire through notifyAccountUpdated and notifyRefresh. The two background tasks send an
 * avatar or nickname change through ApiClient. On success they write the new value to the
 * database, update the in-memory account and notify account listeners. The caller's listener gets
 * 2 at start, 0 on success and 1 on failure.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class AccountManager {

    /**
     * Plain ArrayLists with no locking. The add methods keep out nulls and duplicates, and the
     * notify methods walk the lists in registration order.
     */
    private List<AccountListener> accountListeners = new ArrayList<AccountListener>();
    private List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {}

    /**
     * 获取当前已登录的用户帐号
     */
    public static Account getCurrentAccount(Context ctx) {
        // Reads the last login account straight from the database rather than from
        // com.evdavan.sdk.AccountManager.
        return DatabaseManager.getInstance(ctx).getLastLoginAccount();
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * 保存登录账号,作为上次登录账号
     *
     * @param ctx 上下文
     * @param account 用户帐号信息
     */
    public static void saveLoginAccount(Context ctx, Account account) {
        // The flag is set before both writes, so the in-memory account and the stored row both
        // carry it.
        account.setIsCurrentLoginAccount((short) 1);
        com.evdavan.sdk.AccountManager.getInstance().setCurrentAccount(account);
        DatabaseManager.getInstance(ctx).saveAccount(account);
    }

    /**
     * 验证本地检测昵称合法性
     */
    public static boolean validateNickname(Context ctx, String nickname, String oldNickname) {
        boolean result = false;
        if (StringUtil.isEmpty(nickname)) {
            ToastUtil.showToast(ctx, "昵称不能为空！");
        } else {
            if (nickname.equals(oldNickname)) {
                ToastUtil.showToast(ctx, "请修改昵称！");
            } else {
                try {
                    // Length is counted in GBK bytes, where a Chinese character takes two. Two
                    // Chinese characters (4 bytes) pass, one character (2 bytes) fails, and 17
                    // ASCII letters fail.
                    if ((nickname.getBytes("GBK").length < 4) || (nickname.getBytes("GBK").length > 16)) {
                        ToastUtil.showToast(ctx, "昵称的长度必须为4-16个字符！");
                        return result;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 重置渠道用户的token标识
     */
    public static void clearToken(Context ctx, Account account) {
        if (account != null) {
            // The token is blanked on the passed object itself. The in-memory current account is
            // replaced only when the user ids match, so clearing another stored account leaves the
            // session alone.
            account.setToken("");
            // update current login account
            Account currentAccount = DatabaseManager.getInstance(ctx).getCurrentLoginAccount();
            if (currentAccount != null && account.getUserId() == currentAccount.getUserId()) {
                com.evdavan.sdk.AccountManager.getInstance().setCurrentAccount(account);
            }
            // update database
            DatabaseManager.getInstance(ctx).setTokenError(account);
        }
    }

    /**
     * 删除此账号以外的临时账号
     */
    public static void deleteOtherTempAccounts(Context ctx, Account account) {
        // Only the user id is passed on, so the account must not be null.
        DatabaseManager.getInstance(ctx).deleteTempAccount(account.getUserId());
    }

    /**
     * 刷新帐号数据
     */
    public final void notifyAccountUpdated(Account account) {
        // Listeners are called synchronously on the calling thread, in the order they were added.
        for (AccountListener listener : accountListeners) {
            listener.onAccountDataUpdate(account);
        }
    }

    /**
     * 添加帐号变更监听
     */
    public final void addAccountListener(AccountListener listener) {
        if (listener != null && !accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public final void addRefreshListener(RefreshListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    /**
     * 刷新界面
     */
    public final void notifyRefresh() {
        for (RefreshListener listener : refreshListeners) {
            listener.refresh();
        }
    }

    /**
     * 移除帐号变更监听
     */
    public final void removeAccountListener(AccountListener listener) {
        if (listener != null && accountListeners.contains(listener)) {
            accountListeners.remove(listener);
        }
    }

    /**
     * 移除界面刷新监听器
     */
    public final void removeRefreshListener(RefreshListener listener) {
        if (listener != null && refreshListeners.contains(listener)) {
            refreshListeners.remove(listener);
        }
    }

    public static interface AccountListener {

        /**
         * 数据变更回调
         */
        void onAccountDataUpdate(Account account);

    }

    public static interface RefreshListener {

        void refresh();

    }

    /**
     * The account given here is used only for the upload request. A null account cancels the task
     * in the constructor, before it runs.
     */
    public static final class AvatarUploadTask extends BackgroundTask {

        private Context context;

        private String avatarPath;

        private Account account;

        private EvdavanPlatform.OnAccountListener listener;

        public AvatarUploadTask(Context ctx, String avatarPath, Account account,
                EvdavanPlatform.OnAccountListener listener) {
            super(ctx, "正在上传头像...");
            this.context = ctx;
            this.account = account;
            this.avatarPath = avatarPath;
            this.listener = listener;
            if (this.account == null) {
                cancel(true);
            }
        }

        /**
         * Codes sent to the caller's listener: 2 at start, 0 when the avatar is saved, 1 on any
         * failure.
         */
        private void notifyResult(int code) {
            if (listener != null) {
                listener.onCallBack(code);
            }
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            // The server result is read as the new avatar URL string. It is applied to the current
            // account looked up now, not to the account given to the constructor.
            String avatarUrl = (String) result.getResult();
            Account currentAccount = com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context);
            if (StringUtil.isEmpty(avatarUrl) || null == currentAccount) {
                ToastUtil.showToast(context, "头像上传失败！");
                notifyResult(1);
            } else {
                // update avatar in database
                DatabaseManager.getInstance(context).updateAvatar(currentAccount.getUserId(), avatarUrl);

                // update account in memory
                currentAccount.setAvatar(avatarUrl);
                // The in-memory account is refreshed before listeners are notified, so a listener
                // that reads the current account already sees the new avatar.
                com.evdavan.sdk.AccountManager.getInstance().setCurrentAccount(currentAccount);

                // notify listener
                AccountManager.getInstance().notifyAccountUpdated(currentAccount);

                ToastUtil.showToast(context, "头像上传成功！");
                notifyResult(0);
            }
        }

        @Override
        protected final void onStart() {
            notifyResult(2);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            // The generic toast appears only when a result exists and carries no message. The
            // caller is told 1 in every case.
            if (result != null && TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.showToast(context, "头像上传失败，请稍后再试！");
            }
            notifyResult(1);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return new ApiClient(context).uploadAvatar(account, avatarPath);
        }
    }

    /**
     * Follows the same flow as AvatarUploadTask, but for a nickname, which is sent together with
     * the account's token.
     */
    public static final class NicknameChangeTask extends BackgroundTask {

        private Context context;

        private String nickname;

        private Account account;

        private EvdavanPlatform.OnAccountListener listener;

        public NicknameChangeTask(Context ctx, String nickname, Account account,
                EvdavanPlatform.OnAccountListener listener) {
            super(ctx, "正在修改昵称...");
            this.context = ctx;
            this.nickname = nickname;
            this.account = account;
            this.listener = listener;
            if (this.account == null) {
                cancel(true);
            }
        }

        private void notifyResult(int code) {
            if (listener != null) {
                listener.onCallBack(code);
            }
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.showToast(context, "昵称修改成功！");

            // update nickname in database
            DatabaseManager.getInstance(context).updateNickName(account.getUserId(), nickname);

            // Unlike the avatar task, this task makes the account given to the constructor the
            // current account, after writing the new nickname onto it.
            if (account != null) {
                account.setNick(nickname);
                com.evdavan.sdk.AccountManager.getInstance().setCurrentAccount(account);

                // notify listener
                AccountManager.getInstance().notifyAccountUpdated(account);

                notifyResult(0);
            } else {
                notifyResult(1);
            }
        }

        @Override
        protected final void onStart() {
            notifyResult(2);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            notifyResult(1);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return new ApiClient(context).updateNickname(account, nickname, account.getToken());
        }
    }
}
