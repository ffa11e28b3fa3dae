/*
 * Shows a mixed list of AbsFriend items in one row layout that has two sub-layouts. FriendRequest
 * items get agree and deny buttons, or a result label once answered. Friend items get a
 * send-message button. Agree or deny starts an AnswerRequestTask, which calls
 * ApiClient.handleFriendRequest for the current account. Its onResult records the request's new
 * state, hands any accepted Friend to the FriendAddedListener, and refreshes the list so the row
 * switches to its result label.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class FriendRequestAdapter extends BaseAdapter {

	Context context;
	private FriendAddedListener listener;
	/**
	 * Kept by reference and may be null. getCount treats null as empty, and getItemAt indexes it
	 * directly.
	 */
	private List<AbsFriend> items;
	/**
	 * getView blanks avatars while this is false. Only the public setLoadImages changes it.
	 */
	private boolean loadImages = true;

	private final class RequestViewHolder {

		@ViewInject(name = "mark", type = "id")
		private TextView markText;
		
		@ViewInject(name = "friend_avatar", type = "id")
		private ImageView avatar;

		@ViewInject(name = "friend_nickname", type = "id")
		private TextView nicknameText;

		@ViewInject(name = "friend_status", type = "id")
		private TextView statusText;
		
		@ViewInject(name = "new_friend_layout", type = "id")
		private View newFriendLayout;

		@ViewInject(name = "new_friend_operate_layout", type = "id")
		private View operateLayout;
		
		@ViewInject(name = "agree_friend_request", type = "id")
		private Button agreeButton;
		
		@ViewInject(name = "deny_friend_request", type = "id")
		private Button denyButton;
		
		@ViewInject(name = "new_friend_operate_status", type = "id")
		private TextView operateStatus;

		@ViewInject(name = "friend_layout", type = "id")
		private View friendLayout;
		
		@ViewInject(name = "send_message", type = "id")
		private Button sendMessageButton;
	}

	/**
	 * The task is an inner, non-static class so that onResult can reach the adapter's listener and
	 * notifyDataSetChanged.
	 */
	final class AnswerRequestTask extends BackgroundTask {

		private boolean agree;
		private FriendRequest request;

		private AnswerRequestTask(Context context, boolean agree, FriendRequest request) {
			super(context, "正在发送请求，请稍候...");
			// Kept separately from whatever the superclass holds, because doInBackground builds
			// its ApiClient and looks up the account with this context.
			taskContext = context;
			this.agree = agree;
			this.request = request;
		}
		
		private Context taskContext;

		@Override
		protected Object doInBackground(Object[] params) {
			// Sends the requester's user id and the agree flag for the current account, and
			// returns the API result unchanged for onResult.
			return new ApiClient(taskContext).handleFriendRequest(AccountManager.getInstance()
					.getCurrentAccount(taskContext), request.getUserId(), agree);
		}

		@Override
		protected void onResult(StandardBaseResult<?> result) {
			if (agree) {
				// On agreement, the result payload is cast to Friend. The request's state changes
				// before the refresh, so the row redraws with the "added" text.
				Friend friend = (Friend) result.getResult();
				request.setAgreeState(FriendRequest.AgreeState.AGREE);
				if (listener != null) {
					listener.onFriendAdded(friend);
				}
			} else {
				request.setAgreeState(FriendRequest.AgreeState.DENY);
			}
			// The refresh makes getView see a non-DEFAULT state, which hides the buttons and shows
			// the result label.
			notifyDataSetChanged();
		}
	}

	/**
	 * Called from the send-message button of Friend rows.
	 */
	public interface SendMessageListener {
		public void onSendMessage(Friend friend);
	}
	SendMessageListener sendMessageListener;
	
	public FriendRequestAdapter(Context context, List<AbsFriend> items) {
		this.context = context;
		this.items = items;
	}

	public void setOnSendMessageListener(SendMessageListener sendMessageListener) {
		this.sendMessageListener = sendMessageListener;
	}
	
	private AbsFriend getItemAt(int position) {
		return items.get(position);
	}

	public final void setOnFriendAddedListener(
			final FriendAddedListener listener) {
		this.listener = listener;
	}

	public interface FriendAddedListener {
		public void onFriendAdded(Friend friend);
	}

	/**
	 * Refreshes only when loading is turned back on.
	 */
	public void setLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
		// Only a switch back to true refreshes, so rows bound while loading was off get their
		// avatars.
		if (this.loadImages) {
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		// Null counts as empty, so ListView never asks for a row from a null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			final ViewGroup parent) {
		RequestViewHolder holder = null;
		if (convertView == null) {
			// On first inflation, ViewInjector fills the holder from the @ViewInject names, and
			// the holder is saved as the tag for recycled rows.
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getResourceId(context,
							"lib_item_friend_list", "layout"), null);
			holder = new RequestViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RequestViewHolder) convertView.getTag();
		}

		final AbsFriend friend = getItemAt(position);

		// 显示头像
		holder.avatar.setImageBitmap(null);
		// The avatar is cleared before the optional load so a recycled row does not show the
		// previous item's picture.
		if (loadImages) {
			ImageLoader.getInstance(context).displayHourly(holder.avatar,
					friend.getHeadImg());
		}

		// 显示昵称
		holder.nicknameText.setText(friend.getNickname());

		// 显示状态
		if (friend instanceof FriendRequest) {
			// The request branch shows the new-friend layout and hides the friend layout, and the
			// Friend branch does the reverse, so a recycled row shows only one of them.
			final FriendRequest request = (FriendRequest) friend;
			// 显示标记
			if (request.isShowMark()) {
				holder.markText.setVisibility(View.VISIBLE);
				holder.markText.setText(ResourceHelper.getString2(context,
						"lib_new_friend"));
			} else {
				holder.markText.setVisibility(View.GONE);
			}

			holder.statusText.setText(request.getRequestMsg());
			
			holder.friendLayout.setVisibility(View.GONE);
			holder.newFriendLayout.setVisibility(View.VISIBLE);
			// 显示状态
			if (request.getAgreeState() != FriendRequest.AgreeState.DEFAULT) {
				// Any non-DEFAULT state hides the buttons and shows the status label. Only AGREE
				// and DENY set its text.
				holder.operateLayout.setVisibility(View.GONE);
				holder.operateStatus.setVisibility(View.VISIBLE);
				if (request.getAgreeState() == FriendRequest.AgreeState.AGREE) {
					holder.operateStatus.setText(ResourceHelper.getString2(context, "lib_has_add_friend"));
				} else if (request.getAgreeState() == FriendRequest.AgreeState.DENY) {
					holder.operateStatus.setText(ResourceHelper.getString2(context, "lib_has_deny_friend_request"));
				}
			} else {
				// Click listeners are bound only in this DEFAULT branch. Each one captures this
				// row's request, so a recycled row answers the request it currently shows.
				holder.operateLayout.setVisibility(View.VISIBLE);
				holder.operateStatus.setVisibility(View.GONE);

				// 处理按钮
				// 同意
				holder.agreeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// true means agree. The deny button below passes false, and onResult then
						// marks the request DENY.
						new AnswerRequestTask(context, true, request).execute();
					}
				});
				// 拒绝
				holder.denyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AnswerRequestTask(context, false, request).execute();
					}
				});
			}
			
		} else if (friend instanceof Friend) {
			// Friend rows use the "friend" mark and the status text, and show the send-message
			// button in place of the request controls.
			final Friend friendItem = (Friend) friend;
			// 显示标记
			if (friendItem.isShowMark()) {
				holder.markText.setVisibility(View.VISIBLE);
				holder.markText.setText(ResourceHelper.getString2(context,
						"lib_friend"));
			} else {
				holder.markText.setVisibility(View.GONE);
			}
			holder.statusText.setText(friendItem.getStatus());
			// 显示操作按钮
			holder.newFriendLayout.setVisibility(View.GONE);
			holder.friendLayout.setVisibility(View.VISIBLE);
			holder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, and nothing happens if it is not set.
					if (sendMessageListener != null) {
						sendMessageListener.onSendMessage(friendItem);
					}
				}
			});
		}
		
		return convertView;
	}
}
