/*
 * Builds a 42-cell month grid for a GridView and badges the days that have courses or tasks. The
 * six-argument constructor records today's date, stores the ClassScheduleInfo list and calls
 * getCalendar, which takes the leap year, month length and first weekday from SpecialCalendar.
 * getweek then fills dayNumber and sets showYear, showMonth and currentFlag. getView reads that
 * state for each cell, matches the cell's date against the list, draws a badge and attaches a
 * click that opens a course or schedule dialog.
 */
package com.calbenor.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.model.ClassScheduleInfo;
import com.calbenor.uitl.SpecialCalendar;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.dialog.CourseDetailsDialog;
import com.calbenor.view.dialog.CourseScheduleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter{
    private boolean isLeapyear = false;			//是否为闰年
    private int daysOfMonth = 0;				//某月的天数
    private int dayOfWeek = 0;					//某月第一天是星期几
    /**
     * Holds one label per cell of a 6×7 grid: a day number, "0" for a blank cell that still takes
     * space, or "00" for a cell that getView hides.
     */
    private String[] dayNumber = new String[42];//一个gridview中的日期存入此数组中
    private SpecialCalendar sc = null;			//具体某月的相关信息，月份天数，星期等
    private Resources res = null;
    private Context context;

    private String currentYear = "";	//当前年份
    private String currentMonth = "";	//当前月份
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * -1 means no cell is today; getweek sets it to the index of today's cell when the shown month
     * is the current one.
     */
    private int currentFlag = -1;	//标记当天的时候使用，也就是标记色块
    private String showYear = "";	//用于在头部显示的年份
    private String showMonth = "";//用于在头部显示的月份
    private String animalsYear = "";
    private String leapMonth = "";//闰哪一个月
    private String cyclical = "";//天干地支
    //系统当前时间
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";
    
    // 系统当前时间
	public CalendarAdapter() 
    {
			Date date = new Date();
			sysDate = sdf.format(date);  //当期日期
			sys_year = sysDate.split("-")[0];
			sys_month = sysDate.split("-")[1];
			sys_day = sysDate.split("-")[2];
    }

    public CalendarAdapter(Context context,Resources rs,int year, int month, int day,List<ClassScheduleInfo> list) 
    {
    	// this() runs first so that the sys_* fields are set before getCalendar builds the grid.
    	this();
		mList = list;
		this.context = context;
		sc = new SpecialCalendar();
		this.res = rs;
		currentYear = String.valueOf(year);
		currentMonth = String.valueOf(month);
		getCalendar(Integer.parseInt(currentYear), Integer.parseInt(currentMonth));
    }

    @Override
	public int getCount() 
    {
			// The grid always has 42 cells, whatever the month length, and getView blanks the
			// unused ones.
			return dayNumber.length;
    }

    @Override
	public Object getItem(int position) 
    {
			return position;
    }

    @Override
	public long getItemId(int position) 
    {
			return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	Holder holder = null;
    	if(convertView == null){
    		holder = new Holder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
    		holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
    		holder.timeTv = (TextView) convertView.findViewById(R.id.class_time_tv);
    		convertView.setTag(holder);
    	}else{
    		holder = (Holder) convertView.getTag();
    	}
    	// Views are recycled, so text, visibility, color and the click listener are reset here on
    	// every call before being set for this cell.
    	String d = dayNumber[position];
    	holder.timeTv.setText("");
    	convertView.setOnClickListener(null);
    	holder.dateTv.setText(d);
    	convertView.setVisibility(View.VISIBLE);
    	 // "0" cells stay in the layout but show no text, while "00" cells also set the whole cell
    	 // GONE.
    	 if(d.equals("00") || d.equals("0")){
    		if(d.equals("00")){
    			convertView.setVisibility(View.GONE);
    		}
           holder.timeTv.setVisibility(View.INVISIBLE);
           holder.dateTv.setVisibility(View.INVISIBLE);
       } else {
    	   holder.dateTv.setVisibility(View.VISIBLE);
	       holder.timeTv.setVisibility(View.INVISIBLE);//先隐藏课程/任务标签
	       
	       if(mList.size()>0){
	    	   for (int i = 0; i < mList.size(); i++) {
	    		   final int index = i;
	    		   String timeSet = mList.get(index).timeSet;
	    		   // Builds the cell's date from showYear plus the padded month and day and
	    		   // compares it with "20"+timeSet, so timeSet is expected as yyMMdd. The loop
	    		   // doesn't stop at a match, so when several entries share a date the last one
	    		   // sets the badge and the listener.
	    		   String shipedTimeSet = getShowYear()+UtilComm.zeroPadding(Integer.valueOf(getShowMonth()))+UtilComm.zeroPadding(Integer.valueOf(d));
	    		   
	    		   if(("20"+timeSet).equals(shipedTimeSet)){
	    			   holder.timeTv.setVisibility(View.VISIBLE);
	    			   if(mList.get(index).scheduleList.size()>0){
	    				   // Tasks and courses together show their combined count, tasks alone go
	    				   // to setTaskBgandText, and otherwise setBgandText draws the course
	    				   // badge.
	    				   if (mList.get(index).courseList.size()>0) {
	    					   setTAskAndCourseBg(holder.timeTv,mList.get(index).scheduleList.size()+mList.get(index).courseList.size());
						  }else {
			    			   setTaskBgandText(holder.timeTv,mList.get(index));
						}
	    			   }else{
	    				   setBgandText(holder.timeTv,mList.get(index));
	    			   }
	    			   
	    			   //点击显示当天的课程/任务
	    			   convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The sizes are read at click time from mList as it is then. Both
							// kinds, several courses, or only tasks open CourseScheduleDialog,
							// exactly one course and no task opens CourseDetailsDialog for it, and
							// neither opens nothing.
							int mCourseSize = mList.get(index).courseList.size();
	    					int mScheduleSize = mList.get(index).scheduleList.size();
	    					
	    					//既有课程也有任务
	    					if (mCourseSize>0&&mScheduleSize>0) {
	    						new CourseScheduleDialog(context,mList.get(index).courseList ,mList.get(index).scheduleList, mList.get(index).timeSet).show();
	    					}
	    					//只有课程
	    					if (mCourseSize>0&&mScheduleSize==0) {
	    						if (mCourseSize==1) {
	    							new CourseDetailsDialog(context,mList.get(index).courseList.get(0),mList.get(index).timeSet).show();
								}else {
									new CourseScheduleDialog(context,mList.get(index).courseList ,mList.get(index).scheduleList, mList.get(index).timeSet).show();
								}
	    					}
	    					//只有任务
	    					if (mCourseSize==0&&mScheduleSize>0) {
	    						new CourseScheduleDialog(context,mList.get(index).courseList ,mList.get(index).scheduleList, mList.get(index).timeSet).show();
	    					}
						}
					});
	    		   }
	    		   
	    	   }
	       }
       }
       // The color is reset to grey on every call because a recycled view may still carry the
       // orange of today's cell.
       holder.dateTv.setTextColor(res.getColor(R.color.grey_sub_item_text));
       if(currentFlag == position){
    	   holder.dateTv.setTextColor(res.getColor(R.color.orange));
       }
       
       return convertView;
    }
    
    /**
     * Starts empty, and the six-argument constructor replaces it with the caller's list, which
     * getView and the click handlers read directly.
     */
    private List<ClassScheduleInfo> mList = new ArrayList<ClassScheduleInfo>();
    
    /**
     * 设置课程背景以及文字
     * @param mTv
     * @param classScheduleInfo
     */

	private void setBgandText(TextView mTv, ClassScheduleInfo classScheduleInfo) {
		if (classScheduleInfo.courseList.size() > 1) {// 多节课
			mTv.setText("" + classScheduleInfo.courseList.size());
			switch (classScheduleInfo.courseList.get(classScheduleInfo.courseList.size()-1).state) {
			case 1:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_cancle_more);
				break;
			case 2:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_more_class);
				break;
			case 3:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_cancel_more);
				break;
			case 4:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_comment_more);
				break;

			default:
				break;
			}

		} else if(classScheduleInfo.courseList.size() == 1){// 一节课
			mTv.setText("" + classScheduleInfo.courseList.get(0).startTime);
			switch (classScheduleInfo.courseList.get(0).state) {
			case 1:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_cancle);
				break;
			case 2:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_wait_begin);
				break;
			case 3:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_cancel);
				break;
			case 4:
				mTv.setBackgroundResource(R.drawable.icon_class_schedule_comment);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 设置课程和任务共用背景
	 * @param mTv
	 * @param counts
	 */
	private void setTAskAndCourseBg(TextView mTv,int counts) {
		mTv.setText("" + counts);
		mTv.setBackgroundResource(R.drawable.icon_class_schedule_more_class);
	}
    
	/**
	 * 设置任务背景和文字
	 * @param mTv
	 * @param classScheduleInfo
	 */
    private void setTaskBgandText(TextView mTv, ClassScheduleInfo classScheduleInfo){
    	// More than one task shows the count, exactly one shows its type label, and an empty list
    	// leaves the text and background unchanged.
    	if (classScheduleInfo.scheduleList.size() > 1) {// 多个任务
    		mTv.setText("" + classScheduleInfo.scheduleList.size());
    		mTv.setBackgroundResource(R.drawable.icon_class_schedule_task_more);
    	}else if (classScheduleInfo.scheduleList.size() == 1) {
			mTv.setText(getTaskName(classScheduleInfo.scheduleList.get(0).schType));
			mTv.setBackgroundResource(R.drawable.icon_class_schedule_task);
		}
    }
    
    /**
     * 根据任务类型返回任务名称
     * @param type
     */
    private String getTaskName(int type){
    	String mString = "";
    	// Types 1 to 7 map to fixed labels, and any other type returns an empty string.
    	switch (type) {
		case 1:
			mString = "复习";
			break;
		case 2:
			mString = "阅读";
			break;
		case 3:
			mString = "听歌";
			break;
		case 4:
			mString = "视频";
			break;
		case 5:
			mString = "游戏";
			break;
		case 6:
			mString = "手工";
			break;
		case 7:
			mString = "活动";
			break;

		default:
			break;
		}
    	return mString;
    }
    
    /**
     * 计算该月的天数和第一天的星期，并填充gridview中的日期，
     * 1号之前和最后一天之后的item留空。
     */
    public void getCalendar(int year, int cmonth) 
    {
    	// getweek depends on all three of these values being set for this year and month first.
    	isLeapyear = sc.isLeapYear(year); 					//是否为闰年
    	daysOfMonth = sc.getDaysOfMonth(isLeapyear, cmonth); 			//某月的天数  
		dayOfWeek = sc.getWeekdayOfMonth(year, cmonth); 	//某月第一天为星期几
    	getweek(year, cmonth);
		
    }

    private void getweek(int sYear, int sMonth)
    {
    	for(int i=0;i<dayNumber.length;i++)
    	{
			// Example: dayOfWeek 3 and 30 days give cells 0–2 "0" and cells 3–32 days 1–30. Since
			// 33 % 7 = 5, cells 33–34 get "0" to finish the row and cells 35–41 get "00".
			if(i<dayOfWeek)
			{  //前一个月
				dayNumber[i] = "0";
			}
			else if(i<daysOfMonth+dayOfWeek)
			{
				// day is the padded form used only for the today check, and the stored label is
				// unpadded.
				String day = UtilComm.zeroPadding(i-dayOfWeek+1);   //得到的日期
				dayNumber[i] = i-dayOfWeek+1+"";
				
				 //对于当前月才去标记当前日期
			    if(sys_year.equals(String.valueOf(sYear)) && sys_month.equals(String.valueOf(UtilComm.zeroPadding(sMonth))) && sys_day.equals(day))
			    {
			    	currentFlag = i;
			    }
			    
			    
			    // Rewritten on every in-month cell with the same values, and getView reads them to
			    // build each cell's date.
			    setShowYear(String.valueOf(UtilComm.zeroPadding(sYear)));
				setShowMonth(String.valueOf(UtilComm.zeroPadding(sMonth)));
			}
			else
			{
				// When the month ends exactly at the end of a row, every later cell is hidden.
				if((daysOfMonth + dayOfWeek)%7==0){
					dayNumber[i] = "00";
				}else {
					int mBaseCount = (daysOfMonth+dayOfWeek)%7;
					// Cells up to the end of the last partial row get "0", and cells past it get
					// "00".
					if (i>(daysOfMonth+dayOfWeek+(7-mBaseCount)-1)) {
						dayNumber[i] = "00";
					}else {
						dayNumber[i] = "0";
					}
					
				}
				
			}
			
		}
    }
    
    public void matchScheduleDate(int year, int month, int day) 
    {
    	
    }
    
    /**
     * 点击每一个item时返回item中的日期
     * @param position
     * @return
     */
    public String getDateByClickItem(int position)
    {
    	return dayNumber[position];
    }
    
    /**
     * 在点击gridView时，得到这个月中第一天的位置
     * @return
     */
    public int getStartPositon(){
    	// Adds one row of seven cells to the index of the 1st in dayNumber, so dayOfWeek 3 gives
    	// 10.
    	return dayOfWeek+7;
    }
    
    /**
     * 在点击gridView时，得到这个月中最后一天的位置
     * @return
     */
    public int getEndPosition(){
    	// Applies the same seven-cell shift to the last day's index, so dayOfWeek 3 and 30 days
    	// give 39.
    	return  (dayOfWeek+daysOfMonth+7)-1;
    }
    
	public String getShowYear() {
		return showYear;
	}

	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public String getAnimalsYear() {
		return animalsYear;
	}

	public void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	public String getLeapMonth() {
		return leapMonth;
	}

	public void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	public void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}
	
	/**
	 * Caches a cell's two TextViews in the view tag, so recycled views skip findViewById.
	 */
	class Holder{
		public TextView dateTv;
		public TextView timeTv;
	}
	
}
