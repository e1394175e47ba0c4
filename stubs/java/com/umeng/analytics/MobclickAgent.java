/*
 * Stand-in for Umeng analytics' MobclickAgent (an analytics service that can't be had here; no
 * served jar has the updateOnlineConfig the app calls). It sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Would fetch the app's online parameters from the analytics server: nothing to fetch here. */
    public static void updateOnlineConfig(Context context) {
    }
}
