/*
 * Turns server JSON strings into values and model objects, and for the shared response envelope it
 * also acts on the status code. parseResponseInfo reads "code" first. For some codes it refreshes
 * the stored public key through parsePublicKey, clears the login session and returns to the login
 * screen, or records server time through parseServerTime. Only after that does it copy "message"
 * and "result". The other methods each parse one result string and fall back to an empty or zero
 * value when JSON parsing fails. Their only shared state is ApplicationData and the stored
 * preferences.
 */
package com.calbenor.parse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calbenor.activity.LoginActivity;
import com.calbenor.base.ActivityManager;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsResultCode;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.BannerInfo;
import com.calbenor.model.NoticeMessageInfo;
import com.calbenor.model.UserAuthInfo;
import com.calbenor.uitl.UtilComm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseBasicData {

	/**
	 * Never returns null: a null or unparsable string yields an empty ResponseInfo. Status-driven
	 * side effects run before message and result are read into info, so they read the message
	 * from the JSON itself.
	 */
	public static ResponseInfo parseResponseInfo(String str) {
		ResponseInfo info = new ResponseInfo();

		if (str != null) {
			try {
				JSONObject dataJson = new JSONObject(str);
				if (dataJson != null) {
					if (!dataJson.isNull("code")) {
						// If "code" is not an integer, getInt throws and the catch returns info
						// with neither message nor result set, even when those keys are present.
						info.setStatus(dataJson.getInt("code"));

						if(info.getStatus() == ConstantsResultCode.RAS_ERROR){//公钥过期

							// The refresh runs asynchronously, so this method returns before the
							// new key arrives. Only onSuccess acts, passing the result string to
							// parsePublicKey; failure and cancel leave the stored key unchanged.
							RequestBeanConventional.doPostGetPublicKey(true, new ResponseCallBack() {

								@Override
								public void progress(String infos) {

								}

								@Override
								public void onSuccess(int nTaskId, ResponseInfo responseInfo, Object objExtra) {
									parsePublicKey(responseInfo.getResult());
								}

								@Override
								public void onFailed(int nTaskId,
										ResponseInfo responseInfo, Object objExtra) {

								}

								@Override
								public void onCanceled(int nTaskId) {

								}
							});
						}
						if(info.getStatus() == ConstantsResultCode.KICK_OUT){//踢出用户

							// Kick-out teardown logs out of the NIM session and replaces the
							// global auth info with an empty one. It then removes the session
							// entries from the "Student" preferences, commits them synchronously
							// and opens LoginActivity with isKickOut set. The NO_LOGIN branch
							// below repeats the same steps.
							NIMClient.getService(AuthService.class).logout();

							ApplicationData.authinfo  = new UserAuthInfo();
							SharedPreferences.Editor editor = ActivityManager.getInstance().currentActivity().getSharedPreferences("Student", Context.MODE_PRIVATE).edit();
							editor.remove("sessionKey");
							editor.remove("cid");
							editor.remove("userData");
							editor.commit();

							Intent intent = new Intent();
							intent.putExtra("isKickOut", true);
							// info's message is set only after the status branches, so it is read
							// from the JSON here.
							intent.putExtra("message", dataJson.optString("message"));
							intent.setClass(ActivityManager.getInstance().currentActivity(),LoginActivity.class);
							// The login screen is launched from the current activity before
							// popAllActivityExceptOne trims the activity stack.
							ActivityManager.getInstance().currentActivity().startActivity(intent);
							ActivityManager.getInstance().popAllActivityExceptOne();
						}

						if(info.getStatus() == ConstantsResultCode.NO_LOGIN){//退出用户

							NIMClient.getService(AuthService.class).logout();

							ApplicationData.authinfo  = new UserAuthInfo();
							SharedPreferences.Editor editor = ActivityManager.getInstance().currentActivity().getSharedPreferences("Student", Context.MODE_PRIVATE).edit();
							editor.remove("sessionKey");
							editor.remove("cid");
							editor.remove("userData");
							editor.commit();

							Intent intent = new Intent();
							intent.putExtra("isKickOut", true);
							intent.putExtra("message", dataJson.optString("message"));
							intent.setClass(ActivityManager.getInstance().currentActivity(), LoginActivity.class);
							ActivityManager.getInstance().currentActivity().startActivity(intent);
							ActivityManager.getInstance().popAllActivityExceptOne();
						}

						// A missing "result" leaves ApplicationData time untouched, while a
						// "result" without a readable serverTime sets it to 0 through
						// parseServerTime.
						if(info.getStatus() == ConstantsResultCode.DATE_ERROR){//服务器时间返回
							if (!dataJson.isNull("result")) {
								String result = dataJson.getString("result");
								long time = parseServerTime(result);
								ApplicationData.getInstance().time = time;
							}
						}


					}
					if (!dataJson.isNull("message")) {
						info.setMessage(dataJson.getString("message"));
					}
					if (!dataJson.isNull("result")) {
						info.setResult(dataJson.getString("result"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public static Gson getGsonInstance() {
		Gson gson = new GsonBuilder().registerTypeAdapter(Intent.class, null)
				.create();
		return gson;
	}
	
	/**
	 * Converts seconds to milliseconds in a long, so current epoch values fit. Returns 0 when
	 * missing or unparsable.
	 */
	public static long parseServerTime(String result) {
		long time = 0;
		try {
			JSONObject jo = new JSONObject(result);
			if (!jo.isNull("serverTime")) {
				// For example, a serverTime of 1500 yields 1500000.
				time = jo.getLong("serverTime") * 1000;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return time;
	}

	/**
	 * Stores "versions" as publicKeyVersion and "publicKey" as publicKey independently, so a
	 * response carrying only one of them updates only that entry. Unparsable JSON writes nothing.
	 */
	public static void parsePublicKey(String result) {

		try {
			JSONObject jsonObject= new JSONObject(result);
			if (!jsonObject.isNull("versions")) {
				UtilComm.saveSpData(ApplicationData.getInstance(),"publicKeyVersion",jsonObject.getString("versions"));
			}
			if (!jsonObject.isNull("publicKey")) {
				UtilComm.saveSpData(ApplicationData.getInstance(),"publicKey",jsonObject.getString("publicKey"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 
	 *@Description 解析版本更新接口返回的数据
	 */
	public static Map parseCheckForUpdate(String result) {
		
		Map<String, String> map = new HashMap<String, String>();

		// Null or empty input returns the empty map, and malformed JSON fails in the constructor
		// before anything is added. getString turns numbers into their text, so an isForce of 1 is
		// stored as "1".
		if (!TextUtils.isEmpty(result)) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("appUrl")) {
					map.put("appUrl", jsonObject.getString("appUrl"));
				}
				if (!jsonObject.isNull("info")) {
					map.put("info", jsonObject.getString("info"));
				}
				if (!jsonObject.isNull("version")) {
					map.put("version", jsonObject.getString("version"));
				}
				if (!jsonObject.isNull("isForce")) {
					map.put("isForce", jsonObject.getString("isForce"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;

	}

	public static String parseCommonInfo(String str) {

		// Returns "" when "message" is missing or the string is not valid JSON.
		String info = "";

		try {
			JSONObject jsonObject = new JSONObject(str);
			if (!jsonObject.isNull("message")) {
				info = jsonObject.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}

	public static List<BannerInfo> parseBannerInfo(String result) {
		List<BannerInfo> list = new ArrayList<BannerInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("activity")) {
				Gson gson = new Gson();
				JSONArray jsonArray = jsonObject.getJSONArray("activity");
				// Each element is turned back into JSON text by getString and handed to Gson. A
				// Gson parse error is not a JSONException, so it is not caught here and reaches
				// the caller.
				for (int i = 0; i < jsonArray.length(); i++) {
					BannerInfo info = gson.fromJson(jsonArray.getString(i),
							BannerInfo.class);
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static NoticeMessageInfo parseNoticeMsgInfo(String result){
		NoticeMessageInfo info = new NoticeMessageInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(!jsonObject.isNull("aps")){
				JSONObject jsonObjectAps = jsonObject.getJSONObject("aps");
				if(!jsonObjectAps.isNull("alert")){
					info.setMsg(jsonObjectAps.getString("alert"));
				}
				if(!jsonObjectAps.isNull("badge")){
					info.setCount(jsonObjectAps.getInt("badge"));
				}
			}
				
			if(!jsonObject.isNull("targetId")){
				info.setTargetId(jsonObject.getInt("targetId"));
			}
				
			if(!jsonObject.isNull("category")){
				info.setCategory(jsonObject.getInt("category"));
			}
			// Each parsed notice takes the current global noticeId and advances it: a counter of 5
			// gives this notice id 5 and leaves 6. The counter does not move if an earlier key
			// fails to parse.
			info.setId(ApplicationData.noticeId++);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static int parseUnreadMessageCount(String result) {

		int count = 0;

		try {
			JSONObject jo = new JSONObject(result);

			if (!jo.isNull("count")) {
				// Stays 0 when "count" is missing or the JSON is invalid.
				count = jo.getInt("count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}


	public static List<NoticeMessageInfo> parseNoticeMsgList(String result){

		List<NoticeMessageInfo> noticeList = new ArrayList<NoticeMessageInfo>();

		// Any exception, including a missing required key in one item, ends the loop, and the
		// items already added are still returned.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("msList")) {

				JSONArray jsonArray = jsonObject.getJSONArray("msList");

				for(int i=0;i<jsonArray.length();i++){

					JSONObject itemKsonObject = jsonArray.getJSONObject(i);
					NoticeMessageInfo info = new NoticeMessageInfo();

					// targetId is optional: a null or empty value leaves it unset, while category,
					// msg, id, msgTime and type must be present.
					if(!itemKsonObject.isNull("targetId")&&!TextUtils.isEmpty(itemKsonObject.getString("targetId"))){
						info.setTargetId(itemKsonObject.getInt("targetId"));
					}
					// Every item is tagged with the current user's id from
					// ApplicationData.authinfo rather than a value from the JSON.
					info.setUserId(Integer.valueOf(ApplicationData.authinfo.getUserId()));
					info.setCategory(itemKsonObject.getInt("category"));
					info.setMsg(itemKsonObject.getString("msg"));
					info.setId(itemKsonObject.getInt("id"));
					info.setUrl("");
					info.setMsgTime(itemKsonObject.getLong("msgTime"));
					info.setType(itemKsonObject.getInt("type"));

					noticeList.add(info);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return noticeList;
	}
}
