/*
 * Shows one month of the class schedule in a grid and keeps it in step with the network and with
 * app broadcasts. The argument is a count of months from January of ConstantCalendar.MIN_YEAR.
 * onActivityCreated turns it into a calendar, builds the grid adapter over flagList and loads that
 * month. Loading either reads a saved response when offline or posts a request when online; each
 * path that gets data replaces the contents of flagList and notifies the adapter. A receiver,
 * registered in onCreate and unregistered in onDestroy, either removes one course from flagList or
 * reloads the month. flagList is shared by the loaders, the receiver and the adapter.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantCalendar;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.ClassScheduleInfo;
import com.calbenor.model.ClassScheduleItemInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.CalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarPagerFragment extends Fragment {
    /**
     * Bundle key under which create stores the month index.
     */
    public static final String WEEK_INDEX = "weekIndex";

    private Calendar date;
    public int week;
    private List<ClassScheduleInfo> flagList = new ArrayList<ClassScheduleInfo>();
    private View rootView;
    private int mMonthIndex;

    private GridView mGridView;
    private CalendarAdapter mCalendarAdapter;
    private UpdateCourseBR mUpdateCourseBR;

    /**
     * Stays -1 until a request is posted. A request is posted only when online with a session key.
     */
    private int taskId = -1;

    /**
     * monthIndex counts months the same way as the position formula in ClassScheduleFragment:
     * (year - MIN_YEAR) * 12 plus the zero-based month.
     */
    public static CalendarPagerFragment create(int monthIndex) {
        CalendarPagerFragment fragment = new CalendarPagerFragment();
        Bundle args = new Bundle();
        args.putInt(WEEK_INDEX, monthIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMonthIndex = getArguments().getInt(WEEK_INDEX);

        // The receiver is registered on the activity and removed only in onDestroy, so it lasts as
        // long as this fragment instance, not just its view.
        mUpdateCourseBR = new UpdateCourseBR();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update_first_ui");
        filter.addAction("com.update.classScheduleStatus");
        filter.addAction("com.reset.classScheduleStatus");
        getActivity().registerReceiver(mUpdateCourseBR, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts at January 1 of MIN_YEAR and adds the index as months. Calendar carries months
        // over into years, so index 14 lands on March 1 of MIN_YEAR + 1.
        date = new GregorianCalendar(ConstantCalendar.MIN_YEAR,0,1);
        date.add(Calendar.MONTH,mMonthIndex);
        // The adapter must exist before loading, because both load paths call notifyDataSetChanged
        // on it.
        intidata();
        String startDate = getStartDate();
        getThisMonthCourse(startDate);
    }

    /**
     * Builds the month key as the year followed by UtilComm.zeroPadding of the 1-based month
     * (Calendar.MONTH counts from 0). The same key names the request and the saved file.
     */
    public String getStartDate(){
        StringBuffer sb = new StringBuffer();
        sb.append(date.get(Calendar.YEAR));
        sb.append(UtilComm.zeroPadding(date.get(Calendar.MONTH)+1));
        return sb.toString();
    }

    /**
     * 获取本月的课程
     */
    private void getThisMonthCourse(final String startDate) {
        // Offline, the last saved response for this month is shown instead; like the online path,
        // it replaces the entries.
        if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
            String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH + startDate);
            // If nothing is read back, the current entries are left as they are.
            if (!TextUtils.isEmpty(resulteStr)) {
                List<ClassScheduleInfo> tempList = ParseCourseData.parseClassSchedule(resulteStr);
                // The list is cleared and refilled in place rather than reassigned, because this
                // is the list object given to CalendarAdapter.
                flagList.clear();
                flagList.addAll(tempList);
                mCalendarAdapter.notifyDataSetChanged();
            }
        } else {
            // Without a session key, no request is sent and taskId keeps its earlier value.
            if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
                taskId = RequestBeanCourse.doPostMyCourse(startDate, true, new ResponseCallBack() {
                    @Override
                    public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {

                        // The list change and the adapter notification are posted to the UI
                        // thread, where adapter updates must happen, whatever thread delivers the
                        // callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw response is written under the month key before it is
                                // parsed.
                                UtilRes.writeFileToSD(responseInfo.getResult(), startDate);
                                List<ClassScheduleInfo> tempList = ParseCourseData.parseClassSchedule(responseInfo.getResult());
                                flagList.clear();
                                flagList.addAll(tempList);
                                mCalendarAdapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure only shows the message; flagList keeps its previous
                                // entries.
                                UtilComm.showToast(getActivity(), responseInfo.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onCanceled(int nTaskId) {

                    }

                    @Override
                    public void progress(String progressMessage) {

                    }

                });
            }
        }
    }

    /**
     * 初始化gridview
     */
    private void intidata() {
        mCalendarAdapter = new CalendarAdapter(getActivity(), getResources(),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH),flagList);
        mGridView.setAdapter(mCalendarAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        date = null;
        // Cancels the month's request, so its callbacks do not reach this detached page.
        HttpRequestManager.cancelRequest(taskId);
        // Pairs with the registerReceiver call in onCreate, so getActivity() must still return the
        // activity at this point.
        getActivity().unregisterReceiver(mUpdateCourseBR);
        mUpdateCourseBR = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_calendar_table, null);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        return rootView;
    }

    class UpdateCourseBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the slot whose timeSet equals the broadcast's timeSet, then the course in it
            // with the broadcast's classId. If the slot holds several courses, only that course is
            // removed; if it is the only course, the whole slot is dropped. Only the first match
            // is handled, and the method returns at once, so neither loop continues over the
            // shortened lists.
            if (intent.getAction().equals("com.update.classScheduleStatus")) {
                Bundle mBundle = intent.getExtras();
                // Bundle.getInt gives 0 when the extra is absent.
                int classId = mBundle.getInt("classId");
                String timeSet = mBundle.getString("timeSet");
                int size = flagList.size();
                for(int i = 0; i < size; i++){
                   ClassScheduleInfo mClassScheduleInfo = flagList.get(i);
                    if(mClassScheduleInfo.timeSet.equals(timeSet)){
                        int courseSize = mClassScheduleInfo.courseList.size();
                        for(int j = 0;j < courseSize; j++){
                            ClassScheduleItemInfo mClassScheduleItemInfo = mClassScheduleInfo.courseList.get(j);
                            if(mClassScheduleItemInfo.classId == classId){
                                if(courseSize > 1) {
                                    flagList.get(i).courseList.remove(j);
                                }
                                else
                                    flagList.remove(i);
                                mCalendarAdapter.notifyDataSetChanged();
                                return ;
                            }
                        }
                    }
                }
            }

            // Both of the remaining actions reload the whole month, which replaces any entries
            // removed locally.
            if(intent.getAction().equals("com.reset.classScheduleStatus")){
                String startDate = getStartDate();
                getThisMonthCourse(startDate);
            }

            if(intent.getAction().equals("com.update_first_ui")){
                String startDate = getStartDate();
                getThisMonthCourse(startDate);
            }



        }

    }

}
