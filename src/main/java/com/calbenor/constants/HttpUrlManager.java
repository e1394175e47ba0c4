package com.calbenor.constants;

/**
 * Description: 请求资源地址 大写加短下划线为静态常量
 */
public class HttpUrlManager {
    /**
     * 请求登录公钥
     */
    public static final String PUBLIC_KEY = ConstantsApp.HTTP_HOST + "rsa/get";
    /**
     * 获取验证码
     */
    public static final String VALIDATION_CODE = ConstantsApp.HTTP_HOST + "user/code_get";
    /**
     * 注册
     */
    public static final String REGISTER = ConstantsApp.HTTP_HOST + "user/register";
    /**
     * 登录
     */
    public static final String LOGIN = ConstantsApp.HTTP_HOST + "user/login";
    /**
     * 修改密码
     */
    public static final String MODIFY_PW = ConstantsApp.HTTP_HOST + "user/change_pwd";
    /**
     * 上传图片
     */
    public static final String UPLOAD_PICTRUE = ConstantsApp.HTTP_HOST + "upload/upload_file";
    /**
     * 我的课表
     */
    public static final String CURRICULUM = ConstantsApp.HTTP_HOST + "course/mycourses";
    /**
     * 注销
     */
    public static final String LOGOUT = ConstantsApp.HTTP_HOST + "user/loginout";

    /**
     * App封面
     */
    public static final String BANNER = ConstantsApp.HTTP_HOST + "activityjump/bunners";
    /**
     * 提交课后评论
     */
    public static final String COURSE_COMMENT = ConstantsApp.HTTP_HOST + "course/comment";
    /**
     * 课件详情
     */
    public static final String COURSEWARE_DETAILS = ConstantsApp.HTTP_HOST + "resource/resourceinfo";
    /**
     * 找回密码
     */
    public static final String FIND_PWS = ConstantsApp.HTTP_HOST + "user/find_pwd";
    /**
     * 信鸽推送消息列表
     */
    public static final String PUSH_LIST = ConstantsApp.HTTP_HOST + "push/pushlist";
    /**
     * 保存信鸽token
     */
    public static final String UPLOAD_TOKEN = ConstantsApp.HTTP_HOST + "token/savetoken";
    /**
     * 老师详情
     */
    public static final String TEACHER_DETAIL = ConstantsApp.HTTP_HOST + "teacher/detail";
    /**
     * 意见反馈
     */
    public static final String FEEDBACK = ConstantsApp.HTTP_HOST + "user/feedback";
    /**
     * 提交课后评论
     */
    public static final String STUDENT_COMMENT = ConstantsApp.HTTP_HOST + "course/comment";
    /**
     * 个人信息
     */
    public static final String PERSONAL_INFO = ConstantsApp.HTTP_HOST + "personal/get_personal";
    /**
     * 个人信息
     */
    public static final String PERSONAL_INFORMATION = ConstantsApp.HTTP_HOST + "personal/information";
    /**
     * 获取正在上的课程
     */
    public static final String GET_INCLASS = ConstantsApp.HTTP_HOST + "course/inclass";
    /**
     * 停课申请
     */
    public static final String COURSE_LEAVE = ConstantsApp.HTTP_HOST + "course/leave";
    /**
     * 课后评论列表
     */
    public static final String COMMENTS_LIST = ConstantsApp.HTTP_HOST + "course/commentlist";
    /**
     * 课后总结
     */
    public static final String CONCLUSION_AFTER_CLASS = ConstantsApp.HTTP_HOST + "coursecomment/comment";
    /**
     * 体验课详情
     */
    public static final String EXPERIENCE_CLASS_DETAIL = ConstantsApp.HTTP_HOST + "trybook/bookinfo";
    /**
     * 推荐课程模块
     */
    public static final String MY_RECOMMEN = ConstantsApp.HTTP_HOST + "order/recommend";
    /**
     * 系统推荐课程模块
     */
    public static final String MY_ORDER = ConstantsApp.HTTP_HOST + "order/myorder";
    /**
     * 课程列表
     */
    public static final String COURSE_LIST = ConstantsApp.HTTP_HOST + "course/courselist";
    /**
     * 添加体验课
     */
    public static final String ADD_EXPERIENCE_CLASS = ConstantsApp.HTTP_HOST + "trybook/freeorder";
    /**
     * 老师列表
     */
    public static final String TEACHER_LIST = ConstantsApp.HTTP_HOST + "teacher/teacherlist";
    /**
     * 课程介绍
     */
    public static final String COURSE_INTRODUCE = ConstantsApp.HTTP_HOST + "course/introduce";
    /**
     * 课程评论的详细信息
     */
    public static final String COURSE_COMMENT_INFO = ConstantsApp.HTTP_HOST + "course/course_info";
    /**
     * 课程详情
     */
    public static final String COURSE_DETAILS = ConstantsApp.HTTP_HOST + "course/details";
    /**
     * 课程糖果
     */
    public static final String COURSE_SUGAR = ConstantsApp.HTTP_HOST + "order/sugar";
    /**
     * 勋章
     */
    public static final String MEDAL = ConstantsApp.HTTP_HOST + "order/medal";
    /**
     * 判断是否能够再下免费课
     */
    public static final String CHECK_FREE_ORDER = ConstantsApp.HTTP_HOST + "trybook/checkfreeorder";
    /**
     * 群聊消息已读
     */
    public static final String IM_HAVE_READ = ConstantsApp.HTTP_HOST + "im/haveread";
    /**
     * 任务点评
     */
    public static final String TASK_REMATK = ConstantsApp.HTTP_HOST + "course/writemark";
    /**
     * 学生手冊
     */
    public static final String STUDENT_MANUAL = ConstantsApp.HTTP_HOST + "studentdocument/handbook";
    /**
     * 最近一次授课
     */
    public static final String RECENT_COURSE = ConstantsApp.HTTP_HOST + "course/nextclass";
    /**
     * 获取课程次次数
     */
    public static final String COURSE_COUNT = ConstantsApp.HTTP_HOST + "course/classcount";
    /**
     * 停课申请
     */
    public static final String SUSPEND_COURSE = ConstantsApp.HTTP_HOST + "course/suspend";
    /**
     * 长期请假申请
     */
    public static final String LONG_LEAVE = ConstantsApp.HTTP_HOST + "course/longleave";
    /**
     * 获取后款调停课时间
     */
    public static final String ADJUST_COURSE_SCHEDULE = ConstantsApp.HTTP_HOST + "reschedule/nextclass";
    /**
     * 调停课程申請
     */
    public static final String ADJUST_COURSE = ConstantsApp.HTTP_HOST + "reschedule/application";
    /**
     * 取消调课申请
     */
    public static final String CANCEL_ADJUST_COURSE = ConstantsApp.HTTP_HOST + "reschedule/cancel";
    /**
     * 确认调课时间
     */
    public static final String CONFIRM_ADJUST_COURSE_TIME = ConstantsApp.HTTP_HOST + "reschedule/selecttime";
    /**
     * 调课消息
     */
    public static final String ADJUST_COURSE_MESSAGE = ConstantsApp.HTTP_HOST + "reschedule/notify";
    /**
     * 调课帮助
     */
    public static final String ADJUST_COURSE_HELP = ConstantsApp.HTTP_HOST + "studentdocument/helpbook";
    /**
     * 课程是否过期
     */
    public static final String COURSE_IS_EXPIRE = ConstantsApp.HTTP_HOST + "course/isexpire";
    /**
     * app 更新
     */
    public static final String CHECK_FOR_UPDATE = ConstantsApp.HTTP_HOST + "version/update";
    /**
     * 复习&预习
     */
    public static final String REVIEW_AND_PREVIEW = ConstantsApp.HTTP_HOST + "course/previewreview";
    /**
     * 历史课程
     */
    public static final String HISTORY_COURSE = ConstantsApp.HTTP_HOST + "course/coursepreview";

    /**
     * 课件列表
     */
    public static final String COURSEWAR_LIST = ConstantsApp.HTTP_HOST + "course/warelist";

}
