/*
 * Shows the user's course area: with a non-empty session key it shows two tabs that switch between
 * a course-history child fragment and a course child fragment, and otherwise a login/register
 * prompt. The root view is inflated and wired only once and then reused, and a broadcast receiver
 * for "com.update_first_ui" and "com.logout" re-runs initData so the layout follows the login
 * state. The more icon fetches the user's course list over the network behind a loading dialog,
 * then shows it in a list dialog. The list and its dialog stay cached until logout clears them.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.RecordingListActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseListItemInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.dialog.CourseListDialog;
import com.calbenor.view.dialog.IndicatorDialog;

import java.util.List;

public class CourseAndClassScheduleFragment extends Fragment {

	private View rootView;

	private TextView detailsTv, teacherTv, recordTv, firstPromptTv,
			secondPromptTv;

	private RelativeLayout courseLayout, teacherLayout;

	private LinearLayout nologinLayout, dataLayout;

	private Button regitserBtn, loginBtn;

	/**
	 * Stays -1 until getCourseList starts a request, and both onDestroy and the loading dialog's
	 * dismiss listener pass it to cancelRequest.
	 */
	private int taskId = -1;

	/**
	 * Cached result of getCourseList; while both this and mCourseListDialog are non-null, the more
	 * icon reopens the dialog instead of fetching again.
	 */
	private List<CourseListItemInfo> mCourseList;

	private ImageView moreIv;

	private IndicatorDialog mIndicatorDialog;

	private CourseListDialog mCourseListDialog;

	/**
	 * 登录状态变化或退出登录时刷新界面
	 */
	private UpdateBr mUpdateBr;

	/**
	 * Selected tab: 0 is the history tab (teacherLayout) and 1 the course tab (courseLayout); it
	 * starts at 0 because initView adds only the history fragment.
	 */
	private int index = 0;

	private CourseFragment mCourseFragment;

	private CourseHistoryFragment mCourseHistoryFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup, including receiver registration, runs only on the first call, so a recreated view
		// hierarchy reuses the same widgets and never registers the receiver twice.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.new_course_and_class_schedule_layout, null);
			initView();
			initData();
			setListener();
			mUpdateBr = new UpdateBr();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.update_first_ui");
			filter.addAction("com.logout");
			getActivity().registerReceiver(mUpdateBr, filter);
		}
		// The cached view may still be attached to the container from an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpRequestManager.cancelRequest(taskId);
		if (mUpdateBr != null) {
			// Unregisters from the same activity it was registered with; nulling the field keeps a
			// second pass from unregistering again.
			getActivity().unregisterReceiver(mUpdateBr);
			mUpdateBr = null;
		}
	}

	private void initView() {
		detailsTv = (TextView) rootView.findViewById(R.id.detail_tv);
		teacherTv = (TextView) rootView.findViewById(R.id.teacher_tv);
		courseLayout = (RelativeLayout) rootView
				.findViewById(R.id.course_layout);
		teacherLayout = (RelativeLayout) rootView
				.findViewById(R.id.teacher_layout);
		moreIv = (ImageView) rootView.findViewById(R.id.more_iv);
		recordTv = (TextView) rootView.findViewById(R.id.record_tv);
		nologinLayout = (LinearLayout) rootView
				.findViewById(R.id.no_login_course_layout);
		dataLayout = (LinearLayout) rootView.findViewById(R.id.data_layout);
		regitserBtn = (Button) rootView.findViewById(R.id.register_btn);
		loginBtn = (Button) rootView.findViewById(R.id.login_btn);
		firstPromptTv = (TextView) rootView.findViewById(R.id.first_prompt_tv);
		secondPromptTv = (TextView) rootView
				.findViewById(R.id.second_prompt_tv);
		
		mCourseFragment = CourseFragment.getInstance();
		mCourseHistoryFragment = CourseHistoryFragment.getInstance();

		// Only the history fragment is added up front, matching index 0; the course fragment is
		// added on the first switch to tab 1.
		getFragmentManager().beginTransaction()
				.add(R.id.data_layout, mCourseHistoryFragment).commit();
		firstPromptTv
				.setText("这里可以看到您的课程的点评、学习报告、荣誉勋章等");
		secondPromptTv
				.setText("您还没有登录，快登录吧！");
	}

	private void initData() {
		// A non-empty session key counts as logged in; each call sets the more icon's listener
		// again, replacing the previous one.
		if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
			nologinLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
			recordTv.setVisibility(View.VISIBLE);
			moreIv.setVisibility(View.VISIBLE);
			moreIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a logout both fields are null, so the next click fetches a fresh list;
					// an empty result also leaves the dialog null and refetches.
					if (mCourseList != null && mCourseListDialog != null) {
						mCourseListDialog.show();
					} else {
						getCourseList();
					}
				}
			});
		} else {
			dataLayout.setVisibility(View.GONE);
			recordTv.setVisibility(View.GONE);
			moreIv.setVisibility(View.GONE);
			nologinLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件监听
	 */
	private void setListener() {
		regitserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RegisterActivity.class);
				getActivity().startActivity(intent);
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isFrist", false);
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		});

		recordTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RecordingListActivity.class);
				getActivity().startActivity(intent);
			}
		});

		courseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab clicks do nothing when logged out or when the tab is already selected.
				if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
					if (index != 1) {
						index = 1;
						changeTitleLine(index);
						// A fragment can be added to a manager only once, so after its first add
						// it is only shown or hidden.
						if (!mCourseFragment.isAdded()) {
							getFragmentManager()
									.beginTransaction()
									.add(R.id.data_layout,mCourseFragment)
									.show(mCourseFragment)
									.hide(mCourseHistoryFragment).commit();
						}else{
							getFragmentManager()
							.beginTransaction().show(mCourseFragment)
							.hide(mCourseHistoryFragment).commit();
						}
					}
				}
			}
		});

		teacherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())) {
					if (index != 0) {
						index = 0;
						changeTitleLine(index);
						if (!mCourseHistoryFragment.isAdded()) {
							getFragmentManager()
									.beginTransaction()
									.add(R.id.data_layout,mCourseHistoryFragment)
									.show(mCourseHistoryFragment)
									.hide(mCourseFragment)
									.commit();
						}else{
							getFragmentManager()
							.beginTransaction()
							.show(mCourseHistoryFragment)
							.hide(mCourseFragment)
							.commit();
						}
					}
				}
			}
		});
	}

	/**
	 * Any position other than 1 is drawn as the history tab selected, with the blue and white text
	 * colours and left/right backgrounds swapped.
	 */
	private void changeTitleLine(int position) {
		if (position == 1) {
			detailsTv.setTextColor(getResources().getColor(R.color.blue));
			teacherTv.setTextColor(getResources().getColor(R.color.white));
			teacherLayout.setBackgroundResource(R.drawable.icon_title_l_b);
			courseLayout.setBackgroundResource(R.drawable.icon_title_r_w);
		} else {
			teacherLayout.setBackgroundResource(R.drawable.icon_title_l_w);
			courseLayout.setBackgroundResource(R.drawable.icon_title_r_b);
			detailsTv.setTextColor(getResources().getColor(R.color.white));
			teacherTv.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	private void getCourseList() {
		// A new loading dialog is created on each fetch; dismissing it cancels the request, so
		// backing out of the dialog stops the download.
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
						// Results are moved onto the UI thread before the dialogs or toasts are
						// touched.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mIndicatorDialog.dismiss();
								mCourseList = ParseCourseData
										.parseCourseList(responseInfo
												.getResult());
								// An empty list only shows a toast and leaves mCourseListDialog
								// null, so the next tap on the more icon requests again.
								if (mCourseList.size() > 0) {
									mCourseListDialog = new CourseListDialog(
											getActivity(), mCourseList);
									mCourseListDialog.show();
								} else {
									UtilComm.showToast(getActivity(),
											"您还没有订购过课程");
								}
							}
						});
					}

					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo,
							Object objExtra) {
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
	 * Receives the two actions registered in onCreateView and refreshes the logged-in or
	 * logged-out layout.
	 */
	class UpdateBr extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.update_first_ui")) {
				initData();
			}
			if (intent.getAction().equals("com.logout")) {
				// On logout the cached list and dialog are dropped before initData, so the next
				// user's tap cannot show the previous user's courses.
				mCourseListDialog = null;
				if (mCourseList != null) {
					mCourseList.clear();
					mCourseList = null;
				}
				initData();
			}
		}
	}

}
