/*
 * Shows one course order's details: a header with the teacher, schedule, class progress and day
 * progress, above a pull-to-refresh list of class rows that can be filtered by type. onCreate
 * reads orderId and type from the intent and starts a pull refresh. Each refresh calls getData,
 * which reads a cached response from storage when offline, or otherwise requests the page from the
 * server and caches it, then parses it and feeds setData and the adapter. mPage, mDate, mType and
 * mOrderId are shared state sent with each request, and each fresh load sets the page back to 1
 * and the date to "0". A broadcast receiver registered in initData and unregistered in onDestroy
 * reloads or clears the page on refresh, tab, logout and schedule-status events.
 */
package com.calbenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseDetailsInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.CourseListAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.ListDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailsForMsgActivity extends BaseActivity {

	// ListView  
	private ListView mListView;
	/**
	 * Adapter over mClassList; that same list instance is changed in place and then
	 * notifyDataSetChanged is called, so the adapter keeps seeing current rows.
	 */
	private CourseListAdapter mAdapter;
	// 广播接口类
	private UpdateBR mUpdateBR;
	/**
	 * Inflated in initView and added as a list header, so it scrolls with the rows; the header
	 * widgets below are looked up inside it rather than in the activity layout.
	 */
	private View headView;
	// 自定义头标题栏
	private TitleBar mTitleBar;
	private PullToRefreshListView mPullListView;
	/**
	 * Filter chooser whose chosen position indexes selectList and becomes mType.
	 */
	private ListDialog mListDialog;

	private RelativeLayout noDataLayout, commentpromptLayout;
	private ImageView headPortraitIv; // 老师头像
	// 课程标题、老师名字、开课时间、下次上课时间、报告、
	private TextView coursetitleTv, teacherNameTv, beginClassTimeTv,
			nextClassTimeTv, progressTv, progressTitleTv, selectTv;
	private LinearLayout selectLayout;
	/**
	 * Filter labels in position order 0 to 4; the chosen position is sent as the type, and the
	 * receiver indexes this list by mType only after a size check.
	 */
	private List<String> selectList;
	private ProgressBar mProgressBar,datePb;
	//时间进度、时间天数
	private TextView dateProgressTv,dateProgressTitleTv;

	// 课程详情数据结构
	private CourseDetailsInfo mCourseDetailsInfo = new CourseDetailsInfo();
	/**
	 * Each pull-up increments this, and setLastUpdateTime uses it to pick which refresh indicator
	 * to complete.
	 */
	private int mPage = 1;//1:代表刷新，第一页。（加载更多时，翻页）
	/**
	 * Type filter sent with every request: first from the intent, later from the dialog or a
	 * broadcast.
	 */
	private int mType = 0;
	/**
	 * Also names the cache file as "course_detail_" plus this id; setData overwrites it with the
	 * parsed orderId.
	 */
	private int mOrderId = 0;
	/**
	 * Reset to "0" on each fresh load; setData replaces it with the response's showdate, which the
	 * next page request then sends.
	 */
	private String mDate = "0";
	private List<CourseDetailsInfo.ClassInfo> mClassList = new ArrayList<CourseDetailsInfo.ClassInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParam must run before initData, because the adapter and the first request use
		// mOrderId and mType.
		setContentView(R.layout.course_details_for_msg_layout);
		initView();
		getParam();
		initData();
		setListener();
	}
	
	private void getParam() {
		// getExtras() returns null when the intent has no extras, so the caller must supply them;
		// getInt yields 0 for a missing key.
		mOrderId = getIntent().getExtras().getInt("orderId");
		mType = getIntent().getExtras().getInt("type");
	}

	// 初始化控件
	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle("课程详情");
		noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		mListView = (ListView) findViewById(R.id.list_view);
		// ListView上下拉刷新
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		// Rows and the header go into the list wrapped by the pull-to-refresh view.
		mListView = mPullListView.getRefreshableView();
				
		// Pull-down reloads page 1; pull-up loads the next page.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setHasMoreData(true);
		//章节头部布局
		headView = LayoutInflater.from(this).inflate(R.layout.tab_course_fragment, null);
		commentpromptLayout = (RelativeLayout) headView.findViewById(R.id.comment_prompt_layout);
		headPortraitIv = (ImageView) headView.findViewById(R.id.head_portrait_iv);
		coursetitleTv = (TextView) headView.findViewById(R.id.course_title_tv);
		teacherNameTv = (TextView) headView.findViewById(R.id.name_tv);
		beginClassTimeTv = (TextView) headView.findViewById(R.id.begin_time_tv);
		nextClassTimeTv = (TextView) headView.findViewById(R.id.next_class_time_tv);
		progressTv = (TextView) headView.findViewById(R.id.progress_tv);
		progressTitleTv = (TextView) headView.findViewById(R.id.progress_title_tv);
		selectTv = (TextView) headView.findViewById(R.id.select_tv);
		selectLayout = (LinearLayout) headView.findViewById(R.id.select_layout);
		mProgressBar = (ProgressBar) headView.findViewById(R.id.progress_bar);
		datePb = (ProgressBar) headView.findViewById(R.id.date_progress_bar);
		dateProgressTv = (TextView) headView.findViewById(R.id.date_progress_tv);
		dateProgressTitleTv = (TextView) headView.findViewById(R.id.date_progress_title_tv);
		// Added here, before initData sets the adapter.
		mListView.addHeaderView(headView);
		
	}

	// 获取数据相关
	private void initData() {
		mAdapter = new CourseListAdapter(this, mClassList, mOrderId,1);

		mListView.setAdapter(mAdapter);
		mUpdateBR = new UpdateBR();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.refresh.courseDetail"); // 课程详情页面刷新
		filter.addAction("com.update.classScheduleStatus"); // 刷新章节报告
		// 改变课程标签(课程类别的跳转，上课提醒跳转)
		filter.addAction("com.update.changeTab");
		filter.addAction("com.update_first_ui");
		filter.addAction("com.logout");
		// Unregistered in onDestroy.
		registerReceiver(mUpdateBR, filter);

		// ListDialog初始化
		selectList = new ArrayList<String>();
		selectList.add("全部");
		selectList.add("课程");
		selectList.add("报告");
		selectList.add("奖励");
		selectList.add("请假");
		mListDialog = new ListDialog(this,
				new ListDialog.ListChooseListener() {

					@Override
					public void callBack(int position) {
						// A new filter restarts paging from page 1 and date "0" and uses the
						// position as the new mType.
						mPage = 1;
						mDate = "0";
						mType = position;
						mPullListView.doPullRefreshing(true, 500);
						selectTv.setText(selectList.get(position));
					}
				}, selectList, "显示筛选");
		// First load; the refresh listener that calls getData is attached in setListener.
		mPullListView.doPullRefreshing(true, 500);
	}
	
	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						finish();
					}

				});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// A fresh load, so paging and the date go back to their start values.
				mPage = 1;
				mDate = "0";
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The next page is requested with the mDate left by the previous response.
				mPage++;
				getData();
			}

		});
		selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListDialog.show();
			}
		});
		commentpromptLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// classId comes from the last parsed details; courseId 0 and an empty timeSet are
				// passed.
				intent.putExtra("classId", mCourseDetailsInfo.classId);
				intent.putExtra("courseId", 0);
				intent.putExtra("timeSet", "");
				intent.setClass(CourseDetailsForMsgActivity.this, StudentCommentActivity.class);
				startActivity(intent);
			}
		});

	}

	// 获取网络数据
	private void getData() {

		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			// 没链接读本地
			// The cache holds one response per order, so only a first page is read from it; a
			// later page would repeat the same rows.
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH
					+ "course_detail_" + mOrderId);
			// If the cache is empty or the page is past 1, the rows stay as they are, but the
			// refresh indicator is still completed below.
			if (mPage == 1 && !TextUtils.isEmpty(resulteStr)) {
				mCourseDetailsInfo = ParseCourseData
						.parseCourseDateilsInfo(resulteStr);
				// An orderId of 0 in the parsed data means there is no course, so the empty layout
				// replaces the list.
				if (mCourseDetailsInfo.orderId == 0) {
					// 无课程状态
					noDataLayout.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				} else {

					setData();
					// The cached first page is a fresh load, so old rows are dropped.
					mClassList.clear();
					mClassList.addAll(mCourseDetailsInfo.classList);
					mAdapter.notifyDataSetChanged();
				}
			}

			// Runs whether or not anything was read, so the indicator never stays spinning
			// offline.
			setLastUpdateTime();
		} else {
			// 链接网络请求数据
			if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
				setLastUpdateTime();
				setData();
			} else {
				RequestBeanCourse.doGetCourseDetails(mOrderId, mPage, mType, mDate,
						true, new ResponseCallBack() {

							@Override
							public void progress(String progress) {

							}

							@Override
							public void onSuccess(int nTaskId,
									final ResponseInfo responseInfo,
									Object objExtra) {

								// Views are touched here, so the work is posted to the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// Every successful response, whatever its page, overwrites
										// the one cache file for this order.
										UtilRes.writeFileToSD(
												responseInfo.getResult(),
												"course_detail_" + mOrderId);
										setLastUpdateTime();
										mCourseDetailsInfo = ParseCourseData
												.parseCourseDateilsInfo(responseInfo
														.getResult());
										if (mCourseDetailsInfo.orderId == 0) {
											// 无课程状态
											noDataLayout
													.setVisibility(View.VISIBLE);
											mPullListView
													.setVisibility(View.GONE);
										} else {
											setData();
											// Page 1 replaces the rows, later pages are
											// appended; the adapter is told once they changed.
											if (mPage == 1) {
												mClassList.clear();
											}
											mClassList
													.addAll(mCourseDetailsInfo.classList);
											mAdapter.notifyDataSetChanged();

										}

									}
								});

							}

							@Override
							public void onFailed(int nTaskId,
									final ResponseInfo responseInfo,
									Object objExtra) {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// A failure ends the refresh and shows the server message;
										// the rows are left unchanged.
										setLastUpdateTime();
										UtilComm.showToast(
												CourseDetailsForMsgActivity.this,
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

	}

	// 设置数据
	private void setData() {
		// Fills the header from mCourseDetailsInfo; callers in getData then update the rows.
		noDataLayout.setVisibility(View.GONE);
		mPullListView.setVisibility(View.VISIBLE);
		// The comment prompt shows only when the details name a class (classId not 0).
		if(mCourseDetailsInfo.classId != 0){
			commentpromptLayout.setVisibility(View.VISIBLE);
		} else {
			commentpromptLayout.setVisibility(View.GONE);
		}
		mAdapter.setmOrderType(mCourseDetailsInfo.orderType);
		mAdapter.notifyDataSetChanged();
		// Order id and date are taken from the response, so the next page request follows the
		// server's values.
		mOrderId = mCourseDetailsInfo.orderId;
		mDate = mCourseDetailsInfo.showdate;
		
		ImageLoader.getInstance().displayImage(mCourseDetailsInfo.teaAvatar,headPortraitIv,new  ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a loaded bitmap is replaced, with a corner radius of 70; a failed load
				// leaves the current image.
				headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(loadedImage, 70));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		coursetitleTv.setText(mCourseDetailsInfo.courseName);
		teacherNameTv.setText(mCourseDetailsInfo.teaName);

		int timeListSize = mCourseDetailsInfo.timeList.size();
		beginClassTimeTv.setText("");
		// Joins the time entries with newlines and no trailing one, e.g. "A" and "B" become
		// "A\nB".
		for (int i = 0; i < timeListSize; i++) {
			beginClassTimeTv.append(mCourseDetailsInfo.timeList.get(i).timeValue);
			if (i < timeListSize - 1) {
				beginClassTimeTv.append("\n");
			}
		}
		if (!TextUtils.isEmpty(mCourseDetailsInfo.nextTime)) {
			nextClassTimeTv.setText(mCourseDetailsInfo.nextTime);// 下次上课时间
		} else {
			// An empty nextTime is taken to mean the course has ended.
			nextClassTimeTv.setText("课程已结束");// 下次上课时间
		}

		// For example, 3 of 10 classes done shows "3/10" and sets the bar to max 10, progress 3.
		progressTv.setText(mCourseDetailsInfo.finishedClass + "/"
				+ mCourseDetailsInfo.totalClasses);
		mProgressBar.setMax(mCourseDetailsInfo.totalClasses);// 总课程进度条
		mProgressBar.setProgress(mCourseDetailsInfo.finishedClass);
		// 时间进度
		if(mCourseDetailsInfo.expTime == 0){
			datePb.setVisibility(View.GONE);
			dateProgressTv.setVisibility(View.GONE);
			dateProgressTitleTv.setVisibility(View.GONE);
		} else {
			dateProgressTitleTv.setVisibility(View.VISIBLE);
			datePb.setVisibility(View.VISIBLE);
			dateProgressTv.setVisibility(View.VISIBLE);
			datePb.setMax(getCountDays(mCourseDetailsInfo.orderTime * 1000L, mCourseDetailsInfo.expTime * 1000L));
			datePb.setProgress(getCountDays(mCourseDetailsInfo.orderTime * 1000L, System.currentTimeMillis()));
			dateProgressTv.setText(getCountDays(System.currentTimeMillis(), mCourseDetailsInfo.expTime * 1000L)+"天");
		}
		// A medal with both a title and an icon opens the medal animation screen.
		if(!TextUtils.isEmpty(mCourseDetailsInfo.newMedal.title) && !TextUtils.isEmpty(mCourseDetailsInfo.newMedal.icon)){
			Intent intent = new Intent();
	        	Bundle bundle = new Bundle();
	        	bundle.putSerializable("info", mCourseDetailsInfo.newMedal);
	        	intent.putExtras(bundle);
	        	intent.setClass(CourseDetailsForMsgActivity.this, MedalAnimationActivity.class);
	        	startActivity(intent);
		}
		
	}
	
	//获取两个日期中间间隔的天数
	private int getCountDays(long startDate, long endDate) {
		if(endDate > startDate){
			return (int) ((endDate - startDate) / 1000 / 60 / 60 / 24);
		} else {
			return 0;
		}
		
	}

	// 设置刷新头的时间
	private void setLastUpdateTime() {

		String date = UtilDate.getCurrentTime("HH:mm:ss");
		mPullListView.setLastUpdatedLabel(date);
		// mPage above 1 comes only from a pull-up, so it picks which indicator to close.
		if (mPage == 1) {
			mPullListView.onPullDownRefreshComplete();
		} else {
			mPullListView.onPullUpRefreshComplete();
		}
	}
	
	// 重置页面数据
	private void resetData(){
		
		mPullListView.scrollTo(0, 0);
		mClassList.clear();
		mAdapter.notifyDataSetChanged();
		mCourseDetailsInfo = new CourseDetailsInfo();
		headPortraitIv.setImageResource(R.drawable.icon_default_bg);// 老师头像
		
		coursetitleTv.setText(mCourseDetailsInfo.courseName);
		teacherNameTv.setText(mCourseDetailsInfo.teaName);
		int timeListSize = mCourseDetailsInfo.timeList.size();
		beginClassTimeTv.setText("");
		for (int i = 0; i < timeListSize; i++) {
			beginClassTimeTv.append(mCourseDetailsInfo.timeList.get(i).timeValue);
		}
		nextClassTimeTv.setText("");// 下次上课时间
		
		progressTv.setText(mCourseDetailsInfo.finishedClass + "/"
				+ mCourseDetailsInfo.totalClasses);
		mProgressBar.setMax(mCourseDetailsInfo.totalClasses);// 总课程进度条
		mProgressBar.setProgress(mCourseDetailsInfo.finishedClass);
		mPullListView.doPullRefreshing(true, 500);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (mUpdateBR != null) {

			unregisterReceiver(mUpdateBR);
			mUpdateBR = null;
		}
	}

	/**
	 * 接收广播，从新调整页面
	 */
	class UpdateBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// 点击课程详情、改变标签时候
			if (action.equals("com.refresh.courseDetail") || intent.getAction().equals("com.update.changeTab")) {
				mPage = 1;
				mDate = "0";
				int tempOrderId = intent.getExtras().getInt("courseId", 0);
				int tempType = intent.getExtras().getInt("type", 0);
				if (tempOrderId != mOrderId || mType != tempType) {
					mOrderId = tempOrderId;
					mType = tempType;
					if(selectList.size() > mType){
						selectTv.setText(selectList.get(mType));
					}
					
					resetData();
				}

			}
			// Reloads page 1 without conditions.
			if (action.equals("com.update_first_ui")) {
				mPage = 1;
				mDate = "0";
				resetData();
			}
			// Logout clears the rows and the order id but starts no reload.
			if (action.equals("com.logout")) {// 退出重置all数据
				mOrderId = 0;  mPage = 1;  mDate = "0";
				if (mClassList != null) {
					mClassList.clear();// 清空列表数据
					mAdapter.notifyDataSetChanged();
				}				
			}
			if (action.equals("com.update.classScheduleStatus")) {
				Bundle bundle = intent.getExtras();
				bundle.getInt("courseId");
				bundle.getInt("status");
				int classId = bundle.getInt("classId");
				// Hides the comment prompt only if the event is for the class shown; page 1 is
				// reloaded either way, with mDate kept.
				if(classId == mCourseDetailsInfo.classId){
					commentpromptLayout.setVisibility(View.GONE);
				}
				
				mPage = 1;
				mPullListView.doPullRefreshing(true, 500);
			}
		}
	}

}
