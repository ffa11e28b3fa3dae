/*
 * Wires the social and forum paths of the stub server to SocialState: every social handler
 * authenticates the caller through ServerState, looks up any target user, and returns
 * SocialState's result, or null for calls with nothing to return. The forum account call reports
 * an ApiError as its code instead of throwing. The forum page itself needs no sign-in and echoes
 * its show and uid parameters into plain HTML.
 */
package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.ServerState.User;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the user server's social calls (ApiEndpoints /m/friends, /m/pm, /m/gameinvite and
 * /m/newApi/getLatestMsg) and for the forum host's account call and forum pages. The records are
 * the server's SocialState.
 */
final class SocialEndpoints {

    private static final String FORUM_PAGE = "/forum.php";

    private SocialEndpoints() {
    }

    static void register(final PlatformServer server) {
        final ServerState state = server.getState();
        final SocialState social = state.getSocial();
        server.endpoint("/m/friends/getFriendsList", request -> social.friendList(state, state.authenticate(request)));
        server.endpoint("/m/friends/getInviterList", request -> social.requestList(state, state.authenticate(request)));
        server.endpoint("/m/friends/getInviterCount", request -> social.requestCount(state.authenticate(request)));
        server.endpoint("/m/friends/inviteFriend", request -> {
            social.invite(state.authenticate(request), state.findUser(request.getLong("targetUserId")),
                    request.get("message"));
            return null;
        });
        server.endpoint("/m/friends/handleInvite", request -> social.answer(state.authenticate(request),
                state.findUser(request.getLong("requestUserId")), "1".equals(request.get("agree"))));
        server.endpoint("/m/friends/removeFriends", request -> {
            social.removeFriend(state.authenticate(request), request.getLong("friendUserId"));
            return null;
        });
        server.endpoint("/m/friends/showUserInfo", request -> social.userJson(
                state.findUser(request.getLong("targetUserId")), state.authenticate(request)));
        server.endpoint("/m/friends/findUser", request -> social.findUsers(state, state.authenticate(request),
                request.get("nickname")));

        server.endpoint("/m/pm/getPmLists", request -> social.sessionList(state.authenticate(request)));
        server.endpoint("/m/pm/startPm", request -> social.startSession(state.authenticate(request),
                state.findUser(request.getLong("toUserId"))));
        server.endpoint("/m/pm/getListMessages", request -> social.messages(state.authenticate(request),
                request.getLong("pLid"), request.getLong("lastId")));
        server.endpoint("/m/pm/sendPm", request -> social.send(state.authenticate(request), request.getLong("pLid"),
                state.findUser(request.getLong("toUserId")), request.get("message")));

        server.endpoint("/m/newApi/getLatestMsg", request -> social.systemSession(state.authenticate(request),
                (int) request.getLong("type"), request.getLong("sinceId")));

        server.endpoint("/m/gameinvite/getInviterList", request -> social.inviteList(state.authenticate(request)));
        server.endpoint("/m/gameinvite/handleInvite", request -> {
            social.answerInvite(state.authenticate(request), request.getLong("inviteId"));
            return null;
        });

        // The forum host answers {code, content}: the user's forum pages.
        server.page("/api/laohusdk/index.php", request -> {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            try {
                User user = state.authenticate(request);
                Map<String, Object> content = new LinkedHashMap<String, Object>();
                content.put("forumUrl", server.getBaseUrl() + FORUM_PAGE + "?show=normal&uid=" + user.userId);
                content.put("customerUrl", server.getBaseUrl() + FORUM_PAGE + "?show=customer&uid=" + user.userId);
                content.put("isUpdateJs", false);
                answer.put("code", 0);
                answer.put("content", content);
            } catch (ApiError error) {
                answer.put("code", error.code);
            }
            return new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        });
        server.page(FORUM_PAGE, request -> ("<html><body>" + request.get("show") + " forum of user "
                + request.get("uid") + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
