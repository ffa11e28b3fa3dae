/*
 * Shows the user's message sessions in a pull-to-refresh list, merging system sessions read from
 * the local message cache with personal sessions fetched from the server. SessionLoadTask fetches
 * personal sessions, loadSessions rebuilds the merged, sorted list for the adapter, and
 * finishRefresh ends the refresh and progress indicators. RequestCountTask fetches the count of
 * unhandled requests shown in the title text. Personal sessions are saved to a ForumManager bundle
 * after each load and restored on resume; a server reload happens when a new message is flagged,
 * one was sent, or nothing was saved.
 */
package com.evdavan.sdk.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.cache.CacheStore;
import com.evdavan.sdk.cache.ForumManager;
import com.evdavan.sdk.ui.BackgroundTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.ChooseFriendFragment;
import com.evdavan.sdk.ui.friend.FriendRequestFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.ui.view.RefreshListView.RefreshListener;
import com.evdavan.sdk.util.NetworkStatus;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements OnScrollListener {

	@ViewInject(name = "lib_session_listview", type = "id")
	private RefreshListView listView;
	/**
	 * headview
	 */
	private View headerView;
	SessionListAdapter sessionAdapter;

	@ViewInject(name = "lib_theme_title", type = "id")
	private TextView titleText;

	// 获取各条消息
	private List<ISession> sessions = new ArrayList<ISession>();
	/**
	 * Holds the last personal sessions from the server apart from sessions, so loadSessions can
	 * rebuild the merged list from them plus fresh cache data at any time; this list is what gets
	 * saved and restored.
	 */
	private List<Session> personalSessions = new ArrayList<Session>();
	/**
	 * Refilled from the cache on each loadSessions call.
	 */
	private List<SystemSession> systemSessions;
	/**
	 * Starts at zero, which hides the title text until RequestCountTask reports a count.
	 */
	private int unhandledCount;

	/**
	 * Rebuilds the rows on the UI thread when the cache reports new system messages. Reading them
	 * clears the flag and notifies again, which ends there.
	 */
	private final com.evdavan.sdk.cache.AccountManager.RefreshListener cacheRefreshListener = new com.evdavan.sdk.cache.AccountManager.RefreshListener() {
		@Override
		public void refresh() {
			if (CacheStore.getInstance().getMessageCache().hasSystemNewMessage(mContext)) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						loadSessions();
					}
				});
			}
		}
	};

	final class RequestCountTask extends BackgroundTask {
		public RequestCountTask() {
			super(SessionListFragment.this.mContext, "", false);
		}

		@Override
		protected void onSuccess(StandardBaseResult<?> result) {
			// The result is unboxed as an Integer before the title text is updated.
			unhandledCount = (Integer) result.getResult();
			showUnhandledCount();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return new ApiClient(mContext).getUnhandledRequestCount(mCorePlatform.getCurrentAccount(mContext));
		}
	}

	final class SessionLoadTask extends BackgroundTask {
		public SessionLoadTask() {
			super(SessionListFragment.this.mContext, "", false);
			// The progress view shown here is hidden by finishRefresh, which the success, failure
			// and offline-cancel paths all reach.
			mTitleLayout.showMiddleProgressView(getResString("SessionListFragment_middle_progress_str"));
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return new ApiClient(mContext).getSessionList(mCorePlatform.getCurrentAccount(mContext));
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			// Clearing first means an empty or null result leaves no personal sessions instead of
			// keeping the previous ones.
			personalSessions.clear();
			List<Session> loaded = (List<Session>) result.getResult();
			if (loaded != null && !loaded.isEmpty()) {
				personalSessions.addAll(loaded);
			}
			loadSessions();
			// Saves the new personal list so the next onResume can reuse it, then clears the
			// new-message flag that onResume checks.
			onSaveTempData();
			ForumManager.getInstance().setNewMessageState(mContext, false);
		}

		@Override
		protected void onFailure(StandardBaseResult result) {
			finishRefresh();
		}

		@Override
		protected boolean shouldCancel() {
			// When offline the task cancels itself and ends the refresh at once, dismissing the
			// refresh indicator and progress view.
			NetworkStatus status = NetworkStatus.getInstance(mContext);
			if (!status.isConnected()) {
				cancel(true);
				finishRefresh();
				return true;
			}
			return false;
		}
	}

	/**
	 * Rebuilds sessions as system sessions followed by personal sessions, then sorts them when
	 * personal sessions exist. It hands the result to the adapter and ends the refresh. Without
	 * personal sessions, the system sessions keep the cache's order.
	 */
	private void loadSessions() {
		sessions.clear();

		systemSessions = CacheStore.getInstance().getMessageCache().getSystemSessions(mContext, mCorePlatform.getCurrentAccount(mContext));
		sessions.addAll(systemSessions);

		if (!personalSessions.isEmpty()) {
			sessions.addAll(personalSessions);
			if (sessions.size() > 1) {
				// Orders newest first by the message that represents each session. Sessions with
				// no message come last. Collections.sort is stable, so ties keep system sessions
				// ahead of personal ones.
				Collections.sort(sessions, new Comparator<ISession>() {
					@Override
					public int compare(ISession lhs, ISession rhs) {
						IMessage message1 = null;
						IMessage message2 = null;
						if (lhs.isSystemSession()) {
							SystemSession sysSession = (SystemSession) lhs;
							message1 = sysSession.getSysMessageList().get(0);
						} else {
							Session userSession = (Session) lhs;
							message1 = userSession.getLastMessage();
						}

						if (rhs.isSystemSession()) {
							SystemSession sysSession = (SystemSession) rhs;
							message2 = sysSession.getSysMessageList().get(0);
						} else {
							Session userSession = (Session) rhs;
							message2 = userSession.getLastMessage();
						}

						if (message1 == null || message2 == null) {
							return message1 == message2 ? 0 : message1 == null ? 1 : -1;
						}

						// Example: with create times 100 and 200, this returns 1, so the session
						// at 200 sorts ahead of the one at 100.
						if (message1.getCreateTime() < message2.getCreateTime()) {
							return 1;
						} else if (message1.getCreateTime() > message2.getCreateTime()) {
							return -1;
						} else {
							return 0;
						}
					}
				});
			}

		}
		sessionAdapter.updateSessions(sessions);
		// Marks that no further page exists; more() in the refresh listener does nothing.
		listView.setHasMore(false);
		finishRefresh();
	}

	private void finishRefresh() {
		listView.onRefreshComplete();
		// Notifying again matters on the failure and offline paths, where updateSessions was not
		// called.
		sessionAdapter.notifyDataSetChanged();
		mTitleLayout.hiddenMiddleProgressView();
		showUnhandledCount();
	}

	/**
	 * The span covers characters 2 and 3, after the leading character and space. For a count of 12
	 * it colours "12". For a count of 5 it colours "5" and the space after it.
	 */
	private void showUnhandledCount() {
		if (unhandledCount == 0) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText("有 " + unhandledCount + " 条请求未处理");
			SpannableStringBuilder builder = new SpannableStringBuilder(titleText.getText().toString());
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleText.setText(builder);
		}
	}

	@Override
	protected void onInitData() {
		// The adapter copies sessions, so later changes to that list reach the rows only when
		// loadSessions calls updateSessions.
		sessionAdapter = new SessionListAdapter(mContext, sessions);
	}

	@Override
	protected void onInitTitle(boolean backOption) {
		// Passes true whatever backOption is.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("SessionListFragment_1"));
		mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_sendmessage_selector"));
		mTitleLayout.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(ActivityFriend.createIntent(mContext, ChooseFriendFragment.class));
			}
		});
	}

	@Override
	protected View onInitView(View view) {
		// The passed-in view is replaced by a freshly inflated layout, and injection fills the
		// annotated fields whose ids are found in it.
		view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_session_list"), null);
		ViewInjector.inject(this, view);

		// 设置HeaderView
		headerView = LayoutInflater.from(mContext).inflate(getResId("lib_list_message_header", "layout"), null);
		// The header is added before setAdapter, which list views on older Android versions
		// require.
		listView.addHeaderView(headerView, null, true);
		// A second injection over the header fills annotated fields whose ids are found in the
		// header layout.
		ViewInjector.inject(this, headerView);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ActivityFriend.createIntent(mContext, FriendRequestFragment.class));
			}
		});

		listView.setAdapter(sessionAdapter);
		listView.setTipsText(getResString("lib_evdavan_refresh_tips"));

		// Shows cached system sessions, plus any personal sessions already held, before any server
		// load finishes.
		loadSessions();

		listView.setOnRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				// A pull starts the session load, the request count and a user-info request
				// together; the user-info callback overrides nothing.
				new SessionLoadTask().start();
				new RequestCountTask().start();
				mCorePlatform.requestUserInfo(mContext, new AccountManager.ActionCallback() {
				});
			}

			@Override
			public void more() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list's header-aware adapter, so position
				// counts the header row.
				ISession item = (ISession) parent.getItemAtPosition(position);
				if (item.isSystemSession()) {
					Bundle arguments = new Bundle();
					SystemSession session = (SystemSession) item;
					arguments.putParcelable("session", session);
					switchFragment(SystemMessageFragment.class, arguments);
					if (session.isHasNewMessage()) {
						// Marks the system session read in the cache, then redraws so its row can
						// drop the badge and bold title.
						CacheStore.getInstance().getMessageCache()
								.markSystemSessionRead(mContext, mCorePlatform.getCurrentAccount(mContext), session);
						sessionAdapter.notifyDataSetChanged();
					}
				} else {
					Session session = (Session) item;
					Bundle arguments = new Bundle();
					arguments.putParcelable("session", session);
					switchFragment(MessageDetailFragment.class, arguments);
				}
			}
		});
		listView.setOnScrollListener(this);

		return view;
	}

	@Override
	public boolean onRestoreTempData() {
		boolean restored = false;
		Bundle storeBundle = ForumManager.getInstance().getBundle(SessionListFragment.class.getSimpleName());
		if (storeBundle != null) {
			// Replaces the list object itself with the saved ArrayList rather than copying into
			// the old one.
			personalSessions = storeBundle.getParcelableArrayList("sessionList");
			restored = true;
		}
		return restored;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so cache notifications rebuild rows only while
		// the fragment is resumed.
		com.evdavan.sdk.cache.AccountManager.getInstance().addRefreshListener(cacheRefreshListener);
		boolean restored = onRestoreTempData();
		// The request count is refetched on every resume, whichever branch follows.
		new RequestCountTask().start();
		if (!ForumManager.getInstance().hasNewMessage(mContext)) {
			// Saved sessions are reused only when no new message is flagged and none has been
			// sent since. Otherwise messageSent is cleared and the list is reloaded from the
			// server.
			if (restored && !MessageDetailFragment.messageSent) {
				loadSessions();
			} else {
				MessageDetailFragment.messageSent = false;
				new SessionLoadTask().start();
			}
		} else {
			MessageDetailFragment.messageSent = false;
			new SessionLoadTask().start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.evdavan.sdk.cache.AccountManager.getInstance().removeRefreshListener(cacheRefreshListener);
	}

	@Override
	public void onSaveTempData() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("sessionList", (ArrayList<? extends Parcelable>) personalSessions);
		ForumManager.getInstance().putBundle(SessionListFragment.class.getSimpleName(), bundle);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images load only while the list is idle; touch scrolling and flinging both turn loading
		// off, and returning to idle redraws rows with images.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			sessionAdapter.setImageEnabled(true);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			sessionAdapter.setImageEnabled(false);
			break;
		}
	}
}
