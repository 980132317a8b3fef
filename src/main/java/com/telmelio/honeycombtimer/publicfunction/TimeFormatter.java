/*
 * Static helpers that turn Date values and second counts into display strings for the timer. Each
 * date method builds a fresh SimpleDateFormat from one of the pattern constants, in 12-hour form
 * with an AM/PM marker or 24-hour form, as the caller's flag chooses. The four-argument format
 * compares a date with the current clock to decide how much of the date to show. The second-count
 * methods split a total into days, hours, minutes and seconds, then join them with zero padding or
 * with unit strings from the app's resources. The last two methods return the bounds of the
 * current local day.
 */
package com.telmelio.honeycombtimer.publicfunction;

import android.content.Context;

import com.telmelio.honeycombtimer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

	/**
	 * In these patterns "yy" gives a two-digit year, "hh" gives a 1–12 hour that goes with the "a"
	 * marker, and "HH" gives a 0–23 hour.
	 */
	private static final String datetimeFormat = "yy/MM/dd hh:mm:ss a";
	private static final String datetimeFormat24Hours = "yy/MM/dd HH:mm:ss";

	/**
	 * The without-month and without-year pairs hold the same patterns, so both keep month and day
	 * and leave out the year.
	 */
	private static final String datetimeWithoutMonth12 = "MM/dd hh:mm:ss a";
	private static final String datetimeWithoutMonth24 = "MM/dd HH:mm:ss";

	private static final String datetimeWithOutYear12 = "MM/dd hh:mm:ss a";
	private static final String datetimeWithOutYear24 = "MM/dd HH:mm:ss";

	private static final String timeFormat = "hh:mm:ss a";
	private static final String timeFormat24Hours = "HH:mm:ss";

	private static final String datetimeWithoutTime = "yyyy/MM/dd";

	/**
	 * Formate date time without time.
	 */
	public static String formatWithoutTime(Date datetime) {
		// A new formatter is built on every call, so no SimpleDateFormat instance, which holds
		// mutable state, is shared between calls or threads.
		SimpleDateFormat dateTimeWithoutTimeDateFormat = new SimpleDateFormat(
				datetimeWithoutTime);
		return dateTimeWithoutTimeDateFormat.format(datetime);
	}

	/**
	 * Format date time in 24-hour or AM/PM form
	 */
	public static String format(boolean is24HoursFormat, Date datetime) {
		SimpleDateFormat dateTimeFormat24HoursDateFormat = new SimpleDateFormat(
				datetimeFormat24Hours);

		SimpleDateFormat datetimeFormatDateFormat = new SimpleDateFormat(
				datetimeFormat);
		return is24HoursFormat ? dateTimeFormat24HoursDateFormat
				.format(datetime) : datetimeFormatDateFormat.format(datetime);
	}

	/**
	 * Format datetime without month
	 */
	public static String formatWithoutMonth(boolean is24HourFormat,
			Date datetime) {
		SimpleDateFormat datetimeWithoutMonth24DateFormat = new SimpleDateFormat(
				datetimeWithoutMonth24);
		SimpleDateFormat datetimeWithoutMonth12DateFormat = new SimpleDateFormat(
				datetimeWithoutMonth12);
		return is24HourFormat ? datetimeWithoutMonth24DateFormat
				.format(datetime) : datetimeWithoutMonth12DateFormat
				.format(datetime);
	}

	/*
	 * Format datetime without year
	 */
	public static String formatWithoutYear(boolean is24HourFormat, Date datetime) {
		SimpleDateFormat datetimeWithOutYear24DateFormat = new SimpleDateFormat(
				datetimeWithOutYear24);
		SimpleDateFormat datetimeWithOutYear12DateFormat = new SimpleDateFormat(
				datetimeWithOutYear12);

		return is24HourFormat ? datetimeWithOutYear24DateFormat
				.format(datetime) : datetimeWithOutYear12DateFormat
				.format(datetime);
	}

	/**
	 * Format datetime without date
	 */
	public static String formatWithoutDate(boolean is24HoursFormat,
			Date datetime) {

		SimpleDateFormat timeFormat24HoursDateFormat = new SimpleDateFormat(
				timeFormat24Hours);

		SimpleDateFormat timeFormatDateFormat = new SimpleDateFormat(timeFormat);

		return is24HoursFormat ? timeFormat24HoursDateFormat.format(datetime)
				: timeFormatDateFormat.format(datetime);
	}

	/**
	 * Format date time based on range
	 * 
	 * @param is24HoursFormat
	 * @param dateLowerLimit
	 * @param dateUpperLimit
	 * @param datetime
	 * @return String which represents the change-formatted date
	 */
	@SuppressWarnings("deprecation")
	public static String format(boolean is24HoursFormat, Date dateLowerLimit,
			Date dateUpperLimit, Date datetime) {

		long nowTime = System.currentTimeMillis();
		Date now = new Date(nowTime);

		// Compares with the current time field by field. A different year gives the full
		// "yy/MM/dd" form, and a different month or day in the same year gives "MM/dd" plus the
		// time. The same day gives only the time. The deprecated getters read these fields in the
		// default time zone.
		return datetime.getYear() != now.getYear() ? format(is24HoursFormat,
				datetime) : datetime.getMonth() != now.getMonth() ?

		formatWithoutYear(is24HoursFormat, datetime) : datetime.getDate() != now
				.getDate() ? formatWithoutMonth(is24HoursFormat, datetime) :

		formatWithoutDate(is24HoursFormat, datetime);
	}

	public static String format(boolean is24HoursFormat, Date dateLowerLimit,
			Date dateUpperLimit, Date startDatetime, Date endDatetime) {
		String s = "";

		// If start is after end, the exception is thrown and caught only to print a stack trace,
		// and the empty string is returned. Equal times take the else branch. Example: in 24-hour
		// form, 09:05:00 to 10:30:15 gives "09:05:00 - 10:30:15".
		if (startDatetime.after(endDatetime))

			try {
				throw new Exception("start datetime is later than end datetime!");
			} catch (Exception e) {
				e.printStackTrace();

			}

		else
			s = formatWithoutDate(is24HoursFormat, startDatetime) + " - "
					+ formatWithoutDate(is24HoursFormat, endDatetime);
		return s;

	}

	public static String getDoubleTime(int time) {
		// Pads single digits only, so 7 gives "07" and 12 stays "12". Any value below 10 gets the
		// leading zero, negatives included.
		return (time < 10) ? "0" + String.valueOf(time) : String.valueOf(time);
	}

	public static String getSingleTime(int time) {
		return String.valueOf(time);
	}

	public String getTotalTime(int setHour, int setMin, int setSecond) {

		// Every field has two digits, so 1, 5 and 9 give " : 01H 05M 09S". Unlike the other
		// helpers, this method needs an instance.
		String mTotalTime = " : " + getDoubleTime(setHour) + "H "
				+ getDoubleTime(setMin) + "M " + getDoubleTime(setSecond)
				+ "S";

		return mTotalTime;

	}

	public static String getTotalTimeText(int setDay, int setHour, int setMin,
			int setSecond, Context context) {

		String mTotalTime = "";
		// The first non-zero unit, working down from days, decides where the text starts. Every
		// smaller unit is shown even when it is zero, so 0 d, 0 h, 5 min and 0 s give "5", the
		// minute string, " 0", then the second string. Only the day form begins with a space.
		if (setDay != 0) {
			mTotalTime = " " + getSingleTime(setDay)
					+ context.getString(R.string.d) + " "
					+ getSingleTime(setHour) + context.getString(R.string.h)
					+ " " + getSingleTime(setMin)
					+ context.getString(R.string.m) + " "
					+ getSingleTime(setSecond) + context.getString(R.string.s);
		} else if (setHour != 0) {

			mTotalTime = getSingleTime(setHour) + context.getString(R.string.h)
					+ " " + getSingleTime(setMin)
					+ context.getString(R.string.m) + " "
					+ getSingleTime(setSecond) + context.getString(R.string.s);

		} else if (setMin != 0) {

			mTotalTime = getSingleTime(setMin) + context.getString(R.string.m)
					+ " " + getSingleTime(setSecond)
					+ context.getString(R.string.s);
		} else {
			mTotalTime = getSingleTime(setSecond)
					+ context.getString(R.string.s);
		}
		return mTotalTime;

	}

	public static String getTotalTimeToDHMS(long TotalSeconds, Context context) {

		// Hours are total hours minus whole days, which gives the same 0–23 range as a modulo. For
		// example, 90061 s gives 1 day, 25 − 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
		int setDay = (int) (TotalSeconds / 86400);
		int setHour = (int) ((TotalSeconds / 3600) - setDay * 24);
		int setMin = (int) ((TotalSeconds / 60) % 60);
		int setSecond = (int) (TotalSeconds % 60);

		return getTotalTimeText(setDay, setHour, setMin, setSecond, context);

	}

	public static String getDoubleFormatedTimePeriod(long elapsedTotalSeconds) {

		String result = "";
		long days = elapsedTotalSeconds / 86400;
		long hours = (elapsedTotalSeconds / 3600) - (days * 24);
		long minutes = (elapsedTotalSeconds / 60) % 60;
		long seconds = elapsedTotalSeconds % 60;

		// The day field appears only when it is non-zero, while hours are always shown. So 3725 s
		// gives "01:02:05" and 90061 s gives "01:01:01:01". Day counts of 10 or more get no
		// padding.
		if (days != 0) {

			if (days < 10) {
				result += "0" + days + ":";
			} else {
				result += days + ":";
			}
		}

		if (hours < 10) {
			result += "0" + hours;

		} else {

			result += hours;

		}

		if (minutes < 10) {
			result += ":0" + minutes;

		} else {

			result += ":" + minutes;
		}

		if (seconds < 10) {
			result += ":0" + seconds;
		} else {
			result += ":" + seconds;
		}

		return result;
	}

	public static String getStanardLength(long elapsedTotalSeconds,
			Context context) {
		String result;

		int days = (int) (elapsedTotalSeconds / 86400);
		int hours = (int) (elapsedTotalSeconds / 3600 - days * 24);
		int minutes = (int) (elapsedTotalSeconds / 60 % 60);
		int seconds = (int) (elapsedTotalSeconds % 60);

		// The branch is chosen from the total, so the text starts at the largest unit reached and
		// uses the full-word unit strings. For example, 3605 s gives "1", the hour string, " 0",
		// the minute string, " 5", then the second string.
		if (elapsedTotalSeconds >= 86400) {
			result = days + context.getString(R.string.day) + " " + hours
					+ context.getString(R.string.hour) + " " + minutes
					+ context.getString(R.string.minute) + " " + seconds
					+ context.getString(R.string.second);
		} else if (elapsedTotalSeconds >= 3600) {
			result = hours + context.getString(R.string.hour) + " " + minutes
					+ context.getString(R.string.minute) + " " + seconds
					+ context.getString(R.string.second);
		} else if (elapsedTotalSeconds >= 60) {
			result = minutes + context.getString(R.string.minute) + " "
					+ seconds + context.getString(R.string.second);
		} else {
			result = seconds + context.getString(R.string.second);
		}
		return result;
	}

	public static String getDoubleFormatedTimePeriod(Date startDatetime,
			Date endDatetime) {

		// The millisecond difference is truncated to whole seconds, so 1999 ms counts as 1 s. An
		// end before the start gives a negative count.
		long elapsedTotalSeconds = (endDatetime.getTime() - startDatetime.getTime()) / 1000;
		return getDoubleFormatedTimePeriod(elapsedTotalSeconds);
	}

	public static Date getStartDatetimeOfDay() {

		Calendar canlendarNow = Calendar.getInstance();
		// Zeroes every field below the day in the default time zone, which gives midnight at the
		// start of the current day.
		canlendarNow.set(Calendar.HOUR_OF_DAY, 0);
		canlendarNow.set(Calendar.MINUTE, 0);
		canlendarNow.set(Calendar.SECOND, 0);
		canlendarNow.set(Calendar.MILLISECOND, 0);

		return canlendarNow.getTime();

	}
	
	public static Date getEndDatetimeOfDay() {

		Calendar canlendarNow = Calendar.getInstance();
		// Sets each field to its largest value, so the result is the last millisecond of the
		// current day.
		canlendarNow.set(Calendar.HOUR_OF_DAY, 23);
		canlendarNow.set(Calendar.MINUTE, 59);
		canlendarNow.set(Calendar.SECOND, 59);
		canlendarNow.set(Calendar.MILLISECOND, 999);

		return canlendarNow.getTime();
	}
}
