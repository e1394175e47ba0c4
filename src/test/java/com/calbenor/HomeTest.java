/*
 * Drives the home tab and the screens it leads to through AppDriver, checking shown texts, the
 * activity on top, toasts and what the server stores. Each test begins at the main screen; a
 * location set with app.locate is read at the next launch or when the city picker retries, offline
 * cases clear the active network through the ConnectivityManager shadow, and the booking screen is
 * opened directly with an Intent carrying the course type. After each locate or pick, the test
 * checks the city code kept in ApplicationData.CityCode. Private fields of the current activity,
 * such as its MediaPlayer, are read by reflection to follow the voice download and playback.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calbenor.activity.AddExperienceClassActivcity;
import com.calbenor.activity.CourseAndTeacherActivity;
import com.calbenor.activity.CourseTypeLsitActivcity;
import com.calbenor.activity.ExperienceClassActivcity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.MyOrderActivity;
import com.calbenor.activity.SelectCityActivity;
import com.calbenor.activity.TeacherDetailActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.custom.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The home tab against the server stand-in: banners, the located and picked city, course types
 * leading to their course introduction and teachers, a teacher's detail with the voice
 * introduction, and free trial classes booked and listed; and the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    /**
     * The notice for a city outside the served areas; some tests expect it and some expect its
     * absence.
     */
    private static final String NOT_SERVED = "您当前不在服务范围内";

    private final AppDriver app = new AppDriver();
    /**
     * The Robolectric application, used to build intents and reach the system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installAndStart() {
        app.launchToMain();
    }

    private void login() {
        app.logIn("13800000001", "abc123");
    }

    private void book(int type) {
        // The type extra is the course type, which the server stores with the booking as
        // courseType.
        app.start(new Intent(context, AddExperienceClassActivcity.class).putExtra("type", type));
    }

    private void goOffline() {
        // With no active network the app sees itself offline and falls back to what it has stored.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private void assertShows(String... texts) {
        // The whole screen is the failure message, so a missing text shows what was on screen
        // instead.
        assertTrue(app.screen(), app.texts().containsAll(Arrays.asList(texts)));
    }

    private int bannerCount() {
        ViewPager pager = (ViewPager) app.find("view_pager");
        // A pager with no adapter yet counts as zero banners, which is the offline case with
        // nothing stored.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared on the activity class itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void homeShowsTheServersBannersAndCourseTypesAndOpensABanner() {
        assertTrue(app.current() instanceof MainContainerActivity);
        // The seeded server data holds three banners.
        assertEquals(3, bannerCount());
        assertShows("示例学堂", "自然拼读", "Phonics", "新概念英语");

        app.tap("imageView2");
        assertTrue(app.current() instanceof WebActivity);
        assertShows("暑期体验课");
        // The WebView shadow records the last URL loaded, so the banner's link can be checked
        // without a network.
        assertEquals("http://portal.example/wap/activity/summer", shadowOf((WebView) app.find("web_view")).getLastLoadedUrl());

        // banners swiped to the last and back: the pager holds the pages at hand only
        app.back();
        ViewPager pager = (ViewPager) app.find("view_pager");
        app.swipe("view_pager");
        app.swipe("view_pager");
        pager.setCurrentItem(0);
        app.settle();
        // Two swipes reach the last of the three pages and setCurrentItem(0) returns to the first;
        // with ViewPager's default offscreen limit of one, page 0 keeps only itself and page 1 as
        // children, hence 2.
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void locatedCityIsShownAndCitiesOutsideTheServedAreasGetTheNotice() {
        // Latitude 23.13, longitude 113.26 lies in Guangzhou, a served city, so no notice appears
        // and its code 020 is kept.
        app.locate(23.13, 113.26);
        app.launch();
        assertShows("广州市");
        assertFalse(app.texts().contains(NOT_SERVED));
        assertEquals("020", ApplicationData.CityCode);

        // 39.90, 116.40 lies in Beijing, outside the served areas; the city and its code are still
        // taken from the fix.
        app.locate(39.90, 116.40);
        app.launch();
        assertShows(NOT_SERVED, "北京市");
        assertEquals("010", ApplicationData.CityCode);

        // the picker: the located city, or Shenzhen or Guangzhou, is handed back to the title bar
        app.back();
        app.tap("北京市");
        assertTrue(app.current() instanceof SelectCityActivity);
        // gps_iv shows because a location was found; choosing sz_layout then hands Shenzhen and
        // 0755 back to the title bar.
        assertEquals(View.VISIBLE, app.find("gps_iv").getVisibility());
        app.tap("sz_layout");
        app.tap("确定");
        assertTrue(app.current() instanceof MainContainerActivity);
        assertShows("深圳");
        assertEquals("0755", ApplicationData.CityCode);
    }

    @Test
    public void failedLocationLeavesTheTitleLocatingAndThePickerRetries() {
        // With no locate call the fix fails, so the title keeps its locating text.
        assertShows("定位中...");
        app.tap("定位中...");
        assertTrue(app.current() instanceof SelectCityActivity);
        assertShows("定位失败,点击重新定位");
        // Confirming with no city chosen is refused by a toast and the picker stays open.
        app.tap("确定");
        assertEquals("您还没选位置", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof SelectCityActivity);

        app.locate(22.54, 114.06);
        // With a fix given, gps_layout retries the location; 22.54, 114.06 lies in Shenzhen.
        app.tap("gps_layout");
        assertShows("深圳市");
        app.tap("确定");
        assertShows("深圳市");
        assertEquals("0755", ApplicationData.CityCode);
    }

    @Test
    public void courseTypeLeadsToItsIntroductionAndTeachers() {
        app.tap("自然拼读");
        assertTrue(app.current() instanceof CourseAndTeacherActivity);
        assertShows("自然拼读", "适合4-8岁", "课程介绍", "课堂展示", "更多");
        // The expand link switches to collapse once the introduction is opened in full.
        app.tap("更多");
        assertShows("收起");

        app.tap("teacher_layout");
        // The teacher tab's underline shows, and only teachers of this course type are listed.
        assertEquals(View.VISIBLE, app.find("teacher_line_view").getVisibility());
        assertShows("Amy Wang", "明星外教", "Amy老师有六年少儿英语教学经验。");
        assertFalse(app.texts().contains("Cathy Zhou"));
    }

    @Test
    public void offlineTeacherListShowsItsStoredTeachersOnce() {
        app.tap("自然拼读");
        app.tap("teacher_layout");
        ListView list = ((PullToRefreshListView) app.find("pull_list_view")).getRefreshableView();
        // Counted while online; offline, pulling down and then up keeps this count, so the stored
        // teachers are not shown twice.
        int rows = list.getAdapter().getCount();
        assertTrue(rows > 0);
        goOffline();
        app.drag("pull_list_view", 1500);
        assertEquals(rows, list.getAdapter().getCount());
        app.drag("pull_list_view", -1500);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void noTrialClassesLeadToTheCourseTypeList() {
        login();
        app.tap("我的");
        app.tap("experience_class_layout");
        app.settle(1000);
        // The seeded user has no trial classes, so the empty layout shows and its button leads to
        // the course type list.
        assertEquals(View.VISIBLE, app.find("no_data_layout").getVisibility());
        app.tap("exprience_class_tv");
        assertTrue(app.current() instanceof CourseTypeLsitActivcity);
        assertShows("课程类别", "自然拼读", "Spoken English", "新概念英语");
    }

    @Test
    public void teacherDetailIsShownAndItsVoiceDownloadedAndPlayed() throws Exception {
        // Every data source reports 2000 ms of length with no preparation delay, so the shadow
        // player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.tap("自然拼读");
        app.tap("teacher_layout");
        app.tap("Amy Wang");
        assertTrue(app.current() instanceof TeacherDetailActivity);
        assertShows("Amy Wang", "明星外教", "美国", "广州天河|深圳南山",
                "发音标准，课堂活泼", "Amy老师有六年少儿英语教学经验。");
        app.tap("更多");
        assertShows("Amy老师有六年少儿英语教学经验。\n\nAmy has taught young learners for six years.");

        app.tap("voice_layout");
        String voiceUrl = app.server().url() + "file/voice?teacherid=201";
        // The app stores the voice under VOICE_PATH, named by the MD5 of its URL, so the expected
        // path is derived the same way.
        File voice = new File(ConstantsApp.VOICE_PATH + UtilComm.getMD5Str(voiceUrl));
        // The download takes wall-clock time: each round sleeps 100 ms and settles 100 ms of app
        // time, up to 50 rounds, until the activity has set mp.
        for (int wait = 0; wait < 50 && field(app.current(), "mp") == null; wait++) {
            Thread.sleep(100);
            app.settle(100);
        }
        // The expected size is 44 + 2 × 8000 × 2 = 32044 bytes.
        assertEquals(44 + 2 * 8000 * 2, voice.length());
        MediaPlayer player = (MediaPlayer) field(app.current(), "mp");
        assertTrue(player.isPlaying());
        // The player reads the downloaded file, not the URL.
        assertEquals(DataSource.toDataSource(voice.getPath()), shadowOf(player).getDataSource());
        app.tap("voice_layout");
        // A second tap stops playback and clears the player field to null.
        assertNull(field(app.current(), "mp"));

        // a teacher without a voice or a second introduction shows neither
        app.start(new Intent(context, TeacherDetailActivity.class).putExtra("teacherId", 202).putExtra("type", 2));
        assertShows("Ben makes grammar easy.");
        assertNull(app.find("voice_layout"));
        assertNull(app.find("更多"));
    }

    @Test
    public void trialClassIsBookedThenListedAndASecondIsTurnedToTheList() {
        // the city picked in the title bar's picker
        app.tap("定位中...");
        app.tap("sz_layout");
        app.tap("确定");
        login();
        app.tap("首页");
        app.tap("自然拼读");
        app.tap("teacher_layout");
        app.tap("Amy Wang");
        app.tap("order_tv");
        assertTrue(app.current() instanceof AddExperienceClassActivcity);
        // Shenzhen is a served city, so the form shows no notice, and the user's name and phone
        // come prefilled.
        assertFalse(app.texts().contains(NOT_SERVED));
        assertShows("自然拼读", "小明", "13800000001");
        app.type("invitation_number", "AB12");
        app.tap("submit_btn");
        assertTrue(app.current() instanceof TeacherDetailActivity);
        assertEquals("预约成功，课程顾问会尽快联系您", ShadowToast.getTextOfLatestToast());
        // The booking is the first entry in trialClasses; it carries the user's id, the invitation
        // code as popularize, and course type 1.
        JsonObject booking = app.server().data.getAsJsonArray("trialClasses").get(0).getAsJsonObject();
        assertEquals("10001", booking.get("userId").getAsString());
        assertEquals("AB12", booking.get("popularize").getAsString());
        assertEquals(1, booking.get("courseType").getAsInt());

        // the me tab's trial classes list it
        app.back();
        app.back();
        app.tap("我的");
        app.tap("experience_class_layout");
        app.settle(1000);
        assertShows("预约成功", "小明\n13800000001\n自然拼读\n", "顾问联系", "正式上课");

        // further on, the advisor's step dials the advisor and the order step opens the orders
        booking.addProperty("stage", 4);
        app.back();
        app.tap("experience_class_layout");
        app.settle(1000);
        // The stage buttons are clicked on their views, and the started intents are read from the
        // application shadow instead of being followed.
        app.find("联系顾问").performClick();
        assertEquals("tel:02000000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        app.find("我的订单").performClick();
        assertEquals(MyOrderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A second booking by the same user opens the trial class list instead of the form and
        // stores nothing new.
        book(2);
        assertTrue(app.current() instanceof ExperienceClassActivcity);
        assertEquals(1, app.server().data.getAsJsonArray("trialClasses").size());
    }

    @Test
    public void loggedOutBookingShowsTheLoginPromptAndLoggingInShowsTheForm() {
        book(1);
        assertShows("您还没有登录，登录后可预约体验课！", "登录", "注册");
        // Logged out, the booking screen shows the prompt and no form to submit.
        assertNull(app.find("submit_btn"));
        app.back();
        app.tap("login_btn");
        assertTrue(app.current() instanceof LoginActivity);
        app.type("phone_number_et", "13800000001");
        app.type("password_et", "abc123");
        app.tap("login_btn");
        // After the login the app returns to the booking screen, now prefilled with the user's
        // name and phone.
        assertTrue(app.current() instanceof AddExperienceClassActivcity);
        assertShows("小明", "13800000001");
    }

    @Test
    public void offlineHomeShowsTheStoredBannersOrNone() {
        // The server now serves no banners; offline, the next launch still shows the three stored
        // at the earlier launch.
        app.server().data.add("banners", new JsonArray());
        goOffline();
        app.launch();
        assertEquals(3, bannerCount());

        // With the stored banner file deleted there is nothing to show, so the pager has no pages.
        new File(ConstantsApp.FILE_PATH + "banner").delete();
        app.launch();
        assertEquals(0, bannerCount());
    }

    @Test
    public void bookingFormChecksItsFields() {
        // 27.99, 120.70 lies outside the served areas, so the form opens with the notice; after
        // back the form stays the current screen.
        app.locate(27.99, 120.70);
        app.launch();
        login();
        book(1);
        assertShows(NOT_SERVED);
        app.back();
        // A name of a single space is refused as empty.
        app.type("name_et", " ");
        app.tap("submit_btn");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        app.type("name_et", "小明");
        app.type("phone_et", "");
        app.tap("submit_btn");
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        // The five-digit phone is accepted, and 16 characters exceed the 15 allowed for the
        // invitation code.
        app.type("phone_et", "12345");
        app.type("invitation_number", "1234567890123456");
        app.tap("submit_btn");
        assertEquals("推广号不能超过15个字符", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof AddExperienceClassActivcity);
        // None of the refused submits reached the server.
        assertEquals(0, app.server().data.getAsJsonArray("trialClasses").size());
    }
}
