/*
 * Stand-in for the NetEase IM SDK's message types (see InMemoryIm): plain text, and tip messages
 * (shown by the view holder the app registers with NimUIKit.registerTipMsgViewHolder).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, tip
}
