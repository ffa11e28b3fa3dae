/*
 * A title bar view that inflates its own layout into itself and fills its annotated child fields
 * through ViewInjector, then offers setters for the back control, middle title, right-hand control
 * and progress view. Both constructors call init, which every setter depends on, since the fields
 * are null until injection runs.
 */
package com.evdavan.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewInject;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

public class TitleLayout extends LinearLayout {

	/**
	 * Filled by ViewInjector.inject from the child whose id resource is named in the annotation.
	 */
	@ViewInject(name = "goback", type = "id")
	private TextView mTitleReturnTextView;

	@ViewInject(name = "middle", type = "id")
	private TextView mTitleMiddleTextView;

	@ViewInject(name = "right_view", type = "id")
	private TextView mTitleRightTextView;

	@ViewInject(name = "right_layout", type = "id")
	private ViewGroup mTitleRightLayout;

	@ViewInject(name = "refresh", type = "id")
	private ViewProgress mTitleProgressView;

	private Context mContext;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's children go under this LinearLayout, and inflate
		// returns this view, which inject then searches.
		View rootView = inflater.inflate(ResourceHelper.getResourceId(mContext,
				"pay_top_layout", "layout"), this, true);
		ViewInjector.inject(this, rootView);
	}

	public void hiddenMiddleProgressView() {
		// INVISIBLE keeps the view's space, so the title does not shift.
		mTitleProgressView.setVisibility(View.INVISIBLE);
	}

	/**
	 * the return title's click listener
	 */
	public void setReturnListener(OnClickListener l) {
		// A null listener hides the back control instead of clearing its listener.
		if (l != null) {
			mTitleReturnTextView.setOnClickListener(l);
		} else {
			mTitleReturnTextView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * the return title's image resource
	 */
	public void setReturnTextViewDrawable(int resourceDrawable) {
		mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(
				resourceDrawable, 0, 0, 0);
	}

	/**
	 * the return title's text
	 */
	public void setReturnTextViewText(String text) {
		mTitleReturnTextView.setText(text);
	}

	/**
	 * the right title's click listener
	 */
	public void setRightListener(OnClickListener l) {
		// The right layout becomes visible even when the listener is null.
		mTitleRightLayout.setVisibility(View.VISIBLE);
		mTitleRightLayout.setOnClickListener(l);
	}

	/**
	 * the right title's string content
	 */
	public void setRightText(String rightStr) {
		// Clears any image set by setRightTextViewDrawable, so text and image do not overlap.
		mTitleRightTextView.setBackgroundDrawable(null);
		mTitleRightTextView.setText(rightStr);
	}

	/**
	 * the right title's image resource
	 */
	public void setRightTextViewDrawable(int resourceId) {
		// Sets the background rather than a compound drawable, so existing text stays on top of
		// it.
		mTitleRightTextView.setBackgroundResource(resourceId);
	}

	/**
	 * the close button's click listener; the right view shows the close word
	 */
	public void setDeleteListener(OnClickListener l) {
		// Calling setRightText first means the text is in place when setRightListener makes the
		// layout visible.
		setRightText("关闭");
		setRightListener(l);
	}

	/**
	 * the title middle string
	 */
	public void setTitle(String title) {
		mTitleMiddleTextView.setText(title);
	}

	/**
	 * show the middle progress view
	 */
	public void showMiddleProgressView(String content) {
		// Makes the view visible again after hiddenMiddleProgressView.
		mTitleProgressView.setVisibility(View.VISIBLE);
	}
}
