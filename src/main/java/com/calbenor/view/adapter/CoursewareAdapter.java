/*
 * Supplies one CoursewareFragment per CourseWareInfo entry to a ViewPager, each built with the
 * same course id, date string, lesson id and full-screen flag held by the adapter. The
 * state-saving pager base class creates pages through getItem on demand and saves the state of
 * pages it destroys.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calbenor.fragment.CoursewareFragment;
import com.calbenor.model.CourseWareInfo;

import java.util.List;

public class CoursewareAdapter extends FragmentStatePagerAdapter {

    private List<CourseWareInfo> mList;
    private int mCourseId = 0;
    private int mLessonId = 0;
    private String mDateStr = "";
    private boolean mFullScreen = false;


    public CoursewareAdapter(FragmentManager fm, List<CourseWareInfo> list, int courseId, String dateStr, int lessonId, boolean screen) {
        super(fm);
        mList = list;
        mCourseId = courseId;
        mDateStr = dateStr;
        mLessonId = lessonId;
        mFullScreen = screen;
    }

    @Override
    public Fragment getItem(int position) {

        return CoursewareFragment.getInstance(mList.get(position), mCourseId, mDateStr, mLessonId, mFullScreen);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Only changes the flag passed to fragments built by later getItem calls; pages already
     * created keep the value they were given.
     */
    public void setFullScreen(boolean isFull) {
        mFullScreen = isFull;
    }
}
