/*
 * Hosts the month pager of class schedules, with a header label and previous and next buttons. The
 * pager opens on the current month, whose position counts months from January of
 * ConstantCalendar.MIN_YEAR. Each page change, by swipe or by button, moves a shared calendar by
 * one month and rewrites the label from it. The view is built once and reused, so later
 * onCreateView calls only detach it from any old parent.
 */
package com.calbenor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.constants.ConstantCalendar;
import com.calbenor.view.adapter.CalendarPagerAdapter;

import java.util.Calendar;

public class ClassScheduleFragment extends Fragment {
    private ImageView lastWeekIv;//左切
    private ImageView nextWeekIv;//右切
    private ViewPager mViewpager;
    private TextView dateTv;

    // 保存当前时间
    private Calendar currentCalendar;


    private PagerAdapter mPagerAdapter;//CalendarPagerAdapter

    /**
     * Page index of the month shown. The button handlers update it before setCurrentItem, so
     * onPageSelected then sees no change.
     */
    public int mPosition = 0;
    private Calendar timeCalendar;
    private View rootView;
    /**
     * Month step for the next label update: 0 at start, then -1 or +1.
     */
    private int addMonth = 0;

    public static ClassScheduleFragment getInstance() {
        ClassScheduleFragment instance = new ClassScheduleFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, data and listeners are set up only on the first call; later calls return the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_curriculum_layout,null);
            initView();
            initData();
            setListener();
        }
        
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        
        return rootView;
    }

    /**
     * @Description: 初始化控件
     */
    private void initView() {
        mViewpager = (ViewPager) rootView.findViewById(R.id.view_pager);
        dateTv = (TextView) rootView.findViewById(R.id.date_tv);
        lastWeekIv = (ImageView) rootView.findViewById(R.id.last_week_iv);
        nextWeekIv = (ImageView) rootView.findViewById(R.id.next_week_iv);
        mViewpager.setFocusableInTouchMode(false);
        mViewpager.setFocusable(false);
    }

    /**
     * @Description: 初始化数据
     */
    private void initData() {
        currentCalendar = Calendar.getInstance();
        mPagerAdapter = new CalendarPagerAdapter(getActivity().getSupportFragmentManager());
        // timeCalendar is the same object as currentCalendar, so getDateInterval moves both.
        timeCalendar = currentCalendar;
        // A step of 0 leaves the calendar on the current month for the first label.
        dateTv.setText(getDateInterval(addMonth));
        mViewpager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive.
        mViewpager.setOffscreenPageLimit(1);
        getPosition();
        mViewpager.setCurrentItem(mPosition);
    }

    /**
     * @Description: 获取ViewPager页的位置
     */
    private void getPosition() {
        int year = currentCalendar.get(Calendar.YEAR);
        // Zero-based count of months since January of MIN_YEAR. March, two years after MIN_YEAR,
        // gives 2*12 + 2 = 26.
        mPosition = (year - ConstantCalendar.MIN_YEAR) * 12 + currentCalendar.get(Calendar.MONTH);
    }

    private void setListener() {
        mViewpager.setOnPageChangeListener(new simplePageChangeListener());

        lastWeekIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bounded at page 0. mPosition changes before setCurrentItem, so onPageSelected
                // finds it equal to the new position and does not move the label a second time.
                if (mPosition > 0) {
                    mPosition--;
                    mViewpager.setCurrentItem(mPosition);
                    addMonth = -1;
                    dateTv.setText(getDateInterval(addMonth));
                }
            }
        });
        nextWeekIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bounded at the adapter's last page, with the same ordering as the previous
                // button.
                if (mPosition < mPagerAdapter.getCount() - 1) {
                    mPosition++;
                    mViewpager.setCurrentItem(mPosition);
                    addMonth = 1;
                    dateTv.setText(getDateInterval(addMonth));
                }
            }
        });
    }


    /**
     * Moves timeCalendar by addMonth and formats it as the year followed by 年 and the 1-based
     * month followed by 月. For example, Calendar month 2 prints as 3月.
     */
    private String getDateInterval(int addMonth) {
        StringBuffer sb = new StringBuffer();
        timeCalendar.add(Calendar.MONTH, addMonth);
        sb.append(timeCalendar.get(Calendar.YEAR) + "年" + (timeCalendar.get(Calendar.MONTH) + 1) + "月");
        return sb.toString();
    }

    private class simplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mPagerAdapter.getItemPosition(position);
            // A swipe arrives here with the old mPosition still set, so the direction of the
            // change picks the step. Reselecting the same page leaves the label alone.
            if (mPosition > position) {
                addMonth = -1;
            } else if (mPosition < position) {
                addMonth = 1;
            }
            if (mPosition != position) {
                dateTv.setText(getDateInterval(addMonth));
            }
            mPosition = position;
        }
    }

}
