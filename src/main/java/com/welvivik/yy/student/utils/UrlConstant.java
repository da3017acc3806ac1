/*
 * Holds the server endpoints for the student app. The two page addresses are complete and used as
 * they stand. All the others are paths beginning with "/" that callers append to a server base;
 * for example, WXPayEntryActivity builds LoginActivity.SERVER_URL + PAY_URL_STRING. The fields are
 * public static and not final, so any code can reassign them at run time, and later requests then
 * use the new value.
 */
package com.welvivik.yy.student.utils;

public class UrlConstant {
	/**
	 * A complete address, not prefixed with the server base.
	 */
	public static String HOME_URL_STRING = "http://www.driving-school.example/yuyue/bayanAppHome.html";
	public static String MAP_URL_STRING = "http://www.driving-school.example/yuyue/bayanmap.html";
	/**
	 * From here on, each value is a relative path with a leading slash, so the base it is joined
	 * to should have no trailing slash or the result contains "//".
	 */
	public static String APPLOGIN_URL = "/app/appStudentLogin";
	public static String DATE_URL = "/app/findAppBookingScheduleListByTime";
	public static String COACH_URL = "/app/findAppBookingScheduleListByCoach";
	public static String COACH_BYNAME_URL = "/app/findAppBookingCoachByName";
	public static String CHANGEPWD_URL = "/app/modifyAppStudentPwd";
	public static String BOOKCOURSE_URL = "/app/saveAppBookingCourse";
	/**
	 * WXPayEntryActivity calls this path after a successful WeChat payment, sending bookId,
	 * orderNo, alipaySeller and wechatMchId.
	 */
	public static String PAY_URL_STRING = "/app/appStudentPayForBookingCourse";
	public static String SUGGEST_URL = "/app/saveAppStudentSuggestion";
	public static String Complain_SCHOOL_URL = "/app/saveAppStudentSchoolComplain";
	public static String GRADE_URL = "/app/saveAppStudentBookingGrade";
	public static String FINISH_URL = "/app/findStudentCompleteCourse";
	public static String FIND_SCHOOL_URL = "/app/findSchoolList";
	public static String APPOINT_URL = "/app/findStudentBookingCourse";
	public static String CANCEL_APPOINT_URL = "/app/cancelAppBookingCourse";
	public static String COMPLAINT_URL = "/app/saveAppStudentComplain";
	public static String UPDATE_URL_STRING = "/app/studentVersionUpdate";
	public static String TOKEN_URL_STRING = "/app/syncAppStudentToken";
	public static String MESSGE_URL_STRING = "/app/findEduNoticeListByStudent";
	public static String READ_MESSAGE_URL = "/app/studentReadEduNoticeList";
	public static String TOUSU_URL_STRING = "/app/findAppStudentComplainList";
	public static String YIJIAN_URL_STRING = "/app/seleteAppStudentSuggestion";
	public static String SATISFACTION_URL = "/app/saveAppStudentComplainSatisfaction";
	public static String FIND_SCHOOL_EVALUATE_URL = "/app/findAppStudentSchoolEvaluation";
	public static String SAVE_SCHOOL_EVALUATE_URL = "/app/saveAppStudentSchoolEvaluation";
	public static String STUDY_COURSE_STATUS_URL = "/app/findAppStudentExamAuditListById";
	//退出接口
	public static String EXIT_ACTIVITY_URL = "/app/appStudentLogout";
}
