/*
 * Holds one timer log row prepared for display: an id, a category, an image URI and several
 * preformatted text strings, set once by the constructor and returned unchanged by the getters.
 */
package com.telmelio.honeycombtimer.provider;

public class TimerLogShowInfo {
	
	/**
	 * The parameters come in a different order from the fields: uri is third and Label fourth, so
	 * callers must pass the URI before the label.
	 */
	public TimerLogShowInfo (int id, int category, String uri, String Label, String Dismiss, String TotalTime, String Snoozetime, String Tagtime){
		this.id					= id;
		this.category		= category;
		this.labelString			= Label;
		this.imageUriString 			= uri;
		this.dimisString 				= Dismiss;
		this.totalTimeString		= TotalTime;
		this.snoozeString			= Snoozetime;
		this.tagTimeString		= Tagtime;
	}
	
	
	private int id;
	private int category;
	private String imageUriString;
	private String dimisString;
	private String snoozeString;
	private String totalTimeString;
	private String tagTimeString;
	private String labelString;
	public int getID(){return id;}
	public int getCategoryID(){return category;}
	public String getUriString(){
		return imageUriString;
	}

	public String getLabelString(){
	return labelString;
}
	public String getDismissString(){
		return dimisString;
	}
	public String getTotalTimeString(){return totalTimeString;}
	public String getSnoozString(){return snoozeString;}
	public String getTagTimeString(){return tagTimeString;}
	
	
}
