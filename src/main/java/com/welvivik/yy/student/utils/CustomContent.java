/*
 * Holds a push message's cmd string, which is empty rather than null by default.
 */
package com.welvivik.yy.student.utils;

/**
 * 推送消息的自定义内容
 */
public class CustomContent {
	private String cmd = "";

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
