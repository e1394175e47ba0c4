/*
 * Parses course-related server responses into lists, maps, counts and model objects, with each
 * method working alone on one result string. List parsers pull a named array out of the top-level
 * object and let Gson map it to the element type. Map parsers copy selected keys as strings, and
 * object parsers hand the whole string to Gson. No state is kept between calls.
 */
package com.calbenor.parse;

import android.text.TextUtils;

import com.calbenor.model.AdjustCourseInfo;
import com.calbenor.model.AdjustCourseMsgInfo;
import com.calbenor.model.ClassRoomInfo;
import com.calbenor.model.ClassScheduleInfo;
import com.calbenor.model.CourseDetailsInfo;
import com.calbenor.model.CourseIntroduceInfo;
import com.calbenor.model.CourseListItemInfo;
import com.calbenor.model.CoursewareDetailsInfo;
import com.calbenor.model.ExperienceClassInfo;
import com.calbenor.model.MedalInfo;
import com.calbenor.model.OrderInfo;
import com.calbenor.model.PreviewAndReviewInfo;
import com.calbenor.model.RecommenInfo;
import com.calbenor.model.StudentComment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 *@Description 解析课程相关的返回数据
 */
public class ParseCourseData {

	/**
	 * 
	 *@Description 解析预复习
	 */
	public static List<PreviewAndReviewInfo> parsePreviewAndReview(
			String result) {

		// This and the list parsers below share one pattern: a missing key throws before the null
		// check, and the empty list is returned; a JSON null list also keeps the empty list.
		List<PreviewAndReviewInfo> list = new ArrayList<PreviewAndReviewInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("list");

			// The catch takes any Exception, so Gson errors on a malformed array also fall back to
			// the empty list.
			if (!jsonObject.isNull("list")) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type at run time, so
				// Gson builds PreviewAndReviewInfo objects rather than untyped maps.
				list = gson.fromJson(resultStr,
						new TypeToken<List<PreviewAndReviewInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static int parseCourseSurplusTime(String result) {
		// The fallback here is 1, not 0, when the key is missing or the JSON is invalid.
		int count = 1;
		try {

			JSONObject jsonObject = new JSONObject(result);
			// getInt also accepts a numeric string, so "7" gives 7; a non-numeric value throws and
			// leaves 1.
			if (!jsonObject.isNull("surplusTime")) {
				count = jsonObject.getInt("surplusTime");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取课程是否过期
	 */
	public static int parseCourseIsExpire(String result){
		// Falls back to 0 when "isExpire" is missing or the JSON is invalid.
		int code = 0;
		try{
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.isNull("isExpire")) {
				code = jsonObject.getInt("isExpire");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		return code;
	}

	public static Map<String, String> parseInclassInfo(String result) {
		Map<String, String> map = new HashMap<String, String>();

		try {
			JSONObject jsonObject = new JSONObject(result);

			// Only present, non-null keys are added, each in its string form, so a numeric period
			// of 3 becomes "3". Invalid JSON is swallowed without logging and yields the empty
			// map.
			if (!jsonObject.isNull("courseId")) {
				map.put("courseId", jsonObject.getString("courseId"));
			}
			if (!jsonObject.isNull("period")) {
				map.put("period", jsonObject.getString("period"));
			}
			if (!jsonObject.isNull("classType")) {
				map.put("classType", jsonObject.getString("classType"));
			}
			if (!jsonObject.isNull("startTime")) {
				map.put("startTime", jsonObject.getString("startTime"));
			}
			if (!jsonObject.isNull("teacherName")) {
				map.put("teacherName", jsonObject.getString("teacherName"));
			}
		} catch (JSONException e) {

		}

		return map;
	}
	/**
	 * 
	 *@Description 解析最近班级
	 */
	public static Map<String,String> parseRecentCourse(String result){
		Map<String, String> map = new HashMap<String, String>();
		try {
			
			JSONObject jsonObject = new JSONObject(result);
			
			// Same scheme as parseInclassInfo: absent keys are simply left out of the map, so get
			// returns null for them.
			if(!jsonObject.isNull("classId")){
				map.put("classId", jsonObject.getString("classId"));
			}
			if(!jsonObject.isNull("classTime")){
				map.put("classTime", jsonObject.getString("classTime"));
			}
			if(!jsonObject.isNull("isExpire")){
				map.put("isExpire", jsonObject.getString("isExpire"));
			}
			if(!jsonObject.isNull("startTime")){
				map.put("startTime", jsonObject.getString("startTime"));
			}
			if(!jsonObject.isNull("classCount")){
				map.put("classCount", jsonObject.getString("classCount"));
			}
			
		} catch (JSONException e) {
			
		}
		
		return map;
	}
	/**
	 * 
	 *@Description 解析可以上课次数
	 */
	public static Map<String,String> parseCourseCount(String result){
		Map<String, String> map = new HashMap<String, String>();
		try {
			
			JSONObject jsonObject = new JSONObject(result);
			
			// "count" and "isExpire" are kept as strings here, whereas parseCourseIsExpire returns
			// isExpire as an int.
			if(!jsonObject.isNull("count")){
				map.put("count", jsonObject.getString("count"));
			}
			if(!jsonObject.isNull("dataToken")){
				map.put("dataToken", jsonObject.getString("dataToken"));
			}

			if(!jsonObject.isNull("isExpire")){
				map.put("isExpire", jsonObject.getString("isExpire"));
			}

		} catch (JSONException e) {
			
		}
		
		return map;
	}
	
	/**
	 * 
	 * Description 解析试听课体验课列表
	 */
	public static List<ExperienceClassInfo> parseExperienceClass(String result){
		List<ExperienceClassInfo> list = new ArrayList<ExperienceClassInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("bookList");

			if (!jsonObject.isNull("bookList")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<ExperienceClassInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 
	 * Description 解析推荐列表
	 */
	public static List<RecommenInfo> parseRecommenList(String result){
		List<RecommenInfo> list = new ArrayList<RecommenInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			// parseRecommenList and parseOrderList read the same "orderList" key but map it to
			// different element types.
			String resultStr = jsonObject.getString("orderList");

			if (!jsonObject.isNull("orderList")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<RecommenInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 
	 * Description 解析订单列表
	 */
	public static List<OrderInfo> parseOrderList(String result){
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("orderList");

			if (!jsonObject.isNull("orderList")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<OrderInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 
	 * Description 解析课程列表
	 */
	public static List<CourseListItemInfo> parseCourseList(String result){
		List<CourseListItemInfo> list = new ArrayList<CourseListItemInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("courseList");

			if (!jsonObject.isNull("courseList")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<CourseListItemInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 
	 * Description 解析上课时间表
	 */
	public static List<ClassScheduleInfo> parseClassSchedule(String result){
		List<ClassScheduleInfo> list = new ArrayList<ClassScheduleInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("timeList");

			if (!jsonObject.isNull("timeList")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<ClassScheduleInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Description 解析课程介绍
	 */
	public static CourseIntroduceInfo parseCourseIntroduceInfo(String result){
		CourseIntroduceInfo mCourseIntroduceInfo = new CourseIntroduceInfo();
		Gson gson = new Gson();
		// There is no guard here. Gson returns null for a null or empty string, replacing the
		// preallocated instance, and malformed JSON throws to the caller. The same holds for the
		// three object parsers below.
		mCourseIntroduceInfo = gson.fromJson(result, CourseIntroduceInfo.class);
		return mCourseIntroduceInfo;
	}
	/**
	 * 解析课程评论
	 */
	public static StudentComment parseCourseCommentInfo(String result){
		StudentComment mStudentComment = new StudentComment();
		Gson gson = new Gson();
		mStudentComment = gson.fromJson(result, StudentComment.class);
		return mStudentComment;
		
	}
	
	
	
	
	/**
	 * Description 解析课程详情
	 */
	public static CourseDetailsInfo parseCourseDateilsInfo(String result){
		CourseDetailsInfo mCourseDetailsInfo = new CourseDetailsInfo();
		Gson gson = new Gson();
		mCourseDetailsInfo = gson.fromJson(result, CourseDetailsInfo.class);
		return mCourseDetailsInfo;
	}
	
	/**
	 * 
	 * Description 解析课堂课程信息
	 */
	public static ClassRoomInfo parseClassRoomInfo(String result){
		ClassRoomInfo mClassRoom = new ClassRoomInfo();
		Gson gson = new Gson();
		mClassRoom = gson.fromJson(result, ClassRoomInfo.class);
		return  mClassRoom;
	}
	/**
	 * 
	 * Description 解析勋章列表
	 */
	
	
	
	public static List<MedalInfo> parseMedalList(String result){
		List<MedalInfo> mList = new ArrayList<MedalInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("medalList");

			if (!jsonObject.isNull("medalList")) {
				Gson gson = new Gson();
				mList = gson.fromJson(resultStr,
						new TypeToken<List<MedalInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * 
	 * Description 解析一个勋章
	 */
	
	
	public static MedalInfo parseMedal(String result){
		MedalInfo mMedalInfo =new MedalInfo();
		// The isEmpty guard keeps the empty MedalInfo for null or "" input, but malformed JSON
		// still throws a Gson exception to the caller.
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			mMedalInfo = gson
					.fromJson(result, MedalInfo.class);
		}

		return mMedalInfo;		
	}
	
	/**
	 * 解析课件详情
	 */
	
	public static CoursewareDetailsInfo parseCourseeareDateils(String result){
		CoursewareDetailsInfo mCourseewareDetailsInfo = new CoursewareDetailsInfo();
		// As in parseMedal, the default instance survives only null or empty input.
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			mCourseewareDetailsInfo = gson
					.fromJson(result, CoursewareDetailsInfo.class);
		}
		return  mCourseewareDetailsInfo;
	}
	
	
	/**
	 * 
	 * @Description 解析本课的课表数据
	 */
	public static AdjustCourseInfo parseAdjustCourseSchedule(String result){
		AdjustCourseInfo mAdjustCoureseInfo = new AdjustCourseInfo();
		// Same guard as parseMedal: only null or empty input keeps the default AdjustCourseInfo.
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			mAdjustCoureseInfo = gson
					.fromJson(result, AdjustCourseInfo.class);
		}
		return mAdjustCoureseInfo;
	}
	
	
	
	/**
	 * 
	 * @Description  解析调课具体信息
	 */
	public static List<AdjustCourseMsgInfo> parseAdjustCourseMessage(String result){
		List<AdjustCourseMsgInfo> list = new ArrayList<AdjustCourseMsgInfo>();
		try {

			JSONObject jsonObject = new JSONObject(result);
			String resultStr = jsonObject.getString("list");

			// Reads the same "list" key as parsePreviewAndReview but maps it to
			// AdjustCourseMsgInfo.
			if (!jsonObject.isNull("list")) {
				Gson gson = new Gson();
				list = gson.fromJson(resultStr,
						new TypeToken<List<AdjustCourseMsgInfo>>() {
						}.getType());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
