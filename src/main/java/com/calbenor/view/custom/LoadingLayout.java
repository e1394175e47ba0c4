/*
 * Header or footer view for pull-to-refresh that maps each refresh state to a hint string and
 * shows the progress bar only while refreshing. The container passes the pulled ratio through
 * onPull, which switches between pull and release states. Refreshing, reset and no-more-data are
 * set directly through setState.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbenor.R;

/**
 * 上下拉刷新的头部/底部布局：提示文字、最后更新时间（仅头部）、刷新时的进度条
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final boolean mIsHeader;
	private final ProgressBar mProgressBar;
	private final TextView mHintTv;
	private final TextView mTimeTv;
	private State mState;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading_layout, this);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_progress_bar);
		mHintTv = (TextView) findViewById(R.id.pull_hint_tv);
		mTimeTv = (TextView) findViewById(R.id.pull_time_tv);
		// Starts in RESET so the hint text is set before the first pull.
		setState(State.RESET);
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
		int hint;
		switch (state) {
		case RELEASE_TO_REFRESH:
			hint = mIsHeader ? R.string.pull_to_refresh_header_ready : R.string.pull_to_refresh_footer_ready;
			break;
		case REFRESHING:
			hint = R.string.pull_to_refresh_loading;
			break;
		case NO_MORE_DATA:
			hint = R.string.pull_to_refresh_no_more_data;
			break;
		// Any other state, including RESET and PULL_TO_REFRESH, shows the idle hint for a header
		// or a footer.
		default:
			hint = mIsHeader ? R.string.pull_to_refresh_header_normal : R.string.pull_to_refresh_footer_normal;
		}
		mHintTv.setText(hint);
	}

	/**
	 * @param scrollDistance 拉动距离与布局高度之比，超过1即松开刷新
	 */
	@Override
	public void onPull(float scrollDistance) {
		// A pull never changes a running refresh or the no-more-data footer; those leave only
		// through setState.
		if (mState == State.REFRESHING || mState == State.NO_MORE_DATA) {
			return;
		}
		// E.g. a 60 px header pulled 75 px gets 1.25 and turns to release; a ratio of exactly 1
		// still shows pull.
		State state = scrollDistance > 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		// Only a change of state updates the view, so repeated move events do not reset the text
		// each time.
		if (state != mState) {
			setState(state);
		}
	}

	@Override
	public int getContentSize() {
		return getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
	}

	@Override
	public State getState() {
		return mState;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// An empty or null label hides the time row; the text is still formatted into the
		// template.
		mTimeTv.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		mTimeTv.setText(getContext().getString(R.string.pull_to_refresh_last_update, label));
	}
}
