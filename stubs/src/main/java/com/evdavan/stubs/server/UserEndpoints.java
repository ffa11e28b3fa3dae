package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.PlatformServer.Request;
import com.evdavan.stubs.server.ServerState.User;

import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the user server's account and app calls (ApiEndpoints under /m/newApi): the token
 * check, the user's data, head image and nickname, the app's notice and float page, push
 * registration and the device reports. The uploaded head images are served back as pages, and so is
 * the carrier's traffic-packet page for the account in its query.
 */
final class UserEndpoints {

    private static final String HEAD_IMAGE_PATH = "/m/newApi/headImg";

    private UserEndpoints() {
    }

    static void register(final PlatformServer server) {
        final ServerState state = server.getState();
        server.endpoint("/m/newApi/sdkValidate", request -> {
            state.recordSignIn(state.authenticate(request), appId(request));
            return null;
        });
        server.endpoint("/m/newApi/getUserInfo", request -> {
            User user = state.authenticate(request);
            Map<String, Object> json = state.accountJson(user);
            json.put("member_newpm", user.newPm ? 1 : 0);
            return json;
        });
        server.endpoint("/m/newApi/isNewAppUser",
                request -> state.usedBefore(state.authenticate(request), appId(request)) ? 1 : 0);
        server.endpoint("/m/newApi/uploadHeadImg", request -> {
            User user = state.authenticate(request);
            byte[] image;
            try {
                image = Base64.getDecoder().decode(request.get("headImg"));
            } catch (RuntimeException e) {
                throw new ApiError(1, "头像数据无效");
            }
            if (image.length == 0) {
                throw new ApiError(1, "头像数据无效");
            }
            user.headImg = server.getBaseUrl() + HEAD_IMAGE_PATH + "?id=" + state.saveHeadImage(image);
            return user.headImg;
        });
        server.page(HEAD_IMAGE_PATH, request -> state.getHeadImage(request.getLong("id")));
        server.endpoint("/m/newApi/changeNickName", request -> {
            User user = state.authenticate(request);
            String nickname = request.get("nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                throw new ApiError(1, "昵称不能为空！");
            }
            user.nickname = nickname;
            return null;
        });
        server.endpoint("/m/newApi/remind", request -> answer(state.getNotice(appId(request))));
        server.endpoint("/m/newApi/getGameWebsite", request -> answer(state.getFloatUrl(appId(request))));
        server.endpoint("/m/newApi/registerPushDevice", request -> {
            state.registerPushDevice(appId(request), request.get("deviceId"));
            return null;
        });
        server.page("/newGetLtGiftPage", request -> {
            User user = state.authenticate(request);
            return PayEndpoints.page("notice", "联通流量包：" + user.nickname + "（" + user.userId + "）");
        });
        server.endpoint("/m/newApi/reportLog", request -> {
            state.addReport(request.params);
            return null;
        });
    }

    private static int appId(Request request) {
        return (int) request.getLong("appId");
    }

    /**
     * An app with nothing set gets a failed call with no message, so nothing shows.
     */
    private static Object answer(String value) {
        if (value == null) {
            throw new ApiError(1, "");
        }
        return value;
    }
}
