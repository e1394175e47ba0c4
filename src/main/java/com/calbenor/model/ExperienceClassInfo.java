package com.calbenor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Experience class order; content starts as an empty list.
 */
public class ExperienceClassInfo {
    public int orderId;//订单id
    public int type;//订单类型 0-休息 1-体验课
    public String mobile;//手机号
    public String title;//标题
    public String time;//时间
    public int status;//订单状态 1-已上课 4待分配
    public List<ExperienceContent> content = new ArrayList<ExperienceContent>();
    public class ExperienceContent{
        public String content;//内容
    }
}
