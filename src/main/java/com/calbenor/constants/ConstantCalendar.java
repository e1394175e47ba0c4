package com.calbenor.constants;

/**
 * Holds calendar bounds and time units; DAY_MILLIS is 24 × 60 × 60 × 1000 = 86,400,000, and the L
 * suffix makes it a long.
 */
public class ConstantCalendar {
    /**
     * 日历的最小年度
     */
    public static final int MIN_YEAR = 2015;
    /**
     * 日历的最大年度
     */
    public static final int MAX_YEAR = 2030;
    /**
     * 一周的长度
     */
    public static final int WEEK_LENGTH = 7;
    /**
     * 一天毫秒长度
     */
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
}
