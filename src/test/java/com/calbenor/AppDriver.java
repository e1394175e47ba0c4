package com.calbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenor.base.ActivityManager;
import com.calbenor.base.ApplicationData;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.HttpResponseManager;
import com.calbenor.model.UserAuthInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app under Robolectric the way a phone would: activities that the app starts are
 * created and shown on top, the one below paused and stopped; finished ones are removed, their
 * results handed back and the one below restarted and resumed; and the main thread runs its
 * queued and delayed work as time passes. Used by the tests and by the start command (AppRun).
 */
public class AppDriver {

    /**
     * Bottom to top; the last entry is the activity in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The activity in front, the only one resumed (null while none is). */
    private ActivityController<? extends Activity> resumed;
    /** What the app started outside itself (a dial, a page, the installer), in order: nothing to show here. */
    public final List<Intent> outside = new ArrayList<>();
    private final ApiServer server;

    /**
     * A phone with the app freshly started: the server stand-in runs (its state as seeded) and
     * the app's process-wide state is as a new process has it.
     */
    public AppDriver() {
        // Reset after start, so every driver begins from the seeded data whatever an earlier test
        // changed.
        server = ApiServer.start();
        server.reset();
        // Statics outlive a single test in the same JVM. Each is put back as a new process has it,
        // and singletons are nulled so their next use builds them anew.
        ApplicationData.authinfo = new UserAuthInfo();
        ApplicationData.CityCode = "";
        ApplicationData.timeList.clear();
        ApplicationData.voicePathList.clear();
        ApplicationData.experienceclass = false;
        ApplicationData.noticeId = 0;
        ApplicationData.getInstance().currentOrderId = 0;
        HttpResponseManager.getDownloadList().clear();
        setStatic(ActivityManager.class, "instance", null);
        com.netease.nimlib.sdk.InMemoryIm.reset();
        setStatic(com.calbenor.db.DBHelper.class, "instance", null);
        setStatic(com.calbenor.db.NoticeMessageTable.class, "instance", null);
        setStatic(com.calbenor.im.reminder.ReminderManager.class, "instance", null);
        // Destroy first, because init on a loader that is already set up keeps its old
        // configuration.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        setStatic(com.calbenor.uitl.VoicePlayer.class, "instance", null);
        setStatic(com.calbenor.uitl.UtilRecordVoice.class, "instance", null);
        setStatic(com.calbenor.db.VoiceTable.class, "instance", null);
        // Lengths and read errors of played files come from mediaInfo below.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppDriver::mediaInfo);
    }

    public ApiServer server() {
        return server;
    }

    /** Starts the app from its launcher activity and lets it settle. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        show(intent);
        return current();
    }

    /** A first launch of the app, through its guide to the main screen. */
    public Activity launchToMain() {
        launch();
        swipe("guide_vp");
        swipe("guide_vp");
        tap("guide_next_btn");
        return current();
    }

    /** Opens an activity the way the app would start it, and lets it settle. */
    public Activity start(Intent intent) {
        show(intent);
        return current();
    }

    private void show(Intent intent) {
        // Meant for this app's activities; an unknown class fails the test here.
        if (!push(intent)) {
            throw new IllegalStateException("no activity " + intent.getComponent());
        }
        settle();
    }

    /**
     * Shows the intent's activity on top, as a phone does: the one below is paused, the new one
     * created, started and resumed, then the one below stopped. False when it is not an activity
     * of this app.
     */
    private boolean push(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The intent must name a component, and followActivities sends those that don't
            // outside before calling this. A class that is not an Activity throws rather than
            // returning false.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
        // This follows the platform's order: the old top is paused before the new one is created,
        // and stopped only once the new one is resumed.
        ActivityController<? extends Activity> below = resumed;
        if (below != null) {
            below.pause();
        }
        resumed = Robolectric.buildActivity(cls, intent).setup();
        stack.add(resumed);
        if (below != null) {
            below.stop();
        }
        return true;
    }

    public Activity current() {
        // Null before the first launch or after the last activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app run: queued and delayed main-thread work in steps of 100 ms for the given
     * time; then follows the activities started and finished on the way.
     */
    public void settle(long millis) {
        // Past the asked time, waiting for running requests stops 20 s of wall-clock time from
        // now.
        long end = System.currentTimeMillis() + 20000;
        // Each step counts 100 ms, whether it falls within the asked time or beyond it.
        for (long passed = 0; passed < millis || (requestsOut() && System.currentTimeMillis() < end); passed += 100) {
            // The looper's clock is not the wall clock. A real pause gives the pool's threads time
            // to finish work that the idle step cannot hurry.
            if (requestsOut()) {
                sleep();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followActivities();
        }
        // a request that ended after the last step has posted its answer: it runs too
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
    }

    public void settle() {
        settle(500);
    }

    /** Whether the app has requests running on HttpRequestManager's pool. */
    private static boolean requestsOut() {
        // No manager yet means no request has been made.
        Object manager = getStatic(HttpRequestManager.class, "instance");
        if (manager == null) {
            return false;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) get(manager, "threadPool");
        // Queued tasks count too, or a burst of requests would look finished before it starts.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keep the interrupt for the caller to see.
            Thread.currentThread().interrupt();
        }
    }

    private static Object getStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            // Each call hands out one started intent, so the loop repeats until a pass changes
            // nothing.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // An implicit intent, or a class outside this app, is recorded rather than shown.
                if (next.getComponent() == null || !push(next)) {
                    outside.add(next);
                }
                changed = true;
            }
            // Top down, so removing one entry leaves the unvisited indices below it in place.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                Activity activity = controller.get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    stack.remove(i);
                    // An activity the app destroyed itself is only dropped. The resumed one is
                    // paused and stopped first, so the lifecycle stays in order.
                    if (!activity.isDestroyed()) {
                        (controller == resumed ? controller.pause().stop() : controller).destroy();
                    }
                    if (controller == resumed) {
                        resumed = null;
                    }
                    // After removal, i equals the size only when the removed activity was on top;
                    // only then does its result go to the one below. A finished activity lower
                    // down hands back nothing.
                    if (i > 0 && i == stack.size()) {
                        Activity below = stack.get(i - 1).get();
                        ShadowActivity shadow = shadowOf(activity);
                        try {
                            shadowOf(below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // the finished activity was not started for a result
                        }
                    }
                    changed = true;
                }
            }
            // the activity now in front comes back: restarted (onRestart, onStart) and resumed
            if (resumed == null && !stack.isEmpty() && !current().isFinishing()) {
                resumed = stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
            if (changed) {
                // Lifecycle callbacks may post work or start activities; running that work now
                // lets this pass see them.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The view of the current screen (the showing dialog first) with this id name or text. */
    public View find(String idOrText) {
        for (View root : roots()) {
            View found = find(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String idOrText) {
        // A hidden view hides its whole subtree from the search.
        if (!view.isShown()) {
            return null;
        }
        // Views without an id are skipped. Positive ids made at run time have no entry name and
        // throw.
        if (view.getId() > 0) {
            try {
                if (idOrText.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException noName) {
                // an id made at run time
            }
        }
        if (view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View require(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new AssertionError("no view '" + idOrText + "' on " + screen());
        }
        return view;
    }

    /** Taps the view with this id name or text, then lets the app settle. */
    public void tap(String idOrText) {
        View view = require(idOrText);
        // performClick returns false when the view has no click listener of its own.
        if (!view.performClick()) {
            // as a touch does: the nearest parent that handles clicks, or the list of a row
            View child = view;
            // Climbs while the parent is a View; the root's parent is not one, which ends the
            // search without a click.
            for (View parent = (View) view.getParent(); parent != null; child = parent, parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
                if (parent.hasOnClickListeners()) {
                    parent.performClick();
                    break;
                }
                if (parent instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                    // By the time the list is reached, child is its direct child, the row.
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    break;
                }
            }
        }
        settle();
    }

    /** Types the text into the field with this id name. */
    public void type(String id, String text) {
        ((EditText) require(id)).setText(text);
    }

    /** Turns the pager with this id name to its next page. */
    public void swipe(String id) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) require(id);
        // The pager's own smooth scroll; settle lets it run.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back goes to a showing dialog before the activity, as on a phone.
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest dialog is considered. Listing it first makes its views win over
        // same-named ones behind it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The visible texts of the current screen, the showing dialog first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The screen as text: the activity, the visible texts and the last toast. */
    public String screen() {
        String toast = ShadowToast.getTextOfLatestToast();
        return (current() == null ? "(no activity)" : current().getClass().getSimpleName())
                + " " + texts() + (toast == null ? "" : " toast: " + toast);
    }

    /** Draws the current screen (with a showing dialog over it) into a PNG file. */
    public File screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> roots = roots();
        if (roots.size() > 1) {
            View dialog = roots.get(0);
            // A translucent black veil (alpha 96 of 255) over the activity, as behind a dialog.
            canvas.drawARGB(96, 0, 0, 0);
            canvas.save();
            // Centred: a 300 px wide dialog on a 1000 px screen starts at x = 350.
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Drags a finger over the view with this id name by dy pixels (negative: upwards), then lets the app settle. */
    public void drag(String id, float dy) {
        // Settle first, so the view has its laid-out size before the drag starts from its middle.
        settle();
        View view = require(id);
        long time = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 10 ms apart, each a tenth of dy further. A dy of 1500 moves 150 px per
            // step and ends where the up event lands.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 120, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** Sets the host's last known GPS fix (Robolectric's location service), as a phone's GPS would. */
    public void locate(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Answers the current activity's request for a result made outside the app (a picker, in
     * front of it meanwhile: the activity is stopped, given the result, then restarted).
     */
    public void answer(Intent request, int resultCode, Intent data) {
        // The activity is stopped and restarted around the result, as when a picker covered it.
        // This needs an activity in front.
        resumed.pause().stop();
        shadowOf(current()).receiveResult(request, resultCode, data);
        resumed.restart().resume();
        settle();
    }

    /**
     * What the host's media player (Robolectric's) knows of a file or address it is given: the
     * length read from the file itself (a WAV's header, an AMR's frames, an MP4's movie header),
     * or an I/O error once it plays when the file can't be read.
     */
    static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        // Read by reflection: the source's path or address.
        String name = (String) get(source, "dataSource");
        if (name == null) {
            // a sound of the app's own resources (raw/medal): 300 ms, as raw/medal is
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0);
        }
        byte[] data;
        try (java.io.InputStream in = name.contains("://") ? new java.net.URL(name).openStream() : new java.io.FileInputStream(name)) {
            data = in.readAllBytes();
        } catch (IOException e) {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 0);
            info.scheduleErrorAtOffset(0, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data);
        int millis = 0;
        // Up to 12 bytes as ISO-8859-1, one char per byte, so the ASCII markers compare exactly.
        String head = new String(data, 0, Math.min(12, data.length), java.nio.charset.StandardCharsets.ISO_8859_1);
        // A canonical 44-byte WAV header, little-endian, with the byte rate at offset 28 and the
        // data size at 40. For example, 32000 bytes at 16000 bytes/s gives 2000 ms.
        if (head.startsWith("RIFF") && data.length >= 44) {
            b.order(java.nio.ByteOrder.LITTLE_ENDIAN);
            millis = (int) (b.getInt(40) * 1000L / b.getInt(28));
        } else if (head.startsWith("#!AMR\n")) {
            int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
            // Starting at 6 skips the 6-byte magic. Each frame is one header byte plus a payload
            // length taken from bits 3–6 of that byte; the mask keeps the index in 0–15 even for a
            // negative byte. Every frame counts 20 ms, so 50 frames give 1000 ms.
            for (int at = 6; at < data.length; at += 1 + sizes[data[at] >> 3 & 15]) {
                millis += 20;
            }
        } else {
            // Starts at 4, past a box's size field; the bound keeps the duration read inside the
            // data.
            for (int i = 4; i + 24 <= data.length; i++) {
                // Version byte 0 means 32-bit fields: the timescale is at +16 and the duration at
                // +20 from the type, read big-endian, the buffer's default here. 3000 units at
                // timescale 600 give 5000 ms; max(1, …) keeps a zero timescale from dividing by
                // zero.
                if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd' && data[i + 4] == 0) {
                    millis = (int) (b.getInt(i + 20) * 1000L / Math.max(1, b.getInt(i + 16)));
                    break;
                }
            }
        }
        // A format not recognised here reports 0 ms.
        return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0);
    }

    /**
     * Touches the on-screen view with this id name or text at a point given in dp from its top
     * left (a tap: down and up there), then lets the app settle.
     */
    public void touch(String idOrText, float xDp, float yDp) {
        View view = null;
        for (View root : roots()) {
            view = onScreen(root, idOrText);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            throw new AssertionError("no view '" + idOrText + "' on " + screen());
        }
        // Positions come in dp and are scaled to pixels; at density 2, 125 dp is 250 px.
        float density = view.getResources().getDisplayMetrics().density;
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(time, time, action, xDp * density, yDp * density, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private View onScreen(View view, String idOrText) {
        // Clipped or off-screen views don't count, so of two pager pages with the same id only the
        // shown one is touched.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        // getIdentifier gives 0 for an unknown name, which the positive-id test rules out.
        if (view.getId() > 0 && view.getId() == view.getResources().getIdentifier(idOrText, "id", view.getContext().getPackageName())
                || view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in as a user does: on the login screen at hand, or opened from the login prompt of the
     * screen at hand (its login_btn), or else from the me tab's profile entry.
     */
    public void logIn(String phone, String password) {
        // The login screen may already be in front, for instance after a prompt led there.
        if (!(current() instanceof com.calbenor.activity.LoginActivity)) {
            if (find("login_btn") != null) {
                tap("login_btn");
            } else {
                tap("我的");
                tap("information_layout");
            }
        }
        type("phone_number_et", phone);
        type("password_et", password);
        tap("login_btn");
    }
}
