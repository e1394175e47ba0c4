/*
 * Reads and writes IM user settings in the same preferences file as Preferences, and stores the
 * status bar config as JSON.
 */
package com.calbenor.im.config.preference;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * IM的用户设置：消息提醒开关与通知栏提醒配置
 */
public class UserPreferences {

    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_BAR_CONFIG = "status_bar_config";

    public static boolean getNotificationToggle() {
        // Returns true when the toggle has never been saved.
        return Preferences.getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        String json = Preferences.getSharedPreferences().getString(KEY_STATUS_BAR_CONFIG, null);
        // Returns null when no config has been saved; otherwise Gson rebuilds the object from the
        // stored JSON.
        return json == null ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = Preferences.getSharedPreferences().edit();
        // Replaces any earlier config with the JSON of the given one.
        editor.putString(KEY_STATUS_BAR_CONFIG, new Gson().toJson(config));
        editor.commit();
    }
}
