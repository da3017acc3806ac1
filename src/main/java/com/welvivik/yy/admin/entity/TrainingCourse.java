/*
 * Immutable holder of one hours category with its study hours, start and end, all kept as the
 * strings given.
 */
package com.welvivik.yy.admin.entity;

/**
 * One row of a student's hours by category.
 */
public class TrainingCourse {
	private String hoursType;
	private String studyHours;
	private String startDate;
	private String endDate;

	public TrainingCourse(String hoursType, String studyHours, String startDate, String endDate) {
		this.hoursType = hoursType;
		this.studyHours = studyHours;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	public String getHoursType() {
		return hoursType;
	}
	public String getStudyHours() {
		return studyHours;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
}
