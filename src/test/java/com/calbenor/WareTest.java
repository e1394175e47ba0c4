/*
 * Drives coursewares, video and voice recordings through the AppDriver after startAndLogIn(),
 * asserting on views, drawables, toasts and the server's JSON data. Media comes from Robolectric's
 * shadows. ShadowMediaPlayer plays audio and video, and speak() fills the MediaRecorder's output
 * file with frames so that a recording has a length. openLessonEightCoursewares() walks through
 * the course history, while openRecordingsInClass() and record() drive RecordingActivity. field()
 * reads private state by reflection, such as the recorder's countSecond and the list's player.
 * Tests also act on shared singletons such as VoicePlayer, UtilRecordVoice, VoiceTable and
 * ApplicationData.voicePathList.
 */
package com.calbenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.activity.RecordingActivity;
import com.calbenor.activity.RecordingListActivity;
import com.calbenor.activity.VideoActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.db.VoiceTable;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseWareInfo;
import com.calbenor.uitl.DownLoadVoice;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRecordVoice;
import com.calbenor.uitl.VoicePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;


/**
 * Coursewares, video and voice recordings against the server stand-in, logged in as the seeded
 * user: a lesson's pages with their audio, a courseware video, and a recording made, kept,
 * played, uploaded and deleted; then the rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WareTest {

    private final AppDriver app = new AppDriver();
    /**
     * The application context, used to build intents and the download helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startAndLogIn() {
        app.launchToMain();
        app.logIn("13800000001", "abc123");
    }

    /** Lets the app run until the condition holds (work of other threads included). */
    private void waitFor(BooleanSupplier condition) {
        // The condition is checked before any wait, then each round sleeps 20 ms of real time and
        // settles 100 ms of app time. An interrupt becomes an AssertionError, so callers need no
        // throws clause.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on " + app.screen(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            app.settle(100);
        }
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private static boolean shows(View view, int drawable) {
        // Drawables loaded from the same resource share a ConstantState, so equal states mean the
        // ImageView currently shows that resource.
        return ((ImageView) view).getDrawable().getConstantState()
                == view.getContext().getResources().getDrawable(drawable, null).getConstantState();
    }

    /** The course tab's history (历史课程), lesson 8, then its coursewares. */
    private void openLessonEightCoursewares() {
        app.tap("课程");
        app.settle(1000);
        app.tap("history_course_layout");
        app.tap("课堂 第8课时");
        app.tap("Lesson 8");
        assertTrue(app.current() instanceof CoursewareListActivity);
        // The pager is ready once position_tv reads 1/4: the first of four coursewares is shown.
        waitFor(() -> app.find("position_tv") != null && "1/4".equals(text("position_tv")));
    }

    @Test
    public void lessonCoursewaresPlayTheirAudioAndPause() {
        // the host's player goes to its error state on a call in a wrong state, as a phone's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        openLessonEightCoursewares();
        assertEquals("Lesson 8", text("courseware_name_tv"));
        waitFor(() -> app.find("image_view") != null);
        // The page's audio icon is kept as one view so that its drawable can be checked after each
        // state change.
        View pageAudio = app.find("audio_iv");
        assertTrue(shows(pageAudio, R.drawable.icon_audio_play));

        // play_btn starts the page audio through the shared VoicePlayer, and both the page icon
        // and the button switch to their pause drawables.
        app.tap("play_btn");
        waitFor(() -> VoicePlayer.getInstance().isPlaying());
        assertTrue(shows(pageAudio, R.drawable.icon_audio_pause));
        assertTrue(shows(app.find("play_btn"), R.drawable.play_pause));
        app.settle(1500);
        assertEquals("00:03", text("time_count_tv"));

        // A second tap pauses playback, and audio_iv resumes it. Three more seconds run the audio
        // to its end, where playback stops and the counter resets to 00:00.
        app.tap("play_btn");
        assertFalse(VoicePlayer.getInstance().isPlaying());
        assertTrue(shows(pageAudio, R.drawable.icon_audio_play));
        assertTrue(shows(app.find("play_btn"), R.drawable.icon_play));
        app.tap("audio_iv");
        assertTrue(VoicePlayer.getInstance().isPlaying());
        app.settle(3000);
        assertFalse(VoicePlayer.getInstance().isPlaying());
        assertEquals("00:00", text("time_count_tv"));

        // the lesson's own audio list plays through, one after the other
        app.tap("top_play_btn");
        waitFor(() -> "00:04".equals(text("top_time_count_tv")));
        app.settle(4500);
        assertEquals("00:02", text("top_time_count_tv"));

        // zoom_iv removes both the bottom and the top bars from the screen.
        app.tap("zoom_iv");
        assertNull(app.find("buttom_layout"));
        assertNull(app.find("top_layout"));
    }

    @Test
    public void aLessonWithoutCoursewaresShowsTheEmptyState() {
        // Lesson 30018 has no coursewares in the data, so the list shows icon_not_data and no
        // audio bar.
        Intent intent = new Intent(context, CoursewareListActivity.class);
        intent.putExtra("lessonId", 30018);
        intent.putExtra("lessonName", "Lesson 9");
        intent.putExtra("CourseId", 3009);
        app.start(intent);
        assertTrue(shows(app.find("date_status_iv"), R.drawable.icon_not_data));
        assertNull(app.find("audio_layout"));
    }

    @Test
    public void aCoursewareVideoPlaysPausesAndEnds() {
        openLessonEightCoursewares();
        // The video is on the second page, and its video_iv opens VideoActivity.
        app.swipe("view_pager");
        app.tap("video_iv");
        assertTrue(app.current() instanceof VideoActivity);
        // Playback is under way once the loading view is gone and the seek bar has reached 2.
        waitFor(() -> app.find("loading_view") == null && ((SeekBar) app.find("seekbar")).getProgress() >= 2);
        assertEquals("00:12", text("time_count_tv"));
        assertTrue(app.find("video_view") != null);

        // Pausing swaps the button's drawable and freezes the seek bar, which still reads the same
        // three seconds later.
        app.tap("play_btn");
        assertTrue(shows(app.find("play_btn"), R.drawable.icon_play_video));
        int paused = ((SeekBar) app.find("seekbar")).getProgress();
        app.settle(3000);
        assertEquals(paused, ((SeekBar) app.find("seekbar")).getProgress());
        app.tap("play_btn");
        assertTrue(shows(app.find("play_btn"), R.drawable.icon_stop));

        // Playing on to the end removes video_view and resets the start time and the seek bar to
        // zero; stop_btn then returns to the courseware list.
        waitFor(() -> app.find("video_view") == null);
        assertEquals("00:00", text("start_time"));
        assertEquals(0, ((SeekBar) app.find("seekbar")).getProgress());
        app.tap("stop_btn");
        assertTrue(app.current() instanceof CoursewareListActivity);
    }

    /** Natively drawn, so that the server's answer for a missing picture fails to decode as it would on a phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCantBeFetchedShowsTheFailureOnItsPage() {
        // Removing l8_words.png from wareFiles makes the page's picture request fail, and its
        // loading_view shows image_fail_default_bg.
        app.server().data.getAsJsonObject("wareFiles").remove("l8_words.png");
        openLessonEightCoursewares();
        waitFor(() -> app.find("loading_view") != null && shows(app.find("loading_view"), R.drawable.image_fail_default_bg));
    }

    @Test
    public void aVideoThatCantBeFetchedStopsWithTheError() {
        // Port 1 on localhost gives the player a video URL it cannot reach, so the error path runs
        // without any server data being changed.
        CourseWareInfo info = new CourseWareInfo();
        info.setVideoUrl("http://127.0.0.1:1/lost.mp4");
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("CourseWareInfo", info);
        app.start(intent);
        waitFor(() -> app.find("video_view") == null);
        // the player's error shown, and the player back at its start
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("00:00", text("start_time"));
        assertTrue(shows(app.find("play_btn"), R.drawable.icon_play));
    }

    // ---- voice recordings ----

    /** The course tab's recordings (录音), and a new one for the lesson going on. */
    private void openRecordingsInClass() {
        app.tap("课程");
        app.tap("录音");
        app.settle(600);
        app.tap("add_voice_btn");
    }

    /** The host's microphone (Robolectric's) writes what it heard: AMR frames of 20 ms. */
    private void speak(int seconds) throws Exception {
        // mediaRecorder is a private field of the UtilRecordVoice singleton, so it is read by
        // reflection; its shadow reports the output path the app set.
        Field field = UtilRecordVoice.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        String path = shadowOf((MediaRecorder) field.get(UtilRecordVoice.getInstance())).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The file holds a header string followed by seconds*50 frames of 32 bytes, each a
            // one-byte frame header and 31 zero bytes; speak(3) therefore writes 150 frames.
            out.write("#!AMR\n".getBytes("ISO-8859-1"));
            for (int frame = 0; frame < seconds * 50; frame++) {
                out.write(0x3c);
                out.write(new byte[31]);
            }
        }
        // App time advances by the length spoken, so the recorder's own timer agrees with the
        // file.
        app.settle(seconds * 1000);
    }

    private static ListView findList(ViewGroup group) {
        // A depth-first search for the first ListView below the group; a nested match is searched
        // for twice, once to test for it and once to return it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void aRecordingIsKeptListedPlayedUploadedAndDeleted() throws Exception {
        openRecordingsInClass();
        assertTrue(app.current() instanceof RecordingActivity);
        assertEquals("自然拼读", text("course_name_tv"));
        assertEquals("课时3", text("class_hour_tv"));
        assertEquals("Ben Li", text("student_name_tv"));
        // The first tap starts recording and relabels the button; the second tap stops recording,
        // saves it and moves to RecordingListActivity.
        app.tap("timer_control_btn");
        assertEquals("停止录音", text("timer_control_btn"));
        speak(3);
        app.tap("timer_control_btn");
        assertTrue(app.current() instanceof RecordingListActivity);

        // pull_list_view wraps the actual ListView, which findList digs out, and rows are read
        // after the header views.
        ListView list = findList((ViewGroup) app.find("pull_list_view"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("第3课时   part1", ((TextView) row.findViewById(R.id.lesson_index_tv)).getText().toString());
        assertEquals("未上传", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
        // The saved file's path comes from VoiceTable, so that its bytes can be compared with the
        // upload and its deletion checked later.
        String file = VoiceTable.getInstance().select(0).get(0).getUrl();

        // Playing sets the row's time to the file's length, 00:03 for three seconds spoken, stores
        // 3000 ms in VoiceTable, and then counts down.
        row.findViewById(R.id.play_iv).performClick();
        app.settle();
        assertEquals("00:03", ((TextView) row.findViewById(R.id.voice_time_tv)).getText().toString());
        assertEquals(3000, VoiceTable.getInstance().select(0).get(0).getVoiceTime());
        app.settle(1000);
        assertEquals("00:02", ((TextView) row.findViewById(R.id.voice_time_tv)).getText().toString());

        // After the upload the server holds one recording for class 3107, part 1, whose base64
        // data decodes to exactly the file's bytes.
        app.tap("上传");
        waitFor(() -> "上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("已上传", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
        JsonArray kept = app.server().data.getAsJsonArray("recordings");
        assertEquals(1, kept.size());
        assertEquals(3107, kept.get(0).getAsJsonObject().get("classId").getAsInt());
        assertEquals("1", kept.get(0).getAsJsonObject().get("part").getAsString());
        assertArrayEquals(Files.readAllBytes(new File(file).toPath()),
                Base64.getDecoder().decode(kept.get(0).getAsJsonObject().get("data").getAsString()));

        // A long click asks for confirmation, and confirming removes the row, the file on disk and
        // the VoiceTable entry.
        row.performLongClick();
        app.settle();
        app.tap("confirm_btn");
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(file).exists());
        assertEquals(0, VoiceTable.getInstance().select(0).size());
    }

    @Test
    public void aRefusedUploadStaysQueuedAndIsRetriedFirst() throws Exception {
        openRecordingsInClass();
        app.tap("timer_control_btn");
        speak(1);
        app.tap("timer_control_btn");
        // With the second course's userId set to 10002 the server refuses the upload, so the row
        // stays 未上传 and no recording reaches the server.
        JsonObject course = app.server().data.getAsJsonArray("courses").get(1).getAsJsonObject();
        course.addProperty("userId", "10002");
        app.tap("上传");
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        ListView list = findList((ViewGroup) app.find("pull_list_view"));
        assertEquals("未上传", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.state_tv)).getText().toString());
        assertEquals(0, app.server().data.getAsJsonArray("recordings").size());

        // Restoring userId 10001 lets the next tap upload the same queued recording.
        course.addProperty("userId", "10001");
        app.tap("上传");
        waitFor(() -> "上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, app.server().data.getAsJsonArray("recordings").size());
    }

    @Test
    public void noRecordingWithoutALessonGoingOn() {
        // the seed's lesson going on (3107, begun before the server's start) is over
        apiserver.CourseApi.lesson(app.server().data, 3107).addProperty("classtime", apiserver.CourseApi.now() - 3600);
        // With lesson 3107 ended an hour ago, add_voice_btn stays on the list and shows the toast,
        // trailing space included.
        openRecordingsInClass();
        assertTrue(app.current() instanceof RecordingListActivity);
        assertEquals("没有正在进行的课程，无法添加新录音 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCountdownEndsTheRecordingAtNinetyMinutes() throws Exception {
        openRecordingsInClass();
        app.tap("timer_control_btn");
        speak(1);
        // Idling the main looper for 5400 seconds, ninety minutes, runs the countdown to its end.
        // The recorder stops and the button relabels, and leaving the screen keeps the one
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5400));
        assertEquals("录音结束", text("timer_control_btn"));
        assertEquals(UtilRecordVoice.RECORDING_STOP, UtilRecordVoice.getInstance().getmState());
        app.tap("item_left_iv");
        assertTrue(app.current() instanceof RecordingListActivity);
        assertEquals(1, VoiceTable.getInstance().select(0).size());
    }

    /** The phone's back key, pressed and let go on the screen in front. */
    private void backKey() {
        // Sends a down and then an up event, as a real key press does, and then idles the main
        // looper so the key's handling and any dialog run.
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new recording of a second, from the recordings list. */
    private void record() throws Exception {
        app.tap("add_voice_btn");
        app.tap("timer_control_btn");
        speak(1);
        app.tap("timer_control_btn");
    }

    private Object field(Object object, String name) throws Exception {
        // getDeclaredField sees only the object's own class, private fields included, not fields
        // of its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private int uploaded() {
        // Counts the recordings the server has received.
        return app.server().data.getAsJsonArray("recordings").size();
    }

    @Test
    public void aRecordingIsLeftOnlyWhenConfirmedAndTheNextCountsItsOwnTime() throws Exception {
        openRecordingsInClass();
        app.tap("timer_control_btn");
        speak(1);
        Thread.sleep(2100); // the recorder counts the seconds of the lesson on the clock
        // The back key during recording opens a warning instead of finishing the screen; close_iv
        // dismisses it and recording goes on. item_left_iv asks again, and confirming stops and
        // keeps the recording.
        backKey();
        assertFalse(app.current().isFinishing());
        assertEquals("正录音中，退出将停止录音", text("content_tv"));
        app.tap("close_iv");
        assertEquals(UtilRecordVoice.RECORDING_START, UtilRecordVoice.getInstance().getmState());
        app.tap("item_left_iv");
        app.tap("confirm_btn");
        assertTrue(app.current() instanceof RecordingListActivity);
        assertEquals(UtilRecordVoice.RECORDING_STOP, UtilRecordVoice.getInstance().getmState());
        assertEquals(1, VoiceTable.getInstance().select(0).size());

        // the next recording counts from its own start, not on from the one before
        app.tap("add_voice_btn");
        app.tap("timer_control_btn");
        Thread.sleep(300);
        // The first recording ran past three seconds of clock time, so a countSecond below 3 shows
        // the counter restarted instead of carrying on.
        assertTrue((int) field(UtilRecordVoice.getInstance(), "countSecond") < 3);
    }

    @Test
    public void uploadsFollowTheRowsWhileTheListChanges() throws Exception {
        openRecordingsInClass();
        app.tap("timer_control_btn");
        speak(1);
        app.tap("timer_control_btn");
        ListView list = findList((ViewGroup) app.find("pull_list_view"));
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.play_iv).performClick();
        app.settle(1500);
        // Playing the first recording creates the activity's private player mp; making another
        // recording must release it into END.
        MediaPlayer played = (MediaPlayer) field(app.current(), "mp");
        // a played recording's player is let go once another recording is made
        record();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());

        // the newest deleted: the older one alone is uploaded
        list.getChildAt(list.getHeaderViewsCount()).performLongClick();
        app.settle();
        app.tap("confirm_btn");
        app.tap("上传");
        waitFor(() -> "上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, uploaded());

        // two more, and the list pulled for more while the first of them uploads: both go up
        record();
        record();
        list.setSelection(2); // scrolled to its end, then pulled on by hand: app.drag would first wait
        // for the upload to end
        app.settle();
        // performClick starts the upload without the driver's waiting. A hand-made drag then moves
        // up 150 px in each of ten steps, 1500 px in 120 ms, and pulls the list while the first
        // file uploads.
        app.find("上传").performClick();
        View view = app.find("pull_list_view");
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y - 150 * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y - 1500, 0));
        // Both new files must still go up, for three uploads in all.
        waitFor(() -> "上传完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, uploaded());
    }

    @Test
    public void theBackKeyStopsAnUploadWhenConfirmed() throws Exception {
        openRecordingsInClass();
        app.tap("timer_control_btn");
        speak(1);
        app.tap("timer_control_btn");
        record();
        // While this block holds the server's lock, the state between the start of an upload and
        // its answer can be observed.
        synchronized (app.server()) { // the server answers nothing meanwhile
            app.find("上传").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the file on its way shows as uploading, not as uploaded
            assertTrue(app.texts().contains("上传中"));
            assertFalse(app.texts().contains("已上传"));
            // a new recording asked for, and its loading backed out of
            app.find("add_voice_btn").performClick();
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            backKey();
            assertFalse(app.current().isFinishing());
            app.find("confirm_btn").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released the pending request completes, and only the file that was
        // already in flight reaches the server.
        app.settle();
        // the file on its way when stopped reached the server, none after it
        assertEquals(1, uploaded());
    }

    @Test
    public void aVoiceDownloadInProgressIsNotStartedTwice() throws Exception {
        // The target file is named by the MD5 of the full URL under VOICE_PATH.
        String url = app.server().url() + "ware/file?name=l8_words.wav";
        File target = new File(ConstantsApp.VOICE_PATH + UtilComm.getMD5Str(url));
        AtomicReference<Integer> first = new AtomicReference<>();
        AtomicReference<Integer> result = new AtomicReference<>();
        // Because the URL is already in voicePathList, the first downLoadIng treats it as in
        // progress and never calls back.
        ApplicationData.voicePathList.add(url);
        new DownLoadVoice(context).downLoadIng(url, first::set);
        // no longer listed, it is fetched once: the listed one never answers
        ApplicationData.voicePathList.remove(url);
        new DownLoadVoice(context).downLoadIng(url, result::set);
        // The download answers 0, writes the server's full file of 44 + 3*8000 bytes, and leaves
        // voicePathList empty again.
        waitFor(() -> result.get() != null && ApplicationData.voicePathList.isEmpty());
        assertNull(first.get());
        assertEquals(0, (int) result.get());
        assertEquals(44 + 3 * 8000, target.length());
        assertTrue(ApplicationData.voicePathList.isEmpty());

        // two calls one right after the other: the second finds the first one's download listed
        assertTrue(target.delete());
        result.set(null);
        // In two back-to-back calls the first lists the URL and downloads it, and the second finds
        // it listed and never answers.
        new DownLoadVoice(context).downLoadIng(url, result::set);
        new DownLoadVoice(context).downLoadIng(url, first::set);
        waitFor(() -> result.get() != null && ApplicationData.voicePathList.isEmpty());
        assertNull(first.get());
        assertEquals(44 + 3 * 8000, target.length());

        // the same download on HttpRequestRunnable's path: one in progress only answers "Loading..."
        String key = UtilComm.getMD5Str(url.substring(0, url.indexOf("?")));
        com.calbenor.http.HttpResponseManager.getDownloadList().put(key, null);
        AtomicReference<String> message = new AtomicReference<>();
        RequestBeanConventional.doDownload(url, new ResponseCallBack() {
            public void progress(String value) {
            }

            public void onSuccess(int id, ResponseInfo info, Object extra) {
                message.set(info.getMessage());
            }

            public void onFailed(int id, ResponseInfo info, Object extra) {
                message.set("failed");
            }

            public void onCanceled(int id) {
            }
        });
        waitFor(() -> message.get() != null);
        assertEquals("Loading...", message.get());
        assertFalse(new File(ConstantsApp.FILE_PATH + key).exists());
    }
}
