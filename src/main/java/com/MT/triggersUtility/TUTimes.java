/*
 * Stores and compares times as strings of five colon-separated integers: year, month, day, hour
 * and minute. The values come from java.util.Calendar in the default time zone, and the month
 * stays zero-based as Calendar keeps it. Each operation parses the string back field by field
 * through getTimeVariable and rebuilds a Calendar with set. It then either formats that Calendar
 * again or measures a difference. dayDifference, hourDifference and minuteDifference build on
 * daysBetween, which counts calendar days and ignores the time of day. A string without five parts
 * yields -1 or null, but a part that is not an integer makes Integer.valueOf throw.
 */
package com.MT.triggersUtility;

import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class TUTimes {

	public static String getNow()
	{
		Calendar calendar = Calendar.getInstance();
		return getTimeString(calendar);
	}

	public static String getTimeString(Calendar calendar)
	{
		// Fields are not zero-padded, so minute 5 is written as 5.
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return year+":"+month+":"+day+":"+hour+":"+minute;
	}

	/**
	 * The variable name is matched by substring in the order year, month, day, hour, minute, so a
	 * name containing several of them returns the first in that order; an unknown name or a string
	 * without five parts gives -1.
	 */
	public static int getTimeVariable(String timeString,String variable)
	{

		if (isValidTimeString(timeString))
		{
			if (variable.contains("year"))
			{
				return Integer.valueOf(timeString.split(":")[0]);
			}
			else if (variable.contains("month"))
			{
				return Integer.valueOf(timeString.split(":")[1]);
			}
			else if (variable.contains("day"))
			{
				return Integer.valueOf(timeString.split(":")[2]);
			}
			else if (variable.contains("hour"))
			{
				return Integer.valueOf(timeString.split(":")[3]);
			}
			else if (variable.contains("minute"))
			{
				return Integer.valueOf(timeString.split(":")[4]);
			}
		}

		return -1;
	}

	public static String addDays(String timeString,int days)
	{
		if (isValidTimeString(timeString))
		{
			// getInstance starts from the current moment and set replaces the five fields; add
			// carries overflowing days into the month and year, so day 30 of a 31-day month plus 3
			// lands on day 2 of the next month.
			Calendar calendar = Calendar.getInstance();
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			int minute = getTimeVariable(timeString, "minute");
			calendar.set(year, month, day, hour, minute);
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return getTimeString(calendar);
		}
		return null;
	}

	public static boolean isDatePassed(String timeString,String seconString)
	{
		// True when the first string's calendar day is at least one day after the second's; the
		// time of day is ignored, and an invalid string gives false.
		if (dayDifference(timeString, seconString) > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Compares field by field from year down to minute and returns the first string only when it
	 * is strictly earlier; equal times return the second. Neither string is validated here, so one
	 * without five parts compares as all -1 fields.
	 */
	public static String getOldestDate(String timeString,String timeString2)
	{
		int year = getTimeVariable(timeString, "year");
		int month = getTimeVariable(timeString, "month");
		int day = getTimeVariable(timeString, "day");
		int hour = getTimeVariable(timeString, "hour");
		int minute = getTimeVariable(timeString, "minute");

		int year2 = getTimeVariable(timeString2, "year");
		int month2 = getTimeVariable(timeString2, "month");
		int day2 = getTimeVariable(timeString2, "day");
		int hour2 = getTimeVariable(timeString2, "hour");
		int minute2 = getTimeVariable(timeString2, "minute");

		if (year < year2)
		{
			return timeString;
		}
		else if (year == year2)
		{
			if (month < month2)
			{
				return timeString;
			}
			else if (month == month2)
			{
				if (day < day2)
				{
					return timeString;
				}
				else if (day == day2)
				{
					if (hour < hour2)
					{
						return timeString;
					}
					else if (hour == hour2)
					{
						if (minute < minute2)
						{
							return timeString;
						}
					}
				}
			}
		}
		return timeString2;
	}

	public static int dayDifference(String timeString,String seconString)
	{
		if (isValidTimeString(timeString) && isValidTimeString(seconString))
		{
			Calendar calendar = Calendar.getInstance();
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			int minute = getTimeVariable(timeString, "minute");
			calendar.set(year, month, day, hour, minute);

			Calendar calendar2 = Calendar.getInstance();
			int year2 = getTimeVariable(seconString, "year");
			int month2 = getTimeVariable(seconString, "month");
			int day2 = getTimeVariable(seconString, "day");
			int hour2 = getTimeVariable(seconString, "hour");
			int minute2 = getTimeVariable(seconString, "minute");
			calendar2.set(year2, month2, day2, hour2, minute2);

			// Positive when the first time falls on a later day, for example 5 when it is day 40
			// of a year and the second is day 35.
			return daysBetween(calendar, calendar2);
		}
		return -1;
	}

	public static int hourDifference(String timeString,String seconString)
	{
		if (isValidTimeString(timeString) && isValidTimeString(seconString))
		{
			Calendar calendar = Calendar.getInstance();
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			int minute = getTimeVariable(timeString, "minute");
			calendar.set(year, month, day, hour, minute);

			Calendar calendar2 = Calendar.getInstance();
			int year2 = getTimeVariable(seconString, "year");
			int month2 = getTimeVariable(seconString, "month");
			int day2 = getTimeVariable(seconString, "day");
			int hour2 = getTimeVariable(seconString, "hour");
			int minute2 = getTimeVariable(seconString, "minute");
			calendar2.set(year2, month2, day2, hour2, minute2);

			// Whole days count 24 hours each, so 23:00 on one day against 01:00 the next gives -2.
			return daysBetween(calendar, calendar2) * 24 + calendar.get(Calendar.HOUR_OF_DAY) - calendar2.get(Calendar.HOUR_OF_DAY);
		}
		return -1;
	}

	public static int minuteDifference(String timeString,String seconString)
	{
		// These calendars are read only for their minute fields; the hour part comes from
		// hourDifference, which parses both strings again.
		if (isValidTimeString(timeString) && isValidTimeString(seconString))
		{
			Calendar calendar = Calendar.getInstance();
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			int minute = getTimeVariable(timeString, "minute");
			calendar.set(year, month, day, hour, minute);

			Calendar calendar2 = Calendar.getInstance();
			int year2 = getTimeVariable(seconString, "year");
			int month2 = getTimeVariable(seconString, "month");
			int day2 = getTimeVariable(seconString, "day");
			int hour2 = getTimeVariable(seconString, "hour");
			int minute2 = getTimeVariable(seconString, "minute");
			calendar2.set(year2, month2, day2, hour2, minute2);

			// Whole hours count 60 minutes each, so 10:50 against 11:05 the same day gives -15.
			return hourDifference(timeString, seconString) * 60 + calendar.get(Calendar.MINUTE) - calendar2.get(Calendar.MINUTE);
		}

		return -1;
	}

	public static int timePassed(String timeString,String seconString,String type)
	{
		if (isValidTimeString(timeString) && isValidTimeString(seconString))
		{
			Calendar calendar = Calendar.getInstance();
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			int minute = getTimeVariable(timeString, "minute");
			calendar.set(year, month, day, hour, minute);

			Calendar calendar2 = Calendar.getInstance();
			int year2 = getTimeVariable(seconString, "year");
			int month2 = getTimeVariable(seconString, "month");
			int day2 = getTimeVariable(seconString, "day");
			int hour2 = getTimeVariable(seconString, "hour");
			int minute2 = getTimeVariable(seconString, "minute");
			calendar2.set(year2, month2, day2, hour2, minute2);
			
			// years and months subtract the second string's fields from the first's, while days,
			// minutes and seconds measure from the first instant to the second, so those three are
			// positive when the second time is later.
			int years = year-year2;
			int months = ((year-year2)*12)+(month-month2);
			int days =  (int) ChronoUnit.DAYS.between(calendar.toInstant(), calendar2.toInstant());
			int mins =  (int) ChronoUnit.MINUTES.between(calendar.toInstant(), calendar2.toInstant());
			int secs =  (int) ChronoUnit.SECONDS.between(calendar.toInstant(), calendar2.toInstant());
			
			
			// type is lower-cased and matched by substring; "year" is singular but the others need
			// their plural, so "month", "day" or "minute" falls through to the last branch, which
			// returns only the difference of the minute fields.
			if (type.toLowerCase().contains("year"))
			{
				return years;
			}else if (type.toLowerCase().contains("months"))
			{
				return months;
			}else if (type.toLowerCase().contains("days"))
			{
				return days;
			}else if (type.toLowerCase().contains("minutes"))
			{
				return mins;
			}else if (type.toLowerCase().contains("seconds"))
			{
				return secs;
			}else {
				return calendar.get(Calendar.MINUTE) - calendar2.get(Calendar.MINUTE);
			}	
		}
		return -1;
	}

	private static int daysBetween(Calendar day1, Calendar day2){
		Calendar dayOne = (Calendar) day1.clone(),
                dayTwo = (Calendar) day2.clone();

    // Within one year the result is the day-of-year difference; hours and minutes play no part.
    if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
        return dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR);
    } else {
        // This swap makes dayOne the later year; sign turns the count negative again when the
        // first argument was the earlier one, as in the same-year branch.
        int sign = 1;
        if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
            //swap them
            Calendar temp = dayOne;
            dayOne = dayTwo;
            dayTwo = temp;
            sign = -1;
        }
        int extraDays = 0;

        // Read before the loop moves dayOne back one year at a time.
        int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

        // Each step adds the length of the year dayOne has moved into: for day 2 of a year that
        // follows a 366-day year, against day 365 of that year, one step adds 366 and the result
        // is 366 - 365 + 2 = 3.
        while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
            dayOne.add(Calendar.YEAR, -1);
            // getActualMaximum() important for leap years
            extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        return sign * (extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays);
    }
	}

	public static String getReadableTimeString(String timeString)
	{
		if (isValidTimeString(timeString))
		{
			int year = getTimeVariable(timeString, "year");
			int month = getTimeVariable(timeString, "month");
			month ++;
			int day = getTimeVariable(timeString, "day");
			int hour = getTimeVariable(timeString, "hour");
			String strMin = "";
			int minute = getTimeVariable(timeString, "minute");
			if (minute < 10)
			{
				strMin = "0"+minute;
			}else {
				strMin = ""+minute;
			}
			// Hour 13 becomes 1 PM and minute 7 is written as 07, so 13:07 reads 1:07 PM.
			String side = "AM";
			int newHour = hour;
			if (newHour >= 12)
			{
				newHour -= 12;
				side = "PM";
			}
			// Noon and midnight show as 12, as on a twelve-hour clock.
			if (newHour == 0)
			{
				newHour = 12;
			}

			// The EST label is fixed text; the fields are not converted to that zone.
			return month + "/"+ day + "/" + year +  "/"+Math.abs(newHour)+":"+strMin+" "+side+" EST" ;
		}else {
			return null;
		}
	}

	/**
	 * Checks only that there are five colon-separated parts, not that they are numbers.
	 */
	private static boolean isValidTimeString(String timeString)
	{
		if (timeString!=null)
		{
			// year month day hour minute
			if (timeString.split(":").length == 5)
			{
				return true;
			}
		}
		return false;
	}
}
