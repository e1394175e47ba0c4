/*
 * Vertical container for a header, the subclass's refreshable view and a footer. Negative top and
 * bottom padding hides header and footer until the container scrolls. Once a move passes the touch
 * slop, the direction is fixed: down shows the header, up the footer. The container then scrolls
 * by the finger distance over FRICTION and passes the pulled ratio to that layout. Release starts
 * a refresh or load through the listener, or scrolls back to 0. Callers end a refresh or load with
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.calbenor.view.custom.ILoadingLayout.State;

/**
 * 上下拉刷新的容器：竖直排列头部布局、可刷新的View和底部布局。头部与底部用负的padding藏在容器外，
 * 拉动时滚动整个容器把它们露出来（scrollY小于0为头部，大于0为底部）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新监听
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉松开后刷新
		 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松开或滚动到底部后加载更多
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动的阻尼：手指移动的距离除以它 */
	private static final float FRICTION = 2.5f;
	/**
	 * Milliseconds each animated scroll in smoothScrollTo takes.
	 */
	private static final int SCROLL_DURATION = 150;

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mRefreshListener;
	/**
	 * The running animation's frame task, removed before any new scroll so two animations never
	 * both move scrollY.
	 */
	private Runnable mSmoothScroll;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	/**
	 * Set once a move passes the touch slop; at most one of the two is true, and release clears
	 * both.
	 */
	private boolean mPullingDown;
	private boolean mPullingUp;
	/**
	 * Y of the last handled touch point; each pull step is measured from it and moves it forward.
	 */
	private float mLastY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
		// Height 0 with weight 1 gives the refreshable view all space left between header and
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
		// The padding equals the header and footer heights, so scrollY of minus the header height
		// shows the whole header and plus the footer height the whole footer.
		setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
	}

	/**
	 * 创建可刷新的View（构造时调用，子类字段尚未初始化）
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * 可刷新的View是否已在顶部
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的View是否已在底部
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 滚动到底部时自动加载更多
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/**
	 * 没有更多数据时底部显示“没有更多数据了”，不再加载
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// A running load keeps its refreshing footer; the new value appears when the load
		// completes through footerIdleState.
		if (mFooterLayout.getState() != State.REFRESHING) {
			mFooterLayout.setState(footerIdleState());
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 如同下拉一样开始刷新
	 * 
	 * @param smoothScroll 头部是否平滑滚出
	 * @param delayMillis 延迟的毫秒数
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// Runs on the view's UI thread after the delay; if the header is already refreshing,
		// startRefreshing does nothing.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Ignored unless the header is refreshing, so a duplicate or late call does not scroll the
		// container back.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			smoothScrollTo(0, true);
		}
	}

	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(footerIdleState());
			smoothScrollTo(0, true);
		}
	}

	/**
	 * 可刷新的View滚动后由子类调用：开启了滚动加载且已到底部时加载更多
	 */
	protected void onRefreshableScrolled() {
		// Needs scroll loading on, more data and the content at its bottom; startLoading still
		// refuses while anything is refreshing.
		if (mScrollLoadEnabled && mHasMoreData && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullingDown = mPullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// Direction is decided only after a move beyond the touch slop while nothing
			// refreshes; mLastY moves then, so the pull starts from that point.
			if (!isRefreshing() && Math.abs(dy) > mTouchSlop) {
				// A header already partly shown keeps a downward pull in either direction;
				// otherwise it needs a downward move with the content at its top.
				mPullingDown = mPullRefreshEnabled && (getScrollY() < 0 || dy > 0 && isReadyForPullDown());
				mPullingUp = !mPullingDown && mPullLoadEnabled
						&& (getScrollY() > 0 || dy < 0 && isReadyForPullUp());
				mLastY = ev.getY();
			}
			break;
		}
		// Once true, the gesture's later events go to onTouchEvent instead of the refreshable
		// view.
		return mPullingDown || mPullingUp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records the down position when a touch reaches the container directly, without
			// passing through interception first.
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullingDown || mPullingUp) {
				// E.g. a 50 px finger move scrolls the container 20 px.
				pull((ev.getY() - mLastY) / FRICTION);
				mLastY = ev.getY();
			} else {
				onInterceptTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		// Always consumes the event so the container keeps receiving the move and up events of
		// this gesture.
		return true;
	}

	private void pull(float delta) {
		removeCallbacks(mSmoothScroll);
		if (mPullingDown) {
			// Clamped at 0 so a downward pull shows only the header and moving back stops at the
			// start; the ratio passed on is the shown height over the header height.
			int y = Math.min(0, Math.round(getScrollY() - delta));
			scrollTo(0, y);
			mHeaderLayout.onPull(-y / (float) mHeaderLayout.getContentSize());
		} else {
			int y = Math.max(0, Math.round(getScrollY() - delta));
			scrollTo(0, y);
			mFooterLayout.onPull(y / (float) mFooterLayout.getContentSize());
		}
	}

	private void release() {
		if (mPullingDown || mPullingUp) {
			LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
			// Past the threshold release starts a refresh or load; otherwise the layout returns to
			// idle and scrolls back, while a layout already refreshing is left as it is.
			if (layout.getState() == State.RELEASE_TO_REFRESH) {
				if (mPullingDown) {
					startRefreshing(true);
				} else {
					startLoading();
				}
			} else if (layout.getState() != State.REFRESHING) {
				layout.setState(mPullingDown ? State.RESET : footerIdleState());
				smoothScrollTo(0, true);
			}
		}
		mPullingDown = mPullingUp = false;
	}

	private void startRefreshing(boolean smoothScroll) {
		// Unlike startLoading, this checks only the header, so a running footer load does not stop
		// it.
		if (mHeaderLayout.getState() == State.REFRESHING) {
			return;
		}
		mHeaderLayout.setState(State.REFRESHING);
		// Keeps the header fully shown while the listener works; onPullDownRefreshComplete scrolls
		// it away.
		smoothScrollTo(-mHeaderLayout.getContentSize(), smoothScroll);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		if (isRefreshing()) {
			return;
		}
		mFooterLayout.setState(State.REFRESHING);
		smoothScrollTo(mFooterLayout.getContentSize(), true);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING || mFooterLayout.getState() == State.REFRESHING;
	}

	private State footerIdleState() {
		// After the last data the footer rests on NO_MORE_DATA, which onPull ignores, so pulling
		// up only shows the message and release scrolls back without loading.
		return mHasMoreData ? State.RESET : State.NO_MORE_DATA;
	}

	/**
	 * 在SCROLL_DURATION毫秒内把容器滚动到y
	 */
	private void smoothScrollTo(final int y, boolean smoothScroll) {
		removeCallbacks(mSmoothScroll);
		if (!smoothScroll) {
			scrollTo(0, y);
			return;
		}
		final int fromY = getScrollY();
		final long start = SystemClock.uptimeMillis();
		mSmoothScroll = new Runnable() {
			@Override
			public void run() {
				// Linear progress over SCROLL_DURATION; e.g. 75 ms into a move from -60 to 0
				// scrolls to -30.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) SCROLL_DURATION);
				scrollTo(0, Math.round(fromY + (y - fromY) * t));
				if (t < 1) {
					// Reposted about every 16 ms until t reaches 1, which lands exactly on y.
					postDelayed(this, 16);
				}
			}
		};
		post(mSmoothScroll);
	}
}
