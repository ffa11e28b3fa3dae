package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.PlatformServer.Request;
import com.evdavan.stubs.server.ServerState.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the user server's login calls: password login, guest login bound to the device,
 * registration, a guest's upgrade to a full account, game activation with a code, and the
 * third-party login page URLs (WebViewUrl), all on this server's own address, with their pages: a
 * plain stand-in of the qq, sina and pwrd sign-in, which sends the browser on to its redirect address
 * with a third-party user id (openId, the device's at that site), and the return pages, which log
 * in, bind or complete the account and send the browser on to /m/home with the result.
 */
final class LoginEndpoints {

    private static final String[] RETURN_PAGES = {"qqLoginRedi", "qqBindRedi", "qqCompRedi", "sinaLoginRedi",
            "sinaBindRedi", "sinaGetFansRedi", "sinaCompRedi", "pwLoginRedi", "pwCompRedi"};

    private LoginEndpoints() {
    }

    static void register(final PlatformServer server) {
        final ServerState state = server.getState();
        server.endpoint("/m/newApi/secureLogin", request -> {
            User user = state.findByName(request.get("username"));
            if (user == null || user.password == null || !user.password.equals(request.get("password"))) {
                throw new ApiError(1, "用户名或密码错误！");
            }
            return state.accountJson(user);
        });
        server.endpoint("/m/newApi/tempLogin", request -> {
            String deviceId = request.get("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new ApiError(1, "缺少设备号");
            }
            synchronized (state) {
                for (User user : state.allUsers()) {
                    if (user.platform == -1 && deviceId.equals(user.deviceId)) {
                        return state.accountJson(user);
                    }
                }
                User guest = state.createUser(null, null, null, -1);
                guest.nickname = "游客" + guest.userId;
                guest.deviceId = deviceId;
                return state.accountJson(guest);
            }
        });
        server.endpoint("/m/newApi/register", request -> {
            synchronized (state) {
                checkNewAccount(state, request);
                return state.accountJson(state.createUser(request.get("username"), request.get("password"),
                        request.get("username"), 0));
            }
        });
        server.endpoint("/m/newApi/completeUserInfo", request -> {
            User user = state.authenticate(request);
            if (user.platform != -1) {
                throw new ApiError(1, "只有游客账号可以升级");
            }
            synchronized (state) {
                checkNewAccount(state, request);
                user.username = request.get("username");
                user.password = request.get("password");
                user.nickname = user.username;
                user.platform = 0;
            }
            return state.accountJson(user);
        });
        server.endpoint("/m/newApi/activeGame", request -> {
            User user = state.authenticate(request);
            if (!state.activationCodes.remove(request.get("code"))) {
                throw new ApiError(1, "激活码无效");
            }
            user.active = true;
            return null;
        });
        server.endpoint("/m/newThird/getWebViewUrl", request -> {
            String base = server.getBaseUrl();
            Map<String, String> urls = new LinkedHashMap<String, String>();
            urls.put("qqUrl", base + "/third/qq/login?redirect=%s");
            urls.put("sinaUrl", base + "/third/sina/login?redirect=%s&client=%s");
            urls.put("pwUrl", base + "/third/pwrd/login?redirect=%s&client=%s");
            // Where the third-party site sends the user back; from there the server redirects to
            // /m/home with the account.
            for (String key : RETURN_PAGES) {
                urls.put(key, base + "/m/newThird/" + key);
            }
            return urls;
        });
        for (final String site : new String[] {"qq", "sina", "pwrd"}) {
            server.redirect("/third/" + site + "/login", request -> {
                // qq gets the client fields in the redirect address's query, sina and pwrd on their own
                String redirect = request.get("redirect");
                int queryStart = redirect.indexOf('?');
                String client = queryStart < 0 ? request.get("client") : redirect.substring(queryStart + 1);
                return (queryStart < 0 ? redirect : redirect.substring(0, queryStart)) + "?client=" + PayEndpoints.encode(client)
                        + "&openId=" + PayEndpoints.encode(site + "-" + client.split(",", -1)[3]);
            });
        }
        for (final String page : RETURN_PAGES) {
            final int platform = page.startsWith("qq") ? 1 : page.startsWith("sina") ? 2 : 3;
            server.redirect("/m/newThird/" + page, request -> {
                String result;
                try {
                    synchronized (state) {
                        result = page.contains("Login") ? login(state, platform, request.get("openId"))
                                : page.contains("Comp") ? complete(state, platform, request)
                                : bind(state, platform, request);
                    }
                } catch (ApiError error) {
                    result = "error=" + error.code + "&msg=" + PayEndpoints.encode(error.getMessage());
                }
                return server.getBaseUrl() + "/m/home?" + result;
            });
        }
    }

    /**
     * The third-party user's account, a new one on their first login.
     */
    private static String login(ServerState state, int platform, String openId) {
        Long userId = state.thirdUsers.get(openId);
        User user = userId != null ? state.findUser(userId) : joinThird(state, state.createUser(null, null, null, -1),
                platform, openId);
        return "userId=" + user.userId + "&token=" + user.token + "&flag=" + user.platform + "&isActive=" + user.active;
    }

    /**
     * A guest becomes the third-party user's account (0); 10010 when the caller is no guest, -100
     * with the account when the third-party user has one already.
     */
    private static String complete(ServerState state, int platform, Request request) {
        User user = caller(state, request);
        if (user.platform != -1) {
            return "error=10010&msg=" + PayEndpoints.encode("只有游客账号可以升级") + "&nickname="
                    + PayEndpoints.encode(user.nickname) + "&flag=" + user.platform;
        }
        Long userId = state.thirdUsers.get(request.get("openId"));
        if (userId != null) {
            User owner = state.findUser(userId);
            return "error=-100&userId=" + owner.userId + "&token=" + owner.token;
        }
        joinThird(state, user, platform, request.get("openId"));
        return "error=0&msg=" + PayEndpoints.encode("绑定成功") + "&nickname=" + PayEndpoints.encode(user.nickname);
    }

    /**
     * Binds the third-party user (qq or sina) to the caller's account; sinaGetFansRedi binds sina too.
     */
    private static String bind(ServerState state, int platform, Request request) {
        User user = caller(state, request);
        Long userId = state.thirdUsers.putIfAbsent(request.get("openId"), user.userId);
        if (userId != null && userId != user.userId) {
            throw new ApiError(1, "该账号已绑定其他用户");
        }
        if (platform == 1) {
            user.qqBound = true;
        } else {
            user.sinaBound = true;
        }
        return "error=0";
    }

    /**
     * The user of the client fields' userId and token (the seventh and eighth).
     */
    private static User caller(ServerState state, Request request) {
        String[] client = (request.get("client") + ",,,").split(",", -1);
        Map<String, String> account = new HashMap<String, String>();
        account.put("userId", client[6]);
        account.put("token", client[7]);
        return state.authenticate(new Request(account));
    }

    private static User joinThird(ServerState state, User user, int platform, String openId) {
        user.platform = platform;
        user.nickname = "用户" + user.userId;
        state.thirdUsers.put(openId, user.userId);
        return user;
    }

    /**
     * A new account needs a user name no one has and a password.
     */
    private static void checkNewAccount(ServerState state, Request request) {
        String username = request.get("username");
        String password = request.get("password");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(1, "请输入用户名和密码！");
        }
        if (state.findByName(username) != null) {
            throw new ApiError(1, "用户名已存在");
        }
    }
}
