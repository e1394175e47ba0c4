package com.calbenor.model;

import java.io.Serializable;

/**
 * 荣誉勋章
 */
public class MedalInfo implements Serializable{
	/**
	 * A fixed id keeps serialized medals compatible as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String icon;
    public String title;//勋章描述 规则 0全勤 1勋章 上课课时数上限 顾问打分领域 连续出席次数 老带新邀请未上课用户数 上课课时数
    public String instruction;//勋章说明
    public String count;//勋章领取数量
}
