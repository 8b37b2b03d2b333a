/*
 * Parses, formats and compares dates for the app, working with two string shapes: server
 * timestamps in the MM/dd/yyyy hh:mm:ss a pattern, handled through SimpleDateFormat, and plain
 * month/day/year strings that several methods split on slashes and feed into Calendar. The
 * SimpleDateFormat-based methods print parse failures and return null, 0 or false instead of
 * throwing. getDates builds twelve weeks of day strings starting on the Sunday of the current
 * week, and getNextFourDays picks four of them seven positions apart. getScheduleDates,
 * getDateString and getDay walk or label single dates by hand-counted month lengths or Calendar
 * lookups.
 */
package com.garmevel.android.utilities;

import android.text.format.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handles generation of date and time related functionality.
 */
public class DateUtil {
    private static final String TAG = DateUtil.class.getName();
    private final String DATE_FORMAT_TO_DISPLAY = "E, MMM dd, yyyy";
    public static final String DATE_FORMAT_TO_DISPLAY_WITH_TIME = "MMM dd, yyyy 'at' hh:mm a";
    public static final String DATE_FORMAT_MONTH_DATE = "MMM dd";
    /**
     * Number of weeks getDates produces; seven times this gives 84 entries.
     */
    private static final int SCHEDULE_PAGER_COUNT = 12;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    public static final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because SUNDAY is 1 and SATURDAY is 7.
     */
    public static final String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String TIME_FORMAT_FOR_LIST = "hh:mm a";
    /**
     * The hh field is a 12-hour clock, so the trailing a marker is what separates morning from
     * afternoon when parsing.
     */
    public static final String DATE_FORMAT_FROM_API = "MM/dd/yyyy hh:mm:ss a";
    public static final String DATE_FORMAT_MM_DD_YYYY = "MM/dd/yyyy";


    /**
     * True when the server timestamp falls on the device's current day; a string that does not
     * parse yields false.
     */
    public static boolean isToday(String dateFromServer) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FROM_API);
        Date date;
        try {
            date = sdf.parse(dateFromServer);
            return DateUtils.isToday(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ordinal suffix for a day of month: 11 to 13 are handled before the last-digit switch, so 12
     * gives th while 22 gives nd and 23 gives rd.
     */
    private String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Display date in E, MMM dd, yyyy format
     *
     * @param dateString
     * @return
     */
    public String getFormattedDateFromTimeStamp(String dateString) {
        // Uses the server pattern for the input.
        return getFormattedDateFromTimeStamp(dateString, DATE_FORMAT_FROM_API);
    }

    /**
     * Reparses with the given pattern and reformats into the weekday-first display pattern;
     * returns null if parsing fails.
     */
    public String getFormattedDateFromTimeStamp(String dateString, String inputPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
        Date date;
        String dateToDisplay = null;
        try {
            date = sdf.parse(dateString);
            SimpleDateFormat displayFormat = new SimpleDateFormat(DATE_FORMAT_TO_DISPLAY);
            dateToDisplay = displayFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateToDisplay;
    }

    /**
     * Epoch milliseconds for a server timestamp, read in the device's default zone; returns 0 when
     * parsing fails.
     */
    public long getTimeInMillisFromTimeStamp(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FROM_API);
        Date date;
        long millis = 0;
        try {
            date = sdf.parse(dateString);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Time-of-day part of a server timestamp as hh:mm a, or null when parsing fails.
     */
    public String getFormattedTime(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FROM_API);
        SimpleDateFormat displayFormat = new SimpleDateFormat(TIME_FORMAT_FOR_LIST);
        Date date;
        String timeToDisplay = null;
        try {
            date = sdf.parse(dateString);
            timeToDisplay = displayFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeToDisplay;
    }


    /*
    * For scheduling purpose.
    * Returns the dates for 12 weeks
    */
    public static ArrayList<String> getDates() {
        // February is listed as 28; leap years are handled below by adding one when month is 1 and
        // the year is divisible by four.
        int daysInMonths[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        ArrayList<String> dates = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);

        int currentDay = calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // Offset back to Sunday: DAY_OF_WEEK runs from 1 (Sunday) to 7 and the first day is set to
        // Sunday (1), so on Wednesday the 15th this gives 15 - (4 - 1) = 12. A result of zero or
        // less means that Sunday falls in the previous month.
        int startDate = currentDay - (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek());
        int month = currentMonth;
        int day = startDate;

        // The week started in the previous month
        if (day <= 0) {
            if (month > 0) {
                --month;
            } else {
                month = 11;
                --currentYear;
            }
            // month now holds the previous month, so adding its length converts the offset. For
            // example, -1 in May becomes 30 + (-1) = 29 April; February of a leap year has 29 days,
            // as in the loop below.
            day += daysInMonths[month] + (currentYear % 4 == 0 && month == 1 ? 1 : 0);
        }

        // Emits 84 consecutive days as M/d/yyyy with no zero padding, for example 5/3 rather than
        // 05/03, advancing by hand across month and year ends.
        for (int i = 0; i < (7 * SCHEDULE_PAGER_COUNT); i++) {
            LogUtils.LOGD(TAG, (month + 1) + "/" + day + "/" + currentYear);
            dates.add((month + 1) + "/" + day + "/" + currentYear);

            day++;
            int todaysTotalDays = daysInMonths[month];
            if(currentYear%4==0 && month==1){
                todaysTotalDays++;
            }
            if (day > todaysTotalDays) {
                // After December the month wraps to 0 and the year is bumped, so 12/31 is followed
                // by 1/1 of the next year.
                month = month == 11 ? 0 : ++month;
                if (month == 0) {
                    ++currentYear;
                }
                day = 1;

            }
        }
        return dates;
    }

    /*
    * Builds the dates, within four weeks from startDate, that fall on the given
    * Calendar.DAY_OF_WEEK value, stopping once instancesCount dates are found.
    */
    public static ArrayList<String> getScheduleDates(String startDate, int dayOfTheWeek, int instancesCount) {
        ArrayList<String> dates = new ArrayList<>();
        int daysInMonths[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // startDate is month/day/year with a 1-based month; it is shifted to Calendar's 0-based
        // month right after.
        String[] array = startDate.split("/");
        int month = Integer.valueOf(array[0]);
        --month;
        int day = Integer.valueOf(array[1]);
        int year = Integer.valueOf(array[2]);

        // Only the date fields are overwritten, so cal keeps the current time of day; it is used
        // solely to read DAY_OF_WEEK.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        // Checks 28 consecutive days, starting with startDate itself, so at most four matches can
        // be found and an instancesCount above four returns fewer.
        for (int i = 0; i < (7 * 4); i++) {

            if (dayOfTheWeek == cal.get(Calendar.DAY_OF_WEEK)) {
                // Stored with a two-digit month by getDateString, for example 03/7 followed by the
                // year.
                dates.add(getDateString(year, month, day));

                // Checked only right after an add, so an instancesCount of zero or less never
                // stops the loop early.
                if (dates.size() == instancesCount) {
                    break;
                }
            }

            int todaysTotalDays = daysInMonths[month];
            if(year%4==0 && month==1){
                todaysTotalDays++;
            }
            // Uses >= because day has not been incremented yet: on the last day of a month the
            // next day becomes the 1st of the following month.
            if (day >= todaysTotalDays) {
                month = (month >= 11) ? 0 : ++month;
                if(month==0){
                    ++year;
                }
                day = 1;
            } else {
                day++;
            }
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
        }

        return dates;
    }

    /**
     * Returns the same weekday for four consecutive weeks from startDate, looked up in getDates'
     * list of 84 unpadded M/d/yyyy strings.
     */
    public static ArrayList<String> getNextFourDays(String startDate) {

        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> allDates = getDates();
        // If no entry matches, startIndex stays 0 and the result starts from this week's Sunday.
        int startIndex = 0;
        for(int i=0;i<allDates.size();i++){
            String date = allDates.get(i);
            if(date.equalsIgnoreCase(startDate)){
                startIndex = i;
            }
        }

        // Each step of 7 lands on the same weekday one week later. With 84 entries the largest
        // usable start is 62, since 62 + 21 = 83; a later start throws after the earlier dates
        // were added, and that partial list is returned.
        try {
            dates.add(allDates.get(startIndex));
            dates.add(allDates.get(startIndex + 7));
            dates.add(allDates.get(startIndex + 14));
            dates.add(allDates.get(startIndex + 21));
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return dates;
    }

    /**
     * True only when the given month/day/year date is strictly before today; today itself gives
     * false. The month is made 0-based to match Calendar.MONTH before comparing year, then month,
     * then day.
     */
    public static boolean isCurrentDateGreater(String date){
        Calendar c = Calendar.getInstance();

        int currentDay = c.get(Calendar.DATE);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);

        String[] array = date.split("/");
        int month = Integer.valueOf(array[0]);
        --month;
        int day = Integer.valueOf(array[1]);
        int year = Integer.valueOf(array[2]);

        return (year < currentYear || (year == currentYear && (month < currentMonth
                || (month == currentMonth && day < currentDay))));
    }

    /**
     * Builds text like "Mon, Mar 4": the pre-decrement inside set leaves month 0-based, which the
     * months index needs. The year is set before DAY_OF_WEEK is read, so the weekday reflects the
     * full date.
     */
    public static String getFormattedDate(String date) {
        String[] array = date.split("/");
        int month = Integer.valueOf(array[0]);
        int day = Integer.valueOf(array[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, --month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, Integer.valueOf(array[2]));

        return (days[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ", " + months[month] + " " + day);
    }

    /**
     * Calendar for a month/day/year string; the current time of day is kept.
     */
    public static Calendar getCalendarBasedOnDate(String date) {
        String[] array = date.split("/");
        int month = Integer.valueOf(array[0]);
        int day = Integer.valueOf(array[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, --month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, Integer.valueOf(array[2]));

        return calendar;
    }

    /**
     * Pads only the month: March 4 gives 03/4 followed by the year, the same shape getDateString
     * produces.
     */
    public static String getCurrentDate() {
        Calendar calendars = Calendar.getInstance();
        int day = calendars.get(Calendar.DAY_OF_MONTH);
        int month = calendars.get(Calendar.MONTH);
        month=(month+1);
        int year = calendars.get(Calendar.YEAR);
        return  (month<10?"0"+month:month)+"/"+day+"/"+year;
    }


    /**
     * time is minutes since midnight; at 14:05 the current value is 14 * 60 + 5 = 845, so the
     * result is true for any time below 845.
     */
    public static boolean isCurrentTimeGreater(long time) {

        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        return ((hours * 60) + minutes) > time;

    }

    /**
     * getting current time in format "hh:mm a"
     *
     * @return current time
     */
    public static String getCurrentTime() {
        // Current local time on a 12-hour clock.
        SimpleDateFormat fmt = new SimpleDateFormat(TIME_FORMAT_FOR_LIST);
        Timestamp stamp = new Timestamp(System.currentTimeMillis());

        String dateToDisplay = null;
        try {
            dateToDisplay = fmt.format(stamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateToDisplay;
    }

    /**
     * getting current date with time in format "MM/dd/yyyy hh:mm:ss a"
     *
     * @return current date with time
     */
    public static String getDateWithTime() {
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_FROM_API);
        Timestamp stamp = new Timestamp(System.currentTimeMillis());

        String dateToDisplay = null;
        try {
            dateToDisplay = fmt.format(stamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateToDisplay;
    }

    /**
     * getting current date with time in format "MM/dd/yyyy hh:mm:ss a"
     *
     * @return current date with time
     */
    public static String getUTCDateWithTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FROM_API);
        // Formatted in UTC itself, so daylight saving in the device's zone plays no part.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();

        String dateString = null;
        Date date = c.getTime();

        long dateInMillis = date.getTime();

        try {
            dateString = sdf.format(dateInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Display date in variable format you can pass the date format in dateOutputFormat
     *
     * @param dateString
     * @param dateInputFormat
     * @param dateOutputFormat
     * @return
     */
    public String getFormattedDateFromTimeStamp(String dateString, String dateInputFormat, String dateOutputFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateInputFormat);

        Date date;
        String dateToDisplay = null;
        try {
            date = sdf.parse(dateString);

            // The parsed instant is shifted by the default zone's raw offset, which leaves out
            // daylight saving, and then formatted in that same zone. With a raw offset of +2
            // hours, an input of 10:00 displays as 12:00.
            TimeZone timeZone = TimeZone.getDefault();
            int timeZoneOffset = timeZone.getRawOffset();

            long dateInMillis = date.getTime();
            dateInMillis += timeZoneOffset;

            SimpleDateFormat displayFormat = new SimpleDateFormat(dateOutputFormat);
            dateToDisplay = displayFormat.format(dateInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateToDisplay;
    }

    /*
    * Provides the date string in MM/dd/yyyy format.
    * we increment month by +1 as the month count starts from zero.
    */
    public static String getDateString(int year, int month, int day) {
        // month arrives 0-based; for 2 (March) the result starts with 03/.
        month = month + 1;
        return  (month<10?"0"+month:month)+"/"+day+"/"+year;
    }

    /*
* Provides text representation of the day of the week based on the date passed.
* */
    public static String getDay(int year, int month, int day) {

        // Only date fields are set, so the current time of day stays but does not change
        // DAY_OF_WEEK.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.YEAR, year);

        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "Sunday";
            case Calendar.MONDAY:
                return "Monday";
            case Calendar.TUESDAY:
                return "Tuesday";
            case Calendar.WEDNESDAY:
                return "Wednesday";
            case Calendar.THURSDAY:
                return "Thursday";
            case Calendar.FRIDAY:
                return "Friday";
            case Calendar.SATURDAY:
                return "Saturday";
            default:
                return "Day";
        }
    }

    /*
* Provides text representation of the day of the week based on the date passed.
* */
    public static String getDay(String date) {
        String[] array = date.split("/");
        int month = Integer.valueOf(array[0]);
        int day = Integer.valueOf(array[1]);
        int year = Integer.valueOf(array[2]);
        // Converts the 1-based month to 0-based before delegating.
        --month;

        return getDay(year,month,day);
    }

    /*
    * returns the text format of the days of the week for a week
    */
    public static ArrayList<String> getDaysText(Calendar cal){

        // Reads the weekday and then adds a day, seven times, so the caller's Calendar ends one
        // week after where it started.
        ArrayList<String> daysStr = new ArrayList<>();

        for(int i=0; i<7;i++){
            daysStr.add(days[(cal.get(Calendar.DAY_OF_WEEK))-1]);
            cal.add(Calendar.DATE,1);
        }

        return daysStr;
    }

}
