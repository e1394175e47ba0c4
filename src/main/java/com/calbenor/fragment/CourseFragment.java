/*
 * Shows one course order's schedule in a pull-to-refresh list, headed by a summary panel with the
 * teacher, class times and class and date progress, and runs the leave, schedule-change and
 * comment flows from that panel. getData loads a page from the server, or from the SD-card copy
 * keyed by order id when offline, and parses it into mCourseDetailsInfo. setData then fills the
 * header, while the row list is replaced on page 1 and appended to on later pages. The paging
 * fields mPage, mType, mOrderId and mDate are shared by the refresh listener, the filter dialog
 * and the broadcast receiver, and each of them resets these fields before asking for a refresh.
 * Leave requests chain dialogs and server calls, either getRecentCourse for a single class or
 * getCourseCount followed by longLeave or SuspendCourse for a date range, and each is tracked
 * through taskId so the loading dialog or onDestroy can cancel it.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.AdjustCourseActivity;
import com.calbenor.activity.MedalAnimationActivity;
import com.calbenor.activity.StudentCommentActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseDetailsInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.CourseListAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.dialog.ChooseDateDialog;
import com.calbenor.view.dialog.CommDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.calbenor.view.dialog.LeaveDetailsDialog;
import com.calbenor.view.dialog.LeaveReasonDialog;
import com.calbenor.view.dialog.ListDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseFragment extends Fragment {

	private View rootView;
	private View headView;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private CourseListAdapter mAdapter;
	private RelativeLayout noDataLayout;
	private RelativeLayout coverLayout;
	private RelativeLayout commentpromptLayout;
	private LinearLayout leaveLayout;
	private LinearLayout adjustCourseLayout;
	private LinearLayout functionLayout;
	private LinearLayout selectLayout;
	
	/**
	 * Starts as an empty instance so the click handlers that read editType and classId have values
	 * before the first load, and is replaced by every parse in getData.
	 */
	private CourseDetailsInfo mCourseDetailsInfo = new CourseDetailsInfo();
	
	private ImageView headPortraitIv;
	private TextView teacherNameTv;
	private TextView coursetitleTv;
	private TextView beginClassTimeTv;
	private TextView nextClassTimeTv;
	private TextView progressTv;
	private TextView progressTitleTv;
	private TextView dateProgressTv;
	private TextView dateProgressTitleTv;
	private ProgressBar mProgressBar;
	private ProgressBar datePb;
	
	
	private IndicatorDialog indicatorDialog;
	
	private CommDialog mCommDialog;
	
	/**
	 * One-based page number: pull-down and filter changes set it to 1, pull-up adds 1, and
	 * setLastUpdateTime reads it to decide which refresh state to close.
	 */
	private int mPage = 1;
	/**
	 * Index into selectList (0 to 4) sent to the server as the row filter, and also set from
	 * broadcast extras.
	 */
	private int mType = 0;
	/**
	 * Seeded from ApplicationData in initData, overwritten by setData with the order id from each
	 * response, and reset by the broadcasts. It names both the request target and the cache file.
	 */
	private int mOrderId = 0;
	/**
	 * "0" on a fresh first page, then replaced in setData by the response's showdate so the next
	 * pull-up request carries the date the server returned.
	 */
	private String mDate = "0";

	/**
	 * Row data handed to the adapter when it is built. This code changes the list in place and
	 * then calls notifyDataSetChanged, rather than giving the adapter a new list.
	 */
	private List<CourseDetailsInfo.ClassInfo> mClassList = new ArrayList<CourseDetailsInfo.ClassInfo>();
	private UpdateBR mUpdateBR;
	
	private TextView selectTv ;
	
	/**
	 * Filter labels in the same order as the type values they stand for, so the label at position
	 * n is shown for mType n.
	 */
	private List<String> selectList; 
	
	private ListDialog mListDialog;
	
	/**
	 * Id of the latest leave-flow request (recent course, course count, long leave or suspend). It
	 * stays -1 until one starts and is cancelled when a loading dialog is dismissed or in
	 * onDestroy.
	 */
	private int taskId = -1;
	/**
	 * Id of the latest course-detail request, cancelled in onDestroy.
	 */
	private int dataTaskId = -1;
	
	/**
	 * Builds the fragment with no arguments; the order to show comes from ApplicationData and
	 * later broadcasts.
	 */
	public static CourseFragment getInstance() {
		CourseFragment mCourseFragment = new CourseFragment();
		return mCourseFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and all setup are created once per fragment instance, so the receiver
		// registration and the first refresh run only once even if the view is requested again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_course_container_fragment,
					null);
			initView();
			initData();
			setListener();
		}
		// A cached view may still be attached to its previous container, and Android lets a view
		// have only one parent, so it is detached before being returned for the new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		coverLayout = (RelativeLayout) rootView.findViewById(R.id.cover_layout);
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
		// The list that actually receives the header and adapter is the one inside the
		// pull-to-refresh wrapper.
		mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setHasMoreData(true);
		
		// The summary panel is inflated separately and added as a list header, so it scrolls with
		// the rows.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_course_fragment,null);
		functionLayout = (LinearLayout) headView.findViewById(R.id.function_layout);
		leaveLayout = (LinearLayout) headView.findViewById(R.id.leave_layout);
		adjustCourseLayout = (LinearLayout) headView.findViewById(R.id.adjust_course_layout);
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
		mProgressBar = (ProgressBar)headView.findViewById(R.id.progress_bar);
		datePb = (ProgressBar) headView.findViewById(R.id.date_progress_bar);
		dateProgressTv = (TextView) headView.findViewById(R.id.date_progress_tv);
		dateProgressTitleTv = (TextView) headView.findViewById(R.id.date_progress_title_tv);
		mListView.addHeaderView(headView);
	}

	/**
	 * Registers for five broadcast actions handled by UpdateBR, builds the adapter over mClassList
	 * for the current order, and starts the first refresh. The registration is undone in
	 * onDestroy.
	 */
	private void initData() {
		mUpdateBR = new UpdateBR();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.courseDetail");
        filter.addAction("com.update.classScheduleStatus");
        filter.addAction("com.update.changeTab");
        filter.addAction("com.update_first_ui");
        filter.addAction("com.logout");
        getActivity().registerReceiver(mUpdateBR, filter);
		
		mOrderId = ApplicationData.getInstance().currentOrderId;
		mAdapter = new CourseListAdapter((BaseActivity) getActivity(), mClassList, mOrderId,1);
		mListView.setAdapter(mAdapter);
		selectList = new ArrayList<String>();
		selectList.add("全部");
		selectList.add("课程");
		selectList.add("报告");
		selectList.add("奖励");
		selectList.add("请假");
		// Choosing a filter starts a fresh first page for that type and shows its label in the
		// header.
		mListDialog = new ListDialog(getActivity(), new ListDialog.ListChooseListener() {
			@Override
			public void callBack(int select) {
				mPage = 1;
				mDate = "0";
				mType = select;
				mPullListView.doPullRefreshing(true, 500);
				selectTv.setText(selectList.get(select));
			}
		}, selectList, "显示筛选");
		// The first load goes through the same refresh path as a manual pull-down.
		mPullListView.doPullRefreshing(true, 500);
	}

	private void setListener() {
		// Pull-down restarts paging at page 1 with date "0"; pull-up asks for the next page with
		// the date kept from the last response.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				mDate = "0";
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage += 1;
				getData();

			}
		});
		
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListDialog.show();
			}
		});
		
		leaveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An editType of 2 blocks both leave and schedule change with a toast, and any
				// other value goes on to the request.
				if(mCourseDetailsInfo.editType == 2){
					UtilComm.showToast(getActivity(), "订单主学员才能进行该操作，请联系主学员操作");
				}else{
					getRecentCourse();
				}
			}
		});
		
		adjustCourseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCourseDetailsInfo.editType == 2){
					UtilComm.showToast(getActivity(), "订单主学员才能进行该操作，请联系主学员操作");
				}else{
					Intent intent = new Intent();
					// Opens the schedule-change screen for the current order with type 1.
					intent.putExtra("orderId", mOrderId);
					intent.putExtra("type", 1);
					intent.setClass(getActivity(), AdjustCourseActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		
		commentpromptLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comment screen for the class id from the latest course details, with
				// course id 0 and an empty time set.
				Intent intent = new Intent();
				intent.putExtra("classId", mCourseDetailsInfo.classId);
				intent.putExtra("courseId", 0);
				intent.putExtra("timeSet", "");
				intent.setClass(getActivity(), StudentCommentActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// The cover shown over the page is dismissed by a tap, and saving false under
		// "showCourseCover" keeps the success path in getData from showing it again.
		coverLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coverLayout.setVisibility(View.GONE);
				UtilComm.saveSpData(getActivity(), "showCourseCover", false);
			}
		});
	}

	/**
	 * Offline, it reads the cached copy of the last successful response for mOrderId. With no
	 * session key, it only refreshes the header from the current details. Otherwise it requests
	 * the page for the current order, page, type and date.
	 */
	private void getData() {
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			// The cache name is built from the same "course_detail_" prefix plus order id that the
			// success path writes, so each order has its own copy.
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH + "course_detail_" + mOrderId);
			if(!TextUtils.isEmpty(resulteStr)){
				mCourseDetailsInfo = ParseCourseData
						.parseCourseDateilsInfo(resulteStr);
				// An order id of 0 in the parsed data means there is no order to show, so the
				// empty layout replaces the list.
				if(mCourseDetailsInfo.orderId == 0){
					noDataLayout.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				}else{
					setData();
					// Page 1 replaces the rows; the cache holds no later page, so a pull-up adds
					// none.
					if (mPage == 1) {
						mClassList.clear();
						mClassList.addAll(mCourseDetailsInfo.classList);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			// Closes the pull state whether or not a cached copy existed, so the refresh indicator
			// does not stay open.
			setLastUpdateTime();
		} else {
			if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
				setLastUpdateTime();
				setData();
			} else {
				// The returned id is kept so onDestroy can cancel the request.
				dataTaskId = RequestBeanCourse.doGetCourseDetails(mOrderId, mPage,mType,mDate, true,
						new ResponseCallBack() {

							@Override
							public void progress(String s) {

							}

							@Override
							public void onSuccess(int taskId,
									final ResponseInfo responseInfo,
									Object objExtra) {
								// The callback's UI work is posted to the main thread through the
								// activity.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The raw response is cached before parsing, so the
										// offline path can show exactly what was last received.
										UtilRes.writeFileToSD(
												responseInfo.getResult(),
												"course_detail_" + mOrderId);
										setLastUpdateTime();
										mCourseDetailsInfo = ParseCourseData
												.parseCourseDateilsInfo(responseInfo
														.getResult());
										if(mCourseDetailsInfo.orderId == 0){
											noDataLayout.setVisibility(View.VISIBLE);
											mPullListView.setVisibility(View.GONE);
											functionLayout.setVisibility(View.GONE);
										}else{
											functionLayout.setVisibility(View.VISIBLE);
											// The cover appears only while the stored
											// "showCourseCover" flag is true, and tapping the
											// cover sets it to false.
											boolean isFirst = (boolean) UtilComm.getSpData(getActivity(), "showCourseCover", ConstantsParams.SP_TYEP_BOOLEAN);
											if(isFirst){
												coverLayout.setVisibility(View.VISIBLE);
											}
											setData();
											// Page 1 replaces the rows and later pages append to
											// them. setData runs first, so mDate already holds
											// this response's showdate for the next pull-up.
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
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setLastUpdateTime();
										UtilComm.showToast(getActivity(),
												responseInfo.getMessage());
									}
								});

							}

							@Override
							public void onCanceled(int taskId) {

							}
						});
			}
		}

	}

	/**
	 * Copies the parsed details into the header widgets and the adapter, and takes mOrderId and
	 * mDate from the response. It also opens the medal animation whenever the details carry a new
	 * medal, which includes loads from the offline cache.
	 */
	private void setData() {
		// Order type 2 hides the leave and schedule-change buttons.
		if(mCourseDetailsInfo.orderType == 2){
			functionLayout.setVisibility(View.GONE);
		}else{
			functionLayout.setVisibility(View.VISIBLE);
		}
		
		noDataLayout.setVisibility(View.GONE);
		mPullListView.setVisibility(View.VISIBLE);
		// A non-zero classId means there is a class waiting for a comment, so the comment prompt
		// is shown.
		if(mCourseDetailsInfo.classId != 0){
			commentpromptLayout.setVisibility(View.VISIBLE);
		}else{
			commentpromptLayout.setVisibility(View.GONE);
		}
		// The adapter receives the order and edit types so that its rows follow the same rules as
		// the header buttons.
		mAdapter.setmOrderType(mCourseDetailsInfo.orderType);
		mAdapter.setEditType(mCourseDetailsInfo.editType);
		mAdapter.notifyDataSetChanged();
		mOrderId = mCourseDetailsInfo.orderId;
		mDate = mCourseDetailsInfo.showdate;
		ImageLoader.getInstance().displayImage(mCourseDetailsInfo.teaAvatar,
				headPortraitIv, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						// The loaded avatar is replaced by a rounded-corner copy with a corner
						// value of 70.
						headPortraitIv.setImageBitmap(UtilImage
								.toRoundCorner(bitmap, 70));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		coursetitleTv.setText(mCourseDetailsInfo.courseName);
		teacherNameTv.setText(mCourseDetailsInfo.teaName);
		// Joins the class times with newlines and adds no trailing newline; for example, three
		// entries A, B and C give "A\nB\nC".
		int timeListSize = mCourseDetailsInfo.timeList.size();
		beginClassTimeTv.setText("");
		for (int i = 0; i < timeListSize; i++) {
			beginClassTimeTv.append(mCourseDetailsInfo.timeList.get(i).timeValue);
			if(i < timeListSize -1){
				beginClassTimeTv.append("\n");
			}
		}
		// An empty next time shows a fixed end-of-course text in its place.
		if(!TextUtils.isEmpty(mCourseDetailsInfo.nextTime)){
			nextClassTimeTv.setText(mCourseDetailsInfo.nextTime);
		}else{
			nextClassTimeTv.setText("课程已结束");
		}
		// Shows finished over total, for example "8/24", and gives the bar the same max and
		// progress.
		progressTv.setText(mCourseDetailsInfo.finishedClass + "/"
				+ mCourseDetailsInfo.totalClasses);
		mProgressBar.setMax(mCourseDetailsInfo.totalClasses);
		mProgressBar.setProgress(mCourseDetailsInfo.finishedClass);
		
		// An expTime of 0 means there is no validity date, so the date bar and its labels are
		// hidden.
		if(mCourseDetailsInfo.expTime == 0){
			datePb.setVisibility(View.GONE);
			dateProgressTv.setVisibility(View.GONE);
			dateProgressTitleTv.setVisibility(View.GONE);
		}else{
			dateProgressTitleTv.setVisibility(View.VISIBLE);
			datePb.setVisibility(View.VISIBLE);
			dateProgressTv.setVisibility(View.VISIBLE);
			// orderTime and expTime are multiplied by 1000, so they are treated as seconds. For
			// example, with expiry 30 days after the order and now 10.5 days after it, the max is
			// 30, the progress is 10, and the label reads 19 days because 19.5 is truncated.
			datePb.setMax(getCountDays(mCourseDetailsInfo.orderTime * 1000L, mCourseDetailsInfo.expTime * 1000L));
			datePb.setProgress(getCountDays(mCourseDetailsInfo.orderTime * 1000L,System.currentTimeMillis()));
			dateProgressTv.setText(getCountDays(System.currentTimeMillis(), mCourseDetailsInfo.expTime * 1000L)+"天");
		}
		
		
		// The medal screen opens only when the new medal has both a title and an icon, and the
		// medal object travels in the intent as a Serializable.
		if(!TextUtils.isEmpty(mCourseDetailsInfo.newMedal.title) && !TextUtils.isEmpty(mCourseDetailsInfo.newMedal.icon)){
			Intent intent  = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", mCourseDetailsInfo.newMedal);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), MedalAnimationActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Returns the whole days between two millisecond times, truncated. For example, 1.5 days gives
	 * 1, and any end at or before the start gives 0.
	 */
	private int getCountDays(long startTime,long endTime){
		if(endTime > startTime){
			return (int) ((endTime - startTime)/ (1000 * 60 * 60 * 24));
		}
		return 0;
	}
	
	/**
	 * Stamps the refresh label with the current time and closes the pull-down or pull-up state
	 * according to mPage, so this must run after mPage has been set for the request.
	 */
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
		if (mPage == 1) {
			mPullListView.onPullDownRefreshComplete();
		} else {
			mPullListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * Clears the rows and shows a blank header from a new empty details object before refreshing,
	 * so data from the previous order is not shown while the new one loads. Callers set mOrderId
	 * beforehand.
	 */
	private void resetData(){
		mPullListView.scrollTo(0, 0);
		mClassList.clear();
		mAdapter.notifyDataSetChanged();
		mCourseDetailsInfo = new CourseDetailsInfo();
		headPortraitIv.setImageResource(R.drawable.icon_default_bg);
		coursetitleTv.setText(mCourseDetailsInfo.courseName);
		teacherNameTv.setText(mCourseDetailsInfo.teaName);
		int timeListSize = mCourseDetailsInfo.timeList.size();
		beginClassTimeTv.setText("");
		for (int i = 0; i < timeListSize; i++) {
			beginClassTimeTv.append(mCourseDetailsInfo.timeList.get(i).timeValue);
		}
		nextClassTimeTv.setText("");
		progressTv.setText(mCourseDetailsInfo.finishedClass + "/"
				+ mCourseDetailsInfo.totalClasses);
		mProgressBar.setMax(mCourseDetailsInfo.totalClasses);
		mProgressBar.setProgress(mCourseDetailsInfo.finishedClass);
		mPullListView.doPullRefreshing(true, 500);
	}
	
	/**
	 * Cancels both outstanding requests and unregisters the receiver from initData. Setting the
	 * field to null keeps the unregister from running twice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpRequestManager.cancelRequest(taskId);
		HttpRequestManager.cancelRequest(dataTaskId);
		if (mUpdateBR != null) {
			getActivity().unregisterReceiver(mUpdateBR);
			mUpdateBR = null;
		}
	}
	
	/**
	 * Applies app-wide broadcasts: order or filter changes, login, logout, and class status
	 * updates that trigger a reload.
	 */
	class UpdateBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.refresh.courseDetail")
					|| intent.getAction().equals("com.update.changeTab")) {
				mPage = 1;
				mDate = "0";
				UtilComm.log("action---" + action);
				// The order id arrives under the "courseId" key and the filter type under "type",
				// and both default to 0.
				int tempOrderId = intent.getExtras().getInt("courseId", 0);
				UtilComm.log("courseId---" + tempOrderId);
				int tempType = intent.getExtras().getInt("type", 0);
				UtilComm.log("type---" + tempType);
				// Only a positive id is saved as the app's current order, but mOrderId below takes
				// the value even when it is 0.
				if(tempOrderId > 0){
					ApplicationData.getInstance().currentOrderId = tempOrderId;
				}
				// The page reloads only when the order or the type changes. For example, with
				// order 12 and type 0 shown, extras of 12 and 3 switch the label to entry 3 and
				// reload, while 12 and 0 change nothing.
				if(tempOrderId != mOrderId || mType != tempType){
					mOrderId = tempOrderId;
					mType = tempType;
					// An out-of-range type, such as 7, leaves the label unchanged, but the reset
					// below still runs.
					if(mType >= 0 && selectList.size() > mType){
						selectTv.setText(selectList.get(mType));
					}
					resetData();
				}
				
			}
			// This broadcast clears the order id, so the reload asks the server with order 0.
			if (action.equals("com.update_first_ui")) {	
				UtilComm.log("kong---登录 ");
				mOrderId = 0;
				mPage = 1;
				mDate = "0";
				resetData();
			}
			if (action.equals("com.logout")) {	
				UtilComm.log("kong---登出 ");
				mOrderId = 0;
				mPage = 1;
				mDate = "0";
				// Logout clears the rows and tells the adapter.
				if(mClassList != null){
					mClassList.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
			// Hides the comment prompt when the updated class is the one it points to, then
			// reloads page 1.
			if (action.equals("com.update.classScheduleStatus")) {
				Bundle bundle = intent.getExtras();
				bundle.getInt("courseId");
				bundle.getInt("status");
				int classId = bundle.getInt("classId");
				if(classId == mCourseDetailsInfo.classId){
					commentpromptLayout.setVisibility(View.GONE);
				}
				mPage = 1;
				mPullListView.doPullRefreshing(true,500);
			}
		}
	}
	
	/**
	 * Starts the leave flow by loading the nearest class. The loading dialog cancels the request
	 * if it is dismissed, and the request id goes into the shared taskId.
	 */
	private void getRecentCourse() {
		indicatorDialog = new IndicatorDialog(getActivity(),R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId = RequestBeanCourse.doGetRecentCourse(mOrderId, true,new ResponseCallBack() {

					@Override
					public void progress(String s) {

					}

					@Override
					public void onSuccess(int nTaskId,final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								indicatorDialog.dismiss();
								final Map<String, String> map = ParseCourseData.parseRecentCourse(responseInfo.getResult());
								// The parsed map must hold exactly five entries (classCount,
								// classId, isExpire, startTime and classTime), or the leave flow
								// stops with a toast.
								if(map.size() != 5){
									UtilComm.showToast(getActivity(), "课程数据不完整，请联系客服请假");
								}else{
									final int courseCount = Integer.valueOf(map.get("classCount"));
									final int courseId = Integer.valueOf(map.get("classId"));
									final int isExpire = Integer.valueOf(map.get("isExpire"));
									final long startTime = Long.valueOf(map.get("startTime"));
									mCommDialog = new CommDialog(getActivity());
									mCommDialog.setTitleAndContent("选择请假类型", "请问您是要单次课程请假，还是要请假一段时间?");
									mCommDialog.setBtnText("请长假", "单次请假");
									mCommDialog.show();
									mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
										@Override
										public void onClick(boolean confirm) {
											mCommDialog.dismiss();
											// Confirm leads to a date-range leave chosen in
											// ChooseDateDialog, and the other button leads to a
											// leave for the nearest class only.
											if(confirm){
												new ChooseDateDialog(getActivity(), new ChooseDateDialog.OnChooseListener() {
													@Override
													public void callBack(String startTime,String endTime) {
														// The picked dates are converted with the
														// "yyyy-MM-dd" pattern, and getCourseCount treats
														// the results as seconds.
														getCourseCount(UtilDate.strToLong(startTime, "yyyy-MM-dd"), UtilDate.strToLong(endTime, "yyyy-MM-dd"));
													}
												}).show();
											}else{
												String prompt = "";
												// An isExpire of 1 adds a warning that some classes
												// will pass their validity date, and otherwise the
												// prompt stays empty.
												if(isExpire == 1){
													prompt = "该次请假会导致部分课时超出有效期！";
												}
												final CommDialog mCommDialog = new CommDialog(getActivity());
												mCommDialog.setBtnText("确定", "取消");
												mCommDialog.setTitleAndContent("请假", "最近一次课程时间:\n"+map.get("classTime"));
												mCommDialog.setPrompt(prompt);
												mCommDialog.setSubPrompt("是否对该次课程请假？");
												mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
													@Override
													public void onClick(boolean confirm) {
														if(confirm){
															// Opens the single-class leave form for the class
															// id, with a prompt built from the class start time,
															// the current time and the class count.
															new LeaveDetailsDialog((BaseActivity) getActivity(), courseId, 0,"", UtilDate.leavePrompt(startTime,System.currentTimeMillis(),courseCount), "").show();
														}
														mCommDialog.dismiss();
													}
												});
												mCommDialog.show();
											}
										}
									});
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,final ResponseInfo responseInfo,Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() { 
								indicatorDialog.dismiss();
								UtilComm.showToast(getActivity(), responseInfo.getMessage());
							}
						});
						
					}

					@Override
					public void onCanceled(int taskId) {

					}
				});
	}
	
	/**
	 * Asks how many classes fall in the chosen range and picks one of three confirmations: none to
	 * skip, suspension, or a range leave. Confirming collects a reason and then calls
	 * SuspendCourse or longLeave.
	 */
	private void getCourseCount(final long startTime,final long endTiem) {
		indicatorDialog = new IndicatorDialog(getActivity(),R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		// The range is sent with the current order, and the new request id replaces taskId.
		taskId = RequestBeanCourse.doGetCourseCount(mOrderId, startTime, endTiem,true,new ResponseCallBack() {

					@Override
					public void progress(String s) {

					}

					@Override
					public void onSuccess(int nTaskId,final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								indicatorDialog.dismiss();
								Map<String, String> map = ParseCourseData.parseCourseCount(responseInfo.getResult());
								// The map must hold exactly three entries (count, dataToken and
								// isExpire), or the flow stops with a toast.
								if(map.size() != 3){
									UtilComm.showToast(getActivity(), "课程数据不完整，请联系客服请假");
								}else{
									int count = Integer.valueOf(map.get("count"));
									final String dataToken = map.get("dataToken");
									final int isExpire = Integer.valueOf(map.get("isExpire"));
									if(count == 0){
										UtilComm.showToast(getActivity(), "该时间段内没有课时,无需请假.");
									}else if(count >= 6){
										mCommDialog = new CommDialog(getActivity());
										if(isExpire == 1){
											mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+")请假超过"+count+"节课,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
											mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
										}else{
											mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+")请假超过"+count+"节课,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
										}
										mCommDialog.show();
										mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
											@Override
											public void onClick(boolean confirm) {
												if(confirm){
													new LeaveReasonDialog(getActivity(), new LeaveReasonDialog.CallBack() {
														@Override
														public void confirm(String reason) {
															SuspendCourse(reason);
														}
													}).show();
												}else{
													mCommDialog.dismiss();
												}
											}
										});
									}else if(((endTiem - startTime)*1000)/(1000*60*60*24) >= 21){
										mCommDialog = new CommDialog(getActivity());
										if(isExpire == 1){
											mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+")超过三周,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
											mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
										}else{
											mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+")超过三周,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
										}
										
										mCommDialog.show();
										mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
											@Override
											public void onClick(boolean confirm) {
												if(confirm){
													new LeaveReasonDialog(getActivity(), new LeaveReasonDialog.CallBack() {
														@Override
														public void confirm(String reason) {
															SuspendCourse(reason);
														}
													}).show();
												}else{
													mCommDialog.dismiss();
												}
											}
										});
									}else{
										mCommDialog = new CommDialog(getActivity());
										if(isExpire == 1){
											mCommDialog.setTitleAndContent("请假", "本次请假"+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+"共"+count+"节课,请问是否确认进行请假?");
											mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
										}else{
											mCommDialog.setTitleAndContent("请假", "本次请假"+UtilDate.longToStr(startTime * 1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem * 1000, "yyyy-MM-dd")+"共"+count+"节课,请问是否确认进行请假?");
										}
										mCommDialog.show();
										mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
											@Override
											public void onClick(boolean confirm) {
												if(confirm){
													new LeaveReasonDialog(getActivity(), new LeaveReasonDialog.CallBack() {
														@Override
														public void confirm(String reason) {
															// The dataToken from the count response goes with
															// the leave request.
															longLeave(startTime,endTiem,dataToken,reason);
														}
													}).show();
												}else{
													mCommDialog.dismiss();
												}
											}
										});
									}
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,final ResponseInfo responseInfo,Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() { 
								indicatorDialog.dismiss();
								UtilComm.showToast(getActivity(), responseInfo.getMessage());
							}
						});
						
					}

					@Override
					public void onCanceled(int taskId) {

					}
				});
	}

	/**
	 * Submits the range leave with its token and reason. On success it closes the loading dialog
	 * and the confirmation left open by getCourseCount, shows the server message and reloads the
	 * page.
	 */
	private void longLeave(long startTime,long endTiem,String token,String reason){
		indicatorDialog = new IndicatorDialog(getActivity(),R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId = RequestBeanCourse.doGetLongLeave(mOrderId, startTime, endTiem, token,
				reason, true, new ResponseCallBack() {

					@Override
					public void progress(String s) {

					}

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicatorDialog.dismiss();
								// This is the field dialog set in getCourseCount, whose confirm
								// branch leaves it open while the reason is entered.
								mCommDialog.dismiss();
								String message = ParseBasicData.parseCommonInfo(responseInfo.getResult());
								UtilComm.showToast(getActivity(), message);
								mPullListView.doPullRefreshing(true,500);
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicatorDialog.dismiss();
								UtilComm.showToast(getActivity(),responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onCanceled(int taskId) {

					}
				});
	}

	/**
	 * Submits the suspension request with the reason and, on success, closes both dialogs, shows
	 * the message and reloads the page, in the same way as longLeave.
	 */
	private void SuspendCourse(String reason){
		indicatorDialog = new IndicatorDialog(getActivity(),R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId = RequestBeanCourse.doGetSuspendCourse(mOrderId, reason, true, new ResponseCallBack() {
			
			@Override
			public void progress(String s) {
				
			}
			
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						indicatorDialog.dismiss();
						// The open confirmation from getCourseCount is closed only after the
						// server accepts the request.
						mCommDialog.dismiss();
						String message = ParseBasicData.parseCommonInfo(responseInfo.getResult());
						UtilComm.showToast(getActivity(), message);
						mPullListView.doPullRefreshing(true,500);
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						indicatorDialog.dismiss();
						UtilComm.showToast(getActivity(), responseInfo.getMessage());
					}
				});
			}
			
			@Override
			public void onCanceled(int taskId) {
				
			}
		});
	}
}
