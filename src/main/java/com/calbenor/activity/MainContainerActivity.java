/*
 * Hosts the bottom tab bar and swaps one fragment per tab into the container. onCreate tags each
 * tab view with its child index, builds one FrameLayout per fragment slot, selects the home tab
 * and registers a receiver that jumps to the course tab. selectTab is the single path for both
 * clicks and broadcasts: it hides the current fragment, creates the target fragment on first use
 * or shows it again, then recolors every tab. mCurrentTab and mFragments carry state between
 * calls, so a fragment is created once and after that is only hidden and shown.
 */
package com.calbenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsAction;
import com.calbenor.fragment.ClassRoomFragment;
import com.calbenor.fragment.CourseAndClassScheduleFragment;
import com.calbenor.fragment.HomePageFragment;
import com.calbenor.fragment.MessageFragment;
import com.calbenor.fragment.MySelfFragment;

/**
 * 主界面：底部Tab切换首页、课程、学习统计、消息、我的
 */
public class MainContainerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These indices must match the order of the tab views inside tab_layout, because a click
	 * passes the view's child index as the tab number.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_COURSE = 1;
	private static final int TAB_CLASS_ROOM = 2;
	private static final int TAB_MESSAGE = 3;
	private static final int TAB_MYSELF = 4;

	private LinearLayout mTabLayout;
	private FrameLayout mContainer;
	/**
	 * Slot i holds the fragment for tab i, or null until that tab is first selected.
	 */
	private final Fragment[] mFragments = new Fragment[5];
	/**
	 * -1 means no tab has been shown yet, so the first selectTab has nothing to hide.
	 */
	private int mCurrentTab = -1;
	/** 学习统计的作业、成绩详情跳转到课程Tab */
	private final BroadcastReceiver mChangeTabBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			selectTab(TAB_COURSE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_container_layout);
		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			// This tag is the index that onClick reads back and passes to selectTab.
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
		// 每个Tab一个容器，按Tab顺序：课程Tab的子Fragment按id(data_layout，学习统计页也有)找容器时先找到自己的
		mContainer = (FrameLayout) findViewById(R.id.container_layout);
		for (int i = 0; i < mFragments.length; i++) {
			FrameLayout frame = new FrameLayout(this);
			// Each frame needs its own id so that a fragment can be added into it by id.
			frame.setId(View.generateViewId());
			mContainer.addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// Shows the home tab at start, which sets mCurrentTab to 0.
		selectTab(TAB_HOME);
		registerReceiver(mChangeTabBR, new IntentFilter(ConstantsAction.CHANGE_TAB));
	}

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(mChangeTabBR);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	/**
	 * 切换到第index个Tab，Fragment在第一次显示时创建
	 */
	private void selectTab(int index) {
		// Reselecting the current tab does nothing, so its fragment is not shown twice.
		if (index == mCurrentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null) {
			transaction.hide(mFragments[mCurrentTab]);
		}
		if (mFragments[index] == null) {
			// Example: the first tap on tab 1 creates CourseAndClassScheduleFragment and adds it
			// to the second frame; later taps only show it.
			mFragments[index] = createFragment(index);
			// createFragment returns null for indices outside 0..4; then nothing is added, yet the
			// tab is still recorded as current.
			if (mFragments[index] != null) {
				transaction.add(mContainer.getChildAt(index).getId(), mFragments[index]);
			}
		} else {
			transaction.show(mFragments[index]);
		}
		transaction.commit();
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			// Every child of tab_layout is cast to TextView; the selected one turns blue and the
			// rest turn grey.
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(getResources().getColor(i == index ? R.color.blue : R.color.grey_sub_item_text));
		}
		mCurrentTab = index;
	}

	/**
	 * 各Tab的Fragment
	 */
	private Fragment createFragment(int index) {
		switch (index) {
		case TAB_MESSAGE: return new MessageFragment();
		case TAB_HOME: return new HomePageFragment();
		case TAB_COURSE: return new CourseAndClassScheduleFragment();
		case TAB_MYSELF: return new MySelfFragment();
		case TAB_CLASS_ROOM: return new ClassRoomFragment();
		default:
			return null;
		}
	}
}
