/*
 * Thin wrapper over NimUIKit for IM sessions.
 */
package com.calbenor.im.session;

import android.content.Context;

import com.calbenor.im.session.viewholder.MsgViewHolderCustomText;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 会话界面：自定义消息的显示与进入单聊
 */
public class SessionHelper {

    /** 注册自定义消息（课程提醒等提示消息）的显示 */
    public static void init() {
        // Called from ApplicationData.onCreate, so the view holder is registered before any chat
        // screen opens.
        NimUIKit.registerTipMsgViewHolder(MsgViewHolderCustomText.class);
    }

    /** 进入单聊 */
    public static void startP2PSession(Context context, String account) {
        // Opens a one-to-one chat with the given account, using a default customization.
        NimUIKit.startChatting(context, account, SessionTypeEnum.P2P, new SessionCustomization());
    }
}
