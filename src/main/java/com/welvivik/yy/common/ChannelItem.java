/*
 * Plain holder of a tab's id, name, order and selected flag; only the name can be read back.
 */
package com.welvivik.yy.common;

/**
 * One tab of a column strip.
 */
public class ChannelItem {
	private int id;
	private String name;
	private int orderId;
	private int selected;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
}
