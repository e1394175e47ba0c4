/*
 * Sends free-text feedback typed by the user. The submit item in the title bar runs
 * submitFeedback, which rejects empty input, shows an uploading dialog and posts the text. Success
 * shows the server's message and closes the screen, while failure shows the error and keeps the
 * text for another try. Dismissing the dialog cancels the request by its task id.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;

/**
 * 介绍：意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity{
	private TitleBar mTitleBar;
	private EditText feedbackEt;
	private IndicatorDialog indicator;
	/**
	 * -1 until a submission starts; each submit overwrites it with the new request's id.
	 */
	private int taskId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		initView();
		initData();
		setListener();
	}
 
	/**
	 * 介绍：初始化页面布局
	 */
	private void initView(){
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		feedbackEt = (EditText)findViewById(R.id.feedback_et);
	}
	
	/**
	 * 介绍：初始化页面数据
	 */
	private void initData(){
		mTitleBar.setTitle(getString(R.string.feedback));
	}
	
	/**
	 * 介绍：设置页面监听事件
	 */
	private void setListener(){
		mTitleBar.setLeftIvItem(R.drawable.icon_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleBar.setRightTvItem(getString(R.string.submit),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}
	
	private void submitFeedback(){
		
		String feedbackStr = feedbackEt.getText().toString();
		// TextUtils.isEmpty only rejects a zero-length string, so input made of spaces alone is
		// still sent.
		if(TextUtils.isEmpty(feedbackStr)){
			UtilComm.showToast(FeedbackActivity.this,R.string.feedback_should_be_filled_in);
			return;
		}
		indicator = new IndicatorDialog(FeedbackActivity.this, R.string.uploading);
		indicator.show();
		// The listener also runs when the callbacks dismiss the dialog, so cancelRequest is then
		// called for a request that has already replied.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanUser.doPosFeedback(feedbackStr, true,
				new ResponseCallBack(){
					@Override
					public void progress(String progress) {
					}
					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						// Callbacks are posted to the main thread before the dialog or a toast is
						// touched.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(FeedbackActivity.this, responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								// The toast shows the message parsed from the reply rather than a
								// fixed string, and the screen closes right after it.
								String message = ParseBasicData
										.parseCommonInfo(responseInfo.getResult());
								UtilComm.showToast(FeedbackActivity.this, message);
								finish();
							}
						});
					}
					
					@Override
					public void onCanceled(int taskID) {
						
					}
				});
	}
}
