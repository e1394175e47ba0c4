/*
 * Shows a weekly class schedule: a ViewPager with one page per week, two arrow buttons that step
 * one week back or forward, and a label that names the week's starting Sunday and its week of the
 * year. initData counts whole weeks from a fixed start Sunday to choose the opening page. The
 * pager position mPosition and the Calendar timeCalendar must move together. Every page change,
 * whether by arrow or by swipe, shifts timeCalendar by seven days and rebuilds the label through
 * getDateInterval.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantCalendar;
import com.calbenor.view.adapter.CalendarPagerAdapter;
import com.calbenor.view.custom.TitleBar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Description: 我的课程表.
 */
public class MyCurriculumActivity extends BaseActivity {
    private ViewPager mViewpager;
    private TextView dateTv;
    private ImageView lastWeekIv;
    private ImageView nextWeekIv;
    private PagerAdapter mPagerAdapter;
    private TitleBar mTitleBar;

    // fragment移动的位置
    public int mPosition = 0;
    /**
     * Day step passed to getDateInterval for the latest page change: -7 for one week back, 7 for
     * one week forward.
     */
    private int addDay = 0;
    private Calendar currentCalendar;
    /**
     * After initData this refers to the same Calendar object as currentCalendar, so every
     * getDateInterval call moves both. It points at the Saturday that ends the week shown.
     */
    private Calendar timeCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_curriculum_layout);
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        mViewpager = (ViewPager) findViewById(R.id.view_pager);
        dateTv = (TextView) findViewById(R.id.date_tv);
        lastWeekIv = (ImageView) findViewById(R.id.last_week_iv);
        nextWeekIv = (ImageView) findViewById(R.id.next_week_iv);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    private void initData() {
        mPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mPagerAdapter);
        mViewpager.setOnPageChangeListener(new simplePageChangeListener());
        currentCalendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so offset is 0 to -6 and rolls the
        // date back to this week's Sunday. For example, on a Wednesday (4) offset is -3.
        int offset = Calendar.SUNDAY - currentCalendar.get(Calendar.DAY_OF_WEEK);
        currentCalendar.add(Calendar.DATE, offset);
        // The label call below passes SATURDAY - 1 = 6, which moves timeCalendar from Sunday to
        // Saturday. getDateInterval then subtracts six days, so the first label shows the Sunday
        // while timeCalendar stays on Saturday for later ±7 steps.
        timeCalendar = currentCalendar;
        // 获取当前日期的周位置
        int weekIndx = getWeekCount(currentCalendar);
        // 显示起止时间段
        dateTv.setText(getDateInterval(Calendar.SATURDAY - 1));
        // mPosition is set before setCurrentItem so that onPageSelected, which is already
        // attached, finds no change and does not shift the label a second time.
        mPosition = weekIndx;
        mViewpager.setCurrentItem(mPosition);

        mTitleBar.setTitle(getString(R.string.class_schedule));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPagerAdapter = null;
    }

    private void setListener() {
        lastWeekIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mPosition is moved before setCurrentItem so the page listener sees no difference
                // and leaves the label to this handler, which steps it exactly once.
                if (mPosition > 0) {
                    mPosition--;
                    mViewpager.setCurrentItem(mPosition);
                    addDay = -7;
                    dateTv.setText(getDateInterval(addDay));
                }
            }
        });

        nextWeekIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getCount() - 1 is the last page index, so on the last page the click does
                // nothing.
                if (mPosition < mPagerAdapter.getCount() - 1) {
                    mPosition++;
                    mViewpager.setCurrentItem(mPosition);
                    addDay = 7;
                    dateTv.setText(getDateInterval(addDay));
                }
            }
        });
        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * @param currentDate
     *            当前日期
     * @return 自2015年1月1日所在周起的周数
     */
    private int getWeekCount(Calendar currentDate) {
        // ConstantCalendar.MIN_YEAR marks page 0. Its January 1, rolled back to the preceding
        // Sunday, is the start of week 0.
        Calendar startDate = new GregorianCalendar(ConstantCalendar.MIN_YEAR, Calendar.JANUARY, 1);
        // 以周日为一周的开始
        int offset = Calendar.SUNDAY - startDate.get(Calendar.DAY_OF_WEEK);
        startDate.add(Calendar.DATE, offset);
        // 获取当前日期和起始日期的天数差
        long l = (currentDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        int dayCount = (int) l;
        return (dayCount / 7);
    }

    /**
     * @param addDay
     *            上一周为-7，下一周为7
     * @return
     */
    private String getDateInterval(int addDay) {
        StringBuffer sb = new StringBuffer();
        // 以当前的日子为参照
        timeCalendar.add(Calendar.DATE, addDay);
        Calendar tempCalendar = new GregorianCalendar();
        // 当前时间减去六天的时间518400000毫秒
        tempCalendar.setTimeInMillis(timeCalendar.getTimeInMillis() - 518400000L);
        // MONTH is zero-based, hence the + 1; for example, month 2 prints as 3. No zero padding is
        // added.
        sb.append(tempCalendar.get(Calendar.YEAR) + "-" + (tempCalendar.get(Calendar.MONTH) + 1) + "-"
                + tempCalendar.get(Calendar.DATE));
        sb.append(",");
        // WEEK_OF_YEAR follows the default locale's first-day-of-week and minimal-days rules, and
        // it is read from the Sunday, not from the Saturday.
        sb.append(" 第" + tempCalendar.get(Calendar.WEEK_OF_YEAR) + "周");
        return sb.toString();
    }

    private class simplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Direction comes from comparing against the last known position. A selection equal to
            // mPosition, as after an arrow click or the initial setCurrentItem, changes nothing.
            if (mPosition > position) {
                addDay = -7;
            } else if (mPosition < position) {
                addDay = 7;
            }
            if (mPosition != position) {
                dateTv.setText(getDateInterval(addDay));
            }
            mPosition = position;
        }
    }
}
