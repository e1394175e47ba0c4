/*
 * Shows a pull-to-refresh list of preview and review records for the current order, opens the
 * lesson-preparation and course-schedule screens, and runs a multi-step leave request flow. A
 * broadcast receiver registered in initData and removed in onDestroy resets, clears or reloads the
 * list when login, logout or schedule-change actions arrive. getData fills mList and moves
 * mOrderId to the first record's order. The leave flow runs getRecentCourse, then a leave-type
 * dialog, then either a single-lesson leave dialog or a date range sent through getCourseCount.
 * From there it goes to SuspendCourse or longLeave, which refresh the list on success. The leave
 * requests share taskId, indicatorDialog and mCommDialog, so only the most recent one can be
 * cancelled.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbenor.R;
import com.calbenor.activity.CourseScheduleActivity;
import com.calbenor.activity.PrepareLessonActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.PreviewAndReviewInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.CourseHistoryAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.dialog.ChooseDateDialog;
import com.calbenor.view.dialog.CommDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.calbenor.view.dialog.LeaveDetailsDialog;
import com.calbenor.view.dialog.LeaveReasonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseHistoryFragment extends Fragment{
	
	/**
	 * Inflated once and cached, so a fragment whose view is recreated keeps the same views,
	 * adapter and receiver instead of registering them again.
	 */
	private View rootView;
	private UpdateBR mUpdateBR;
	private LinearLayout courseHistoryLayout;
	private LinearLayout scheduleLayout;
	private CourseHistoryAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Zero means no order is known yet; the history click handler refuses to open the preparation
	 * screen while it is zero.
	 */
	private int mOrderId=0;
	private List<PreviewAndReviewInfo> mList=new ArrayList<PreviewAndReviewInfo>();
	private IndicatorDialog indicatorDialog;
	/**
	 * Shared by the recent-course, course-count, long-leave and suspend requests; each new request
	 * overwrites it, so only the latest can be cancelled by a dialog dismiss or by onDestroy.
	 */
	private int taskId = -1;
	/**
	 * Id of the list request, kept separately so that onDestroy can cancel it alongside the leave
	 * requests.
	 */
	private int dataTaskId = -1;
	/**
	 * Kept as a field because longLeave and SuspendCourse dismiss it when their request succeeds,
	 * which closes the confirmation dialog that started them.
	 */
	private CommDialog mCommDialog;
	
	public static CourseHistoryFragment getInstance(){
		CourseHistoryFragment instance=new CourseHistoryFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// initView must run before initData, because initData sets the adapter on the mListView
		// that initView looks up.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.course_history_layout, null);
			initView();
			initData();
			setListener();
		}
		// A cached view may still be attached to the container of an earlier view creation;
		// Android lets a view have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	private void initView(){
		courseHistoryLayout=(LinearLayout) rootView.findViewById(R.id.history_course_layout);
		scheduleLayout=(LinearLayout) rootView.findViewById(R.id.course_schedule_layout);
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
		mPullToRefreshListView.setPullLoadEnabled(true);
    	mPullToRefreshListView.setPullRefreshEnabled(true);
    	// Pull-up stays enabled with more data always reported; both pull directions reload the
    	// whole list rather than fetching another page.
    	mPullToRefreshListView.setHasMoreData(true);
    	mListView = mPullToRefreshListView.getRefreshableView();
    }
	
	private void initData(){
		mUpdateBR = new UpdateBR();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.refresh.courseDetail");
		mFilter.addAction("com.update.classScheduleStatus");
		mFilter.addAction("com.update.changeTab");
		mFilter.addAction("com.update_first_ui");
		mFilter.addAction("com.logout");
    	// Registered on the hosting activity, so the matching unregister in onDestroy must use the
    	// same activity.
    	getActivity().registerReceiver(mUpdateBR, mFilter);
		// Starts from the application-wide order id, which the receiver updates when a schedule
		// broadcast carries a positive course id.
		mOrderId=ApplicationData.getInstance().currentOrderId;
		mAdapter = new CourseHistoryAdapter(getActivity(), this, mList);
		mListView.setAdapter(mAdapter);
		// setListener runs after this call, so the refresh listener that calls getData is
		// installed only afterwards.
		mPullToRefreshListView.doPullRefreshing(true, 500);
	}
	
	private void getData(){
		UtilComm.log("getData===");
		// Without a session key no request is sent, but the refresh is still completed so the pull
		// indicator does not keep spinning.
		if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())){
			UtilComm.log("getData=1==");
			dataTaskId = RequestBeanCourse.doGetReviewAndPreview(mOrderId, true, new ResponseCallBack() {
				@Override
				public void progress(String progress) {
				}
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				// Results are applied on the UI thread because they change the adapter's data and
				// the list view.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLastUpdateTime();
						List<PreviewAndReviewInfo> tempList=ParseCourseData.parsePreviewAndReview(responseInfo.getResult());
	            		// The list is refilled in place because the adapter was given this same
	            		// list object; assigning a new list would leave the adapter showing the
	            		// old one.
	            		mList.clear();
	            		mList.addAll(tempList);
	            		mAdapter.notifyDataSetChanged();
	            		// An empty result keeps the previous mOrderId; otherwise the first record
	            		// decides the order used by later requests and by the history click.
	            		if(mList.size()>0){
	            			mOrderId=mList.get(0).orderId;
	            		}
					}
				});
				}
				@Override
				public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setLastUpdateTime();
							UtilComm.showToast(getActivity(), responseInfo.getMessage());
						}
					});
				}
	
				@Override
				public void onCanceled(int nTaskId) {
	
				}
			});
		}else{
			UtilComm.log("kong-----复习记录");
			setLastUpdateTime();

		}
	}
	
	/**
	 * Both pull states are ended because either direction triggers getData, and the caller does
	 * not track which one started it.
	 */
	private void setLastUpdateTime() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		mPullToRefreshListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
	}
	
	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		
		courseHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both an order id and at least one record are needed, since the book id is read
				// from the first record.
				if(mOrderId==0||mList.size()<=0){
					UtilComm.showToast(getActivity(), "数据不完整请刷新后重试.");
					return;
				}else{
					Intent intent=new Intent();
					intent.putExtra("Prepare", true);
					intent.putExtra("OrderId", mOrderId);
					intent.putExtra("BookId", mList.get(0).bookId);
					intent.setClass(getActivity(), PrepareLessonActivity.class);
					startActivity(intent);
				}
			}
		});
		
		scheduleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), CourseScheduleActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each id may still be -1 if its request never started.
		HttpRequestManager.cancelRequest(taskId);
		HttpRequestManager.cancelRequest(dataTaskId);
		if(mUpdateBR!=null){
			getActivity().unregisterReceiver(mUpdateBR);
			mUpdateBR = null;
		}
	}
	
	
	/**
	 * Loads the next lesson for the current order behind a loading dialog, then asks whether the
	 * leave covers one lesson or a period of time.
	 */
	public void getRecentCourse() {
		indicatorDialog=new IndicatorDialog(getActivity(), R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the loading dialog in any way, including the dismiss in the success
				// handler, cancels the request currently held in taskId.
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId=RequestBeanCourse.doGetRecentCourse(mOrderId, true, new ResponseCallBack() {
			@Override
			public void progress(String progress) {

			}
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicatorDialog.dismiss();
					final Map map=ParseCourseData.parseRecentCourse(responseInfo.getResult());
					// A complete result has exactly five entries: classCount, classId, isExpire
					// and startTime are parsed below, and classTime is shown in the single-leave
					// dialog.
					if(map.size()!=5){
						UtilComm.showToast(getActivity(), "课程数据不完整，请联系客服请假");
					}else{
						// The map holds strings, so each value is converted here; a non-numeric
						// value would throw NumberFormatException on the UI thread.
						final int courseCount=Integer.valueOf((String) map.get("classCount"));
						final int classId=Integer.valueOf((String) map.get("classId"));
						final int isExpire=Integer.valueOf((String) map.get("isExpire"));
						final long startTime=Long.valueOf((String) map.get("startTime"));
						mCommDialog = new CommDialog(getActivity());
						mCommDialog.setTitleAndContent("选择请假类型", "请问您是要单次课程请假，还是要请假一段时间?");
						mCommDialog.setBtnText("请长假", "单次请假");
						mCommDialog.show();
						mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
							@Override
							public void onClick(boolean confirm) {
								mCommDialog.dismiss();
								if(confirm){//请长假
									new ChooseDateDialog(getActivity(), new ChooseDateDialog.OnChooseListener() {
										@Override
										public void callBack(String startDate, String endDate) {
											// Dates come back as "yyyy-MM-dd" text; getCourseCount
											// treats the parsed values as seconds, multiplying
											// them by 1000 before formatting them for display.
											long startTime=UtilDate.strToLong(startDate, "yyyy-MM-dd");
											long endTime=UtilDate.strToLong(endDate, "yyyy-MM-dd");
											getCourseCount(startTime, endTime);
										}
									}).show();
								}else{//单次请假
									String prompt="";
									if(isExpire==1){
										prompt="该次请假会导致部分课时超出有效期！";
									}
									// This local dialog hides the field, so the field still refers
									// to the leave-type dialog, and this listener dismisses only
									// its own dialog.
									final CommDialog mCommDialog = new CommDialog(getActivity());
									mCommDialog.setBtnText("确定","取消");
									mCommDialog.setTitleAndContent("请假", "最近一次课程时间:\n"+(String) map.get("classTime"));
									mCommDialog.setPrompt(prompt);
									mCommDialog.setSubPrompt("是否对该次课程请假？");
									mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
										@Override
										public void onClick(boolean confirm) {
											if(confirm){
												// Falls back to 0 when no history record has been
												// loaded.
												int courseId=0;
												if(mList.size()>0){
													courseId=mList.get(0).courseId;
												}
												LeaveDetailsDialog mCallDialog = new LeaveDetailsDialog((BaseActivity)getActivity(),classId,courseId,"",UtilDate.leavePrompt(startTime, System.currentTimeMillis(),courseCount),"");
												mCallDialog.show();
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
			public void onCanceled(int nTaskId) {

			}
		});
	}
	
	/**
	 * Asks the server how many lessons fall between the two times, given in seconds, and picks the
	 * next step from the answer. It offers no leave when there are no lessons, a suspension when
	 * there are six or more lessons or the span is at least 21 days, and an ordinary long leave
	 * otherwise.
	 */
	private void getCourseCount(final long startTiem,final long endTiem){
		indicatorDialog=new IndicatorDialog(getActivity(), R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId=RequestBeanCourse.doGetCourseCount(mOrderId, startTiem, endTiem, true, new ResponseCallBack() {
			@Override
			public void progress(String progress) {

			}
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicatorDialog.dismiss();
					final Map<String,String> map=ParseCourseData.parseCourseCount(responseInfo.getResult());
					// A complete result has exactly three entries: count, dataToken and isExpire;
					// dataToken is needed only for the ordinary long-leave path.
					if(map.size()!=3){
						UtilComm.showToast(getActivity(), "课程数据不完整，请联系客服请假");
					}else{
						final int count=Integer.valueOf(map.get("count"));
						final String dataToken=map.get("dataToken");
						final int isExpire=Integer.valueOf(map.get("isExpire"));
						// The branches are tested in order, so the lesson count decides before the
						// length of the span. For example, count 3 with a 20-day span gives
						// 1728000*1000/86400000 = 20 and takes the ordinary leave path, while a
						// 21-day span (1814400 seconds) reaches 21 and is routed to suspension.
						if(count==0){
							UtilComm.showToast(getActivity(), "该时间段内没有课时,无需请假.");
						}else if(count>=6){
							mCommDialog = new CommDialog(getActivity());
							if(isExpire==1){
								mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+")"+"请假超过"+count+"节课,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
								mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
							}else{
								mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+")"+"请假超过"+count+"节课,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
							}
							mCommDialog.show();
							mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
								@Override
								public void onClick(boolean confirm) {
									// On confirm the dialog stays open behind the reason dialog;
									// SuspendCourse dismisses it only after its request succeeds,
									// so a failed request leaves it in place for another try.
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
						}else if((endTiem-startTiem)*1000/(1000*60*60*24)>=21){
							mCommDialog = new CommDialog(getActivity());
							if(isExpire==1){
								mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+")"+"超过三周,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
								mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
							}else{
								mCommDialog.setTitleAndContent("停课", "本次请假("+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+")"+"超过三周,将需要停课.停课结束后，请联系学习顾问进行复课,重新协商上课时间.请问是否确认进行停课请假?");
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
							if(isExpire==1){
								mCommDialog.setTitleAndContent("请假", "本次请假"+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+"共"+count+"节课,请问是否确认进行请假?");
								mCommDialog.setPrompt("该次请假会导致部分课时超出有效期！");
							}else{
								mCommDialog.setTitleAndContent("请假", "本次请假"+UtilDate.longToStr(startTiem*1000, "yyyy-MM-dd")+"到"+UtilDate.longToStr(endTiem*1000, "yyyy-MM-dd")+"共"+count+"节课,请问是否确认进行请假?");
							}
							mCommDialog.show();
							mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
								@Override
								public void onClick(boolean confirm) {
									if(confirm){
										new LeaveReasonDialog(getActivity(), new LeaveReasonDialog.CallBack() {
											@Override
											public void confirm(String reason) {
												// The token from the count request is sent back with
												// the same start and end times, tying the leave to
												// the count the user was shown.
												longLeave(startTiem,endTiem,dataToken,reason);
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
			public void onCanceled(int nTaskId) {

			}
		});
	}
	
	/**
	 * Submits a long leave for the current order; on success it closes the loading and
	 * confirmation dialogs, shows the server's message and reloads the list.
	 */
	private void longLeave(long startTime,long endTime,String token,String reason){
		indicatorDialog=new IndicatorDialog(getActivity(), R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId=RequestBeanCourse.doGetLongLeave(mOrderId, startTime, endTime, token, reason,true, new ResponseCallBack() {
			@Override
			public void progress(String progress) {

			}
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicatorDialog.dismiss();
					// mCommDialog is the confirmation dialog from getCourseCount, which was left
					// open when the reason dialog appeared.
					mCommDialog.dismiss();
					UtilComm.log("-----------------------===============");
					String message=ParseBasicData.parseCommonInfo(responseInfo.getResult());
					mPullToRefreshListView.doPullRefreshing(true, 500);
					UtilComm.showToast(getActivity(), message);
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
			public void onCanceled(int nTaskId) {

			}
		});
	}
	
	/**
	 * Submits a course suspension with only the order id and reason; on success it closes both
	 * dialogs, reloads the list and shows the parsed server message.
	 */
	private void SuspendCourse(String reason){
		indicatorDialog=new IndicatorDialog(getActivity(), R.string.loading);
		indicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicatorDialog.show();
		taskId=RequestBeanCourse.doGetSuspendCourse(mOrderId, reason,true, new ResponseCallBack() {
			@Override
			public void progress(String progress) {

			}
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					indicatorDialog.dismiss();
					mCommDialog.dismiss();
					String message=ParseBasicData.parseCommonInfo(responseInfo.getResult());
					mPullToRefreshListView.doPullRefreshing(true, 500);
					UtilComm.showToast(getActivity(), message);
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
			public void onCanceled(int nTaskId) {

			}
		});
	}
	/**
	 * 订阅更新课程消息广播
	 */
	class UpdateBR extends BroadcastReceiver {
		/**
		 * Each action is checked separately, with no else-if, so an action is handled only by the
		 * branch that names it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UtilComm.log("kong----"+action);
			if (action.equals("com.update_first_ui")) {
				UtilComm.log("kong 登录----");
				// After login the order id is reset to zero before reloading, so the list request
				// starts from no order and the first returned record then sets mOrderId.
				mOrderId=0;
				getData();
			}
			if(action.equals("com.logout")){
				UtilComm.log("kong 登出----");
				// Logout only empties the list; mOrderId keeps its value until the next login
				// broadcast resets it.
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			
			if(action.equals("com.update.classScheduleStatus")||action.equals("com.refresh.courseDetail")){
				// 获取Extras
				Bundle bundle = intent.getExtras();
				// The "courseId" extra is used as an order id; if it is missing, getInt returns 0,
				// which changes neither the application-wide value nor, unless status is 7, the
				// local one.
				int orderId = bundle.getInt("courseId");
				int status = bundle.getInt("status", -1);
				UtilComm.log("orderId----"+orderId);
				if(orderId>0){
					ApplicationData.getInstance().currentOrderId = orderId;
				}
				// The list reloads when the broadcast names a different order or when status is 7;
				// for status 7 the current order is kept and only refreshed.
				if(mOrderId!=orderId||status==7){//刷新数据.
					if(status!=7){
						mOrderId = orderId;
					}
					mPullToRefreshListView.doPullRefreshing(true, 500);
				}
			}
		}
	}
}
