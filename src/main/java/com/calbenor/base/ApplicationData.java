/*
 * Application subclass that holds process-wide state in static fields and keeps a static reference
 * to itself. onCreate stores the instance, reads the version name, installs the error handler,
 * sets up the image loader with default settings and registers the IM message views. getInstance
 * returns null until onCreate has run.
 */
package com.calbenor.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calbenor.im.session.SessionHelper;
import com.calbenor.model.UserAuthInfo;
import com.calbenor.uitl.ErrorCatch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全局应用数据
 */
public class ApplicationData extends Application {

	private static ApplicationData instance;

	/** 登录用户信息 */
	public static UserAuthInfo authinfo = new UserAuthInfo();

	/** 当前城市区号 */
	public static String CityCode = "";

	/** 客户端版本号 */
	public static String versionName = "";

	/** 调课已选时间 */
	public static List<TextView> timeList = new ArrayList<TextView>();

	/** 正在下载的语音地址 */
	public static List<String> voicePathList = Collections.synchronizedList(new ArrayList<String>());

	/** 是否新增了体验课 */
	public static boolean experienceclass = false;

	/** 本地通知id */
	public static int noticeId = 0;

	/** 当前选中的订单 */
	public int currentOrderId = 0;

	/** 服务器时间 */
	public long time = 0;

	public static ApplicationData getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// If the lookup fails, versionName stays the empty string.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ErrorCatch.onError(this);
		// This must run before any displayImage call, such as the one in PersonalDataActicity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SessionHelper.init();
	}
}
