package com.welvivik.yy.coach.activity;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.coach.util.UrlConstant;
import com.welvivik.yy.student.activity.setting.ChangePwdActivity;

/**
 * The coach's password change: the student's screen, sent to the coach's url.
 */
public class PasswordChangeActivity extends ChangePwdActivity {

	@Override
	protected String changeUrl() {
		return LoginActivity.SERVER_URL + UrlConstant.passwordChangeUrl;
	}
}
