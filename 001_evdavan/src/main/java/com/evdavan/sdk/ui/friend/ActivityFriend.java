/*
 * Hosts one fragment picked by the caller: createIntent stores the fragment class in the intent,
 * readIntentExtras reads it back and copies extras into fragmentArgs, and showFragment adds that
 * class with those arguments. Only FriendRequestPage and ExtraGameFragment get extra arguments.
 * The class is also saved to and restored from the instance state under the same key.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.game.ExtraGameFragment;

public class ActivityFriend extends BaseActivity {

	private Class<? extends Fragment> fragmentClass;

	private Bundle fragmentArgs = new Bundle();

	/**
	 * Builds the intent for this activity. The fragment class travels as a Serializable extra
	 * under "fragmentTag", the same key readIntentExtras and the saved state read.
	 */
	public static Intent createIntent(Context context,
			Class<? extends Fragment> fragmentClass) {
		Intent intent = new Intent(context, ActivityFriend.class);
		intent.putExtra("fragmentTag", fragmentClass);
		return intent;
	}

	@Override
	protected final void showFragment() {
		addFragment(fragmentClass, fragmentArgs);
	}

	@Override
	protected final void readIntentExtras(Intent intent) {
		// The cast is unchecked. If the extra is missing, fragmentClass is null, neither branch
		// below matches, and fragmentArgs stays empty.
		fragmentClass = (Class<? extends Fragment>) intent
				.getSerializableExtra("fragmentTag");
		if (FriendRequestPage.class == fragmentClass) {
			// Missing extras fall back to defaults: targetUserId becomes 0, friendSource becomes
			// -1, and the transparency flag becomes false.
			fragmentArgs.putLong("targetUserId",
					intent.getLongExtra("targetUserId", 0));
			fragmentArgs.putInt("friendSource",
					intent.getIntExtra("friendSource", -1));
			fragmentArgs.putBoolean("isSettingActivityTransparent",
					intent.getBooleanExtra("isSettingActivityTransparent",
							false));
		}
		if (ExtraGameFragment.class == fragmentClass) {
			fragmentArgs.putParcelable("extraGame",
					intent.getParcelableExtra("extraGame"));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fragmentClass = (Class<? extends Fragment>) savedInstanceState
				.getSerializable("fragmentTag");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("fragmentTag", fragmentClass);
	}
}
