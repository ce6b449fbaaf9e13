/*
 * Converts between timestamp strings and epoch milliseconds using the formats AppController
 * supplies, and returns null instead of throwing when a string does not parse. It also tells
 * whether a moment falls on the current calendar day.
 */
package com.fendezo.supervisorapp.utils;

import java.util.Calendar;
import java.util.Date;

public class SupDateUtils {

    public static Long getDateInMilliseconds(String givenDate) {
        try {
            // Any failure, including a null or badly formed string, is logged and turned into
            // null, which is why the return type is a boxed Long.
            return AppController.getTimeStampFormat().parse(givenDate).getTime();
        } catch (Exception e) {
            SupLogger.log(e);
            return null;
        }
    }

    public static Long getOrderDateInMilliseconds(String givenDate) {
        try {
            return AppController.getFormatOfServerDate().parse(givenDate).getTime();
        } catch (Exception e) {
            SupLogger.log(e);
            return null;
        }
    }

    public static String convertMillisecondsToString(long millis) {
        try {
            Date date = new Date();
            date.setTime(millis);
            return AppController.getTimeStampFormat().format(date);
        } catch (Exception e) {
            SupLogger.log(e);
            return null;
        }
    }

    public static boolean isSameDay(long ms) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(ms);
        Calendar cal2 = Calendar.getInstance();
        // Compares year and day of year against now in the default time zone, so 23:59 yesterday
        // and 00:01 today count as different days.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
