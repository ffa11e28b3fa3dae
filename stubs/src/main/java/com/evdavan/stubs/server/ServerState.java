package com.evdavan.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the stand-in server remembers: its users and their tokens. Each area's endpoints keep their
 * own records beside it.
 */
public final class ServerState {

    private final AtomicLong nextUserId = new AtomicLong(10000);
    private final Map<Long, User> users = Collections.synchronizedMap(new LinkedHashMap<Long, User>());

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

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
