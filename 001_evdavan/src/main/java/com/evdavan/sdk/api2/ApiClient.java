/*
 * Builds each server call as an ordered form: the common fields from params, then the call's own
 * fields. encode turns the form into a body, request posts it, and parse maps the text to a typed
 * result, so callers never get null or an exception from network or JSON failures. Account-bound
 * calls add the user id and token, while calls given null send only the app and device ids. Device
 * reports take a separate path: a body that gets no answer is kept in a private preferences file
 * and resent by uploadPendingLogs. Every call blocks the calling thread for up to the 15-second
 * connect and read timeouts.
 */
package com.evdavan.sdk.api2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.diagnostics.LogParams;
import com.evdavan.sdk.util.DeviceUtil;
import com.evdavan.sdk.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's user and forum servers, one method per call. Every call is a form POST to an
 * ApiEndpoints URL carrying the app's ids and, for a user's call, that user's id and token; the
 * answer is parsed into a StandardBaseResult. A call that gets no answer returns code -1.
 */
public final class ApiClient {

    private static final String TAG = "ApiClient";

    /**
     * The application context, so a long-held client keeps no Activity alive; it is used for ids,
     * preferences and the forum message state.
     */
    private final Context context;

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    // ------------------------------------------------------------------ account

    public StandardBaseResult<Object> validateToken(Account account) {
        return post(ApiEndpoints.sdkValidateUrl, params(account), new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    /**
     * The account as the server holds it now. The answer also says whether private messages are
     * waiting, which goes to the forum's message state.
     */
    public StandardBaseResult<Account> fetchAccountInfo(Account account) {
        // Takes the raw text instead of calling post, because the same text is parsed twice: once
        // into the typed result and once as a JSONObject for the message flags.
        String json = request(ApiEndpoints.userInfoUrl, params(account));
        StandardBaseResult<Account> result = parse(json, new TypeToken<StandardBaseResult<Account>>() {
        });
        // Only a successful answer that carries a user object updates the message state. A JSON
        // failure there is logged, and the typed result is still returned.
        if (result.getCode() == 0 && result.getResult() != null) {
            try {
                JsonHelper.updatePmSetting(context, new JSONObject(json).getJSONObject("result"));
            } catch (JSONException e) {
                LogUtil2.logException(TAG, "updatePmSetting", e);
            }
        }
        return result;
    }

    public StandardBaseResult<Account> loginByPassword(String username, String password) {
        // params(null) leaves out userId and token, since no user is logged in yet.
        Map<String, String> params = params(null);
        params.put("username", username);
        params.put("password", password);
        return post(ApiEndpoints.secureLoginUrl, params, new TypeToken<StandardBaseResult<Account>>() {
        });
    }

    /**
     * A guest account bound to this device's id.
     */
    public StandardBaseResult<Account> requestGuestAccount() {
        // No credentials are sent; the only caller-specific field is the device id that params
        // adds.
        return post(ApiEndpoints.tempLoginUrl, params(null), new TypeToken<StandardBaseResult<Account>>() {
        });
    }

    public StandardBaseResult<Account> register(String username, String password) {
        Map<String, String> params = params(null);
        params.put("username", username);
        params.put("password", password);
        return post(ApiEndpoints.registerUrl, params, new TypeToken<StandardBaseResult<Account>>() {
        });
    }

    /**
     * Turns the guest account into a full account with the given name and password.
     */
    public StandardBaseResult<Account> completeUserInfo(Account guest, String username, String password) {
        // The guest's id and token are sent together with the new name and password.
        Map<String, String> params = params(guest);
        params.put("username", username);
        params.put("password", password);
        return post(ApiEndpoints.completeUserInfoUrl, params, new TypeToken<StandardBaseResult<Account>>() {
        });
    }

    public StandardBaseResult<Object> activeGame(Account account, String activationCode) {
        Map<String, String> params = params(account);
        params.put("code", activationCode);
        return post(ApiEndpoints.activeGameUrl, params, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    /**
     * 1 when the guest account has been in use before in this app, 0 otherwise.
     */
    public StandardBaseResult<Integer> checkAccount(Account account) {
        return post(ApiEndpoints.isNewAppUserUrl, params(account), new TypeToken<StandardBaseResult<Integer>>() {
        });
    }

    /**
     * Returns the URL of the uploaded image.
     */
    public StandardBaseResult<String> uploadAvatar(Account account, String avatarPath) {
        Map<String, String> params = params(account);
        try {
            // Reads the whole file into memory and sends it as one Base64 string; NO_WRAP keeps
            // line breaks out of the form value.
            params.put("headImg", Base64.encodeToString(readFile(avatarPath), Base64.NO_WRAP));
        } catch (IOException e) {
            LogUtil2.logException(TAG, "uploadAvatar " + avatarPath, e);
            // A file that can't be read returns code 1 without any network call, which sets it
            // apart from the code of a call that got no answer.
            StandardBaseResult<String> result = new StandardBaseResult<String>();
            result.setCode(1);
            return result;
        }
        return post(ApiEndpoints.uploadHeadImgUrl, params, new TypeToken<StandardBaseResult<String>>() {
        });
    }

    public StandardBaseResult<Object> updateNickname(Account account, String nickname, String token) {
        Map<String, String> params = params(account);
        // Putting token again replaces the account's token that params added; the LinkedHashMap
        // keeps the key in its first position, so only the value changes.
        params.put("token", token);
        params.put("nickname", nickname);
        return post(ApiEndpoints.changeNickNameUrl, params, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    // ------------------------------------------------------------------ app

    public StandardBaseResult<String> getNotice() {
        return post(ApiEndpoints.remindUrl, params(null), new TypeToken<StandardBaseResult<String>>() {
        });
    }

    public StandardBaseResult<String> getFloatUrl() {
        return post(ApiEndpoints.gameWebsiteUrl, params(null), new TypeToken<StandardBaseResult<String>>() {
        });
    }

    public StandardBaseResult<WebViewUrl> getWebViewUrl() {
        return post(ApiEndpoints.getWebViewUrl, params(null), new TypeToken<StandardBaseResult<WebViewUrl>>() {
        });
    }

    public StandardBaseResult<Object> registerPushDevice() {
        return post(ApiEndpoints.registerPushDeviceUrl, params(null), new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    /**
     * The system session of the type (1 platform, 2 app) with the messages newer than sinceId.
     */
    public StandardBaseResult<SystemSession> getLatestSystemSession(Account account, int type, long sinceId) {
        // Numbers go as decimal text, so a sinceId of 0 is sent as "0" like any other value.
        Map<String, String> params = params(account);
        params.put("type", String.valueOf(type));
        params.put("sinceId", String.valueOf(sinceId));
        return post(ApiEndpoints.getLatestMsgUrl, params, new TypeToken<StandardBaseResult<SystemSession>>() {
        });
    }

    /**
     * The carrier's traffic-packet page for the account.
     */
    public String buildGiftPageUrl(Account account) {
        // Builds a URL instead of posting: the same common and account fields, URL-encoded, follow
        // the question mark. For example, appId 5 and channelId 1 give
        // ...?appId=5&channelId=1&deviceId=...&userId=...&token=..., so the token is part of the
        // URL.
        return ApiEndpoints.newGetLtGiftPageUrl + "?" + encode(params(account));
    }

    // ------------------------------------------------------------------ friends

    public StandardBaseResult<List<Friend>> fetchFriendList(Account account) {
        return post(ApiEndpoints.getFriendsListUrl, params(account), new TypeToken<StandardBaseResult<List<Friend>>>() {
        });
    }

    public StandardBaseResult<List<FriendRequest>> fetchFriendRequests(Account account) {
        return post(ApiEndpoints.friendInviterListUrl, params(account),
                new TypeToken<StandardBaseResult<List<FriendRequest>>>() {
                });
    }

    public StandardBaseResult<Integer> getUnhandledRequestCount(Account account) {
        return post(ApiEndpoints.friendInviterCountUrl, params(account), new TypeToken<StandardBaseResult<Integer>>() {
        });
    }

    /**
     * Asks the target user to become friends.
     */
    public StandardBaseResult<Object> inviteFriend(Account account, long targetUserId, int friendSource, String message) {
        Map<String, String> params = params(account);
        params.put("targetUserId", String.valueOf(targetUserId));
        // friendSource is passed through as a number; this class gives it no meaning.
        params.put("source", String.valueOf(friendSource));
        params.put("message", message);
        return post(ApiEndpoints.inviteFriendUrl, params, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    /**
     * Answers the friend request of the user; an agreed request returns the new friend.
     */
    public StandardBaseResult<Friend> handleFriendRequest(Account account, long requestUserId, boolean agree) {
        Map<String, String> params = params(account);
        params.put("requestUserId", String.valueOf(requestUserId));
        // Booleans go to the server as the text 1 or 0; acceptGameInvite does the same.
        params.put("agree", agree ? "1" : "0");
        return post(ApiEndpoints.friendHandleInviteUrl, params, new TypeToken<StandardBaseResult<Friend>>() {
        });
    }

    public StandardBaseResult<Object> deleteFriendRemote(Account account, long friendUserId) {
        Map<String, String> params = params(account);
        params.put("friendUserId", String.valueOf(friendUserId));
        return post(ApiEndpoints.removeFriendsUrl, params, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    public StandardBaseResult<Friend> showUserInfo(Account account, long userId) {
        Map<String, String> params = params(account);
        params.put("targetUserId", String.valueOf(userId));
        return post(ApiEndpoints.showUserInfoUrl, params, new TypeToken<StandardBaseResult<Friend>>() {
        });
    }

    /**
     * The users whose nickname contains the text, as results to add.
     */
    public StandardBaseResult<List<Friend>> findUser(Account account, String nickname) {
        Map<String, String> params = params(account);
        params.put("nickname", nickname);
        return post(ApiEndpoints.findUserUrl, params, new TypeToken<StandardBaseResult<List<Friend>>>() {
        });
    }

    public StandardBaseResult<List<GameInvite>> fetchGameInvites(Account account) {
        return post(ApiEndpoints.gameInviterListUrl, params(account), new TypeToken<StandardBaseResult<List<GameInvite>>>() {
        });
    }

    public StandardBaseResult<Object> acceptGameInvite(Account account, boolean accept, GameInvite invite) {
        Map<String, String> params = params(account);
        // Only the invite's id is sent, so invite must not be null.
        params.put("inviteId", String.valueOf(invite.getInviteId()));
        params.put("accept", accept ? "1" : "0");
        return post(ApiEndpoints.gameHandleInviteUrl, params, new TypeToken<StandardBaseResult<Object>>() {
        });
    }

    // ------------------------------------------------------------------ private messages

    public StandardBaseResult<List<Session>> getSessionList(Account account) {
        return post(ApiEndpoints.getPmListsUrl, params(account), new TypeToken<StandardBaseResult<List<Session>>>() {
        });
    }

    /**
     * The session with the user, started if there is none yet.
     */
    public StandardBaseResult<Session> getSession(Account account, String toUserId) {
        Map<String, String> params = params(account);
        params.put("toUserId", toUserId);
        return post(ApiEndpoints.startPmUrl, params, new TypeToken<StandardBaseResult<Session>>() {
        });
    }

    /**
     * A page of the session's messages older than lastMessageId, oldest first; 0 asks for the
     * newest page.
     */
    public StandardBaseResult<List<Message>> getMessages(Account account, long lastMessageId, long sessionId) {
        Map<String, String> params = params(account);
        // The session id travels as pLid here and in sendMessage.
        params.put("pLid", String.valueOf(sessionId));
        params.put("lastId", String.valueOf(lastMessageId));
        return post(ApiEndpoints.getListMessagesUrl, params, new TypeToken<StandardBaseResult<List<Message>>>() {
        });
    }

    public StandardBaseResult<Message> sendMessage(Account account, long sessionId, String message) {
        Map<String, String> params = params(account);
        params.put("pLid", String.valueOf(sessionId));
        params.put("message", message);
        return post(ApiEndpoints.sendPmUrl, params, new TypeToken<StandardBaseResult<Message>>() {
        });
    }

    /**
     * Sends to a user with no session yet; returns the new session, its last message the one sent.
     */
    public StandardBaseResult<Session> sendMessageToUser(Account account, String toUserId, String message) {
        Map<String, String> params = params(account);
        params.put("toUserId", toUserId);
        params.put("message", message);
        // Posts to the same endpoint as sendMessage, but names the user with toUserId instead of a
        // pLid and reads the answer as a Session rather than a Message.
        return post(ApiEndpoints.sendPmUrl, params, new TypeToken<StandardBaseResult<Session>>() {
        });
    }

    // ------------------------------------------------------------------ forum

    public ForumBaseResult<ForumAccount> requestForumAccount() {
        // Uses whatever AccountManager reports as the current account rather than a passed one;
        // params leaves out the user fields when that is null.
        String json = request(ApiEndpoints.forumIndexUrl,
                params(AccountManager.getInstance().getCurrentAccount(context)));
        ForumBaseResult<ForumAccount> result = null;
        if (json != null) {
            try {
                result = JsonHelper.fromJson(json, new TypeToken<ForumBaseResult<ForumAccount>>() {
                });
            } catch (Exception e) {
                LogUtil2.logException(TAG, "requestForumAccount", e);
            }
        }
        // Works like parse but for the forum's result type, so callers get an empty result instead
        // of null here too.
        return result != null ? result : new ForumBaseResult<ForumAccount>();
    }

    public String downloadForumJs(String url) {
        // A failed download gives null text. UTF-8 is always supported in Java, so the catch does
        // not run in practice.
        byte[] bytes = fetchBytes(url);
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ device reports

    public void reportLog(LogParams logParams, String content, Account account) {
        // The report fields come first and the content last, all in one form body.
        Map<String, String> params = reportParams(logParams, account);
        params.put("content", content);
        sendReport(params);
    }

    /**
     * Content is gzip compressed, then Base64 encoded.
     */
    public void reportGzipLog(LogParams logParams, String content, Account account) {
        Map<String, String> params = reportParams(logParams, account);
        // The gzip field only tells the server how to read content; this method sends the text
        // unchanged.
        params.put("gzip", "1");
        params.put("content", content);
        sendReport(params);
    }

    /**
     * Sends the reports that found no server earlier; each one sent is dropped.
     */
    public void uploadPendingLogs() {
        // Each stored value is a body that sendReport has already encoded, so it is posted as is.
        SharedPreferences preferences = pendingLogs();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The cast holds because sendReport only ever stores strings in this file.
            if (request(ApiEndpoints.reportLogUrl, (String) entry.getValue()) != null) {
                // A body that still gets no answer stays for the next run. commit writes
                // synchronously, so a sent entry is off the disk before the next one is tried.
                preferences.edit().remove(entry.getKey()).commit();
            }
        }
    }

    private Map<String, String> reportParams(LogParams logParams, Account account) {
        // Starts from the common fields, so the deviceId from logParams overwrites the one params
        // added and keeps its place in the order. Null string values from logParams are later
        // dropped by encode.
        Map<String, String> params = params(account);
        params.put("ip", logParams.getIp());
        params.put("appVersion", logParams.getAppVersion());
        params.put("deviceId", logParams.getDeviceId());
        params.put("mac", logParams.getMac());
        params.put("extid", logParams.getExtid());
        params.put("deviceModel", logParams.getDeviceModel());
        params.put("deviceSys", logParams.getDeviceSys());
        params.put("deviceCarrier", logParams.getDeviceCarrier());
        params.put("breakout", String.valueOf(logParams.getBreakout()));
        params.put("freeMemory", String.valueOf(logParams.getFreeMemory()));
        params.put("totalMemory", String.valueOf(logParams.getTotalMemory()));
        params.put("freeDisk", String.valueOf(logParams.getFreeDisk()));
        params.put("ppi", logParams.getPpi());
        params.put("network", logParams.getNetwork());
        params.put("phoneNum", logParams.getPhoneNum());
        params.put("uniqueId", logParams.getUniqueId());
        params.put("sdkVersion", logParams.getSdkVersion());
        params.put("ssid", logParams.getSsid());
        params.put("bssid", logParams.getBssid());
        params.put("deviceName", logParams.getDeviceName());
        return params;
    }

    private void sendReport(Map<String, String> params) {
        // Encodes once, so the exact same body can be posted now and stored for a retry.
        String body = encode(params);
        if (request(ApiEndpoints.reportLogUrl, body) == null) {
            // Keyed by the System.nanoTime text at the failure. commit rather than apply means the
            // body is on disk when this method returns.
            pendingLogs().edit().putString(Long.toString(System.nanoTime()), body).commit();
        }
    }

    private SharedPreferences pendingLogs() {
        // MODE_PRIVATE keeps the file to this app; sendReport and uploadPendingLogs share this
        // file name.
        return context.getSharedPreferences("preference_pending_logs", Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ http

    /**
     * Downloads any URL; null when it cannot be read.
     */
    public byte[] fetchBytes(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, even another 2xx code, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            LogUtil2.logException(TAG, "fetchBytes " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early null return and the IOException path, so the
            // connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The app's ids and device id, and the account's id and token when there is an account.
     */
    private Map<String, String> params(Account account) {
        // The LinkedHashMap keeps insertion order, so the common fields always come first in the
        // encoded body, followed by each call's fields in the order they were put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId", String.valueOf(AccountManager.getInstance().getAppId(context)));
        params.put("channelId", String.valueOf(AccountManager.getInstance().getChannelId(context)));
        params.put("deviceId", DeviceUtil.getDeviceId(context));
        if (account != null) {
            params.put("userId", String.valueOf(account.getUserId()));
            // The token may be null; encode then drops the field.
            params.put("token", account.getToken());
        }
        return params;
    }

    private <T> StandardBaseResult<T> post(String url, Map<String, String> params,
            TypeToken<StandardBaseResult<T>> type) {
        // request returns null on any failure, and parse turns that into an empty result.
        return parse(request(url, params), type);
    }

    private <T> StandardBaseResult<T> parse(String json, TypeToken<StandardBaseResult<T>> type) {
        StandardBaseResult<T> result = null;
        if (json != null) {
            try {
                result = JsonHelper.fromJson(json, type);
            } catch (Exception e) {
                LogUtil2.logException(TAG, "parse " + json, e);
            }
        }
        // A null from JsonHelper also falls back to a new empty result.
        return result != null ? result : new StandardBaseResult<T>();
    }

    private String request(String url, Map<String, String> params) {
        return request(url, encode(params));
    }

    /**
     * POSTs the form body; returns the answer's text, or null when no answer came.
     */
    private String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // setDoOutput must come before getOutputStream. The body is written and closed before
            // getResponseCode, which waits for the answer.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil2.warn(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            // Reads the whole answer into memory before decoding, so a multi-byte character split
            // across reads is decoded intact.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            LogUtil2.logException(TAG, "request " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped, so a missing token or nickname leaves out the key
                // rather than sending empty text. For example, appId=5, token=null, nickname "a b"
                // encodes as appId=5&nickname=a+b.
                if (entry.getValue() == null) {
                    continue;
                }
                // The separator goes before every pair except the first one written, which need
                // not be the map's first entry.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present in Java, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static byte[] readFile(String path) throws IOException {
        // readAll closes the file stream after reading it.
        return readAll(new FileInputStream(new File(path)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1; the finally closes the input on success
            // and on failure alike.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
