/*
 * Binds system and personal sessions to rows of a list view, reusing recycled rows through a view
 * holder whose fields are filled by annotation-driven injection. Each row shows a head image, a
 * title, and the time and text of the session's representative message. It also shows a
 * new-message badge. Image loading can be switched off while the list scrolls.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SessionListAdapter extends BaseAdapter {

	/**
	 * One formatter is shared by every row, and message creation times are formatted as epoch
	 * milliseconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean imageEnabled = true;

	/**
	 * The holder is stored on each inflated row through setTag, and ViewInjector fills each
	 * annotated field by looking up the named id resource inside that row.
	 */
	private static final class ViewHolder {
		@ViewInject(name = "lib_message_new", type = "id")
		private ImageView newBadge;
		@ViewInject(name = "lib_message_head", type = "id")
		private ImageView headImage;
		@ViewInject(name = "lib_message_author", type = "id")
		private TextView authorText;
		@ViewInject(name = "lib_message_date", type = "id")
		private TextView dateText;
		@ViewInject(name = "lib_message_content", type = "id")
		private TextView contentText;

		private ViewHolder() {
		}
	}

	private List<ISession> sessions = new ArrayList<ISession>();
	private Context context;

	public SessionListAdapter(Context context, List<ISession> sessions) {
		this.context = context;
		replaceSessions(sessions);
	}

	/**
	 * Copies the elements instead of keeping the caller's list, so later changes to the caller's
	 * list reach the rows only through updateSessions.
	 */
	private void replaceSessions(List<ISession> infos) {
		sessions.clear();
		sessions.addAll(infos);
	}

	public void updateSessions(List<ISession> infos) {
		replaceSessions(infos);
		notifyDataSetChanged();
	}

	/**
	 * Only enabling triggers a redraw: rows bound while images were disabled have blank heads and
	 * get their images once scrolling stops.
	 */
	public void setImageEnabled(boolean enabled) {
		imageEnabled = enabled;
		if (imageEnabled)
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder attached; otherwise the earlier holder is reused.
		if (convertView == null) {
			// 第一次初始化的时候
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getResourceId(context, "lib_item_session_list", "layout"), null);
			ViewHolder holder = new ViewHolder();

			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		}

		ISession session = sessions.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Clears the recycled bitmap first so a row never shows the previous session's head while
		// loading or when loading is disabled.
		holder.headImage.setImageBitmap(null);
		if (imageEnabled) {
			ImageLoader.getInstance(context).display(holder.headImage, session.getToUserHead());
		}

		if (session.isSystemSession()) {
			holder.authorText.setText(((SystemSession) session).getSessionTitle());
			holder.authorText.setTextColor(Color.RED);
			holder.contentText.setTextColor(Color.RED);
		} else {
			holder.authorText.setText(((Session) session).getToUserName());
			holder.authorText.setTextColor(Color.parseColor("#242424"));
			holder.contentText.setTextColor(Color.parseColor("#5a5a5a"));
		}

		// The paint belongs to this TextView, so bold is set in both branches; otherwise a
		// recycled row would stay bold.
		TextPaint tp = holder.authorText.getPaint();
		if (session.isHasNewMessage()) {
			tp.setFakeBoldText(true);
			holder.newBadge.setVisibility(ImageView.VISIBLE);
		} else {
			tp.setFakeBoldText(false);
			holder.newBadge.setVisibility(ImageView.INVISIBLE);
		}

		// A system session is represented by the first entry of its message list, which must hold
		// at least one message; a personal session is represented by its last message, which may
		// be null.
		IMessage message = null;
		if (session.isSystemSession()) {
			SystemSession sysSession = (SystemSession) session;
			message = sysSession.getSysMessageList().get(0);
		} else {
			Session userSession = (Session) session;
			message = userSession.getLastMessage();
		}

		if (message != null) {
			Date date = new Date();
			date.setTime(message.getCreateTime());
			holder.dateText.setText(dateFormat.format(date));
			if (session.isSystemSession()) {
				holder.contentText.setText(((SystemMessage) message).getTitle());
			} else {
				holder.contentText.setText(message.getMessage());

			}
		} else {
			// Clears text left over from a recycled row when the session has no message.
			holder.dateText.setText("");
			holder.contentText.setText("");
		}
		return convertView;
	}
}
