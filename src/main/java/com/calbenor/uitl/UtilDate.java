/*
 * Static date helpers for formatting, parsing, weekday names, expiry checks and the leave-request
 * prompt. Every method shares one SimpleDateFormat and first applies its own pattern, because
 * whatever pattern the previous call applied stays set. leavePrompt formats and reparses times
 * with that formatter to reduce them to calendar days and minutes before choosing a message.
 */
package com.calbenor.uitl;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class UtilDate {

	/**
	 * 86,400,000 ms; leavePrompt compares day differences against it.
	 */
	public final static long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	public final static long HOUR_MILLIS = 60L * 60L * 1000L;
	public static final String DATE_PRECISION_DAY = "yyyy-MM-dd";
	public static final String DATE_PRECISION_DAY_CHINESE = "MM月dd日";
	public static final String DATE_PRECISION_MINUTES = "yyyy-MM-dd HH:mm";
	public static final String DATE_PRECISION_SECONDS = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_PRECISION_MINUTES = "HH:mm";
	public static final String TIME_PRECISION_SCCONDS = "HH:mm:ss";

	/**
	 * Shared by every method; its pattern persists between calls.
	 */
	public static final SimpleDateFormat mSimpleDF = new SimpleDateFormat();

	
	
	/**
	 * Date转字符串
	 * 
	 * @param date
	 * @param dateFormat
	 */
	public static String dateToStr(Date date, String dateFormat) {
		mSimpleDF.applyPattern(dateFormat);
		String str = mSimpleDF.format(date);
		return str;
	}

	/**
	 * 获取时间
	 */
	public static String getCurrentTime(String dateFormat) {
		mSimpleDF.applyPattern(dateFormat);
		String str = mSimpleDF.format(System.currentTimeMillis());
		return str;
	}

	/**
	 * string转long，返回秒数
	 * 
	 * @param dateStr
	 * @param dateFormat
	 */
	public static long strToLong(String dateStr, String dateFormat) {
		// Returns 1 for empty input or an unparseable string; otherwise the parsed milliseconds
		// divided by 1000, with the remainder dropped.
		long time = 1;
		if (TextUtils.isEmpty(dateStr)) {
			return time;
		}
		mSimpleDF.applyPattern(dateFormat);
		Date date;
		try {
			date = mSimpleDF.parse(dateStr);
			time = date.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;

	}

	/**
	 * long 转string
	 */
	public static String longToStr(long date, String dateFormat) {

		UtilComm.log("time---" + date);
		mSimpleDF.applyPattern(dateFormat);
		String str = mSimpleDF.format(date);
		return str;
	}

	/**
	 * 获取星期几
	 * 
	 * @param position
	 */
	public static String getWeek(int position) {
		String resulte = "";
		// position is a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday; any other
		// value gives "".
		switch (position) {
		case Calendar.SUNDAY:
			resulte = "周日";
			break;
		case Calendar.MONDAY:
			resulte = "周一";
			break;
		case Calendar.TUESDAY:
			resulte = "周二";
			break;
		case Calendar.WEDNESDAY:
			resulte = "周三";
			break;
		case Calendar.THURSDAY:
			resulte = "周四";
			break;
		case Calendar.FRIDAY:
			resulte = "周五";
			break;
		case Calendar.SATURDAY:
			resulte = "周六";
			break;
		}
		return resulte;
	}

	/**
	 * 判断是否是过期时间
	 * 
	 * @param dateStr
	 */
	public static boolean isLostDate(String dateStr) {
		// Counts as expired unless the parsed "yyyy-MM-dd HH:mm" time is strictly later than now,
		// so a time equal to now or an unparseable string counts as expired.
		boolean flag = true;
		Date date;
		try {
			mSimpleDF.applyPattern(DATE_PRECISION_MINUTES);
			date = mSimpleDF.parse(dateStr);
			if (date.getTime() > System.currentTimeMillis()) {
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return flag;

	}

	/**
	 * 请假提示语：根据上课时间(dateLong，单位秒)与当前时间(currentTime，单位毫秒)生成
	 */
	public static String leavePrompt(long dateLong,long currentTime,int classCount) {

		String prompt = "";
		Date tagDate;
		Date currentDate;
		Calendar mCurrentCalendar = GregorianCalendar.getInstance();
		mCurrentCalendar.setTimeInMillis(currentTime);
		Calendar tagCalendar = GregorianCalendar.getInstance();
		
		currentDate = mCurrentCalendar.getTime();
		try {
			mSimpleDF.applyPattern(DATE_PRECISION_DAY);
			
			// Formatting and then reparsing with the day pattern cuts both times to midnight in
			// the default time zone, so the comparisons below compare calendar days.
			currentDate = mSimpleDF.parse(mSimpleDF.format(currentDate));
			tagDate = mSimpleDF.parse(mSimpleDF.format(new Date(dateLong * 1000)));
			tagCalendar.setTime(tagDate);

			if (tagDate.getTime() > currentDate.getTime()) {

				long day = tagDate.getTime() - currentDate.getTime();
				// Tomorrow differs by exactly DAY_MILLIS, which is not greater, so it falls to the
				// hour check: before 18:00 the plain prompt, from 18:00 the 50% deduction. With
				// classCount 3 that deduction is ceil(1.5) = 2.
				if (day > DAY_MILLIS) {// 超过一天提示
					prompt = "学习英语需要持之以恒，请问您确认要请假吗？";
				} else {
					int hour = mCurrentCalendar.get(Calendar.HOUR_OF_DAY);
					if (hour < 18) {
						prompt = "学习英语需要持之以恒，请问您确认要请假吗？";
					} else {
						prompt = "由于您没有提前一天请假，现在请假需要扣减当次上课课时50%（" + (int) Math.ceil(classCount / 2.0) + "节）。请问您确认要请假吗？";
					}
				}

			} else if (tagDate.getTime() == currentDate.getTime()) {
				mSimpleDF.applyPattern(DATE_PRECISION_MINUTES);
				tagDate = mSimpleDF.parse(mSimpleDF.format(new Date(dateLong * 1000)));
				tagCalendar.setTime(tagDate);
				// On the same day, minutes since midnight decide the message. For a 14:00 class at
				// 12:30 now, 840 - 750 = 90 is within 120, giving the full-deduction prompt; a
				// class already past gives the plain prompt.
				int tagTotalMinute = tagCalendar.get(Calendar.HOUR_OF_DAY) * 60 + tagCalendar.get(Calendar.MINUTE);
				int currtenTotalMinute = mCurrentCalendar.get(Calendar.HOUR_OF_DAY) * 60
						+ mCurrentCalendar.get(Calendar.MINUTE);

				if ((tagTotalMinute - currtenTotalMinute) < 0) {
					prompt = "学习英语需要持之以恒，请问您确认要请假吗？";
				} else if ((tagTotalMinute - currtenTotalMinute) <= 120) {
					prompt = "由于距离上课时间不足2小时，现在请假需要扣减当次上课课时。请问您确认要请假吗？";
				} else {
					prompt = "由于您没有提前一天请假，现在请假需要扣减当次上课课时50%（" + (int) Math.ceil(classCount / 2.0) + "节）。请问您确认要请假吗？";
				}
			} else if (tagDate.getTime() < currentDate.getTime()) {
				prompt = "学习英语需要持之以恒，请问您确认要请假吗？";
			} else {
				prompt = "学习英语需要持之以恒，请问您确认要请假吗？";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return prompt;
	}
}
