package com.telmevel.frameworks.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All formatters are built per call because SimpleDateFormat is not thread-safe; sharing one
 * across threads would corrupt parses.
 */
public class DateUtilities {

	public static final String MYSQL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String MYSQL_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Given a String date representation from MySQL in the format yyyy-mm-dd,
	 * parse into a Date object, then format into the given output Date.
	 * @param stringDate    The date, as a String, retrieved from MySQL (should be yyyy-mm-dd)
	 * @param format        The output format of the date, as a SimpleDateFormat pattern
	 * @return              The converted date String, in the format desired
	 */
	public static String formatSQLDateString(String stringDate, String format) {

		// Returned unchanged when parsing fails, so callers get an empty string rather than null
		// or an exception.
		String fDate = "";

		try {
			// SimpleDateFormat is lenient by default, so an input like 2014-13-01 rolls over into
			// the next year instead of failing.
			Date d = new SimpleDateFormat(MYSQL_DATE_FORMAT).parse(stringDate);
			fDate = new SimpleDateFormat(format).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return fDate;

	}

	/**
	 * Given a String date and time representation from MySQL in the
	 * format yyyy-mm-dd hh:mm:ss, parse into a Date object, then
	 * format into the given output Date.
	 * @param stringDate    The MySQL Date/Time string to parse
	 * @param format        The output format of the date, as a SimpleDateFormat pattern
	 * @return              The converted date String, in the format desired
	 */
	public static String formatSQLDateTimeString(String stringDate, String format) {

		// Stays empty if the input does not match yyyy-MM-dd HH:mm:ss, so a date-only string
		// yields an empty result.
		String fDate = "";

		try {
			Date d = new SimpleDateFormat(MYSQL_DATETIME_FORMAT).parse(stringDate);
			fDate = new SimpleDateFormat(format).format(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return fDate;

	}

	/**
	 * Return a Date object given a string, and a given format
	 * @param stringDate    The String date representation to parse
	 * @param format        The format of the input date
	 * @return              The parsed date, as a Date object (null if parsing fails)
	 */
	public static Date formatDateFromString(String stringDate, String format) {

		// Null is returned on a parse failure; callers must check for it.
		Date date = null;

		try {
			date = new SimpleDateFormat(format).parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Return a time difference in hours between a Date and the current time
	 * @param then       The difference time (past), in milliseconds
	 * @return                The difference, as hours
	 */
	public static double timeDifferenceInHoursFromNow(long then) {
		Calendar calNow = Calendar.getInstance();
		// Positive when then lies in the past, negative when it lies in the future.
		long diffInMillis = calNow.getTimeInMillis() - then;

		// Floating-point division keeps fractions, for example 5400000 ms gives 1.5 hours; integer
		// division would truncate to 1.
		double differenceInHours = diffInMillis / 1000.0 / 60.0 / 60.0;

		return differenceInHours;
	}

	/**
	 * Return a time difference in hours between a time string and the current time
	 * @param then       The difference time (past), in the String date format yyyy/MM/dd HH:mm:ss
	 * @return                The difference, as hours
	 */
	public static double timeDifferenceInHoursFromNow(String then) {
		// If parsing fails this stays 0, the epoch, so the result is the hours since 1970 rather
		// than an error value.
		long lThen = 0;
		try {

			// Slashes are expected here, unlike the dash-separated MySQL formats above.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
			Calendar calThen = Calendar.getInstance();
			calThen.setTime(sdf.parse(then));
			lThen = calThen.getTimeInMillis();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return DateUtilities.timeDifferenceInHoursFromNow(lThen);
	}

	/**
	 * Get the low and high end dates of a month out to range.  For example,
	 * if the easiest option is used, then the date range running at the moment
	 * will be returned.  So if the current month is April, 2014, the result array
	 * will be:
	 * <code>
	 * 	[
	 * 		04/01/2014,
	 * 		04/30/2014
	 * 	]
	 * </code>
	 *
	 * To move back a month, simply use -1 (and so on) as an offset.
	 *
	 * @param monthRangeStep            The number of months to move from the starting point
	 * @param dateFormat                The format in which the array output should be
	 * @param referenceDate             Date to base the month range calc off of (null to use now)
	 * @return                          The date range, as a String array
	 */
	public static String[] getMonthRange(int monthRangeStep, String dateFormat, Date referenceDate) {
		String[] rhett = new String[2];
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

		Calendar calendar = Calendar.getInstance();

		if(referenceDate != null) {
			calendar.setTime(referenceDate);
		}

		// Adding months before picking the day lets Calendar clamp the day, so January 31 plus 1
		// month lands in February instead of overflowing into March.
		calendar.add(Calendar.MONTH, monthRangeStep);

		// Both ends keep the time of day of the reference date; only the day field changes.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		rhett[0] = sdf.format(calendar.getTime());

		// getActualMaximum follows the shifted month and year, for example 29 for February 2016
		// and 28 for February 2015.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		rhett[1] = sdf.format(calendar.getTime());

		return rhett;
	}

	/**
	 * Get the low and high end dates of a month out to range.  For example,
	 * if the easiest option is used, then the date range running at the moment
	 * will be returned.  So if the current month is April, 2014, the result array
	 * will be:
	 * <code>
	 * 	[
	 * 		04/01/2014,
	 * 		04/30/2014
	 * 	]
	 * </code>
	 *
	 * To move back a month, simply use -1 (and so on) as an offset.
	 *
	 * @param monthRangeStep            The number of months to move from the current month
	 * @param dateFormat                The format in which the array output should be
	 * @return                          The date range, as a String array
	 */
	public static String[] getMonthRange(int monthRangeStep, String dateFormat) {
		return getMonthRange(monthRangeStep, dateFormat, null);
	}

}
