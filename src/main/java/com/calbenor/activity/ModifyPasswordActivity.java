/*
 * Lets the logged-in user change their password. checkPassword validates the three fields,
 * encrypts the new password with UtilRas.encryptByPublicKey and the public key from shared
 * preferences, and passes the old one through getMD5Str and pwFormat with the user's mobile.
 * submit posts both under a loading dialog whose dismissal cancels the request held in taskId. On
 * success it saves getMD5Str of the plain new password under "password" and shows the server's
 * message. It then calls popAllActivityExceptOne and opens LoginActivity with "isFrist" set to
 * true. On failure it shows the server's message and leaves the fields as typed.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.ActivityManager;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilFormatCheck;
import com.calbenor.uitl.UtilRas;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;

public class ModifyPasswordActivity extends BaseActivity {
	private Button submitBtn;
	private TitleBar mTiltebar;
	private EditText repeatedNewPasswordEt, originalPasswordEt, newPasswordEt;
	private IndicatorDialog indicator;
	/**
	 * Stays -1 until doPostModifyPw returns an id; the dialog's dismiss listener cancels whatever
	 * id it holds.
	 */
	private int taskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		initView();
		intData();
		setListener();
	}

	private void initView() {

		mTiltebar = (TitleBar) findViewById(R.id.title_bar);
		repeatedNewPasswordEt = (EditText) findViewById(R.id.repeated_new_password_et);
		originalPasswordEt = (EditText) findViewById(R.id.original_password_et);
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		submitBtn = (Button) findViewById(R.id.submit_btn);

	}

	private void intData() {
		mTiltebar.setTitle(getString(R.string.modify_pw));
	}

	private void setListener() {
		mTiltebar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});

	}
	
	private void checkPassword() {
		
		String originalPwStr = originalPasswordEt.getText().toString();
		String newPwStr = newPasswordEt.getText().toString();
		String repeatedPwStr = repeatedNewPasswordEt.getText().toString();
		// The fields are checked in order: old, new, repeated. The first one that fails shows a
		// toast and stops, so only one message appears.
		if(!UtilFormatCheck.checkPassword(originalPwStr)){
			Toast.makeText(this, R.string.password_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!UtilFormatCheck.checkPassword(newPwStr)){
			Toast.makeText(this, R.string.password_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!UtilFormatCheck.checkPassword(repeatedPwStr)){
			Toast.makeText(this, R.string.password_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Compares the raw texts before newPwStr is replaced by its encrypted form.
		if(!newPwStr.equals(repeatedPwStr)){
			Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			// When no key version is saved yet, ConstantsApp.RSA_VERSION is stored under
			// "publicKeyVersion".
			String publicKeyVersionStr = (String)UtilComm.getSpData(getApplicationContext(), "publicKeyVersion", ConstantsParams.SP_TYEP_STRING);
			if(TextUtils.isEmpty(publicKeyVersionStr)){
				UtilComm.saveSpData(getApplicationContext(), "publicKeyVersion", ConstantsApp.RSA_VERSION);
			}
			// Any exception while reading the key or encrypting lands in the catch below.
			String publicKey = (String) UtilComm.getSpData(getApplicationContext(), "publicKey", ConstantsParams.SP_TYEP_STRING);
			newPwStr = UtilRas.encryptByPublicKey(newPwStr.getBytes(), publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			// The password can't be sent unencrypted: the user is told, and nothing is sent.
			Toast.makeText(this, "密码加密失败", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Needs ApplicationData.authinfo to be set, since its mobile number is combined with the
		// hashed old password.
		originalPwStr = UtilComm.pwFormat(UtilComm.getMD5Str(originalPwStr), ApplicationData.authinfo.getMobile());
		// repeatedPwStr is still plain text here; it reaches submit as pw so the success handler
		// can store its hash.
		submit(originalPwStr, newPwStr, repeatedPwStr);
	}

	private void submit(String oldPw, String newPw, final String pw) {
		indicator = new IndicatorDialog(ModifyPasswordActivity.this,
				R.string.uploading);
		indicator.show();
		// Once set, both a user dismissal and the callbacks' own dismiss calls run
		// cancelRequest(taskId).
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});

		taskId = RequestBeanUser.doPostModifyPw(oldPw, newPw, true,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								indicator.dismiss();
								// Saves the getMD5Str hash of the plain new password, not the
								// encrypted value that was sent.
								UtilComm.saveSpData(ModifyPasswordActivity.this, "password", UtilComm.getMD5Str(pw));
								String messgae = ParseBasicData
										.parseCommonInfo(responseInfo
												.getResult());
								Toast.makeText(getApplication(), messgae,
										Toast.LENGTH_SHORT).show();
								// popAllActivityExceptOne runs before LoginActivity is started,
								// with "isFrist" set to true.
								ActivityManager.getInstance()
										.popAllActivityExceptOne();
								Intent intent = new Intent();
								intent.putExtra("isFrist", true);
								intent.setClass(ModifyPasswordActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								indicator.dismiss();
								// A failed change shows the server's message; the typed fields and
								// the saved "password" stay as they were.
								Toast.makeText(getApplication(),
										responseInfo.getMessage(),
										Toast.LENGTH_SHORT).show();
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
