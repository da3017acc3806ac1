/*
 * Holds a pass-through push message's title, content and custom content.
 */
package com.welvivik.yy.student.utils;

/**
 * 透传消息
 */
public class PushTextMessage {
	private String title;
	private String content;
	/**
	 * Starts as an empty CustomContent, so getCustomContent().getCmd() returns "" before any
	 * setter runs, unless null is set later.
	 */
	private CustomContent customContent = new CustomContent();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public CustomContent getCustomContent() {
		return customContent;
	}

	public void setCustomContent(CustomContent customContent) {
		this.customContent = customContent;
	}
}
