/*
 * Keeps every social record in memory and guards each access by synchronizing on the instance. One
 * counter, nextId, numbers sessions, messages, system messages and invites alike, so an id is
 * unique across all of them. lastTime keeps message dates strictly rising even within one
 * millisecond. Reading a session's newest page moves the reader's read mark and recomputes the
 * user's newPm flag. Sending a message sets newPm on the other member.
 */
package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.ServerState.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the user server's social records: friendships and friend requests, private-message
 * sessions, the platform's and apps' system messages, and game invitations. SocialEndpoints answers
 * the SDK's calls from here; the system messages and game invitations, which other parts of the
 * platform send, come in through addSystemMessage and addGameInvite. Only friends may message
 * each other.
 */
public final class SocialState {

    /** Messages per page of a session. */
    static final int PAGE_SIZE = 10;

    private final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    /** Pending friend requests: target user, then requesting user and message. */
    private final Map<Long, Map<Long, String>> requests = new HashMap<Long, Map<Long, String>>();
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<Map<String, Object>> systemMessages = new ArrayList<Map<String, Object>>();
    private final List<Invite> invites = new ArrayList<Invite>();
    private long nextId;
    private long lastTime;

    private static final class Conversation {
        long id;
        User author;
        User first;
        User second;
        final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        /** The newest message id each member has read. */
        final Map<Long, Long> readUpTo = new HashMap<Long, Long>();

        User other(User user) {
            return first.userId == user.userId ? second : first;
        }

        boolean has(User user) {
            return first.userId == user.userId || second.userId == user.userId;
        }
    }

    private static final class Invite {
        long id;
        User from;
        long toUserId;
        String gameName;
        String packageName;
        String downloadUrl;
    }

    // ------------------------------------------------------------------ friends

    synchronized boolean areFriends(long userId, long otherId) {
        return friendsOf(userId).contains(otherId);
    }

    synchronized List<Map<String, Object>> friendList(ServerState state, User user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (long id : friendsOf(user.userId)) {
            list.add(userJson(state.findUser(id), user));
        }
        return list;
    }

    synchronized List<Map<String, Object>> requestList(ServerState state, User user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, String> request : requestsTo(user.userId).entrySet()) {
            Map<String, Object> json = userJson(state.findUser(request.getKey()), user);
            json.put("requestMsg", request.getValue());
            list.add(json);
        }
        return list;
    }

    synchronized int requestCount(User user) {
        return requestsTo(user.userId).size();
    }

    synchronized void invite(User user, User target, String message) {
        if (target == null) {
            throw new ApiError(1, "用户不存在");
        }
        if (target.userId == user.userId) {
            throw new ApiError(1, "不能向自己发送好友请求！");
        }
        if (areFriends(user.userId, target.userId)) {
            throw new ApiError(1, "你们已经是好友了");
        }
        requestsTo(target.userId).put(user.userId, message == null ? "" : message);
    }

    /**
     * Answers the request of the requesting user; agreed, the two become friends and the new
     * friend is returned.
     */
    synchronized Map<String, Object> answer(User user, User requester, boolean agree) {
        if (requester == null || requestsTo(user.userId).remove(requester.userId) == null) {
            throw new ApiError(1, "好友请求不存在");
        }
        if (!agree) {
            return null;
        }
        friendsOf(user.userId).add(requester.userId);
        friendsOf(requester.userId).add(user.userId);
        requestsTo(requester.userId).remove(user.userId);
        return userJson(requester, user);
    }

    synchronized void removeFriend(User user, long friendId) {
        if (!friendsOf(user.userId).remove(friendId)) {
            throw new ApiError(1, "对方不是你的好友");
        }
        friendsOf(friendId).remove(user.userId);
    }

    /**
     * The users other than the caller whose nickname contains the text, as found by nickname (source 0).
     */
    synchronized List<Map<String, Object>> findUsers(ServerState state, User user, String text) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User found : state.allUsers()) {
            if (found.userId != user.userId && found.nickname != null && found.nickname.contains(text)) {
                Map<String, Object> json = userJson(found, user);
                json.put("source", 0);
                list.add(json);
            }
        }
        return list;
    }

    /**
     * The user as the viewer sees it: a friend, already asked, or neither.
     */
    synchronized Map<String, Object> userJson(User user, User viewer) {
        if (user == null) {
            throw new ApiError(1, "用户不存在");
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("userId", user.userId);
        json.put("nickname", user.nickname);
        json.put("headImg", user.headImg);
        json.put("isFriend", areFriends(viewer.userId, user.userId));
        json.put("isApplied", requestsTo(user.userId).containsKey(viewer.userId));
        return json;
    }

    private Set<Long> friendsOf(long userId) {
        Set<Long> set = friends.get(userId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            friends.put(userId, set);
        }
        return set;
    }

    private Map<Long, String> requestsTo(long userId) {
        Map<Long, String> map = requests.get(userId);
        if (map == null) {
            map = new LinkedHashMap<Long, String>();
            requests.put(userId, map);
        }
        return map;
    }

    // ------------------------------------------------------------------ private messages

    /**
     * The user's sessions that hold messages, the newest message first.
     */
    synchronized List<Map<String, Object>> sessionList(User user) {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conversation conversation : conversations) {
            if (conversation.has(user) && !conversation.messages.isEmpty()) {
                list.add(conversation);
            }
        }
        Collections.sort(list, (lhs, rhs) -> Long.compare(lastTime(rhs), lastTime(lhs)));
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Conversation conversation : list) {
            result.add(sessionJson(conversation, user));
        }
        return result;
    }

    /**
     * The session with the other user, started if there is none yet.
     */
    synchronized Map<String, Object> startSession(User user, User other) {
        return sessionJson(conversation(user, other), user);
    }

    /**
     * The page of messages older than lastId (0: the newest page), oldest first. Reading the newest
     * page marks the session read.
     */
    synchronized List<Map<String, Object>> messages(User user, long sessionId, long lastId) {
        Conversation conversation = find(user, sessionId);
        List<Map<String, Object>> older = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> message : conversation.messages) {
            if (lastId == 0 || (Long) message.get("pmId") < lastId) {
                older.add(message);
            }
        }
        if (lastId == 0 && !older.isEmpty()) {
            conversation.readUpTo.put(user.userId, (Long) older.get(older.size() - 1).get("pmId"));
            user.newPm = hasUnread(user);
        }
        return new ArrayList<Map<String, Object>>(older.subList(Math.max(0, older.size() - PAGE_SIZE), older.size()));
    }

    /**
     * Sends to the session, or to the user when no session is named: the sent message, or the
     * session with the user.
     */
    synchronized Object send(User user, long sessionId, User toUser, String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(1, "消息内容不能为空");
        }
        Conversation conversation = sessionId != 0 ? find(user, sessionId) : conversation(user, toUser);
        User other = conversation.other(user);
        if (!areFriends(user.userId, other.userId)) {
            throw new ApiError(1, "对方还不是你的好友");
        }
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("pmId", ++nextId);
        message.put("pLid", conversation.id);
        message.put("authorId", user.userId);
        message.put("message", text);
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        message.put("dateline", lastTime);
        conversation.messages.add(message);
        conversation.readUpTo.put(user.userId, nextId);
        other.newPm = true;
        return sessionId != 0 ? message : sessionJson(conversation, user);
    }

    /**
     * True while a session of the user holds a message from the other member the user has not read.
     */
    private boolean hasUnread(User user) {
        for (Conversation conversation : conversations) {
            if (conversation.has(user) && unread(conversation, user) > 0) {
                return true;
            }
        }
        return false;
    }

    private Conversation conversation(User user, User other) {
        if (other == null || other.userId == user.userId) {
            throw new ApiError(1, "用户不存在");
        }
        for (Conversation conversation : conversations) {
            if (conversation.has(user) && conversation.has(other)) {
                return conversation;
            }
        }
        Conversation conversation = new Conversation();
        conversation.id = ++nextId;
        conversation.author = user;
        conversation.first = user;
        conversation.second = other;
        conversations.add(conversation);
        return conversation;
    }

    private Conversation find(User user, long sessionId) {
        for (Conversation conversation : conversations) {
            if (conversation.id == sessionId && conversation.has(user)) {
                return conversation;
            }
        }
        throw new ApiError(1, "会话不存在");
    }

    private Map<String, Object> sessionJson(Conversation conversation, User user) {
        User other = conversation.other(user);
        int unread = unread(conversation, user);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("pLid", conversation.id);
        json.put("toUserId", other.userId);
        json.put("toUserNickname", other.nickname);
        json.put("toUserHeadImg", other.headImg);
        json.put("newCount", unread);
        json.put("totalCount", conversation.messages.size());
        json.put("authorId", conversation.author.userId);
        json.put("pType", 1);
        json.put("lastMsgView", conversation.messages.isEmpty() ? null
                : conversation.messages.get(conversation.messages.size() - 1));
        json.put("new", unread > 0);
        return json;
    }

    private static int unread(Conversation conversation, User user) {
        Long read = conversation.readUpTo.get(user.userId);
        int count = 0;
        for (Map<String, Object> message : conversation.messages) {
            if ((Long) message.get("authorId") != user.userId && (read == null || (Long) message.get("pmId") > read)) {
                count++;
            }
        }
        return count;
    }

    private static long lastTime(Conversation conversation) {
        return (Long) conversation.messages.get(conversation.messages.size() - 1).get("dateline");
    }

    // ------------------------------------------------------------------ system messages

    /**
     * A message of the platform (type 1) or the app (type 2) to the user, dated now.
     */
    public synchronized long addSystemMessage(User user, int type, String title, String content) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("id", ++nextId);
        message.put("userId", user.userId);
        message.put("type", type);
        message.put("title", title);
        message.put("content", content);
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        message.put("createTime", lastTime);
        message.put("sysMsg_isRead", false);
        systemMessages.add(0, message);
        return nextId;
    }

    /**
     * The user's system session of the type with its messages newer than sinceId, the newest first.
     */
    synchronized Map<String, Object> systemSession(User user, int type, long sinceId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> message : systemMessages) {
            if ((Long) message.get("userId") == user.userId && (Integer) message.get("type") == type
                    && (Long) message.get("id") > sinceId) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(message);
                copy.remove("userId");
                copy.remove("type");
                list.add(copy);
            }
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", type);
        json.put("type", type);
        json.put("name", type == 1 ? "平台消息" : "游戏消息");
        json.put("sys_isHasNew", !list.isEmpty());
        json.put("msgList", list);
        return json;
    }

    // ------------------------------------------------------------------ game invites

    /**
     * A friend's invitation to play a game, as the game would send it.
     */
    public synchronized long addGameInvite(User from, User to, String gameName, String packageName, String downloadUrl) {
        Invite invite = new Invite();
        invite.id = ++nextId;
        invite.from = from;
        invite.toUserId = to.userId;
        invite.gameName = gameName;
        invite.packageName = packageName;
        invite.downloadUrl = downloadUrl;
        invites.add(invite);
        return invite.id;
    }

    synchronized List<Map<String, Object>> inviteList(User user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Invite invite : invites) {
            if (invite.toUserId == user.userId) {
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("inviteId", invite.id);
                json.put("nickname", invite.from.nickname);
                json.put("headImg", invite.from.headImg);
                json.put("gameName", invite.gameName);
                json.put("packageName", invite.packageName);
                json.put("downloadUrl", invite.downloadUrl);
                list.add(json);
            }
        }
        return list;
    }

    /**
     * Accepted or ignored, the invitation is answered and leaves the user's list.
     */
    synchronized void answerInvite(User user, long inviteId) {
        for (Iterator<Invite> it = invites.iterator(); it.hasNext(); ) {
            Invite invite = it.next();
            if (invite.id == inviteId && invite.toUserId == user.userId) {
                it.remove();
                return;
            }
        }
        throw new ApiError(1, "邀请不存在");
    }
}
