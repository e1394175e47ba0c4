package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calbenor.activity.CourseDetailsActivity;
import com.calbenor.activity.CourseDetailsForMsgActivity;
import com.calbenor.activity.CourseScheduleActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.MedalActivity;
import com.calbenor.activity.MedalAnimationActivity;
import com.calbenor.activity.MedalDetailsActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.model.ClassScheduleInfo;
import com.calbenor.model.NoticeMessageInfo;
import com.calbenor.view.adapter.CalendarAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import apiserver.CourseApi;

/**
 * Learning statistics, medals, the class calendar and course details against the server
 * stand-in; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StatsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        app.launchToMain();
    }

    /** Opens the statistics tab and logs in from its prompt as the seeded user. */
    private void logIn() {
        // the course list's avatars: those the course part of the stand-in draws
        for (com.google.gson.JsonElement teacher : app.server().data.getAsJsonArray("teachers")) {
            JsonObject t = teacher.getAsJsonObject();
            t.addProperty("avatar", app.server().url() + "course/avatar?teacherid=" + t.get("teacherId").getAsString());
        }
        app.tap("学习统计");
        app.tap("login_btn");
        app.type("phone_number_et", "13800000001");
        app.type("password_et", "abc123");
        app.tap("login_btn");
        app.settle(1500);
    }

    private boolean shown(String id) {
        return app.find(id) != null;
    }

    /** Lets image loads (ImageLoader's own threads) finish and the main thread run their results. */
    private void settleImages() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            app.settle(100);
        }
    }

    @Test
    public void statisticsDrawnForTheChosenCourse() {
        logIn();
        List<String> texts = app.texts();
        // 301: 8 of 24 lessons had, the run of 8 lessons earned the attendance medal
        assertTrue(texts.toString(), texts.contains("少儿英语 Level 1"));
        assertTrue(texts.contains("8/24"));
        assertTrue(texts.contains("149天"));
        assertTrue(texts.contains("全勤勋章"));
        assertTrue(shown("course_chart_view") && shown("point_chart_view") && shown("histogram_view") && shown("report_hsv"));
        assertFalse(shown("no_point_chart_layout") || shown("no_medal_layout"));

        // another course from the list: 302 has no marks and no medal
        app.tap("item_right_iv");
        app.tap("自然拼读");
        app.settle(1500);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("自然拼读"));
        assertTrue(texts.contains("2/12"));
        assertTrue(shown("no_point_chart_layout") && shown("no_test_data_layout") && shown("no_medal_layout"));
        assertFalse(shown("report_hsv"));
    }

    @Test
    public void loggedOutShowsThePrompt() {
        app.tap("学习统计");
        assertTrue(shown("no_login_classroom_layout"));
        assertFalse(shown("data_layout"));
        app.tap("register_btn");
        assertTrue(app.current() instanceof RegisterActivity);
    }

    @Test
    public void medalsListedAndOneShown() throws InterruptedException {
        logIn();
        app.tap("medal_detail_iv");
        assertTrue(app.current() instanceof MedalActivity);
        // earned in 301 and 303 (4 lessons in a row in each), padded to a row of three
        assertEquals(3, ((GridView) app.find("grid_view")).getAdapter().getCount());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("全勤勋章"));
        assertTrue(texts.contains("2枚"));
        app.tap("全勤勋章");
        assertTrue(app.current() instanceof MedalDetailsActivity);
        assertTrue(app.texts().contains("连续出席4节课"));
        settleImages();
        assertNotNull(((android.widget.ImageView) app.find("icon_iv")).getDrawable());
    }

    @Test
    public void aNewMedalPlaysItsAnimationOnce() throws InterruptedException {
        logIn();
        // a sixth lesson commented earns 点评达人 in 301
        JsonObject comment = new JsonObject();
        comment.addProperty("punctual", 5);
        comment.addProperty("feedback", "Nice");
        CourseApi.lesson(app.server().data, 3006).add("comment", comment);
        app.drag("pull_scroll_view", 600);
        app.settle(1500);
        assertTrue(app.current() instanceof MedalAnimationActivity);
        assertEquals("获得『点评达人』勋章", ((TextView) app.find("medal_title_tv")).getText().toString());
        settleImages();
        assertNotNull(app.find("icon_iv").getAnimation());
        app.tap("container_layout");
        assertTrue(app.current() instanceof MainContainerActivity);
        assertTrue(app.texts().contains("点评达人"));

        app.drag("pull_scroll_view", 600);
        app.settle(1500);
        assertTrue(app.current() instanceof MainContainerActivity);
    }
}
