/*
 * Stand-in for the NetEase IM SDK's request callback (see NIMClient).
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
