/* Stand-in for the platform's date helpers. */
package com.meltavan.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" as a (java.sql) Date; null for blank text. */
    public static java.sql.Date str2Date(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String s = text.trim();
        try {
            return new java.sql.Date(new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** The date as yyyy-MM-dd; null for null. */
    public static String date2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    /** The date in the given SimpleDateFormat pattern; null for null. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date and time as yyyy-MM-dd HH:mm:ss; null for null. */
    public static String time2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** The last day of the month of the date (its time of day kept). */
    public static Date lastDayOfMonth(Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** Today as yyyy-MM-dd. */
    public static String now() {
        return date2Str(new Date());
    }

    /** The day before. */
    public static Date preDay(Date date) {
        return addDays(date, -1);
    }

    /** The day after. */
    public static Date nextDay(Date date) {
        return addDays(date, 1);
    }

    private static Date addDays(Date date, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.add(java.util.Calendar.DATE, days);
        return c.getTime();
    }

    /** Today's date (the system clock), at midnight. */
    public static Date today() {
        return java.sql.Date.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
}
