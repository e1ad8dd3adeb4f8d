/*
 * Converts between date strings, Dates and millisecond values with a given pattern, and derives
 * the weekday and the age. Each call makes its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.vellalia.patient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类（均按本地时区）
 */
public class DateUtil {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** 按格式把日期字符串转为毫秒数 */
	public static long setMSDate(String pattern, String date) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date).getTime();
	}

	/** 按格式把毫秒数转为字符串 */
	public static String getStrDate(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** 按格式把字符串转为日期，无法解析时返回 null */
	public static Date strToDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按格式把日期转为字符串 */
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 日期是星期几（"日"、"一" … "六"） */
	public static String getWeekNumber(String date, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// strToDate returns null for text it cannot parse, and Calendar.setTime then throws
		// NullPointerException.
		calendar.setTime(strToDate(date, pattern));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK
		// starting at "日".
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 由出生日期算周岁；生日晚于今天时抛出 IllegalArgumentException */
	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		if (birth.after(now)) {
			throw new IllegalArgumentException("birthday is after now");
		}
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Takes a year off when this year's birthday is still ahead: born on day 20 of a month and
		// checked on day 10 of the same month ten years later gives 10 - 1 = 9.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
