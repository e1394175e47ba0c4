/*
 * Caps an unread message count at 99 before it is shown.
 */
package com.calbenor.im.reminder;

/**
 * 消息提醒相关设置
 */

public class ReminderSettings {

    public static final int MAX_UNREAD_SHOW_NUMBER = 99;

    public static int unreadMessageShowRule(int unread) {
        // For example, 150 becomes 99 and 5 stays 5.
        return Math.min(MAX_UNREAD_SHOW_NUMBER, unread);
    }
}
