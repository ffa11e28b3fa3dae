package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * Account, login, payment and sharing entry points. Every method except setLoginListener and
 * payment takes the Context as its first argument.
 */
public interface AccountApi {

    void changeAccountHeadPhoto(Context context, String s,
            EvdavanPlatform.OnAccountListener loginlistener);

    void changeAccountNickname(Context context, String nickname,
            EvdavanPlatform.OnAccountListener listener);

    void checkGuestAccount(Context context);

    void doEvdavanLogin(Context context);

    void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener loginlistener);

    void doTortatixLogin(Context context);

    void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener loginlistener);

    Account getCurrentAccount(Context context);

    /**
     * Returns the status as a plain int. What each value means is set by the implementation.
     */
    int getLoginStatus(Context context);

    void getValidAccount(Context context,
            EvdavanPlatform.OnValidAccountListener onvalidaccountlistener);

    void initWeixin(Context context, String s);

    /**
     * 游戏角色登录。
     * @param context 游戏上下文。
     */
    void loginForGame(Context context);

    /**
     * 游戏角色登录。
     * @param context 游戏上下文。
     * @param loginlistener 登录监听器。
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginlistener);

    /**
     * 游戏角色登录。
     */
    void loginForGame(Context context, boolean bFlag);

    /**
     * 游戏角色登录。
     * @param loginlistener 登录监听器。
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginlistener, boolean bFlag);

    /**
     * 游戏角色注销。
     * @param context 游戏上下文。
     */
    void logoutAccount(Context context);

    void openPickerToShare(Context context, String title, String content,
            String s2, String s3, String s4, EvdavanPlatform.OnShareListener shareListener);

    /**
     * Here the order comes first and the Context second, unlike the rest of this interface.
     */
    void payment(EvdavanOrder laohuorder, Context context,
            EvdavanPlatform.OnPayProcessListener onpayprocesslistener);

    void sendFriendRequest(Context context, long userId);

    /**
     * Registers a login listener without starting a login. The listener overloads of the login
     * methods instead take one per call.
     */
    void setLoginListener(EvdavanPlatform.OnLoginListener loginlistener);

    void shareToQQWeibo(Context context, String title, String content);

    void shareToQQWeibo(Context context, String title, String content,
            EvdavanPlatform.OnShareListener sharelistener);

    void shareToSinaWeibo(Context context, String title, String content);

    void shareToSinaWeibo(Context context, String title, String content,
            EvdavanPlatform.OnShareListener sharelistener);

    void shareToWeixinCommunity(Context context, String title, String content,
            String imageUrl, String url);

    void shareToWeixinFriend(Context context, String title, String content,
            String imageUrl, String url);

    void startAccountForum(Context context);

    void startAccountHome(Context context);

    void startCustomerForum(Context context);
}
