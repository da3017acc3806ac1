/*
 * Holds one bookable day's date string and weekday, read through getters only.
 */
package com.welvivik.yy.student.entity;

/**
 * 可预约日期：date格式为dd/MM/yy，week为星期
 */
public class DayList {
	private String date;
	private String week;

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}
}
