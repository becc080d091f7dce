/*
 * Carries the outcome of finding the current fast. It holds the next sehar or iftar moment to
 * count toward and which of the two it is. It also records whether that moment falls on the
 * following day, the fast it belongs to, and whether Ramzan has ended.
 */
package com.cynonix.ramadanassistant.asyncTask;

import com.cynonix.ramadanassistant.model.SingleFast;

import org.threeten.bp.LocalDateTime;

public class FastDayResult {
	private int entityId;
	private int fastNumber;
	private LocalDateTime time;
	private boolean seharTime;
	private boolean isNextDay;
	private SingleFast singleFast;
	private boolean isRamzanEnd;

	/**
	 * Package-level constructor for a time and its kind; the entity id, fast number and fast are
	 * set afterward through setters.
	 */
	FastDayResult(LocalDateTime dateTime, Boolean isSeharTime, Boolean isNextDay) {
		time = dateTime;
		seharTime = isSeharTime;
		this.isNextDay = isNextDay;
	}

	public FastDayResult(int entityId, int fastNumber, LocalDateTime time, boolean seharTime, boolean isNextDay, SingleFast singleFast, boolean isRamzanEnd) {
		this.entityId = entityId;
		this.fastNumber = fastNumber;
		this.time = time;
		this.seharTime = seharTime;
		this.isNextDay = isNextDay;
		this.singleFast = singleFast;
		this.isRamzanEnd = isRamzanEnd;
	}

	/**
	 * Leaves every field at its default, as used for an end result when no fast is stored at all.
	 */
	public FastDayResult() {
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getFastNumber() {
		return fastNumber;
	}

	public void setFastNumber(int fastNumber) {
		this.fastNumber = fastNumber;
	}

	public LocalDateTime getTime() {
		return time;
	}

	public void setTime(LocalDateTime time) {
		this.time = time;
	}

	public boolean isSeharTime() {
		return seharTime;
	}

	public void setSeharTime(boolean seharTime) {
		this.seharTime = seharTime;
	}

	public boolean isNextDay() {
		return isNextDay;
	}

	public void setNextDay(boolean nextDay) {
		isNextDay = nextDay;
	}

	public SingleFast getSingleFast() {
		return singleFast;
	}

	public void setSingleFast(SingleFast singleFast) {
		this.singleFast = singleFast;
	}

	public boolean isRamzanEnd() {
		return isRamzanEnd;
	}

	public void setRamzanEnd(boolean ramzanEnd) {
		isRamzanEnd = ramzanEnd;
	}
}
