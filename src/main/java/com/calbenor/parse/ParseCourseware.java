/*
 * Parses courseware responses with Gson, mapping either the whole string or a nested course list
 * to models; the methods share no state.
 */
package com.calbenor.parse;

import android.text.TextUtils;

import com.calbenor.model.CoursewareAndAudioInfo;
import com.calbenor.model.CoursewareDetailsInfo;
import com.calbenor.model.HistoryCourseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 *@Description 解析课件相关信息
 */
public class ParseCourseware {

	public static CoursewareDetailsInfo parseCoursewareDetailsInfo(String str) {
		CoursewareDetailsInfo info = new CoursewareDetailsInfo();

		if (!TextUtils.isEmpty(str)) {
			Gson gson = new Gson();
			info = gson.fromJson(str, CoursewareDetailsInfo.class);

		}

		return info;
	}

	public static CoursewareAndAudioInfo parseCourseware(String result) {
		CoursewareAndAudioInfo info = new CoursewareAndAudioInfo();
		// Only null is screened out: an empty string passes to Gson, which returns null instead of
		// the default instance.
		if (result != null) {
			Gson gson = new Gson();
			info = gson.fromJson(result, CoursewareAndAudioInfo.class);

		}
		return info;
	}

	public static List<HistoryCourseInfo> parseHistoryCourseInfo(String result) {

		List<HistoryCourseInfo> infos = new ArrayList<HistoryCourseInfo>();

		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);
				// Both a JSON null and an empty courseList keep the empty list. Only JSONException
				// is caught, so Gson errors reach the caller.
				if (!jo.isNull("courseList")
						&& !TextUtils.isEmpty(jo.getString("courseList"))) {
					Gson gson = new Gson();
					infos = gson.fromJson(jo.getString("courseList"),
							new TypeToken<List<HistoryCourseInfo>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
}
