/*
 * Holds one timer log entry: which timer it belongs to, its icon URI, category, label and label
 * colour, the status and timestamp at start and at end, and the planned, snooze and dismiss
 * durations. Every field has a getter and setter with no checks or conversions. Both full
 * constructors fill every field through the setters, and they differ only in whether the entry's
 * own id is set.
 */
package com.telmelio.honeycombtimer.provider;

import com.telmelio.honeycombtimer.publicfunction.EnumManager;

import java.util.Date;

public class TimersLogInfo {

	/**
	 * Leaves id and all int fields at 0 and all references null; callers fill them through the
	 * setters.
	 */
	public TimersLogInfo() {
		super();
	}
	////Constructor
	public TimersLogInfo(String iconUri, int timerID, EnumManager.Category category,
			int labelColor, String timerLable, EnumManager.AlarmStatus startStatus,
			Date startTimestamp, EnumManager.AlarmStatus endStatus, Date endTimestamp,
			int plannedDuration, int snoozeDuration, int dismissDuration) {
		// Without an id argument, id keeps its default of 0 while every other field is set.
		super();
		setIconUri(iconUri);
		setTimerID(timerID);
		setCategory(category);
		setLabelColor(labelColor);
		setTimerLabel(timerLable);
		setStartStatus(startStatus);
		setStartTimestamp(startTimestamp);
		setEndStatus(endStatus);
		setEndTimestamp(endTimestamp);
		setPlannedDuration(plannedDuration);
		setSnoozeDuration(snoozeDuration);
		setDismissDuration(dismissDuration);
	}
	
	/**
	 * Same as the constructor above, but it sets id first.
	 */
	public TimersLogInfo(int id, String iconUri, int timerID, EnumManager.Category category,
			int labelColor, String timerLable, EnumManager.AlarmStatus startStatus,
			Date startTimestamp, EnumManager.AlarmStatus endStatus, Date endTimestamp,
			int plannedDuration, int snoozeDuration, int dismissDuration) {
		super();
		setId(id);
		setIconUri(iconUri);
		setTimerID(timerID);
		setCategory(category);
		setLabelColor(labelColor);
		setTimerLabel(timerLable);
		setStartStatus(startStatus);
		setStartTimestamp(startTimestamp);
		setEndStatus(endStatus);
		setEndTimestamp(endTimestamp);
		setPlannedDuration(plannedDuration);
		setSnoozeDuration(snoozeDuration);
		setDismissDuration(dismissDuration);
	}

	/**
	 * id and timerID are separate fields; both full constructors set timerID, but only this second
	 * constructor sets id.
	 */
	private int id;
	private String iconUri;
	private int timerID;
	private EnumManager.Category category;
	private int labelColor;
	private String timerLabel; 
	/**
	 * The Date fields hold whatever object is passed in, and the getters return that same object,
	 * so a caller changing it changes this entry too.
	 */
	private Date startTimestamp;
	private EnumManager.AlarmStatus startStatus;
	private Date endTimestamp;
	private EnumManager.AlarmStatus endStatus;
	private int snoozeDuration;
	private int dismissDuration;
	private int plannedDuration;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public EnumManager.Category getCategory() {
		return category;
	}
	public void setCategory(EnumManager.Category category) {
		this.category = category;
	}
	public int getLabelColor() {
		return labelColor;
	}
	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
	public String getIconUri() {
		return iconUri;
	}
	public void setTimerID(int timerID) {
		this.timerID = timerID;
	}
	public int getTimerID() {
		return timerID;
	}
	/**
	 * This field's getter is named getTimerLable.
	 */
	public void setTimerLabel(String timerLabel) {
		this.timerLabel = timerLabel;
	}
	public String getTimerLable() {
		return timerLabel;
	}
	public void setStartStatus(EnumManager.AlarmStatus startStatus) {
		this.startStatus = startStatus;
	}
	public EnumManager.AlarmStatus getStartStatus() {
		return startStatus;
	}
	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
	public Date getStartTimestamp() {
		return startTimestamp;
	}
	
	public void setEndStatus(EnumManager.AlarmStatus endStatus) {
		this.endStatus = endStatus;
	}
	public EnumManager.AlarmStatus getEndStatus() {
		return endStatus;
	}
	public void setEndTimestamp(Date endTimestamp) {
		this.endTimestamp = endTimestamp;
	}
	public Date getEndTimestamp() {
		return endTimestamp;
	}
	public void setPlannedDuration(int plannedDuration) {
		this.plannedDuration = plannedDuration;
	}
	public int getPlannedDuration() {
		return plannedDuration;
	}
	public void setSnoozeDuration(int snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}
	public int getSnoozeDuration() {
		return snoozeDuration;
	}
	public void setDismissDuration(int dismissDuration) {
		this.dismissDuration = dismissDuration;
	}
	public int getDismissDuration() {
		return dismissDuration;
	}

}
