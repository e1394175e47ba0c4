/*
 * Parses teacher responses through Gson: a list from the "Teachers" array and a single detail
 * object from the whole string.
 */
package com.calbenor.parse;

import com.calbenor.model.TeacherDetailInfo;
import com.calbenor.model.TeacherInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**  
 *@Description 解析老师的相关信息
 */
public class ParseTeacherData {

	public static List<TeacherInfo> parseTeacherList(String result){
		List<TeacherInfo> list = new ArrayList<TeacherInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("Teachers");

			if (!jsonObject.isNull("Teachers")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<TeacherInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static TeacherDetailInfo parseTeacherDetail(String result){
		TeacherDetailInfo info = new TeacherDetailInfo();
		
		// Malformed JSON is caught and keeps the empty instance, but an empty string passes the
		// null check and Gson returns null for it.
		if(result!=null){
			try {
				Gson gson = new Gson();
				info = gson.fromJson(result, TeacherDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return info;
	}
	
}
