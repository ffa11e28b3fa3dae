/*
 * Holds forum state for the logged-in user in a singleton. That state is the forum account (in
 * memory, backed by CacheStore's forum account cache), forum information, Bundles keyed by
 * fragment name, and the local path of a forum script file. fetchForumAccount must run before
 * getJsPath returns a non-empty path. logoutForum removes the stored account and then everything
 * clearCache drops.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.ui.message.SessionListFragment;
import com.evdavan.sdk.util.LogUtil2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 论坛会话缓存
 */
public class ForumManager {
	
	private static final String TAG = ForumManager.class.getSimpleName();
	
	/**
	 * Empty until fetchForumAccount runs. Afterwards it holds a file URL for themedetail.js in the
	 * parent of the app's files directory.
	 */
	private String jsPath = ""; // 本地js路径

    private static ForumManager INSTANCE = new ForumManager();

    /**
     * Keyed by fragment simple name. updateSession reads and writes back the SessionListFragment
     * entry.
     */
    private HashMap<String, Bundle> sessionBundles = new HashMap<String, Bundle>();

    private ForumAccount forumAccount;

    private ForumInformation forumInformation;

    private ForumManager() {}

    public static ForumManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设置新消息状态
     * 
     * @param ctx 上下文
     * @param hasNewMessage
     */
    public static void setNewMessageState(Context ctx, boolean hasNewMessage) {
        // The flag is written through the message cache first, so the refresh listeners notified
        // next read the new state.
        CacheStore.getInstance().getMessageCache().setNewMessageState(ctx, hasNewMessage);
        AccountManager.getInstance().notifyRefresh();
    }

    /**
     * 检查是否有新消息
     * 
     * @param ctx 上下文
     * @return true if a new message is flagged, false otherwise
     */
    public static boolean hasNewMessage(Context ctx) {
        return CacheStore.getInstance().getMessageCache().hasNewMessage(ctx);
    }

    public final Bundle getBundle(String key) {
        return sessionBundles.get(key);
    }

    /**
     * 获取论坛用户
     */
	public final ForumBaseResult<ForumAccount> fetchForumAccount(Context context) {
		// There are three outcomes. It returns null when nobody is logged in. When a forum account
		// is already cached, it returns this empty result and only sets jsPath. Otherwise it
		// returns the server response.
		ForumBaseResult<ForumAccount> result = new ForumBaseResult<ForumAccount>();
		if (com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context) == null) {
			result = null;
		} else if (getForumAccount(context) == null) {
			result = new ApiClient(context).requestForumAccount();
			// Only code 0 stores the account. Any other code returns the response untouched and
			// leaves jsPath as it was.
			if (result.getCode() == 0) {
				forumAccount = result.getContent();

				// add bbs account cache
				CacheStore.getInstance().getForumAccountCache().saveForumAccount(context, forumAccount);

				// bbs local js path
				String jsName = "themedetail.js";
				String filePath = context.getFilesDir().getParent() + File.separator + jsName;
				// jsPath is set before the file exists, so it is non-empty even if creating or
				// writing the file fails below.
				jsPath = "file://" + filePath;

				// save Forum Javascript
				LogUtil2.d(TAG, "jsPath = " + jsPath);

				try {
					File newFile = new File(filePath);
					if (!newFile.exists()) {
						// An empty file is created so the path exists before any download. If
						// creation throws, the method returns the successful result without
						// checking for a script update.
						newFile.createNewFile();
					}
				} catch (IOException ioE) {
					LogUtil2.e(TAG, "updateForumJavaScript " + ioE.getMessage());
					return result;
				}

				// update forum js version & name
				String scriptUrl;
				boolean isUpdateScript = false;
				if (null != forumAccount && forumAccount.isUpdateJs()) {
					scriptUrl = forumAccount.getJsUpdatePath();

					if (!TextUtils.isEmpty(scriptUrl)) {
						SharedPreferences preferences = context.getApplicationContext()
								.getSharedPreferences("forumJS", Context.MODE_PRIVATE);
						// The script is identified by the part of its URL after the last slash, so
						// a/b/v2.js gives v2.js. A URL ending in a slash gives an empty name and
						// no update, and one without a slash is used whole.
						String fileName = scriptUrl.substring((scriptUrl.lastIndexOf("/") + 1));
						String name = preferences.getString("forumJsName", "");
						// A download happens only when this name differs from the one recorded
						// after the last successful write, so the same script is not fetched
						// twice.
						if (!TextUtils.isEmpty(fileName) && !fileName.equals(name)) {
							isUpdateScript = true;
						}
					}

					if (isUpdateScript) {

						String content = new ApiClient(context).downloadForumJs(scriptUrl);

						// An empty download leaves the existing file and the recorded name
						// unchanged.
						if (!TextUtils.isEmpty(content)) {
							File netfile = new File(filePath);
							try {
								FileWriter fw = new FileWriter(netfile);
								char[] chars = content.toCharArray();
								fw.write(chars);
								fw.flush();
								fw.close();

								SharedPreferences preferences = context.getApplicationContext()
										.getSharedPreferences("forumJS", Context.MODE_PRIVATE);
								String savedName = scriptUrl.substring((scriptUrl.lastIndexOf("/") + 1));
								SharedPreferences.Editor editor = preferences.edit();
								// The name is recorded only after the file is written and flushed.
								// If writing throws, the old name stays and the next call tries
								// again.
								editor.putString("forumJsName", savedName);
								editor.commit();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		} else {
			// With a cached forum account no request is made, and the caller gets the empty result
			// created at the top.
			jsPath = "file://" + context.getFilesDir().getParent() + File.separator + "themedetail.js";
		}
		return result;
	}
    
    public final void setForumInformation(ForumInformation information) {
        forumInformation = information;
    }

    /**
     * 更新本地session列表
     *
     * @param session session info
     */
    public final void updateSession(Session session) {
        // Does nothing when the session list screen has not stored a bundle. Only the first
        // session with a matching id is updated, in place, and the list is put back under the same
        // key.
        Bundle bundle = ForumManager.getInstance().getBundle(SessionListFragment.class.getSimpleName());
        if (bundle != null) {
            ArrayList<Session> sessionList = bundle.getParcelableArrayList("sessionList");
            for (Session tmp : sessionList) {
                if (tmp.getSessionId() == session.getSessionId()) {
                    tmp.setLastMessage(session.getLastMessage());
                    tmp.setHasNewMessage(session.isHasNewMessage());
                    break;
                }
            }
            bundle.putParcelableArrayList("sessionList", sessionList);
            ForumManager.getInstance().putBundle(SessionListFragment.class.getSimpleName(), bundle);
        }
    }

    public final void putBundle(String key, Bundle bundle) {
        sessionBundles.put(key, bundle);
    }

    public final ForumAccount getForumAccount(Context ctx) {
        if (forumAccount == null) {
            forumAccount = CacheStore.getInstance().getForumAccountCache().getForumAccount(ctx);
        }
        return forumAccount;
    }

    public final ForumInformation getForumInformation() {
        return forumInformation;
    }

    /**
     * 返回论坛js路径
     */
    public final String getJsPath() {
    	return jsPath;
    }
    
    /**
     * 退出论坛登陆账号, 清除论坛相关本地数据
     */
    public final void logoutForum(Context ctx) {
        CacheStore.getInstance().getForumAccountCache().clearForumAccount(ctx);
        forumAccount = null;
        clearCache();
    }

    /**
     * 清除缓存
     */
    public final void clearCache() {
        forumInformation = null;
        sessionBundles.clear();
    }

}
