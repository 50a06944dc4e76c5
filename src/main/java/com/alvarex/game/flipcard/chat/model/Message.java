package com.alvarex.game.flipcard.chat.model;

import java.util.Date;

/**
 * One chat message under chat/chats/<room>; the database maps the fields through the getters and
 * setters, the time as its milliseconds.
 */
public class Message {

    private String sender;
    private String receiver;
    private String message;
    private Date time;
    private boolean seen;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
