/*
 * Shows the IM friends as a list of avatars and display names, and opens a one-to-one chat when a
 * row is tapped. Once the activity exists, findViews builds the list and its adapter, initAdapter
 * fills the shared mUsers list from the friend and user services, and a friend-data observer is
 * registered so that any add, update or delete reloads the list. The observer is removed in
 * onDestroy. Both the adapter and the click handler read mUsers by position, so it is the single
 * source of rows.
 */
package com.calbenor.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsCustomFragment extends TFragment{
    /**
     * Created in findViews. initAdapter calls notifyDataSetChanged on it, so it must exist before
     * any reload.
     */
    private ListAdapter mAdapter;

    /**
     * Backing rows shared by the adapter and the click handler. Each reload clears and refills it
     * in full rather than patching it.
     */
    private List<NimUserInfo> mUsers = new ArrayList<>();

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.min_custom_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initAdapter, because initAdapter uses mAdapter, which
        // findViews creates. The observer is registered last, so no change callback can reach a
        // null adapter.
        findViews();
        initAdapter();
        registerObserver(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false takes off the observer registered in onActivityCreated. Without this, the
        // cache would keep calling initAdapter for a destroyed fragment.
        registerObserver(false);
    }

    private void registerObserver(boolean register) {
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataChangedObserver, register);
    }

    /**
     * Add, update and delete events each reload the whole list, whichever accounts changed.
     * Blacklist events do nothing, so the list only changes on the next friend change.
     */
    FriendDataCache.FriendDataChangedObserver friendDataChangedObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {
            initAdapter();
        }

        @Override
        public void onDeletedFriends(List<String> accounts) {
            initAdapter();
        }

        @Override
        public void onAddUserToBlackList(List<String> account) {
        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {
        }
    };

    /**
     * 将获得的好友信息加到mUsers中
     */
    private void initAdapter() {
        List<String> accounts = NIMClient.getService(FriendService.class).getFriendAccounts();// 获得好友列表
        List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(accounts);// 根据账号列表获得用户信息列表
        // If the user service returns null, the previous rows stay as they are. Otherwise the list
        // is rebuilt in the order the service returned and the adapter is told to redraw.
        if (users != null) {
            mUsers.clear();
            mUsers.addAll(users);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void findViews() {
        listView = findView(R.id.listview);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);
        // Image loading pauses while the list scrolls or flings and resumes once it stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mUsers directly, because the adapter maps row i to
                // mUsers.get(i) and has no header rows.
                NimUserInfo userInfo = mUsers.get(position);
                SessionCustomization customization = new SessionCustomization(); // 会话界面
                NimUIKit.startChatting(getActivity(), userInfo.getAccount(), SessionTypeEnum.P2P, customization);// 进入聊天
            }
        });
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids do not stay with the same user across
            // reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildHolder mChildHolder;
            // Holder pattern: a new row is inflated and its two views are looked up once, then
            // cached in the tag so that recycled rows skip findViewById.
            if (convertView == null) {
                mChildHolder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_group_child_item, null);
                mChildHolder.textView = (TextView) convertView.findViewById(R.id.group_child_name_tv);
                mChildHolder.headIv = (ImageView) convertView.findViewById(R.id.head_iv);
                convertView.setTag(mChildHolder);
            } else {
                mChildHolder = (ChildHolder) convertView.getTag();
            }

            final NimUserInfo userInfo = mUsers.get(position);
            Friend mFriend = NIMClient.getService(FriendService.class).getFriendByAccount(userInfo.getAccount());// 获取好友
            // The friend's alias wins when it is present. For example, a friend with the alias
            // "Mom" shows "Mom", while a missing friend record or an empty alias falls back to the
            // profile name.
            if (mFriend != null && !TextUtils.isEmpty(mFriend.getAlias())) {// 好友备注
                mChildHolder.textView.setText(mFriend.getAlias());
            } else {
                mChildHolder.textView.setText(userInfo.getName());
            }

            // head is captured as final for the listener. The loader shows the image first, and
            // onLoadingComplete then replaces it with a rounded-corner copy whose radius is 50 dp
            // converted to pixels.
            final ImageView head = mChildHolder.headIv;
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), mChildHolder.headIv, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A null bitmap leaves whatever the loader already displayed.
                    if (bitmap != null) {
                        head.setImageBitmap(UtilImage.toRoundCorner(bitmap, UtilComm.dip2px(getActivity(), 50)));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            return convertView;
        }

        /**
         * Holds the two views looked up once for each inflated row.
         */
        private class ChildHolder {
            TextView textView;
            ImageView headIv;
        }

    }

}
