/*
 * Key names for extras: where a screen was opened from, attached data, a notification flag, a
 * direct-chat flag and an account.
 */
package com.calbenor.im;

public interface Extras {

    public static final String EXTRA_FROM = "from"; // from where

    public static final String EXTRA_DATA = "data"; // 额外的数据

    public static final String EXTRA_FROM_NOTIFICATION = "from_notification"; // 来自通知栏

    public static final String EXTRA_JUMP_P2P = "EXTRA_JUMP_P2P"; // 直接进入聊天界面

    public static final String EXTRA_ACCOUNT = "account";
}
