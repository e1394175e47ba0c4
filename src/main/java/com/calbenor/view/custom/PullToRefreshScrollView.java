/*
 * Adapts pull-to-refresh to a ScrollView, judging top and bottom from its scroll offset and the
 * height of its first child. Scroll loading is checked on each downward scroll change.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可上下拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 只在向下滚动时判断，内容变短引起的回弹不触发加载
				if (scrollY > oldScrollY) {
					onRefreshableScrolled();
				}
			}
		});
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Only an offset of exactly 0 allows a downward pull.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// E.g. a 1500 px child in a 600 px view is at bottom from offset 900; with no child the
		// view always counts as at bottom.
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
