/*
 * Holds the relative request paths used by the coach app, each starting with "/app/". Callers
 * prefix them with a server base address, as LeftFragment does for its logout path with
 * LoginActivity.SERVER_URL.
 */
package com.welvivik.yy.coach.util;

/**
 * Every member is a public static final String initialised with a literal, so each is a
 * compile-time constant inlined into the classes that use it; changing a value requires
 * recompiling those classes.
 */
public class UrlConstant {
    /**
     * 请求连接：
     */
    //登录连接
    public static final String applogin_url = "/app/appCoachLogin";
    //同步cid
    public static final String coachToken_url = "/app/syncAppCoachToken";
    //正常备案上传
    public static final String upInloadUrl = "/app/saveBookingTrainningSignIn";
    //正常培训下班
    public static final String outUploadUrl = "/app/saveBookingTrainningSignInOut";
    //上班时断网重新上传
    public static final String upOutloadUrl = "/app/saveBookingTrainningSignOut";
    //修改密码
    public static final String passwordChangeUrl = "/app/modifyAppCoachPwd";
    //历史教学记录
    public static final String historyRecord_url = "/app/historyTeachingRecord";
    //统计的综合评分
    public static final String historyGrade_url = "/app/historyTeachingGrade";
    //注销登录
    public static final String outLogin_url="/app/appCoachLogout";
    //今日课程列表更新
    public static final String toDayCourseUrl = "/app/findAppCoachCurDayCourseList";
    //每周课程表更新
    public static final String timeTableUrl = "/app/findWeekScheduleList";
    //保存综合评分
    public static final String saveGrade_url = "/app/saveAppCoachBookingGrade";
    //版本更新
    public static final String versionUpdate_url = "/app/coachVersionUpdate";
    //记录培训终止的学员
    public static final String studentCompleteCourseUrl = "/app/coachFindStudentCompleteCourse";
    //教练意见建议
    public static final String coachSuggsetionUrl = "/app/saveAppCoachSuggestion";

    // 消息管理-获取教学通知（分页加载）
    public static final String noticeListUrl = "/app/findEduNoticeListByCoach";

    // 消息管理-忽略教学通知
    public static final String delNoticeListUrl = "/app/coachReadEduNoticeList";
}
