/*
 * Drives the app through an AppDriver on a tall Robolectric screen to check the statistics tab,
 * medals, the class calendar with a day's task list, and course details opened from a message.
 * Tests change the server's JSON data before or during a run to set up each case. Each test starts
 * on the main screen from start(); most then log in through logIn(), and the calendar tests go on
 * through openCalendar(). The calendar helpers chain together: cell() pages the header to the
 * date's month, grid() picks that month's page from the pager, and assertDay() and taskRow() find
 * a lesson's day through dayOf().
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.activity.CourseDetailsForMsgActivity;
import com.calbenor.activity.CourseScheduleActivity;
import com.calbenor.activity.CoursewareDetailActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.MedalActivity;
import com.calbenor.activity.MedalAnimationActivity;
import com.calbenor.activity.MedalDetailsActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.model.ClassScheduleInfo;
import com.calbenor.view.adapter.CalendarAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apiserver.CourseApi;

/**
 * Learning statistics, medals, the class calendar with a day's tasks and course details against
 * the server stand-in; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StatsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own driver and
     * no screen state is carried between tests.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        // Every test begins on the main container screen, not logged in, as
        // loggedOutShowsThePrompt relies on; tests that need a user call logIn() themselves.
        app.launchToMain();
    }

    /** Opens the statistics tab and logs in from its prompt as the seeded user. */
    private void logIn() {
        // The login prompt is reached from this tab, so the tab must be tapped before app.logIn.
        // The settle afterwards lets 1.5 seconds of app time pass so the tab's data is drawn
        // before any assertion reads it.
        app.tap("学习统计");
        app.logIn("13800000001", "abc123");
        app.settle(1500);
    }

    private boolean shown(String id) {
        // A view counts as shown when the driver finds it by id; a null from find means the view
        // is absent.
        return app.find(id) != null;
    }

    /** Lets the app run until the condition holds (ImageLoader's own threads included), ten seconds at most. */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each wait, so a condition that already holds returns at
        // once. Each round checks the deadline first, then sleeps 20 ms of real time so other
        // threads can run, then settles 100 ms of app time. On timeout the failure message names
        // the current screen.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); app.settle(100)) {
            assertTrue("timed out on " + app.screen(), System.currentTimeMillis() < end);
            Thread.sleep(20);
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
        // Course 301 has marks and a medal, so all four chart areas must be present and neither
        // empty-state layout may be.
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
    public void scoreDetailsLeadToTheCourseTabOnTheChosenCourse() {
        logIn();
        app.tap("point_detail_iv");
        // course_layout is found on the current screen after the tap, and the history list is
        // filled even though the statistics tab was created first.
        assertTrue(shown("course_layout"));
        // the course tab made after the statistics tab fills its own lists, not the statistics'
        assertTrue(shown("history_course_layout"));
    }

    @Test
    public void loggedOutShowsThePrompt() {
        app.tap("学习统计");
        // Without a login the tab shows the prompt layout and not data_layout; the prompt's
        // register button opens RegisterActivity.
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
        // The count label gives the two medals actually earned, while the grid holds three cells.
        assertTrue(texts.contains("2枚"));
        app.tap("全勤勋章");
        assertTrue(app.current() instanceof MedalDetailsActivity);
        assertTrue(app.texts().contains("连续出席4节课"));
        // The medal icon arrives from another thread, so the test waits for the ImageView to get a
        // drawable instead of asserting at once.
        waitFor(() -> ((android.widget.ImageView) app.find("icon_iv")).getDrawable() != null);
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
        // The new medal opens MedalAnimationActivity, titled with the medal's name. The test waits
        // for the icon to have an animation attached before tapping the screen to close it.
        assertTrue(app.current() instanceof MedalAnimationActivity);
        assertEquals("获得『点评达人』勋章", ((TextView) app.find("medal_title_tv")).getText().toString());
        waitFor(() -> app.find("icon_iv").getAnimation() != null);
        app.tap("container_layout");
        assertTrue(app.current() instanceof MainContainerActivity);
        assertTrue(app.texts().contains("点评达人"));

        // A second pull with unchanged data must leave the app on MainContainerActivity, so a
        // medal's animation plays only once.
        app.drag("pull_scroll_view", 600);
        app.settle(1500);
        assertTrue(app.current() instanceof MainContainerActivity);
    }

    @Test
    public void aNewMedalsSoundIsReleasedWhenItsScreenClosesWithoutItsIcon() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so that the last one, the medal's sound,
        // can be checked after its screen closes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the seeded attendance medal announced anew, with an icon that can't be fetched
        JsonObject medal = app.server().data.getAsJsonArray("courseRecords").get(2).getAsJsonObject();
        medal.addProperty("announced", false);
        medal.getAsJsonObject("content").addProperty("icon", "http://127.0.0.1:1/medal/icon?size=100");
        // The data is changed before logIn so that the first statistics load already sees the
        // medal as new.
        logIn();
        assertTrue(app.current() instanceof MedalAnimationActivity);
        app.tap("container_layout");
        // END is the state MediaPlayer enters after release(), so the newest player must have been
        // released even though the icon never loaded.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    // ---- the class calendar ----

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** Logged in, the course tab's timetable (课程表). */
    private void openCalendar() {
        logIn();
        app.tap("课程");
        // The timetable entry sits on the course tab. The settle gives the month's lessons time to
        // be drawn before cell() reads them.
        app.tap("course_schedule_layout");
        assertTrue(app.current() instanceof CourseScheduleActivity);
        app.settle(1500);
    }

    private static String header(Calendar date) {
        // Builds the month header exactly as date_tv shows it; a date in February 2024 gives
        // 2024年2月. Calendar months are zero-based, hence the +1.
        return date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1) + "月";
    }

    /** The day's cell of the calendar page showing the date's month (paging there first). */
    private View cell(Calendar date) {
        // Paging stops after 24 taps at most, so a wrong direction or an unreachable month ends in
        // the assertion below instead of looping forever.
        for (int i = 0; i < 24 && !header(date).equals(((TextView) app.find("date_tv")).getText().toString()); i++) {
            String[] shown = ((TextView) app.find("date_tv")).getText().toString().split("[年月]");
            // Both months are compared on one zero-based scale, year*12+month. The header 2024年2月
            // splits into 2024 and 2, giving 24289. A target in March 2024 gives 24290, so later
            // is true and next_week_iv is tapped.
            boolean later = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH) > Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]) - 1;
            app.tap(later ? "next_week_iv" : "last_week_iv");
            app.settle(1500);
        }
        assertEquals(header(date), ((TextView) app.find("date_tv")).getText().toString());
        GridView grid = grid(date);
        // Only the target month's page is searched, so a same-numbered day on a neighbouring page
        // in the pager is never matched. The first cell whose date_tv equals the day of the month
        // is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (String.valueOf(date.get(Calendar.DAY_OF_MONTH)).equals(((TextView) cell.findViewById(R.id.date_tv)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + DAY.format(date.getTime()));
    }

    /** The calendar page (of the pager's pages in memory) of the date's month. */
    private GridView grid(Calendar date) {
        // The ViewPager holds only some pages as children, so the page is found by its adapter's
        // shown year and month, not by position. Calling cell() first makes sure that page is
        // loaded.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.find("view_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.grid_view);
            CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
            if (Integer.parseInt(adapter.getShowYear()) == date.get(Calendar.YEAR)
                    && Integer.parseInt(adapter.getShowMonth()) == date.get(Calendar.MONTH) + 1) {
                return grid;
            }
        }
        throw new AssertionError("no page for " + header(date));
    }

    private static Calendar dayOf(JsonObject lesson) {
        Calendar date = Calendar.getInstance();
        // lessonTime is multiplied by 1000 into the milliseconds that setTimeInMillis takes.
        date.setTimeInMillis(CourseApi.lessonTime(lesson) * 1000);
        return date;
    }

    /** The mark of a day with one lesson: its time on the drawable of its state. */
    private void assertDay(int classId, int drawable) {
        JsonObject lesson = CourseApi.lesson(app.server().data, classId);
        TextView mark = cell(dayOf(lesson)).findViewById(R.id.class_time_tv);
        // The mark must be visible, show the lesson's time string from the server data, and have a
        // background built from the expected drawable, as getCreatedFromResId reports.
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(lesson.get("time").getAsString(), mark.getText().toString());
        assertEquals(drawable, shadowOf(mark.getBackground()).getCreatedFromResId());
    }

    @Test
    public void calendarShowsTheLessonsByStateAndOpensADay() {
        openCalendar();
        // The calendar opens on the current month, so cell() finds today without paging.
        assertEquals(header(Calendar.getInstance()), ((TextView) app.find("date_tv")).getText().toString());
        // today is marked, whatever its day of the month
        TextView today = cell(Calendar.getInstance()).findViewById(R.id.date_tv);
        // Today's date number is drawn in R.color.orange.
        assertEquals(app.current().getResources().getColor(R.color.orange), today.getCurrentTextColor());
        // done and commented, to comment, to come (paging months as needed)
        assertDay(3005, R.drawable.icon_class_schedule_cancle);
        assertDay(3007, R.drawable.icon_class_schedule_comment);
        assertDay(3013, R.drawable.icon_class_schedule_wait_begin);
        // two lessons on one day: their count
        TextView two = cell(dayOf(CourseApi.lesson(app.server().data, 3014))).findViewById(R.id.class_time_tv);
        assertEquals("2", two.getText().toString());

        // a day with one lesson: its details
        cell(dayOf(CourseApi.lesson(app.server().data, 3009))).performClick();
        app.settle();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("少儿英语 Level 1"));
        assertTrue(texts.contains("请假"));

        // its leave taken there: the day, now empty, opens nothing
        app.tap("请假");
        app.tap("确定");
        app.tap("生病");
        app.tap("confirm_tv");
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        // The cell is looked up again because the calendar redraws after the leave. performClick
        // returns false because no click listener runs for the now-empty day.
        View day = cell(dayOf(CourseApi.lesson(app.server().data, 3009)));
        assertEquals(View.INVISIBLE, day.findViewById(R.id.class_time_tv).getVisibility());
        assertFalse(day.performClick());
    }

    /** The tasks (任务) of the calendar's day of lesson 8, opened each time: the row at the position. */
    private View taskRow(int position) {
        // Each call clicks lesson 8's day and opens task_layout afresh, so the list is current
        // after a dialog is closed or another screen is left.
        cell(dayOf(CourseApi.lesson(app.server().data, 3008))).performClick();
        app.settle();
        app.tap("task_layout");
        ListView list = (ListView) app.find("task_list_view");
        // The row is built by the adapter with a null convertView, not read from the ListView's
        // children, so it exists even if the list has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JsonObject task(int schId) {
        // Finds a task by schId in the server's lessonTasks array and returns null when none
        // matches.
        for (JsonElement task : app.server().data.getAsJsonArray("lessonTasks")) {
            if (task.getAsJsonObject().get("schId").getAsInt() == schId) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aDaysTasksOpenTheirCoursewareAndLinkAndTakeRemarks() {
        openCalendar();
        // Row 2 is an already finished task, and the list holds three tasks in all.
        assertEquals("已完成", text(taskRow(2), R.id.remark_title_tv));
        assertEquals(3, ((ListView) app.find("task_list_view")).getCount());
        // The task dialog is closed before taskRow opens it again.
        app.tap("close_iv");
        // Row 0's button opens CoursewareDetailActivity on its courseware, named Colours and
        // Shapes, with a play button.
        taskRow(0).findViewById(R.id.to_view_btn).performClick();
        app.settle();
        assertTrue(app.current() instanceof CoursewareDetailActivity);
        assertEquals("Colours and Shapes", ((TextView) app.find("name_tv")).getText().toString());
        assertEquals("点击播放", ((TextView) app.find("buy_btn")).getText().toString());
        app.back();

        // Row 1's button opens a WebActivity whose url extra is the server's base URL plus the
        // ware file path.
        taskRow(1).findViewById(R.id.to_view_btn).performClick();
        app.settle();
        assertTrue(app.current() instanceof WebActivity);
        assertEquals(app.server().url() + "ware/file?name=task_words.html", app.current().getIntent().getStringExtra("url"));
        app.back();

        // add_remark_btn on row 0 marks task 7001 done without text, so its schStatus on the
        // server becomes 2.
        taskRow(0).findViewById(R.id.add_remark_btn).performClick();
        app.settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, task(7001).get("schStatus").getAsInt());

        // Row 1's label opens the remark editor. An empty remark is refused with a toast; the
        // typed text is then stored as schMark and the status moves to 2.
        taskRow(1).findViewById(R.id.remark_title_tv).performClick();
        app.settle();
        app.tap("function_tv");
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        app.type("remark_et", "Spelled all four");
        app.tap("function_tv");
        assertEquals("Spelled all four", task(7002).get("schMark").getAsString());
        assertEquals(2, task(7002).get("schStatus").getAsInt());
        // the calendar, refreshed, shows it done: a finished task's label opens no remark
        View row = taskRow(1);
        assertEquals("已完成", text(row, R.id.remark_title_tv));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.add_remark_btn).getVisibility());
        row.findViewById(R.id.remark_title_tv).performClick();
        app.settle();
        // No remark editor appears after the finished task's label is clicked.
        assertNull(app.find("remark_et"));

        // a courseware gone from the server: its details fail, and its button opens nothing
        app.server().data.add("coursewareDetails", new JsonArray());
        taskRow(0).findViewById(R.id.to_view_btn).performClick();
        app.settle();
        assertEquals("课件不存在", ShadowToast.getTextOfLatestToast());
        app.tap("buy_btn");
        assertTrue(app.current() instanceof CoursewareDetailActivity);
    }

    @Test
    public void onlyTheOrdersMainStudentMarksATaskDone() {
        // editType 2 on the first course makes the app refuse both ways of finishing a task, with
        // the main-student toast.
        app.server().data.getAsJsonArray("courses").get(0).getAsJsonObject().addProperty("editType", 2);
        openCalendar();
        taskRow(0).findViewById(R.id.add_remark_btn).performClick();
        app.settle();
        assertEquals("订单主学员才能进行该操作，请联系主学员操作", ShadowToast.getTextOfLatestToast());
        // schStatus stays 1, so no change reached the server.
        assertEquals(1, task(7001).get("schStatus").getAsInt());
        // nor through a remark
        ShadowToast.reset();
        taskRow(0).findViewById(R.id.remark_title_tv).performClick();
        app.settle();
        assertNull(app.find("remark_et"));
        assertEquals("订单主学员才能进行该操作，请联系主学员操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLessonOnLeaveIsLeftOutAndAMonthWithoutLessonsIsBlank() {
        // An empty leave object on lesson 3013 is enough for the calendar to hide that lesson's
        // mark.
        CourseApi.lesson(app.server().data, 3013).add("leave", new JsonObject());
        openCalendar();
        TextView mark = cell(dayOf(CourseApi.lesson(app.server().data, 3013))).findViewById(R.id.class_time_tv);
        assertEquals(View.INVISIBLE, mark.getVisibility());

        // Six months back there are no lessons, so no cell on that month's page may show a visible
        // mark.
        Calendar early = Calendar.getInstance();
        early.add(Calendar.MONTH, -6);
        // cell() is called here only for its paging; grid() then reads the page that is now
        // loaded.
        cell(early);
        GridView grid = grid(early);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).findViewById(R.id.class_time_tv).getVisibility() != View.VISIBLE);
        }
    }

    /** The days the calendar lays out for a month: blanks "0", then 1..n. */
    private static List<String> days(int year, int month) {
        // The CalendarAdapter is built directly from the resources with an empty lesson list, and
        // getDateByClickItem is collected for every position, giving the month's layout.
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getResources(), year, month, 1, new ArrayList<ClassScheduleInfo>());
        List<String> days = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            days.add(adapter.getDateByClickItem(i));
        }
        return days;
    }

    @Test
    public void februaryHasTwentyNineDaysInALeapYearOnly() {
        // In February 2024 position 4 holds 1 and position 32 holds 29, because 4 blanks and 29
        // days fill positions 0 to 32. Position 33 lies past the month.
        List<String> leap = days(2024, 2);
        // 1 February 2024 is a Thursday: four blanks, then 1..29
        assertEquals("1", leap.get(4));
        assertEquals("29", leap.get(32));
        assertEquals("0", leap.get(33));
        // 1 February 2023 is a Wednesday, so three blanks come first: 28 sits at position 30 and
        // position 31 is blank.
        assertEquals("28", days(2023, 2).get(30));
        assertEquals("0", days(2023, 2).get(31));
        // 2000 is divisible by 400, so it is a leap year: after two blanks, 29 sits at position
        // 30. 2100 is divisible by 100 but not by 400: after one blank, 28 sits at position 28 and
        // position 29 is blank.
        assertEquals("29", days(2000, 2).get(30));
        assertEquals("28", days(2100, 2).get(28));
        assertEquals("0", days(2100, 2).get(29));
    }

    // ---- course details ----

    @Test
    public void courseDetailsFromAMessageShowTheFilterItNames() {
        logIn();
        // The activity is started directly with orderId 301 and type 2. The report title must
        // appear and Lesson 16 must not, so the list keeps only what that type names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailsForMsgActivity.class);
        intent.putExtra("orderId", 301);
        intent.putExtra("type", 2);
        app.start(intent);
        app.settle(1500);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("第一单元学习报告"));
        assertFalse(texts.toString().contains("Lesson 16"));
    }
}
