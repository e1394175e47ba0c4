/*
 * Record for one pushed notice, with plain getters and setters. It is Serializable, so it can be
 * put into an Intent extra or a Bundle.
 */
package com.calbenor.model;

import java.io.Serializable;

/**
 * 推送的通知消息
 */
public class NoticeMessageInfo implements Serializable {

    private int id;
    private int userId;
    private int category;
    private int targetId;
    private String msg;
    private String url;
    private int type;
    /**
     * Message time is stored as a long.
     */
    private long msgTime;
    /**
     * Read state is kept as an int, not a boolean.
     */
    private int isRead;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
