/*
 * Singleton that keeps unread counts per reminder id in a SparseIntArray.
 */
package com.calbenor.im.reminder;

import android.util.SparseIntArray;

/**
 * 未读消息提醒：各提醒项（ReminderId）的未读数，按 ReminderSettings 的规则计
 */
public class ReminderManager {

    private static ReminderManager instance;

    private final SparseIntArray unreadNums = new SparseIntArray();

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /** 会话列表的未读数 */
    public void updateSessionUnreadNum(int unreadNum) {
        // Stores, under the SESSION id, the value that ReminderSettings.unreadMessageShowRule
        // returns for the raw count, replacing the previous value.
        unreadNums.put(ReminderId.SESSION, ReminderSettings.unreadMessageShowRule(unreadNum));
    }
}
