/*
 * Robolectric tests that drive the account home, forum, message center, friend, game-invite and
 * profile screens against the test server held by `server`, then check the list ordering and
 * marking rules those screens depend on. Each test creates fresh users on the shared server state
 * and seeds friendships, requests and messages directly through `ApiClient`. It then logs in by
 * setting the current account and opens a screen, either through an `EvdavanPlatform` entry point
 * (the intent is read back from `game`) or by building `ActivityFriend` with a fragment class.
 * Because screens load asynchronously, every check waits with `waitUntil` before reading list rows
 * or views looked up by resource name. The singletons `AccountManager`, `CacheStore`,
 * `FriendManager` and `ForumManager` are shared across steps, so the order of seeding, login and
 * opening matters.
 */
package com.evdavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.cache.FriendManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.testing.SdkTestCase;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.CommunityFragment;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.AddFriendFragment;
import com.evdavan.sdk.ui.friend.ChooseFriendFragment;
import com.evdavan.sdk.ui.friend.FriendListAdapter;
import com.evdavan.sdk.ui.friend.FriendRequestFragment;
import com.evdavan.sdk.ui.friend.FriendRequestPage;
import com.evdavan.sdk.ui.game.ExtraGameFragment;
import com.evdavan.sdk.ui.home.ForumTab;
import com.evdavan.sdk.ui.home.HomeGuestTab;
import com.evdavan.sdk.ui.home.HomeLoggedInTab;
import com.evdavan.sdk.ui.login.ActivityRegister;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.evdavan.sdk.ui.message.SessionListFragment;
import com.evdavan.sdk.ui.message.SystemMessageFragment;
import com.evdavan.stubs.server.ServerState.User;
import com.evdavan.stubs.server.SocialState;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The account home, forum, messages, friends, game invites and profiles with accounts on the
 * stand-in server; then the rules they rest on.
 */
public class SocialJobsTest extends SdkTestCase {

    /**
     * Entry points under test; the screens they start are recorded on `game` and later built by
     * `started`.
     */
    private final EvdavanPlatform platform = EvdavanPlatform.getInstance();
    /**
     * Plain host activity that the platform starts screens from; its queue of started intents is
     * how the tests see what a call opened.
     */
    private Activity game;
    /**
     * Used outside the UI to seed server data and to read back results, such as friend lists,
     * after UI actions.
     */
    private ApiClient api;

    @Before
    public void startGame() {
        // The same value is passed as the second argument of `inviteFriend` in `invite`, so
        // requests made by the tests carry the id the manager was initialised with.
        AccountManager.getInstance().init(app, 1001, "key", 1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new ApiClient(app);
    }

    private static User user(String nickname) {
        // The nanoTime suffix gives every call a distinct login name on the shared server state,
        // so tests never collide even when nicknames repeat.
        return server.getState().createUser("social" + System.nanoTime(), "pw", nickname, 0);
    }

    private static Account account(User user) {
        // A new `Account` is built from the user's current fields on every call, so changing a
        // `User` field (such as `platform`) before the next `login` or API call changes what the
        // client sees.
        Account account = new Account();
        account.setUserId(user.userId);
        account.setToken(user.token);
        account.setNick(user.nickname);
        account.setPlatform((short) user.platform);
        return account;
    }

    private static void login(User user) {
        // Only sets the client-side current account; no server request is made, so the user must
        // already exist on the server.
        AccountManager.getInstance().setCurrentAccount(account(user));
    }

    private String string(String name) {
        return ResourceHelper.getString2(app, name);
    }

    private FragmentActivity started() throws Exception {
        // Consumes the next intent started from `game`; if nothing was started the intent is null
        // and this throws, so callers must trigger a start first.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // `setup` runs the activity through create, start and resume, and the cast assumes every
        // screen the platform starts is a `FragmentActivity`.
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    private <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        int id = ResourceHelper.getResourceId(app, "lib_fragment_container", "id");
        // Fragment transactions and loads can finish after `setup`, so this waits until the
        // container holds an instance of the requested class instead of reading it at once.
        waitUntil(type.getSimpleName(), () -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(id)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(id));
    }

    private View find(Fragment fragment, String name) {
        // Works only after the fragment's view exists, which `shown` ensures by waiting first.
        return fragment.getView().findViewById(ResourceHelper.getResourceId(app, name, "id"));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<V>();
        // Preorder search: a view that matches is collected and its children are not searched, and
        // `get(0)` on the result is the first match in layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void startAccountHomeShowsTheHomeOfTheAccount() throws Exception {
        // Three cases: with no account, only a toast and nothing started; with a normal account,
        // the logged-in tab; with a guest account, the guest tab.
        platform.startAccountHome(game);
        assertEquals(string("lib_no_user_login"), ShadowToast.getTextOfLatestToast());
        // Also guarantees the queue is empty, so the later `started()` reads the home activity and
        // not a leftover intent.
        assertNull(shadowOf(game).getNextStartedActivity());

        login(user("Alice"));
        platform.startAccountHome(game);
        FragmentActivity home = started();
        HomeLoggedInTab tab = shown(home, HomeLoggedInTab.class);
        assertEquals("Alice", text(find(tab, "lib_home_nickname")));
        find(tab, "lib_home_message").performClick();
        // Each button click is checked by reading the `fragmentTag` extra of the intent queued on
        // the home activity, consuming it before the next click.
        assertEquals(SessionListFragment.class, shadowOf(home).getNextStartedActivity().getSerializableExtra("fragmentTag"));
        find(tab, "lib_home_friends").performClick();
        assertEquals(FriendRequestFragment.class, shadowOf(home).getNextStartedActivity().getSerializableExtra("fragmentTag"));

        User guest = user("Guest");
        // Set before `login`, so the account built from this user carries platform -1, and that is
        // what makes the home show `HomeGuestTab` instead of the logged-in tab.
        guest.platform = -1;
        login(guest);
        platform.startAccountHome(game);
        HomeGuestTab guestTab = shown(started(), HomeGuestTab.class);
        find(guestTab, "lib_home_upgrade").performClick();
        // The upgrade intent is read from `game`'s queue, not from the guest home activity.
        Intent upgrade = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityRegister.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2, upgrade.getIntExtra("extra_fragment_type", 0));
    }

    @Test
    public void forumsOpenTheForumOfTheirShowType() throws Exception {
        User alice = user("Alice");
        login(alice);
        // Both forum entry points open a `ForumTab`; the loop only changes which entry point runs
        // and which `show` value the URL must carry.
        for (String show : Arrays.asList("normal", "customer")) {
            if (show.equals("normal")) {
                platform.startAccountForum(game);
            } else {
                platform.startCustomerForum(game);
            }
            WebView forum = all(shown(started(), ForumTab.class).getView(), WebView.class).get(0);
            // The WebView loads its URL asynchronously, so the last loaded URL is null until the
            // tab has fetched what it needs.
            waitUntil(show, () -> shadowOf(forum).getLastLoadedUrl() != null);
            // The expected suffix is built from the loop value and the logged-in user, for example
            // `/forum.php?show=customer&uid=` followed by Alice's id.
            assertTrue(shadowOf(forum).getLastLoadedUrl().endsWith("/forum.php?show=" + show + "&uid=" + alice.userId));
        }
        // A new start finds the forum account in its cache.
        reset(ForumManager.getInstance(), "forumAccount", "jsPath");
        // Runs after the fields were cleared, so `jsPath` can only be set again by this fetch.
        ForumManager.getInstance().fetchForumAccount(app);
        assertTrue(ForumManager.getInstance().getJsPath().endsWith("/themedetail.js"));
    }

    private void invite(User from, User to) {
        // A request from `from` to `to` with the message "hi"; it stays pending until the receiver
        // answers it.
        api.inviteFriend(account(from), to.userId, 1001, "hi");
    }

    private void befriend(User one, User other) {
        invite(one, other);
        // Accepting needs the pending request created just before it, so the order of these two
        // calls cannot be swapped.
        api.handleFriendRequest(account(other), one.userId, true);
    }

    private void send(User from, User to, String text) throws InterruptedException {
        api.sendMessageToUser(account(from), "" + to.userId, text);
        // The short pause keeps successive messages from sharing a creation time, so orderings
        // asserted later do not depend on ties.
        Thread.sleep(5);
    }

    private FragmentActivity open(Class<? extends Fragment> screen) {
        // Opens a screen directly inside `ActivityFriend`, without going through a platform entry
        // point or `game`'s queue.
        return Robolectric.buildActivity(ActivityFriend.class, ActivityFriend.createIntent(app, screen)).setup().get();
    }

    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        // Loops over adapter positions between headers and footers, so index 0 of the result is
        // the first data row even though `row` and `performItemClick` take positions that include
        // headers.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    private static List<String> texts(ListView list) {
        // Rows that are neither `Message` nor `Session` are cast to `SystemSession`, so calling
        // this on a list of friends throws a `ClassCastException`.
        return rows(list).stream().map(row -> row instanceof Message ? ((Message) row).getMessage() : row instanceof Session
                ? ((Session) row).getToUserName() : ((SystemSession) row).getSessionTitle()).collect(Collectors.toList());
    }

    @Test
    public void messageCenterOrdersSystemAndPersonalSessionsAndOpensThem() throws Exception {
        User alice = user("Alice");
        User bob = user("Bob");
        User carol = user("Carol");
        befriend(alice, bob);
        befriend(alice, carol);
        SocialState social = server.getState().getSocial();
        social.addSystemMessage(alice, 2, "新活动", "周末双倍");
        send(bob, alice, "from bob");
        social.addSystemMessage(alice, 1, "维护公告", "今晚维护");
        Thread.sleep(5);
        send(carol, alice, "from carol");
        invite(user("Dave"), alice);
        login(alice);

        FragmentActivity center = open(SessionListFragment.class);
        SessionListFragment sessions = shown(center, SessionListFragment.class);
        ListView list = (ListView) find(sessions, "lib_session_listview");
        // Personal sessions appear first; the two system sessions arrive only after the refresh
        // below.
        waitUntil("personal sessions", () -> rows(list).size() == 2);
        // Holding the cache merges the fetched system sessions only after the refresh has listed the rows.
        synchronized (CacheStore.getInstance().getMessageCache()) {
            // Adapter position 0 is taken as the header, and its first child is the refresh
            // control whose text changes to the refresh tip while the refresh runs.
            View refresh = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
            refresh.performClick();
            waitUntil("refreshed", () -> text(refresh).equals(string("lib_evdavan_refresh_tips")));
        }
        // Once the lock is released, the fetched system sessions are merged, giving two personal
        // and two system rows.
        waitUntil("system sessions", () -> rows(list).size() == 4);
        assertEquals(Arrays.asList("Carol", "平台消息", "Bob", "游戏消息"), texts(list));
        TextView count = (TextView) find(sessions, "lib_theme_title");
        waitUntil("request count", () -> count.getVisibility() == View.VISIBLE);
        // Dave's request is the only one left pending, because the requests from Alice to Bob and
        // Carol were accepted.
        assertEquals("有 1 条请求未处理", text(count));
        int first = list.getHeaderViewsCount();
        // `first + 1` is the second data row, the 平台消息 session, whose unread mark shows before it
        // is opened.
        assertEquals(View.VISIBLE, row(list, first + 1, "lib_message_new").getVisibility());

        list.performItemClick(null, first + 1, 0);
        ListView notices = all(shown(center, SystemMessageFragment.class).getView(), ListView.class).get(0);
        // A notice row begins with the title, a newline, then the content of the type 1 message.
        assertTrue(text(notices.getAdapter().getView(0, null, notices)).startsWith("维护公告\n今晚维护"));
        center.onBackPressed();
        ListView again = (ListView) find(shown(center, SessionListFragment.class), "lib_session_listview");
        // Returning rebuilds the list, so the check waits for all four rows again and for the
        // opened system session's mark to turn invisible.
        waitUntil("read mark", () -> rows(again).size() == 4
                && row(again, first + 1, "lib_message_new").getVisibility() == View.INVISIBLE);

        // The first data row is Carol's session, and its detail holds only her message.
        again.performItemClick(null, first, 0);
        ListView messages = (ListView) find(shown(center, MessageDetailFragment.class), "lib_message_listview");
        waitUntil("messages", () -> texts(messages).equals(Arrays.asList("from carol")));
    }

    private static Message last(ListView list) {
        List<Object> rows = rows(list);
        // Assumes the last data row is a `Message`, which holds for conversation lists.
        return (Message) rows.get(rows.size() - 1);
    }

    private void sendReply(MessageDetailFragment detail, String text) {
        ((EditText) find(detail, "lib_reply_edit")).setText(text);
        find(detail, "lib_message_send").performClick();
    }

    /**
     * Waits for exactly one session, so it fits only users with a single conversation.
     */
    private MessageDetailFragment openFirstSession(FragmentActivity center) {
        ListView list = (ListView) find(shown(center, SessionListFragment.class), "lib_session_listview");
        waitUntil("sessions", () -> rows(list).size() == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return shown(center, MessageDetailFragment.class);
    }

    @Test
    public void conversationPagesSendsKeepsFailedMessagesAndDrafts() throws Exception {
        User alice = user("Alice");
        User bob = user("Bob");
        befriend(alice, bob);
        for (int i = 1; i <= 12; i++) {
            send(bob, alice, "m" + i);
        }
        login(alice);
        FragmentActivity center = open(SessionListFragment.class);
        MessageDetailFragment detail = openFirstSession(center);
        ListView messages = (ListView) find(detail, "lib_message_listview");
        waitUntil("newest page", () -> rows(messages).size() == 10);
        assertEquals("m3", texts(messages).get(0));
        ((ViewGroup) messages.getAdapter().getView(1, null, messages)).getChildAt(0).performClick();
        waitUntil("older page", () -> rows(messages).size() == 12);
        assertEquals("m1", texts(messages).get(0));

        sendReply(detail, "hello");
        // State 0 marks a sent message and state 1 a failed one, going by the checks that follow.
        waitUntil("sent", () -> "hello".equals(last(messages).getMessage()) && last(messages).getState() == 0);

        // The session is fetched while the two users are still friends, because it is the key
        // under which failed messages are stored in the message cache.
        Session session = api.getSession(account(alice), "" + bob.userId).getResult();
        api.deleteFriendRemote(account(bob), alice.userId);
        sendReply(detail, "lost");
        // Once Bob removes the friendship the send fails, and the failed text is stored in the
        // cache under the session.
        waitUntil("failed", () -> last(messages).getState() == 1);
        CacheStore.MessageCache cache = CacheStore.getInstance().getMessageCache();
        assertEquals("lost", cache.getSessionMessages(app, session).get(0).getMessage());
        befriend(alice, bob);
        // Rows are the twelve older messages, "hello" and "lost", so header count plus 13 is the
        // failed "lost" row; clicking it resends it once the friendship exists again.
        messages.performItemClick(null, messages.getHeaderViewsCount() + 13, 0);
        waitUntil("resent", () -> "lost".equals(last(messages).getMessage()) && last(messages).getState() == 0);
        // A resent message that succeeds is removed from the failed-message cache.
        assertTrue(cache.getSessionMessages(app, session).isEmpty());

        api.deleteFriendRemote(account(bob), alice.userId);
        sendReply(detail, "gone");
        waitUntil("failed again", () -> last(messages).getState() == 1);
        // "gone" is at header count plus 14, after the twelve messages, "hello" and "lost"; a long
        // click on it opens a confirm dialog.
        assertTrue(messages.getOnItemLongClickListener().onItemLongClick(messages, null, messages.getHeaderViewsCount() + 14, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removes the failed row from the list and from the cache, so "lost" is last
        // again.
        waitUntil("deleted", () -> "lost".equals(last(messages).getMessage()));
        assertTrue(cache.getSessionMessages(app, session).isEmpty());

        ((EditText) find(detail, "lib_reply_edit")).setText("draft");
        // Text left in the reply box is kept as a draft when leaving the conversation and shown
        // again on reopening.
        center.onBackPressed();
        MessageDetailFragment reopened = openFirstSession(center);
        EditText reply = (EditText) find(reopened, "lib_reply_edit");
        waitUntil("draft", () -> "draft".equals(text(reply)));
        reply.setText("typed");
        ListView older = (ListView) find(reopened, "lib_message_listview");
        ((ViewGroup) older.getAdapter().getView(1, null, older)).getChildAt(0).performClick();
        // Loading older messages shows a dialog; once it closes, the text typed after the draft
        // was restored must still be there and not be replaced by the draft.
        waitUntil("older page", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("typed", text(reply));

        reply.setText("");
        center.onBackPressed();
        // After the box is emptied and the screen left, reopening shows an empty box and not the
        // earlier draft.
        MessageDetailFragment cleared = openFirstSession(center);
        ListView shown = (ListView) find(cleared, "lib_message_listview");
        waitUntil("messages", () -> !rows(shown).isEmpty());
        assertEquals("", text(find(cleared, "lib_reply_edit")));
    }

    @Test
    public void aMessageToAUserTheServerNoLongerKnowsStaysFailed() throws Exception {
        login(user("Alice"));
        open(ChooseFriendFragment.class);
        // The first open loads the friend list, and this waits until it is loaded before the local
        // friend is added to it.
        waitUntil("friends", () -> FriendManager.getInstance().getAllFriends() != null);
        FriendManager.getInstance().addFriend(new Gson().fromJson("{userId: 987654321, nickname: 'Gone'}", Friend.class));
        ChooseFriendFragment choose = shown(open(ChooseFriendFragment.class), ChooseFriendFragment.class);
        // Position 0 is the local friend, since Alice has no server friends.
        all(choose.getView(), ListView.class).get(0).performItemClick(null, 0, 0);
        MessageDetailFragment detail = shown((FragmentActivity) choose.getActivity(), MessageDetailFragment.class);
        sendReply(detail, "hi");
        ListView messages = (ListView) find(detail, "lib_message_listview");
        waitUntil("failed", () -> rows(messages).size() == 1 && last(messages).getState() == 1);
    }

    private static Session session(String name, Long time) {
        Session session = new Session();
        session.setToUserName(name);
        // With a null time the session has no last message, which is how `B` below gets an empty
        // date and content.
        if (time != null) {
            Message message = new Message();
            message.setMessage(name);
            message.setCreateTime(time);
            session.setLastMessage(message);
        }
        return session;
    }

    @Test
    public void restoredSessionsSortNewestFirstAndRecycledRowsShowOnlyTheirOwnItem() throws Exception {
        login(user("Alice"));
        Bundle saved = new Bundle();
        // Restores through a saved bundle kept by `ForumManager` under the fragment's simple name,
        // with sessions at 3000, none and 5000.
        saved.putParcelableArrayList("sessionList", new ArrayList<Session>(Arrays.asList(session("A", 3000L),
                session("B", null), session("C", 5000L))));
        ForumManager.getInstance().putBundle(SessionListFragment.class.getSimpleName(), saved);
        // Static flag shared by all `MessageDetailFragment` instances; it is set here before the
        // list opens.
        MessageDetailFragment.messageSent = false;
        ListView list = (ListView) find(shown(open(SessionListFragment.class), SessionListFragment.class), "lib_session_listview");
        waitUntil("sessions", () -> rows(list).size() == 3);
        // Newest last message first (C at 5000, then A at 3000), and the session without a message
        // last.
        assertEquals(Arrays.asList("C", "A", "B"), texts(list));
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // The view built for A is recycled for B, so its date and content must be cleared instead
        // of keeping A's values.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, row, list);
        assertEquals("", text(row.findViewById(ResourceHelper.getResourceId(app, "lib_message_date", "id"))));
        assertEquals("", text(row.findViewById(ResourceHelper.getResourceId(app, "lib_message_content", "id"))));

        FriendListAdapter found = new FriendListAdapter(game, new ArrayList<Friend>(Arrays.asList(
                new Gson().fromJson("{userId: 1, nickname: 'A', source: 0, sourceMsg: 'A的昵称'}", Friend.class),
                new Gson().fromJson("{userId: 2, nickname: 'B', source: 0}", Friend.class))));
        View friendRow = found.getView(0, null, list);
        // Same recycling check for friend rows: the row built for a friend with a source message
        // is reused for one without, so the field must end empty.
        found.getView(1, friendRow, list);
        assertEquals("", text(friendRow.findViewById(ResourceHelper.getResourceId(app, "source_msg", "id"))));
    }

    private static View row(ListView list, int index, String name) {
        // Builds a fresh view for an adapter position (headers included) and returns the named
        // child, or null if the row layout has no such view.
        View row = list.getAdapter().getView(index, null, list);
        return row.findViewById(ResourceHelper.getResourceId(list.getContext(), name, "id"));
    }

    private static List<Long> ids(List<? extends AbsFriend> friends) {
        return friends.stream().map(AbsFriend::getUserId).collect(Collectors.toList());
    }

    @Test
    public void sendFriendRequestIsRefusedOrLetsTheOtherAccountAgreeDenyAndDelete() throws Exception {
        User alice = user("Alice");
        User bob = user("Bob");
        User carol = user("Carol");
        platform.sendFriendRequest(game, bob.userId);
        assertEquals(string("lib_toast_not_login"), ShadowToast.getTextOfLatestToast());
        login(alice);
        platform.sendFriendRequest(game, alice.userId);
        assertEquals("不能向自己发送好友请求！", ShadowToast.getTextOfLatestToast());
        platform.sendFriendRequest(game, 0);
        assertEquals(string("lib_toast_no_uid"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        platform.sendFriendRequest(game, bob.userId);
        FragmentActivity page = started();
        FriendRequestPage request = shown(page, FriendRequestPage.class);
        ((EditText) find(request, "lib_friend_request_message")).setText("hi Bob");
        find(request, "lib_friend_request_send").performClick();
        waitUntil("request sent", page::isFinishing);
        assertEquals(string("lib_friend_request_sent"), ShadowToast.getTextOfLatestToast());
        invite(carol, bob);

        login(bob);
        FragmentActivity friends = open(FriendRequestFragment.class);
        FriendRequestFragment screen = shown(friends, FriendRequestFragment.class);
        ListView list = (ListView) find(screen, "lib_friend_listview");
        // Bob has two pending requests, Alice's and Carol's, and the first row holds Alice's
        // message.
        waitUntil("requests", () -> rows(list).size() == 2);
        assertEquals("hi Bob", ((FriendRequest) rows(list).get(0)).getRequestMsg());
        row(list, 0, "agree_friend_request").performClick();
        row(list, 1, "deny_friend_request").performClick();
        // Agreeing adds Alice as a friend row after the two requests, giving three rows, with
        // Carol's request marked denied.
        waitUntil("answered", () -> rows(list).size() == 3
                && ((FriendRequest) rows(list).get(1)).getAgreeState() == FriendRequest.AgreeState.DENY);
        assertEquals(string("lib_has_add_friend"), text(row(list, 0, "new_friend_operate_status")));
        assertEquals(string("lib_has_deny_friend_request"), text(row(list, 1, "new_friend_operate_status")));
        // The agreement reaches the server for Alice, while the denial leaves Carol with no
        // friends.
        assertEquals(Arrays.asList(bob.userId), ids(api.fetchFriendList(account(alice)).getResult()));
        assertTrue(api.fetchFriendList(account(carol)).getResult().isEmpty());

        ChooseFriendFragment choose = shown(open(ChooseFriendFragment.class), ChooseFriendFragment.class);
        ListView choices = all(choose.getView(), ListView.class).get(0);
        assertEquals("Alice", ((Friend) choices.getItemAtPosition(0)).getNickname());
        choices.performItemClick(null, 0, 0);
        MessageDetailFragment conversation = shown((FragmentActivity) choose.getActivity(), MessageDetailFragment.class);
        // Picking a friend opens a conversation whose arguments carry `comeFrom` 1 and the
        // friend's id and nickname.
        assertEquals(1, conversation.getArguments().getInt("comeFrom"));
        assertEquals(alice.userId, conversation.getArguments().getLong("toUserId"));
        assertEquals("Alice", conversation.getArguments().getString("toUserName"));

        // Position 2 is the friend row for Alice added by the agreement; deleting it leaves the
        // two request rows and removes the friendship on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("deleted", () -> rows(list).size() == 2);
        assertTrue(api.fetchFriendList(account(alice)).getResult().isEmpty());
    }

    @Test
    public void gameInvitesLaunchOrLeadToTheGamePageAndIgnoreHidesButtons() throws Exception {
        User alice = user("Alice");
        User bob = user("Bob");
        SocialState social = server.getState().getSocial();
        social.addGameInvite(bob, alice, "Tanks", "com.example.tanks", "http://games.example/tanks");
        social.addGameInvite(bob, alice, "Ships", "com.example.ships", "http://games.example/ships");
        social.addGameInvite(bob, alice, "Cards", "com.example.cards", "http://games.example/cards");
        PackageInfo tanks = new PackageInfo();
        tanks.packageName = "com.example.tanks";
        shadowOf(app.getPackageManager()).installPackage(tanks);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.tanks";
        launcher.activityInfo.name = "com.example.tanks.Main";
        // The resolve entry for a MAIN/LAUNCHER intent limited to the package is what lets the
        // screen find an activity to launch for Tanks.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.tanks"), launcher);
        login(alice);
        FragmentActivity friends = open(FriendRequestFragment.class);
        ListView invites = (ListView) find(shown(friends, FriendRequestFragment.class), "lib_game_invite_listview");
        waitUntil("invites", () -> rows(invites).size() == 3);

        // Installed games get a launch button ("启动"), and clicking it starts their launcher
        // activity and marks the invite accepted.
        assertEquals("启动", text(row(invites, 0, "agree_friend_request")));
        row(invites, 0, "agree_friend_request").performClick();
        assertEquals("com.example.tanks.Main", shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        waitUntil("accepted", () -> ((GameInvite) rows(invites).get(0)).getAgreeState() == GameInvite.AgreeState.ACCEPT);
        // A game that is not installed gets a download button ("下载") that opens the game page,
        // whose first button opens the invite's URL.
        assertEquals("下载", text(row(invites, 1, "agree_friend_request")));
        row(invites, 1, "agree_friend_request").performClick();
        waitUntil("game page", () -> shadowOf(friends).peekNextStartedActivity() != null);
        Intent page = shadowOf(friends).getNextStartedActivity();
        assertEquals(ExtraGameFragment.class, page.getSerializableExtra("fragmentTag"));
        FragmentActivity gamePage = Robolectric.buildActivity(ActivityFriend.class, page).setup().get();
        all(shown(gamePage, ExtraGameFragment.class).getView(), Button.class).get(0).performClick();
        assertEquals("http://games.example/ships", shadowOf(gamePage).getNextStartedActivity().getDataString());

        row(invites, 2, "deny_friend_request").performClick();
        // Ignoring an invite hides its whole button layout.
        waitUntil("ignored", () -> row(invites, 2, "new_friend_operate_layout").getVisibility() == View.GONE);
    }

    @Test
    public void addFriendFindsUsersShowsTheirStateAddsAndOpensTheProfile() throws Exception {
        // The shared random prefix makes the nickname search return exactly Bob, Carol and Dave.
        String name = "Find" + System.nanoTime();
        User alice = user(name + "A");
        User bob = user(name + "B");
        User carol = user(name + "C");
        User dave = user(name + "D");
        befriend(alice, bob);
        invite(alice, carol);
        login(alice);
        FragmentActivity screen = open(FriendRequestFragment.class);
        find(shown(screen, FriendRequestFragment.class), "right_layout").performClick();
        AddFriendFragment add = shown(screen, AddFriendFragment.class);
        ((EditText) find(add, "lib_add_friend_nickname")).setText(name);
        find(add, "lib_add_friend_search").performClick();
        ListView list = (ListView) find(add, "lib_add_friend_listview");
        waitUntil("results", () -> rows(list).size() == 3);
        // Rows show the relationship: Bob already a friend, Carol with a pending request from
        // Alice, and Dave with an add button.
        assertEquals(string("lib_addfriend_had_added"), text(row(list, 0, "added_text")));
        assertEquals(string("lib_addfriend_appied"), text(row(list, 1, "added_text")));
        row(list, 2, "add_button").performClick();
        FriendRequestPage request = shown(Robolectric.buildActivity(ActivityFriend.class,
                shadowOf(screen).getNextStartedActivity()).setup().get(), FriendRequestPage.class);
        find(request, "lib_friend_request_send").performClick();
        // Sending the request from the page opened by the add button leaves exactly one request,
        // from Alice, for Dave.
        waitUntil("request sent", () -> ids(api.fetchFriendRequests(account(dave)).getResult()).equals(Arrays.asList(alice.userId)));

        // Clicking the row itself, not its button, opens the profile with the user's id in the
        // `uid` extra.
        list.getAdapter().getView(2, null, list).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(dave.userId, profile.getLongExtra("uid", 0));
        CommunityFragment community = shown(Robolectric.buildActivity(CommunityActivity.class, profile).setup().get(),
                CommunityFragment.class);
        waitUntil("profile", () -> all(community.getView(), TextView.class).stream()
                .anyMatch(view -> dave.nickname.equals(text(view))));
    }

    private static List<Integer> tips(ListView messages) {
        List<Integer> tips = new ArrayList<Integer>();
        for (int i = 0; i < rows(messages).size(); i++) {
            View tip = row(messages, messages.getHeaderViewsCount() + i, "tips_view");
            // Null where the row layout has no tip view; this happens for Alice's own failed
            // message below.
            tips.add(tip == null ? null : tip.getVisibility());
        }
        return tips;
    }

    @Test
    public void conversationRebuildsFromServerAndFailedMessagesAndMarksUnreadOnes() throws Exception {
        User alice = user("Alice");
        User bob = user("Bob");
        befriend(alice, bob);
        send(bob, alice, "x1");
        send(bob, alice, "x2");
        login(alice);
        Message failed = new Message();
        failed.setMessage("earlier");
        failed.setCreateTime(System.currentTimeMillis());
        // The session id is the cache key, so the failed message is attached to the Bob
        // conversation.
        long sessionId = api.getSession(account(alice), "" + bob.userId).getResult().getSessionId();
        CacheStore.getInstance().getMessageCache().saveMessage(app, sessionId, failed);
        FragmentActivity center = open(SessionListFragment.class);
        ListView messages = (ListView) find(openFirstSession(center), "lib_message_listview");
        waitUntil("messages", () -> rows(messages).size() == 3);
        assertEquals(Arrays.asList("x1", "x2", "earlier"), texts(messages));
        assertEquals(1, last(messages).getState());
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, null), tips(messages));

        send(bob, alice, "x3");
        center.onBackPressed();
        ListView list = (ListView) find(shown(center, SessionListFragment.class), "lib_session_listview");
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        waitUntil("new message", () -> rows(list).size() == 1 && ((Session) rows(list).get(0)).isHasNewMessage());
        ListView reloaded = (ListView) find(openFirstSession(center), "lib_message_listview");
        waitUntil("reloaded", () -> rows(reloaded).size() == 4);
        // Although "earlier" was created before x3, it stays after all server messages, so cached
        // failed messages always follow fetched ones.
        assertEquals(Arrays.asList("x1", "x2", "x3", "earlier"), texts(reloaded));
        // Messages read on the first opening lose their tip; only x3 is still marked unread.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, null), tips(reloaded));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void friendManagerListsRequestsThenFriendsMarkingTheFirstOfEach() {
        User bob = user("Bob");
        User carol = user("Carol");
        User dave = user("Dave");
        User erin = user("Erin");
        User frank = user("Frank");
        invite(carol, bob);
        befriend(dave, bob);
        befriend(erin, bob);
        invite(frank, bob);
        login(bob);
        ListView list = (ListView) find(shown(open(FriendRequestFragment.class), FriendRequestFragment.class), "lib_friend_listview");
        waitUntil("friends", () -> rows(list).size() == 4);
        List<AbsFriend> all = (List) rows(list);
        assertEquals(Arrays.asList(carol.userId, frank.userId, dave.userId, erin.userId), ids(all));
        assertEquals(Arrays.asList(true, false, true, false), marks(all));

        // Frank, added as a friend, goes after the remaining friends while his request row stays.
        // With Dave removed, Erin becomes the first friend and takes the mark: Carol, Frank, Erin,
        // Frank with marks true, false, true, false.
        FriendManager.getInstance().addFriend(api.showUserInfo(account(bob), frank.userId).getResult());
        FriendManager.getInstance().removeFriend((Friend) all.get(2));
        List<AbsFriend> now = FriendManager.getInstance().getAllFriends();
        assertEquals(Arrays.asList(carol.userId, frank.userId, erin.userId, frank.userId), ids(now));
        assertEquals(Arrays.asList(true, false, true, false), marks(now));
    }

    private static List<Boolean> marks(List<AbsFriend> friends) {
        return friends.stream().map(AbsFriend::isShowMark).collect(Collectors.toList());
    }
}
