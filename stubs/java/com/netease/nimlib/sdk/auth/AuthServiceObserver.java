/*
 * Stand-in for the NetEase IM SDK's login status observers (see InMemoryIm).
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        InMemoryIm.observeStatus(observer, register);
    }
}
