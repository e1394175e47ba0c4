/*
 * Shows a learning-statistics page for one course order inside a pull-to-refresh scroll view: a
 * teacher and progress header, three charts, three score rings and a medal grid. onCreateView
 * builds the view tree once and reuses it afterwards. initData picks between the logged-out panel
 * and the data panel, and the data panel's refresh listener calls getData. getData loads JSON from
 * a cache file keyed by mOrder when offline, or from the server when online, and setData fills
 * every view from the parsed mClassRoomInfo. A receiver registered at creation reacts to
 * login-state and course-change broadcasts, and onDestroy cancels both request ids and unregisters
 * it.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MedalActivity;
import com.calbenor.activity.MedalAnimationActivity;
import com.calbenor.activity.MedalDetailsActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.ChartInfo;
import com.calbenor.model.ClassRoomInfo;
import com.calbenor.model.CourseListItemInfo;
import com.calbenor.model.MedalInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.MedalAdapter;
import com.calbenor.view.custom.AnnulusView;
import com.calbenor.view.custom.CourseChartView;
import com.calbenor.view.custom.HistogramView;
import com.calbenor.view.custom.PointChartView;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshScrollView;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CourseListDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ClassRoomFragment extends Fragment {
	private TitleBar mTitleBar;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;
	private View rootView, childView;
	private LinearLayout dataLayout;
	private ImageView headPortairtIv;
	private TextView courseTitleTv, teacherNameTv, progressTv,
			dateProgressTitleTv, dateProgressTv;
	private ProgressBar mProgressBar, datePb;
	private UpdateBr mUpdateBr;
	private List<ChartInfo> courseList = new ArrayList<ChartInfo>();// 进度折线
	private List<ChartInfo> pointList = new ArrayList<ChartInfo>();// 成绩折线
	private List<ChartInfo> histogramist = new ArrayList<ChartInfo>();// 勤奋度柱状图
	private List<MedalInfo> medalList = new ArrayList<MedalInfo>();// 勋章
	private MedalAdapter medalAdapter;
	private GridView mGridView;
	private CourseChartView mCourseChartView;
	private PointChartView mPointChartView;
	private HistogramView mHistogramView;
	private HorizontalScrollView courseHsv, reportHsv, pointHsv;
	/**
	 * Id of the course-list request; stays -1 until getCourseList runs, yet onDestroy passes it to
	 * cancelRequest either way.
	 */
	private int taskId = -1;
	/**
	 * Each getData call overwrites this, so only the most recent data request can be cancelled in
	 * onDestroy.
	 */
	private int dataTaskId = -1;
	/**
	 * Replaced whole by every parse; setData and the medal click handler read only from this
	 * object.
	 */
	private ClassRoomInfo mClassRoomInfo = new ClassRoomInfo();
	private AnnulusView listenAnnulusView, writeAnnulusView,
			comprehensiveAnnulusView;
	private ImageView medalIv, testIv, pointDetailIv;
	private RelativeLayout noCourseLayout, noMedalLayout, noPointLayout,
			noHistogramisLayout, noReportLayout, noDataLayout, nologinLayout;
	private Button regitserBtn, loginBtn;
	private IndicatorDialog mIndicatorDialog;
	/**
	 * Null until the first course-list fetch succeeds; the logout broadcast clears it and sets it
	 * back to null.
	 */
	private List<CourseListItemInfo> mCourseList;
	/**
	 * Built only from a non-empty course list and reused by the more button; reset to null on
	 * logout so the next click fetches again.
	 */
	private CourseListDialog mCourseListDialog;
	/**
	 * Order id used in the cache file name and the data request. initData loads it from
	 * ApplicationData, setData replaces it with the server's orderId, and every broadcast first
	 * resets it to 0.
	 */
	private int mOrder = 0;
	/**
	 * Screen width in pixels; a chart wider than this is scrolled to its right end after data is
	 * shown.
	 */
	private int mWidth = 0;

	/**
	 * Inflation, listeners, the first load and receiver registration happen only while rootView is
	 * null, so they run once per fragment instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.class_room_container_layout,
					null);

			initView();
			initData();
			setListener();

			mUpdateBr = new UpdateBr();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.update_first_ui");
			filter.addAction("com.refresh.courseDetail");
			filter.addAction("com.logout");
			// The receiver is registered on the host activity and must be unregistered from that
			// same activity in onDestroy.
			getActivity().registerReceiver(mUpdateBr, filter);

		}
		// 缓存rootview,不必再调用初始化
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached rootView may still be attached to the container it had before; Android throws
		// if a view that still has a parent is added again, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mTitleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_scroll_view);
		mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		noDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.no_data_layout);
		nologinLayout = (RelativeLayout) rootView
				.findViewById(R.id.no_login_classroom_layout);
		regitserBtn = (Button) rootView.findViewById(R.id.register_btn);
		loginBtn = (Button) rootView.findViewById(R.id.login_btn);

		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setScrollLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		// mScrollView now points at the ScrollView held by the pull-to-refresh wrapper, and
		// childView is added to that one.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		childView = LayoutInflater.from(getActivity()).inflate(
				R.layout.class_room_layout, null);
		dataLayout = (LinearLayout) childView.findViewById(R.id.data_layout);
		mGridView = (GridView) childView.findViewById(R.id.grid_view);
		medalIv = (ImageView) childView.findViewById(R.id.medal_detail_iv);
		testIv = (ImageView) childView.findViewById(R.id.test_detail_iv);
		headPortairtIv = (ImageView) childView.findViewById(R.id.head_portrait_iv);
		pointDetailIv = (ImageView) childView.findViewById(R.id.point_detail_iv);
		courseTitleTv = (TextView) childView.findViewById(R.id.course_title_tv);
		teacherNameTv = (TextView) childView.findViewById(R.id.teacher_name_tv);
		progressTv = (TextView) childView.findViewById(R.id.progress_tv);
		mProgressBar = (ProgressBar) childView.findViewById(R.id.progress_bar);
		dateProgressTv = (TextView) childView.findViewById(R.id.date_progress_tv);
		datePb = (ProgressBar) childView.findViewById(R.id.date_progress_bar);
		dateProgressTitleTv = (TextView) childView.findViewById(R.id.date_progress_title_tv);

		mCourseChartView = (CourseChartView) childView.findViewById(R.id.course_chart_view);
		mPointChartView = (PointChartView) childView.findViewById(R.id.point_chart_view);
		mHistogramView = (HistogramView) childView.findViewById(R.id.histogram_view);
		courseHsv = (HorizontalScrollView) childView.findViewById(R.id.course_hsv);
		pointHsv = (HorizontalScrollView) childView.findViewById(R.id.point_hsv);

		listenAnnulusView = (AnnulusView) childView.findViewById(R.id.listen_annulus_view);
		writeAnnulusView = (AnnulusView) childView.findViewById(R.id.write_annulus_view);
		comprehensiveAnnulusView = (AnnulusView) childView.findViewById(R.id.comprehensive_annulus_view);
		// Each ring is given fixed layout params taken from the size it reports; setData repeats
		// this after new data is set.
		listenAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(listenAnnulusView.getViewWidth(), listenAnnulusView.getViewHeight()));
		writeAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(writeAnnulusView.getViewWidth(), writeAnnulusView.getViewHeight()));
		comprehensiveAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(comprehensiveAnnulusView.getViewWidth(), comprehensiveAnnulusView.getViewHeight()));

		noMedalLayout = (RelativeLayout) childView.findViewById(R.id.no_medal_layout);
		noCourseLayout = (RelativeLayout) childView.findViewById(R.id.no_course_chart_layout);
		noPointLayout = (RelativeLayout) childView.findViewById(R.id.no_point_chart_layout);
		noHistogramisLayout = (RelativeLayout) childView.findViewById(R.id.no_histogram_layout);
		noReportLayout = (RelativeLayout) childView.findViewById(R.id.no_test_data_layout);
		reportHsv = (HorizontalScrollView) childView.findViewById(R.id.report_hsv);

		// childView becomes the single direct child of the ScrollView, which accepts only one.
		mScrollView.addView(childView);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mOrder = ApplicationData.getInstance().currentOrderId;
		mWidth = getResources().getDisplayMetrics().widthPixels;

		mTitleBar.setTitle("学习统计");

		// 没有登陆显示无数据view
		if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
			// An empty session key means the user is logged out: only the login/register panel is
			// shown, and no load is started.
			dataLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			nologinLayout.setVisibility(View.VISIBLE);
		} else {
			// 登陆了显示右侧more按钮
			if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
				// The more button opens the cached course dialog if one exists; otherwise it
				// fetches the list first.
				mTitleBar.setRightIvItem(R.drawable.icon_more,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mCourseListDialog != null) {
									mCourseListDialog.show();
								} else {
									getCourseList();
								}
							}
						});
			}

			dataLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			nologinLayout.setVisibility(View.GONE);
			// The adapter wraps this same list object; setData later refills it in place and calls
			// notifyDataSetChanged.
			medalList.clear();

			medalAdapter = new MedalAdapter((BaseActivity) getActivity(),
					medalList);
			mGridView.setAdapter(medalAdapter);

			// initData sends no request itself; data is loaded by getData from the refresh
			// listener set in setListener.
			mPullToRefreshScrollView.doPullRefreshing(true, 500);
		}

	}

	/**
	 * Only called once, from onCreateView, so each listener is attached a single time.
	 */
	private void setListener() {

		// 注册
		regitserBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RegisterActivity.class);
				getActivity().startActivity(intent);

			}
		});
		// 登陆
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The login screen is opened with isFrist set to false.
				intent.putExtra("isFrist", false);
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);

			}
		});

		// Pulling down and pulling up both reload the same full data set; there is no paging.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getData();
					}
				});

		// 勋章详情
		medalIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MedalActivity.class);
				startActivity(intent);
			}
		});

		// 作业详情
		testIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// No screen is opened here; a changeTab broadcast with type 2 and the current
				// order as courseId is sent for a receiver to handle.
				intent.setAction("com.update.changeTab");
				intent.putExtra("courseId", mOrder);
				intent.putExtra("type", 2);
				getActivity().sendBroadcast(intent);
			}
		});

		// 成绩，跳转互动
		pointDetailIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.update.changeTab");
				// The same changeTab broadcast as above, with type 1 instead of 2.
				intent.putExtra("type", 1);
				intent.putExtra("courseId", mOrder);
				getActivity().sendBroadcast(intent);
			}
		});

		// 勋章列表
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Indexes mClassRoomInfo.medalList, not the adapter's list; setData copies the
				// first into the second in the same order, so positions line up.
				bundle.putSerializable("info",
						mClassRoomInfo.medalList.get(position));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), MedalDetailsActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Offline, it reads the cached response for mOrder and shows it if non-empty. Online, it
	 * starts doGetCourseSugar and keeps the task id. Every branch ends the refresh indicator
	 * through setLastUpdateTime.
	 */
	private void getData() {
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH
					+ "classroom_" + mOrder);
			if (!TextUtils.isEmpty(resulteStr)) {
				mClassRoomInfo = ParseCourseData.parseClassRoomInfo(resulteStr);
				setLastUpdateTime();
				setData();
			}
			// Runs even when there is no cached data, so the pull-to-refresh spinner is always
			// stopped offline.
			setLastUpdateTime();
		} else {
			dataTaskId = RequestBeanCourse.doGetCourseSugar(mOrder, true,
					new ResponseCallBack() {

						@Override
						public void progress(String progress) {

						}

						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							// The callbacks touch views, so their work is posted to the UI thread
							// through runOnUiThread.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The raw result is saved under "classroom_" + mOrder before
									// it is parsed; this gives later offline loads their data.
									UtilRes.writeFileToSD(
											responseInfo.getResult(),
											"classroom_" + mOrder);
									mClassRoomInfo = ParseCourseData
											.parseClassRoomInfo(responseInfo
													.getResult());
									setLastUpdateTime();
									setData();

								}
							});

						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure, the page keeps whatever it showed before; only
									// the refresh state is ended and the server's message is shown
									// as a toast.
									setLastUpdateTime();
									UtilComm.showToast(getActivity(),
											responseInfo.getMessage());
								}
							});

						}

						@Override
						public void onCanceled(int nTaskId) {

						}
					});
		}

	}

	/**
	 * An orderId of 0 in the parsed data means there is no course, so the no-data panel replaces
	 * the whole data layout. Otherwise the server's orderId is stored in mOrder for later cache
	 * names and requests.
	 */
	private void setData() {

		if (mClassRoomInfo.orderId == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
			mOrder = mClassRoomInfo.orderId;//orderID更新
			// The avatar is cleared before the async load so the previous image does not linger; a
			// successful load is shown with corners rounded at 70.
			headPortairtIv.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(mClassRoomInfo.teaAvatar, headPortairtIv, 
					new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					headPortairtIv.setImageBitmap(UtilImage.toRoundCorner(loadedImage, 70));
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});

			courseTitleTv.setText("");
			teacherNameTv.setText("");
			mProgressBar.setMax(0);
			mProgressBar.setProgress(0);

			courseTitleTv.setText(mClassRoomInfo.courseName);
			teacherNameTv.setText(mClassRoomInfo.teaName);
			// Class progress, e.g. 3 of 10 finished gives a bar at 3/10 and the text "3/10".
			mProgressBar.setMax(mClassRoomInfo.totalClasses);
			mProgressBar.setProgress(mClassRoomInfo.finishedClass);
			progressTv.setText(mClassRoomInfo.finishedClass + "/"
					+ mClassRoomInfo.totalClasses);

			// An expTime of 0 hides the date row; otherwise the bar's max is the whole days from
			// order to expiry, its progress is the days elapsed, and the text is the days left.
			if (mClassRoomInfo.expTime == 0) {
				datePb.setVisibility(View.GONE);
				dateProgressTv.setVisibility(View.GONE);
				dateProgressTitleTv.setVisibility(View.GONE);
			} else {
				dateProgressTitleTv.setVisibility(View.VISIBLE);
				datePb.setVisibility(View.VISIBLE);
				dateProgressTv.setVisibility(View.VISIBLE);

				// Times arrive in seconds and are multiplied by 1000 to get milliseconds. Example:
				// a 30-day order viewed 12.5 days in gives max 30, progress 12 and "17天". After
				// expiry the remaining count is 0.
				datePb.setMax(getCountDays(mClassRoomInfo.orderTime * 1000l,
						mClassRoomInfo.expTime * 1000l));
				datePb.setProgress(getCountDays(
						mClassRoomInfo.orderTime * 1000l,
						System.currentTimeMillis()));
				dateProgressTv.setText(getCountDays(
						System.currentTimeMillis(), mClassRoomInfo.expTime * 1000l)
						+ "天");
			}
			// The adapter's list is refilled in place so the existing adapter shows the new
			// medals.
			medalList.clear();
			medalList.addAll(mClassRoomInfo.medalList);
			medalAdapter.notifyDataSetChanged();

			courseList.clear();
			pointList.clear();
			histogramist.clear();
			courseList.addAll(mClassRoomInfo.progressList);
			pointList.addAll(mClassRoomInfo.scoreList);
			histogramist.addAll(mClassRoomInfo.diligenceList);

			// Each chart is scaled by the largest score in its own list, which is never below 1.
			mCourseChartView.setData(courseList, getMaxValue(courseList));
			mPointChartView.setData(pointList, getMaxValue(pointList),
					mClassRoomInfo.scoreAverage);
			mHistogramView.setData(histogramist, getMaxValue(histogramist),
					mClassRoomInfo.diligenceAverage);

			// The charts are resized to the size they report, which can be wider than the screen;
			// their horizontal scroll views then scroll over the extra width.
			mCourseChartView.setLayoutParams(new RelativeLayout.LayoutParams(mCourseChartView
					.getViewWidth(), mCourseChartView.getViewHeight()));
			mPointChartView.setLayoutParams(new RelativeLayout.LayoutParams(mPointChartView
					.getViewWidth(), mPointChartView.getViewHeight()));
			mHistogramView.setLayoutParams(new RelativeLayout.LayoutParams(mHistogramView
					.getViewWidth(), mHistogramView.getViewHeight()));

			// Each ring gets its own score, icon and colour; the other numeric arguments are the
			// same for all three.
			listenAnnulusView.setData(10, mClassRoomInfo.speakScore,
					R.drawable.icon_listen, 40, R.color.blue);
			writeAnnulusView.setData(10, mClassRoomInfo.readScore,
					R.drawable.icon_write, 40, R.color.orange);
			comprehensiveAnnulusView.setData(10, mClassRoomInfo.allScore,
					R.drawable.icon_comprehensive, 40, R.color.cyan);

			listenAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(
					listenAnnulusView.getViewWidth(), listenAnnulusView
							.getViewHeight()));
			writeAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(writeAnnulusView
					.getViewWidth(), writeAnnulusView.getViewHeight()));
			comprehensiveAnnulusView.setLayoutParams(new LinearLayout.LayoutParams(
					comprehensiveAnnulusView.getViewWidth(), comprehensiveAnnulusView
							.getViewHeight()));

			// Each section shows its empty placeholder when its list is empty, and hides it
			// otherwise.
			if (medalList.size() > 0) {
				noMedalLayout.setVisibility(View.GONE);
			} else {
				noMedalLayout.setVisibility(View.VISIBLE);
			}

			if (courseList.size() > 0) {
				noCourseLayout.setVisibility(View.GONE);
			} else {
				noCourseLayout.setVisibility(View.VISIBLE);
			}

			if (histogramist.size() > 0) {
				noHistogramisLayout.setVisibility(View.GONE);
			} else {
				noHistogramisLayout.setVisibility(View.VISIBLE);
			}

			if (pointList.size() > 0) {
				noPointLayout.setVisibility(View.GONE);
			} else {
				noPointLayout.setVisibility(View.VISIBLE);
			}

			// The report rings are shown when at least one of the three scores is above zero;
			// otherwise the placeholder replaces them.
			if (mClassRoomInfo.speakScore > 0 || mClassRoomInfo.readScore > 0
					|| mClassRoomInfo.allScore > 0) {
				noReportLayout.setVisibility(View.GONE);
				reportHsv.setVisibility(View.VISIBLE);
			} else {
				noReportLayout.setVisibility(View.VISIBLE);
				reportHsv.setVisibility(View.GONE);
			}

			// The scrolls are posted with a 5 ms delay so they run after setData returns and the
			// new layout params are applied. The page goes back to the top.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);

					// scrollTo is given the full chart width; HorizontalScrollView clamps this to
					// its maximum scroll, so the chart ends up showing its right end.
					if (mCourseChartView.getViewWidth() > mWidth) {
						courseHsv
								.scrollTo(mCourseChartView.getViewWidth(), 0);
					}

					if (mPointChartView.getViewWidth() > mWidth) {
						pointHsv.scrollTo(mPointChartView.getViewWidth(), 0);
					}
				}
			}, 5);

			// Runs on every setData, including cache loads; any newMedal with both a title and an
			// icon opens the medal animation screen.
			if (!TextUtils.isEmpty(mClassRoomInfo.newMedal.title) && !TextUtils.isEmpty(mClassRoomInfo.newMedal.icon)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", mClassRoomInfo.newMedal);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), MedalAnimationActivity.class);
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Whole days between two millisecond times, truncated. Example: 36 hours gives 129600 s /
	 * 86400 = 1. The result is 0 when the end is not after the start.
	 */
	private int getCountDays(long startDate, long endDate) {
		if (endDate > startDate) {
			long between = (endDate - startDate) / 1000L;// 除以1000是为了转换成秒
			return (int) (between / (24 * 3600));
		} else {
			return 0;
		}
	}

	/**
	 * The maximum starts at 1, so an empty or all-small list yields 1 and charts keep a non-zero
	 * scale. Example: scores 0.5 and 0.8 give 1, and scores 3 and 7 give 7.
	 */
	private float getMaxValue(List<ChartInfo> list) {
		float max = 1;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).score > max) {
				max = list.get(i).score;
			}
		}
		return max;
	}

	/**
	 * Sets the label to the current HH:mm:ss time and ends both pull directions, because either
	 * one may have called getData.
	 */
	private void setLastUpdateTime() {
		mPullToRefreshScrollView.setLastUpdatedLabel(UtilDate
				.getCurrentTime("HH:mm:ss"));
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
	}

	/**
	 * A loading dialog is shown whose dismissal cancels the request by taskId. On success the list
	 * is parsed; a non-empty list is cached in a dialog and shown, while an empty one only shows a
	 * toast, so the next click fetches again.
	 */
	private void getCourseList() {
		mIndicatorDialog = new IndicatorDialog(getActivity(),
				R.string.loading);
		mIndicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		mIndicatorDialog.show();
		taskId = RequestBeanCourse.doGetCourseList(true,
				new ResponseCallBack() {

					@Override
					public void progress(String progress) {

					}

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Dismissing here also fires the dismiss listener, which calls
								// cancelRequest with the id of this already-finished task.
								mIndicatorDialog.dismiss();
								mCourseList = ParseCourseData
										.parseCourseList(responseInfo
												.getResult());
								if (mCourseList.size() > 0) {
									mCourseListDialog = new CourseListDialog(
											getActivity(), mCourseList);
									mCourseListDialog.show();
								} else {
									UtilComm.showToast(getActivity(), "您还没有订购过课程");
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mIndicatorDialog.dismiss();
								UtilComm.showToast(getActivity(),
										responseInfo.getMessage());
							}
						});

					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});

	}

	/**
	 * Both request ids are cancelled even if they are still -1, and the receiver is unregistered
	 * only once because the field is then set to null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpRequestManager.cancelRequest(taskId);
		HttpRequestManager.cancelRequest(dataTaskId);
		if (mUpdateBr != null) {
			getActivity().unregisterReceiver(mUpdateBr);
			mUpdateBr = null;
		}
	}

	/**
	 * Each action first resets mOrder to 0. The update action reruns initData, which reloads the
	 * order from ApplicationData. Logout also drops the cached course list and dialog before
	 * reinitialising.
	 */
	class UpdateBr extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mOrder = 0;//每次广播重置orderId
			if (intent.getAction().equals("com.update_first_ui")) {
				initData();
			}
			
			if (intent.getAction().equals("com.logout")) {
				mCourseListDialog = null;//退出登陆后置为null
				if(mCourseList != null) {
					mCourseList.clear();
					mCourseList = null;
				}
				initData();
			}

			if (intent.getAction().equals("com.refresh.courseDetail")) {
				// A positive courseId becomes the app-wide current order. A missing id leaves
				// mOrder at 0, and the refresh that follows then requests or reads order 0.
				mOrder = intent.getExtras().getInt("courseId", 0);
				if(mOrder > 0) {
					ApplicationData.getInstance().currentOrderId = mOrder;
				}
				mPullToRefreshScrollView.doPullRefreshing(true, 500);
			}
		}

	}
}
