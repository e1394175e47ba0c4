/*
 * Shows one course's details reached from a notice message: a header with the teacher, schedule,
 * progress and a comment entry, above a pull-to-refresh list of class records that can be filtered
 * by type and loaded page by page. onCreate binds views, takes the order id from the notice,
 * builds the adapter and filter dialog, asks for the first load, then wires listeners. Every load
 * goes through getData, which reads a cached response when offline, makes no request when there is
 * no session key, and otherwise requests page mPage for mType and mDate and saves the result. Each
 * result is parsed into mCourseDetailsInfo; setData refreshes the header and takes orderId and
 * showdate from it for the next request, while the list is replaced on page 1 and extended on
 * later pages.
 */
package com.calbenor.activity;

import android.content.Intent;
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
import com.calbenor.model.NoticeMessageInfo;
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

public class CourseDetailsActivity extends BaseActivity {

	private TitleBar mTitlebBar;
	private View headView;
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private CourseDetailsInfo mCourseDetailsInfo = new CourseDetailsInfo();
	/**
	 * 1-based page number; reset to 1 by a pull-down or a filter change and raised by one on each
	 * pull-up.
	 */
	private int mPage = 1;
	private ImageView headPortraitIv;
	private TextView coursetitleTv,teacherNameTv,beginClassTimeTv,nextClassTimeTv,porgressTv,selectTv;
	private LinearLayout selectLayout;
	private RelativeLayout commentpromptLayout;
	private ProgressBar mProgressBar;
	private ListDialog mListDialog;
	private List<String> selectList;
	private int mType = 0;//筛选的类型；0：全部；1：课程；2：报告；3：奖励；4：请假
	/**
	 * Starts as the notice's target id, then setData overwrites it with each parsed response's
	 * orderId.
	 */
	private int mOrderId = 0;
	private List<CourseDetailsInfo.ClassInfo> mClassList = new ArrayList<CourseDetailsInfo.ClassInfo>();
	/**
	 * A fresh load sends "0"; after each response it holds the server's showdate, which the next
	 * page request sends back.
	 */
	private String mDate = "0";//初始日期为0
	private CourseListAdapter mAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_details_layout);
		initView();
		getParam();
		initData();
		setListener();
	}
	
    
    private void getParam() {
		// The extras must hold a NoticeMessageInfo under "info"; its target id becomes the
		// starting order id.
		NoticeMessageInfo info = (NoticeMessageInfo) getIntent().getExtras().getSerializable("info");
		// The screen opens with filter type 1 rather than the field's default 0.
		mType = 1;
		mOrderId = info.getTargetId();
	}


	private void initView() {
    	mTitlebBar = (TitleBar) findViewById(R.id.title_bar);
    	mListView = (ListView) findViewById(R.id.list_view);
    	mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
    	// The list used from here on is the one inside the pull-to-refresh view, replacing the
    	// lookup just above; the header and adapter are attached to this one.
    	mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setHasMoreData(true);
		
		headView = LayoutInflater.from(this).inflate(R.layout.tab_course_fragment, null);
		commentpromptLayout = (RelativeLayout) headView.findViewById(R.id.comment_prompt_layout);
		headPortraitIv = (ImageView)headView.findViewById(R.id.head_portrait_iv);
		coursetitleTv = (TextView)headView.findViewById(R.id.course_title_tv);
		teacherNameTv = (TextView)headView.findViewById(R.id.name_tv);
		beginClassTimeTv = (TextView)headView.findViewById(R.id.begin_time_tv);
		nextClassTimeTv = (TextView)headView.findViewById(R.id.next_class_time_tv);
		porgressTv = (TextView)headView.findViewById(R.id.progress_tv);
		selectTv = (TextView)headView.findViewById(R.id.select_tv);
		selectLayout = (LinearLayout)headView.findViewById(R.id.select_layout);
		mProgressBar = (ProgressBar)headView.findViewById(R.id.progress_bar);
		 
		// The header is added here, before initData calls setAdapter, the order ListView requires
		// for addHeaderView on older platform versions.
		mListView.addHeaderView(headView);
	}
    
    
    private void initData() {
    	mTitlebBar.setTitle("课程详情");
    	// Built with the order id from getParam, so getParam must run before initData.
    	mAdapter = new CourseListAdapter(this, mClassList,mOrderId,1);
		mListView.setAdapter(mAdapter);
		selectList = new ArrayList<String>();
		// List positions equal mType values, so picking position 2 in the dialog sets mType to 2.
		selectList.add("全部");
		selectList.add("课程");
		selectList.add("报告");
		selectList.add("奖励");
		selectList.add("请假");
    	mListDialog = new ListDialog(this, new ListDialog.ListChooseListener() {
			@Override
			public void callBack(int position) {
				// A new filter restarts paging with page 1, date "0" and the chosen position as
				// mType, then a pull-down refresh reloads the list and the label shows the chosen
				// entry.
				mPage = 1;
				mDate = "0";
				mType= position;
				mPullListView.doPullRefreshing(true, 500);
				selectTv.setText(selectList.get(position));
			}
		}, selectList, "显示筛选");
    	
    	mPullListView.doPullRefreshing(true, 500);
	}
    
    
	private void setListener() {
		mTitlebBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				mDate = "0";
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps mDate as the last response left it, so the next page is requested
				// relative to that date.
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
	    		 // Passes the class id from the latest response; setData shows this entry only
	    		 // when that id is non-zero.
	    		 intent.putExtra("classId", mCourseDetailsInfo.classId);
	    		 intent.putExtra("courseId", 0);
	    		 intent.putExtra("timeSet", "");
	    		 intent.setClass(CourseDetailsActivity.this, StudentCommentActivity.class);
	    		 startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Picks its source by network state and session key; every branch except a cancelled request
	 * stops the pull indicator through setLastUpdateTime.
	 */
	private void getData() {
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			// Offline: read the cached response for this order; this cache holds one response per
			// order, so only a first page is read from it: a later page would repeat the same rows.
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH + "course_detail_" + mOrderId);
			if(mPage == 1 && !TextUtils.isEmpty(resulteStr)){
				mCourseDetailsInfo = ParseCourseData.parseCourseDateilsInfo(resulteStr);
				setData();
				// The cached first page replaces the list.
				mClassList.clear();
				mClassList.addAll(mCourseDetailsInfo.classList);
				mAdapter.notifyDataSetChanged();
			}
			setLastUpdateTime();
		} else {
			// With no session key nothing is requested; the header is redrawn from whatever
			// mCourseDetailsInfo already holds and the pull indicator is stopped.
			if (TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
				setLastUpdateTime();
				setData();
			} else {
				RequestBeanCourse.doGetCourseDetails(mOrderId, mPage, mType, mDate, true, new ResponseCallBack() {
					
					@Override
					public void progress(String progress) {
						
					}
					
					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The raw response is saved under a name built from mOrderId
								// before setData below can replace mOrderId with the parsed
								// orderId.
								UtilRes.writeFileToSD(responseInfo.getResult(), "course_detail_"+ mOrderId);
								setLastUpdateTime();
								mCourseDetailsInfo = ParseCourseData.parseCourseDateilsInfo(responseInfo.getResult());
								setData();
								// Page 1 replaces the list; later pages append. The adapter is told
								// once the rows have changed.
								if(mPage == 1) mClassList.clear();
								mClassList.addAll(mCourseDetailsInfo.classList);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
					
					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLastUpdateTime();
								UtilComm.showToast(CourseDetailsActivity.this, responseInfo.getMessage());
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
	
	
	private void setData() {
		mPullListView.setVisibility(View.VISIBLE);
		
		if(mCourseDetailsInfo.classId != 0){
			commentpromptLayout.setVisibility(View.VISIBLE);
		}else{
			commentpromptLayout.setVisibility(View.GONE);
		}
		
		// Each response's edit type is passed to the adapter and the list redrawn, even before the
		// rows are replaced by the caller.
		mAdapter.setEditType(mCourseDetailsInfo.editType);
		mAdapter.notifyDataSetChanged();
		
		// These two values feed the next getData call; a pull-down or filter change puts mDate
		// back to "0" but keeps this orderId.
		mOrderId = mCourseDetailsInfo.orderId;
		mDate = mCourseDetailsInfo.showdate;
		ImageLoader.getInstance().displayImage(mCourseDetailsInfo.teaAvatar, headPortraitIv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(loadedImage, 70));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		coursetitleTv.setText(mCourseDetailsInfo.courseName);
		teacherNameTv.setText(mCourseDetailsInfo.teaName);
		
		// Times are joined one per line with no trailing break: entries A, B and C show as
		// "A\nB\nC", and an empty list leaves the view blank.
		int timeListSize = mCourseDetailsInfo.timeList.size();
		beginClassTimeTv.setText("");
		for(int i=0; i<timeListSize; i++){
			beginClassTimeTv.append(mCourseDetailsInfo.timeList.get(i).timeValue);
			if(i<(timeListSize- 1)){
				beginClassTimeTv.append("\n");
			}
		}
		// An empty nextTime shows the fixed text below instead of a time.
		if(!TextUtils.isEmpty(mCourseDetailsInfo.nextTime)){
			nextClassTimeTv.setText(mCourseDetailsInfo.nextTime);
		}else{
			nextClassTimeTv.setText("课程已结束");
		}
		
		// For example, 3 of 10 classes finished shows "3/10" and sets the bar to max 10 and
		// progress 3.
		porgressTv.setText(mCourseDetailsInfo.finishedClass+"/"+mCourseDetailsInfo.totalClasses);
		mProgressBar.setMax(mCourseDetailsInfo.totalClasses);
		mProgressBar.setProgress(mCourseDetailsInfo.finishedClass);
		
		// A medal with both a title and an icon opens MedalAnimationActivity with the medal under
		// "info"; the check runs on every setData, so each load that carries such a medal opens it
		// again.
		if(!TextUtils.isEmpty(mCourseDetailsInfo.newMedal.title) 
				&& !TextUtils.isEmpty(mCourseDetailsInfo.newMedal.icon)){
			Intent intent = new Intent();
   		 	Bundle bundle = new Bundle();
   		 	bundle.putSerializable("info", mCourseDetailsInfo.newMedal);
   		 	intent.putExtras(bundle);
   		 	intent.setClass(this, MedalAnimationActivity.class);
   		 	startActivity(intent);
		}
	}

	private void setLastUpdateTime() {
		// The label shows the current time formatted as HH:mm:ss.
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
		// mPage tells which gesture is pending: page 1 ends a pull-down and any higher page ends a
		// pull-up, so after one pull-up mPage is 2 and onPullUpRefreshComplete runs.
		if (mPage == 1) {
			mPullListView.onPullDownRefreshComplete();
		} else {
			mPullListView.onPullUpRefreshComplete();
		}
	}
}
