/*
 * Stand-in for the NetEase IM SDK's AuthService (see NIMClient): a login succeeds for a non-empty
 * account and token and fails otherwise (code 302, a wrong account or token). The stand-in IM
 * (InMemoryIm) learns who is logged in.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InMemoryIm;

public class AuthService {

    /** The SDK's code for a wrong account or token. */
    private static final int WRONG_ACCOUNT_OR_TOKEN = 302;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new AbortableFuture<>(null, WRONG_ACCOUNT_OR_TOKEN);
        }
        InMemoryIm.login(info.getAccount());
        return new AbortableFuture<>(info, 0);
    }

    public void logout() {
        InMemoryIm.logout();
    }
}
