/*
 * Shows a grid of class days for moving one class to new times and sends the user's choice to the
 * server. onCreate finds the views and reads orderId and type from the intent. When extras exist
 * it loads the schedule, and the response sets the class ID, the application ID, the class date
 * and a state that fixes the function button's label and action. Cells the user picks are kept in
 * the shared ApplicationData.timeList, which is filled outside this class and read when the user
 * applies or confirms. Each request shows a loading dialog whose dismissal cancels the request
 * named by taskId, and each successful apply, cancel or confirm closes the screen.
 */
package com.calbenor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.AdjustCourseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.AdjustCoursePagerAdapter;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 调课界面
 */
public class AdjustCourseActivity extends BaseActivity {

	/**
	 * Pager whose selected index drives the header row and the month label: page 0 is the first
	 * week and any other index is the week after.
	 */
	private ViewPager mViewpager;
	private PagerAdapter mPagerAdapter;
	// 年月日周一到周日
	private RelativeLayout mWeekLayout;
	private TitleBar mTitleBar;
	/**
	 * functionTv's label and click action follow mState; this code makes cancelTv visible only in
	 * state 3.
	 */
	private TextView functionTv, cancelTv;// 功能按钮
	private ImageView lastDayIv, nextDayIv; // 上一页，下一页
	private TextView dateTv;// 日期

	/** 订单ID */
	private int mOrderId;
	/** 类型 */
	private int mType;
	/** mViewpager条目 */
	public int mPosition = 0;
	/** 课程开始的时间 */
	private long mClassStartTime;

	/** 课程申请状态 */
	private int mState = -1;
	/** 课程ID */
	private int mClassId = 0;
	/** 申请ID */
	private int mApplicationNumber = 0;
	/**
	 * Holds only the last cell's params; setWeekLayout creates a new LayoutParams object for every
	 * cell.
	 */
	private RelativeLayout.LayoutParams cellParams;
	/**
	 * Class date string from the server; getClassStartTime and getYearAndMonth read its first six
	 * characters as yyMMdd, and it is also handed to the pager adapter.
	 */
	private String timeSet;

	/**
	 * Each request replaces this dialog; its dismiss listener cancels whatever request taskId
	 * names at that moment.
	 */
	private IndicatorDialog indicator;
	/**
	 * -1 until the first request starts; each request overwrites it with the id returned by
	 * RequestBeanCourse.
	 */
	private int taskId = -1;
	/**
	 * Shared month cursor: getYearAndMonth resets it to the class date, and each getDateInterval
	 * call moves it by the given number of days before formatting it.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjust_course_layout);
		// Views must be found before getParam, because getParam starts the request whose callback
		// writes to them.
		initView();
		getParam();
		initData();
		setListener();
	}

	private void initView() {
		mWeekLayout = (RelativeLayout) findViewById(R.id.week_layout);
		functionTv = (TextView) findViewById(R.id.function_tv);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		lastDayIv = (ImageView) findViewById(R.id.last_day_iv);
		nextDayIv = (ImageView) findViewById(R.id.next_day_iv);
		mViewpager = (ViewPager) findViewById(R.id.view_pager);
		dateTv = (TextView) findViewById(R.id.date_tv);
		mViewpager.setFocusableInTouchMode(false);
		mViewpager.setFocusable(false);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
	}

	private void getParam() {
		// Without extras no request is made, the state stays -1 and the grid is never filled.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mOrderId = bundle.getInt("orderId");
			mType = bundle.getInt("type");
			getData();
		}
	}

	private void initData() {
		mTitleBar.setTitle("调课");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timeList is static and shared; clearing it here and on the back button keeps this
		// visit's picks from carrying into the next one.
		ApplicationData.timeList.clear();
	}

	private void setListener() {
		mViewpager.setOnPageChangeListener(new simplePageChangeListener());

		mTitleBar.setLeftIvItem(R.drawable.icon_back,
				new View.OnClickListener() {
					public void onClick(View target) {
						ApplicationData.timeList.clear();
						finish();
					}
				});
		mTitleBar.setRightTvItem("帮助", new View.OnClickListener() {
			public void onClick(View target) {
				Intent intent = new Intent();
				intent.putExtra("title", "帮助");
				// The help URL is the help base, then "/auth/", then the header auth value built
				// from the logged-in user's session key and key.
				StringBuffer sb = new StringBuffer();
				sb.append(HttpUrlManager.ADJUST_COURSE_HELP);
				sb.append("/auth/"
						+ UtilComm.headerAuth(
								ApplicationData.authinfo.getSessionKey(),
								ApplicationData.authinfo.getKey()));
				intent.putExtra("url", sb.toString());
				intent.setClass(AdjustCourseActivity.this, WebActivity.class);
				startActivity(intent);
			}
		});

		// Asks for confirmation, then cancels the pending application, the same as functionTv does
		// in state 2.
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AdjustCourseActivity.this)
						.setMessage("是否确认取消调课？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										cancelAdjustCourse();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		functionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mState starts at -1 and is set from the server. 1 submits the chosen times, 2
				// cancels a pending application and 3 accepts a time the teacher proposed; any
				// other value, including -1 before loading, ignores the tap.
				if (mState == 1) {// 申请
					if (ApplicationData.timeList.size() == 0) {
						UtilComm.showToast(AdjustCourseActivity.this, "您还末选择调课时间");
					} else {
						new AlertDialog.Builder(AdjustCourseActivity.this)
								.setMessage("是否确认提交调课申请？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												applyAdjustCourse();
											}
										}).setNegativeButton("取消", null).show();
					}

				} else if (mState == 2) {// 取消调课
					new AlertDialog.Builder(AdjustCourseActivity.this)
							.setMessage("是否确认取消调课？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											cancelAdjustCourse();
										}
									}).setNegativeButton("取消", null).show();
				} else if (mState == 3) {// 确认老师调课时间
					// In state 3 the user must pick one of the teacher's cells, because
					// confirmAdjustCourse sends only the first entry of timeList.
					if (ApplicationData.timeList.size() == 0) {
						UtilComm.showToast(AdjustCourseActivity.this,
								"请点击绿色方块选择老师的调课时间");
					} else {
						new AlertDialog.Builder(AdjustCourseActivity.this)
								.setMessage("是否确认同意老师的调课时间？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												confirmAdjustCourse();
											}
										}).setNegativeButton("取消", null).show();
					}
				}

			}
		});

	}

	/**
	 * 设置时间开始 和结束
	 * 
	 */
	private String getDateInterval(int addDay) {
		// addDay is added to the shared calendar before formatting, so calls accumulate: -7
		// followed by +7 leaves the cursor where it began. The result is the year, then 年, then
		// the 1-based month, then 月.
		StringBuffer sb = new StringBuffer();
		// Calendar.add rolls over month and year ends, so a shift that crosses a month boundary
		// shows the new month.
		calendar.add(Calendar.DATE, addDay);
		sb.append(calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月");

		return sb.toString();
	}

	/** 网络请求调课信息 */
	private void getData() {
		// Loads the schedule; its success callback sets every field the buttons and the grid
		// depend on.
		indicator = new IndicatorDialog(this, R.string.loading);
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();

		// The returned id is stored so that dismissing the dialog cancels this call.
		taskId = RequestBeanCourse.doGetAdjustCourseSchedule(mOrderId, mType,
				true, new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						// runOnUiThread moves the view updates onto the main thread, as Android
						// requires for touching views.
						AdjustCourseActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								// The parsed info supplies resId, used later to cancel or confirm,
								// classId, used to apply, classDate, state, and the list of time
								// slots.
								AdjustCourseInfo info = ParseCourseData
										.parseAdjustCourseSchedule(responseInfo
												.getResult());

								mApplicationNumber = info.resId;
								mClassId = info.classId;
								timeSet = info.classDate;
								mState = info.state;
								// Must run before setWeekLayout, which draws the header from
								// mClassStartTime.
								getClassStartTime(timeSet);
								// getYearAndMonth must run before any getDateInterval call. Until
								// it has run with a non-empty classDate, the calendar field holds
								// the current date, as the week does without a class date.
								getYearAndMonth(info.classDate);
								// With 0 the cursor does not move; dateTv is filled from a second
								// call further down.
								getDateInterval(0);
								setWeekLayout(0);

								if (mState == 1) {// 申请
									functionTv.setText("提交调课申请");
								} else if (mState == 2) {// 取消调课
									functionTv.setText("申请中,点击取消调课申请");
								} else if (mState == 3) {// 确认老师调课时间
									functionTv.setText("确认老师调课时间");
									cancelTv.setVisibility(View.VISIBLE);
								}

								// Only the timeSet strings of the returned slots are passed on,
								// together with the class date and the state, to the pager
								// adapter.
								List<String> mUselessTimeList = new ArrayList<String>();
								for (int i = 0; i < info.timeList.size(); i++) {
									mUselessTimeList
											.add(info.timeList.get(i).timeSet);
								}

								mPagerAdapter = new AdjustCoursePagerAdapter(
										getSupportFragmentManager(), timeSet,
										mUselessTimeList, mState);
								mViewpager.setAdapter(mPagerAdapter);
								mViewpager.setOffscreenPageLimit(1);
								// Restores the saved page index, which is 0 on first load.
								mViewpager.setCurrentItem(mPosition);

								dateTv.setText(getDateInterval(0));
								// The forward arrow is shown because loading starts on page 0, the
								// first week.
								nextDayIv.setVisibility(View.VISIBLE);

								// 点选时间表上的白色区域，设置调课后的上课时间。
								// 最多可以选三个时间作为备选
								boolean isShow = (Boolean) UtilComm
										.getSpData(AdjustCourseActivity.this,
												"adjustCourseShow", ConstantsParams.SP_TYEP_BOOLEAN);
								if (isShow) {
									new AlertDialog.Builder(
											AdjustCourseActivity.this)
											.setMessage(
													"点选时间表上的白色区域，设置调课后的上课时间，"
															+ "最多可以选三个时间作为备选.")
											.setNeutralButton("确认", null)
											.setPositiveButton(
													"不再提示",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															UtilComm.saveSpData(
																	AdjustCourseActivity.this,
																	"adjustCourseShow",
																	false);
														}
													}).show();
								}

							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						AdjustCourseActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(AdjustCourseActivity.this,
										responseInfo.getMessage());
								// A failed schedule load leaves nothing to show, so the screen
								// closes after the message.
								finish();
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

					@Override
					public void progress(String progress) {

					}
				});

	}

	/**
	 * 设置星期一到星期天的日期
	 * 
	 * @param position
	 *            当前第几页
	 */
	@SuppressWarnings("deprecation")
	private void setWeekLayout(int position) {
		mWeekLayout.removeAllViews();
		// Splits the screen into eight equal columns: the cells fill columns 1 to 7 and column 0
		// stays empty. For example, a 1080 px wide screen gives 135 px columns with cells starting
		// at 135, 270, and so on up to 945.
		int width = getResources().getDisplayMetrics().widthPixels / 8;
		Calendar date = GregorianCalendar.getInstance();
		// Page 0 shows the seven days from mClassStartTime and every other index the following
		// seven days; 7 days is 604,800,000 ms, which still fits in an int.
		if (position == 0) {
			date.setTimeInMillis(mClassStartTime);
		} else {
			date.setTimeInMillis(mClassStartTime + 7 * 24 * 60 * 60 * 1000);
		}

		for (int i = 1; i < 8; i++) {
			TextView textView = new TextView(this);
			textView.setTextSize(10);
			textView.setTextColor(getResources().getColor(R.color.black));
			// Each cell shows the weekday name from UtilDate.getWeek above the day of the month.
			textView.setText(UtilDate.getWeek(date.get(Calendar.DAY_OF_WEEK))
					+ "\n" + date.get(Calendar.DAY_OF_MONTH));
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			textView.setBackgroundColor(getResources().getColor(R.color.nude));
			textView.setOnClickListener(null);

			cellParams = new RelativeLayout.LayoutParams(width, UtilComm
					.dip2px(this, 30));
			cellParams.setMargins(i * width, 0, 0, 0);
			textView.setLayoutParams(cellParams);

			// A 1 px divider sits at the left edge of each cell.
			ImageView imageView = new ImageView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					1, UtilComm.dip2px(this, 30));
			params.leftMargin = i * width;
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.course_line);

			mWeekLayout.addView(textView);
			mWeekLayout.addView(imageView);
			// Adding to DAY_OF_YEAR rolls into the next month or year as needed.
			date.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	/** 获取合适的上课日期时间 */
	private void getClassStartTime(String timeSet) {
		// timeSet needs six leading digits in yyMMdd form, and the year is read as 20yy; shorter
		// or non-numeric text throws.
		if (!TextUtils.isEmpty(timeSet)) {
			int year_ = Integer.valueOf("20" + timeSet.substring(0, 2));
			int month_ = Integer.valueOf(timeSet.substring(2, 4));
			int day = Integer.valueOf(timeSet.substring(4, 6));
			// strToLong's result is scaled by 1000 and then used as milliseconds.
			mClassStartTime = getTimeMillis(1000L * UtilDate.strToLong(year_
					+ "-" + month_ + "-" + day, "yyyy-MM-dd"));
			// 距今不少于6天则提前6天，否则从明天（18点后为后天）开始
			if (mClassStartTime - getTimeMillis(System.currentTimeMillis()) >= 6 * 24 * 60 * 60 * 1000) {
				mClassStartTime -= 6 * 24 * 60 * 60 * 1000;
			} else {
				if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18) {
					mClassStartTime = getTimeMillis(System
							.currentTimeMillis()) + 2 * 24 * 60 * 60 * 1000;
				} else {
					mClassStartTime = getTimeMillis(System
							.currentTimeMillis()) + 1 * 24 * 60 * 60 * 1000;
				}

			}
		} else {
			// With no class date the grid starts today.
			mClassStartTime = getTimeMillis(System.currentTimeMillis());
		}
	}

	/**
	 * 把毫秒时间转换成 当天零点 0时0分0秒的毫秒时间
	 * 
	 * @param timeMillies
	 * @return
	 */
	private long getTimeMillis(long timeMillies) {
		// Uses the device's time zone, so "midnight" is local midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillies);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		return calendar.getTimeInMillis();
	}

	private void getYearAndMonth(String timeSet) {
		// Uses the same yyMMdd parsing and replaces the cursor with a new calendar at that day's
		// start; empty input leaves the current cursor untouched.
		if (!TextUtils.isEmpty(timeSet)) {
			int year_ = Integer.valueOf("20" + timeSet.substring(0, 2));
			int month_ = Integer.valueOf(timeSet.substring(2, 4));
			int day = Integer.valueOf(timeSet.substring(4, 6));
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(1000L * UtilDate.strToLong(year_ + "-"
					+ month_ + "-" + day, "yyyy-MM-dd"));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
		}
	}

	/** 格式化时间 */
	private String timeToStr(String time) {

		if (TextUtils.isEmpty(time)) {

		}
		Calendar calendar = Calendar.getInstance();
		// Parses "yyyy-MM-dd HH:mm" and rebuilds it as a two-digit year followed by month, day,
		// hour and minute, each passed through zeroPadding, giving yyMMddHHmm.
		calendar.setTimeInMillis(1000L * UtilDate.strToLong(time,
				"yyyy-MM-dd HH:mm"));

		StringBuffer sb = new StringBuffer();
		String year = calendar.get(Calendar.YEAR) + "";
		// Characters 2 and 3 of a four-digit year give the two-digit year.
		year = year.substring(2, 4);

		sb.append(year);
		sb.append(UtilComm.zeroPadding(calendar.get(Calendar.MONTH) + 1));
		sb.append(UtilComm.zeroPadding(calendar.get(Calendar.DATE)));
		sb.append(UtilComm.zeroPadding(calendar.get(Calendar.HOUR_OF_DAY)));
		sb.append(UtilComm.zeroPadding(calendar.get(Calendar.MINUTE)));
		return sb.toString();
	}

	/** 提交调课申请 */
	private void applyAdjustCourse() {

		if (ApplicationData.timeList.size() == 0) {
			UtilComm.showToast(AdjustCourseActivity.this, "您还末选择调课时间");
		} else {
			StringBuffer sb = new StringBuffer();
			// Each selected cell's tag must be in "yyyy-MM-dd HH:mm" form; every tag goes through
			// timeToStr and the results are joined by commas with none at the end, so three picks
			// give "a,b,c".
			for (int i = 0; i < ApplicationData.timeList.size(); i++) {
				sb.append(timeToStr(ApplicationData.timeList.get(i).getTag()
						.toString()));	
				UtilComm.log("time==="+ApplicationData.timeList.get(i).getTag().toString());
				if (i != ApplicationData.timeList.size() - 1) {
					sb.append(",");
				}
			}

			/*提交申请*/
			indicator = new IndicatorDialog(this, R.string.loading);
			indicator
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(taskId);
						}
					});
			indicator.show();

			// The application is posted against the classId from the schedule.
			taskId = RequestBeanCourse.doPostAdjustCourse(mClassId,
					sb.toString(), true, new ResponseCallBack() {

						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							AdjustCourseActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											indicator.dismiss();
											UtilComm.showToast(
													AdjustCourseActivity.this,
													ParseBasicData
															.parseCommonInfo(responseInfo
																	.getResult()));
											// The screen closes only on success; on failure it
											// stays open so the user can try again.
											finish();
										}
									});
						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							AdjustCourseActivity.this
									.runOnUiThread(new Runnable() {
										public void run() {
											indicator.dismiss();
											UtilComm.showToast(
													AdjustCourseActivity.this,
													responseInfo.getMessage());
										}
									});
						}

						@Override
						public void onCanceled(int nTaskId) {

						}

						@Override
						public void progress(String progress) {

						}
					});

		}

	}

	/* 取消调课申请 */
	private void cancelAdjustCourse() {		
		
		indicator = new IndicatorDialog(this, R.string.loading);
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		// Cancels by the application ID (resId) from the schedule, not by the class ID.
		taskId = RequestBeanCourse.doGetCancelAdjustCourse(mApplicationNumber,
				true, new ResponseCallBack() {
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						AdjustCourseActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(
										AdjustCourseActivity.this,
										ParseBasicData.parseCommonInfo(responseInfo
												.getResult()));
								finish();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						AdjustCourseActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(
										AdjustCourseActivity.this,
										responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}

					@Override
					public void progress(String progress) {

					}
				});
	}

	/** 确认老师的调课时间 */
	private void confirmAdjustCourse() {
		// With nothing selected this method sends nothing and shows no message; the click handler
		// checks this first.
		if (ApplicationData.timeList.size() > 0) {
			// Only the first selected cell is sent, cut to its first ten characters, so its tag
			// must be at least ten characters long or substring throws.
			String timeSet = ApplicationData.timeList.get(0).getTag()
					.toString().substring(0, 10);
			indicator = new IndicatorDialog(this, R.string.loading);
			indicator
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							HttpRequestManager.cancelRequest(taskId);
						}
					});
			indicator.show();

			taskId = RequestBeanCourse.doPostConfirmAdjustCourse(
					mApplicationNumber, timeSet, true,
					new ResponseCallBack() {
						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							AdjustCourseActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									indicator.dismiss();
									UtilComm.showToast(
											AdjustCourseActivity.this,
											ParseBasicData.parseCommonInfo(responseInfo
													.getResult()));									
									finish();
								}
							});

						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							AdjustCourseActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									indicator.dismiss();
									UtilComm.showToast(
											AdjustCourseActivity.this,
											responseInfo.getMessage());
								}
							});

						}

						@Override
						public void onCanceled(int nTaskId) {

						}

						@Override
						public void progress(String progress) {

						}
					});
		}
	}

	/** 设置viewpager的监听 */
	private class simplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mPagerAdapter.getItemPosition(position);

			// Page 0 hides the back arrow and moves the month cursor back a week; any other page
			// hides the forward arrow and moves it forward a week. Each shift assumes the previous
			// page was the other one, which keeps the cursor in step with the week shown.
			if (position == 0) {
				lastDayIv.setVisibility(View.GONE);
				nextDayIv.setVisibility(View.VISIBLE);
				dateTv.setText(getDateInterval(-7));
			} else {
				lastDayIv.setVisibility(View.VISIBLE);
				nextDayIv.setVisibility(View.GONE);
				dateTv.setText(getDateInterval(7));
			}
			mPosition = position;
			// Redraws the header row for the week of the newly selected page.
			setWeekLayout(mPosition);
		}
	}
}
