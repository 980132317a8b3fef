package com.telmelio.honeycombtimer.provider;

import com.telmelio.honeycombtimer.publicfunction.EnumManager;

/**
 * One timer's row in the AlarmInfos table. Times are in seconds since the epoch, lengths in
 * seconds.
 */
public class AlarmInfo {

	private int id;
	private int labelNo;
	private EnumManager.TimerCategory timerCategory = EnumManager.TimerCategory.TIMER;
	private EnumManager.Category category = EnumManager.Category.TIMER;
	private String iconUri;
	private String iconRealPath;
	private int labelColor = -1;
	private String message;
	private String timerDescription;
	private String ringtoneUri;
	private EnumManager.AlarmStatus alarmStatus;
	private int totalTime;
	private int remainTime;
	private long lastUsedTime;
	private long predictEndTime;
	private long planedEndTime;

	public AlarmInfo() {
		super();
	}

	public AlarmInfo(int id, EnumManager.AlarmStatus alarmStatus, long lastUsedTime, long predictEndTime,
			long planedEndTime) {
		super();
		this.id = id;
		this.alarmStatus = alarmStatus;
		this.lastUsedTime = lastUsedTime;
		this.predictEndTime = predictEndTime;
		this.planedEndTime = planedEndTime;
	}

	public AlarmInfo(int id, int remainTime, long lastUsedTime, EnumManager.AlarmStatus alarmStatus) {
		super();
		this.id = id;
		this.remainTime = remainTime;
		this.lastUsedTime = lastUsedTime;
		this.alarmStatus = alarmStatus;
	}

	public AlarmInfo(int id, int labelNo, EnumManager.TimerCategory timerCategory, EnumManager.Category category,
			String iconUri, String iconRealPath, int labelColor, String message, String timerDescription,
			String ringtoneUri, EnumManager.AlarmStatus alarmStatus, int totalTime, int remainTime,
			long lastUsedTime, long predictEndTime, long planedEndTime) {
		super();
		this.id = id;
		this.labelNo = labelNo;
		this.timerCategory = timerCategory;
		this.category = category;
		this.iconUri = iconUri;
		this.iconRealPath = iconRealPath;
		this.labelColor = labelColor;
		this.message = message;
		this.timerDescription = timerDescription;
		this.ringtoneUri = ringtoneUri;
		this.alarmStatus = alarmStatus;
		this.totalTime = totalTime;
		this.remainTime = remainTime;
		this.lastUsedTime = lastUsedTime;
		this.predictEndTime = predictEndTime;
		this.planedEndTime = planedEndTime;
	}

	public int getID() {
		return id;
	}
	public void setID(int id) {
		this.id = id;
	}
	public int getLabelNo() {
		return labelNo;
	}
	public EnumManager.TimerCategory getTimerCategory() {
		return timerCategory;
	}
	public EnumManager.Category getCategory() {
		return category;
	}
	public void setCategory(EnumManager.Category category) {
		this.category = category;
	}
	public String getIconUri() {
		return iconUri;
	}
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
	public String getIconRealPath() {
		return iconRealPath;
	}
	public void setIconRealPath(String iconRealPath) {
		this.iconRealPath = iconRealPath;
	}
	public int getLabelColor() {
		return labelColor;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTimerDescription() {
		return timerDescription;
	}
	public String getRingtoneUri() {
		return ringtoneUri;
	}
	public EnumManager.AlarmStatus getAlarmStatus() {
		return alarmStatus;
	}
	public void setAlarmStatus(EnumManager.AlarmStatus alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public int getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	public int getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}
	public long getLastUsedTime() {
		return lastUsedTime;
	}
	public void setLastUsedTime(long lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}
	public long getPredictEndTime() {
		return predictEndTime;
	}
	public void setPredictEndTime(long predictEndTime) {
		this.predictEndTime = predictEndTime;
	}
	public long getPlanedEndTime() {
		return planedEndTime;
	}
	public void setPlanedEndTime(long planedEndTime) {
		this.planedEndTime = planedEndTime;
	}
}
