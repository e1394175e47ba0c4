/*
 * Shows one scheduled lesson (teacher, course type, lesson number and time, avatar) and one action
 * chip whose label and style follow the lesson state. Tapping the chip closes this dialog. For
 * state 2 it asks the server whether leave would push lessons past their validity, then opens a
 * confirmation CommDialog that can lead to LeaveDetailsDialog. For state 4 it opens
 * StudentCommentActivity. Both actions are refused with a toast when editType is 2. The context
 * must be a BaseActivity, because network results are posted back through its runOnUiThread.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.StudentCommentActivity;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.ClassScheduleItemInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 课程详情
 *
 */
public class CourseDetailsDialog extends BaseDialog implements View.OnClickListener{
	/** Context对象 */
	private Context mContext;
	/** 老师姓名 */
	private TextView studentNameTv;
	/** 课程类型 */
	private TextView courseNameTv;
	/** 教师头像 */
	private ImageView headPortraitIv;
	/** 课程时间 */
	private TextView dateTv;
	/** 功能提示 */
	private TextView functionTv;
	/** 关闭按钮 */
	private ImageView closeIv;
	/**
	 * 该类中涉及的http请求的taskid
	 */
	private int taskId = -1;
	/** 程序装载层view对象 */
	private IndicatorDialog indicator;
	private View rootView;
	/** 当前日期 */
	private String mDate;
	/**
	 * Supplies every value shown and the ids sent on leave or comment. It must be non-null, since
	 * initData reads it right away.
	 */
	private ClassScheduleItemInfo mInfo;
	
	public CourseDetailsDialog(Context context, ClassScheduleItemInfo info, String date) {
		super(context);
		mContext = context;
		mInfo = info;
		mDate = date;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.curriculum_details_dialog_layout, null);
		this.setView(rootView);
		this.setCanceledOnTouchOutside(false);
		
		initView();
		initData();
		setListener();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		studentNameTv = (TextView)rootView.findViewById(R.id.student_name_tv);
		courseNameTv = (TextView)rootView.findViewById(R.id.course_name_tv);
		dateTv = (TextView)rootView.findViewById(R.id.date_tv);
		functionTv = (TextView)rootView.findViewById(R.id.function_tv);
		closeIv = (ImageView)rootView.findViewById(R.id.close_iv);
		headPortraitIv = (ImageView)rootView.findViewById(R.id.head_portrait_iv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// orderType 2 hides the chip with INVISIBLE, so its space in the layout is kept.
		if(mInfo.orderType == 2) {
			// 隐藏状态
			functionTv.setVisibility(View.INVISIBLE);
		}
		studentNameTv.setText(mInfo.teacherName);
		courseNameTv.setText(mInfo.courseType);
		dateTv.setText("第" + mInfo.period + "课时\n" + mInfo.haveTime);
		// 1 课程上完  2 请假  3课时被扣除  4点评
		String Status = "";
		// States 1 and 3 get the grey style and states 2 and 4 the blue one. Any other state
		// leaves the chip text empty and its style as the layout set it.
		switch (mInfo.state) {
		case 1:
			Status = "已完成";
			functionTv.setBackgroundResource(R.drawable.shape_grey_white_circle);
			functionTv.setTextColor(mContext.getResources().getColor(R.color.grey_sub_item_text));
			break;
		case 2:
			Status = "请假";
			functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
			functionTv.setTextColor(mContext.getResources().getColor(R.color.blue));
			break;
		case 3:
			Status = "课时已扣除";
			functionTv.setBackgroundResource(R.drawable.shape_grey_white_circle);
			functionTv.setTextColor(mContext.getResources().getColor(R.color.grey_sub_item_text));
			break;
		case 4:
			Status = "点评老师";
			functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
			functionTv.setTextColor(mContext.getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}
		functionTv.setText(Status);
		
		// When loading completes, the bitmap is replaced by a rounded-corner copy with radius
		// argument 70. On failure or cancel the view keeps whatever the loader set.
		ImageLoader.getInstance().displayImage(mInfo.avatar, headPortraitIv, new ImageLoadingListener() {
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
		
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		closeIv.setOnClickListener(this);
		functionTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			dismiss();
			break;
		case R.id.function_tv:
			// This dialog closes before any action, so the leave dialogs and the comment screen
			// appear on their own. States 1 and 3 do nothing further.
			dismiss();
			// 根据状态处理
			switch (mInfo.state) {
			case 2:
				/* 请假功能 */
				if(mInfo.editType == 2) {
					UtilComm.showToast(mContext, "订单主学员才能进行该操作，请联系主学员操作");
				} else {
					courseIsExpire(mInfo.classId);
				}
				break;
			case 4:
				/* 点评老师 */
				if(mInfo.editType == 2) {
					UtilComm.showToast(mContext, "订单主学员才能进行该操作，请联系主学员操作");
				} else {
					// The comment screen gets the lesson's class id, course id and this dialog's
					// date string under the keys classId, courseId and timeSet.
					Intent intent = new Intent();
					intent.putExtra("classId", mInfo.classId);
					intent.putExtra("courseId", mInfo.courseId);
					intent.putExtra("timeSet", mDate);
					intent.setClass(mContext, StudentCommentActivity.class);
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证课程是否过期
	 *
	 * @param classId
	 */
	private void courseIsExpire(int classId) {
		// The loading indicator covers the whole request, and dismissing it in any way cancels the
		// request by taskId. That is why the listener is attached before show and the request
		// starts after it.
		indicator = new IndicatorDialog(mContext, R.string.loading);
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		taskId = RequestBeanCourse.doGetCourseIsexpire(classId, true,
				new ResponseCallBack() {
					@Override
					public void progress(String progress) {
					}

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						((BaseActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								// Only a result of 1 adds the expiry warning. Otherwise the prompt
								// stays empty and setPrompt hides that line.
								int isExpire = ParseCourseData.parseCourseIsExpire(responseInfo.getResult());
								String prompt = "";
								if (isExpire == 1) {
									// 1 表示过期
									prompt = "该次请假会导致部分课时超出有效期！";
								}
								final CommDialog mCommDialog = new CommDialog(mContext);
								mCommDialog.setBtnText("确定", "取消");
								mCommDialog.setTitleAndContent("请假", "第" + mInfo.period + "课时\n" + mInfo.haveTime);
								mCommDialog.setPrompt(prompt);
								mCommDialog.setSubPrompt("是否对该次课程请假？");
								
								mCommDialog.setOnDialogClickListener(new CommDialog.OnDialogClickListener() {
									@Override
									public void onClick(boolean isFirst) {
										// Confirm opens LeaveDetailsDialog with a hint computed
										// from the class time, the current time and the class
										// count. Either button then dismisses the confirmation,
										// since CommDialog leaves that to its listener.
										if(isFirst) {
											LeaveDetailsDialog leaveDetailsDialog = new LeaveDetailsDialog((BaseActivity)mContext, mInfo.classId, mInfo.courseId, mDate,
													UtilDate.leavePrompt(mInfo.classtime, System.currentTimeMillis(), mInfo.classCount), "");
											leaveDetailsDialog.show();
										}
										mCommDialog.dismiss();
									}
								});
								mCommDialog.show();
							}
						});
					}

					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						((BaseActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								// On failure the server message is shown as a toast and no
								// confirmation dialog appears.
								UtilComm.showToast(mContext, responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {
					}
				});
	}
}
