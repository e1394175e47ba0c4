/*
 * Stand-in for the NetEase IM SDK's pending request (see NIMClient): its outcome is known when
 * it is made, and reaches the callback on the main thread, as the SDK's does.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class AbortableFuture<T> {

    private final T result;
    private final int failureCode;

    /** A request that succeeds with result, or fails with failureCode when result is null. */
    public AbortableFuture(T result, int failureCode) {
        this.result = result;
        this.failureCode = failureCode;
    }

    /**
     * Never calls onException here; the SDK's future may.
     */
    public void setCallback(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(failureCode);
                }
            }
        });
    }
}
