/*
 * Shows one timetable page used when moving a class. The arguments carry a week-start time, the
 * class's time-set string, a list of other time-set strings and a state code. These become a list
 * of CoursePageInfo entries that is handed to AdjustCourseView. Arguments are read in onCreate and
 * views are bound in onCreateView. Only onActivityCreated, which runs after both, builds the week
 * calendar and calls setData.
 */
package com.calbenor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.calbenor.R;
import com.calbenor.model.CoursePageInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.custom.AdjustCourseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdjustCoursePagerFragment extends Fragment {
    public static final String STATE = "state";
    /**
     * 本周第一天的日期
     */
    public static final String TIME_STAMP = "timeStamp";
    public static final String TIME_SET = "timeSet";
    public static final String USELESS_TIME = "uselessTime";

    /**
     * 课程表主体
     */
    private AdjustCourseView mCourseLayout;
    /**
     * loading加载进度
     */
    private ProgressBar mProgressBar;
    private ScrollView mScrollView;

    private Calendar date;
    long firstDayMillis;

    private List<CoursePageInfo> flagList = new ArrayList<CoursePageInfo>();
    private View rootView;

    private String mTimeSet;
    private List<String> mUselessTimeList;

    private int mState = 0;

    private CoursePageInfo info;

    /**
     * Packs the arguments into the bundle that onCreate reads back. uselessTimeList must be an
     * ArrayList at runtime, because it is cast to one for putStringArrayList.
     */
    public static AdjustCoursePagerFragment create(long timeStamp, String timeSet, List<String> uselessTimeList,
            int state) {
        AdjustCoursePagerFragment fragment = new AdjustCoursePagerFragment();
        Bundle args = new Bundle();
        args.putInt(STATE, state);
        args.putLong(TIME_STAMP, timeStamp);
        args.putString(TIME_SET, timeSet);
        args.putStringArrayList(USELESS_TIME, (ArrayList<String>) uselessTimeList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstDayMillis = getArguments().getLong(TIME_STAMP);
        mTimeSet = getArguments().getString(TIME_SET);
        mUselessTimeList = getArguments().getStringArrayList(USELESS_TIME);
        mState = getArguments().getInt(STATE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        date = Calendar.getInstance();
        date.setTimeInMillis(firstDayMillis);
        // setData below runs synchronously on this thread, so the progress bar is hidden straight
        // away.
        mProgressBar.setVisibility(View.GONE);
        setData();
    }

    /**
     * @Description: 设置数据
     */
    private void setData() {


        Calendar calendar = Calendar.getInstance();

        // With an empty time set, nothing is passed to the course view.
        if (!TextUtils.isEmpty(mTimeSet)) {
            // The time set is read by position. Characters 0-1 are a two-digit year prefixed with
            // "20", 2-3 are the month, 4-5 are the day, and everything from index 10 on is the
            // class length. For example, "170315083045" gives 2017, 3, 15 and 45.
            int year = Integer.valueOf("20" + mTimeSet.substring(0, 2));
            int month = Integer.valueOf(mTimeSet.substring(2, 4));
            int day = Integer.valueOf(mTimeSet.substring(4, 6));
            int classLength = Integer.valueOf(mTimeSet.substring(10));

            // The result of UtilDate.strToLong is multiplied by 1000, so it is taken as seconds.
            // The three set calls then move the time to midnight of the class's day.
            calendar.setTimeInMillis(
                    (UtilDate.strToLong(year + "-" + month + "-" + day, "yyyy-MM-dd")) * 1000L);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Passes the week start built in onActivityCreated, the class's day at midnight and
            // the class length parsed above.
            mCourseLayout.setWeekIndex(date.getTimeInMillis(), calendar.getTimeInMillis(), classLength);

            // mUselessTimeList must be non-null whenever mTimeSet is non-empty. mState 1 gives
            // each entry state 7, and 2 and 3 both give state 6. Any other value leaves the
            // entry's state unset.
            for (int i = 0; i < mUselessTimeList.size(); i++) {
                info = new CoursePageInfo();
                if (mState == 1) {
                    info.setState(7);
                } else if (mState == 2) {
                    info.setState(6);
                } else if (mState == 3) {
                    info.setState(6);
                }
                info.setTimeSet(mUselessTimeList.get(i));
                flagList.add(info);
            }

            // The class's own slot is appended after every other entry, so it is always last in
            // the list the view receives.
            info = new CoursePageInfo();
            info.setState(2);//原来上课时间段的课程
            info.setTimeSet(mTimeSet);

            flagList.add(info);
            // The scroll view is handed over together with the entries and mState.
            mCourseLayout.setData(flagList, mState, mScrollView);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        date = null;
        mCourseLayout = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's size params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.adjust_course_table, null);

        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mCourseLayout = (AdjustCourseView) rootView.findViewById(R.id.course_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        return rootView;
    }

    /**
     * 根据上课时间设置相应的时间段
     */
    private int getScheculeLocation(String teachingTime) {
        // Counts minutes from 8:00, reading characters 6-7 as the hour and 8-9 as the minute, then
        // adds 30. "170315083045" gives (8-8)*60 + 30 + 30 = 60, and a 09:15 start gives 60 + 15 +
        // 30 = 105. An empty string yields 0.
        int index = 0;
        if (TextUtils.isEmpty(teachingTime)) {
            index = 0;
        } else {
            int mSTuTimeHour = Integer.valueOf(teachingTime.substring(6, 8));
            int mSTuTimeMinute = Integer.valueOf(teachingTime.substring(8, 10));
            // 以8点为起点按分钟计算偏移，再加30
            index = (mSTuTimeHour - 8) * (60) + mSTuTimeMinute + 30;

            UtilComm.log("index===" + index);
        }

        return index;
    }


}
