/*
 * Runs the login flows against ApiClient and records the outcome through cache.AccountManager.
 * Every flow checks a token with validateToken. On code 0 the account is saved as the login
 * account, and most flows then refetch the profile with fetchAccountInfo and save it again. Code
 * 10004 clears the stored token, and accounts with platform -1, the value loginAsGuest assigns,
 * fall back to a new guest login. The Short methods return 1 on a full login and 0 otherwise.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.DatabaseManager;
import com.evdavan.sdk.ui.login.ActivityGameActivate;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.EvdavanLoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.util.DeviceUtil;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * 验证当前登录账号的token并刷新账号数据
     * 
     * @param ctx 上下文
     * @return 1 if succeed, 0 if failed
     */
    public static Short autoLogin(Context ctx) {
        // Stays 0 unless both token validation and the profile fetch succeed.
        Short result = 0;
        Account account = DatabaseManager.getInstance(ctx).getCurrentLoginAccount();
        ApiClient apiClient = new ApiClient(ctx);
        // If there is no account or it has no token, nothing is sent and the method returns 0.
        if (account != null && !TextUtils.isEmpty(account.getToken())) {
        	boolean refreshed = false;
            StandardBaseResult loginResult = apiClient.validateToken(account);
            if (loginResult.getCode() == 0) {
            	// The stored account becomes current before the profile fetch. If the fetch fails,
            	// the account stays current but the method still returns 0.
            	com.evdavan.sdk.AccountManager.getInstance().setCurrentAccount(account);
            	StandardBaseResult<Account> accountResult = apiClient.fetchAccountInfo(account);
            	if (accountResult.getCode() == 0 && accountResult.getResult() != null) {
					AccountManager.saveLoginAccount(ctx, accountResult.getResult());
					refreshed = true;
				}
            }else{
	            // Only code 10004 clears the token; other failure codes leave it for the next
	            // attempt.
	            if (loginResult.getCode() == 10004) {
	                AccountManager.clearToken(ctx, account);
	            }
            }
            if (refreshed) {
            	result = 1;
			}
        }
        return result;
    }

    /**
     * 检查本地缓存用户是否有效，有效的话登陆，游客账号验证失败时重新登陆游客
     * 
     * @param account 待检查的本地账户
     * @param ctx 上下文
     * @return 1 if succeed, 0 if failed
     */
    public static Short loginAccount(Context ctx, Account account) {
        return verifyStoredToken(ctx, account);
    }

    /**
     * 检查本地缓存用户是否有效，有效的话登陆，无登录记录或游客账号验证失败时登陆游客
     * 
     * @param ctx 上下文
     * @return 1 if succeed, 0 if failed
     */
    public static Short loginCachedAccount(Context ctx) {
        Short result;
        // With no login record at all, the flow goes straight to a guest login.
        Account account = DatabaseManager.getInstance(ctx).getLastLoginAccount(); // 最近登录记录
        if (account == null) { // 无登录账户，登陆游客
            result = loginAsGuest(ctx);
        } else {
            result = verifyStoredToken(ctx, account);
        }
        return result;
    }

    /**
     * 登陆老虎账号，并将账号缓存到本地
     * 
     * @param ctx 上下文
     * @param username 用户名
     * @param password 密码
     */
    public static StandardBaseResult<Account> loginWithPassword(Context ctx, String username, String password) {
        ApiClient apiClient = new ApiClient(ctx);
        StandardBaseResult<Account> result = apiClient.loginByPassword(username, password);
        if (result.getCode() == 0) {
        	Account account = result.getResult();
            // A successful login is followed by a token check. If that check fails, the code is
            // rewritten to 10004 so the caller sees the same code as for an expired token, and the
            // account is not saved.
            StandardBaseResult tokenResult = apiClient.validateToken(account);
            if (tokenResult.getCode() == 0) {
                AccountManager.saveLoginAccount(ctx, account);
            } else {
                result.setCode(10004);
            }
        }
        return result;
    }

    /**
     * 通过第三方用户平台登陆用户
     * 
     * @param platform 第三方平台
     */
    public static StandardBaseResult activatePlatformAccount(Context ctx, Account account, Short platform) {
        ApiClient apiClient = new ApiClient(ctx);
        StandardBaseResult result = apiClient.validateToken(account);
        if (result.getCode() == 0) {
            // The platform is set before saving, so the stored row carries it. The method returns
            // the validation result whether or not the profile refresh that follows succeeds.
            account.setPlatform(platform);
			AccountManager.saveLoginAccount(ctx, account);
            // The profile is fetched for the account just saved, and when it arrives it is saved
            // again in its place.
            StandardBaseResult<Account> accountResult = apiClient.fetchAccountInfo(com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(ctx));
            if (accountResult.getCode() == 0 && accountResult.getResult() != null) {
				AccountManager.saveLoginAccount(ctx, accountResult.getResult());
            }
        }
        return result;
    }

    /**
     * 使用本地保存的token验证账号，游客账号验证失败时重新登陆游客
     * 
     * @param ctx 上下文
     * @param account 待检查的本地账户
     * @return 1 if succeed, 0 if failed
     */
    private static Short verifyStoredToken(Context ctx, Account account) {
        ApiClient apiClient = new ApiClient(ctx);
        // The token comes from the database by user id, not from the passed object, and is copied
        // onto that object before validation.
        String token = DatabaseManager.getInstance(ctx).getToken(account.getUserId());
        Short result;
        if (TextUtils.isEmpty(token)) {
            // Without a stored token, a guest account (platform -1) is replaced by a new guest
            // login, and any other account returns 0.
            result = account.getPlatform() == -1 ? loginAsGuest(ctx) : Short.valueOf((short) 0);
        } else {
            account.setToken(token);
            StandardBaseResult tokenResult = apiClient.validateToken(account);
            if (tokenResult.getCode() == 0) {
                AccountManager.saveLoginAccount(ctx, account);
                StandardBaseResult<Account> accountResult = apiClient.fetchAccountInfo(com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(ctx));
                if (accountResult.getCode() == 0 && accountResult.getResult() != null) {
                    AccountManager.saveLoginAccount(ctx, accountResult.getResult());
                    // This is the only place the method returns 1. A valid token with a failed
                    // profile fetch falls through to 0, while the account stays saved.
                    return (short) 1;
                }
            } else {
                // A guest account whose token fails is replaced by a new guest instead of having
                // its token cleared.
                if (account.getPlatform() == -1) {
                    return loginAsGuest(ctx);
                }
                if (tokenResult.getCode() == 10004) {
                    AccountManager.clearToken(ctx, account);
                }
            }
            result = (short) 0;
        }
        return result;
    }

    /**
     * 根据登录类型显示登陆界面
     * 
     * @param ctx 上下文
     */
    public static void showLoginPage(Context ctx) {
        // 0 opens the account start screen, 1 the login fragment, and 2 the third-party login
        // fragment with argument 3. Any other value opens nothing.
        int loginType = com.evdavan.sdk.AccountManager.getInstance().getLoginType();
        switch (loginType) {
            case 0:
                ActivityStartAccount.startAccountActivity(ctx);
                break;
            case 1:
                ActivityLogin.startEvdavanFragment(ctx, EvdavanLoginFragment.class);
                break;
            case 2:
                ActivityLogin.startFragment(ctx, ThirdLoginFragment.class, (short) 3);
                break;
            default:
                break;
        }
    }

    public static void openActivation(Context ctx) {
        Account account = com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(ctx);
        // Without a current account nothing opens. Inactive accounts go to the activation screen,
        // and active ones go to the account center.
        if (account != null) {
            if (!account.getActiveState()) {
                ctx.startActivity(new Intent(ctx, ActivityGameActivate.class));
            } else {
            	com.evdavan.sdk.AccountManager.getInstance().enterAccountCenter(ctx);
            }
        }
    }

    /**
     * 登陆游客
     * 
     * @param ctx 上下文
     * @return 1 if succeed, 0 if failed.
     */
    private static Short loginAsGuest(Context ctx) {
        Short result;
        ApiClient apiClient = new ApiClient(ctx);
        String deviceId = null;
        try {
            // A failure reading the device id is treated like an empty id, so a new id is
            // generated before the guest request.
            deviceId = DeviceUtil.getDeviceId(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(deviceId)) { // 生成游客登陆设备号
            DeviceUtil.generateDeviceId(ctx);
        }
        Account account = apiClient.requestGuestAccount().getResult();
        StandardBaseResult loginResult = apiClient.validateToken(account);
        // Success needs a non-null guest account and a code 0 check. The account is then tagged
        // with platform -1, saved, and other temporary accounts are deleted.
        boolean loggedIn = account != null && loginResult.getCode() == 0;
        if (loggedIn) {
            account.setPlatform((short) -1);
			AccountManager.saveLoginAccount(ctx, account);
			AccountManager.deleteOtherTempAccounts(ctx, account);
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }
}
