/*
 * Shows the messaging tab, which holds either a not-logged-in prompt with register and login
 * buttons or a two-page ViewPager of recent conversations and contacts. The view is inflated once,
 * and initView registers an IM online-status observer and a broadcast receiver on the host
 * activity. When the status reaches LOGINED, initChatFragment refills the shared mList of page
 * fragments and tells the adapter built by initData to refresh. A logout broadcast drops the pages
 * and adapter and runs initData again. onDestroy unregisters both listeners and clears the list.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.im.ContactsCustomFragment;
import com.calbenor.im.reminder.ReminderManager;
import com.calbenor.im.session.SessionHelper;
import com.calbenor.view.adapter.MesagePagerAdapter;
import com.netease.nim.uikit.recent.RecentContactsCallback;
import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息Tab
 */

public class MessageFragment extends Fragment {
    /**
     * Kept across onCreateView calls so the inflated views, and the listeners wired to them, are
     * reused when the fragment's view is recreated.
     */
    private View rootView;
    private ViewPager mViewPager;
    private RelativeLayout sessionLayout;
    private RelativeLayout contactLayout;
    private View sessionLineView;
    private View contactLineView;
    private LinearLayout noLoginLayout;
    private TextView firstPromptTv, secondPromptTv;

    private Button regitserBtn, loginBtn;
    private TextView statusTv;

    /**
     * Makes initData and setListener run once per fragment instance even if onActivityCreated runs
     * again.
     */
    private boolean isLoaded = false;

    private UpdateBr mUpdateBr;
    /**
     * Selected page, where 0 is conversations and 1 is contacts; it matches the order in which
     * initFragment adds the pages to mList.
     */
    private int index = 0;
    private Observer<StatusCode> onlineStatusObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation happens only the first time, because initView also registers the observer and
        // receiver, and running it again would register them twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_message_layout, null);
            initView();
        }
        // A reused rootView may still be attached to an earlier container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoaded) {
            initData();
            setListener();
            isLoaded = true;
        }
    }

    private void initView() {
        regitserBtn = (Button) rootView.findViewById(R.id.register_btn);
        loginBtn = (Button) rootView.findViewById(R.id.login_btn);
        firstPromptTv = (TextView) rootView.findViewById(R.id.first_prompt_tv);
        secondPromptTv = (TextView) rootView.findViewById(R.id.second_prompt_tv);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.no_login_layout);

        sessionLineView = rootView.findViewById(R.id.session_line_view);
        contactLineView = rootView.findViewById(R.id.contact_line_view);
        sessionLayout = (RelativeLayout) rootView.findViewById(R.id.session_layout);
        contactLayout = (RelativeLayout) rootView.findViewById(R.id.contact_layout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.chat_tab_pager);
        statusTv = (TextView) rootView.findViewById(R.id.status_tv);
        index = 0;
        changeTitleLine(index);
        // 监听登录状态；
        onlineStatusObserver = new Observer<StatusCode>() {

            @Override
            public void onEvent(StatusCode status) {
                // LOGINING shows the status text; LOGINED hides it and builds the chat pages; any
                // other status code changes nothing here.
                if (StatusCode.LOGINING == status) {
                    statusTv.setVisibility(View.VISIBLE);
                    statusTv.setText("登录中......");
                } else if (StatusCode.LOGINED == status) {
                    statusTv.setVisibility(View.GONE);
                    initChatFragment();
                }
            }
        };
        // Passing true registers the observer. onDestroy passes false with this same instance to
        // unregister it, so the field must keep the reference.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
        mUpdateBr = new UpdateBr();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update_first_ui");
        filter.addAction("com.logout");
        // The receiver is registered on the host activity, which is why onDestroy unregisters it
        // through getActivity().
        getActivity().registerReceiver(mUpdateBr, filter);
    }

    class UpdateBr extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are checked separately. This one only swaps the prompt for the pager
            // and does not rebuild any pages.
            if (intent.getAction().equals("com.update_first_ui")) {
                noLoginLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
            if (intent.getAction().equals("com.logout")) {
                // On logout the adapter and page fragments are dropped, with the conversations
                // fragment reset first. initData then builds a new adapter over mList and shows
                // the login prompt if the IM token is now empty.
                mMesagePagerAdapter = null;
                if(recentContactsFragment != null){
                    recentContactsFragment.reset();
                    recentContactsFragment.onDestroy();
                    recentContactsFragment = null;
                }
                if(contactsCustomFragment != null){
                    contactsCustomFragment = null;
                }
                initData();
            }
        }

    }


    /**
     * The same mList instance is handed to the adapter here; initChatFragment later fills that
     * list and calls notifyDataSetChanged on this adapter to show the pages.
     */
    private void initData() {
        mMesagePagerAdapter = new MesagePagerAdapter(getActivity()
                .getSupportFragmentManager(), mList);
        mViewPager.setAdapter(mMesagePagerAdapter);
        // A null or empty IM token shows the prompt and hides the pager. A non-empty token leaves
        // the current visibility unchanged.
        if (TextUtils.isEmpty(ApplicationData.authinfo.getImToken())) {
            noLoginLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            firstPromptTv.setText("这里可以看到您的课程通知、老师的消息等");
            secondPromptTv.setText("您还没有登录，快登录吧！");
        }
    }
    /**
     * Null until initData runs and again after logout or onDestroy; the tab click listeners check
     * it before switching pages.
     */
    private MesagePagerAdapter mMesagePagerAdapter = null;
    private void initFragment() {
        // Pages are built only when the list is empty. Because initChatFragment clears the list
        // first, each LOGINED event creates both fragments anew, conversations at position 0 and
        // contacts at position 1.
        if(mList.size() <= 0){
            recentContactsFragment = new RecentContactsFragment();
            recentContactsFragment.setCallback(new RecentContactsCallback() {
                @Override
                public void onRecentContactsLoaded() {
                    // 最近联系人列表加载完毕
                }

                @Override
                public void onUnreadCountChange(int unreadCount) {
                    // Forwards the total unread count to ReminderManager.
                    ReminderManager.getInstance().updateSessionUnreadNum(unreadCount);
                }

                @Override
                public void onItemClick(RecentContact recent) {
                    // Only P2P sessions open a chat; clicks on other session types do nothing.
                    switch (recent.getSessionType()) {
                        case P2P:
                            SessionHelper.startP2PSession(getActivity(), recent.getContactId());
                            // Also calls RequestBeanUser.doPostImRead with the recent contact's
                            // from-account.
                            RequestBeanUser.doPostImRead(recent.getFromAccount(), true, null);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public String getDigestOfAttachment(MsgAttachment attachment) {
                    // 设置自定义消息的摘要消息，展示在最近联系人列表的消息缩略栏上
                    return null;
                }

                @Override
                public String getDigestOfTipMsg(RecentContact recent) {
                    // Looks up the tip message by its id with a blocking query and returns the
                    // "content" entry of its remote extension. If no message is found, or its
                    // extension is null or empty, it returns null.
                    String msgId = recent.getRecentMessageId();
                    List<String> uuids = new ArrayList<String>(1);
                    uuids.add(msgId);
                    List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
                    if (msgs != null && !msgs.isEmpty()) {
                        IMMessage msg = msgs.get(0);
                        Map<String, Object> content = msg.getRemoteExtension();
                        if (content != null && !content.isEmpty()) {
                            return (String) content.get("content");
                        }
                    }
                    return null;
                }
            });
            contactsCustomFragment = new ContactsCustomFragment();
            mList.add(recentContactsFragment);
            mList.add(contactsCustomFragment);
        }

    }

    private List<Fragment> mList = new ArrayList<Fragment>();
    private RecentContactsFragment recentContactsFragment;
    private ContactsCustomFragment contactsCustomFragment;
    /**
     * Runs on every LOGINED status event: it rebuilds the pages, shows the pager and refreshes the
     * adapter.
     */
    private void initChatFragment() {
        if(mList != null) {
            mList.clear();
        }
        initFragment();

        noLoginLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mMesagePagerAdapter.notifyDataSetChanged();
    }


    private void setListener() {
        regitserBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegisterActivity.class);
                getActivity().startActivity(intent);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The login screen is opened with the "isFrist" extra set to false.
                intent.putExtra("isFrist", false);
                intent.setClass(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
        });

        sessionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab clicks are ignored while the IM token is empty or no adapter exists.
                if (!TextUtils.isEmpty(ApplicationData.authinfo.getImToken())) {
                    if (mMesagePagerAdapter != null) {
                        index = 0;
                        mViewPager.setCurrentItem(index);
                    }
                }
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ApplicationData.authinfo.getImToken())) {
                    if (mMesagePagerAdapter != null) {
                        index = 1;
                        mViewPager.setCurrentItem(index);

                    }
                }
            }
        });
        // Both swipes and setCurrentItem calls reach onPageSelected, so the underline follows the
        // page either way.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeTitleLine(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Any index other than 0 shows the contacts underline. For example, index 1 hides the session
     * line and shows the contact line.
     */
    private void changeTitleLine(int index) {
        if (index == 0) {
            sessionLineView.setVisibility(View.VISIBLE);
            contactLineView.setVisibility(View.INVISIBLE);
        } else {
            sessionLineView.setVisibility(View.INVISIBLE);
            contactLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销监听&清理缓存
        if (onlineStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
            onlineStatusObserver = null;
        }
        if (mUpdateBr != null) {
            getActivity().unregisterReceiver(mUpdateBr);
            mUpdateBr = null;

        }
        // Empties the page list and releases the adapter once the listeners are removed.
        mList.clear();
        mList = null;
        mMesagePagerAdapter = null;

    }
}
