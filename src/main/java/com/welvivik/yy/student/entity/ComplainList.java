/*
 * Carries one complaint record: who filed it and against whom, the order, coach and school it
 * concerns, its type, channel, handling state and outcome, the follow-up satisfaction, and a
 * delete flag. Fields are plain values behind getters and setters with no validation, and all
 * times are strings. The object is Serializable under a fixed version number.
 */
package com.welvivik.yy.student.entity;

import java.io.Serializable;

public class ComplainList implements Serializable {

    /**
     * Kept at 1 so serialized records stay readable as long as field types are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int bookId;// 订单ID
    private String cityCode;// 城市编码
    private long coachId;// 教练ID
    private String complainContent;// 投诉内容
    private int complainId;// 自增主键
    private long complainPeopleId;// 投诉人ID
    private int complainPeopleType;// 被投诉人身份(1.教练2.学校)
    private int complainState;// 投诉处理状态(0.受理中。1.已处理)
    private String complainTime;// 投诉时间
    private int complainType;// 投诉类型(1.时间节点投诉 2.安全投诉 3.其他)
    private int complainWay;// 投诉接收方式(1.客户中心记录投诉 2.其他)
    private String disposition;// 处理结果
    private String evaluateTime;// 回访时间
    private String handleTime;// 处理时间
    private String handler;// 处理人
    private int isDel;// 是否删除(0.未删除 1.已删除)
    private int satisfaction;// 对处理结果满意度(1.满意 0.不满意 2.未获取到满意度)
    private long schoolId;// 学校ID

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public long getCoachId() {
        return coachId;
    }

    public void setCoachId(long coachId) {
        this.coachId = coachId;
    }

    public String getComplainContent() {
        return complainContent;
    }

    public void setComplainContent(String complainContent) {
        this.complainContent = complainContent;
    }

    public int getComplainId() {
        return complainId;
    }

    /**
     * The field comment calls this an auto-increment key, but here it is an ordinary setter that
     * stores any int, and it reads 0 until set.
     */
    public void setComplainId(int complainId) {
        this.complainId = complainId;
    }

    public long getComplainPeopleId() {
        return complainPeopleId;
    }

    public void setComplainPeopleId(long complainPeopleId) {
        this.complainPeopleId = complainPeopleId;
    }

    /**
     * Per its field comment this is the role of the party complained about, 1 for coach and 2 for
     * school; unset it reads 0, which matches neither.
     */
    public int getComplainPeopleType() {
        return complainPeopleType;
    }

    public void setComplainPeopleType(int complainPeopleType) {
        this.complainPeopleType = complainPeopleType;
    }

    /**
     * A fresh instance reads 0, which the field comment defines as in progress, so a record counts
     * as handled only after 1 is set.
     */
    public int getComplainState() {
        return complainState;
    }

    public void setComplainState(int complainState) {
        this.complainState = complainState;
    }

    public String getComplainTime() {
        return complainTime;
    }

    public void setComplainTime(String complainTime) {
        this.complainTime = complainTime;
    }

    public int getComplainType() {
        return complainType;
    }

    public void setComplainType(int complainType) {
        this.complainType = complainType;
    }

    public int getComplainWay() {
        return complainWay;
    }

    public void setComplainWay(int complainWay) {
        this.complainWay = complainWay;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(String evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * Defaults to 0, meaning not deleted, so a new record is live until 1 is set.
     */
    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    /**
     * Unset reads 0, which the field comment maps to dissatisfied rather than to 2 for no answer,
     * so a record with no known answer reads as dissatisfied unless 2 is set.
     */
    public int getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

}
