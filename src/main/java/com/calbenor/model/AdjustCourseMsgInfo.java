/*
 * Holds two public fields: the notification text and the order it refers to.
 */
package com.calbenor.model;

/**
 * 云信推送调课通知信息
 */

public class AdjustCourseMsgInfo {
    public String content;
    public int orderId;
}
