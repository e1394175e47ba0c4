/*
 * Holds request parameter values and preference settings: verification code types and upload file
 * types as strings, notice type codes as ints, type tags for SharedPreferences values, and
 * preference key names. Verification and file types are separate sets whose values overlap, e.g.
 * "3" is both a phone change code and the teaching certificate type. Notice codes are not
 * contiguous: 10 to 14, 17 to 19, and 24.
 */
package com.calbenor.constants;

public class ConstantsParams {

    /**
     * 验证码类型 1 注册
     */
    public static final String VALIDATION_CODE_FOR_REGISTER = "1";

    /**
     * 验证码类型 2 找回密码
     */
    public static final String VALIDATION_CODE_FOR_FORGOT_PW = "2";

    /**
     * 验证码类型 3 修改手机号
     */
    public static final String VALIDATION_CODE_FOR_MODIFY_PHONE = "3";

    /**
     * 教学证 3
     */
    public static final String TEACHING_CERTIFICATE = "3";

    /**
     * 学历证 4
     */
    public static final String DEGREE_CERTIFICATE = "4";

    /**
     * 护照 2
     */
    public static final String PASSPORT = "2";

    /**
     * 头像 1
     */
    public static final String HEAD_PORTRAIT = "1";

    /**
     * 声音 5
     */
    public static final String VOICE = "5";

    /**
     * 课程开始
     */
    public static final int NOTICE_CLASS_BEGIN = 11;
    /**
     * 体验班开课
     */
    public static final int NOTICE_EXPERIENCE_CLASS = 10;
    /**
     * 体验班结课
     */
    public static final int NOTICE_EXPERIENCE_CLASS_FINISH = 12;
    /**
     * 正式课结课
     */
    public static final int NOTICE_LESSON_FINISH = 13;
    /**
     * 您的课程需要调整
     */
    public static final int NOTICE_ADJUST_COURSE = 24;
    /**
     * 您的老师对上次课的某某做了评价
     */
    public static final int NOTICE_COMMENT_NOTICE = 14;
    /**
     * 您的学习报告已经准备好,请点击查看
     */
    public static final int NOTICE_STUDY_REPORT_NOTICE = 17;

    /**
     * 您预约的体验课有教室分配
     */
    public static final int NOTICE_NEW_EXPERIENCE_CLASS = 18;
    /**
     * 您下单了，请选择第一个教室
     */
    public static final int NOTICE_NEW_ORDER = 19;

    /**
     * sharepreference 数据类型
     */
    public static final int SP_TYEP_BOOLEAN = 1;
    /**
     * The SharedPreferences type tags run 1 to 5 in the order boolean, string, integer, float,
     * long; code that switches on them needs a case for each.
     */
    public static final int SP_TYEP_STRING = 2;
    public static final int SP_TYEP_INTEGER = 3;
    public static final int SP_TYEP_FLOAT = 4;
    public static final int SP_TYEP_LONG = 5;

    /**
     * PreferenceManager key
     */
    public static final String PUBLIC_KEY = "publicKey";
    /**
     * PUBLIC_KEY here is the name of a preference entry, while ConstantsApp.PUBLIC_KEY holds the
     * key text itself; the key's version is stored under its own entry name.
     */
    public static final String PUBLIC_KEY_VERSION = "publicKeyVersion";
}
