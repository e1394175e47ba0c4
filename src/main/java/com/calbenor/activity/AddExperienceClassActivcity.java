/*
 * Screen for booking a trial course. A logged-out user sees a login fragment, while a logged-in
 * user sees a form prefilled with name and phone. onCreate looks up views, reads the type and
 * teacherId extras, and registers a receiver before calling initData, so a later
 * "com.update_first_ui" broadcast re-runs initData and redraws the screen. With a session,
 * initData first asks the server whether a trial is already booked and, if so, opens
 * ExperienceClassActivcity and closes this screen. Submitting validates the fields, posts the
 * booking, then finishes and broadcasts "com.add.experienceClass". Both requests share taskId and
 * a progress dialog whose dismissal cancels that task.
 */
package com.calbenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.fragment.LoginFragment;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;
import com.calbenor.view.dialog.IndicatorDialog;

/**
 * 添加体验课程Activity
 *
 */
public class AddExperienceClassActivcity extends BaseActivity{
	/**任务id*/
	private int taskId = -1;
	private EditText invitationNumberEt;
	private TextView courseTitleTv;
	private TitleBar mTitleBar;
	private EditText nameEt;
	private EditText phoneEt;
	private Button submitBtn;
	private LinearLayout noLoginLayout;
	private LinearLayout dataLoginLayout;
	/**
	 * A fresh dialog replaces this one for each request; each dialog's dismiss listener cancels
	 * whatever id taskId holds when it closes.
	 */
	private IndicatorDialog mIndicatorDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private UpdateBr mUpdateBr;
	/**
	 * Course type from the intent extras, 0 when absent; values above 0 pick the course name at
	 * index mType - 1.
	 */
	private int mType = 0;
	/**
	 * Teacher id from the intent extras, 0 when absent; it is sent unchanged with the booking.
	 */
	private int mTeacherId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_experience_class_layout);
		initView();
		getParam();
		// Registered before initData runs and kept until onDestroy, so the broadcast can re-run
		// initData at any point in this screen's lifetime.
		mUpdateBr = new UpdateBr();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update_first_ui");
        registerReceiver(mUpdateBr, filter);
		initData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering guarantees unregisterReceiver runs at most once;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		if(mUpdateBr != null)
		{
			unregisterReceiver(mUpdateBr);
			mUpdateBr = null;
		}
	}
	
	
	private void initView(){
		invitationNumberEt = (EditText) findViewById(R.id.invitation_number);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		courseTitleTv = (TextView) findViewById(R.id.course_title_tv);
		nameEt = (EditText) findViewById(R.id.name_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		noLoginLayout = (LinearLayout) findViewById(R.id.no_login_layout);
		dataLoginLayout = (LinearLayout) findViewById(R.id.data_layout);
	}
	
	private void getParam(){
		// The starting intent must carry an extras bundle; a missing key inside it falls back to
		// 0.
		mType = getIntent().getExtras().getInt("type", 0);
		mTeacherId = getIntent().getExtras().getInt("teacherId", 0);
	}
	
	private void initData(){
		mTitleBar.setTitle("预约体验课程");
		// An empty or null session key means no user is logged in.
		if(TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())){
			noLoginLayout.setVisibility(View.VISIBLE);
			dataLoginLayout.setVisibility(View.GONE);
			// The login fragment is placed inside noLoginLayout, with an empty first argument and
			// a prompt telling the user to log in before booking.
			getSupportFragmentManager().beginTransaction()
			.add(R.id.no_login_layout, LoginFragment.getInstance("", "您还没有登录，登录后可预约体验课！"))
			.commit();
		}else{
			noLoginLayout.setVisibility(View.GONE);
			dataLoginLayout.setVisibility(View.VISIBLE);
			// If the server reports an existing booking, this screen can close before the user
			// edits any field.
			checkExperienceClass();
			nameEt.setText(ApplicationData.authinfo.getUserName());
			phoneEt.setText(ApplicationData.authinfo.getMobile());
			// Example: mType 2 shows chNames[1]; mType 0 leaves the course title as laid out.
			if(mType > 0)
			{
				String[] chNames = getResources().getStringArray(R.array.course_ch_name);
				courseTitleTv.setText(chNames[mType - 1]);
			}
		}
		// The warning shows only when CityCode is neither "020" nor "0755" (the served areas of the
		// home page and the city picker), and it appears whether or not the user is logged in.
		if(!"020".equals(ApplicationData.CityCode) && !"0755".equals(ApplicationData.CityCode)){
			// The listener is empty, so either button only closes the notice.
			new CommonDialog(this, "提示", "您当前不在服务范围内", new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(boolean confirm) {
				}
			}).show();
		}
	}
	
	private void checkExperienceClass(){
		mIndicatorDialog = new IndicatorDialog(this, R.string.uploading);
		mIndicatorDialog.show();
		// Any dismissal cancels taskId, including the dismiss calls made in the success and
		// failure callbacks.
		mIndicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanCourse.doPostCheckExperienceClass(true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				// UI work is posted with runOnUiThread so the callback may arrive on any thread
				// and still safely touch views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIndicatorDialog.dismiss();
						// Opens ExperienceClassActivcity when the result text contains a "1"
						// anywhere. Example: "1" or "10" open it, while "0" keeps the form.
						if(!(responseInfo.getResult().indexOf("1") == -1))
						{
							Intent intent = new Intent();
							intent.setClass(AddExperienceClassActivcity.this, ExperienceClassActivcity.class);
							startActivity(intent);
							AddExperienceClassActivcity.this.finish();
						}
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIndicatorDialog.dismiss();
						// On failure the form stays open and shows the server's message, so the
						// user can retry.
						UtilComm.showToast(AddExperienceClassActivcity.this, responseInfo.getMessage());
					}
				});
			}
			
			@Override
			public void onCanceled(int nTaskId) {
			}

			@Override
			public void progress(String msg) {
			}
		});
	}
	
	private void submit(String mobile, String studentName, String invitationNumber, int courseType, int teaId){
		mIndicatorDialog = new IndicatorDialog(this, R.string.uploading);
		mIndicatorDialog.show();
		mIndicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanCourse.doPostAddExperienceClass(mobile, studentName, invitationNumber, courseType, teaId, true, new ResponseCallBack() {
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIndicatorDialog.dismiss();
						// The message is read first; finish() only schedules teardown, so the
						// toast and broadcast after it still run with this activity as context.
						String message = ParseBasicData.parseCommonInfo(responseInfo.getResult());
						AddExperienceClassActivcity.this.finish();
						UtilComm.showToast(AddExperienceClassActivcity.this, message);
						Intent intent = new Intent();
						// The broadcast carries no extras, only the action, so receivers get no
						// booking details.
						intent.setAction("com.add.experienceClass");
						sendBroadcast(intent);
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo,
					Object objExtra) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIndicatorDialog.dismiss();
						UtilComm.showToast(AddExperienceClassActivcity.this, responseInfo.getMessage());
					}
				});
			}
			
			@Override
			public void onCanceled(int nTaskId) {
			}

			@Override
			public void progress(String msg) {
			}
		});
	}
	
	private void setListener(){
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddExperienceClassActivcity.this.finish();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (name, phone, invitation length), and only the first failure
				// shows a toast. Example: an empty name together with a 16-character invitation
				// shows only the name message.
				if(TextUtils.isEmpty(nameEt.getText().toString().trim()))
				{
					UtilComm.showToast(AddExperienceClassActivcity.this, "姓名不能为空");
				}
				else if(TextUtils.isEmpty(phoneEt.getText().toString().trim()))
				{
					UtilComm.showToast(AddExperienceClassActivcity.this, "联系方式不能为空");
				}
				else if(invitationNumberEt.getText().toString().trim().length() > 15)
				{
					UtilComm.showToast(AddExperienceClassActivcity.this, "推广号不能超过15个字符");
				}
				else
					submit(phoneEt.getText().toString().trim(), nameEt.getText().toString().trim(), invitationNumberEt.getText().toString().trim(), mType, mTeacherId);
			}
		});
	}

	
	class UpdateBr extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.update_first_ui")){
				// Re-runs initData in full, so the layouts match the current login state and the
				// region check can show its notice again.
				initData();
			}
		}
	}
	
}
