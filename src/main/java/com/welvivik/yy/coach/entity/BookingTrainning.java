/*
 * A serializable record of one booked training session. It holds identifiers for the booking,
 * schedule, training and student, the sign-in and sign-out details (type, time, address, photo)
 * and an int state. It has only constructors, getters and setters; nothing here validates or
 * converts values.
 */
package com.welvivik.yy.coach.entity;

import java.io.Serializable;

public class BookingTrainning implements Serializable{
	/**
	 * A fixed id stops Java serialization from computing one from the class shape. A stream
	 * written before a field change can then still be matched to this class.
	 */
	private static final long serialVersionUID = 1L;
/**
 * bookId and studentId are not set by either constructor; they stay null until their setters are
 * called.
 */
private Long bookId;
    private String trainningNo;
    private Long scheduleId;
    private String studentId;
    private String trainSource;
    /**
     * The boxed Byte lets the sign-in and sign-out types be null, unlike state, which is a
     * primitive.
     */
    private Byte signInType;
    private String signInTime;
    private String signInAddress;
    private String signInPhoto;
    private Byte signOutType;
    private String signOutTime;
    private String signOutAddress;
    private String signOutPhoto;
    /**
     * The field initializer runs before either constructor body, so every new instance starts with
     * state 0.
     */
    private int state=0;

    public BookingTrainning(){}
   
	/**
	 * Takes scheduleId before trainningNo, which differs from the field order. Callers must match
	 * this argument order, since both neighbours of several String parameters are also Strings.
	 */
	public BookingTrainning(Long scheduleId, String trainningNo, String trainSource, Byte signInType, String signInTime, String signInAddress,String signInPhoto,Byte signOutType, String signOutTime, 
			String signOutAddress,String signOutPhoto) {
		super();
		this.scheduleId = scheduleId;
		this.trainningNo = trainningNo;
		this.trainSource = trainSource;
		this.signInType = signInType;
		this.signInTime = signInTime;
		this.signInAddress = signInAddress;
		this.signInPhoto=signInPhoto;
		this.signOutType = signOutType;
		this.signOutTime = signOutTime;
		this.signOutAddress = signOutAddress;
		this.signOutPhoto=signOutPhoto;
	}

	public Long getBookId() {
		return bookId;
	}
	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}
	public Long getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getTrainningNo() {
		return trainningNo;
	}
	public void setTrainningNo(String trainningNo) {
		this.trainningNo = trainningNo;
	}
	public String getTrainSource() {
		return trainSource;
	}
	public void setTrainSource(String trainSource) {
		this.trainSource = trainSource;
	}
	public Byte getSignInType() {
		return signInType;
	}
	public void setSignInType(Byte signInType) {
		this.signInType = signInType;
	}
	public String getSignInTime() {
		return signInTime;
	}
	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}
	public String getSignInAddress() {
		return signInAddress;
	}
	public void setSignInAddress(String signInAddress) {
		this.signInAddress = signInAddress;
	}
	public String getSignInPhoto() {
		return signInPhoto;
	}
	public void setSignInPhoto(String signInPhoto) {
		this.signInPhoto = signInPhoto;
	}
	public Byte getSignOutType() {
		return signOutType;
	}
	public void setSignOutType(Byte signOutType) {
		this.signOutType = signOutType;
	}
	public String getSignOutTime() {
		return signOutTime;
	}
	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}
	public String getSignOutAddress() {
		return signOutAddress;
	}
	public void setSignOutAddress(String signOutAddress) {
		this.signOutAddress = signOutAddress;
	}
	public String getSignOutPhoto() {
		return signOutPhoto;
	}
	public void setSignOutPhoto(String signOutPhoto) {
		this.signOutPhoto = signOutPhoto;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
    
    
}
