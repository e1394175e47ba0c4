/*
 * Serves pages from the fragment list the caller passes in, keeping that list object, so its
 * current size sets the page count.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按给定的Fragment列表分页的适配器
 */
public class FragmentAdapater extends FragmentPagerAdapter {

	private final List<Fragment> mList;

	public FragmentAdapater(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
