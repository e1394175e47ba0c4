/*
 * Drives the course tab through AppDriver and checks what the screens show, which toasts appear
 * and what reaches the server's data, read back with the CourseApi helpers. Each test begins on
 * the main screen the launch reaches, logs in from the tab's prompt and usually opens the current
 * course. The helpers find lesson JSON objects by class or order id, count list rows without
 * headers and format lesson times as the app prints them. Tests change lesson objects in place to
 * shape what the app fetches, and expected values such as the leave count or the next lesson's
 * time are computed from that same data instead of fixed.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.calbenor.activity.CourseCommentActivity;
import com.calbenor.activity.CourseScheduleActivity;
import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.PrepareLessonActivity;
import com.calbenor.activity.StudentCommentActivity;
import com.calbenor.view.custom.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import apiserver.CourseApi;

/**
 * The course tab against the server stand-in: the user's course and its lessons, leave, long
 * leave and suspension, history with review and preview, comments, preparing a lesson; and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CourseTest {

    /**
     * JUnit 4 makes a new instance of this class for each test method, so every test gets its own
     * driver.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        // Runs before each test, so every test starts from the main container activity.
        app.launchToMain();
    }

    /** Opens the course tab and logs in from its prompt as the seeded user. */
    private void logIn() {
        // Views are found by shown text as well as by id name, as this tap by label and the later
        // tap("course_layout") show.
        app.tap("课程");
        app.logIn("13800000001", "abc123");
        // Gives the app a second to load the screen the login leads to before the tests read it.
        app.settle(1000);
    }

    /** Logged in, on the course details (CourseFragment) of the current course. */
    private void openCourse() {
        logIn();
        app.tap("course_layout");
        app.settle(1000);
    }

    /**
     * Returns the live lesson object from the server's data: tests add properties to it to shape
     * what the app fetches, and read it back to check what the app sent.
     */
    private JsonObject lesson(int classId) {
        return CourseApi.lesson(app.server().data, classId);
    }

    /** The rows the shown pull-to-refresh list holds (its own adapter, headers aside). */
    private ListAdapter rows() {
        // The rows sit in the ListView that PullToRefreshListView wraps, not in the wrapper
        // itself.
        ListAdapter adapter = ((PullToRefreshListView) app.find("pull_list_view")).getRefreshableView().getAdapter();
        // Once headers are added, the ListView's adapter is a HeaderViewListAdapter whose count
        // includes them, so the wrapped adapter is returned to count lesson rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Takes epoch seconds, as lesson times are stored, and formats to the minute in the default
     * time zone; in UTC, 90061 seconds (one day, one hour, one minute and one second) gives
     * 1970-01-02 01:01.
     */
    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    /** The first upcoming lesson of the course. */
    private JsonObject nextLesson(int orderId) {
        // Walks the lessons in the order lessonsOf returns them and takes the first whose state is
        // UPCOMING; it returns null when none is, which the suspension test expects.
        for (JsonObject lesson : CourseApi.lessonsOf(app.server().data, orderId)) {
            if (CourseApi.lessonState(lesson) == CourseApi.UPCOMING) {
                return lesson;
            }
        }
        return null;
    }

    private void pickDate(String pickerId, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so 10 days from 25 December gives 4 January of
        // the next year; DatePicker months are zero-based like Calendar's, so MONTH passes
        // unchanged.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) app.find(pickerId)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the row (of a list whose rows listen themselves) that shows this text. */
    private void tapRow(String text) {
        // The text usually belongs to a view inside the row, so the loop climbs to the first
        // clickable ancestor; one must exist, since above the view tree the parent is no longer a
        // View.
        View view = app.find(text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // The row is clicked directly because its own listener handles the tap; settle then runs
        // what the click posted.
        view.performClick();
        app.settle();
    }

    @Test
    public void loggedOutTabPromptsThenLoginShowsTheCourseAndItsLessons() {
        app.tap("课程");
        assertTrue(app.texts().contains("您还没有登录，快登录吧！"));
        // Logged out, the tab holds only the prompt, so the button that opens the course list is
        // not in the view tree at all.
        assertNull(app.find("more_iv"));
        openCourse();
        assertTrue(app.current() instanceof MainContainerActivity);
        List<String> texts = app.texts();
        assertTrue(texts.contains("少儿英语 Level 1"));
        assertTrue(texts.contains("Amy Wang"));
        assertTrue(texts.contains("8/24"));
        // Computed from the data with the app's format, so the check holds on whatever day the
        // test runs.
        assertTrue(texts.contains(format(CourseApi.lessonTime(nextLesson(301)))));
        assertNotNull(app.find("more_iv"));
        // the latest finished lesson not yet commented is offered for a comment
        assertNotNull(app.find("comment_prompt_layout"));
        // The first page shows ten lessons; more arrive only by pulling up, as the paging test
        // shows.
        assertEquals(10, rows().getCount());
    }

    @Test
    public void lessonsAreFilteredByStateAndPagedPastTheLastPage() {
        openCourse();
        // select_layout opens the filter by lesson state; choosing reports leaves the single
        // lesson that has a report.
        app.tap("select_layout");
        app.tap("报告");
        assertEquals(1, rows().getCount());
        assertTrue(app.texts().contains("第一单元学习报告"));

        app.tap("select_layout");
        app.tap("课程");
        assertEquals(10, rows().getCount());
        // The drag reaches the list's end and loads the next page, so 10 rows become 16: the
        // seeded course has 16 lessons.
        app.drag("pull_list_view", -1500);
        assertEquals(16, rows().getCount());
        // a third page is empty: the list stays as it is
        app.drag("pull_list_view", -1500);
        assertEquals(16, rows().getCount());

        // back up to the head of the list
        ((PullToRefreshListView) app.find("pull_list_view")).getRefreshableView().setSelection(0);
        app.settle();
        app.tap("select_layout");
        app.tap("请假");
        // No lesson is on leave yet in this test, so the leave filter shows none.
        assertEquals(0, rows().getCount());
    }

    @Test
    public void offlinePullUpAddsNoStoredLessonsAgain() {
        openCourse();
        app.drag("pull_list_view", -1500);
        int shown = rows().getCount();
        assertTrue(shown > 10);
        // With no active network the app sees itself offline; the count staying the same shows
        // that the lessons it already holds are not added twice.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // the first drag scrolls to the list's end, the second pulls up
        app.drag("pull_list_view", -1500);
        app.drag("pull_list_view", -1500);
        assertEquals(shown, rows().getCount());
    }

    @Test
    public void singleLeaveIsAskedAndThenShownOnThatLesson() {
        openCourse();
        // Captured before the leave: afterwards nextLesson skips this lesson and returns the one
        // after it.
        JsonObject next = nextLesson(301);
        app.tap("leave_layout");
        assertTrue(app.texts().contains("选择请假类型"));
        app.tap("单次请假");
        // The dialog names the time of the lesson the leave is for, in the format the helper
        // reproduces.
        assertTrue(app.texts().contains("最近一次课程时间:\n" + format(CourseApi.lessonTime(next))));
        app.tap("confirm_tv");
        // due in more than a day: the plain prompt
        assertTrue(app.texts().contains("学习英语需要持之以恒，请问您确认要请假吗？"));
        // the leave dialog: no reason typed is refused before anything is sent
        app.tap("confirm_tv");
        assertEquals("请假原因不能为空", ShadowToast.getTextOfLatestToast());
        app.tap("生病");
        app.tap("confirm_tv");
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        // The server's copy of the lesson is now on leave, so the request reached it.
        assertEquals(CourseApi.ON_LEAVE, CourseApi.lessonState(next));
        app.settle(1000);
        assertTrue(app.texts().contains("已请假：生病"));
        // the next leave is asked for the lesson after it
        assertFalse(next.get("classId").equals(nextLesson(301).get("classId")));

        // that one moved to start within two hours (on this day): the whole lesson is deducted
        nextLesson(301).addProperty("classtime", Math.min(CourseApi.now() + 3600, CourseApi.today() + 86400 - 60));
        app.tap("leave_layout");
        app.tap("单次请假");
        app.tap("confirm_tv");
        assertTrue(app.texts().contains("由于距离上课时间不足2小时，现在请假需要扣减当次上课课时。请问您确认要请假吗？"));
    }

    @Test
    public void longLeaveCoversTheLessonsInItsDatesAndThreeWeeksSuspendTheCourse() {
        openCourse();
        app.tap("leave_layout");
        app.tap("请长假");
        pickDate("start_date_picker", 3);
        // Days 3 to 10 from today; the loop below counts both ends as inside the leave.
        pickDate("end_date_picker", 10);
        app.tap("submit_btn");
        int count = 0;
        for (JsonObject lesson : CourseApi.lessonsOf(app.server().data, 301)) {
            // Integer division drops the fraction of a day, so any time within the counted day
            // gives the same number.
            long day = (CourseApi.lessonTime(lesson) - CourseApi.today()) / CourseApi.DAY;
            count += day >= 3 && day <= 10 ? 1 : 0;
        }
        assertTrue(count > 0);
        // The count sits inside a longer text, so the joined list of all texts is searched instead
        // of one exact text.
        assertTrue(app.texts().toString().contains("共" + count + "节课"));
        app.tap("confirm_tv");
        app.type("reason_et", "family trip");
        app.tap("confirm_tv");
        assertEquals("请假成功，共" + count + "节课", ShadowToast.getTextOfLatestToast());
        int onLeave = 0;
        for (JsonObject lesson : CourseApi.lessonsOf(app.server().data, 301)) {
            onLeave += CourseApi.lessonState(lesson) == CourseApi.ON_LEAVE ? 1 : 0;
            if (lesson.has("leave")) {
                // the reason reaches the server as typed
                assertEquals("family trip", lesson.getAsJsonObject("leave").get("reason").getAsString());
            }
        }
        // The number of lessons now on leave equals the count inside the dates, and each leave
        // records the typed reason.
        assertEquals(count, onLeave);

        app.tap("leave_layout");
        app.tap("请长假");
        pickDate("start_date_picker", 3);
        // Days 3 to 30 cover more than three weeks, so the app offers to suspend the course
        // instead of a leave.
        pickDate("end_date_picker", 30);
        app.tap("submit_btn");
        assertTrue(app.texts().contains("停课"));
        app.tap("confirm_tv");
        app.type("reason_et", "moving house");
        app.tap("confirm_tv");
        JsonObject course = CourseApi.courseOf(app.server().data, 301);
        // The suspension stores its reason on the course under suspended and leaves no lesson
        // upcoming, so nextLesson gives null.
        assertEquals(4, CourseApi.courseStatus(app.server().data, course));
        assertEquals("moving house", course.get("suspended").getAsString());
        assertNull(nextLesson(301));
        app.tap("leave_layout");
        // Once the course is suspended, the leave entry is refused with a toast before any dialog
        // opens.
        assertEquals("课程已停课", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lessonRowsShowTheirReportsAndTakeALeave() {
        // a report with a "]" before its "[", and one of a single long paragraph (collapsed)
        lesson(3008).addProperty("teacherComment", "Lesson 8] [课堂表现]#_#Reads well.");
        // Twenty-six copies of the ten-character phrase make one 260-character paragraph with no
        // #_# separator.
        String report = String.join("", java.util.Collections.nCopies(26, "Lesson 7: "));
        lesson(3007).addProperty("teacherComment", report);
        openCourse();
        List<String> texts = app.texts();
        // Each piece between #_# separators is shown followed by a blank line, so the text ends in
        // two newlines; the joined texts serve as the failure message.
        assertTrue(texts.toString(), texts.contains("Lesson 8] [课堂表现]\n\nReads well.\n\n"));
        assertTrue(texts.contains(report + "\n\n"));

        // the first row, the last lesson to come, offers its leave
        android.widget.ListView list = ((PullToRefreshListView) app.find("pull_list_view")).getRefreshableView();
        // getChildAt counts headers too, so the first lesson row is at index
        // getHeaderViewsCount(); function_tv is the leave button inside that row.
        View leave = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.function_tv);
        assertTrue(leave.isShown());
        leave.performClick();
        app.settle();
        app.tap("生病");
        app.tap("confirm_tv");
        assertEquals("请假成功", ShadowToast.getTextOfLatestToast());
        // The leave lands on class 3016, the lesson that first row shows.
        assertEquals(CourseApi.ON_LEAVE, CourseApi.lessonState(lesson(3016)));
    }

    @Test
    public void expiredCourseIsChosenFromTheListAndRefusesLeave() {
        openCourse();
        // more_iv lists the user's courses with the finished one marked as ended; choosing it
        // switches the tab to that course, whose leave is then refused.
        app.tap("more_iv");
        assertTrue(app.texts().contains("已结束"));
        app.tap("英语口语 入门");
        app.settle(1000);
        assertTrue(app.texts().contains("Cathy Zhou"));
        assertTrue(app.texts().contains("课程已结束"));
        app.tap("leave_layout");
        assertEquals("课程已过期，无法请假", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsReviewAndPreviewAndLeadsToTheirScreens() {
        logIn();
        List<String> texts = app.texts();
        assertTrue(texts.contains("未上课"));
        assertTrue(texts.contains("待点评"));
        assertTrue(texts.contains("查看点评"));
        app.tap("预习");
        assertTrue(app.current() instanceof CoursewareListActivity);
        // Preview opens the courseware whose lessonId is one more than that of the next upcoming
        // lesson.
        assertEquals(nextLesson(301).get("lessonId").getAsInt() + 1, app.current().getIntent().getIntExtra("lessonId", 0));
        app.back();
        app.tap("复习");
        assertTrue(app.current() instanceof CoursewareListActivity);
        // Review opens the courseware of lesson 3008, the latest finished lesson.
        assertEquals(lesson(3008).get("lessonId").getAsInt(), app.current().getIntent().getIntExtra("lessonId", 0));
        app.back();
        app.tap("请假");
        assertTrue(app.texts().contains("选择请假类型"));
    }

    @Test
    public void lessonIsCommentedAndTheCommentReadBack() {
        openCourse();
        app.tap("comment_prompt_layout");
        assertTrue(app.current() instanceof StudentCommentActivity);
        // Submitting with nothing rated is refused by a toast and sends nothing.
        app.tap("submit_btn");
        assertEquals("您有末点评的项", ShadowToast.getTextOfLatestToast());
        // Each of the four bars is rated on the view itself, since a tap cannot choose a value.
        for (String bar : new String[]{"time_rb", "major_rb", "patience_rb", "communication_rb"}) {
            ((RatingBar) app.find(bar)).setRating(4);
        }
        app.type("backfeed_tv", "Clear and patient");
        app.tap("submit_btn");
        assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
        // The feedback lands on lesson 3008, the lesson the prompt offered for a comment.
        assertEquals("Clear and patient", lesson(3008).getAsJsonObject("comment").get("feedback").getAsString());
        assertTrue(app.current() instanceof MainContainerActivity);

        // From the teacher view, the comment link opens the comment page, which reads the text
        // back from the server.
        app.tap("teacher_layout");
        app.tap("查看点评");
        assertTrue(app.current() instanceof CourseCommentActivity);
        assertTrue(app.texts().contains("Clear and patient"));
    }

    @Test
    public void lessonIsPreparedFromTheHistoryOfTheCourse() {
        logIn();
        app.tap("history_course_layout");
        assertTrue(app.current() instanceof PrepareLessonActivity);
        // Tapping the lesson 8 row reveals its item, which opens that lesson's courseware.
        tapRow("课堂 第8课时");
        assertTrue(app.texts().contains("Lesson 8"));
        app.tap("Lesson 8");
        assertTrue(app.current() instanceof CoursewareListActivity);
        assertEquals(lesson(3008).get("lessonId").getAsInt(), app.current().getIntent().getIntExtra("lessonId", 0));
        app.back();
        // The first back leaves the courseware and the second leaves the preparation screen, so
        // the schedule link is on screen again.
        app.back();
        app.tap("course_schedule_layout");
        assertTrue(app.current() instanceof CourseScheduleActivity);
    }
}
