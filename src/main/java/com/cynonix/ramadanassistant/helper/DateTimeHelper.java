/*
 * Static helpers for creating, parsing, formatting and comparing ThreeTenBP LocalDateTime values,
 * and for moving them between UTC and the device's default zone. Zone conversions attach one zone
 * to the wall-clock value, shift to the other zone at the same instant and drop the zone again. It
 * also holds three ashra end dates in static fields shared by the whole process, which stay null
 * until their setters are called.
 */
package com.cynonix.ramadanassistant.helper;

import android.util.Log;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class DateTimeHelper {

    //Private Fields
    private static final String TAG = DateTimeHelper.class.getSimpleName();
    /**
     * Used wherever a stored value is treated as UTC wall-clock time.
     */
    private static final ZoneId UTC_ZONE_ID = ZoneId.of("UTC");
    /**
     * Static, so a value set once is seen by every caller until it is set again.
     */
    private static LocalDateTime firstAshraEndDate;
    private static LocalDateTime secondAshraEndDate;
    private static LocalDateTime thirdAshraEndDate;


    public static LocalDateTime getDateTimeNow() {
        return LocalDateTime.now();
    }

    public static LocalDateTime getUtcDateTimeNow() {
        Log.e("UTC : ", ZonedDateTime.now(UTC_ZONE_ID).toLocalDateTime().toString());
        return ZonedDateTime.now(UTC_ZONE_ID).toLocalDateTime();
    }

    /**
     * The offset is in seconds and may be negative, for example -60 gives one minute ago in local
     * time.
     */
    public static LocalDateTime getDateTimeNow(long seconds) {
        return LocalDateTime.now().plusSeconds(seconds);
    }

    public static LocalDateTime getUtcDateTimeNow(long seconds) {
        return ZonedDateTime.now(UTC_ZONE_ID).plusSeconds(seconds).toLocalDateTime();
    }

    /**
     * A null string returns null; a string that does not fit the pattern throws
     * DateTimeParseException.
     */
    public static LocalDateTime parseStringToDate(String dateStr, String format) {
        if (dateStr == null) {
            return null;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
        return LocalDateTime.parse(dateStr, formatter);
    }

    /**
     * Only a time is parsed, and today's local date is attached; "04:35" with "HH:mm" gives 04:35
     * today.
     */
    public static LocalDateTime parseStringToDateFromTime(String dateStr, String format) {
        if (dateStr == null) {
            return null;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format);
        return LocalTime.parse(dateStr, formatter).atDate(LocalDate.now());
    }

    public static LocalDateTime convertToDate(int year, int month, int day, int hour, int min, int second) {
        return LocalDateTime.of(year, month, day, hour, min, second);
    }

    public static LocalDateTime convertToDate(LocalDate date, int hour, int min, int second) {
        return LocalDateTime.of(date, LocalTime.of(hour, min, second));
    }

    public static String formatDate(LocalDateTime date, String format) {
        return date.format(DateTimeFormatter.ofPattern(format));
    }

    /**
     * The parsed value is read as UTC and shifted to the device zone; UTC 23:30 becomes 04:30 the
     * next day in a zone at UTC+5.
     */
    public static LocalDateTime toLocalDateTime(String dateTime, String format) {
        return LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(format))
                .atZone(UTC_ZONE_ID)
                .withZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    /**
     * Attaches today's date before the UTC-to-local shift, so the result can fall on yesterday or
     * tomorrow; a null string makes the helper return null and this call then throws
     * NullPointerException.
     */
    public static LocalDateTime toLocalTime(String dateTime, String format) {
        return parseStringToDateFromTime(dateTime, format)
                .atZone(UTC_ZONE_ID)
                .withZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    public static LocalDateTime toLocalDateTime(LocalDateTime dateTime) {
        return dateTime
                .atZone(UTC_ZONE_ID)
                .withZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    /**
     * Inverse of toLocalDateTime(LocalDateTime): local wall-clock time to UTC wall-clock time.
     */
    public static LocalDateTime toUtcDateTime(LocalDateTime dateTime) {
        return dateTime
                .atZone(ZoneId.systemDefault())
                .withZoneSameInstant(UTC_ZONE_ID)
                .toLocalDateTime();
    }

    /**
     * Counts whole units truncated toward zero and is negative when the end comes before the
     * start; 90 minutes apart gives 1 hour.
     */
    public static long differenceHoursBetweenTwoLocalDateTime(LocalDateTime startDate, LocalDateTime endDate) {
        return ChronoUnit.HOURS.between(startDate, endDate);
    }

    public static long differenceMinutesBetweenTwoLocalDateTime(LocalDateTime startDate, LocalDateTime endDate) {
        return ChronoUnit.MINUTES.between(startDate, endDate);
    }

    public static long differenceSecondsBetweenTwoLocalDateTime(LocalDateTime startDate, LocalDateTime endDate) {
        return ChronoUnit.SECONDS.between(startDate, endDate);
    }

    /**
     * Same UTC-to-local shift as toLocalDateTime(String, String), followed by formatting with the
     * output pattern.
     */
    public static String toLocalDateTimeFormatted(String dateTime, String inFormat, String outFormat) {
        LocalDateTime localDateTime = LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern(inFormat))
                .atZone(UTC_ZONE_ID)
                .withZoneSameInstant(ZoneId.systemDefault())
                .toLocalDateTime();
        return formatDate(localDateTime, outFormat);
    }

    public static LocalDateTime getFirstAshraEndDate() {
        return firstAshraEndDate;
    }

    public static void setFirstAshraEndDate(LocalDateTime firstAshraEndDate) {
        DateTimeHelper.firstAshraEndDate = firstAshraEndDate;
    }

    public static LocalDateTime getSecondAshraEndDate() {
        return secondAshraEndDate;
    }

    public static void setSecondAshraEndDate(LocalDateTime secondAshraEndDate) {
        DateTimeHelper.secondAshraEndDate = secondAshraEndDate;
    }

    public static LocalDateTime getThirdAshraEndDate() {
        return thirdAshraEndDate;
    }

    public static void setThirdAshraEndDate(LocalDateTime thirdAshraEndDate) {
        DateTimeHelper.thirdAshraEndDate = thirdAshraEndDate;
    }
}
