/*
 * Installs one instance as the process-wide default uncaught-exception handler the first time
 * onError runs, and caches the package name, version and a device description once at that point.
 * Each uncaught exception, and each string passed to reportError, becomes one JSON object written
 * to a timestamped .log file in the crash directory, tagged with an MD5 identifier of the text's
 * opening characters. After an uncaught exception the handler shows a toast from a fresh looper
 * thread, waits three seconds and kills the process. readErrorInfo reads one such file back as a
 * whole string.
 */
package com.calbenor.uitl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.calbenor.base.ActivityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public class ErrorCatch implements Thread.UncaughtExceptionHandler {

	/**
	 * Set only by onError; until then reportError does nothing.
	 */
	private static ErrorCatch errorCatch;
	public static final String TAG = ErrorCatch.class.getName();

	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHander;
	private String strPkgName = null;
	private String strPkgVer = null;
	private String strDeviceInfo = null;

	private String strCrashPath = null;

	/**
	 * The handler swap comes first, so it stays installed even if a later lookup throws; that
	 * exception is only logged, and any field left null makes writeErrorInfo skip every write.
	 */
	private ErrorCatch(Context ctx) {
		try {
			mContext = ctx;
			defaultHander = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);

			strPkgName = getAppPackageName();
			strPkgVer = getAppVersionInfo();
			strDeviceInfo = getDeviceInfo();
			strCrashPath = mContext.getFilesDir().getAbsolutePath() + "/crash/";
			// This second assignment decides the directory actually used; mkdirs creates it and
			// any missing parents.
			strCrashPath = UtilRes.getRootPath() + "/kkong/";

			File file = new File(strCrashPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * Synchronized so two first calls cannot both build an instance and install two handlers; once
	 * the instance exists, ctx is ignored.
	 */
	public synchronized static void onError(Context ctx) {
		if (errorCatch == null) {
			errorCatch = new ErrorCatch(ctx);
		}
	}

	public static void reportError(String strError) {
		if (errorCatch != null) {
			errorCatch.writeErrorInfo(strError);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		try {
			// A failure while building or writing the report is only logged, and the process is
			// still terminated below.
			String strExContent = getExceptionContent(ex);
			writeErrorInfo(strExContent);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		// A Toast needs a thread with a Looper, so a new thread prepares one, and Looper.loop
		// keeps that thread alive to show the message until the process dies.
		new Thread() {
			public void run() {

				Looper.prepare();
				ActivityManager.getInstance().popAllActivityExceptOne();
				Toast.makeText(mContext, "System Error", Toast.LENGTH_LONG).show();
				Looper.loop();

			}
		}.start();

		// The 3000 ms pause gives the toast thread time to show before killProcess;
		// System.exit(10) runs only if killProcess returns.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e(TAG, "Error : ", e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	private void writeErrorInfo(String strErrInfo) {
		try {
			// Nothing is written when the text is empty or when the package name, version, device
			// info or identifier is empty, for example after the constructor failed before filling
			// them.
			if (!TextUtils.isEmpty(strErrInfo)) {
				String strExIdentifier = getExceptionIdentifier(strErrInfo);
				if (!TextUtils.isEmpty(strPkgName)
						&& !TextUtils.isEmpty(strPkgVer)
						&& !TextUtils.isEmpty(strDeviceInfo)
						&& !TextUtils.isEmpty(strExIdentifier)) {
					// The name is the current milliseconds plus ".log", so reports normally get
					// separate files; two in the same millisecond are appended to one file because
					// the stream opens in append mode.
					String strFileName = System.currentTimeMillis()
							+ ".log";

					JSONObject param = new JSONObject();
					param.put("appPackName", strPkgName);
					param.put("appVersion", strPkgVer);
					param.put("deviceInfo", strDeviceInfo);
					param.put("errorIdentifier", strExIdentifier);
					param.put("errorInfo", strErrInfo);

					FileOutputStream fosErr = null;
					try {
						File file = new File(strCrashPath, strFileName);
						fosErr = new FileOutputStream(file, true);
						fosErr.write(param.toString().getBytes());
						fosErr.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * Reads 4 KB chunks until read signals the end; returns null if the file cannot be opened, and
	 * only the text read so far is lost if reading fails midway.
	 */
	public static String readErrorInfo(File file) {
		BufferedReader br = null;
		String strRet = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			StringBuilder sb = new StringBuilder();
			int iRead;
			char[] buffer = new char[1024 * 4];
			while ((iRead = br.read(buffer)) > 0) {
				sb.append(buffer, 0, iRead);
			}
			strRet = sb.toString();
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}
			}
		}
		return strRet;
	}

	/**
	 * The full top-level trace is followed by a separate full trace for each nested cause, walking
	 * getCause until it returns null.
	 */
	private String getExceptionContent(Throwable ex) {
		String strContent;
		PrintWriter writer;
		StringWriter strWriter = new StringWriter();
		writer = new PrintWriter(strWriter);
		ex.printStackTrace(writer);
		Throwable cause = ex.getCause();

		while (cause != null) {
			cause.printStackTrace(writer);
			cause = cause.getCause();
		}
		strContent = strWriter.toString();
		writer.close();

		return strContent;
	}

	private String getExceptionIdentifier(String strContent) {
		MessageDigest mdInst = null;
		String strRet = "";
		try {
			strContent = strContent.trim();
			if (TextUtils.isEmpty(strContent))
				return "";
			// Text longer than 150 characters is cut to its first 149 (substring's end is
			// exclusive). Each digest byte becomes hex without zero padding, so 0x0A gives "A" and
			// the result can be shorter than 32 characters; any failure returns "", which blocks
			// writing.
			if (strContent.length() > 150) {
				strContent = strContent.substring(0, 149);
			}
			mdInst = MessageDigest.getInstance("MD5");
			mdInst.reset();
			mdInst.update(strContent.getBytes());
			StringBuilder subSB = new StringBuilder();
			for (byte subByte : mdInst.digest()) {
				subSB.append(Integer.toHexString(0xFF & subByte).toUpperCase(
						Locale.getDefault()));
			}
			strRet = subSB.toString();
		} catch (Exception ex) {
			strRet = "";
		}
		Log.d(TAG, strRet);
		return strRet;
	}

	private String getAppPackageName() {
		String strPkgName = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			strPkgName = pi.packageName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strPkgName;
	}

	private String getAppVersionInfo() {
		String strRet = "Unknown";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			// Gives "versionCode|versionName", e.g. "12|1.2.0"; "Unknown" remains if the lookup
			// throws.
			strRet = pi.versionCode + "|" + pi.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strRet;
	}

	private String getDeviceInfo() {
		String strScreenSize = null;
		String strMac = null;
		String strImei = null;
		String strSimNum = null;
		String strSecureId = null;

		// An exception stops the lookups that follow, but values already read are kept and still
		// appended.
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			strScreenSize = dm.widthPixels + "x" + dm.heightPixels;

			WifiManager wfManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wfInfo = (wfManager == null ? null : wfManager
					.getConnectionInfo());
			if (wfInfo != null) {
				strMac = wfInfo.getMacAddress();
			}

			TelephonyManager mTm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mTm != null) {
				strImei = mTm.getDeviceId();
				strSimNum = mTm.getSimSerialNumber();
			}
			strSecureId = Settings.Secure.getString(
					mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}

		StringBuilder builderName = new StringBuilder();
		builderName.append("Android|" + Build.BRAND + "|" + Build.BOARD + "|"
				+ Build.MODEL + "|" + Build.VERSION.RELEASE);
		// Each optional part is appended only when non-empty, so the position of, say, the IMEI in
		// the string shifts when the screen size is missing.
		if (!TextUtils.isEmpty(strScreenSize))
			builderName.append("|" + strScreenSize);
		if (!TextUtils.isEmpty(strImei))
			builderName.append("|" + strImei);
		if (!TextUtils.isEmpty(strSimNum))
			builderName.append("|" + strSimNum);
		if (!TextUtils.isEmpty(strSecureId))
			builderName.append("|" + strSecureId);
		if (!TextUtils.isEmpty(strMac))
			builderName.append("|" + strMac);

		return builderName.toString();
	}

}
