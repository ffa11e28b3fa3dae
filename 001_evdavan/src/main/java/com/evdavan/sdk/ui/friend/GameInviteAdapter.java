/*
 * Lists GameInvite items, each with an avatar, a nickname, the game name, and ignore and accept
 * buttons. The accept button reads "launch" or "download" depending on whether the invite's
 * package is installed. Each button starts an AcceptInviteTask that calls
 * ApiClient.acceptGameInvite, and its onResult records ACCEPT or IGNORE and refreshes the list.
 * Accepting an installed game first launches that game's launcher activity, and the task then
 * skips the GameInviteListener. The adapter also pauses avatar loading while its list scrolls.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Context;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.Iterator;
import java.util.List;

public final class GameInviteAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	Context context;
	private GameInviteListener listener;
	/**
	 * setInvites replaces this list without a refresh, so the new items appear only after the next
	 * notifyDataSetChanged. Null counts as empty.
	 */
	private List<GameInvite> invites;
	private boolean loadImages = true;

	private final class GameInviteViewHolder {

		@ViewInject(name = "friend_avatar", type = "id")
		private ImageView avatar;

		@ViewInject(name = "friend_nickname", type = "id")
		private TextView nickname;

		@ViewInject(name = "friend_status", type = "id")
		private TextView statusText;

		@ViewInject(name = "new_friend_operate_layout", type = "id")
		private View operateLayout;

		@ViewInject(name = "agree_friend_request", type = "id")
		private Button agreeButton;

		@ViewInject(name = "deny_friend_request", type = "id")
		private Button denyButton;

		@ViewInject(name = "new_friend_operate_status", type = "id")
		private TextView operateStatus;
	}

	/**
	 * The task is an inner class, so onResult can use the adapter's listener and
	 * notifyDataSetChanged.
	 */
	final class AcceptInviteTask extends BackgroundTask {

		private Context context;
		private boolean accept;
		private GameInvite invite;
		/**
		 * Set from the row's installed flag. When a game was already launched locally, an
		 * acceptance is not passed on to the listener.
		 */
		private boolean skipListener;

		private AcceptInviteTask(Context context, boolean accept,
				GameInvite invite, boolean skipListener) {
			super(context, "正在发送请求，请稍候...");
			this.context = context;
			this.accept = accept;
			this.invite = invite;
			this.skipListener = skipListener;
		}

		@Override
		protected Object doInBackground(Object[] arg) {
			// Sends the accept flag and the whole invite for the current account, and returns the
			// API result for onResult.
			return new ApiClient(context).acceptGameInvite(
					AccountManager.getInstance().getCurrentAccount(context), accept,
					invite);
		}

		@Override
		protected void onResult(StandardBaseResult<?> result) {
			// For example, accepting a game that is not installed gives installed false, so
			// skipListener is false and the listener receives the invite after its state becomes
			// ACCEPT.
			if (accept) {
				invite.setAgreeState(GameInvite.AgreeState.ACCEPT);
				if (!skipListener && listener != null) {
					listener.onInviteSelected(invite);
				}
			} else {
				// An ignored invite is marked IGNORE. On refresh, getView hides both buttons and
				// shows the "ignored" text.
				invite.setAgreeState(GameInvite.AgreeState.IGNORE);
			}
			notifyDataSetChanged();
		}
	}

	public interface GameInviteListener {
		public void onInviteSelected(GameInvite invite);
	}

	public GameInviteAdapter(Context context, List<GameInvite> items) {
		this.context = context;
		this.invites = items;
	}

	private GameInvite getInviteAt(int position) {
		return invites.get(position);
	}

	public final void setOnInviteListener(final GameInviteListener listener) {
		this.listener = listener;
	}

	public final void setInvites(List<GameInvite> invites) {
		this.invites = invites;
	}

	private void setLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
		if (this.loadImages) {
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return invites == null ? 0 : invites.size();
	}

	@Override
	public final Object getItem(int position) {
		return getInviteAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			final ViewGroup parent) {
		GameInviteViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getResourceId(context,
							"lib_item_game_invite_list", "layout"), null);
			holder = new GameInviteViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (GameInviteViewHolder) convertView.getTag();
		}

		final GameInvite invite = getInviteAt(position);
		// 显示头像
		holder.avatar.setImageBitmap(null);
		if (loadImages) {
			ImageLoader.getInstance(context).displayHourly(holder.avatar,
					invite.getHeadImg());
		}
		// 显示昵称
		holder.nickname.setText(invite.getNickname());

		// Scans the installed packages each time a row is bound. The result also decides whether
		// the accept click launches the game and whether the listener is skipped.
		final boolean installed = isInstalled(context, invite.getPackageName());
		if (installed) {
			holder.agreeButton.setText("启动");
		} else {
			holder.agreeButton.setText("下载");
		}

		// Only IGNORE hides the buttons. ACCEPT rows keep both buttons visible, and the deny
		// button is made visible again in case it was hidden.
		if (invite.getAgreeState() == GameInvite.AgreeState.IGNORE) {
			holder.operateLayout.setVisibility(View.GONE);
			holder.operateStatus.setVisibility(View.VISIBLE);
			holder.operateStatus.setText("已忽略邀请");
		} else {
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.operateStatus.setVisibility(View.GONE);
			holder.denyButton.setVisibility(View.VISIBLE);
		}

		// setWidth takes pixels, and the width is reapplied on every bind.
		holder.agreeButton.setWidth(170);
		holder.statusText.setText("邀你玩  " + invite.getGameName());

		// 处理忽略
		holder.denyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ignore path also passes the installed flag, but onResult reads skipListener
				// only when accept is true.
				new AcceptInviteTask(context, false, invite, installed)
						.start();
			}
		});
		// 处理接受
		holder.agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game is launched before the accept task starts, whatever the API later
				// returns.
				if (installed) {
					// 打开应用
					startApplication(context, invite.getPackageName());
				}
				new AcceptInviteTask(context, true, invite, installed).start();
			}
		});

		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same policy as the other list adapters: FLING and TOUCH_SCROLL pause avatars, and IDLE
		// resumes them with a refresh.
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

	/**
	 * 检查应用是否已经安装
	 */
	private boolean isInstalled(Context context, String packageName) {
		// Walks the full list of installed packages. A null packageName never matches, because
		// equals(null) is false, so it yields false.
		List<PackageInfo> packageInfoList = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo info : packageInfoList) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动一个应用程序
	 */
	private void startApplication(Context context, String packageName) {
		PackageInfo pi;
		try {
			// An unknown package shows a toast and returns without launching anything.
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ToastUtil.showToast(context, "无法打开本地应用");
			return;
		}
		PackageManager manager = context.getPackageManager();
		// Asks for MAIN/LAUNCHER activities limited to that package. If none match, ri is null and
		// nothing is started.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		Iterator<ResolveInfo> apps = manager.queryIntentActivities(
				resolveIntent, 0).iterator();
		// only the first launcher activity is started
		ResolveInfo ri = apps.hasNext() ? apps.next() : null;
		if (ri != null) {
			// Builds an explicit component from the first match so that exact activity is started.
			String pkg = ri.activityInfo.packageName;
			String cls = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(pkg, cls));
			context.startActivity(intent);
		}
	}
}
