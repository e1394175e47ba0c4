/*
 * Feeds a two-page ViewPager, with one week of AdjustCoursePagerFragment on each page. The
 * constructor keeps the yyMMdd date string, the unavailable times and the state, then computes the
 * first page's midnight start once into classStartTime. getItem shifts that start by whole weeks
 * and passes all the values to the fragment factory.
 */
package com.calbenor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.calbenor.fragment.AdjustCoursePagerFragment;
import com.calbenor.uitl.UtilDate;

import java.util.Calendar;
import java.util.List;

/**
 * 调课Viewpager适配器
 * 
 */
public class AdjustCoursePagerAdapter extends FragmentStatePagerAdapter {
	private String mTimeSet = "";
	private long classStartTime = 0;
	private int mState = 0;
	private List<String> mUselessTimeList;
	
	/**
	 * 调课Viewpager适配器构造方法
	 * @param fm				Activity的Fragment管理器
	 * @param mTimeSet          字符串格式的年月日（yyMMdd）
	 * @param mUselessTimeList  不可用的时间
	 * @param mState			状态
	 */
	public AdjustCoursePagerAdapter(FragmentManager fm,String mTimeSet,List<String> mUselessTimeList,int mState) {
		super(fm);
		this.mTimeSet = mTimeSet;
		this.mUselessTimeList = mUselessTimeList;
		this.mState = mState;
		getClassStartTime();
	}
	@Override
	public Fragment getItem(int position) {  
		// Page 0 starts at classStartTime and page 1 seven days later (7*24*3600*1000 ms), and
		// both pages get the same date string, list and state.
		Fragment fragment = AdjustCoursePagerFragment.create(classStartTime + position * 7 * 24 * 3600 * 1000,mTimeSet,mUselessTimeList,mState);
		return fragment;
	}
	@Override
	public int getCount() {
		return 2;//两周，每页一周
	}
	
	/**
	 * 计算第一页的起始日期
	 */
	private void getClassStartTime(){
		if(!TextUtils.isEmpty(mTimeSet)){
			// mTimeSet is read as yyMMdd with "20" before the year, and Integer.valueOf drops
			// leading zeros before the parts are re-joined for the yyyy-MM-dd parse. The result is
			// multiplied by 1000, so it is taken as seconds.
			int year = Integer.valueOf("20" + mTimeSet.substring(0, 2));
			int month = Integer.valueOf(mTimeSet.substring(2, 4));
			int day = Integer.valueOf(mTimeSet.substring(4, 6));
			String dateStr = year + "-" + month + "-" + day;
			long dateLong = UtilDate.strToLong(dateStr, "yyyy-MM-dd");
			classStartTime = getTimeMillis(dateLong * 1000);
			
			// If the class day is six or more days after today's midnight, paging starts six days
			// before it, so the class day is the seventh. Otherwise paging starts tomorrow, or the
			// day after once the hour is 18 or later.
			if ((classStartTime - getTimeMillis(System.currentTimeMillis()))>=6*24*3600*1000) {
				classStartTime = classStartTime-6*24*3600*1000;//往前推6天
			}else {
				Calendar startClassScheduleTime = Calendar.getInstance();
				int nowHours = startClassScheduleTime.get(Calendar.HOUR_OF_DAY);
				if (nowHours>=18) {
					classStartTime = getTimeMillis(System.currentTimeMillis())+2*24*3600*1000;
				}else {
					classStartTime = getTimeMillis(System.currentTimeMillis())+24*3600*1000;
				}
			}
		}else {
			// With an empty date string, the first page starts today.
			classStartTime = getTimeMillis(System.currentTimeMillis());//当天
		}
		
	}

	
	/**
	 * 获取去掉时分秒的时间
	 * @param time
	 * @return
	 */

	private long getTimeMillis(long time){
		// Sets hour, minute and second to zero in the default time zone and keeps the date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}
}
