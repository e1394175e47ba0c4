/*
 * Stand-in for the NetEase IM UI kit's recent sessions page (see InMemoryIm): the logged-in
 * account's sessions, the latest first, each with the other account's alias or name, the digest
 * of its last message (a tip message's from the callback) and its unread count. Reloads when the
 * sessions change and tells the callback the total unread count; a tap goes to the callback.
 */
package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends TFragment {

    private final List<RecentContact> items = new ArrayList<>();
    private RecentContactsCallback callback;
    private BaseAdapter adapter;
    private boolean loaded;

    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemClick(items.get(position));
                }
            }
        });
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InMemoryIm.observeSessions(onChange, true);
        load();
    }

    private void load() {
        items.clear();
        items.addAll(InMemoryIm.recentContacts());
        int unread = 0;
        for (RecentContact recent : items) {
            unread += recent.getUnreadCount();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null) {
            if (!loaded) {
                loaded = true;
                callback.onRecentContactsLoaded();
            }
            callback.onUnreadCountChange(unread);
        }
    }

    /** Empties the page and stops following the sessions (as after a logout). */
    public void reset() {
        InMemoryIm.observeSessions(onChange, false);
        items.clear();
        loaded = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InMemoryIm.observeSessions(onChange, false);
    }

    private String digest(RecentContact recent) {
        if (recent.getMsgType() == MsgTypeEnum.tip && callback != null) {
            String digest = callback.getDigestOfTipMsg(recent);
            if (digest != null) {
                return digest;
            }
        }
        // Any other message shows its content as it is, so getDigestOfAttachment is never called
        // here, unlike in the UI kit, which asks the callback for the digest of a custom
        // attachment.
        return recent.getContent();
    }

    private static String title(String account) {
        Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
        if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
            return friend.getAlias();
        }
        NimUserInfo user = InMemoryIm.user(account);
        return user == null ? account : user.getName();
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentContact recent = items.get(position);
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(24, 20, 24, 20);
            LinearLayout texts = new LinearLayout(getActivity());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(getActivity());
            name.setText(title(recent.getContactId()));
            name.setTextSize(16);
            TextView digest = new TextView(getActivity());
            digest.setText(digest(recent));
            texts.addView(name);
            texts.addView(digest);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (recent.getUnreadCount() > 0) {
                TextView unread = new TextView(getActivity());
                unread.setText(String.valueOf(recent.getUnreadCount()));
                unread.setTextColor(0xFFFF3B30);
                row.addView(unread);
            }
            return row;
        }
    }
}
