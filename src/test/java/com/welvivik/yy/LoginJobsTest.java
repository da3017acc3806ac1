package com.welvivik.yy;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.welvivik.yy.student.activity.MainActivity;

public class LoginJobsTest extends AppTestBase {

	@Test
	public void studentLoginOpensMainWithDataSaved() {
		Intent next = login(0, "zhangsan", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("Flag", -1));
		SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
		assertEquals("123456", info.getString("password", ""));
		assertEquals("1001", info.getString("studentId", ""));
	}
}
