/*
 * Stand-in for the NetEase IM SDK's status bar notification settings (see NIMClient).
 */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
