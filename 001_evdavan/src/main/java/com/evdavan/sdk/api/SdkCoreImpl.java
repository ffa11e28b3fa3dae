/*
 * Implements the entry points the game calls for login, account status, sharing, payment, friend
 * requests and the community pages. Most methods check the current account and initialization
 * state in the AccountManager singleton, then either show a toast or launch the matching activity.
 * Work that needs the network runs in tasks: AutoLoginTask chooses between activation and the
 * login page, TokenValidateTask checks the stored token and reports to the saved valid-account
 * listener, and AccountCheckTask warns guest users. The instance keeps the latest pay listener and
 * valid-account listener, each replaced on every call, plus a loggingIn flag that makes
 * loginForGame return early while an auto-login task is in flight.
 */
package com.evdavan.sdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.listener.PayCancelListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.CoreInterface;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.LoginManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.FriendRequestPage;
import com.evdavan.sdk.ui.home.ForumTab;
import com.evdavan.sdk.ui.home.HomeGuestTab;
import com.evdavan.sdk.ui.home.HomeLoggedInTab;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityTemporaryAccountTips;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.share.QqWeiboSharePage;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.ui.share.SharePickerPage;
import com.evdavan.sdk.ui.share.SinaWeiboSharePage;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 实现游戏接口,供游戏调用,统一处理应在此类
 */
public final class SdkCoreImpl implements CoreInterface, AccountApi {

    /**
     * Replaced on every payment call. The pay result callback reads this field when it fires, so
     * the result goes to whichever listener was set most recently, not necessarily the one passed
     * with that order.
     */
    private EvdavanPlatform.OnPayProcessListener payListener;
    /**
     * Set by getValidAccount and read by notifyValidAccount, both on the initialization-failure
     * path and when TokenValidateTask finishes.
     */
    private EvdavanPlatform.OnValidAccountListener validAccountListener;
    /**
     * Set to true when an AutoLoginTask is constructed. It is cleared in that task's onPostExecute
     * or by the cancel button of its progress dialog, and loginForGame returns early while it is
     * true.
     */
    private boolean loggingIn;
    /**
     * 开启社群
     *
     * @param context   Context
     * @param forumType forumType
     */
    private static void openForum(final Context context, final String forumType) {
        // 未登录
        if (AccountManager.getInstance().getCurrentAccount(context) == null) {
            // The login check comes before the initialization check, so a user who is neither
            // logged in nor initialized sees the no-login toast.
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!AccountManager.getInstance().isInitialized(context)) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = HomeTabActivity.createIntent(context, ForumTab.class);
        // The forum type is passed under the extra key forum_show_type; startAccountForum and
        // startCustomerForum each pass one of the two values.
        intent.putExtra("forum_show_type", forumType);
        context.startActivity(intent);
        // After the launch, the action callback is cleared and AccountManager state is reset, the
        // same follow-up startAccountHome performs.
        AccountManager.getInstance().setActionCallback(context, null);
        AccountManager.getInstance().resetState(context);
    }

    /**
     * 微信分享
     *
     * @param context      Context
     * @param shareTo      1朋友圈 0朋友
     * @param linkUrl      linkUrl
     * @param title        title
     * @param content      content
     * @param pictureUrl   pictureUrl
     */
    private static void sendWeixinShare(final Context context, final short shareTo, final String linkUrl, final String title,
                                        final String content, final String pictureUrl) {
        // Share readiness is checked first and shows a toast. With no network the method returns
        // silently, with no toast.
        if (!AccountManager.getInstance().getShareApi().isReady()) {
            Toast.makeText(context, ResourceHelper.getString2(context, "EvdavanPlatform_1"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!NetworkStatus.getInstance(context).isNetworkAvailable()) {
            return;
        }

        // shareTo 0 passes true as the last shareWeixin argument and 1 passes false; any other
        // value does nothing.
        switch (shareTo) {
            // 朋友
            case 0:
                AccountManager.getInstance().getShareApi().shareWeixin(linkUrl, title, content, pictureUrl, true);
                break;
            // 朋友圈
            case 1:
                AccountManager.getInstance().getShareApi().shareWeixin(linkUrl, title, content, pictureUrl, false);
                break;
            default:

                break;
        }
    }

    /**
     * With no registered listener the account result, including null, is dropped and only a
     * warning is logged.
     */
    private void notifyValidAccount(Account account) {
        if (validAccountListener != null) {
            validAccountListener.onValidAccount(account);
        } else {
            LogUtil2.warn("GameCommonI", "OnValidAccountListener is null");
        }
    }

    @Override
    public void changeAccountHeadPhoto(Context context, String localPhoto, EvdavanPlatform.OnAccountListener accountListener) {
        AccountManager.getInstance().changeAvatar(context, localPhoto, accountListener);
    }

    @Override
    public void changeAccountNickname(Context context, String nickname, EvdavanPlatform.OnAccountListener accountListener) {
        AccountManager.getInstance().changeNickname(context, nickname, accountListener);
    }

    @Override
    public void checkGuestAccount(Context context) {
        // A null context only logs a warning. With no current account the method shows nothing and
        // starts no check.
        if (context == null) {
            LogUtil2.warn("GameCommonI", "mContext is null");
            return;
        }

        Account userInfo = AccountManager.getInstance().getCurrentAccount(context);
        if (userInfo != null) {
            String nick = userInfo.getNick();
            View view = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_welcome_toast", "layout"), null);
            // This id is looked up with getIdentifier against the context's own package name,
            // unlike the layout and style ids, which come from ResourceHelper.
            TextView nickname = (TextView) view.findViewById(context.getResources().getIdentifier("lib_welcome", "id", context.getPackageName()));
            nickname.setText(nick);

            // The welcome dialog can be closed by back press or by a touch outside, and the
            // handler below also dismisses it after 5000 ms.
            Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialogWithoutDim", "style"));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);

            // 设置Layout
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 底部居中
            lp.verticalMargin = DensityUtil.dip2px(context, 20);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            DisplayMetrics display = context.getResources().getDisplayMetrics();
            // Landscape uses a fixed 380 dp width; portrait takes the smaller of the screen width
            // and 380 dp.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = DensityUtil.dip2px(context, 380);
            } else {
                lp.width = Math.min(display.widthPixels, DensityUtil.dip2px(context, 380));
            }

            dialogWindow.setAttributes(lp);

            dialog.show();
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one, such as the UI thread, or the constructor throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            // Any exception from dismiss, for example when the window has already
                            // gone, is swallowed so the delayed runnable cannot crash the app.
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
            }, 5000);
            // 游客账号类
            if (userInfo.getPlatform() == -1) {
                // Every logged-in account gets the welcome dialog, but only a guest account with
                // platform -1 is checked in the background.
                new AccountCheckTask(context, userInfo).execute();
            }
        }
    }

    @Override
    public void doEvdavanLogin(Context context) {
        doEvdavanLogin(context, null);
    }


    @Override
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        // Both this and Tortatix login set login type 2; loginForGame sets 0.
        AccountManager.getInstance().setLoginType((short) 2);
        // The listener is stored in AccountManager before the login activity is started.
        AccountManager.getInstance().setLoginListener(onLoginListener);
        ActivityLogin.startEvdavanFragment(context, EvdavanLoginFragment.class);
    }

    @Override
    public void doTortatixLogin(Context context) {
        doTortatixLogin(context, null);
    }

    @Override
    public void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        AccountManager.getInstance().setLoginType((short) 2);
        AccountManager.getInstance().setLoginListener(onLoginListener);
        // Unlike Evdavan login, this opens ThirdLoginFragment through startFragmentResetAccount.
        ActivityLogin.startFragmentResetAccount(context, ThirdLoginFragment.class);
    }

    @Override
    public Account getCurrentAccount(Context context) {
        return AccountManager.getInstance().getCurrentAccount(context);
    }

    @Override
    public int getLoginStatus(Context context) {
        // Stays 0 with no account or with a platform outside the listed cases. Platform -1 gives 2
        // and platforms 0 to 3 give 1; for example, platform 3 gives 1 and platform 4 gives 0.
        int loginStatus = 0;
        Account userInfo = getCurrentAccount(context);
        if (userInfo != null) {
            switch (userInfo.getPlatform()) {
                case -1:
                    loginStatus = 2;
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    loginStatus = 1;
                    break;
            }
        }

        return loginStatus;
    }

    @Override
    public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener) {
        // The listener is stored before the initialization check, so the failure path can still
        // report null to it.
        validAccountListener = listener;
        if (!AccountManager.getInstance().isInitialized(context)) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            notifyValidAccount(null);
            return;
        }

        // The result reaches the caller later, through notifyValidAccount, when the task finishes.
        new TokenValidateTask(context).execute();
    }

    @Override
    public void initWeixin(Context context, String appId) {
        AccountManager.getInstance().initWeixin(context, appId);
    }



    @Override
    public void loginForGame(Context context) {
        loginForGame(context, null, true);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginListener) {
        loginForGame(context, loginListener, true);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginListener, boolean isAutoLogin) {
        AccountManager.getInstance().setLoginType((short) 0);
        // A call made while an AutoLoginTask is running returns here, so its listener is not
        // stored and no task is started.
        if (loggingIn) {
            return;
        }
        AccountManager.getInstance().setLoginListener(loginListener);
        // When the SDK is not initialized, a toast is shown and status 2 is sent through
        // AccountManager; no task is started.
        if (!AccountManager.getInstance().isInitialized(context)) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            AccountManager.getInstance().notifyStatus(context, 2);
            return;
        }
        // With no network nothing else happens: no task, no toast and no status notification.
        if (NetworkStatus.getInstance(context).isNetworkAvailable()) {
            // 内部自己转向登录页面
            new AutoLoginTask(context, isAutoLogin).execute();
        }
    }

    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        loginForGame(context, null, isAutoLogin);
    }

    @Override
    public void logoutAccount(Context context) {
        // Only a logged-in account is logged out and followed by status 5; with no account no
        // status is sent.
        Account userInfo = AccountManager.getInstance().getCurrentAccount(context);
        if (userInfo != null) {
            AccountManager.getInstance().logout(context, userInfo);
            AccountManager.getInstance().notifyStatus(context, 5);
        }
    }


    @Override
    public void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl,
                                  String localPicturePath, EvdavanPlatform.OnShareListener listener) {
        // The share listener is stored in AccountManager before the launch.
        // FLAG_ACTIVITY_SINGLE_TOP makes an existing top instance of the activity receive the new
        // intent instead of a second copy being stacked.
        AccountManager.getInstance().setShareListener(listener);
        Intent intent = ShareActivity.createIntent(context, SharePickerPage.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_url", pictureLinkUrl);
        intent.putExtra("share_pic_path", localPicturePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void payment(EvdavanOrder evdavanOrder, final Context context, EvdavanPlatform.OnPayProcessListener listener) {
        Account userInfo = AccountManager.getInstance().getCurrentAccount(context);
        // The payment stops if there is no account, no app info or a null order. Only the
        // no-account case shows a toast; the others just log a warning.
        if (userInfo == null || AccountManager.getInstance().getAppInfo(context) == null || evdavanOrder == null) {
            if (userInfo == null) {
                Toast.makeText(context, ResourceHelper.getString2(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            }
            LogUtil2.warn("GameCommonI", "not login or no AppInfo or no EvdavanOrder");
            return;
        }

        // Kept in a field rather than captured by the callback, so the result goes to the listener
        // from the most recent payment call.
        payListener = listener;
        AccountManager.getInstance().getPayApi().pay(context, evdavanOrder, userInfo.getUserId(), userInfo.getToken(),
                new PayCancelListener() {
                    @Override
                    public void onCancel() {
                        // A cancellation goes to AccountManager, not to the pay listener.
                        AccountManager.getInstance().notifyPayCancel(context);
                    }
                },
                new PayResultListener() {
                    @Override
                    public void onResult(int resultCode) {
                        if (payListener != null) {
                            payListener.finishPayProcess(resultCode);
                        } else {
                            LogUtil2.warn("GameCommonI", "OnPayProcessListener is null");
                        }
                    }
                });

        // The action callback is cleared as soon as pay returns, without waiting for the result
        // callbacks.
        AccountManager.getInstance().setActionCallback(context, null);
    }

    @Override
    public void sendFriendRequest(Context context, long targetUid) {
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            // The checks run in order: sending to oneself, then a friend source of 0, then a null
            // context or a target of 0. The first one that fails shows its toast and returns.
            if (account.getUserId() == targetUid) {
                ToastUtil.show(context, "不能向自己发送好友请求！");
                return;
            } else if (AccountManager.getInstance().getFriendSource(context) == 0) {
                Toast.makeText(context, ResourceHelper.getString2(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
                return;
            }

            if (null == context || 0 == targetUid) {
                Toast.makeText(context, ResourceHelper.getString2(context, "lib_toast_no_uid"), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = ActivityFriend.createIntent(context, FriendRequestPage.class);
            intent.putExtra("targetUserId", targetUid);
            // The friend source is read again from AccountManager and passed with the target id,
            // and the page is asked for a transparent activity.
            intent.putExtra("friendSource", AccountManager.getInstance().getFriendSource(context));
            intent.putExtra("isSettingActivityTransparent", true);
            context.startActivity(intent);
        }
    }

    @Override
    public void setLoginListener(EvdavanPlatform.OnLoginListener listener) {
        AccountManager.getInstance().setLoginListener(listener);
    }

    @Override
    public void shareToQQWeibo(Context context, String message, String localPicturePath) {
        Account userInfo = AccountManager.getInstance().getCurrentAccount(context);
        if (userInfo == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }

        if (userInfo.getBindInfo() == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
            return;
        }

        // Without a QQ binding, the message and picture path are bundled and handed to
        // openShareBundle with type 0 instead of opening the share page. The Sina path uses type
        // 2.
        if (!userInfo.getBindInfo().isQQBind()) {
            Bundle bundle = new Bundle();
            bundle.putString("share_content", message);
            bundle.putString("share_pic_path", localPicturePath);
            AccountManager.getInstance().openShareBundle(context, (short) 0, bundle);
            return;
        }

        Intent intent = ShareActivity.createIntent(context, QqWeiboSharePage.class);
        intent.putExtra("share_content", message);
        intent.putExtra("share_pic_path", localPicturePath);
        context.startActivity(intent);
    }

    @Override
    public void shareToQQWeibo(Context context, String message, String localPicturePath, EvdavanPlatform.OnShareListener listener) {
        // The listener is stored before delegating and stays set even when the delegate returns
        // early with a toast.
        AccountManager.getInstance().setShareListener(listener);
        shareToQQWeibo(context, message, localPicturePath);
    }

    @Override
    public void shareToSinaWeibo(Context context, String message, String localPicturePath) {
        Account userInfo = AccountManager.getInstance().getCurrentAccount(context);
        if (userInfo == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }

        if (userInfo.getBindInfo() == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
            return;
        }

        // Without a Sina binding, the same bundle keys are handed to openShareBundle with type 2.
        if (!userInfo.getBindInfo().isSinaBind()) {
            Bundle bundle = new Bundle();
            bundle.putString("share_content", message);
            bundle.putString("share_pic_path", localPicturePath);
            AccountManager.getInstance().openShareBundle(context, (short) 2, bundle);
            return;
        }

        Intent intent = ShareActivity.createIntent(context, SinaWeiboSharePage.class);
        intent.putExtra("share_content", message);
        intent.putExtra("share_pic_path", localPicturePath);
        context.startActivity(intent);
    }

    @Override
    public void shareToSinaWeibo(Context context, String message, String localPicturePath, EvdavanPlatform.OnShareListener listener) {
        // As with the QQ variant, the listener stays set even if the share stops at a toast.
        AccountManager.getInstance().setShareListener(listener);
        shareToSinaWeibo(context, message, localPicturePath);
    }

    @Override
    public void shareToWeixinCommunity(Context context, String linkUrl, String title, String content, String pictureUrl) {
        // Community shares use shareTo 1, which sendWeixinShare turns into a false flag for
        // shareWeixin.
        sendWeixinShare(context, (short) 1, linkUrl, title, content, pictureUrl);
    }

    @Override
    public void shareToWeixinFriend(Context context, String linkUrl, String title, String content, String pictureUrl) {
        // Friend shares use shareTo 0, which sendWeixinShare turns into a true flag for
        // shareWeixin.
        sendWeixinShare(context, (short) 0, linkUrl, title, content, pictureUrl);
    }

    /**
     * 打开社群
     *
     * @param context Context
     */
    @Override
    public void startAccountForum(Context context) {
        openForum(context, "forum_show_normal");
    }

    /**
     * 跳转到登陆之后的首页
     *
     * @param context Context
     */
    @Override
    public void startAccountHome(Context context) {
        if (AccountManager.getInstance().getCurrentAccount(context) == null) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!AccountManager.getInstance().isInitialized(context)) {
            Toast.makeText(context, ResourceHelper.getString2(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            return;
        }

        // Only a login status of exactly 1 from EvdavanPlatform selects HomeLoggedInTab; any other
        // value selects HomeGuestTab.
        Class<?> clz = EvdavanPlatform.getInstance().getLoginStatus(context) == 1
                ? HomeLoggedInTab.class : HomeGuestTab.class;
        context.startActivity(HomeTabActivity.createIntent(context, clz));
        AccountManager.getInstance().setActionCallback(context, null);
        AccountManager.getInstance().resetState(context);
    }

    @Override
    public void startCustomerForum(Context context) {
        openForum(context, "forum_show_customer");
    }

// -------------------------- INNER CLASSES --------------------------

    /**
     * 游客账号检测类
     */
    private final class AccountCheckTask extends BackgroundTask {

        private Context context;
        private Account account;

        public AccountCheckTask(Context context, Account userInfo) {
            super(context, "", false);
            this.context = context;
            this.account = userInfo;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(context).checkAccount(account);
        }

        @Override
        protected void onResult(StandardBaseResult<?> result) {
            // The result payload is cast to Integer. Only a value of 1 can lead to the tips
            // screen.
            int checkResult = ((Integer) result.getResult());
            boolean isGuestUsed = checkResult == 1;

            // The current account is read again after the network call, and the tips screen opens
            // only if it is still a guest account with platform -1.
            Account curUserInfo = getCurrentAccount(context);
            if (curUserInfo != null && curUserInfo.getPlatform() == -1) {
                if (isGuestUsed) {
                    Intent intent = new Intent(context, ActivityTemporaryAccountTips.class);
                    context.startActivity(intent);
                }
            }
        }
    }
    private final class AutoLoginTask extends AsyncTask<Integer, Integer, Short> {

        private Context context;
        private Dialog progressDialog;
        private boolean autoLogin;

        public AutoLoginTask(Context context, boolean autoLogin) {
            this.context = context;
            this.autoLogin = autoLogin;
            // The flag is set in the constructor on the calling thread, so it is already true
            // before execute returns, which closes the gap for a second loginForGame call.
            loggingIn = true;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // When autoLogin is false no attempt is made and the result stays 0, which leads
            // straight to the login page.
            short result = 0;
            if (autoLogin) {
                result = LoginManager.autoLogin(context);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            if (autoLogin) {
                // The progress dialog only exists for auto-login, so it is dismissed only in that
                // case.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Only a result of 1 opens activation. Every other value, including the 0 from a
            // skipped attempt, shows the login page.
            if (result == 1) {
                LogUtil2.info("GameCommonI", "Constant.LOGIN_SUCCESS");
                LoginManager.openActivation(context);
            } else {
                LoginManager.showLoginPage(context);
            }
            // Cleared only after the follow-up page has been opened.
            loggingIn = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (autoLogin) {
                if (progressDialog == null) {
                    // The dialog's cancel button cancels the task, clears loggingIn and sends
                    // status 3. A cancelled AsyncTask does not run onPostExecute, so this is where
                    // the flag is released on that path.
                    progressDialog = DialogUtil.createProgressDialog(context, "正在自动登录...", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            cancel(true);
                            loggingIn = false;
                            AccountManager.getInstance().notifyStatus(context, 3);
                        }
                    });
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    private final class TokenValidateTask extends AsyncTask<Integer, Integer, Short> {

        private Context context;

        public TokenValidateTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Integer... params) {
            // Reads the stored login account from the database; with no account or an empty token
            // nothing is sent and 0 is returned.
            DatabaseManager dbMgr = DatabaseManager.getInstance(context);
            Account account = dbMgr.getCurrentLoginAccount();
            ApiClient client = new ApiClient(context);
            if (account != null && !StringUtil.isEmpty(account.getToken())) {
                StandardBaseResult<?> result = client.validateToken(account);
                // Code 10004 clears the stored token through the cache AccountManager and returns
                // 0. Code 0 makes the account current and returns 1. Any other code returns 0 and
                // changes nothing.
                if (result.getCode() == 10004) {
                    com.evdavan.sdk.cache.AccountManager.clearToken(context, account);
                } else if (result.getCode() == 0) {
                    AccountManager.getInstance().setCurrentAccount(account);
                    return 1;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            switch (result) {
                case 1:
                    // On success the account is read back from AccountManager, where
                    // doInBackground has just stored it.
                    notifyValidAccount(AccountManager.getInstance().getCurrentAccount(context));
                    break;
                default:
                    notifyValidAccount(null);
                    break;
            }
        }
    }
}
