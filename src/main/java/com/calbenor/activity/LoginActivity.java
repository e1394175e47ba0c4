/*
 * Logs a user in with a phone number and password, then signs in to the instant-messaging SDK with
 * the user id and token from the server reply. onClick routes each button: login validates the
 * fields, hashes the password and calls login, while the other buttons open registration, password
 * recovery or a web page. On server success the phone and hash are saved and imLogin starts
 * without being awaited. isFirstLogin then decides between opening MainContainerActivity and
 * sending a broadcast, before the activity closes.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.im.DemoCache;
import com.calbenor.im.config.preference.Preferences;
import com.calbenor.im.config.preference.UserPreferences;
import com.calbenor.parse.ParseUserData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilFormatCheck;
import com.calbenor.view.dialog.IndicatorDialog;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	// 登录按钮
	private Button loginBtn;
	// 注册按钮
	private Button registerBtn;
	// 电话号码输入框
	private EditText phoneNumberEt;
	// 密码输入框
	private EditText passwordEt;
	// 忘记密码
	private TextView retrievePasswordTv;
	private TextView stateTv;
	//返回箭头
	private ImageView backIv;
	
	/**
	 * Read from the "isFrist" extra; without extras it stays false, so success broadcasts instead
	 * of opening the main screen, and the back arrow stays hidden.
	 */
	private boolean isFirstLogin;
	private IndicatorDialog indicator;
	private int taskId = -1;
	/**
	 * Pending IM login, held only until one of its three callbacks clears it.
	 */
	private AbortableFuture<LoginInfo> loginRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		initView();
		// getParam runs after initView because it may show backIv, which initView finds and hides.
		getParam();
		setListener();
	}

	private void initView() {
		backIv = (ImageView) findViewById(R.id.icon_back_iv);
		backIv.setVisibility(View.GONE);
		
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		retrievePasswordTv = (TextView) findViewById(R.id.retrieve_password_tv);
		stateTv = (TextView) findViewById(R.id.state_tv);
	}

	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// A missing key counts as true; only an explicit false shows the back arrow and makes
			// success broadcast.
			isFirstLogin = bundle.getBoolean("isFrist", true);
			if (!isFirstLogin) {
				backIv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		retrievePasswordTv.setOnClickListener(this);
		stateTv.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 登录
		case R.id.login_btn:
			if (checkPhoneNumberAndPassword()) {
				String phoneNumberStr = phoneNumberEt.getText().toString();
				// The input is hashed first; UtilComm.pwFormat then combines the hash with the
				// phone number.
				String passwordStr = UtilComm.getMD5Str(passwordEt.getText().toString());
				String tempPassword = UtilComm.pwFormat(passwordStr, phoneNumberStr);
				// The combined value fills login's password parameter and is sent to the server;
				// the bare hash fills tempPassword and is saved.
				login(phoneNumberStr, tempPassword, passwordStr);
			}
			break;

		case R.id.register_btn:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.icon_back_iv:
			finish();
			break;
		case R.id.retrieve_password_tv:
			intent.setClass(LoginActivity.this, ForgotPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.state_tv:
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", "http://portal.example/wap/agreetment/chinese");
			intent.setClass(LoginActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks the phone first and then the password, so at most one toast shows; returns true only
	 * when both pass.
	 */
	private boolean checkPhoneNumberAndPassword() {
		boolean result = false;
		String phoneNumberStr = phoneNumberEt.getText().toString();
		String passwordStr = passwordEt.getText().toString();
		boolean phonePass = false;
		boolean passwordPass = false;
		if (UtilFormatCheck.checkPhoneNumber(phoneNumberStr)) {
			phonePass = true;
			if (UtilFormatCheck.checkPassword(passwordStr)) {
				passwordPass = true;
				if (phonePass && passwordPass) {
					result = true;
				}
			}else {
				Toast.makeText(LoginActivity.this, R.string.password_format_error, Toast.LENGTH_SHORT).show();;
			}
		}else {
			Toast.makeText(LoginActivity.this, R.string.phone_number_format_error, Toast.LENGTH_SHORT).show();;
		}
		return result;
	}
	
	private void login(final String phoneNum,final String password,final String tempPassword) {
		indicator = new IndicatorDialog(LoginActivity.this, R.string.loading);
		indicator.show();
		// The listener is set after show; it cancels the server request whenever the dialog
		// closes, including the dismiss in each callback.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanUser.doPostLogin(phoneNum, password, true, new ResponseCallBack() {
			
			@Override
			public void progress(String progress) {
				
			}
			
			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						indicator.dismiss();
						
						// Parsing must run before imLogin, which reads the user id and IM token
						// from ApplicationData.authinfo.
						ParseUserData.parseAuthInfo(responseInfo.getResult());
						
						UtilComm.saveSpData(LoginActivity.this, "phone", phoneNum);
						// What is stored under "password" is the bare hash, not the value sent to
						// the server.
						UtilComm.saveSpData(LoginActivity.this, "password", tempPassword);
						
						// The IM login is asynchronous; the activity finishes without waiting, and
						// an IM failure only clears loginRequest.
						imLogin(ApplicationData.authinfo.getUserId(), ApplicationData.authinfo.getImToken());
						
						if (isFirstLogin) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, MainContainerActivity.class);
							startActivity(intent);
						}else {
							Intent updateUIIntent = new Intent();
							// Logins that are not first notify receivers of this action instead of
							// opening a new screen.
							updateUIIntent.setAction("com.update_first_ui");
							sendBroadcast(updateUIIntent);
						}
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
						UtilComm.showToast(getApplicationContext(), responseInfo.getMessage());
					}
				});
			}
			
			@Override
			public void onCanceled(int nTaskId) {
				
			}
		});
	}
	
	private void imLogin(final String account,final String token) {
		loginRequest =  NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                loginRequest = null;

                DemoCache.setAccount(account);

                saveLoginInfo(account, token);

                // 初始化消息提醒配置
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

                // 初始化免打扰
                if (UserPreferences.getStatusConfig() == null) {
                    // A default config from DemoCache is stored only when none exists, so a saved
                    // choice is kept.
                    UserPreferences.setStatusConfig(DemoCache.getNotificationConfig());
                }
                // The stored config, new or old, is then applied to the SDK.
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());

                // 构建缓存
                DataCacheManager.buildDataCacheAsync();
            }

            @Override
            public void onFailed(int code) {
                loginRequest = null;
            }

            @Override
            public void onException(Throwable exception) {
                loginRequest = null;
            }
        });
	}
	
	/**
	 * Saves the IM account and token in Preferences, called only after a successful IM login.
	 */
	private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }
}
