/*
 * Holds a trial order's validity text, status, title and level, plus rows of subtitle and content.
 */
package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 体验课订单
 */

public class OrderInfo {
    public String validit;  //是否有效期内
    public int status;
    public String title;
    public int level;
    public List<OrderItemInfo> contentList = new ArrayList<OrderInfo.OrderItemInfo>();

    /**
     * This is a non-static inner class, so code must create rows through an instance, as in
     * order.new OrderItemInfo().
     */
    public class OrderItemInfo {
        public String subtitle;
        public String content;
    }
}
