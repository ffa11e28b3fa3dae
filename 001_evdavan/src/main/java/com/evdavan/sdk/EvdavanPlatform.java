/*
 * Single entry point for the SDK: one eager singleton implements the app-init, account, carrier
 * and settings interfaces and forwards each call to an implementation of that interface, created
 * lazily. Each forwarding method puts the implementation in a per-thread slot, wraps it in a
 * java.lang.reflect.Proxy whose handler is this class, and calls the same method on the proxy;
 * invoke reads the slot and runs the method reflectively on the implementation.
 * setOpenWifiPowerLock is the one forwarding method that skips the proxy and calls NetworkStatus
 * directly. Nested listener interfaces carry results back to the game.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.api.AccountApi;
import com.evdavan.sdk.api.AppInitContract;
import com.evdavan.sdk.api.AppInitializer;
import com.evdavan.sdk.api.CarrierApi;
import com.evdavan.sdk.api.CooperationController;
import com.evdavan.sdk.api.SdkCoreImpl;
import com.evdavan.sdk.api.SdkSettings;
import com.evdavan.sdk.api.SettingsApi;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.util.NetworkStatus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class EvdavanPlatform implements CoreInterface, Proguard,
		AppInitContract, AccountApi, CarrierApi, SettingsApi, InvocationHandler {
	private static final String TAG = "EvdavanPlatform";
	/**
	 * Created when the class initializes; the private constructor keeps it the only instance
	 * getInstance hands out.
	 */
	private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();
	/**
	 * Each of these four fields is filled by its getter below on first use and then reused for
	 * every call to that interface.
	 */
	private AppInitContract mGameAppImpl;
	private AccountApi mGameCommonImpl;
	private CarrierApi mGameCooperateImpl;
	private SettingsApi mGameSystemImpl;
	/**
	 * Target of the calling thread's most recent initProxy call, shared by every proxy this class
	 * hands out on that thread.
	 */
	private final ThreadLocal<Object> mTarget = new ThreadLocal<Object>();

	public static Context gameContext;

	private EvdavanPlatform() {
	}

	/**
	 * Returns the same AppInitializer on every call after the first.
	 */
	private AppInitContract getGameAppImpl() {
		if (mGameAppImpl == null) {
			mGameAppImpl = new AppInitializer();
		}
		return mGameAppImpl;
	}

	private AccountApi getGameCommonImpl() {
		if (mGameCommonImpl == null) {
			mGameCommonImpl = new SdkCoreImpl();
		}
		return mGameCommonImpl;
	}

	private CarrierApi getGameCooperateImpl() {
		if (mGameCooperateImpl == null) {
			mGameCooperateImpl = new CooperationController();
		}
		return mGameCooperateImpl;
	}

	private SettingsApi getGameSystemImpl() {
		if (mGameSystemImpl == null) {
			mGameSystemImpl = new SdkSettings();
		}
		return mGameSystemImpl;
	}

	public static EvdavanPlatform getInstance() {
		return INSTANCE;
	}

	/**
	 * The proxy holds no target of its own; invoke uses whatever mTarget holds for the calling
	 * thread when the call runs. Creating a proxy and calling it must therefore happen on one
	 * thread with no other initProxy call in between.
	 */
	private Object initProxy(Object target) {
		// The slot must be set before the proxy's method is called, because invoke reads it at
		// that moment rather than when the proxy was built.
		mTarget.set(target);
		// getInterfaces lists only interfaces the implementation class declares itself, so each
		// caller's cast holds only when that class lists the interface directly and not through a
		// superclass.
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				target.getClass().getInterfaces(), this);
	}

	/**
	 * Like every proxied method below, this builds a fresh proxy on each call and lets invoke run
	 * the matching method on the account implementation.
	 */
	@Override
	public void changeAccountHeadPhoto(Context context,
			String localPhotoFilePath, OnAccountListener onAccountListener) {
		((AccountApi) initProxy(getGameCommonImpl()))
				.changeAccountHeadPhoto(context, localPhotoFilePath,
						onAccountListener);
	}

	@Override
	public void changeAccountNickname(Context context, String newNickname,
			OnAccountListener onAccountListener) {
		((AccountApi) initProxy(getGameCommonImpl()))
				.changeAccountNickname(context, newNickname, onAccountListener);
	}

	@Override
	public void chargeTrafficPacket(Context context) {
		((CarrierApi) initProxy(getGameCooperateImpl()))
				.chargeTrafficPacket(context);
	}

	@Override
	public void checkGuestAccount(Context context) {
		((AccountApi) initProxy(getGameCommonImpl()))
				.checkGuestAccount(context);
	}

	@Override
	public void doEvdavanLogin(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).doEvdavanLogin(context);
	}

	@Override
	public void doEvdavanLogin(Context context, OnLoginListener onLoginListener) {
		((AccountApi) initProxy(getGameCommonImpl()))
				.doEvdavanLogin(context, onLoginListener);
	}

	@Override
	public void doTortatixLogin(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).doTortatixLogin(context);
	}

	@Override
	public void doTortatixLogin(Context context, OnLoginListener onLoginListener) {
		((AccountApi) initProxy(getGameCommonImpl())).doTortatixLogin(context, onLoginListener);
	}

	@Override
	public synchronized Account getCurrentAccount(Context context) {
		return ((AccountApi) initProxy(getGameCommonImpl()))
				.getCurrentAccount(context);
	}

	@Override
	public synchronized int getLoginStatus(Context context) {
		return ((AccountApi) initProxy(getGameCommonImpl()))
				.getLoginStatus(context);
	}

	@Override
	public int getScreenOrientation() {
		// invoke returns the result boxed as an Integer, and the proxy unboxes it to int.
		return ((SettingsApi) initProxy(getGameSystemImpl()))
				.getScreenOrientation();
	}

	@Override
	public void getValidAccount(Context context,
			OnValidAccountListener validAccountListener) {
		((AccountApi) initProxy(getGameCommonImpl())).getValidAccount(context,
				validAccountListener);
	}

	/**
	 * Goes to AppInitializer, the one method routed to the app-init implementation.
	 */
	@Override
	public void initAppInfo(Context context, int appId, String appKey,
			int channelId) {
		((AppInitContract) initProxy(getGameAppImpl())).initAppInfo(context,
				appId, appKey, channelId);
	}

	@Override
	public void initUnicomPayParams(String softCode, String keys, String company,
			String gameName) {
		((CarrierApi) initProxy(getGameCooperateImpl())).initUnicomPayParams(
				softCode, keys, company, gameName);
	}

	@Override
	public void initWeixin(Context context, String appId) {
		((AccountApi) initProxy(getGameCommonImpl())).initWeixin(context, appId);
	}

	/**
	 * Each thread has its own slot, so if thread A calls getCurrentAccount while thread B calls
	 * setFullScreen, each call runs on its own implementation. An exception from the
	 * implementation reaches the caller wrapped: method.invoke wraps it in
	 * InvocationTargetException, and the proxy wraps that checked exception in
	 * UndeclaredThrowableException when the interface method does not declare it.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		return method.invoke(mTarget.get(), args);
	}

	@Override
	public boolean isFullScreen() {
		return ((SettingsApi) initProxy(getGameSystemImpl())).isFullScreen();
	}

	@Override
	public void loginForGame(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context);
	}

	@Override
	public void loginForGame(Context context, boolean isAutoLogin) {
		((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
				isAutoLogin);
	}

	@Override
	public void loginForGame(Context context, OnLoginListener loginListener) {
		((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
				loginListener);
	}

	@Override
	public void loginForGame(Context context, OnLoginListener loginListener,
			boolean isAutoLogin) {
		((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
				loginListener, isAutoLogin);
	}

	@Override
	public void logoutAccount(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).logoutAccount(context);
	}

	@Override
	public void openPickerToShare(Context context, String title,
			String shareUrl, String content, String pictureLinkUrl,
			String localPicturePath, OnShareListener onShareListener) {
		((AccountApi) initProxy(getGameCommonImpl())).openPickerToShare(
				context, title, shareUrl, content, pictureLinkUrl,
				localPicturePath, onShareListener);
	}

	/**
	 * Payment goes through the account implementation, not the carrier one.
	 */
	@Override
	public void payment(EvdavanOrder order, Context context,
			OnPayProcessListener onPayProcessListener) {
		((AccountApi) initProxy(getGameCommonImpl())).payment(order, context,
				onPayProcessListener);
	}

	@Override
	public void sendFriendRequest(Context context, long uid) {
		((AccountApi) initProxy(getGameCommonImpl())).sendFriendRequest(
				context, uid);
	}

	@Override
	public void setDebugMode(boolean useDebugLog) {
		((SettingsApi) initProxy(getGameSystemImpl())).setDebugMode(useDebugLog);
	}

	@Override
	public void setFullScreen(boolean isFullScreen) {
		((SettingsApi) initProxy(getGameSystemImpl())).setFullScreen(isFullScreen);
	}

	@Override
	public void setLoginListener(OnLoginListener loginListener) {
		((AccountApi) initProxy(getGameCommonImpl())).setLoginListener(loginListener);
	}

	/**
	 * Does not use initProxy, so the thread's slot is left unchanged.
	 */
	public void setOpenWifiPowerLock(Context context, boolean isOpen) {
		NetworkStatus.getInstance(context).setWifiPowerLock(isOpen);
	}

	@Override
	public void setScreenOrientation(int screenOrientation) {
		((SettingsApi) initProxy(getGameSystemImpl()))
				.setScreenOrientation(screenOrientation);
	}

	@Override
	public void shareToQQWeibo(Context context, String content,
			String localPicPath) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToQQWeibo(context,
				content, localPicPath);
	}

	@Override
	public void shareToQQWeibo(Context context, String content,
			String localPicPath, OnShareListener onShareListener) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToQQWeibo(context,
				content, localPicPath, onShareListener);
	}

	@Override
	public void shareToSinaWeibo(Context context, String content,
			String localPicturePath) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToSinaWeibo(context,
				content, localPicturePath);
	}

	@Override
	public void shareToSinaWeibo(Context context, String content, String localPicturePath,
			OnShareListener onShareListener) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToSinaWeibo(context,
				content, localPicturePath, onShareListener);
	}

	@Override
	public void shareToWeixinCommunity(Context context, String shareUrl,
			String title, String content, String iconUrl) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToWeixinCommunity(
				context, shareUrl, title, content, iconUrl);
	}

	@Override
	public void shareToWeixinFriend(Context context, String shareUrl,
			String title, String content, String iconUrl) {
		((AccountApi) initProxy(getGameCommonImpl())).shareToWeixinFriend(
				context, shareUrl, title, content, iconUrl);
	}

	@Override
	public void startAccountForum(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).startAccountForum(context);
	}

	@Override
	public void startAccountHome(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).startAccountHome(context);
	}

	@Override
	public void startCustomerForum(Context context) {
		((AccountApi) initProxy(getGameCommonImpl())).startCustomerForum(context);
	}

	/**
	 * Float view calls go to the settings implementation.
	 */
	@Override
	public void startFloatView(Context context) {
		((SettingsApi) initProxy(getGameSystemImpl())).startFloatView(context);
	}

	@Override
	public void startFloatView(Context context, FloatView.Direction direction, float directionY) {
		((SettingsApi) initProxy(getGameSystemImpl()))
				.startFloatView(context, direction, directionY);
	}

	@Override
	public void stopFloatView(Context context, boolean forceStop) {
		((SettingsApi) initProxy(getGameSystemImpl())).stopFloatView(context,
				forceStop);
	}

	/**
	 * 以下是对外可见接口接口
	 */

	/**
	 * 支付结束时的状态码
	 * 
	 */
	public interface OnPayProcessListener {
		/**
		 * Passed to payment.
		 */
		public void finishPayProcess(int payResult);
	}

	/**
	 * 分享结束时的状态码
	 * 
	 */
	public interface OnShareListener {
		/**
		 * Passed to openPickerToShare and the share overloads that take a listener.
		 */
		public void onShareCallBack(int status);
	}

	/**
	 * 登录结束时的状态码
	 * 
	 */
	public interface OnLoginListener {
		/**
		 * Passed to the login overloads that take a listener and to setLoginListener.
		 */
		public void finishLoginProgress(int loginStatus);
	}

	public interface OnAccountListener {

		/**
		 * Passed to changeAccountHeadPhoto and changeAccountNickname.
		 */
		public void onCallBack(int status);
	}

	public interface OnValidAccountListener {

		/**
		 * Passed to getValidAccount; receives the account it finds.
		 */
		public void onValidAccount(Account account);
	}
}
