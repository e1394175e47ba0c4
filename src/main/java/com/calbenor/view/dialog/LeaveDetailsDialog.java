/*
 * Collects a leave reason, either from one of three preset radio buttons or from a free-text
 * field, and posts a course leave request for the given class id. Confirm checks that the reason
 * is not blank, then submit shows an IndicatorDialog while the request runs; dismissing that
 * indicator cancels the request by its task id. On success the dialog shows the parsed server
 * message and closes itself. When the class id is nonzero, it also broadcasts
 * "com.update.classScheduleStatus" with the course id, class id, status 7 and date. The activity
 * is held through a SoftReference.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;

import java.lang.ref.SoftReference;

public class LeaveDetailsDialog extends BaseDialog implements View.OnClickListener {

	private View rootView;
	private ImageView closeIv;
	private TextView reasonTv;
	private RadioGroup mRadioGroup;
	private RadioButton oneRb, twoRb,threeRb;
	private EditText reasonEt;
	private TextView confirmTv, cancelTv,promptTv;
	/**
	 * The activity used for toasts, UI-thread posting and the broadcast; every use calls get() on
	 * this reference.
	 */
	private SoftReference<BaseActivity> activitys;

	private IndicatorDialog indicator;
	/**
	 * Id returned by doPostCourseLeave, and -1 until a request is sent. The indicator's dismiss
	 * listener cancels by this id.
	 */
	private int taskId = -1;
	private String reasonStr = "";
	private boolean isPresetReason = false;
	private String leavePromptStr = "";
	private String mDate = "";
	private int mClassId = 0,mCourseId = 0;
	private String mPromptStr = "";

	public LeaveDetailsDialog(final BaseActivity mActivity, int classId,
			int courseId, String date, String reason, String prompt) {
		super(mActivity);
		activitys = new SoftReference<BaseActivity>(mActivity);
		mClassId = classId;
		mCourseId = courseId;
		// The reason parameter is the text shown above the choices, not the reason that gets
		// submitted.
		leavePromptStr = reason;
		mPromptStr = prompt;
		mDate = date;
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		rootView = inflater.inflate(R.layout.leave_details_dialog_layout, null);
		setView(rootView);
		setCanceledOnTouchOutside(false);
		initView();
		initData();
		setListener();
	}

	/**
	 * @Description 控件初始化
	 */
	private void initView() {
		promptTv = (TextView) rootView.findViewById(R.id.prompt_tv);
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		reasonTv = (TextView) rootView.findViewById(R.id.reason_tv);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
		oneRb = (RadioButton) rootView.findViewById(R.id.one_rb);
		twoRb = (RadioButton) rootView.findViewById(R.id.two_rb);
		threeRb = (RadioButton) rootView.findViewById(R.id.three_rb);
		reasonEt = (EditText) rootView.findViewById(R.id.reason_et);
		confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
		cancelTv = (TextView) rootView.findViewById(R.id.cancel_tv);
	}

	/**
	 * @Description 数据初始化
	 */
	private void initData() {
		reasonTv.setText(leavePromptStr);
		// A null or empty prompt hides the prompt line.
		if(TextUtils.isEmpty(mPromptStr))
			promptTv.setVisibility(View.GONE);
		else{
			promptTv.setVisibility(View.VISIBLE);
			promptTv.setText(mPromptStr);
		}
	}

	/**
	 * @Description 点击事件
	 */
	private void setListener() {
		closeIv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// five_rb switches to free text: it clears reasonStr and shows the field,
						// so confirm reads reasonEt instead of a button label.
						switch (checkedId) {
						case R.id.one_rb:
							reasonStr = oneRb.getText().toString();
							reasonEt.setVisibility(View.GONE);
							// isPresetReason is true for the three preset buttons, meaning the
							// reason comes from the button text rather than the text field.
							isPresetReason = true;
							break;
						case R.id.two_rb:
							reasonStr = twoRb.getText().toString();
							reasonEt.setVisibility(View.GONE);
							isPresetReason = true;
							break;
						case R.id.three_rb:
							reasonStr = threeRb.getText().toString();
							reasonEt.setVisibility(View.GONE);
							isPresetReason = true;
							break;
						case R.id.five_rb:
							isPresetReason = false;
							reasonStr = "";
							reasonEt.setVisibility(View.VISIBLE);
							break;

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			dismiss();
			break;
		case R.id.cancel_tv:
			dismiss();
			break;
		case R.id.confirm_tv:
			// With no radio button chosen, isPresetReason is still false, so the text field is
			// read even while it is hidden. Whitespace-only input counts as empty and keeps the
			// dialog open.
			if (!isPresetReason)
				reasonStr = reasonEt.getText().toString();
			if (TextUtils.isEmpty(reasonStr.trim())) {
				UtilComm.showToast(activitys.get(), "请假原因不能为空");
				return;
			}
			submit();
			break;
		}
	}

	/**
	 * @description:请假提交
	 */
	private void submit() {
		indicator = new IndicatorDialog(activitys.get(), R.string.loading);
		// This listener is set before show() and before the request is sent. Both the success and
		// the failure paths dismiss the indicator, which also calls cancelRequest with that task
		// id.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		// Only mClassId, the reason and the true flag go into the request; mCourseId and mDate are
		// used only in the success broadcast.
		taskId = RequestBeanCourse.doPostCourseLeave(mClassId, reasonStr, true,
				new ResponseCallBack() {

					@Override
					public void progress(String progressPercent) {

					}

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						// UI changes in the result callbacks are posted to the activity's UI
						// thread through runOnUiThread.
						activitys.get().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								indicator.dismiss();
								String message = ParseBasicData
										.parseCommonInfo(responseInfo
												.getResult());
								UtilComm.showToast(activitys.get(),
										message);
								dismiss();
								UtilComm.log("请假---"+mCourseId);
								if (mClassId != 0) {
									Intent intent = new Intent();
									intent.putExtra("courseId", mCourseId);
									intent.putExtra("classId", mClassId);
									intent.putExtra("status", 7);
									intent.putExtra("timeSet", mDate);
									intent.setAction("com.update.classScheduleStatus");
									activitys.get().sendBroadcast(intent);
								}

							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						// On failure only the indicator closes; this dialog stays open with the
						// chosen reason and shows the response message.
						activitys.get().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(activitys.get(),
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
