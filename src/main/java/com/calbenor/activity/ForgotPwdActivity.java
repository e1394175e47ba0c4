/*
 * Lets a user reset a password by phone: one button requests a verification code, and the other
 * sends the phone number, that code and the encrypted new password. A successful code request
 * saves its time under GET_CODE_TIME, and getCheckState reads it so that a new code can be
 * requested only ten minutes after the last success. That success also starts MyTimer on mHandler,
 * which greys the code button and restores it after about ten minutes. Both requests show an
 * IndicatorDialog whose dismissal cancels the request held in taskId.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRas;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;

public class ForgotPwdActivity extends BaseActivity{
	/**
	 * Key of the saved millisecond time of the last successful code request; getCheckState treats
	 * zero as no earlier request.
	 */
	private static final String GET_CODE_TIME = "getForgetPasswordCodeTime";
	private TitleBar mTitleBar;
    //电话号码标签  
    private EditText phoneEt;
    private EditText verificationCodeEt;
    private Button verificationBtn;
    private EditText passwordEt;
    private Button confirmBtn;
    
    private IndicatorDialog indicator;
    /**
     * Shared by both requests and -1 until one is made; the dialog's dismiss listener cancels
     * whatever id it holds at that moment.
     */
    private int taskId = -1;
    private Handler mHandler = new Handler();
    private MyTimer mMyTimer = new MyTimer();
    /**
     * Milliseconds counted by MyTimer, reset to zero before each countdown.
     */
    private long countTime = 0;
    private boolean timerEnd = false;
    /**
     * 600000 ms, the limit for both the resend check and the button countdown.
     */
    private static final long TEN_MINUTES = 10*60*1000;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd_layout);
		
		initView();
		initData();
		setListener();
	}

	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		verificationCodeEt = (EditText) findViewById(R.id.verification_code_et);
		verificationBtn = (Button) findViewById(R.id.verification_code_bt);
		confirmBtn = (Button) findViewById(R.id.confirm_bt);
		passwordEt = (EditText) findViewById(R.id.password_et);
	}
	
	private void initData() {
		mTitleBar.setTitle("找回密码");
	}
	
	private void setListener(){
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		verificationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEt.getText().toString();
				// Only emptiness is checked here, yet an empty field gets the phone-format
				// message.
				if (!TextUtils.isEmpty(phoneStr)) {
					getCheckState();
				}else {
					Toast.makeText(ForgotPwdActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneStr = phoneEt.getText().toString();
				String codeStr = verificationCodeEt.getText().toString();
				String passwordStr = passwordEt.getText().toString();
				// Fields are checked in the order phone, code, password, so only the first empty
				// one is reported, and the request runs only when all three have text.
				if (!TextUtils.isEmpty(phoneStr)) {
					if (!TextUtils.isEmpty(codeStr)) {
						if (TextUtils.isEmpty(passwordStr)) {
							Toast.makeText(ForgotPwdActivity.this, R.string.password_format_error, Toast.LENGTH_SHORT).show();
						}else {
							modifyPassword();
						}
					}else {
						Toast.makeText(ForgotPwdActivity.this, R.string.verifcation_code_format_error, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ForgotPwdActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getCheckState() {
		long time = (Long) UtilComm.getSpData(this, GET_CODE_TIME, ConstantsParams.SP_TYEP_LONG);
		if (time == 0) {
			getCode();
		}else{
			// Example: a code sent at T and a click at T plus 5 minutes gives 300000, under
			// 600000, so only the toast shows; at T plus 11 minutes a new code is requested.
			if (System.currentTimeMillis()-time<TEN_MINUTES) {
				Toast.makeText(ForgotPwdActivity.this, R.string.Only_get_once_in_ten_minutes, Toast.LENGTH_SHORT).show();
			}else {
				getCode();
			}
		}
	}

	private void getCode() {
		indicator = new IndicatorDialog(ForgotPwdActivity.this, R.string.loading);
		// Dismissing the dialog, whether the user backs out or a callback dismisses it, cancels
		// the request with the current taskId.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		taskId = RequestBeanUser.doGetValidationCode(phoneEt.getText().toString(), ConstantsParams.VALIDATION_CODE_FOR_FORGOT_PW, true, new ResponseCallBack() {

			@Override
			public void progress(String progress) {

			}

			@Override
			public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						indicator.dismiss();
						// The time is stored only here, so a failed request does not start the
						// ten-minute wait.
						UtilComm.saveSpData(ForgotPwdActivity.this, GET_CODE_TIME, System.currentTimeMillis());
						verificationBtn.setBackgroundResource(R.drawable.shape_grey_bg);
						verificationBtn.setText(R.string.resend);
						// Resets the counter and runs the first tick at once, so each successful
						// send restarts the countdown.
						countTime = 0;
						mHandler.postDelayed(mMyTimer, 0);
						Toast.makeText(ForgotPwdActivity.this, R.string.validation_code_sended, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						indicator.dismiss();
						Toast.makeText(ForgotPwdActivity.this, "request fail", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCanceled(int nTaskId) {

			}
		});
	}
	
	private void modifyPassword(){
		indicator = new IndicatorDialog(ForgotPwdActivity.this, R.string.loading);
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		indicator.show();
		
		String phoneStr = phoneEt.getText().toString();
		String codeStr = verificationCodeEt.getText().toString();
		String passwordStr = passwordEt.getText().toString();
		String newPwStr = "";
		try {
			// When no publicKeyVersion is stored yet, ConstantsApp.RSA_VERSION is saved under that
			// key first.
			String publicKeyVersionStr = (String) UtilComm.getSpData(this, "publicKeyVersion", ConstantsParams.SP_TYEP_STRING);
			if (TextUtils.isEmpty(publicKeyVersionStr)) {
				UtilComm.saveSpData(this, "publicKeyVersion", ConstantsApp.RSA_VERSION);
			}
			String publicKey = (String) UtilComm.getSpData(this, "publicKey", ConstantsParams.SP_TYEP_STRING);
			newPwStr = UtilRas.encryptByPublicKey(passwordStr.getBytes(), publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			// The password can't be sent unencrypted: the user is told, and nothing is sent.
			indicator.dismiss();
			Toast.makeText(this, "密码加密失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the phone, the encrypted password, ConstantsApp.RSA_VERSION and the code; taskId
		// is replaced so that the dialog's listener cancels this request.
		taskId = RequestBeanUser.doPostFindPws(phoneStr, newPwStr, ConstantsApp.RSA_VERSION, codeStr, true, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						indicator.dismiss();
						// The server's message is parsed from the result and shown, then the
						// activity closes; on failure it stays open for a retry.
						String messgae = ParseBasicData.parseCommonInfo(responseInfo.getResult());
						UtilComm.showToast(ForgotPwdActivity.this, messgae);
						finish();
					}
				});
			}
			
			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						indicator.dismiss();
						UtilComm.showToast(ForgotPwdActivity.this, responseInfo.getMessage());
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
	
	@Override  
    public void onDestroy() {  
        super.onDestroy();  
        // Stops the countdown: a tick already posted to mHandler still runs once but returns
        // without reposting.
        timerEnd = true;
    }
	
	/**
	 * One tick of the code-button countdown, reposted every second on mHandler while timerEnd is
	 * false.
	 */
	class MyTimer implements Runnable {

		@Override
		public void run() {
			if (!timerEnd) {
				countTime+=1000;
				// Tick n leaves countTime at n times 1000, so ticks 1 to 600 repost, and tick 601,
				// about 600 seconds after the first, restores the button background and stops.
				if (countTime<=TEN_MINUTES) {
					mHandler.postDelayed(mMyTimer, 1000);
				}else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							verificationBtn.setBackgroundResource(R.color.selector_blue);
						}
					});
				}
			}
		}
	}
	
}
