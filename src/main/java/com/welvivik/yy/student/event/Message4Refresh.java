/*
 * Holds a show flag and a message text as a plain value object. Both public constructors chain
 * through the private no-argument one, and the one-argument form sets the message to an empty
 * string, so that path never leaves it null.
 */
package com.welvivik.yy.student.event;

/**
 * 消息通知
 */
public class Message4Refresh {
    private boolean show;
    private String messsage;

    private Message4Refresh(){}

    public Message4Refresh(boolean show){
        this();
        this.show = show;
        this.messsage = "";
    }


    public Message4Refresh(boolean show, String messsage){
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
