/*
 * Mutable holder with only getters and setters and no logic. The calendar list uses the same type
 * for fast rows and for its extra header and footer rows.
 */
package com.cynonix.ramadanassistant.model;

import org.threeten.bp.LocalDateTime;

/**
 * One fast as the screens use it: sehr and iftar as date-times on the fast's date. The calendar
 * list also carries its header and footer rows, and today's mark, in this model.
 */
public class SingleFast {
    /**
     * The same kind of key as RamadanTimeEntity's id.
     */
    private int id;
    private String country;
    private String city;
    /**
     * Fiqh name, such as "hanfia"; the calendar footer shows it title-cased, as in "( Hanfia )".
     */
    private String type;
    private LocalDateTime date;
    /**
     * Counted from 1; the calendar row shows it as the fast's label.
     */
    private int fastNumber;
    /**
     * A full date-time rather than the entity's "HH:mm" text, so the time falls on the fast's own
     * date. The calendar shows it in 12-hour form, as in "04:30 AM".
     */
    private LocalDateTime seharTime;
    private LocalDateTime iftarTime;
    private boolean alarmSet;
    /**
     * Marks today's row. In the test, that row gets the circular_bg panel and a white card, while
     * other days get the gray panel and the alternate colour.
     */
    private boolean todayDate;
    /**
     * The header and footer flags mark the extra rows around the fasts. Three stored fasts make
     * five list items, with the footer at the last position.
     */
    private boolean header;
    private boolean footer;
    private String tag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }

    public int getFastNumber() {
        return fastNumber;
    }

    public void setFastNumber(int fastNumber) {
        this.fastNumber = fastNumber;
    }

    public LocalDateTime getSeharTime() {
        return seharTime;
    }

    public void setSeharTime(LocalDateTime seharTime) {
        this.seharTime = seharTime;
    }

    public LocalDateTime getIftarTime() {
        return iftarTime;
    }

    public void setIftarTime(LocalDateTime iftarTime) {
        this.iftarTime = iftarTime;
    }

    public boolean isAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(boolean alarmSet) {
        this.alarmSet = alarmSet;
    }

    public boolean isTodayDate() {
        return todayDate;
    }

    public void setTodayDate(boolean todayDate) {
        this.todayDate = todayDate;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isFooter() {
        return footer;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
