/*
 * Parses user responses. parseAuthInfo also makes the parsed login the global auth info and saves
 * its raw JSON under the "userData" key, the same key name parseResponseInfo removes on kick-out.
 */
package com.calbenor.parse;

import android.text.TextUtils;

import com.calbenor.base.ApplicationData;
import com.calbenor.model.UserAuthInfo;
import com.calbenor.model.UserInfo;
import com.calbenor.uitl.UtilComm;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 *@Description 解析用户相关信息
 */
public class ParseUserData {
	
	/**
	 * 
	 *@Description 解析登录用户信息
	 */
	public static UserAuthInfo parseAuthInfo(String result) {

		UserAuthInfo info = new UserAuthInfo();
		try {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				info = gson
						.fromJson(result, UserAuthInfo.class);
				// This runs only after Gson succeeds, so a parse failure leaves the global auth
				// info and stored data unchanged and returns an empty UserAuthInfo.
				ApplicationData.authinfo = info;
				UtilComm.saveSpData(ApplicationData.getInstance(), "userData", result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
	
	
	
	public static UserInfo parseUserInfo(String result) {

		UserInfo info = new UserInfo();
		Gson gson = new Gson();
		info = gson.fromJson(result, UserInfo.class);
		return info;
	}

	public static String parsePhoto(String result) {
		String info = "";
		try {
			JSONObject jo = new JSONObject(result);
			// Returns "" when "fileurl" is missing or the JSON is invalid, without logging the
			// error.
			if (!jo.isNull("fileurl")) {
				info = jo.getString("fileurl");
			}
		} catch (JSONException e) {
			
		}
		return info;
	}
	
}
