/*
 * Static helpers shared across the app: logging, toasts, dp conversion, typed reads and writes in
 * the "Student" preferences file, a network snapshot, MD5-based password and auth strings, small
 * formatting helpers, the version name and the dialer. getNetworkInfo reads ApplicationData's
 * instance, so it works only after the application has been created.
 */
package com.calbenor.uitl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.model.NetworkInfo;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共工具方法
 */
public class UtilComm {

	private static final String TAG = "Calbenor";

	/** SharedPreferences 文件名 */
	private static final String SP_NAME = "Student";

	public static void log(String msg) {
		// valueOf turns a null message into "null" instead of failing.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		// A null context or empty text shows nothing.
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 保存数据，按值的类型写入
	 */
	public static void saveSpData(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		// The storage type is picked from the runtime class. Any other object, a String included,
		// is stored as its toString(). A null value makes putString remove the key.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 读取数据，type见ConstantsParams.SP_TYEP_*；没有保存过的布尔值为true
	 */
	public static Object getSpData(Context context, String key, int type) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Defaults for a missing key are true, 0, 0f, 0L, or "" for any other type code; reading a
		// key with a different type than it was written with throws ClassCastException.
		switch (type) {
		case ConstantsParams.SP_TYEP_BOOLEAN:
			return sp.getBoolean(key, true);
		case ConstantsParams.SP_TYEP_INTEGER:
			return sp.getInt(key, 0);
		case ConstantsParams.SP_TYEP_FLOAT:
			return sp.getFloat(key, 0f);
		case ConstantsParams.SP_TYEP_LONG:
			return sp.getLong(key, 0L);
		default:
			return sp.getString(key, "");
		}
	}

	/**
	 * 当前网络状态
	 */
	public static NetworkInfo getNetworkInfo() {
		NetworkInfo info = new NetworkInfo();
		ConnectivityManager cm = (ConnectivityManager) ApplicationData.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo active = cm.getActiveNetworkInfo();
		// Counts as connected only when an active network exists and reports connected.
		info.setConnectToNetwork(active != null && active.isConnected());
		ProxyInfo proxy = cm.getDefaultProxy();
		// The proxy fields are set only when the proxy host is non-empty.
		if (proxy != null && !TextUtils.isEmpty(proxy.getHost())) {
			info.setProxy(true);
			info.setProxyHost(proxy.getHost());
			info.setProxyPort(proxy.getPort());
		}
		return info;
	}

	public static String getMD5Str(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff and formatting with %02x gives two lowercase hex digits per
				// byte, so the result is 32 characters.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns the empty string.
			return "";
		}
	}

	/**
	 * 登录密码格式：密码的MD5加上手机号再做一次MD5
	 */
	public static String pwFormat(String pwMd5, String phone) {
		// The result is another 32-character lowercase hex string.
		return getMD5Str(pwMd5 + phone);
	}

	/**
	 * 请求头auth：sessionKey加上sessionKey与key的MD5；未登录为空
	 */
	public static String headerAuth(String sessionKey, String key) {
		if (TextUtils.isEmpty(sessionKey)) {
			// Returns empty when sessionKey is null or empty.
			return "";
		}
		// The output is sessionKey followed by 32 hex characters.
		return sessionKey + getMD5Str(sessionKey + key);
	}

	/** 补零，如 5 变为 "05" */
	public static String zeroPadding(int value) {
		// 5 gives "05" and 12 gives "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** 百分比，如 "45%" */
	public static String getPercent(double num, double total) {
		if (total <= 0) {
			return "0%";
		}
		// The percentage is truncated toward zero: 1 of 3 gives "33%", and a total of 0 or less
		// gives "0%".
		return (int) (num * 100 / total) + "%";
	}

	public static String getMyUUID() {
		// The UUID with its hyphens removed, 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package lookup fails.
			return "";
		}
	}

	/** 打开系统拨号 */
	public static void getSystemPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
