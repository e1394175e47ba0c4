/*
 * Shows the child's profile, lets the user edit and save it, and lets the user change the avatar.
 * onCreate wires the views and listeners, then fetches the profile into mUserInfo and the form.
 * Save builds a new UserInfo from the form and posts it. Picking an image copies it to a local
 * file and hands it to CutPhotoActivity; on return the cropped file is uploaded and the returned
 * URL is stored. Every request goes through the inner Callback, which moves to the UI thread and
 * closes the indicator. taskId holds the latest request so the dialog or onDestroy can cancel it.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.UserInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.parse.ParseUserData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 介绍：个人资料。显示、修改并保存宝贝的资料；头像从相册选取，在CutPhotoActivity裁剪后上传。
 */
public class PersonalDataActicity extends BaseActivity {

	private TitleBar mTitleBar;
	private ImageView headPortraitIv;
	private EditText nameEt;
	private RadioGroup genderRg;
	private EditText brithdayEt;
	private EditText parentNameEt;
	private IndicatorDialog indicator;
	/**
	 * Id of the most recent request; each new request overwrites it, so cancelling reaches only
	 * the latest one.
	 */
	private int taskId = -1;
	/**
	 * Starts empty so that save and upload have an avatar field to read before the fetch returns.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * The picked image is copied here and then read by the crop screen.
	 */
	private final String pickFilePath = ConstantsApp.IMAGE_PATH + "head_pick.jpg";
	/**
	 * The crop screen writes here, and uploadPhoto reads the same path.
	 */
	private final String headFilePath = ConstantsApp.IMAGE_PATH + "head_cut.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_layout);
		initView();
		setListener();
		getData();
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitle(getString(R.string.personal_data));
		headPortraitIv = (ImageView) findViewById(R.id.head_portrait_iv);
		nameEt = (EditText) findViewById(R.id.name_et);
		genderRg = (RadioGroup) findViewById(R.id.gender_rg);
		brithdayEt = (EditText) findViewById(R.id.brithday_et);
		parentNameEt = (EditText) findViewById(R.id.parent_name_et);
	}

	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setRightTvItem(getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		findViewById(R.id.head_portrait_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, ConstantsApp.SYSTEM_PHOTO_CODE);
			}
		});
	}

	private void showIndicator() {
		// A new dialog is made on each call; the field keeps only the latest one for
		// dismissIndicator.
		indicator = new IndicatorDialog(this, R.string.uploading);
		indicator.show();
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the dialog, whether from code or by the user, cancels the request in
				// flight.
				HttpRequestManager.cancelRequest(taskId);
			}
		});
	}

	/** 获取个人资料 */
	private void getData() {
		// No indicator is shown for the first load, so the callback's dismissIndicator finds none
		// to close.
		taskId = RequestBeanUser.doGetPersonal(true, new Callback() {
			@Override
			void success(ResponseInfo responseInfo) {
				mUserInfo = ParseUserData.parseUserInfo(responseInfo.getResult());
				nameEt.setText(mUserInfo.name);
				// Gender 1 checks the girl button; any other value checks the boy button.
				genderRg.check(mUserInfo.gender == 1 ? R.id.girl_rb : R.id.boy_rb);
				brithdayEt.setText(mUserInfo.brithday);
				parentNameEt.setText(mUserInfo.parentName);
				showAvatar(mUserInfo.avatar);
			}
		});
	}

	/** 保存个人资料 */
	private void saveData() {
		final UserInfo info = new UserInfo();
		// The avatar is not part of the form, so the last known URL is carried over.
		info.avatar = mUserInfo.avatar;
		info.name = nameEt.getText().toString();
		// Inverse of the mapping in getData: girl gives 1, anything else gives 0.
		info.gender = genderRg.getCheckedRadioButtonId() == R.id.girl_rb ? 1 : 0;
		info.brithday = brithdayEt.getText().toString();
		info.parentName = parentNameEt.getText().toString();
		showIndicator();
		taskId = RequestBeanUser.doPostPersonal(info, true, new Callback() {
			@Override
			void success(ResponseInfo responseInfo) {
				// mUserInfo takes the edited values only after the server accepts them.
				mUserInfo = info;
				// The global auth info gets the new name before it is written out.
				ApplicationData.authinfo.setUserName(info.name);
				saveAuthInfo();
				UtilComm.showToast(PersonalDataActicity.this,
						ParseBasicData.parseCommonInfo(responseInfo.getResult()));
			}
		});
	}

	/** 上传裁剪好的头像，保存服务器给出的地址 */
	private void uploadPhoto() {
		showIndicator();
		taskId = RequestBeanConventional.doUploadPictrue(ConstantsParams.HEAD_PORTRAIT, headFilePath, true, new Callback() {
			@Override
			void success(ResponseInfo responseInfo) {
				// The returned URL replaces the avatar in both mUserInfo and the global auth info,
				// so a later save posts the new avatar.
				String url = ParseUserData.parsePhoto(responseInfo.getResult());
				mUserInfo.avatar = url;
				ApplicationData.authinfo.setAvatar(url);
				saveAuthInfo();
				showAvatar(url);
			}
		});
	}

	/** 登录信息改动后存起来，下次启动仍是新的名字和头像 */
	private void saveAuthInfo() {
		// The whole auth info object is stored as JSON under the key "userData".
		UtilComm.saveSpData(this, "userData", new Gson().toJson(ApplicationData.authinfo));
	}

	private void showAvatar(String url) {
		// A null or empty URL shows the default icon without calling the loader.
		if (TextUtils.isEmpty(url)) {
			headPortraitIv.setImageResource(R.drawable.icon_default_user);
			return;
		}
		ImageLoader.getInstance().displayImage(url, headPortraitIv, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				// Only a completed load is rounded and set; after a failure or cancel the view
				// keeps its current image.
				headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or crop returns here, so no copy or upload happens.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A pick result that has no content URI is ignored.
		if (requestCode == ConstantsApp.SYSTEM_PHOTO_CODE && data != null && data.getData() != null) {
			// 选中的图片先复制到本地文件，裁剪页从文件读取
			try {
				// Any failure while opening or copying the picked image shows a toast and stops
				// before the crop screen opens.
				copy(getContentResolver().openInputStream(data.getData()), new File(pickFilePath));
			} catch (Exception e) {
				UtilComm.showToast(this, R.string.photo_read_failed);
				return;
			}
			Intent intent = new Intent(this, CutPhotoActivity.class);
			intent.putExtra("filePath", pickFilePath);
			intent.putExtra("saveFilePath", headFilePath);
			intent.putExtra("isHead", true);
			startActivityForResult(intent, ConstantsApp.SYSTEM_CUT_PHOTO_CODE);
		} else if (requestCode == ConstantsApp.SYSTEM_CUT_PHOTO_CODE) {
			// This is reached only with RESULT_OK, so the upload runs only after a crop is
			// accepted.
			uploadPhoto();
		}
	}

	/**
	 * Copies all of in into target in 8192-byte chunks, creating parent directories first; both
	 * streams are closed in finally, even when a write fails.
	 */
	private static void copy(InputStream in, File target) throws Exception {
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request that taskId last pointed to when the screen is destroyed.
		HttpRequestManager.cancelRequest(taskId);
	}

	/** 在界面线程里收尾：关掉等待框，失败时提示服务器的消息 */
	private abstract class Callback implements ResponseCallBack {
		/**
		 * Called on the UI thread after the indicator is closed; subclasses handle only the
		 * success result.
		 */
		abstract void success(ResponseInfo responseInfo);

		@Override
		public void progress(String progress) {
		}

		@Override
		public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			// Posted to the UI thread because the dialog and the views are touched here.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissIndicator();
					success(responseInfo);
				}
			});
		}

		@Override
		public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissIndicator();
					// On failure the server message is shown; showToast skips a null or empty
					// message.
					UtilComm.showToast(PersonalDataActicity.this, responseInfo.getMessage());
				}
			});
		}

		@Override
		public void onCanceled(int nTaskId) {
		}
	}

	private void dismissIndicator() {
		// The null check covers getData, which never creates an indicator.
		if (indicator != null && indicator.isShowing()) {
			indicator.dismiss();
		}
	}
}
