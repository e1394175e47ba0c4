/*
 * Stand-in for the NetEase IM UI kit's text message view holder (see MsgViewHolderBase): the
 * message's text.
 */
package com.netease.nim.uikit.session.viewholder;

import android.widget.TextView;

public class MsgViewHolderText extends MsgViewHolderBase {

    private TextView body;

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        body = new TextView(context);
        body.setPadding(24, 12, 24, 12);
        view.addView(body);
    }

    @Override
    protected void bindContentView() {
        body.setText(message.getContent());
        body.setOnLongClickListener(longClickListener);
    }
}
