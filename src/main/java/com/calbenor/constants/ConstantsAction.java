package com.calbenor.constants;

/**
 * Intent action strings for logout, the login UI refresh, course detail, classroom and schedule
 * updates, audio playback state, courseware zoom, new free classes and tab switching. A sender and
 * its receivers must use exactly the same string, so a changed value no longer matches on the
 * other side. RESET_CLASS_SCHEDULE has no doc comment and pairs with the schedule update action.
 */
public class ConstantsAction {
    /**
     * 强制退出Action
     */
    public static final String LOGOUT = "com.logout";

    /**
     * 登录Action
     */
    public static final String LOGIN_ACTION = "com.update_first_ui";

    /**
     * 刷新课程详情
     */
    public static final String UPDATE_COURSE_DETAILS = "com.refresh.courseDetail";

    /**
     * 刷新教室
     */
    public static final String UPDATE_CLASS_ROOM = "com.refresh.classroom";

    /**
     * 更新课表状态
     */
    public static final String UPDATE_CLASS_SCHEDULE = "com.update.classScheduleStatus";
    public static final String RESET_CLASS_SCHEDULE = "com.reset.classScheduleStatus";

    /**
     * 语音状态 广播Action
     * 播放
     */
    public static final String AUDIO_PLAY = "com.teacher_hd.audio_play";

    /**
     * 语音状态 广播Action
     * 正在加载
     */
    public static final String AUDIO_LOADING = "com.teacher_hd.audio_loading";

    /**
     * 语音状态 广播Action
     * 停止
     */
    public static final String AUDIO_STOP = "com.teacher_hd.audio_stop";

    /**
     * 放大课件图片
     */
    public static final String ZOOM_COURSEWARE = "com.teacher_hd.zoom_courseware_details";

    /**
     * 新增免费课程
     */
    public static final String ADD_EXPERIENCE_CLASS = "com.add.experienceClass";

    /**
     * 切换Tab
     */
    public static final String CHANGE_TAB = "com.update.changeTab";
}
