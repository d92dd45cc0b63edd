/*
 * Formats, parses and shifts java.util.Date values. Each call builds its own SimpleDateFormat, so
 * no formatter state is shared between threads. The results use the JVM's default time zone and
 * locale.
 */
package com.ixrilix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private DateUtil() {
	}

	public static String format(Date date) {
		return format(date, DEFAULT_DATE_FORMAT);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses the default format; single-digit fields such as "2007/07/01 0:0:0" are accepted.
	 */
	public static Date parseDate(String s) {
		try {
			// DateFormat.parse(String) starts at the beginning of the text and may leave trailing
			// text unread after a complete date.
			return new SimpleDateFormat(DEFAULT_DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + s, e);
		}
	}

	public static Date addMinute(Date date, int minutes) {
		// minutes * 60000 is int arithmetic, so it is exact only while |minutes| is at most 35791.
		// For example, -60 gives -3600000 ms, one hour back.
		return addMilliSecond(date, minutes * 60000);
	}

	public static Date addMilliSecond(Date date, int milliSeconds) {
		return new Date(date.getTime() + milliSeconds);
	}

	/**
	 * True when both dates fall in the same local minute, as the per-minute file names do.
	 */
	public static boolean equalsInMinute(Date date1, Date date2) {
		// The dates are compared as minute-precision strings, so 10:05:59 and 10:06:00 differ even
		// though they are one second apart.
		String pattern = "yyyyMMddHHmm";
		return format(date1, pattern).equals(format(date2, pattern));
	}

	public static Date getDateFromMilliSecond(long milliSeconds) {
		return new Date(milliSeconds);
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

	public static Date longToDate(long value) {
		return new Date(value);
	}
}
