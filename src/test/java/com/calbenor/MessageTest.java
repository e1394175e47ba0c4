/*
 * Drives the 消息 tab, the notices screen and course messages through AppDriver, with chats coming
 * from InMemoryIm and notices, read marks and course data from the server's JSON. Every test
 * starts on the tab while logged out, and logIn runs from the tab's own prompt. Rows are read by
 * walking each row's view tree and joining its non-empty texts with |, so a chat row reads as
 * name|last message|unread count. Taps on custom messages are followed through the next intent
 * Robolectric recorded, and offline loading through the connectivity shadow.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.activity.AdjustCourseActivity;
import com.calbenor.activity.CourseDetailsActivity;
import com.calbenor.activity.CourseDetailsForMsgActivity;
import com.calbenor.activity.ExperienceClassActivcity;
import com.calbenor.activity.MessageActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.activity.SettingActivity;
import com.calbenor.db.NoticeMessageTable;
import com.calbenor.view.custom.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages tab against the IM and server stand-ins: recent chats with their unread counts,
 * a chat opened and marked read, contacts, custom course messages, the pushed notices; and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startOnTheMessagesTab() {
        app.launchToMain();
        // Every test starts on the messages tab, still logged out.
        app.tap("消息");
    }

    /** Logs the seeded user in from the tab's own prompt. */
    private void logIn() {
        app.logIn("13800000001", "abc123");
    }

    /** The texts of each row of the list with this id name. */
    private List<String> rows(String listId) {
        // Accepts either a plain ListView or the pull list, whose inner list holds the rows.
        View view = app.find(listId);
        ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
        List<String> rows = new ArrayList<>();
        // Reads only the child views laid out now, not every adapter item, so rows below the
        // screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Works depth-first: a TextView gives its own text, a group joins its children's non-empty
     * texts, and any other view gives an empty string. Visibility is not checked, so a hidden view
     * that holds text still counts.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    // The separator goes only between parts; a name, a message and a count give
                    // name|message|count.
                    all.append(all.length() == 0 ? "" : "|").append(text);
                }
            }
        }
        return all.toString();
    }

    /** The rows of the recent sessions page: the pager's list that is not the contacts'. */
    private List<String> recentRows() {
        // The pager holds both pages' lists, and choosing by id keeps out the contacts list.
        ListView list = recentList(app.find("chat_tab_pager"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static ListView recentList(View view) {
        // The contacts list has the id listview, so the first other ListView found depth-first is
        // taken as the recent sessions list; returns null when there is none.
        if (view instanceof ListView && view.getId() != R.id.listview) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = recentList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loggedInTheTabListsTheRecentChatsWithTheirUnreadCounts() {
        logIn();
        // The logged-out prompt is gone.
        assertNull(app.find("no_login_layout"));
        // Lists three sessions, each with its last message and unread count, in the order the app
        // sorts them.
        assertEquals(List.of(
                "课程助手|【课前预习提醒】Lesson 5|1",
                "Emma 老师|See you tomorrow at 7 pm.|2",
                "李老师|可以，在课程页申请调课就好。|1"), recentRows());
    }

    @Test
    public void aRecentChatOpensWithItsMessagesAndIsMarkedReadOnTheServer() {
        logIn();
        // Tapping the last message opens that chat.
        app.tap("See you tomorrow at 7 pm.");
        assertTrue(app.current() instanceof P2PMessageActivity);
        // Shows the chat's title and its two messages.
        assertEquals(List.of("Emma Wilson", "Hi! Don't forget to preview Lesson 5.", "See you tomorrow at 7 pm."), app.texts());
        // Only the opened chat, t3001, is marked read on the server for user 10001.
        JsonObject reads = app.server().data.getAsJsonObject("imReads").getAsJsonObject("10001");
        assertTrue(reads.has("t3001"));
        assertEquals(1, reads.size());

        app.back();
        // Once read, the count drops out of the row's text.
        assertEquals("Emma 老师|See you tomorrow at 7 pm.", recentRows().get(1));
        // a message arriving later comes to the top, unread
        InMemoryIm.receive("t3001", "10001", MsgTypeEnum.text, "Lesson 5 is moved to 8 pm.", null, 1735900000000L);
        // settle lets the received message reach the list.
        app.settle();
        assertEquals("Emma 老师|Lesson 5 is moved to 8 pm.|1", recentRows().get(0));
    }

    @Test
    public void contactsAreListedByAliasOrNameAndATapOpensTheChat() {
        logIn();
        // Moves the pager to its second page, the contacts, and shows that page's underline.
        app.tap("contact_layout");
        assertEquals(1, ((android.support.v4.view.ViewPager) app.find("chat_tab_pager")).getCurrentItem());
        assertEquals(View.VISIBLE, app.find("contact_line_view").getVisibility());
        // Each contact is shown by alias where one is set, otherwise by name.
        assertEquals(List.of("Emma 老师", "李老师", "课程助手"), rows("listview"));

        // A friend added with an empty alias shows by name and joins at the end.
        InMemoryIm.addUser("t3003", "Tom Baker", "");
        InMemoryIm.addFriend("10001", "t3003", "");
        app.settle();
        assertEquals("Tom Baker", rows("listview").get(3));

        ListView contacts = (ListView) app.find("listview");
        // Position 1 is 李老师; the chat it opens has three texts in all.
        contacts.performItemClick(contacts.getChildAt(1), 1, 1);
        app.settle();
        assertTrue(app.current() instanceof P2PMessageActivity);
        assertEquals("李老师", app.texts().get(0));
        assertEquals(3, app.texts().size());
    }

    /** Taps the custom message with this text in the open chat; the intent it started, or null. */
    private Intent tapCourseMessage(String text) {
        View body = app.find(text);
        // The found view must be a message item's text body, so the tap reaches the message and
        // not some other view with the same text.
        assertEquals(R.id.nim_message_item_text_body, body.getId());
        body.performClick();
        // getNextStartedActivity takes the next recorded intent off the queue, so each call sees
        // only what its own tap started, and gets null if the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A screen 2400dp tall, so more of the course details list is laid out at once.
     */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void aCourseMessageOpensTheCourseDetailsItNames() {
        logIn();
        // Opens the course assistant chat by its last message, then taps the preview message
        // inside it.
        app.tap("【课前预习提醒】Lesson 5");
        app.tap("您有一节课需要预习，点击查看课程详情");
        assertTrue(app.current() instanceof CourseDetailsForMsgActivity);
        assertShowsCourse301();
        assertLoadingMoreOfflineAddsNothing();
    }

    /** The course details screen, once loaded, shows the seeded user's course 301 and its lessons. */
    private void assertShowsCourse301() {
        // settle(1000) lets the details request answer before the course name, teacher and lessons
        // 7 and 16 are checked.
        app.settle(1000);
        assertTrue(app.texts().containsAll(List.of("少儿英语 Level 1", "Amy Wang", "第7课时 Lesson 7", "第16课时 Lesson 16")));
    }

    /** Offline, loading more adds no rows: the one response cached for the course is not added again. */
    private void assertLoadingMoreOfflineAddsNothing() {
        // No active network puts the device offline before loading more.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListView list = ((PullToRefreshListView) app.find("pull_list_view")).getRefreshableView();
        int rows = list.getAdapter().getCount();
        // Selecting the last row puts the list at its end, so the upward drag asks for more.
        list.setSelection(rows - 1);
        app.settle();
        app.drag("pull_list_view", -800);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void aNoticeOpensTheCourseItNames() {
        logIn();
        app.tap("我的");
        // Reached from the 我的 tab; tapping the class reminder opens the course in
        // CourseDetailsActivity rather than the message variant.
        app.tap("message_layout");
        app.settle(1000);
        app.tap("明天 19:00 有一节课，记得预习 Lesson 5");
        assertTrue(app.current() instanceof CourseDetailsActivity);
        assertShowsCourse301();
        assertLoadingMoreOfflineAddsNothing();
    }

    @Test
    public void aCourseMessagesCategoryChoosesItsScreenAndOneWithoutExtensionDoesNothing() {
        // Extensions give the category either as a number or as a string, and both are read the
        // same way.
        Map<String, Object> reward = new HashMap<>();
        reward.put("category", 17);
        reward.put("targetId", 88);
        Map<String, Object> invite = new HashMap<>();
        invite.put("category", "18");
        Map<String, Object> adjust = new HashMap<>();
        adjust.put("category", "24");
        adjust.put("targetId", "77");
        Map<String, Object> adjustNoOrder = new HashMap<>();
        adjustNoOrder.put("category", "24");
        // These arrive before login, so they are already in the assistant's chat when it opens.
        InMemoryIm.receive("a9001", "10001", MsgTypeEnum.tip, "连续出席奖", reward, 1735800001000L);
        InMemoryIm.receive("a9001", "10001", MsgTypeEnum.tip, "老带新", invite, 1735800002000L);
        InMemoryIm.receive("a9001", "10001", MsgTypeEnum.tip, "调课", adjust, 1735800003000L);
        InMemoryIm.receive("a9001", "10001", MsgTypeEnum.tip, "调课无订单", adjustNoOrder, 1735800004000L);
        InMemoryIm.receive("a9001", "10001", MsgTypeEnum.tip, "普通提示", null, 1735800005000L);
        logIn();
        app.tap("课程助手");

        Intent started = tapCourseMessage("连续出席奖");
        assertEquals(CourseDetailsForMsgActivity.class.getName(), started.getComponent().getClassName());
        // Category 17 opens course details with targetId 88 as the orderId extra and type 2.
        assertEquals(88, started.getIntExtra("orderId", 0));
        assertEquals(2, started.getIntExtra("type", 0));
        started = tapCourseMessage("老带新");
        // Category 18 opens the experience class and passes no orderId.
        assertEquals(ExperienceClassActivcity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("orderId"));
        started = tapCourseMessage("调课");
        assertEquals(AdjustCourseActivity.class.getName(), started.getComponent().getClassName());
        // With category 24, the string targetId "77" is passed as the int 77.
        assertEquals(77, started.getIntExtra("orderId", 0));
        // Category 24 without a targetId, and a message with no extension, start nothing.
        assertNull(tapCourseMessage("调课无订单"));
        assertNull(tapCourseMessage("普通提示"));
    }

    private static String at(long seconds) {
        // Multiplies epoch seconds by 1000 for Date's milliseconds and formats in the default time
        // zone, so it matches whatever zone the list renders in.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    @Test
    public void noticesAreFetchedStoredAndPaged() {
        logIn();
        // the me tab's "my messages" entry
        app.tap("我的");
        app.tap("message_layout");
        assertTrue(app.current() instanceof MessageActivity);
        app.settle(1000);
        // Newest first by msgTime, 1735800000 then 1735700000 then 1735600000, each row as
        // title|time|text.
        assertEquals(List.of(
                "【课程点评】|" + at(1735800000) + "|老师点评了您的 Lesson 4，快去看看吧",
                "【上课提醒】|" + at(1735700000) + "|明天 19:00 有一节课，记得预习 Lesson 5",
                "【体验课预约】|" + at(1735600000) + "|您预约的体验课已安排，请准时参加"), rows("pull_list_view"));
        // All three seeded notices are stored in the table's first page.
        assertEquals(3, NoticeMessageTable.getInstance().select(0).size());

        // 22 newer notices: the refresh asks for those after the newest stored one
        JsonArray notices = app.server().data.getAsJsonArray("notices");
        // Adds ids 4 to 25 with msgTime 60 seconds apart after the newest seeded one, so id 25 is
        // the newest at 1735800000 + 1500.
        for (int id = 4; id <= 25; id++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("userId", "10001");
            notice.addProperty("id", id);
            notice.addProperty("category", 12);
            notice.addProperty("targetId", "301");
            notice.addProperty("msg", "第" + id + "条");
            notice.addProperty("msgTime", 1735800000 + id * 60);
            notice.addProperty("type", 1);
            notices.add(notice);
        }
        PullToRefreshListView pull = (PullToRefreshListView) app.find("pull_list_view");
        pull.doPullRefreshing(false, 0);
        app.settle();
        // All 25 are stored, spread over the table's first two pages.
        assertEquals(25, NoticeMessageTable.getInstance().select(0).size() + NoticeMessageTable.getInstance().select(1).size());
        ListView list = pull.getRefreshableView();
        // The list shows one page of twenty, newest first, with 第25条 on top.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("第25条", ((TextView) list.getChildAt(0).findViewById(R.id.msg_tv)).getText().toString());

        // loading more adds the next page from the database
        list.setSelection(19);
        // Row 19 ends the first page, so the drag adds the remaining five, making 25.
        app.settle();
        app.drag("pull_list_view", -800);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void loggedOutTheTabPromptsToLogInOrRegister() {
        // Logged out, the tab shows its prompt with login and register buttons and no pager.
        assertTrue(app.texts().containsAll(List.of("这里可以看到您的课程通知、老师的消息等", "您还没有登录，快登录吧！", "登录", "注册")));
        assertNull(app.find("chat_tab_pager"));
        app.tap("contact_layout");
        // Tapping contacts while logged out leaves the sessions underline shown.
        assertEquals(View.VISIBLE, app.find("session_line_view").getVisibility());
        app.tap("register_btn");
        assertEquals(RegisterActivity.class, app.current().getClass());
    }

    @Test
    public void loggingOutResetsThePages() {
        logIn();
        // Logs out from the settings screen, started directly.
        app.start(new Intent(context, SettingActivity.class));
        app.tap("logout_btn");
        assertNotNull(app.find("no_login_layout"));
        assertNull(app.find("chat_tab_pager"));
        // The pager and its chats are gone; logging back in rebuilds the three sessions.
        assertNull(app.find("See you tomorrow at 7 pm."));

        logIn();
        assertEquals(3, recentRows().size());
    }

    @Test
    public void noNoticesOnTheServerOrStoredShowsThatThereIsNothingNew() {
        // With an empty server list and nothing stored, the screen shows no rows and the
        // no-more-data toast.
        app.server().data.add("notices", new JsonArray());
        logIn();
        app.start(new Intent(context, MessageActivity.class));
        assertEquals(0, rows("pull_list_view").size());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }
}
