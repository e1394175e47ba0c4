/*
 * Lists a course schedule's tasks inside a CourseScheduleDialog, showing each task's title,
 * description and completion state. A row's view button opens either a web page or a courseware
 * screen. For unfinished tasks, the 完成 button marks the task done and the remark text opens a
 * RemarkDetailsDialog. Both of these first pass mayChange, which closes the dialog and refuses the
 * action when the task's editType is 2. Marking a task done posts a request and shows an
 * IndicatorDialog whose dismissal cancels that request by its id.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.CoursewareDetailActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseTasksInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.dialog.CourseScheduleDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.calbenor.view.dialog.RemarkDetailsDialog;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {

	private Context mContext;
	private CourseScheduleDialog mDialog;
	private List<CourseTasksInfo> mList;
	private IndicatorDialog indicator;
	/**
	 * Holds the id returned by the last doPostTaskReamtk call, and -1 before any call; the
	 * indicator's dismiss listener passes it to HttpRequestManager.cancelRequest.
	 */
	private int taskId = -1;
	/**
	 * The context must be a BaseActivity, because the request callbacks cast it in order to post
	 * their UI work with runOnUiThread.
	 */
	public TaskListAdapter(Context context, List<CourseTasksInfo> mList, CourseScheduleDialog dialog) {
		this.mContext = context;
		this.mList = mList;
		this.mDialog = dialog;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_task_list_item, null);
			mHolder.coursewareTitleTv = (TextView) convertView
					.findViewById(R.id.courseware_title_tv);
			mHolder.toViewBtn = (Button) convertView
					.findViewById(R.id.to_view_btn);
			mHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title_tv);
			mHolder.remarkTv = (TextView) convertView
					.findViewById(R.id.remark_title_tv);
			mHolder.addRemarkBtn = (Button) convertView
					.findViewById(R.id.add_remark_btn);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final CourseTasksInfo mCourseTasksInfo = mList.get(position);
		mHolder.coursewareTitleTv.setText(mCourseTasksInfo.title);
		mHolder.titleTv.setText(mCourseTasksInfo.description);
		mHolder.remarkTv.setText(mCourseTasksInfo.schMark);

		final int taskType = mCourseTasksInfo.schType;
		final String url = mCourseTasksInfo.resLink;
		// 添加课件连接
		if (mCourseTasksInfo.couWareId == 0) {
			// 外部链接
			if (!TextUtils.isEmpty(url)) {
				// When there is no courseware id, the button shows only if resLink is non-empty;
				// INVISIBLE rather than GONE keeps the button's space in the row.
				mHolder.toViewBtn.setVisibility(View.VISIBLE);
			}else{
				mHolder.toViewBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			mHolder.toViewBtn.setVisibility(View.VISIBLE);
		}
		
		

		mHolder.toViewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// schType 7 opens WebActivity with the title and resLink, and any other type
				// except 1 opens CoursewareDetailActivity with couWareId; type 1 does nothing, and
				// the dialog closes only when a screen is started.
				if (taskType == 7) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", mCourseTasksInfo.title);
					bundle.putString("url", url);
					intent.putExtras(bundle);
					intent.setClass(mContext, WebActivity.class);
					mContext.startActivity(intent);
					mDialog.dismiss();
				}else if (taskType != 1) {
					Intent intent = new Intent();
					intent.putExtra("id", mCourseTasksInfo.couWareId);
					intent.setClass(mContext, CoursewareDetailActivity.class);
					mContext.startActivity(intent);
					mDialog.dismiss();
				}
			}
		});

		// A schStatus of 1 means unfinished: the 完成 button shows and the remark text becomes a
		// pink 未完成 label. Any other status shows a green 已完成 label and hides the button, so the
		// schMark text set above is overwritten either way.
		if (mCourseTasksInfo.schStatus == 1) {
			mHolder.addRemarkBtn.setVisibility(View.VISIBLE);
			mHolder.addRemarkBtn.setText("完成");
			mHolder.remarkTv.setTextColor(mContext.getResources().getColor(R.color.pink));
			mHolder.remarkTv.setText("未完成");
		} else {
			mHolder.remarkTv.setTextColor(mContext.getResources().getColor(R.color.green));
			mHolder.remarkTv.setText("已完成");
			mHolder.addRemarkBtn.setVisibility(View.INVISIBLE);
		}

		
		mHolder.addRemarkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mayChange(mCourseTasksInfo)) {
					// Status 2 is posted when 完成 is pressed; after that, any status other than 1
					// makes the row show as done.
					changeTastStatus(mCourseTasksInfo.schId,2);
				}
			}
		});

		// A remark also marks the task done: it opens only where the 完成 button may act.
		mHolder.remarkTv.setOnClickListener(mCourseTasksInfo.schStatus != 1 ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mayChange(mCourseTasksInfo)) {
					new RemarkDetailsDialog(mContext, mCourseTasksInfo.schId + "").show();
				}
			}
		});

		return convertView;
	}

	private boolean mayChange(CourseTasksInfo mCourseTasksInfo) {
		// The dialog is dismissed before the check, so it closes even when the action is refused.
		mDialog.dismiss();
		if(mCourseTasksInfo.editType==2){
			UtilComm.showToast(mContext, "订单主学员才能进行该操作，请联系主学员操作");
			return false;
		}
		return true;
	}

	private void getTaskName(int taskType) {
		switch (taskType) {
		default:
			return;
		}
	}

	class Holder {
		TextView coursewareTitleTv;
		Button toViewBtn;
		TextView titleTv;
		TextView remarkTv;
		Button addRemarkBtn;
	}
	
	
	/**
	 * 标注课程完成状态
	 * @param tastId
	 */
	private void changeTastStatus(int tastId,int schStatus) {
		// The dismiss listener is set before show, so any closing of the indicator, including the
		// dismiss in either callback, calls cancelRequest with the stored taskId.
		indicator = new IndicatorDialog(mContext, R.string.loading);
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		taskId = RequestBeanCourse.doPostTaskReamtk(tastId + "", "", schStatus, true,
							new ResponseCallBack() {

								// Both response callbacks hand their work to runOnUiThread before
								// they touch dialogs or toasts.
								@Override
								public void onSuccess(int nTaskId, ResponseInfo responseInfo,
										Object objExtra) {
									((BaseActivity) mContext).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											indicator.dismiss();
											mDialog.dismiss();
											UtilComm.showToast(mContext, "提交成功");
											// An action-only broadcast tells any receiver
											// registered for this action that a task status was
											// submitted.
											Intent intent = new Intent();  
											intent.setAction("com.reset.classScheduleStatus");  
											mContext.sendBroadcast(intent); 
										}
									});

								}

								@Override
								public void onFailed(int nTaskId, ResponseInfo responseInfo,
										Object objExtra) {
									((BaseActivity) mContext).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// On failure, both dialogs close and a failure toast
											// shows; nothing is retried.
											indicator.dismiss();
											mDialog.dismiss();
											UtilComm.showToast(mContext, "提交失败");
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
