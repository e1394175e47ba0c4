/*
 * Callback contract for progress text, success, failure and cancellation, each tagged with a
 * request code.
 */
package com.calbenor.http;

/**
 * 自定义回调方法
 */
public interface ResponseCallBack {

    void progress(String progressMsg);

    void onSuccess(int requestCode, ResponseInfo response, Object obj);

    void onFailed(int requestCode, ResponseInfo responseFailed, Object errorInfo);

    void onCanceled(int requestCode);
}
