/*
 * Caches the current user's friend requests and friends in a singleton and loads them through
 * RequestManager. getFriends and fetchFriends build a Request whose provider calls ApiClient and
 * stores the result. Both return null when they start a load, and the data reaches the caller's
 * ResultCallback. getAllFriends merges the two cached lists for display, and clear drops them.
 * Access to both fields is synchronized on the instance.
 */
package com.evdavan.sdk.cache;

import android.content.Context;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.Request;
import com.evdavan.sdk.api2.RequestManager;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.StandardBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友缓存
 */
public final class FriendManager {

    private static final FriendManager INSTANCE = new FriendManager();

    /**
     * null means not loaded yet, while an empty list means loaded with no entries.
     */
    private List<FriendRequest> friendRequests;

    private List<Friend> friends;

    private FriendManager() {}

    public static FriendManager getInstance() {
        return INSTANCE;
    }

    /**
     * 获取好友所有数据 包括好友请求及好友列表
     */
    public synchronized List<AbsFriend> getAllFriends() {
        // set friend list for display
        List<AbsFriend> displayList = null;
        // Returns null only when neither list has been loaded. Requests come first, then friends.
        // The first item of each non-empty group gets its show mark set, on the cached objects
        // themselves.
        if (friendRequests != null || friends != null) {
            displayList = new ArrayList<AbsFriend>();
            if (friendRequests != null && !friendRequests.isEmpty()) {
                friendRequests.get(0).setShowMark(true);
                displayList.addAll(friendRequests);
            }
            
            if (friends != null && !friends.isEmpty()) {
                friends.get(0).setShowMark(true);
                displayList.addAll(friends);
            }
        }
        return displayList;
    }
    
	/**
	 * 获取好友列表数据.
	 * 
	 * @param resultCallback 获取结果回调
	 * @return null or List<Friend>
	 */
	public synchronized List<Friend> getFriends(final Context context, RequestManager.ResultCallback resultCallback) {
		// A cached list is returned at once and the callback is never used. Otherwise the method
		// returns null and the list arrives through the callback.
		if (friends != null) {
			return friends;
		}
		Request request = new Request.Builder()
		        .setLoadingMessage("正在获取好友列表...")
		        .setCallback(resultCallback)
		        .setProvider(new RequestManager.ResultProvider() {
					@Override
					public StandardBaseResult fetchResult() {
						Account account = com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context);
						StandardBaseResult<List<Friend>> result = new ApiClient(context).fetchFriendList(account);
						// Whatever the server returned replaces the cached list, even a null
						// result.
						setFriends(result.getResult());
						return result;
					}
				})
		        .build();
	    RequestManager.getInstance().request(context, request);
		return null;
	}

	/**
	 * 获取好友所有数据(包含好友列表及好友申请)
	 * 
	 * @param context 上下文
	 * @param resultCallback 获取好友列表结果回调
	 * @return null
	 */
	public synchronized List<AbsFriend> fetchFriends(final Context context, RequestManager.ResultCallback resultCallback) {
		Request request = new Request.Builder()
		        .setLoadingMessage("正在获取好友列表...")
		        .setCallback(resultCallback)
		        .setProvider(new RequestManager.ResultProvider() {
					@Override
					public StandardBaseResult fetchResult() {
						Account account = com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context);
						ApiClient apiClient = new ApiClient(context);
						StandardBaseResult<List<FriendRequest>> requestList = apiClient.fetchFriendRequests(account);
						StandardBaseResult<List<Friend>> friendList = null;
						StandardBaseResult result = null;
						// The response passed on is chosen in order: the friend list's if its code
						// is 0, else the requests' if their code is 0, else the friend list's. For
						// example, requests at 0 and friends at nonzero give the requests
						// response.
						if (requestList.getCode() == 0) {
							result = requestList;
						}
						friendList = apiClient.fetchFriendList(account);
						if (friendList.getCode() == 0) {
							result = friendList;
						}
						if (result == null) {
							result = friendList;
						}
						// Both lists are stored and merged, and the merged list replaces the
						// chosen response's payload, so the callback receives a List of AbsFriend.
						result.setResult(setLists(requestList.getResult(), friendList.getResult()));
						return result;
					}
				}).build();
		RequestManager.getInstance().request(context, request);
		return null;
	}

	/**
	 * 删除好友
	 * 
	 * @param friend 要删除的好友
	 * @param resultCallback 删除结果回调
	 */
	public void deleteFriend(final Context context, final AbsFriend friend, RequestManager.ResultCallback resultCallback) {
		Request request = new Request.Builder().setLoadingMessage("正在删除好友，请稍候...")
				.setCallback(resultCallback)
				.setProvider(new RequestManager.ResultProvider() {
			@Override
			public StandardBaseResult fetchResult() {
			    // Only the server is asked; the cached lists are not changed here.
			    return new ApiClient(context).deleteFriendRemote(
			    		com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(context), friend.getUserId());
			}
		}).build();
		RequestManager.getInstance().request(context, request);
	}

    /**
     * 添加好友到列表
     */
    public synchronized void addFriend(Friend friend) {
        // Before the list is loaded, addFriend and removeFriend do nothing. Removal goes through
        // List.remove(Object), so matching follows Friend's equals.
        if (friends != null) {
            friends.add(friend);
        }
    }

    /**
     * 在好友列表移除指定的好友
     */
    public synchronized void removeFriend(Friend friend) {
        if (friends != null) {
            friends.remove(friend);
        }
    }

    /**
     * 设置全部数据，包括好友请求
     */
    private synchronized List<AbsFriend> setLists(List<FriendRequest> requests, List<Friend> friendList) {
        friendRequests = requests;
        friends = friendList;
        return getAllFriends();
    }

    private synchronized void setFriends(List<Friend> friendList) {
        this.friends = friendList;
    }

    public final synchronized void clear() {
        friendRequests = null;
        friends = null;
    }

}
