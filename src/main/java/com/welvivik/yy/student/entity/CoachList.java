/*
 * Holds one bookable coach's id, photo, name, teaching years, grade score and grade count; the
 * fields are read through getters only, with no setters or constructor.
 */
package com.welvivik.yy.student.entity;

/**
 * 可预约教练
 */
public class CoachList {
	private long coachId;
	private String photo;
	private String coachName;
	private int teachAge;
	private int gradeScore;
	private int gradeNum;

	public long getCoachId() {
		return coachId;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCoachName() {
		return coachName;
	}

	public int getTeachAge() {
		return teachAge;
	}

	public int getGradeScore() {
		return gradeScore;
	}

	public int getGradeNum() {
		return gradeNum;
	}
}
