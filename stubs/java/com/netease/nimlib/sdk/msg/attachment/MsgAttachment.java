/*
 * Stand-in for the NetEase IM SDK's message attachment (see InMemoryIm): the stand-in IM's
 * messages carry none, so the UI kit never asks for an attachment's digest.
 */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
