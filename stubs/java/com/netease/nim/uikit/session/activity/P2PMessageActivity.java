/*
 * Stand-in for the NetEase IM UI kit's P2P chat screen (see NimUIKit): the name of the other
 * account, then the session's messages, each shown by its view holder (the one registered for
 * tip messages, the text holder otherwise). Opening the chat reads the session.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class P2PMessageActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        final List<IMMessage> messages = InMemoryIm.session(account);
        InMemoryIm.markRead(account);
        // This chat screen only shows the session, with no input for sending messages, unlike the
        // UI kit's chat screen, which sends text from its input panel.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        NimUserInfo user = InMemoryIm.user(account);
        title.setText(user == null ? account : user.getName());
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                IMMessage message = messages.get(position);
                return holderFor(message).getView(P2PMessageActivity.this, parent, message);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private static MsgViewHolderBase holderFor(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip && NimUIKit.getTipMsgViewHolder() != null) {
            try {
                return NimUIKit.getTipMsgViewHolder().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return new MsgViewHolderText();
    }
}
