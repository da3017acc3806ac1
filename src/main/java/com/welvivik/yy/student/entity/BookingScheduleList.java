/*
 * Describes one course slot that can be booked: its coach, place, date, start and end time and
 * duration, the subjects and vehicle models it is limited to, its prices and rates, how many
 * bookings it holds against its people limit, and audit fields for creation, update, import and
 * export. Every field sits behind a plain getter and setter with no validation, so no rule between
 * fields is enforced here. Dates, times and prices are strings whose format depends on the code
 * that fills them. The object is Serializable under a fixed version number.
 */
package com.welvivik.yy.student.entity;

import java.io.Serializable;

public class BookingScheduleList implements Serializable {

    /**
     * Kept at 1 so serialized instances stay readable across builds under standard Java
     * serialization as long as field types stay the same.
     */
    private static final long serialVersionUID = 1L;
    // 课程表id
    private int id;

    private String remark;
    // 教练ID
    private long coachId;

    private String coachName;
    // 预定总量
    private int bookedSum;

    private String photo;
    // 限制科目 多select
    private String subjectLimit;
    // 科目名称
    private String subjectName;

    // 限制车型 多select
    private String carModelLimit;
    // 限制车型组别
    private String carTypeLimit;
    // 限制人数
    private int peopleNumLimit;
    // 订单号
    private String scheduleNo;
    // 地点ID
    private int placeId;
    private String placeName;
    // 训练费率
    private int trainningRate;
    // 课程日期
    private String courseDate;
    // 课程时长
    private int courseDuration;
    // 课程状态 (0-未上架；1-上架；2-下架；)
    private int state;
    // 课程原价
    private String coursePrice;
    // 创建来源
    private int system;
    // 创建地址
    private String createAddress;
    // 创建人
    private String createUser;
    // 创建时间
    private String createTime;
    // 导出时间
    private String exportTime;
    // 导入时间
    private String importTime;
    // 删除标识 (0:正常;1:删除)
    private int isDel;
    // 监听费率
    private int listenningRate;
    // 计费模型
    private String priceModel;
    // 结束时间
    private String endTime;
    // 开始时间
    private String startTime;
    // 更新地址
    private String updateAddress;
    // 更新时间
    private String updateTime;
    // 更新人
    private String updateUser;
    // 学校ID
    private long schoolId;
    // 教授年龄限制(0不接待，1教数据限制，2兼容)
    private int teachAge;

    /**
     * Stored separately from gradeNum and no average is derived here; dividing the two ints
     * directly truncates, so 45 / 10 yields 4.
     */
    private int gradeScore;

    private int gradeNum;

    /**
     * Kept as a string like coursePrice, so the two prices are never compared or converted here.
     */
    private String strategyPrice;

    public String getStrategyPrice() {
        return strategyPrice;
    }

    public void setStrategyPrice(String strategyPrice) {
        this.strategyPrice = strategyPrice;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getTeachAge() {
        return teachAge;
    }

    public void setTeachAge(int teachAge) {
        this.teachAge = teachAge;
    }

    public int getGradeScore() {
        return gradeScore;
    }

    public void setGradeScore(int gradeScore) {
        this.gradeScore = gradeScore;
    }

    public int getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(int gradeNum) {
        this.gradeNum = gradeNum;
    }

    /**
     * Static and returns the literal 1 instead of reading serialVersionUID, so the two values
     * match only while the field stays 1L.
     */
    public static long getSerialversionuid() {
        return 1;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Nothing ties this to peopleNumLimit: a count of 12 against a limit of 10 is stored as given.
     */
    public int getBookedSum() {
        return bookedSum;
    }

    public void setBookedSum(int bookedSum) {
        this.bookedSum = bookedSum;
    }

    /**
     * Per the field comment several selections share this one string; splitting and joining them
     * is left to callers, and null comes back if nothing was set.
     */
    public String getCarModelLimit() {
        return carModelLimit;
    }

    public void setCarModelLimit(String carModelLimit) {
        this.carModelLimit = carModelLimit;
    }

    public String getCarTypeLimit() {
        return carTypeLimit;
    }

    public void setCarTypeLimit(String carTypeLimit) {
        this.carTypeLimit = carTypeLimit;
    }

    public long getCoachId() {
        return coachId;
    }

    public void setCoachId(long coachId) {
        this.coachId = coachId;
    }

    public String getCourseDate() {
        return courseDate;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    /**
     * A plain int with no unit fixed in this code; it reads 0 until set.
     */
    public int getCourseDuration() {
        return courseDuration;
    }

    public void setCourseDuration(int courseDuration) {
        this.courseDuration = courseDuration;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCreateAddress() {
        return createAddress;
    }

    public void setCreateAddress(String createAddress) {
        this.createAddress = createAddress;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExportTime() {
        return exportTime;
    }

    public void setExportTime(String exportTime) {
        this.exportTime = exportTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImportTime() {
        return importTime;
    }

    public void setImportTime(String importTime) {
        this.importTime = importTime;
    }

    /**
     * Defaults to 0, which the field comment defines as not deleted, so a new instance counts as
     * live until 1 is set.
     */
    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    /**
     * Both rates are whole ints, so a fractional rate cannot be stored without being rounded or
     * scaled by the caller first.
     */
    public int getListenningRate() {
        return listenningRate;
    }

    public void setListenningRate(int listenningRate) {
        this.listenningRate = listenningRate;
    }

    public int getPeopleNumLimit() {
        return peopleNumLimit;
    }

    public void setPeopleNumLimit(int peopleNumLimit) {
        this.peopleNumLimit = peopleNumLimit;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getPriceModel() {
        return priceModel;
    }

    public void setPriceModel(String priceModel) {
        this.priceModel = priceModel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScheduleNo() {
        return scheduleNo;
    }

    public void setScheduleNo(String scheduleNo) {
        this.scheduleNo = scheduleNo;
    }

    /**
     * Held as long here, while placeId is an int, so the two ids have different ranges.
     */
    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Defaults to 0, listed as not yet on sale; the setter accepts any int, including values
     * outside 0 to 2.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSubjectLimit() {
        return subjectLimit;
    }

    public void setSubjectLimit(String subjectLimit) {
        this.subjectLimit = subjectLimit;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getTrainningRate() {
        return trainningRate;
    }

    public void setTrainningRate(int trainningRate) {
        this.trainningRate = trainningRate;
    }

    public String getUpdateAddress() {
        return updateAddress;
    }

    public void setUpdateAddress(String updateAddress) {
        this.updateAddress = updateAddress;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

}
