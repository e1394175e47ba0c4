/*
 * Stand-in for the NetEase IM SDK's online status (see InMemoryIm): not logged in, logging in,
 * logged in.
 */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED
}
