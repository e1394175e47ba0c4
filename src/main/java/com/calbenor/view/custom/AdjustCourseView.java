/*
 * Draws a week grid for moving a lesson: a left column of time labels read from a string array,
 * seven day columns starting at startDate, and colored blocks for existing CoursePageInfo slots
 * and for new taps. setData removes and rebuilds every child, reusing the start date, reference
 * time and block length stored by setWeekIndex, so setWeekIndex is called first. Touches go
 * through a GestureDetector. When adding is allowed, a tap places a block of mTagCellSize units in
 * the tapped cell unless it overlaps an existing block. Chosen blocks are kept in the shared
 * ApplicationData.timeList, and taps are refused once it holds three.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.model.CoursePageInfo;
import com.calbenor.uitl.UtilComm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AdjustCourseView extends RelativeLayout implements
		GestureDetector.OnGestureListener {
	/**
	 * Hour of the grid's first row; getTopIndex counts minutes from it.
	 */
	private static final int START_HOUR = 8;// 8点
	/**
	 * One time-label column plus seven day columns, each an eighth of the screen width.
	 */
	private static final int ROW = 8;
	/**
	 * Minutes per vertical unit; at 1, a block's top index equals its minute offset from
	 * START_HOUR.
	 */
	private static final int CELL_TIME = 1;
	/**
	 * Height in dp of one vertical unit; setData makes blocks cellMargin pixels tall per unit of
	 * duration.
	 */
	private static final int CELL_MARGIN = 1;
	private GestureDetector mGestureDetector;
	private Context mContext;
	private int margin = 0;// 每一格的高度

	private int cellMargin = 0;
	private RelativeLayout.LayoutParams cellParams;
	private int width = 0; // 每一格的宽度
	/**
	 * Overwritten in initView with the number of time labels.
	 */
	private int LING = 15;// 竖排格数
	/**
	 * Only course blocks go in here, not lines or labels; it is used for overlap checks and as the
	 * scroll target.
	 */
	private List<TextView> viewList = new ArrayList<TextView>();

	private long startDate;// 本次调课的第一天
	/**
	 * When non-zero, day columns more than eight days after this time are grayed out.
	 */
	private long mTagTime;
	private String[] times;// 顶格时间

	private List<CoursePageInfo> mList = new ArrayList<CoursePageInfo>();
	private int mTagCellSize = 0;// 调课时间长度
	/**
	 * Mode passed to setData: 1 answers taps on blocks with a toast, 3 lets one green block be
	 * picked, and 2 or 3 disables adding new blocks.
	 */
	private int mState = 0;// 状态

	/**
	 * Only ever set to false, in setData.
	 */
	private boolean canAddBlack = true;// true,表示可以添加方格，false表示不可以添加

	private ScrollView mScrollView;
	private int viewIdnex = -1;// 现在要滚动到的ScrollView中TextView索引
	private Handler handler = new Handler();
	/**
	 * Scrolls so the target block's on-screen top lands at mid-screen, and does nothing if that
	 * top is already in the upper half. It is posted with a delay because a freshly added block
	 * has no screen position until it has been laid out.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int[] location = new int[2];
			viewList.get(viewIdnex).getLocationOnScreen(location);
			int mid = location[1];
			int sX, sY;
			sX = 0;
			sY = 0;
			int screenH = 0;
			// For example, with a 1920 px screen, screenH is 960, so a block whose top is at 1500
			// scrolls the view to 540.
			screenH = getResources().getDisplayMetrics().heightPixels / 2;
			if (mid > screenH) {
				sY = mid - screenH;
				mScrollView.scrollTo(sX, sY);
			}
		}
	};

	public AdjustCourseView(Context context) {
		super(context);
		initView(context);
	}

	public AdjustCourseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * times must be loaded and LING and width set before addLine and setTime use them.
	 */
	private void initView(Context context) {
		mGestureDetector = new GestureDetector(this);
		mContext = context;
		cellMargin = UtilComm.dip2px(mContext, CELL_MARGIN);
		times = getResources().getStringArray(R.array.adjust_course_schedule);
		LING = times.length;
		// For example, a 1080 px wide screen gives 135 px per column.
		width = getResources().getDisplayMetrics().widthPixels / ROW;// 屏幕宽度分为8列
		margin = UtilComm.dip2px(mContext, 30);
		addLine();// 横竖固定线
		setTime();// 设置时间段
	}

	/**
	 * Draws LING+1 one-pixel horizontal lines spaced margin apart and ROW+1 vertical lines spaced
	 * width apart, as tall as all the label rows.
	 */
	private void addLine() {
		// 增加横线
		for (int i = 0; i <= LING; i++) {
			ImageView imageView = new ImageView(mContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			params.topMargin = margin * i;
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.course_line);
			addView(imageView);
		}
		// 增加竖线
		for (int i = 0; i <= ROW; i++) {
			ImageView imageView = new ImageView(mContext);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					1, margin * LING);
			params.leftMargin = width * i;
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.course_line);
			addView(imageView);
		}
	}

	/*** 设置时间段 **/
	private void setTime() {
		// Adds one centered label per entry of times, stacked in column 0 with each label one
		// margin tall.
		int size = times.length;
		for (int i = 0; i < size; i++) {
			TextView textView = new TextView(mContext);
			textView.setTextSize(12);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setText(times[i]);
			textView.setGravity(Gravity.CENTER);
			cellParams = new RelativeLayout.LayoutParams(width, margin);
			cellParams.setMargins(0, margin * i, 0, 0);
			textView.setLayoutParams(cellParams);
			addView(textView);
		}
	}

	/**
	 * 设置星期标题 及当本周末节调课不足一周 ，则将空余的位置显示为灰色
	 * 
	 * @param startTime
	 * @param tagTime
	 * @param tagCellSize
	 */
	public void setWeekIndex(long startTime, long tagTime, int tagCellSize) {
		mTagCellSize = tagCellSize;
		startDate = startTime;
		mTagTime = tagTime;
		Calendar date = GregorianCalendar.getInstance();
		date.setTimeInMillis(startTime);// 指定日历为下一次上课日
		// Columns 1 to 7 each stand for one day from startTime onward. An out-of-range day gets a
		// full-height gray cover whose click only shows a toast; any other day gets a zero-size
		// view that covers nothing.
		for (int i = 1; i < ROW; i++) {
			TextView textView = new TextView(mContext);
			if (mTagTime != 0
					&& date.getTimeInMillis() - mTagTime > 691200000L) {// 超出8天则不可调
				cellParams = new RelativeLayout.LayoutParams(width, margin
						* times.length);
				textView.setBackgroundColor(getResources().getColor(
						R.color.gray7));
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilComm.showToast(mContext, "超出可调范围");
					}
				});
			} else {
				textView.setBackgroundColor(getResources().getColor(
						R.color.nude));
				textView.setOnClickListener(null);
				cellParams = new RelativeLayout.LayoutParams(0, 0);
			}
			cellParams.setMargins(width * i, 0, 0, 0);
			textView.setLayoutParams(cellParams);
			addView(textView);
			date.add(Calendar.DAY_OF_YEAR, +1);
		}
	}

	/** 显示已上课程 **/
	public void setData(List<CoursePageInfo> list, int state, ScrollView scrollView) {
		// Every child is removed and viewList is cleared, so blocks placed by taps since the last
		// call leave the grid.
		viewIdnex = -1;
		mScrollView = scrollView;
		removeAllViews();
		viewList.clear();
		addLine();
		setTime();
		setWeekIndex(startDate, mTagTime, mTagCellSize);
		mList.addAll(list);
		mState = state;
		if ((mState == 2) || (mState == 3)) {
			canAddBlack = false;
		}
		int listSize = mList.size();
		for (int i = 0; i < listSize; i++) {
			final CoursePageInfo info = mList.get(i);
			// timeSet is parsed by position: yyMMdd in chars 0-5, hour in 6-7, minute in 8-9, then
			// the duration. For example, a time of 0930 with duration 45 gives topIndex 90 and a
			// block 45 units tall.
			if (!TextUtils.isEmpty(info.getTimeSet())) {
				// timeSetToLong returns midnight of the slot's day, so this check compares days,
				// not start times.
				long tagTime = timeSetToLong(info.getTimeSet()) / 1000;
				if (tagTime >= startDate / 1000
						&& tagTime < (startDate + 604800000L) / 1000) {
					// 不处于调课周（7天）时则不显示
					int timeCount = getDuration(info.getTimeSet());// 持续时间
					int topIndex = getTopIndex(info.getTimeSet());// 顶部位置
					int leftIndex = getLeftIndex(info.getTimeSet());// 左边位置
					TextView textView = new TextView(mContext);
					textView.setTag(info.getTimeSet());
					int bg = setBg(info.getState());
					textView.setBackgroundResource(bg);// 设置不同的颜色
					// Shrinking the block by 1 px and shifting it by 1 px keeps it inside the grid
					// lines, and leftIndex+1 skips the label column. For 0930 with 45 units, the
					// top is cellMargin*90+1 and the height is cellMargin*45-1.
					cellParams = new RelativeLayout.LayoutParams(width - 1,
							cellMargin * timeCount - 1);
					cellParams.setMargins((leftIndex + 1) * width + 1,
							cellMargin * topIndex + 1, 0, 0);
					textView.setLayoutParams(cellParams);
					// In mode 3, a green (state 6) block toggles in and out of the shared timeList
					// and turns purple while chosen, and a second pick is refused while one is
					// held. Mode 1 only shows a toast, and mode 2 does nothing.
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mState == 3) {
								if (info.getState() == 6) { // 绿色色块
									if (ApplicationData.timeList.contains(v)) { // 去除已加入的备选时间

										ApplicationData.timeList.remove(v);

										v.setBackgroundResource(setBg(6)); // 设置为原来的背景
									} else {
										if (ApplicationData.timeList.size() > 0) { // 只能选中一个时间
											UtilComm.showToast(mContext, "您只能选择一个调课时间");
											return;
										}

										ApplicationData.timeList.add((TextView) v);

										v.setBackgroundResource(setBg(8)); // 标记为已选中
									}
								}
							} else if (mState == 1) {
								Toast.makeText(mContext, "该时间段已有被占用", Toast.LENGTH_SHORT).show();
							} else if (mState == 2) {
							}
						}
					});
					viewList.add(textView);// 把本次的添加
					addView(textView);// 添加多个方块
					// The last block with state 2 becomes the scroll target.
					if (info.getState() == 2) {
						viewIdnex = viewList.size() - 1;
					}
				} else {
					UtilComm.log("不在范围内。。。" + info.getTimeSet());
				}
			}
		}

		// Lines are added again after the blocks so they are drawn on top of them.
		addLine();
		getMidpoint();// 滚动到状态为2的方块处
	}

	/**
	 * 延时滚动到需要显示的方块
	 */
	private void getMidpoint() {
		// -1 means no state-2 block was drawn, so there is nothing to scroll to.
		if (viewIdnex != -1) {
			handler.postDelayed(runnable, 200);
		}
	}

	private int getColumn(float x) {
		int column = (int) (x / width);
		return column;
	}

	/**
	 * Rows are 30 cellMargin units tall; with cellMargin at 3 px, a y of 200 gives row 2.
	 */
	private int getRow(float y) {
		int row = (int) (y / (30 * cellMargin));
		return row;
	}

	/**
	 * The new block starts at the top of the tapped row and runs down mTagCellSize units in the
	 * tapped column. Column 0 holds the time labels and is ignored.
	 */
	private void addNewColorBlock(float x, float y) {
		int topIndex = getRow(y);// 顶部位置原
		int leftIndex = getColumn(x);
		int timeCount = mTagCellSize;// 持续时间

		if (leftIndex == 0)
			return;

		// Overlap is tested against the laid-out bounds of blocks already on the grid.
		boolean canAdd = canAddBlock(width * leftIndex,
				30 * cellMargin * topIndex, (leftIndex + 1) * width, 30
						* cellMargin * topIndex + cellMargin * timeCount);
		if (!canAdd) {// 有重叠的地方
			Toast.makeText(mContext, "该时间段已有被占用", Toast.LENGTH_SHORT).show();
			return;
		}

		// For example, with LING 15 and cellMargin 3 px the grid is 1350 px tall, so a 60-unit
		// block tapped in row 14 (top 1260) would end at 1440 and is refused.
		if ((30 * cellMargin * topIndex + cellMargin * timeCount) > 30
				* cellMargin * LING
				|| (width + 1) * leftIndex > width * ROW) {
			// 登记单元数超过顶部总单元数
			Toast.makeText(mContext, "挤不下了==！", Toast.LENGTH_SHORT).show();
			return;
		}
		TextView textView = new TextView(mContext);
		textView.setBackgroundResource(setBg(6));// 设置颜色
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(8);
		cellParams = new RelativeLayout.LayoutParams(width - 1,
				cellMargin * timeCount - 1);

		cellParams.setMargins(leftIndex * width + 1, 30 * cellMargin * topIndex
				+ 1, 0, 0);
		textView.setLayoutParams(cellParams);
		textView.setOnClickListener(new View.OnClickListener() { // 点击去除方块

					@Override
					public void onClick(View v) {
						viewList.remove(v);
						removeView(v);
						ApplicationData.timeList.remove(v);
					}
				});
		viewList.add(textView);// 把本次的添加
		addView(textView);// 在屏幕上添加一个小方格
		// Column 1 is startDate itself, so the block's date is startDate plus leftIndex-1 days.
		Calendar date = GregorianCalendar.getInstance();
		date.setTimeInMillis(startDate);
		date.add(Calendar.DATE, leftIndex - 1);// 星期往后顺延
		// MONTH is zero-based, hence +1. Month and day are not zero-padded.
		textView.setTag(date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-"
				+ date.get(Calendar.DAY_OF_MONTH) + " " + times[topIndex]);// 设置tag
		// 更改为选中时间
		ApplicationData.timeList.add(textView);
		// The toast depends on the count after adding: one selection asks for two more, two shows
		// nothing, and three says the times can be submitted.
		if (ApplicationData.timeList.size() < 3) {
			if (ApplicationData.timeList.size() == 1) {
				UtilComm.showToast(mContext, "你还可以多选两个备选时间");
			}
		} else {
			UtilComm.showToast(mContext, "已选中三个备选调课时间，可提交给老师确认");
		}
		postInvalidate();
	}

	/**
	 * Returns false at the first block in viewList whose rectangle meets the candidate; with an
	 * empty list, any placement is allowed.
	 */
	private boolean canAddBlock(int left, int top, int right, int bottom) {
		int size = viewList.size();
		RectF currentViewRect = new RectF();
		currentViewRect.set(left, top, right, bottom);
		boolean result;
		for (int i = 0; i < size; i++) {
			TextView iv = viewList.get(i);
			boolean exist = isTwoViewClose(currentViewRect, iv);
			if (exist) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}

	private RectF getNormalRect(View view) {
		return new RectF(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
	}

	/**
	 * RectF.intersect also shrinks srcRectF to the overlap when it returns true, but canAddBlock
	 * stops at that point.
	 */
	private boolean isTwoViewClose(RectF srcRectF, View target) {
		RectF rectTar = getNormalRect(target);
		return srcRectF.intersect(rectTar);
	}

	/**
	 * Codes 2 and 1000 share the blue shape, and any unlisted code returns 0.
	 */
	private int setBg(int state) {
		int bgId = 0;
		switch (state) {
		case 0:
			bgId = R.drawable.shape_calendar_cell_demo_bg;
			break;
		case 1:
			bgId = R.drawable.shape_calendar_cell_normal_bg;
			break;
		case 2:
			bgId = R.drawable.shape_calendar_cell_blue_bg;
			break;
		case 3:
			bgId = R.drawable.shape_calendar_cell_dark_green_bg;
			break;
		case 4:
			bgId = R.drawable.shape_calendar_cell_orange_bg;
			break;
		case 5:
			bgId = R.drawable.shape_calendar_cell_grey_bg;
			break;
		case 6:// 未被选中的备选时间
			bgId = R.drawable.shape_calendar_cell_green_bg; 
			break;
		case 7:
			bgId = R.drawable.shape_calendar_cell_pink_bg;
			break;
		case 8:// 已被选中的备选时间
			bgId = R.drawable.shape_calendar_cell_purple_bg;
			break;
		case 100:
			bgId = R.drawable.shape_calendar_cell_white_bg;
			break;
		case 1000:
			bgId = R.drawable.shape_calendar_cell_blue_bg;
			break;
		}
		return bgId;
	}

	/**
	 * @return
	 * @function 获取顶部位置：距8点的分钟数
	 */
	private int getTopIndex(String indexTime) {
		if (TextUtils.isEmpty(indexTime))
			return 0;

		int hour, minute;
		hour = Integer.valueOf(indexTime.substring(6, 8));
		minute = Integer.valueOf(indexTime.substring(8, 10));
		// For example, 0930 gives (9-8)*60+30 = 90; a time before START_HOUR gives a negative
		// index.
		return ((hour - START_HOUR) * 60 + minute) / CELL_TIME;
	}

	/**
	 * @function 获取持续时间，取第10位之后的数字
	 */
	private int getDuration(String indexTime) {
		if (TextUtils.isEmpty(indexTime))
			return 0;
		indexTime = indexTime.substring(10);
		// The whole tail after char 10 is parsed as one integer, so a non-numeric tail throws
		// NumberFormatException.
		int count = Integer.valueOf(indexTime);
		return count;
	}

	/**
	 * @return
	 * @function 获取左侧索引 0-6
	 */
	private int getLeftIndex(String indexTime) {
		if (!TextUtils.isEmpty(indexTime)) {
			String str = "20" + indexTime.substring(0, 2);// 年
			int year = Integer.valueOf(str);
			int month = (Integer.valueOf(indexTime.substring(2, 4))) - 1;// 月
			int day = Integer.valueOf(indexTime.substring(4, 6));// 日
			Calendar date = new GregorianCalendar(year, month, day);
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. If startDate is a Friday (6), a
			// Tuesday slot (3) wraps to 3+7-6 = 4. Only the weekday is used, so setData filters by
			// date first.
			int weekIndex = date.get(Calendar.DAY_OF_WEEK);

			Calendar startCalendar = GregorianCalendar.getInstance();
			startCalendar.setTimeInMillis(startDate);
			int startWeekIndex = startCalendar.get(Calendar.DAY_OF_WEEK);

			if (startWeekIndex > weekIndex)// 跨到下一周
				weekIndex = weekIndex + 7 - startWeekIndex;
			else
				weekIndex = weekIndex - startWeekIndex;
			return weekIndex;
		}
		return 0;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, which lets the detector follow the rest of each gesture and report
		// taps.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Adding is disabled in modes 2 and 3; a tap on the empty grid only shows a hint in mode
		// 3.
		if (!canAddBlack) {
			if (mState == 3) {
				UtilComm.showToast(mContext, "请点选一个绿色方块进行时间确认");
			}
			return true;
		}
		// Once the shared list holds exactly three selections, further taps are refused.
		if (ApplicationData.timeList.size() == 3) {
			UtilComm.showToast(mContext, "最多选择三个调课时间");
			return true;
		}

		addNewColorBlock(event.getX(), event.getY()); // 在用户点击的地方添加一个小方格
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX,
			float distanceY) {
		// Scrolls are consumed and ignored, as are flings below.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * Returns midnight of the slot's day in milliseconds, or 0 for an empty string, ignoring the
	 * hour and minute. Calendar.set leaves the current milliseconds in place, and setData drops
	 * them when it divides by 1000.
	 */
	private long timeSetToLong(String timeSet) {
		long tagTime = 0;
		if (!TextUtils.isEmpty(timeSet)) {
			String str = "20" + timeSet.substring(0, 2);// 年
			int year = Integer.valueOf(str);
			int month = (Integer.valueOf(timeSet.substring(2, 4))) - 1;// 月
			int day = Integer.valueOf(timeSet.substring(4, 6));// 日
			Calendar date = Calendar.getInstance();
			date.set(year, month, day, 0, 0, 0);
			tagTime = date.getTimeInMillis();
		}
		return tagTime;
	}
}
