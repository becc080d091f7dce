/*
 * Room row of the ramadan_time table. Each field maps to a column, and Room reads and writes the
 * fields through these getters and setters.
 */
package com.cynonix.ramadanassistant.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.threeten.bp.LocalDateTime;

/**
 * One stored day of one fiqh's timings for a location. Sehr and iftar are kept as "HH:mm" text,
 * the day itself as the date at 00:00.
 */
@Entity(tableName = "ramadan_time")
public class RamadanTimeEntity {

    /**
     * Left at 0 on a new entity; with autoGenerate, Room treats 0 as unset and assigns the key on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * Fiqh name, "hanfia" or "jafria" in the tests. The calendar leaves out rows whose fiqh is not
     * the user's.
     */
    @NonNull
    private String type = "";

    @NonNull
    private String country = "";

    @NonNull
    private String city = "";

    /**
     * Time of day only, such as "04:30". The day itself comes from the gregorian_date column.
     */
    @NonNull
    @ColumnInfo(name = "sehar_time")
    private String seharTime = "";

    @NonNull
    @ColumnInfo(name = "iftar_time")
    private String iftarTime = "";

    /**
     * Unlike the text columns it has no initial value, so it must be set before insert. Room also
     * needs a type converter to store a LocalDateTime.
     */
    @NonNull
    @ColumnInfo(name = "gregorian_date")
    private LocalDateTime date;

    /**
     * The day's number within the fast, counted from 1 in the tests; the calendar shows it as
     * text, for example "2".
     */
    @ColumnInfo(name = "fast_number")
    private int fastNumber;

    /**
     * defaultValue puts 0 into the schema for rows inserted without this column. In Java, the
     * field starts as false.
     */
    @ColumnInfo(name = "alarm_set", defaultValue = "0")
    private boolean alarmSet;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    public void setCountry(@NonNull String country) {
        this.country = country;
    }

    @NonNull
    public String getCity() {
        return city;
    }

    public void setCity(@NonNull String city) {
        this.city = city;
    }

    @NonNull
    public String getSeharTime() {
        return seharTime;
    }

    public void setSeharTime(@NonNull String seharTime) {
        this.seharTime = seharTime;
    }

    @NonNull
    public String getIftarTime() {
        return iftarTime;
    }

    public void setIftarTime(@NonNull String iftarTime) {
        this.iftarTime = iftarTime;
    }

    @NonNull
    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(@NonNull LocalDateTime date) {
        this.date = date;
    }

    public int getFastNumber() {
        return fastNumber;
    }

    public void setFastNumber(int fastNumber) {
        this.fastNumber = fastNumber;
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(boolean alarmSet) {
        this.alarmSet = alarmSet;
    }
}
