/*
 * Pages a calendar one month per page, each page's fragment created from its position.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calbenor.constants.ConstantCalendar;
import com.calbenor.fragment.CalendarPagerFragment;

import java.util.Calendar;

/**
 * 按月分页的课程日历，第0页为2015年1月，最后一页为明年12月
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return CalendarPagerFragment.create(position);
	}

	@Override
	public int getCount() {
		// Counts whole years from MIN_YEAR through next year; e.g. if the current year is MIN_YEAR
		// + 3, that is (3 + 2) * 12 = 60 pages. The count follows the clock at each call.
		return (Calendar.getInstance().get(Calendar.YEAR) + 2 - ConstantCalendar.MIN_YEAR) * 12;
	}
}
