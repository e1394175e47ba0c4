/*
 * Static IM cache that holds the current account.
 */
package com.calbenor.im;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * IM的全局缓存：当前账号与默认的通知栏提醒配置
 */
public class DemoCache {

    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    /** 默认通知栏提醒：响铃并振动 */
    public static StatusBarNotificationConfig getNotificationConfig() {
        // Builds a new config with the library defaults on each call.
        return new StatusBarNotificationConfig();
    }
}
