/*
 * Stand-in for the NetEase IM UI kit's entry point (see InMemoryIm): opens the stand-in's plain
 * chat screen (P2PMessageActivity) for an account, and keeps the view holder the app registers
 * for tip messages.
 */
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class NimUIKit {

    private static Context context;
    private static Class<? extends MsgViewHolderBase> tipMsgViewHolder;

    /** The application's context, known once a chat has been opened. */
    public static Context getContext() {
        return context;
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipMsgViewHolder = viewHolder;
    }

    /** The view holder registered for tip messages, or null. */
    public static Class<? extends MsgViewHolderBase> getTipMsgViewHolder() {
        return tipMsgViewHolder;
    }

    /** Opens the chat with the account; the stand-in has P2P chats only. */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, SessionCustomization customization) {
        // sessionType and customization are ignored here; the UI kit opens team chats too.
        NimUIKit.context = context.getApplicationContext();
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(P2PMessageActivity.EXTRA_ACCOUNT, id);
        context.startActivity(intent);
    }
}
