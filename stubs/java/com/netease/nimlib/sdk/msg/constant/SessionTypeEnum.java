/*
 * Stand-in for the NetEase IM SDK's session types (see InMemoryIm): one-to-one.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
