package com.calbenor.im.reminder;

/**
 * 未读消息提醒的 ID 区间描述
 */

public class ReminderId {

    /**
     * 无效的 id
     */
    public static final int INVALID = -1;

    /**
     * 会话列表 item 的未读提醒 id
     */
    public static final int SESSION = 0;

    /**
     * 联系人列表 item 的未读提醒 id
     */
    public static final int CONTACT = 1;
}
