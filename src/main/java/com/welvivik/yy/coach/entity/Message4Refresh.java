/*
 * Carries a show flag and a message text. The private no-argument constructor leaves only the
 * public forms open to callers, and the one-argument form sets the message to an empty string.
 */
package com.welvivik.yy.coach.entity;

public class Message4Refresh {
	private boolean show;
	private String messsage;
	private Message4Refresh(){
	
	};
	public Message4Refresh(boolean show){
     this();
     this.show = show;
     this.messsage = "";
	}
	public Message4Refresh(boolean show,String messsage){
		this();
		this.show = show;
		this.messsage = messsage;
	}
	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public String getMesssage() {
		return messsage;
	}
	public void setMesssage(String messsage) {
		this.messsage = messsage;
	}
	
}
