/*
 * Holds one notice's id, title, content and send time. It is Serializable with a fixed
 * serialVersionUID, so the stream version is not recomputed when the class changes.
 */
package com.welvivik.yy.student.entity;

import java.io.Serializable;

/**
 * 通知消息（驾校消息和系统消息）
 */
public class SchoolList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String notice_title;
	private String notice_content;
	private String send_time;

	public int getId() {
		return id;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public String getSend_time() {
		return send_time;
	}
}
