/*
 * Holds one finished course booking: booking and schedule ids, coach, date and times, course,
 * plan, strategy and real prices, payment, complaint and breach flags, the course score and the
 * student's grade. It has the same fields as AppointList plus school_id, real_price, is_complain,
 * schedule_id and course_sum. Plain getters and setters copy values in and out unchecked, and the
 * object is Serializable under a fixed version number.
 */
package com.welvivik.yy.student.entity;

import java.io.Serializable;

public class FinishList implements Serializable {
    private static final long serialVersionUID = 1L;
    private int book_id;

    private String course_price;

    /**
     * Stored as a String here, while BookingScheduleList and ComplainList hold schoolId as a long;
     * copying between them takes an explicit conversion such as Long.parseLong, which throws
     * NumberFormatException on null or non-numeric text.
     */
    private String school_id;
    private String strategy_price;
    /**
     * Another string price beside course_price, plan_price and strategy_price; no relation between
     * them is computed or checked here.
     */
    private String real_price;
    private double score;
    /**
     * An int flag that reads 0 until set; nothing here links it to any ComplainList record.
     */
    private int is_complain;

    // 是否支付
    private int is_pay;

    // 排课Id
    private int schedule_id;
    // 课程总数量
    private int course_sum;
    // 限制科目
    private String subjectLimit;

    // 科目分类(增加背景色区分)
    private int subjectType;

    private String course_date;
    private String plan_price;
    private long coach_id;
    private String student_grade_result;
    private String end_time;
    private String coachPhoto;
    // 违约标识(0正常，1违约)
    private int breach_flag;
    private String start_time;
    // 分车版本(1单车版本；2分车版本)
    private int study_type;

    private String coachName;

    // 教授年龄限制(0不接待，1教数据限制，2兼容)
    private int teachAge;

    /**
     * A short only holds -32768 to 32767, so a caller must cast from int, and (short) 32768
     * becomes -32768 without any error.
     */
    private short student_grade_score;

    private String student_grade_content;

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getStrategy_price() {
        return strategy_price;
    }

    public void setStrategy_price(String strategy_price) {
        this.strategy_price = strategy_price;
    }

    public String getReal_price() {
        return real_price;
    }

    public void setReal_price(String real_price) {
        this.real_price = real_price;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getIs_complain() {
        return is_complain;
    }

    public void setIs_complain(int is_complain) {
        this.is_complain = is_complain;
    }

    public int getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(int schedule_id) {
        this.schedule_id = schedule_id;
    }

    /**
     * Reads 0 until set, and nothing here checks it against the schedule that schedule_id points
     * to.
     */
    public int getCourse_sum() {
        return course_sum;
    }

    public void setCourse_sum(int course_sum) {
        this.course_sum = course_sum;
    }

    public String getPlan_price() {
        return plan_price;
    }

    public void setPlan_price(String plan_price) {
        this.plan_price = plan_price;
    }

    public int getStudy_type() {
        return study_type;
    }

    /**
     * Only 1 and 2 are documented for this flag; an unset instance reads 0, which is neither.
     */
    public void setStudy_type(int study_type) {
        this.study_type = study_type;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * Reads 0 until set, which the field comment lists as not accepting students.
     */
    public int getTeachAge() {
        return teachAge;
    }

    public void setTeachAge(int teachAge) {
        this.teachAge = teachAge;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getCourse_price() {
        return course_price;
    }

    public void setCourse_price(String course_price) {
        this.course_price = course_price;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public String getSubjectLimit() {
        return subjectLimit;
    }

    public void setSubjectLimit(String subjectLimit) {
        this.subjectLimit = subjectLimit;
    }

    public String getCourse_date() {
        return course_date;
    }

    public void setCourse_date(String course_date) {
        this.course_date = course_date;
    }

    public long getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(long coach_id) {
        this.coach_id = coach_id;
    }

    public String getStudent_grade_result() {
        return student_grade_result;
    }

    public void setStudent_grade_result(String student_grade_result) {
        this.student_grade_result = student_grade_result;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCoachPhoto() {
        return coachPhoto;
    }

    public void setCoachPhoto(String coachPhoto) {
        this.coachPhoto = coachPhoto;
    }

    /**
     * Reads 0, the normal value in the field comment, until set; the setter stores any int as
     * given.
     */
    public int getBreach_flag() {
        return breach_flag;
    }

    public void setBreach_flag(int breach_flag) {
        this.breach_flag = breach_flag;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public short getStudent_grade_score() {
        return student_grade_score;
    }

    public void setStudent_grade_score(short student_grade_score) {
        this.student_grade_score = student_grade_score;
    }

    public String getStudent_grade_content() {
        return student_grade_content;
    }

    public void setStudent_grade_content(String student_grade_content) {
        this.student_grade_content = student_grade_content;
    }
}
