/*
 * Loads the comment details of one class and shows them as a header (teacher avatar, name,
 * teaching count and time) above two pages, teacher comments and student comments. onCreate binds
 * views, reads the class id, creates both fragments and wires listeners, and only then starts the
 * request, so the fragments exist when setData hands them the parsed result. A loading dialog is
 * shown while the request runs, and dismissing it cancels the request by its stored task id.
 * Success and failure callbacks move to the UI thread before touching views; success parses the
 * response into mInfo and fills the header and both pages.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.fragment.StudentCommentFragment;
import com.calbenor.fragment.TeacherCommentFragment;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.StudentComment;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.adapter.CommentAdapter;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CourseCommentActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private LinearLayout teacherCommentLayout,studentCommentLayout;
    private ViewPager mViewPager;
    
    private ImageView headPortraitIv;
    private TextView courseTitleTv;
    private TextView teacherNameTv;
    private TextView timeTv;
	
	/**
	 * Kept as fields, not only in the list, because setData calls each fragment's own loader once
	 * the response arrives.
	 */
	private TeacherCommentFragment mTeacherCommentFragment;
	private StudentCommentFragment mStudentCommentFragment;
	private CommentAdapter mAdapter;
	private List<Fragment> fragmentList;
	
	private int mCourseId;
	/**
	 * Null until a response is parsed; setData reads it, so setData is reached only from the
	 * success callback.
	 */
	private StudentComment mInfo;
	private IndicatorDialog indicator;
	/**
	 * Stays -1 until doGetCourseCommentInfo returns the id that the dialog's dismiss listener uses
	 * to cancel the request.
	 */
	private int taskId = -1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curriculum_comment_layout);
		
		initView();
		getParam();
		initData();
		setListener();
		getData();
	}
	
    
    
	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		teacherCommentLayout = (LinearLayout) findViewById(R.id.teacher_comment_layout);
		studentCommentLayout = (LinearLayout) findViewById(R.id.student_comment_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		courseTitleTv = (TextView) findViewById(R.id.course_title_tv);
		teacherNameTv = (TextView) findViewById(R.id.name_tv);
		timeTv =  (TextView) findViewById(R.id.time_tv);
		headPortraitIv = (ImageView) findViewById(R.id.head_portrait_iv);
	}


	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		// Without extras mCourseId stays 0 and the request is still sent with 0; with extras, a
		// missing "classId" also reads as 0.
		if(bundle != null){
			mCourseId = bundle.getInt("classId");
		}
		
	}


	private void initData() {
		mTitleBar.setTitle("课程评论");
		mTeacherCommentFragment = TeacherCommentFragment.newInstance();
		mStudentCommentFragment = StudentCommentFragment.newInstance();
		fragmentList = new ArrayList<Fragment>();
		// Index 0 is the teacher page and 1 the student page, matching changeBg and the two tab
		// clicks.
		fragmentList.add(mTeacherCommentFragment);
		fragmentList.add(mStudentCommentFragment);
		//适配器
		mAdapter = new CommentAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager .setAdapter(mAdapter);
	}


	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeBg(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		teacherCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called directly because ViewPager fires onPageSelected only when the page
				// changes, so tapping the tab already shown still sets its background.
				changeBg(0);
				mViewPager.setCurrentItem(0);
			}
		});
		
		studentCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBg(1);
				mViewPager.setCurrentItem(1);
			}
		});
	}
	
	
	/**
	 * Position 0 gives the teacher tab the blue background and the student tab the grey one; any
	 * other position swaps them.
	 */
	private void changeBg(int position){
		if(position == 0){
			teacherCommentLayout.setBackgroundResource(R.drawable.appointment_bar_blue_bg);
			studentCommentLayout.setBackgroundResource(R.drawable.appointment_bar_grey_bg);
		}else{
			teacherCommentLayout.setBackgroundResource(R.drawable.appointment_bar_grey_bg);
			studentCommentLayout.setBackgroundResource(R.drawable.appointment_bar_blue_bg);
		}
	}
	
	
	private void setData() {
		mTeacherCommentFragment.initCommentData(mInfo);
		mStudentCommentFragment.initData(mInfo);
		courseTitleTv.setText(mInfo.teaName);
		// Once loaded, the bitmap is replaced by what UtilImage.toRoundCorner returns for it with
		// 70; a failed or cancelled load leaves the view as the loader left it.
		ImageLoader.getInstance().displayImage(mInfo.teaAvatar, headPortraitIv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(loadedImage, 70));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		teacherNameTv.setText(mInfo.teaName);
		// Two spaces separate the values: teachNum 12 and teachTime "45min" give "12  45min".
		timeTv.setText(mInfo.teachNum+"  "+mInfo.teachTime);
	}
	
	private void getData() {
		indicator = new IndicatorDialog(this, R.string.loading);
		indicator.show();
		// Any dismissal, including the one at the start of each callback below, calls
		// cancelRequest with the current taskId.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		
		taskId = RequestBeanCourse.doGetCourseCommentInfo(mCourseId, true, new ResponseCallBack() {
			
			@Override
			public void progress(String progress) {}
			
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				// Callbacks may arrive off the main thread, so each one posts its work with
				// runOnUiThread before touching the dialog or views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before parsing, so the loading state ends before
						// mInfo is replaced and setData runs.
						indicator.dismiss();
						mInfo = ParseCourseData.parseCourseCommentInfo(responseInfo.getResult());
						setData();
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						indicator.dismiss();
						// Failure only shows the response message; setData is not called, so the
						// header and pages keep their initial state.
						UtilComm.showToast(CourseCommentActivity.this, responseInfo.getMessage());
					}
				});
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
}
