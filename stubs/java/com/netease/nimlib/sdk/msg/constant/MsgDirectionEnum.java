/*
 * Stand-in for the NetEase IM SDK's message direction (see InMemoryIm): sent or received.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
