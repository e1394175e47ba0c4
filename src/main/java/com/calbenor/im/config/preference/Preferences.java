/*
 * Saves the IM account and token as strings in the private "Nim" SharedPreferences file.
 */
package com.calbenor.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbenor.base.ApplicationData;

/**
 * IM登录账号与token的保存
 */
public class Preferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when the call returns.
        editor.commit();
    }

    /**
     * Package-private so UserPreferences uses the same file; ApplicationData must already be
     * created.
     */
    static SharedPreferences getSharedPreferences() {
        return ApplicationData.getInstance().getSharedPreferences("Nim", Context.MODE_PRIVATE);
    }
}
