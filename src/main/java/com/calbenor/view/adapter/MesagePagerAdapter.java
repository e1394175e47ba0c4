/*
 * Pages over a caller-held fragment list with a state-saving pager adapter.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 消息Tab的页：最近会话与联系人。页的列表由调用方持有，重建后 notifyDataSetChanged 换上新页
 */
public class MesagePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mList;

    public MesagePagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged drop and rebuild all pages, so
        // fragments newly put into the list are shown instead of the old ones kept by position.
        return POSITION_NONE;
    }
}
