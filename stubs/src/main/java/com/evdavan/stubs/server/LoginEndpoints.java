package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.PlatformServer.Request;
import com.evdavan.stubs.server.ServerState.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the user server's login calls: password login, guest login bound to the device,
 * registration, a guest's upgrade to a full account, game activation with a code, and the
 * third-party login page URLs (WebViewUrl), all on this server's own address.
 */
final class LoginEndpoints {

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
            for (String key : new String[] {"qqLoginRedi", "qqBindRedi", "qqCompRedi", "sinaLoginRedi",
                    "sinaBindRedi", "sinaGetFansRedi", "sinaCompRedi", "pwLoginRedi", "pwCompRedi"}) {
                urls.put(key, base + "/m/newThird/" + key);
            }
            return urls;
        });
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
