/*
 * Converts LocalDateTime to and from "dd-MM-yyyy HH:mm:ss" text for Room, passing null through
 * unchanged.
 */
package com.cynonix.ramadanassistant.database;

import androidx.room.TypeConverter;

import com.cynonix.ramadanassistant.helper.DateTimeHelper;

import org.threeten.bp.LocalDateTime;

public class AppTypeConverters {

    /**
     * The DAO's range query cuts this text at fixed character positions, so changing the pattern
     * breaks getCurrentAndNext.
     */
    private static final String LOCAL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

    @TypeConverter
    public static LocalDateTime toDate(String dateString) {
        if (dateString == null) {
            return null;
        } else {
            return DateTimeHelper.parseStringToDate(dateString, LOCAL_DATE_TIME_FORMAT);
        }
    }

    @TypeConverter
    public static String fromDate(LocalDateTime date) {
        if (date == null) {
            return null;
        }
        return DateTimeHelper.formatDate(date, LOCAL_DATE_TIME_FORMAT);
    }

}
