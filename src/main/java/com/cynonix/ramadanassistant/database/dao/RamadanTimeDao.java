/*
 * Room queries over ramadan_time: bulk listing, counts, inserts and updates, lookups of rows for
 * one type, country and city, and alarm bookkeeping through the alarm_set flag. AppTypeConverters
 * turns LocalDateTime arguments into "dd-MM-yyyy HH:mm:ss" text before comparison, so
 * gregorian_date must be stored in that same text form. Parameter order differs between methods
 * (country, city, type versus type, country, city), so callers must follow each signature.
 */
package com.cynonix.ramadanassistant.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;

import java.util.List;

import org.threeten.bp.LocalDateTime;

@Dao
public interface RamadanTimeDao {

    @Query("SELECT * FROM ramadan_time ORDER BY id ASC")
    List<RamadanTimeEntity> getAll();

    @Query("DELETE FROM ramadan_time")
    void deleteAll();

    @Insert
    void insert(RamadanTimeEntity ramadanTimeEntity);

    @Insert
    void insert(List<RamadanTimeEntity> ramadanTimeEntity);

    @Update
    void update(RamadanTimeEntity ramadanTimeEntity);

    @Update
    void update(List<RamadanTimeEntity> ramadanTimeEntities);

    /**
     * Returns at most 30 rows with no ORDER BY, so their order is whatever SQLite yields.
     */
    @Query("SELECT * FROM ramadan_time WHERE type=:type AND country=:country AND city=:city LIMIT 30")
    List<RamadanTimeEntity> getAll(String country, String city, String type);

    /**
     * Matches gregorian_date exactly as text, so the time of day in date must equal the stored one
     * to the second.
     */
    @Query("SELECT * FROM ramadan_time WHERE type=:type AND country=:country AND city=:city AND gregorian_date=:date LIMIT 1")
    RamadanTimeEntity getSingle(String country, String city, String type, LocalDateTime date);

    /**
     * Returns the matching row with the smallest fast_number, or null when no row matches.
     */
    @Query("SELECT * FROM ramadan_time WHERE type=:type AND country=:country AND city=:city ORDER BY fast_number ASC LIMIT 1")
    RamadanTimeEntity getFirst(String country, String city, String type);

    /**
     * Both bounds are inclusive. The converted "dd-MM-yyyy HH:mm:ss" text is rearranged to year,
     * month, day and time, so the text compares in calendar order. At most two rows are returned,
     * in id order.
     */
    @Query("SELECT * FROM ramadan_time WHERE type=:type AND country=:country AND city=:city " +
            "AND (substr(gregorian_date,7,4)||substr(gregorian_date,4,2)||substr(gregorian_date,1,2)||substr(gregorian_date,11) " +
            ">= substr(:startTime,7,4)||substr(:startTime,4,2)||substr(:startTime,1,2)||substr(:startTime,11) " +
            "AND substr(gregorian_date,7,4)||substr(gregorian_date,4,2)||substr(gregorian_date,1,2)||substr(gregorian_date,11) " +
            "<= substr(:endTime,7,4)||substr(:endTime,4,2)||substr(:endTime,1,2)||substr(:endTime,11)) ORDER BY id ASC LIMIT 2")
    List<RamadanTimeEntity> getCurrentAndNext(String type, String country, String city,
                                              LocalDateTime startTime, LocalDateTime endTime);

    /**
     * Room binds the boolean as 1 or 0, which is the value getAllAlarms filters on.
     */
    @Query("UPDATE ramadan_time SET alarm_set=:isEnabled WHERE id=:recordId")
    void updateAlarmStatus(int recordId, boolean isEnabled);

    @Query("Select * from ramadan_time where alarm_set = 1")
    List<RamadanTimeEntity> getAllAlarms();

    @Query("SELECT COUNT(*) FROM ramadan_time")
    int getCount();

    @Query("SELECT COUNT(*) FROM ramadan_time WHERE country=:country AND city=:city")
    int getCount(String country, String city);
}
