/*
 * Binds a list of Friend beans to rows of an add-friend layout. Each row shows an avatar, a
 * nickname, a source icon and message, and either an add button or an "added" label. Tapping add
 * goes to the FriendSelectListener, while tapping the row opens CommunityActivity for that friend.
 * As the list's scroll listener, the adapter stops avatar loading while the list moves and turns
 * it back on, with a refresh, when the list is idle.
 */
package com.evdavan.sdk.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.CommunityFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public final class FriendListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	/**
	 * The list is kept by reference from the constructor, so the caller's later changes show after
	 * notifyDataSetChanged. It may be null, and getCount treats null as an empty list.
	 */
	private ArrayList<Friend> friends;

	private Context context;

	private FriendSelectListener listener;

	/**
	 * Starts true. While it is false, getView leaves avatars blank and sends no image requests.
	 */
	private boolean loadImages = true;

	private final class FriendViewHolder {

		@ViewInject(name = "head_portrait", type = "id")
		private ImageView avatar;

		@ViewInject(name = "nike_name", type = "id")
		private TextView nickname;

		@ViewInject(name = "phone_icon", type = "id")
		private ImageView sourceIcon;

		@ViewInject(name = "source_msg", type = "id")
		private TextView sourceMsg;

		@ViewInject(name = "add_button", type = "id")
		private TextView addButton;

		@ViewInject(name = "added_text", type = "id")
		private TextView addedText;

	}

	public FriendListAdapter(Activity context, ArrayList<Friend> results) {
		this.friends = results;
		this.context = context;
	}

	/**
	 * Only switching to true refreshes the list, so rows bound during a scroll, whose avatars were
	 * left blank, are redrawn with images once scrolling stops.
	 */
	private void setLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
		if (this.loadImages) {
			notifyDataSetChanged();
		}
	}

	public final void setOnFriendSelectListener(
			final FriendSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getCount() {
		// Because the count is 0 for a null list, ListView never calls getItem or getView with a
		// null list.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public final Object getItem(int pos) {
		return friends.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		// Ids are just positions, so an item's id changes when the items before it change.
		return pos;
	}

	@Override
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {
		FriendViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getResourceId(context,
							"lib_item_friend_list_addfriend", "layout"), null);
			// A freshly inflated row gets its holder fields filled by ViewInjector from the
			// @ViewInject names. The holder is stored as the view's tag, so recycled rows skip
			// that lookup.
			holder = new FriendViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		final Friend friend = friends.get(position);

		// 显示用户头像
		holder.avatar.setImageBitmap(null);
		// The avatar is cleared first so a recycled row never shows the previous friend's picture
		// while it loads or while scrolling keeps loading off.
		if (loadImages) {
			ImageLoader.getInstance(context).displayHourly(holder.avatar,
					friend.getHeadImg());
		}

		// 显示用户的昵称
		holder.nickname.setText(friend.getNickname());

		// 显示添加好友的来源
		holder.sourceIcon.setVisibility(View.VISIBLE);
		if (friend.getSource() == 3) {
			// Source codes 3, 4, 0 and 1 each pick an icon and -1 hides it. Any other value leaves
			// the recycled row's icon image.
			holder.sourceIcon.setImageResource(ResourceHelper.getResourceId(
					context, "lib_mail_list_small", "drawable"));
		} else if (friend.getSource() == 4) {
			holder.sourceIcon.setImageResource(ResourceHelper.getResourceId(
					context, "lib_blog_small", "drawable"));
		} else if (friend.getSource() == 0) { // nickname
			holder.sourceIcon.setImageResource(ResourceHelper.getResourceId(
					context, "lib_nickname", "drawable"));
		} else if (friend.getSource() == 1) {
			holder.sourceIcon.setImageResource(ResourceHelper.getResourceId(
					context, "lib_mail_list_normal", "drawable"));
		} else if (friend.getSource() == -1) {
			holder.sourceIcon.setVisibility(View.GONE);
		}
		// The message is set to an empty string rather than left alone, otherwise a recycled row
		// would keep the previous friend's message.
		if (!TextUtils.isEmpty(friend.getSourceMsg())) {
			holder.sourceMsg.setText(friend.getSourceMsg());
		} else {
			holder.sourceMsg.setText("");
		}

		// 显示好友的想添加状态
		if (friend.isFriend()) {
			// isFriend takes precedence over isApplied. When neither holds, the label text is not
			// touched, but the label is hidden below anyway.
			holder.addedText.setText(ResourceHelper.getString2(context,
					"lib_addfriend_had_added"));
		} else if (friend.isApplied()) {
			holder.addedText.setText(ResourceHelper.getString2(context,
					"lib_addfriend_appied"));
		}
		// For example, a friend with isApplied true and isFriend false gets the "applied" text,
		// the label shown, and the add button hidden.
		if (friend.isFriend() || friend.isApplied()) { // 好友或者已经发送了申请
			holder.addButton.setVisibility(View.GONE);
			holder.addedText.setVisibility(View.VISIBLE);
		} else { // 没有发送好友请求
			holder.addButton.setVisibility(View.VISIBLE);
			holder.addedText.setVisibility(View.GONE);
		}

		// 添加按钮的监听器
		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after the rows were
				// bound still gets the click.
				if ((friend != null) && (listener != null)) {
					listener.onFriendSelected(friend);
				}
			}
		});

		// A fresh listener is set on every bind, so a recycled row always opens the friend it
		// currently shows. The whole Friend and its user id travel as extras.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = CommunityActivity.createIntent(context,
						CommunityFragment.class);
				intent.putExtra("friend", friend);
				intent.putExtra("uid", friend.getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public interface FriendSelectListener {
		public void onFriendSelected(Friend friend);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// FLING and TOUCH_SCROLL both pause image loading. Only IDLE turns it back on.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			setLoadImages(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			setLoadImages(false);
			break;
		}
	}
}
