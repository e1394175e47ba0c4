/*
 * Calendar helpers: a leap-year test, the number of days in a month, and the weekday of a month's
 * first day.
 */
package com.calbenor.uitl;

import java.util.Calendar;

/**
 * 某月的天数、闰年和某月第一天是星期几（0为星期日）
 */
public class SpecialCalendar {

	private static final int[] DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	public boolean isLeapYear(int year) {
		// 2000 is a leap year, 1900 is not, and 2024 is.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * @param month 1到12
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		if (month == 2 && isLeapyear) {
			return 29;
		}
		// Months run 1..12, so the index is month-1; February in a non-leap year gives 28.
		return DAYS[month - 1];
	}

	/**
	 * @param month 1到12
	 * @return 该月1号的星期，星期日为0
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear resets every field, so only the date set below counts.
		cal.clear();
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0..6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
