/*
 * Declares the account operations the SDK offers a game: login and logout, account and profile
 * changes, payment, sharing, friend requests and opening account or forum screens. Every method
 * takes the caller's Context except setLoginListener. Results come back through callbacks declared
 * in EvdavanPlatform. Several operations come as paired overloads, where one form adds such a
 * listener and the other omits it.
 */
package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

public interface AccountApi {

    void changeAccountHeadPhoto(Context context, String localPhotoFilePath,
            EvdavanPlatform.OnAccountListener onAccountListener);

    void changeAccountNickname(Context context, String nickname,
            EvdavanPlatform.OnAccountListener listener);

    void checkGuestAccount(Context context);

    void doEvdavanLogin(Context context);

    /**
     * Same login as the one-argument form, but it reports through the given OnLoginListener; the
     * Tortatix and loginForGame overloads are paired the same way.
     */
    void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener loginListener);

    void doTortatixLogin(Context context);

    void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener loginListener);

    /**
     * Returns the account directly, while getValidAccount below hands its account only to
     * OnValidAccountListener.
     */
    Account getCurrentAccount(Context context);

    int getLoginStatus(Context context);

    void getValidAccount(Context context,
            EvdavanPlatform.OnValidAccountListener validAccountListener);

    void initWeixin(Context context, String appId);

    /**
     * 游戏角色登录。
     * @param context 游戏上下文。
     */
    void loginForGame(Context context);

    /**
     * 游戏角色登录。
     * @param context 游戏上下文。
     * @param loginListener 登录监听器。
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginListener);

    /**
     * 游戏角色登录。
     */
    void loginForGame(Context context, boolean isAutoLogin);

    /**
     * 游戏角色登录。
     * @param loginListener 登录监听器。
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener loginListener, boolean isAutoLogin);

    /**
     * 游戏角色注销。
     * @param context 游戏上下文。
     */
    void logoutAccount(Context context);

    void openPickerToShare(Context context, String title, String shareUrl,
            String content, String pictureLinkUrl, String localPicturePath,
            EvdavanPlatform.OnShareListener onShareListener);

    /**
     * The order comes before the Context here, unlike every other method in this interface, and
     * progress is reported through OnPayProcessListener.
     */
    void payment(EvdavanOrder order, Context context,
            EvdavanPlatform.OnPayProcessListener onPayProcessListener);

    void sendFriendRequest(Context context, long userId);

    void setLoginListener(EvdavanPlatform.OnLoginListener loginListener);

    void shareToQQWeibo(Context context, String content, String localPicturePath);

    void shareToQQWeibo(Context context, String content, String localPicturePath,
            EvdavanPlatform.OnShareListener onShareListener);

    void shareToSinaWeibo(Context context, String content, String localPicturePath);

    /**
     * Among the share methods, the Weibo ones and openPickerToShare accept an OnShareListener,
     * while the two Weixin methods below have no callback parameter.
     */
    void shareToSinaWeibo(Context context, String content, String localPicturePath,
            EvdavanPlatform.OnShareListener onShareListener);

    void shareToWeixinCommunity(Context context, String shareUrl, String title,
            String content, String iconUrl);

    void shareToWeixinFriend(Context context, String shareUrl, String title,
            String content, String iconUrl);

    void startAccountForum(Context context);

    void startAccountHome(Context context);

    void startCustomerForum(Context context);
}
