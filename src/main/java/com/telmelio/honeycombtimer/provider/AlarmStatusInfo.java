package com.telmelio.honeycombtimer.provider;

import com.telmelio.honeycombtimer.publicfunction.EnumManager;

import java.util.Date;

/**
 * One timer's state in memory: its status, when the current count started and ends, the seconds
 * it had left at that start, and its label.
 */
public class AlarmStatusInfo {

	private int id;
	private EnumManager.AlarmStatus alarmStatus;
	private Date startTime;
	private Date endTime;
	private int remainTotalSeconds;
	private String msg;

	public AlarmStatusInfo(int id, EnumManager.AlarmStatus alarmStatus, long startMillis, long endMillis,
			int remainTotalSeconds, String msg) {
		this(id, alarmStatus, new Date(startMillis), remainTotalSeconds, msg);
		this.endTime = new Date(endMillis);
	}

	public AlarmStatusInfo(int id, EnumManager.AlarmStatus alarmStatus, Date startTime, int remainTotalSeconds,
			String msg) {
		super();
		this.id = id;
		this.alarmStatus = alarmStatus;
		this.startTime = startTime;
		this.endTime = new Date(startTime.getTime() + remainTotalSeconds * 1000L);
		this.remainTotalSeconds = remainTotalSeconds;
		this.msg = msg;
	}

	public int getID() {
		return id;
	}
	public EnumManager.AlarmStatus getAlarmStatus() {
		return alarmStatus;
	}
	public void setAlarmStatus(EnumManager.AlarmStatus alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public int getRemainTotalSeconds() {
		return remainTotalSeconds;
	}
	public void setRemainTotalSeconds(int remainTotalSeconds) {
		this.remainTotalSeconds = remainTotalSeconds;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
