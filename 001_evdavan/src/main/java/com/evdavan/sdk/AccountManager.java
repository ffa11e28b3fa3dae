/*
 * Keeps process-wide SDK state in one eager singleton: the app registration, the current account,
 * the login type and listeners, the registered pay library and the shared ShareApi. The app info
 * comes lazily from CacheStore and the account from the database, then each is held in memory
 * until replaced. Background work such as push registration, account refresh and URL fetching runs
 * in BackgroundTask subclasses whose callbacks write back to the caches. Every notify method does
 * nothing when its listener is null.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.pay.listener.PayCancelListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.share.ShareApi;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.setting.BindAccountFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's core: the app's registration, the logged-in account, the game's login listener, and
 * the pay and share services. The current account is held in memory and backed by the account
 * table's current-login flag.
 */
public final class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * Memory copy of the saved AppInfo; init replaces it and getAppInfo fills it from CacheStore
     * when empty.
     */
    private AppInfo appInfo;
    /**
     * Lazily loaded from the database and guarded by this object's lock through the two
     * synchronized accessors.
     */
    private Account currentAccount;
    private EvdavanPlatform.OnLoginListener loginListener;
    /**
     * 0, 1 or 2 as setLoginType describes; starts at 0 and resetState puts it back to 0.
     */
    private short loginType;
    /**
     * Null until something calls setPayApi, as PayBootstrap's constructor does.
     */
    private PayInterface payApi;
    private final ShareApi shareApi = new ShareApi();
    private EvdavanPlatform.OnShareListener shareListener;
    private ActionCallback actionCallback;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ app

    public void init(Context context, int appId, String appKey, int channelId) {
        // A fresh AppInfo on each call; it is saved to CacheStore before it becomes the memory
        // copy, so a later process can find it through getAppInfo without calling init.
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        info.setChannelId(channelId);
        CacheStore.saveAppInfo(context, info);
        appInfo = info;
    }

    /**
     * The app info given to init, or the one saved by an earlier run; null before any init.
     */
    public AppInfo getAppInfo(Context context) {
        // When nothing was saved the field stays null and the next call reads the cache again.
        if (appInfo == null) {
            appInfo = CacheStore.loadAppInfo(context);
        }
        return appInfo;
    }

    public boolean isInitialized(Context context) {
        return getAppInfo(context) != null;
    }

    public int getAppId(Context context) {
        AppInfo info = getAppInfo(context);
        // Returns 0 instead of failing when no app info exists yet; getChannelId does the same.
        return info == null ? 0 : info.getAppId();
    }

    public int getChannelId(Context context) {
        AppInfo info = getAppInfo(context);
        return info == null ? 0 : info.getChannelId();
    }

    /**
     * Friend requests sent from a game carry the game's app id as their source; 0 before init.
     */
    public int getFriendSource(Context context) {
        return getAppId(context);
    }

    /**
     * Registers the device for push messages, once per installation.
     */
    public void initPlugins(final Context context) {
        // The flag is written in the task's onResult, after the request, not when the task starts.
        if (!CacheStore.isPushRegistered(context)) {
            new BackgroundTask(context, "", false) {
                @Override
                protected Object doInBackground(Object... params) {
                    return new ApiClient(context).registerPushDevice();
                }

                @Override
                protected void onResult(StandardBaseResult<?> result) {
                    CacheStore.setPushRegistered(context);
                }
            }.start();
        }
    }

    // ------------------------------------------------------------------ account

    public synchronized Account getCurrentAccount(Context context) {
        // A null from the database is not remembered, so until an account is set every call
        // queries the table again.
        if (currentAccount == null) {
            currentAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();
        }
        return currentAccount;
    }

    public synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    public void logout(Context context) {
        // Does nothing when no account is current.
        Account account = getCurrentAccount(context);
        if (account != null) {
            logout(context, account);
        }
    }

    /**
     * Marks the account logged out (and last-login) in the table, forgets it as current and drops
     * the forum and friend caches.
     */
    public void logout(Context context, Account account) {
        // Forum and friend caches are dropped before the table is changed, and the memory copy is
        // cleared last, so the next getCurrentAccount reads the table again.
        ForumManager.getInstance().logoutForum(context);
        FriendManager.getInstance().clear();
        DatabaseManager.getInstance(context).setAccountLogout(account);
        setCurrentAccount(null);
    }

    public void changeAvatar(Context context, String localPhotoPath, EvdavanPlatform.OnAccountListener listener) {
        // The cache package's AccountManager is named in full because this class has the same
        // simple name.
        new com.evdavan.sdk.cache.AccountManager.AvatarUploadTask(context, localPhotoPath,
                getCurrentAccount(context), listener).execute();
    }

    public void changeNickname(Context context, String nickname, EvdavanPlatform.OnAccountListener listener) {
        Account account = getCurrentAccount(context);
        // No task starts when there is no account or validateNickname rejects the name.
        if (account != null
                && com.evdavan.sdk.cache.AccountManager.validateNickname(context, nickname, account.getNick())) {
            new com.evdavan.sdk.cache.AccountManager.NicknameChangeTask(context, nickname, account, listener).execute();
        }
    }

    /**
     * Refreshes the current account from the server, and the system messages of both kinds that
     * came after the newest one stored, then tells the callback.
     */
    public void requestUserInfo(final Context context, final ActionCallback callback) {
        final Account account = getCurrentAccount(context);
        // With no account the callback is never called.
        if (account == null) {
            return;
        }
        new BackgroundTask(context, "", false) {
            @Override
            protected Object doInBackground(Object... params) {
                ApiClient client = new ApiClient(context);
                StandardBaseResult<Account> result = client.fetchAccountInfo(account);
                // The refreshed account is saved only on code 0 with a result; a failed refresh
                // still goes on to the messages.
                if (result.getCode() == 0 && result.getResult() != null) {
                    com.evdavan.sdk.cache.AccountManager.saveLoginAccount(context, result.getResult());
                }
                CacheStore.MessageCache cache = CacheStore.getInstance().getMessageCache();
                List<SystemSession> sessions = new ArrayList<SystemSession>();
                // One request for every type value from PLATFORM to APP inclusive.
                for (int type = SystemSession.SessionType.PLATFORM; type <= SystemSession.SessionType.APP; type++) {
                    StandardBaseResult<SystemSession> latest = client.getLatestSystemSession(account, type,
                            cache.getFirstSystemMessageId(context, type, account));
                    // A failed type is skipped, and the merge still runs, with an empty list if
                    // every type failed.
                    if (latest.getCode() == 0 && latest.getResult() != null) {
                        sessions.add(latest.getResult());
                    }
                }
                cache.mergeSystemSessions(context, account, sessions);
                // The account result, not the message results, is what the task hands on.
                return result;
            }

            @Override
            protected void onTaskComplete() {
                // Reads the current account again instead of using the one captured at the start,
                // so listeners get whatever is current when the task ends.
                com.evdavan.sdk.cache.AccountManager.getInstance().notifyAccountUpdated(getCurrentAccount(context));
                if (callback != null) {
                    callback.onUserInfoUpdated();
                }
            }
        }.start();
    }

    /**
     * The third-party login and bind page URLs: the saved ones, or null while they are fetched
     * and handed to the callback.
     */
    public WebViewUrl getWebViewUrl(final Context context, final UrlCallback callback) {
        // A saved value comes back at once and the callback is not called; only the fetch path
        // calls it, and then the caller gets null.
        WebViewUrl url = CacheStore.getInstance().getWebViewUrl(context);
        if (url != null) {
            return url;
        }
        new BackgroundTask(context, "", false) {
            @Override
            protected Object doInBackground(Object... params) {
                return new ApiClient(context).getWebViewUrl();
            }

            @Override
            protected void onResult(StandardBaseResult<?> result) {
                WebViewUrl fetched = (WebViewUrl) result.getResult();
                // The fetched URLs are saved before the callback, so the next call returns them
                // directly.
                CacheStore.saveWebViewUrl(context, fetched);
                if (callback != null) {
                    callback.onUrlReady(fetched);
                }
            }
        }.start();
        return null;
    }

    // ------------------------------------------------------------------ login

    public void setLoginListener(EvdavanPlatform.OnLoginListener listener) {
        loginListener = listener;
    }

    /**
     * 0 the start screen (account list or login page), 1 the platform's own login, 2 web login.
     */
    public void setLoginType(short type) {
        loginType = type;
    }

    public short getLoginType() {
        return loginType;
    }

    /**
     * Hands a login status to the game: 1 logged in, 2 failed, 3 cancelled, 5 logged out.
     */
    public void notifyStatus(Context context, int status) {
        if (loginListener != null) {
            loginListener.finishLoginProgress(status);
        }
    }

    /**
     * Ends a login: closes the SDK's screens and tells the game.
     */
    public void enterAccountCenter(Context context) {
        // The SDK's screens are cleared before the game hears status 1.
        ActivityStack.getInstance().clear();
        notifyStatus(context, 1);
    }

    // ------------------------------------------------------------------ screens, pay and share

    public void setActionCallback(Context context, ActionCallback callback) {
        actionCallback = callback;
    }

    /**
     * A screen opened outside a login starts any login it leads to from the start screen.
     */
    public void resetState(Context context) {
        // Only the login type is reset; the account and listeners stay.
        loginType = 0;
    }

    public void setPayApi(PayInterface payApi) {
        // Replaces any earlier pay library; getPayApi returns null until the first call.
        this.payApi = payApi;
    }

    public PayInterface getPayApi() {
        return payApi;
    }

    public void notifyPayFinished(Context context) {
        // Nothing happens when no ActionCallback is set; notifyPayCancel does the same.
        if (actionCallback != null) {
            actionCallback.onPayFinished();
        }
    }

    public void notifyPayCancel(Context context) {
        if (actionCallback != null) {
            actionCallback.onPayCancel();
        }
    }

    public ShareApi getShareApi() {
        return shareApi;
    }

    public void initWeixin(Context context, String appId) {
        // Set up on the one ShareApi this class holds, which getShareApi also returns.
        shareApi.initWeixin(context, appId);
    }

    public void setShareListener(EvdavanPlatform.OnShareListener listener) {
        shareListener = listener;
    }

    /**
     * Hands a share's status to the game's share listener: 0 shared, 1 not shared.
     */
    public void notifyShare(int status) {
        if (shareListener != null) {
            shareListener.onShareCallBack(status);
        }
    }

    /**
     * Opens the bind page of the platform (0 qq, 2 sina); once bound, the share in shareInfo
     * goes on.
     */
    public void openShareBundle(Context context, short bindType, Bundle shareInfo) {
        Intent intent = new Intent(context, ActivityLogin.class);
        // The fragment class itself is the extra, which works because Class is Serializable.
        intent.putExtra("fragmentTag", BindAccountFragment.class);
        intent.putExtra("extra_bind_type", bindType);
        intent.putExtra("extra_share_info", shareInfo);
        context.startActivity(intent);
    }

    /**
     * Told when an SDK action the game started has finished.
     */
    public interface ActionCallback {

        /**
         * Default bodies do nothing, so a game implements only the events it wants.
         */
        default void onUserInfoUpdated() {
        }

        default void onPayFinished() {
        }

        default void onPayCancel() {
        }
    }

    public interface UrlCallback {
        void onUrlReady(WebViewUrl webViewUrl);
    }

    /**
     * The pay library as the SDK's payment call reaches it.
     */
    public interface PayInterface {

        /**
         * PaySdk only stores the config here, for the pay pages' getters to read.
         */
        void setConfig(EvdavanPayConfig config);

        void pay(Context context, EvdavanOrder order, long userId, String token,
                PayCancelListener cancelListener, PayResultListener resultListener);
    }
}
