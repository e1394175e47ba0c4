/*
 * Stand-in for the NetEase IM SDK's event observer (see NIMClient and InMemoryIm).
 */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
