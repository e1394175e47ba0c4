/*
 * Regex checks on user input: each returns false for null, and String.matches must match the whole
 * string, so the patterns need no anchors.
 */
package com.calbenor.uitl;

/**
 * 输入格式检查
 */
public class UtilFormatCheck {

	/** 手机号：1开头的11位数字 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 密码：6-16位字母或数字 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** 是否含有空白字符 */
	public static boolean inclusionBlank(String str) {
		return str != null && str.matches(".*\\s.*");
	}

	/** 是否全为数字 */
	public static boolean chechIsNumber(String str) {
		return str != null && str.matches("\\d+");
	}
}
