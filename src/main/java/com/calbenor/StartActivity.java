/*
 * Entry screen that, after a short delay, fills in default key settings, creates media folders,
 * reads saved login data and then moves to the next screen. onCreate shows the layout and calls
 * initView, which posts initData on a Handler to run 200 ms later on the main thread. initData
 * writes each preference default only when that preference is empty, and then calls activityJump.
 * activityJump starts GuideActivity or MainContainerActivity and finishes this activity.
 */
package com.calbenor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calbenor.activity.GuideActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.parse.ParseUserData;
import com.calbenor.uitl.LocationManager;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.dialog.IndicatorDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 启动界面
 * 
 */
public class StartActivity extends BaseActivity {

	/** 任务标识 */
	private int taskId = -1;
	
	/** 线程公用类 */
	private Handler mHandler;
	
	/** 自定义进度框 */
	private IndicatorDialog indicator;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		MobclickAgent.updateOnlineConfig(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mHandler = new Handler();
		// The Handler is created on the main thread in onCreate, so initData also runs on the main
		// thread, 200 ms after the layout is set.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 200);
	}

	/**
	 * 数据部分初始化
	 */
	private void initData() {
		//要先判断是否含有公钥的key，如果没有的话马上保存一个公钥
		String publicKeyStr = (String) UtilComm.getSpData(getApplicationContext(), "publicKey", ConstantsParams.SP_TYEP_STRING);
		// The bundled key is written only when nothing is stored, so an existing stored value is
		// never overwritten on later launches.
		if (TextUtils.isEmpty(publicKeyStr)) {
			UtilComm.saveSpData(getApplicationContext(), "publicKey", ConstantsApp.PUBLIC_KEY);
		}
		//要先判断是否含有公钥的版本号，如果没有的话马上保存一个公钥的版本号
		String publicKeyVersionStr = (String) UtilComm.getSpData(getApplicationContext(), "publicKeyVersion", ConstantsParams.SP_TYEP_STRING);
		if (TextUtils.isEmpty(publicKeyVersionStr)) {
			UtilComm.saveSpData(getApplicationContext(), "publicKeyVersion", ConstantsApp.RSA_VERSION);
		}
		// 检测是否生成相关目录
		File image = new File(ConstantsApp.ROOT_PATH + "/image");
		// mkdir creates only this last folder level, so it succeeds only when ROOT_PATH itself
		// already exists.
		if (!image.exists()) {
			image.mkdir();
		}

		File voice = new File(ConstantsApp.ROOT_PATH + "/voice");
		if (!voice.exists()) {
			voice.mkdir();
		}
		// The returned instance is not kept; the call is made only so that getInstance runs during
		// startup.
		LocationManager.getInstance();
		// 读取已经存储好的登录信息
		String userData = (String) UtilComm.getSpData(this,
				"userData", ConstantsParams.SP_TYEP_STRING);
		ParseUserData.parseAuthInfo(userData);
		// 第一次启动先进入引导页
		boolean isFirst = (Boolean) UtilComm.getSpData(this, "isFirst", ConstantsParams.SP_TYEP_BOOLEAN);
		// A stored isFirst of true opens GuideActivity; false opens MainContainerActivity.
		activityJump(isFirst ? GuideActivity.class : MainContainerActivity.class);
	}
	
	/**
	 * activity跳转
	 * @param target
	 */
	private void activityJump(Class target) {
		Intent intent = new Intent();
		intent.setClass(StartActivity.this, target);
		startActivity(intent);
		// Finishing here removes this screen from the back stack, so Back from the next screen
		// does not return to it.
		finish();
	}

}
