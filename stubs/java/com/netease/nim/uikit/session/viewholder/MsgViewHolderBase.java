/*
 * Stand-in for the NetEase IM UI kit's message view holder (see NimUIKit): one message's row in
 * the chat screen, on the left when received and on the right when sent, with the content view
 * of the subclass (getContentResId, inflateContentView, bindContentView). A long press copies
 * the message's text.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {

    protected Context context;
    protected IMMessage message;
    /** The row; the content view sits in it. */
    protected LinearLayout view;

    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
            return true;
        }
    };

    /** The layout of the content view, or 0 when inflateContentView makes it. */
    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** The background of a received message's content, or 0 for none. */
    protected int leftBackground() {
        // 0 here; the UI kit's default is its left bubble drawable.
        return 0;
    }

    /** The background of a sent message's content, or 0 for none. */
    protected int rightBackground() {
        // 0 here; the UI kit's default is its right bubble drawable.
        return 0;
    }

    /** Makes the row for the message and binds it. */
    public View getView(Context context, ViewGroup parent, IMMessage message) {
        this.context = context;
        this.message = message;
        view = new LinearLayout(context);
        view.setGravity(isReceivedMessage() ? Gravity.LEFT : Gravity.RIGHT);
        if (getContentResId() != 0) {
            LayoutInflater.from(context).inflate(getContentResId(), view, true);
        }
        inflateContentView();
        int background = isReceivedMessage() ? leftBackground() : rightBackground();
        if (background != 0 && view.getChildCount() > 0) {
            view.getChildAt(0).setBackgroundResource(background);
        }
        bindContentView();
        return view;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }
}
