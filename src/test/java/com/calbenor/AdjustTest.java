package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbenor.activity.AdjustCourseActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.uitl.UtilComm;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import apiserver.CourseApi;

/**
 * Adjusting a lesson's time against the server stand-in: from the course tab, and for the rules
 * AdjustCourseActivity opened with the extras CourseFragment gives it (orderId, type 1). Course
 * 301's teacher answers a request at once, course 302's after a day. The table is 8 columns of screen width / 8 (column 0 the
 * times, 1-7 the days of the page's week) and one dp per minute from 08:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AdjustTest {

    private final AppDriver app = new AppDriver();
    /** Taken once, as the server's seed is laid: its day offsets count from this day. */
    private final LocalDateTime seeded = LocalDateTime.now();
    private final LocalDate today = seeded.toLocalDate();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Logged in from the login screen, back on the main screen. */
    @Before
    public void logIn() {
        app.launchToMain();
        app.logIn("13800000001", "abc123");
    }

    /** Opens the adjust screen as CourseFragment does and closes the first-use tip. */
    private void open(int orderId) {
        Intent intent = new Intent(context, AdjustCourseActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", 1);
        app.start(intent);
        app.tap("确认");
    }

    /** Days from today to the first day of the table (the next lessons are less than 6 days away). */
    private int firstDay() {
        // Read from seeded rather than now, so a run that passes 18:00 keeps the offset the seed
        // was laid with. From 18:00 on the table starts two days out, otherwise one.
        return seeded.getHour() >= 18 ? 2 : 1;
    }

    /** Touches the shown page's table on the day (from today) at the minute "HH:mm" + extra. */
    private void touch(int day, String time, int page, int extraMinutes) {
        // Column width in dp is the screen width over the 8 columns; under w400dp this is 400 / 8
        // = 50 dp.
        float column = context.getResources().getDisplayMetrics().widthPixels / 8f / context.getResources().getDisplayMetrics().density;
        LocalTime at = LocalTime.parse(time);
        // Column 0 holds the times, so the table's first day is column 1, and each page shifts
        // seven days. The 1.5 lands in the middle of the day's column: day 5 with firstDay 1 on
        // page 0 gives 50 × 5.5 = 275 dp, inside column 5 (250–300 dp). The y is minutes after
        // 08:00 at one dp each, so 10:00 plus 5 is 125 dp; the extra minutes keep the touch off a
        // block's top edge.
        app.touch("course_layout", column * (day - firstDay() - 7 * page + 1.5f), (at.getHour() - 8) * 60 + at.getMinute() + extraMinutes);
    }

    private long seconds(int day, String time) {
        // Epoch seconds in the system zone, the unit the server's lesson times are compared in.
        return today.plusDays(day).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The time as the server's messages show it. */
    private String shown(int day, String time) {
        // Month and day with leading zeros, then the time as given.
        return today.plusDays(day).format(java.time.format.DateTimeFormatter.ofPattern("MM-dd")) + " " + time;
    }

    private JsonObject data() {
        return app.server().data;
    }

    private void confirm(String button) {
        app.tap(button);
        app.tap("确定");
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void lessonOfTheCourseTabMovedToAFreeTimeTheTeacherOffersAndSeenThere() {
        app.tap("课程");
        app.tap("course_layout");
        app.settle(1000);
        app.tap("adjust_course_layout");
        assertTrue(app.current() instanceof AdjustCourseActivity);
        app.tap("确认");
        assertTrue(app.texts().contains("提交调课申请"));
        // The first pick on an empty table; two more alternatives may still be added.
        touch(5, "10:00", 0, 5);
        assertEquals("你还可以多选两个备选时间", toast());
        confirm("function_tv");
        assertEquals("调课申请已提交，请等待老师确认", toast());
        assertFalse(app.current() instanceof AdjustCourseActivity);

        // the teacher offers the asked time: a green block to pick, then confirm
        app.tap("adjust_course_layout");
        app.tap("不再提示");
        assertTrue(app.texts().contains("确认老师调课时间"));
        app.tap("function_tv");
        assertEquals("请点击绿色方块选择老师的调课时间", toast());
        touch(5, "10:00", 0, 5);
        // Picking the offered block puts exactly one time in the shared pick list.
        assertEquals(1, ApplicationData.timeList.size());
        confirm("function_tv");
        assertEquals("调课成功，新的上课时间：" + shown(5, "10:00"), toast());
        assertEquals(seconds(5, "10:00"), CourseApi.lessonTime(CourseApi.lesson(data(), 3009)));

        // the course tab, refreshed, has the lesson there: the next class and its row
        app.drag("pull_list_view", 1500);
        String day = today.plusDays(5).toString();
        assertTrue(app.texts().contains(day + " 10:00"));
        assertTrue(app.texts().contains("10:00-10:25"));
        // the table shows the moved lesson at its new time
        app.tap("adjust_course_layout");
        touch(5, "10:00", 0, 5);
        // The slot now holds the lesson itself, so it is refused and nothing is picked.
        assertEquals("该时间段已有被占用", toast());
        assertTrue(ApplicationData.timeList.isEmpty());
    }

    @Test
    public void takenTimesAreRefusedOnTheTableByTheServerAndWhenConfirming() {
        open(301);
        // lesson 3103 (the student's other course) at day 4 18:30 is drawn taken
        touch(4, "18:30", 0, 10);
        assertEquals("该时间段已有被占用", toast());
        assertTrue(ApplicationData.timeList.isEmpty());

        // free when picked, taken before the request reaches the server
        touch(5, "10:00", 0, 5);
        // Lesson 3104 moves to 10:10 after the pick and before submitting, so the asked 10:00 slot
        // clashes only on the server.
        CourseApi.lesson(data(), 3104).addProperty("classtime", seconds(5, "10:10"));
        confirm("function_tv");
        assertEquals("该时间段已被占用：" + shown(5, "10:00"), toast());
        // The refused request leaves no adjustment behind.
        assertEquals(0, data().getAsJsonArray("adjustments").size());
        app.back();

        // offered by the teacher, then taken before the student confirms
        CourseApi.lesson(data(), 3104).addProperty("day", 11);
        CourseApi.lesson(data(), 3104).remove("classtime");
        open(301);
        touch(6, "09:00", 0, 5);
        confirm("function_tv");
        open(301);
        assertTrue(app.texts().contains("确认老师调课时间"));
        touch(6, "09:00", 0, 5);
        // This time the clash comes after the teacher's offer, just before confirming.
        CourseApi.lesson(data(), 3104).addProperty("classtime", seconds(6, "09:00"));
        confirm("function_tv");
        assertEquals("该时间段已被占用：" + shown(6, "09:00"), toast());
        // Both refusals leave lesson 3009 at its seeded time.
        assertEquals(seconds(3, "19:00"), CourseApi.lessonTime(CourseApi.lesson(data(), 3009)));
    }

    @Test
    public void pagingToTheNextWeekShowsItsDaysLimitsAndTakesAPickOnIt() {
        open(301);
        LocalDate classDay = today.plusDays(3);
        TextView date = (TextView) app.find("date_tv");
        assertEquals(classDay.getYear() + "年" + classDay.getMonthValue() + "月", date.getText().toString());
        // The strip's first cell is the table's first day.
        assertEquals(today.plusDays(firstDay()).getDayOfMonth(), weekStrip(0));
        // On the first page only the forward arrow is shown.
        assertTrue(app.find("next_day_iv") != null && app.find("last_day_iv") == null);

        page(1);
        LocalDate nextWeek = classDay.plusDays(7);
        assertEquals(nextWeek.getYear() + "年" + nextWeek.getMonthValue() + "月", date.getText().toString());
        assertEquals(today.plusDays(firstDay() + 7).getDayOfMonth(), weekStrip(0));
        assertTrue(app.find("last_day_iv") != null && app.find("next_day_iv") == null);
        // day 12 is more than 8 days after the lesson: greyed out; day 9 has lesson 3011
        touch(12, "10:00", 1, 5);
        assertEquals("超出可调范围", toast());
        touch(9, "19:00", 1, 5);
        assertEquals("该时间段已有被占用", toast());
        // The first day of the second page, seven days after the table's first day.
        touch(firstDay() + 7, "14:30", 1, 5);
        confirm("function_tv");
        JsonArray asked = data().getAsJsonArray("adjustments").get(0).getAsJsonObject().getAsJsonArray("asked");
        assertEquals(seconds(firstDay() + 7, "14:30"), asked.get(0).getAsLong());

        // back on the first week the strip and month follow
        open(302);
        // Turning away and back makes the date and strip redraw for page 0.
        page(1);
        page(0);
        LocalDate classDay302 = today.plusDays(4);
        assertEquals(classDay302.getYear() + "年" + classDay302.getMonthValue() + "月", ((TextView) app.find("date_tv")).getText().toString());
        assertEquals(today.plusDays(firstDay()).getDayOfMonth(), weekStrip(0));
    }

    /**
     * Turns the pager to the page as a finished swipe leaves it (AppDriver.swipe's smooth scroll
     * is not drawn to its end here, leaving the old page on screen).
     */
    private void page(int page) {
        ((ViewPager) app.find("view_pager")).setCurrentItem(page, false);
        app.settle();
    }

    /** The day of month in the week strip's cell. */
    private int weekStrip(int cell) {
        ViewGroup strip = (ViewGroup) app.find("week_layout");
        // Day cells sit at even child indices. The day of month follows the newline; a text
        // without one is parsed whole.
        String text = ((TextView) strip.getChildAt(cell * 2)).getText().toString();
        return Integer.parseInt(text.substring(text.indexOf('\n') + 1));
    }

    @Test
    public void pendingAndOfferedAdjustmentsAreCancelled() {
        // course 302's teacher answers after a day: the request stays pending
        open(302);
        touch(5, "10:00", 0, 5);
        confirm("function_tv");
        open(302);
        assertTrue(app.texts().contains("申请中,点击取消调课申请"));
        // On a pending request a touch picks nothing, and confirming then cancels it.
        touch(5, "10:00", 0, 5);
        assertTrue(ApplicationData.timeList.isEmpty());
        confirm("function_tv");
        assertEquals("已取消调课申请", toast());
        open(302);
        assertTrue(app.texts().contains("提交调课申请"));

        // an offered one is cancelled with the cancel button; the lesson stays
        open(301);
        touch(5, "11:00", 0, 5);
        confirm("function_tv");
        open(301);
        // cancel_tv turns down the teacher's offer instead of accepting it.
        confirm("cancel_tv");
        assertEquals("已取消调课申请", toast());
        assertEquals(seconds(3, "19:00"), CourseApi.lessonTime(CourseApi.lesson(data(), 3009)));
        open(301);
        assertTrue(app.texts().contains("提交调课申请"));
    }

    @Test
    public void helpOpensTheRulesPageWithTheAuth() {
        open(301);
        app.tap("帮助");
        assertTrue(app.current() instanceof WebActivity);
        String auth = UtilComm.headerAuth(ApplicationData.authinfo.getSessionKey(), ApplicationData.authinfo.getKey());
        // A non-empty auth keeps the URL check from passing on a bare "/auth/" suffix.
        assertFalse(auth.isEmpty());
        assertEquals(HttpUrlManager.ADJUST_COURSE_HELP + "/auth/" + auth, shadowOf((WebView) app.find("web_view")).getLastLoadedUrl());
    }
}
