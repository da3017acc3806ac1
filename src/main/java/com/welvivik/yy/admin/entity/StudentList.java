/*
 * Plain data holder for one student row: the id, the certificate number, the car type applied for
 * and the student number, all strings. The constructor takes them in the order certificate number,
 * id, car type, student number, which differs from the field order, so callers must pass the
 * arguments in that order.
 */
package com.welvivik.yy.admin.entity;

public class StudentList {
	private String studentId;
	private String certificateNo;
	private String applyDriveCar;
	private String studentNo;
	
	public String getCertificateNo() {
		return certificateNo;
	}
	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}
	public String getApplyDriveCar() {
		return applyDriveCar;
	}
	
	public  StudentList(String certificateNo,String studentId,String applyDriveCar,String studentNo) {
		this.certificateNo = certificateNo;
		this.studentId = studentId;
		this.applyDriveCar = applyDriveCar;
		this.studentNo = studentNo;
	}
	
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public void setApplyDriveCar(String applyDriveCar) {
		this.applyDriveCar = applyDriveCar;
	}
	public String getStudentNo() {
		return studentNo;
	}
	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}
	
	
	

}
