/*
 * Keeps the SDK's local state in SharedPreferences files: app settings at the top level, and
 * per-user forum account, message flags, system sessions, drafts, unsent messages and read marks
 * in the two inner caches. The single CacheStore instance creates each inner cache on first
 * request, and the inner caches name their preferences files from a user id, taken from the
 * current account or from an Account argument. Objects are stored as Gson JSON strings. System
 * sessions come in through mergeSystemSessions, which raises a shared new-message flag that
 * getSystemSessions clears again when the list is read.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.FailMessageRecord;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.WebViewUrl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 缓存
 * 
 */
public final class CacheStore {

	/**
	 * Created when the class loads, so this field and getInstance hand out the same object; only
	 * the inner caches are built lazily.
	 */
	public static final CacheStore instance = new CacheStore();

	/**
	 * Built on the first getMessageCache call; its synchronized methods all lock on this one
	 * object, so every caller shares one lock for message state.
	 */
	private MessageCache messageCache;
	private ForumAccountCache forumAccountCache;

	private CacheStore() {
	}

	/**
	 * Synchronized on CacheStore so two threads racing on the first call still end up with a
	 * single MessageCache.
	 */
	public synchronized MessageCache getMessageCache() {
		if (messageCache == null) {
			messageCache = new MessageCache();
		}
		return messageCache;
	}

	/**
	 * Same lazy, synchronized creation as getMessageCache, for the forum account cache.
	 */
	public synchronized ForumAccountCache getForumAccountCache() {
		if (forumAccountCache == null) {
			forumAccountCache = new ForumAccountCache();
		}
		return forumAccountCache;
	}

	/**
	 * Points the base context's preferences directory at StorageUtils.getStoragePath(context)
	 * before opening the file, so the file lands in that directory. If context is not a
	 * ContextWrapper or either field is absent, the exception is swallowed and the default
	 * directory is used.
	 * Callers that open preferences through getApplicationContext() directly skip this redirect.
	 */
	public static SharedPreferences getPreferences(Context context, String name) {
		try {
			Field field = ContextWrapper.class.getDeclaredField("mBase");
			field.setAccessible(true);
			// field.get reads the wrapped base context; mPreferencesDir is then looked up with
			// getDeclaredField on that object's own class, which finds only fields that class
			// itself declares, so a field declared on a superclass gives NoSuchFieldException and
			// the redirect is skipped.
			Object value = field.get(context);
			field = value.getClass().getDeclaredField("mPreferencesDir");
			field.setAccessible(true);
			field.set(value, new File(StorageUtils.getStoragePath(context)));
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static CacheStore getInstance() {
		return instance;
	}

	/**
	 * 是否已注册推送
	 */
	public static boolean isPushRegistered(Context context) {
		// Defaults to false, so a device that never called setPushRegistered reads as
		// unregistered.
		SharedPreferences sp = getPreferences(context, "preference_app_info");
		if (sp != null) {
			return sp.getBoolean("preference_push_register_state", false);
		}
		return false;
	}

	/**
	 * 获取广西联通提示状态
	 */
	public static boolean getGuangxiUnicomAlertState(Context context, long userId) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
		// The key carries the user id, so user 42 reads preference_guangxi_unicom_alert_state_42;
		// an unset key reads true for that user until set otherwise.
		return sp.getBoolean(String.format("preference_guangxi_unicom_alert_state_%d", userId), true);
	}

	/**
	 * 设置广西联通提示状态
	 */
	public static void setGuangxiUnicomAlertState(Context context, long userId, boolean value) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(String.format("preference_guangxi_unicom_alert_state_%d", userId), value);
		// commit writes synchronously on the calling thread; its boolean result is not checked
		// here or in the other writers.
		editor.commit();
	}

	/**
	 * 设置已注册推送
	 */
	public static void setPushRegistered(Context context) {
		SharedPreferences sp = getPreferences(context, "preference_app_info");
		if (sp != null) {
			Editor editor = sp.edit();
			editor.putBoolean("preference_push_register_state", true);
			editor.commit();
		}
	}

	/**
	 * 保存AppInfo到本地
	 */
	public static void saveAppInfo(Context context, AppInfo appInfo) {
		// Opens the file through the given context directly, not through getPreferences;
		// loadAppInfo reads the same file name through the application context.
		SharedPreferences sp = context.getSharedPreferences("preference_app_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// preference_app_id is also the key loadAppInfo tests with contains to decide whether any
		// AppInfo exists.
		editor.putInt("preference_app_id", appInfo.getAppId());
		editor.putString("preference_app_key", appInfo.getAppKey());
		editor.putInt("preference_app_channel_id", appInfo.getChannelId());
		editor.commit();
	}

	/**
	 * 保存WebViewUrl到本地
	 */
	public static void saveWebViewUrl(Context context, WebViewUrl url) {
		if (url != null) {
			SharedPreferences sp = getPreferences(context, "preference_app_info");
			Editor editor = sp.edit();
			Gson gson = new Gson();
			// The whole WebViewUrl object is stored as one JSON string under a single key.
			String str = gson.toJson(url);
			editor.putString("preference_webview_url", str);
			editor.commit();
		}
	}

	/**
	 * 获取WebViewUrl
	 */
	public WebViewUrl getWebViewUrl(Context context) {
		// Unlike the static saveWebViewUrl, this is an instance method; a missing or empty string
		// returns null without calling Gson.
		SharedPreferences sp = getPreferences(context, "preference_app_info");
		Gson gson = new Gson();
		String json = sp.getString("preference_webview_url", "");
		WebViewUrl url = null;
		if (!TextUtils.isEmpty(json)) {
			Type type = new TypeToken<WebViewUrl>() {
			}.getType();
			url = gson.fromJson(json, type);
		}
		return url;
	}

	/**
	 * 清空URL缓存
	 */
	public static void clearWebViewUrl(Context context) {
		SharedPreferences sp = getPreferences(context, "preference_app_info");
		Editor editor = sp.edit();
		editor.remove("preference_webview_url");
		editor.commit();
	}

	/**
	 * 加载AppInfo
	 */
	public static AppInfo loadAppInfo(Context context) {
		AppInfo appInfo = null;
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("preference_app_info",
				Context.MODE_PRIVATE);
		// Returns null unless an app id was saved; if only the id exists, key comes back null and
		// channel 0.
		if (sp.contains("preference_app_id")) {
			appInfo = new AppInfo();
			appInfo.setAppId(sp.getInt("preference_app_id", 0));
			appInfo.setAppKey(sp.getString("preference_app_key", null));
			appInfo.setChannelId(sp.getInt("preference_app_channel_id", 0));
		}
		return appInfo;
	}

	/**
	 * Writes any boolean name into the shared preference_app_info file, the same file that holds
	 * the named keys above.
	 */
	public static void setPreferenceBoolean(Context context, String name, boolean value) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("preference_app_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public static boolean getPreferenceBoolean(Context context, String name) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("preference_app_info",
				Context.MODE_PRIVATE);
		// Unset names read as true, unlike isPushRegistered, which defaults to false.
		return sp.getBoolean(name, true);
	}

	/**
	 * Stores one ForumAccount per signed-in user, as JSON under key forumAccount in file
	 * forumAccount_<userId>.
	 */
	public class ForumAccountCache {

		private static final String forumAccountPrefsName(long userId) {
			return String.format("forumAccount_%d", userId);
		}

		public void saveForumAccount(Context context, ForumAccount account) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			// Nothing is written when no one is signed in or the account is null.
			if (me == null || account == null) {
				return;
			}
			SharedPreferences sp = getPreferences(context, forumAccountPrefsName(me.getUserId()));
			Gson gson = new Gson();
			String json = gson.toJson(account);
			sp.edit().putString("forumAccount", json).commit();
		}

		public ForumAccount getForumAccount(Context context) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me == null) {
				return null;
			}
			SharedPreferences sp = getPreferences(context, forumAccountPrefsName(me.getUserId()));
			String json = sp.getString("forumAccount", "");
			Type type = new TypeToken<ForumAccount>() {
			}.getType();
			Gson gson = new Gson();
			ForumAccount result = gson.fromJson(json, type);
			return result;
		}

		public void clearForumAccount(Context context) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me == null) {
				return;
			}
			SharedPreferences sp = getPreferences(context, forumAccountPrefsName(me.getUserId()));
			Editor editor = sp.edit();
			editor.remove("forumAccount");
			editor.commit();
		}
	}

	/**
	 * Per-user message state: the new-message flags, stored system sessions, drafts, unsent
	 * messages and read marks, each file named from the user id and sometimes the session id.
	 */
	public class MessageCache {

		/**
		 * Per-user file holding newMessageState and systemNewMessageState, e.g. message_42 for
		 * user 42.
		 */
		private static final String messagePrefsName(long userId) {
			return String.format("message_%d", userId);
		}

		/**
		 * One file per user and session for unsent messages, e.g.
		 * preference_send_fail_message_42_7 for user 42, session 7.
		 */
		private static final String failMessagePrefsName(long userId, long sessionId) {
			return String.format("preference_send_fail_message_%d_%d", userId, sessionId);
		}

		public synchronized void setNewMessageState(Context context, boolean newMessage) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, messagePrefsName(me.getUserId()));
				// Writes only when the value changes; hasNewMessage is synchronized on this same
				// cache, which the calling thread already holds and re-enters.
				if (newMessage != hasNewMessage(context)) {
					sp.edit().putBoolean("newMessageState", newMessage).commit();
				}
			}
		}

		public synchronized boolean hasNewMessage(Context context) {
			boolean result = false;
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, messagePrefsName(me.getUserId()));
				result = sp.getBoolean("newMessageState", false);
			}
			return result;
		}

		/**
		 * A null or empty list is left alone.
		 */
		private static void setMessagesRead(List<SystemMessage> messages, boolean read) {
			if (messages != null && !messages.isEmpty()) {
				for (SystemMessage sysMsg : messages) {
					sysMsg.setRead(read);
				}
			}
		}

		/**
		 * Flags the session and sets every message currently in its list to unread.
		 */
		private static void markSessionUnread(SystemSession session) {
			session.setHasNewMessage(true);
			setMessagesRead(session.getSysMessageList(), false);
		}

		private synchronized void setSystemNewMessageState(Context context, boolean newMessage) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, messagePrefsName(me.getUserId()));
				if (newMessage != hasSystemNewMessage(context)) {
					sp.edit().putBoolean("systemNewMessageState", newMessage).commit();
				}
				// Runs whenever an account exists, even when the stored flag already matched and
				// nothing was written; this AccountManager is the one in the cache package, not
				// the imported one.
				com.evdavan.sdk.cache.AccountManager.getInstance().notifyRefresh();
			}
		}

		public synchronized boolean hasSystemNewMessage(Context context) {
			boolean result = false;
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, messagePrefsName(me.getUserId()));
				result = sp.getBoolean("systemNewMessageState", false);
			}
			return result;
		}

		/**
		 * Compares each incoming session with the stored session of the same type, marks it unread
		 * when it carries something new, prepends its messages to the stored ones and saves it;
		 * sessions with no messages are skipped.
		 */
		public synchronized void mergeSystemSessions(Context context, Account account, List<SystemSession> incomingSessions) {
			if (account != null && incomingSessions != null && !incomingSessions.isEmpty()) {
				boolean hasMerge = false;
				for (SystemSession sysSession : incomingSessions) {
					boolean sessionHasMerge = false;
					if (sysSession.getSysMessageList() != null && !sysSession.getSysMessageList().isEmpty()) {
						List<SystemMessage> incomingMessages = sysSession.getSysMessageList();
						SystemSession storedSession = getSystemSession(context, sysSession.getSessionType(), account);
						if (storedSession != null) {
							List<SystemMessage> storedMessages = storedSession.getSysMessageList();
							if (incomingMessages.size() > 1) { // 消息数量超过1条，视为有新消息
								markSessionUnread(sysSession);
								// Stored messages are appended after the incoming ones and were
								// not in the list when it was marked unread, so they keep their
								// read flags. Example: incoming [8, 7] and stored [6] are saved as
								// [8, 7, 6] with 8 and 7 unread; ids are not de-duplicated here.
								incomingMessages.addAll(storedMessages);
							} else if (incomingMessages.size() == 1) { // 消息数量为1条
								SystemMessage incomingMessage = incomingMessages.get(0);
								SystemMessage storedMatch = null;
								if (incomingMessage != null) {
									for (SystemMessage storedMessage : storedMessages) {
										if (storedMessage.getMessageId() == incomingMessage.getMessageId()) {
											storedMatch = storedMessage;
											break;
										}
									}
								}
								if (storedMatch == null) { // 消息不存在表示是新消息
									markSessionUnread(sysSession);
									incomingMessages.addAll(storedMessages);
								} else {
									// A matched id with equal message and title adds nothing and
									// leaves the session as received; it is saved below only if it
									// arrived with hasNewMessage true, and then the stored list is
									// replaced by that single message.
									if (!storedMatch.getMessage().equals(incomingMessage.getMessage())
											|| !storedMatch.getTitle().equals(incomingMessage.getTitle())) {
										markSessionUnread(sysSession);
										// Drops the stored copy of the matched message before
										// appending the rest.
										storedMessages.remove(storedMatch);
										// Example: stored [5, 4] and incoming [5 with a new title]
										// are saved as [new 5, 4], with only the new 5 unread.
										incomingMessages.addAll(storedMessages);
									}
								}
							}
						} else {
							// With no stored session of this type, the incoming one is saved as
							// received, all messages unread.
							markSessionUnread(sysSession);
						}
						// Also true for a session that arrived with hasNewMessage already set,
						// even when the checks above marked nothing.
						if (sysSession.isHasNewMessage()) {
							sessionHasMerge = true;
							String json = new Gson().toJson(sysSession);
							SharedPreferences sp = getSystemSessionPrefs(context, sysSession.getSessionType(), account);
							// The key is the user id as a string, inside the per-type file chosen
							// by getSystemSessionPrefs.
							sp.edit().putString("" + account.getUserId(), json).commit();
						}
					}
					if (sessionHasMerge) {
						hasMerge = true;
					}
				}
				// 刷新主页和消息中心标识
				if (hasMerge) {
					// The flag is raised once for the whole batch, after every session was
					// handled.
					setSystemNewMessageState(context, true);
				}
			}
		}

		/**
		 * Clears only the session flag; message read flags stay as they are. saveSystemSession
		 * ignores sessions whose isSystemSession is false.
		 */
		public void clearSystemSessionNewMessage(Context context, Account account, SystemSession session) {
			session.setHasNewMessage(false);
			saveSystemSession(context, account, session);
		}

		/**
		 * Marks every message read but leaves the session's hasNewMessage flag as it is.
		 */
		public void markSystemSessionRead(Context context, Account account, SystemSession session) {
			setMessagesRead(session.getSysMessageList(), true);
			saveSystemSession(context, account, session);
		}

		public long getFirstSystemMessageId(Context context, int type, Account account) {
			SystemMessage systemMessage = null;
			SystemSession session = getSystemSession(context, type, account);
			if (session != null) {
				List<SystemMessage> messages = session.getSysMessageList();
				if (messages != null && !messages.isEmpty()) {
					systemMessage = messages.get(0);
				}
			}
			// 0 when there is no stored session or its list is empty; index 0 is where
			// mergeSystemSessions puts incoming messages.
			return systemMessage != null ? systemMessage.getMessageId() : 0;
		}

		public List<SystemSession> getSystemSessions(Context context, Account account) {
			List<SystemSession> systemSessions = new ArrayList<SystemSession>();
			if (account != null) {
				// At most two sessions, platform first and then app, before sorting.
				SystemSession platformSession = getSystemSession(context, SystemSession.SessionType.PLATFORM, account);
				if (platformSession != null) {
					systemSessions.add(platformSession);
				}
				SystemSession appSession = getSystemSession(context, SystemSession.SessionType.APP, account);
				if (appSession != null) {
					systemSessions.add(appSession);
				}
			}
			// Newest first by the create time of each session's first message; if either first
			// message is null the pair compares equal.
			Collections.sort(systemSessions, new Comparator<SystemSession>() {
				@Override
				public int compare(SystemSession lhs, SystemSession rhs) {
					SystemMessage lm = lhs.getSysMessageList().get(0);
					SystemMessage rm = rhs.getSysMessageList().get(0);
					if (lm != null && rm != null) {
						if (lm.getCreateTime() < rm.getCreateTime()) {
							return 1;
						} else if (lm.getCreateTime() > rm.getCreateTime()) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return 0;
					}
				}
			});
			// Reading the list clears systemNewMessageState, so hasSystemNewMessage stays false
			// until a later merge marks something new.
			setSystemNewMessageState(context, false);
			return systemSessions;
		}

		private static SharedPreferences getSystemSessionPrefs(Context context, int sessionType, Account account) {
			SharedPreferences sp = null;
			// Any other session type leaves sp null, and getSystemSession then returns null.
			switch (sessionType) {
			case SystemSession.SessionType.PLATFORM:
				sp = context.getApplicationContext().getSharedPreferences(
						String.format("new_sys_message_platform_%d", account.getUserId()), Context.MODE_PRIVATE);
				break;
			case SystemSession.SessionType.APP:
				sp = context.getApplicationContext().getSharedPreferences(
						String.format("new_sys_message_app_%d", account.getUserId()), Context.MODE_PRIVATE);
				break;
			}
			return sp;
		}

		private synchronized SystemSession getSystemSession(Context context, int sessionType, Account account) {
			SystemSession result = null;
			if (account != null) {
				SharedPreferences sp = getSystemSessionPrefs(context, sessionType, account);
				if (sp != null) {
					Gson gson = new Gson();
					Type type = new TypeToken<SystemSession>() {
					}.getType();
					// Reads the same user-id key that mergeSystemSessions and saveSystemSession
					// write.
					String json = sp.getString(account.getUserId() + "", "");
					result = gson.fromJson(json, type);
				}
			}
			return result;
		}

		private synchronized void saveSystemSession(Context context, Account account, SystemSession session) {
			if (account == null || session == null || !session.isSystemSession()) {
				return;
			}
			String json = new Gson().toJson(session);
			SharedPreferences sp = getSystemSessionPrefs(context, session.getSessionType(), account);
			sp.edit().putString(account.getUserId() + "", json).commit();
		}

		/**
		 * Only the time matters: the record's key is its millisecond time, so the message text
		 * plays no part in removal.
		 */
		private void removeFailMessage(Context context, long sessionId, FailMessageRecord message) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && sessionId != 0 && message != null) {
				SharedPreferences sp = getPreferences(context, failMessagePrefsName(me.getUserId(), sessionId));
				sp.edit().remove(Long.toString(message.getTime())).commit();
			}
		}

		private List<FailMessageRecord> getFailMessages(Context context, long sessionId) {
			List<FailMessageRecord> result = null;
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && sessionId != 0) {
				result = new ArrayList<FailMessageRecord>();
				SharedPreferences sp = getPreferences(context, failMessagePrefsName(me.getUserId(), sessionId));
				// Keys are send times in milliseconds and values the message text, as saveMessage
				// writes them; getAll gives no order, so getSessionMessages sorts afterwards.
				Map<String, ?> entries = sp.getAll();
				for (Map.Entry<String, ?> entry : entries.entrySet()) {
					FailMessageRecord message = new FailMessageRecord();
					message.setTime(Long.parseLong(entry.getKey()));
					message.setMessage((String) entry.getValue());
					// Records older than seven days are deleted from storage instead of being
					// returned.
					if (System.currentTimeMillis() - message.getTime() > DateUtils.WEEK_IN_MILLIS) {
						removeFailMessage(context, sessionId, message);
					} else {
						result.add(message);
					}
				}
			}
			return result;
		}

		/**
		 * Rebuilds Message objects only from unsent-message records; null when signed out or
		 * session is null, and an empty list when sessionId is 0, because getFailMessages then
		 * returns null.
		 */
		public List<Message> getSessionMessages(Context context, Session session) {
			List<Message> result = null;
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && session != null) {
				result = new ArrayList<Message>();
				List<FailMessageRecord> list = getFailMessages(context, session.getSessionId());
				for (FailMessageRecord m : list != null ? list : new ArrayList<FailMessageRecord>()) {
					Message message = new Message();
					message.setSessionId(session.getSessionId());
					// Every rebuilt message is credited to the signed-in user.
					message.setAuthorId(me.getUserId());
					message.setCreateTime(m.getTime());
					message.setMessage(m.getMessage());
					// State 1 is set on every message rebuilt here.
					message.setState(1);
					result.add(message);
				}
				// Oldest first by create time, the reverse of the system session order.
				Collections.sort(result, new Comparator<Message>() {
					@Override
					public int compare(Message lhs, Message rhs) {
						if (lhs.getCreateTime() > rhs.getCreateTime()) {
							return 1;
						} else if (lhs.getCreateTime() < rhs.getCreateTime()) {
							return -1;
						}
						return 0;
					}
				});
			}
			return result;
		}

		public void saveSessionDraft(Context context, long sessionId, String draft) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, sessionDraftPrefsName(me.getUserId()));
				// One draft file per user, keyed by session id; a new draft replaces the previous
				// one.
				sp.edit().putString(Long.toString(sessionId), draft).commit();
			}
		}

		public String getSessionDraft(Context context, long sessionId) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me == null) {
				return null;
			}
			SharedPreferences sp = getPreferences(context, sessionDraftPrefsName(me.getUserId()));
			// Returns an empty string when no draft is stored and null when signed out.
			return sp.getString(Long.toString(sessionId), "");
		}

		private static String sessionDraftPrefsName(long userId) {
			return String.format("preference_session_draft_%d", userId);
		}

		private static String messageNewMarkPrefsName(long userId, long sessionId) {
			return String.format("preference_message_new_mark_%d_%d", userId, sessionId);
		}

		/**
		 * The mark only moves forward. For example, with current_id 5 and messageId 9, last_id
		 * becomes 5 and current_id becomes 9. After that, a messageId of 9 or less is ignored.
		 * last_id is not written while current_id is still 0.
		 */
		public void updateMessageMark(Context context, long sessionId, long messageId) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && sessionId != 0 && messageId != 0) {
				SharedPreferences sp = getPreferences(context, messageNewMarkPrefsName(me.getUserId(), sessionId));
				long currentId = sp.getLong("current_id", 0);
				if (messageId > currentId) {
					Editor editor = sp.edit();
					if (currentId != 0) {
						// Both values go through one editor; the first commit writes last_id and
						// the second writes current_id.
						editor.putLong("last_id", currentId).commit();
					}
					editor.putLong("current_id", messageId).commit();
				}
			}
		}

		public void saveMessage(Context context, long sessionId, Message message) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && sessionId != 0 && message != null) {
				SharedPreferences sp = getPreferences(context, failMessagePrefsName(me.getUserId(), sessionId));
				// Keyed by creation time in milliseconds, so two messages of one session with
				// equal createTime overwrite each other; only text and time are kept.
				sp.edit().putString(Long.toString(message.getCreateTime()), message.getMessage()).commit();
			}
		}

		/**
		 * Keeps a message that failed to send, so getSessionMessages brings it back.
		 */
		public void saveFailMessage(Context context, long sessionId, Message errMessage) {
			saveMessage(context, sessionId, errMessage);
		}

		/**
		 * Rebuilds the key from errMessage.getCreateTime, so the message must carry the createTime
		 * it had when saveFailMessage stored it.
		 */
		public void removeFailMessage(Context context, long sessionId, Message errMessage) {
			FailMessageRecord record = new FailMessageRecord();
			record.setTime(errMessage.getCreateTime());
			record.setMessage(errMessage.getMessage());
			removeFailMessage(context, sessionId, record);
		}

		public void removeSessionDraft(Context context, long sessionId) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null) {
				SharedPreferences sp = getPreferences(context, sessionDraftPrefsName(me.getUserId()));
				sp.edit().remove(Long.toString(sessionId)).commit();
			}
		}

		/**
		 * Returns -1 when signed out or sessionId is 0, and 0 until updateMessageMark has advanced
		 * twice; after marks 9 then 12 it returns 9.
		 */
		public long getLastId(Context context, long sessionId) {
			Account me = AccountManager.getInstance().getCurrentAccount(context);
			if (me != null && sessionId != 0) {
				SharedPreferences sp = getPreferences(context, messageNewMarkPrefsName(me.getUserId(), sessionId));
				return sp.getLong("last_id", 0);
			} else {
				return -1;
			}
		}
	}
}
