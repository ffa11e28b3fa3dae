package com.evdavan.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the stand-in server remembers: its users and their tokens, the apps' notices and float
 * pages, the devices registered for push, the uploaded head images and the device reports. Each
 * area's endpoints keep their own records beside it. The third-party users' accounts are here too.
 */
public final class ServerState {

    private final AtomicLong nextUserId = new AtomicLong(10000);
    private final Map<Long, User> users = Collections.synchronizedMap(new LinkedHashMap<Long, User>());
    /** Each third-party user's account (by their id at qq, sina or pwrd): logged in, bound or completed. */
    final Map<String, Long> thirdUsers = new ConcurrentHashMap<String, Long>();

    /**
     * A platform user as the server stores it.
     */
    public static final class User {
        public long userId;
        public String username;
        public String password;
        public String nickname;
        public String token;
        public String headImg;
        /** -1 guest, 0 platform account, 1 qq, 2 sina, 3 pwrd. */
        public int platform;
        public boolean active = true;
        public String deviceId;
        public boolean qqBound;
        public boolean sinaBound;
        /** Private messages wait unread; the pm endpoints set and clear it. */
        public volatile boolean newPm;
        /** How many times the user signed in (token checked), per app id. */
        final Map<Integer, Integer> signIns = new ConcurrentHashMap<Integer, Integer>();
    }

    private final Map<Integer, String> notices = new ConcurrentHashMap<Integer, String>();
    private final Map<Integer, String> floatUrls = new ConcurrentHashMap<Integer, String>();
    private final Set<String> pushDevices = ConcurrentHashMap.newKeySet();
    /** Game activation codes not used yet; activeGame takes one. */
    public final Set<String> activationCodes = ConcurrentHashMap.newKeySet();
    private final Map<Long, byte[]> headImages = new ConcurrentHashMap<Long, byte[]>();
    private final AtomicLong nextImageId = new AtomicLong();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    private final SocialState social = new SocialState();

    /**
     * Friends, private messages, system messages and game invitations.
     */
    public SocialState getSocial() {
        return social;
    }

    /**
     * Creates a user with a fresh id and token.
     */
    public User createUser(String username, String password, String nickname, int platform) {
        User user = new User();
        user.userId = nextUserId.incrementAndGet();
        user.username = username;
        user.password = password;
        user.nickname = nickname;
        user.platform = platform;
        user.token = newToken();
        users.put(user.userId, user);
        return user;
    }

    public User findUser(long userId) {
        return users.get(userId);
    }

    public User findByName(String username) {
        synchronized (users) {
            for (User user : users.values()) {
                if (username != null && username.equals(user.username)) {
                    return user;
                }
            }
        }
        return null;
    }

    public List<User> allUsers() {
        synchronized (users) {
            return new ArrayList<User>(users.values());
        }
    }

    /**
     * The user whose userId and token the request carries; code 10004 when the token is not that
     * user's current one.
     */
    public User authenticate(PlatformServer.Request request) {
        User user = users.get(request.getLong("userId"));
        if (user == null || user.token == null || !user.token.equals(request.get("token"))) {
            throw new PlatformServer.ApiError(10004, "登录已失效，请重新登录");
        }
        return user;
    }

    /**
     * Gives the user a new token, so the old one stops working.
     */
    public void expireToken(long userId) {
        User user = users.get(userId);
        if (user != null) {
            user.token = newToken();
        }
    }

    /**
     * The user as the SDK's Account reads it.
     */
    public Map<String, Object> accountJson(User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("userId", user.userId);
        json.put("username", user.username);
        json.put("nickname", user.nickname);
        json.put("token", user.token);
        json.put("headImg", user.headImg);
        json.put("flag", user.platform);
        json.put("isActive", user.active);
        Map<String, Object> bindInfo = new LinkedHashMap<String, Object>();
        bindInfo.put("qq", user.qqBound);
        bindInfo.put("sina", user.sinaBound);
        json.put("bindInfo", bindInfo);
        return json;
    }

    /**
     * The notice the app shows at start; null shows none.
     */
    public void setNotice(int appId, String notice) {
        put(notices, appId, notice);
    }

    String getNotice(int appId) {
        return notices.get(appId);
    }

    /**
     * The page the app's float button opens; null for none.
     */
    public void setFloatUrl(int appId, String url) {
        put(floatUrls, appId, url);
    }

    String getFloatUrl(int appId) {
        return floatUrls.get(appId);
    }

    /**
     * Counts a sign-in of the user in the app.
     */
    void recordSignIn(User user, int appId) {
        user.signIns.merge(appId, 1, Integer::sum);
    }

    /**
     * True once the user has signed in to the app more than once.
     */
    boolean usedBefore(User user, int appId) {
        return user.signIns.getOrDefault(appId, 0) > 1;
    }

    void registerPushDevice(int appId, String deviceId) {
        pushDevices.add(appId + ":" + deviceId);
    }

    public boolean isPushRegistered(int appId, String deviceId) {
        return pushDevices.contains(appId + ":" + deviceId);
    }

    long saveHeadImage(byte[] image) {
        long id = nextImageId.incrementAndGet();
        headImages.put(id, image);
        return id;
    }

    byte[] getHeadImage(long id) {
        return headImages.get(id);
    }

    void addReport(Map<String, String> params) {
        reports.add(new LinkedHashMap<String, String>(params));
    }

    /**
     * Every device and crash report received, oldest first, with the parameters as sent.
     */
    public List<Map<String, String>> getReports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    private static void put(Map<Integer, String> map, int appId, String value) {
        if (value == null) {
            map.remove(appId);
        } else {
            map.put(appId, value);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
