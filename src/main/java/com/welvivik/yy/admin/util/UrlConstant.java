/*
 * Relative endpoint paths for admin login, logout, student search, per-student training-hour
 * summary and per-student hour detail. Each starts with "/" and holds no host, so a server address
 * must be put in front.
 */
package com.welvivik.yy.admin.util;

public class UrlConstant {
	public static final String ADMIN_LOGIN="/app/appGovLogin";  //登录接口
	public static final String ADMIN_OUTLOGIN="/app/appGovLogout";  //退出登录
	public static final String FIND_STUDENT="/app/appFindStudentList";//根据学员信息查询学员列表页信息
	public static final String FIND_STUDENT_BYID="/app/appStudentTrainningSummary";//根据学员ID查询学员学时汇总信息
	public static final String FIND_STUDENT_DETAIL="/app/appFindTrainningHourList";//根据学员ID查询学员学时详细信息
}
