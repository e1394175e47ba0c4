/*
 * Drives the app's 我的 tab through AppDriver, logging in the seeded user 13800000001 and then
 * checking each screen twice: once on the UI and once in the server's JSON data, where the
 * profile, orders, uploads and app version for user 10001 live. Each test starts from launchToMain
 * in the @Before method, and most then call loginToMeTab. The update tests first set package
 * signatures on Robolectric's package manager shadow and then accept the update dialog. Toasts,
 * dialogs and logs are read through Robolectric shadows, and intents that leave the app are read
 * from app.outside.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbenor.activity.CutPhotoActivity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.MyOrderActivity;
import com.calbenor.activity.PersonalDataActicity;
import com.calbenor.activity.RecommenActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.constants.ConstantsApp;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The "me" tab against the server stand-in: the profile shown, edited and saved; the avatar
 * picked, cropped and uploaded; orders and recommended friends listed; the app update found and
 * downloaded; and the rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The Robolectric application, used for the cache folder, shared preferences and the package
     * manager shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installAndStart() {
        // Every test begins on the main screen, past the first-launch guide.
        app.launchToMain();
    }

    private void loginToMeTab() {
        // The seeded account, whose profile sits under the server's key 10001.
        app.logIn("13800000001", "abc123");
        app.tap("我的");
    }

    private JsonObject profile() {
        // Reads the live JSON on each call, so assertions see what the last save wrote to the
        // server.
        return app.server().data.getAsJsonObject("profiles").getAsJsonObject("10001");
    }

    private JsonObject appVersion() {
        // The update record: info is the dialog text, package the Base64 bytes served, and path
        // the download address; setting version to 1 makes a check report the app as current.
        return app.server().data.getAsJsonObject("appVersion");
    }

    private String text(String id) {
        // Throws ClassCastException if the view with this id name is not a TextView, and
        // NullPointerException if no view is found.
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void profileIsShownEditedAndSaved() {
        loginToMeTab();
        // Once logged in, the tab shows the seeded name and student number.
        assertTrue(app.texts().contains("小明"));
        assertTrue(app.texts().contains("学号:10001"));
        app.tap("information_layout");
        assertTrue(app.current() instanceof PersonalDataActicity);
        // The editor is filled from the profile: name, brithday, parent name, and the boy button
        // for the seeded gender.
        assertEquals("小明", text("name_et"));
        assertEquals("2012-05-01", text("brithday_et"));
        assertEquals("王芳", text("parent_name_et"));
        assertTrue(((RadioButton) app.find("boy_rb")).isChecked());

        // Edits every field; choosing girl_rb must save gender as 1.
        app.type("name_et", "明明");
        app.tap("girl_rb");
        app.type("brithday_et", "2012-06-01");
        app.type("parent_name_et", "李强");
        app.tap("保存");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Checked on the server's record rather than the screen, to prove the save reached it.
        assertEquals("明明", profile().get("name").getAsString());
        assertEquals(1, profile().get("gender").getAsInt());
        assertEquals("2012-06-01", profile().get("brithday").getAsString());
        assertEquals("李强", profile().get("parentName").getAsString());

        // Back on the main screen, the tab shows the new name without a fresh login, and reopening
        // the editor shows the saved values.
        app.back();
        assertTrue(app.current() instanceof MainContainerActivity);
        assertTrue(app.texts().contains("明明"));
        app.tap("information_layout");
        assertEquals("明明", text("name_et"));
        assertTrue(((RadioButton) app.find("girl_rb")).isChecked());
    }

    /** A picture in the phone's gallery: a file the picker hands back. */
    private Uri galleryPicture(int width, int height) throws IOException {
        // A solid colour is enough, because only the picture's size matters for the crop check.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // Uses a fixed name in the cache folder, so each call overwrites the previous picture.
        File file = new File(context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the decoded size matches
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pickAndCrop() throws IOException {
        app.tap("head_portrait_layout");
        // Registers the reply the gallery would give to the image ACTION_PICK intent: RESULT_OK
        // with the picture's file URI as data.
        app.answer(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(galleryPicture(800, 600)));
        // The picture is 800 by 600, wider than tall, so the square checked later comes from the
        // crop and not from the source.
        assertTrue(app.current() instanceof CutPhotoActivity);
        // Confirming the crop uploads the head and returns to the profile editor.
        app.tap("confirm_btn");
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws IOException {
        loginToMeTab();
        app.tap("information_layout");
        pickAndCrop();
        assertTrue(app.current() instanceof PersonalDataActicity);

        String url = profile().get("avatar").getAsString();
        // The url is passed as the failure message, so a failure shows what was stored.
        assertTrue(url, url.startsWith(app.server().url() + "upload/file?name=10001_"));
        assertEquals(url, ApplicationData.authinfo.getAvatar());
        // The upload's key is the text after name=, and the +5 skips those five characters; for
        // …?name=10001_… it is 10001_… .
        String name = url.substring(url.indexOf("name=") + 5);
        // Uploads are kept by key as Base64, and decoding gives back the image bytes the app sent.
        byte[] uploaded = Base64.getDecoder().decode(
                app.server().data.getAsJsonObject("uploads").get(name).getAsString());
        Bitmap head = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // a head is cropped square
        assertEquals(head.getWidth(), head.getHeight());
        // stored for the next start
        assertEquals(url, com.google.gson.JsonParser.parseString(UtilComm.getSpData(context, "userData", 2).toString())
                .getAsJsonObject().get("avatar").getAsString());
    }

    @Test
    public void ordersAndRecommendedFriendsAreListed() {
        loginToMeTab();
        // settle(1000) lets the list's request answer before its rows are read.
        app.tap("order_layout");
        assertTrue(app.current() instanceof MyOrderActivity);
        app.settle(1000);
        // The seeded order shows its title, state, expiry, lesson counts, teacher and refund
        // action, and the empty view stays hidden.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList(
                "少儿英语一对一", "上课中", "有效期至2026-12-31", "48节(已上12节)", "Amy Wang", "退款")));
        assertEquals(View.GONE, app.current().findViewById(R.id.no_data_layout).getVisibility());
        app.back();

        app.tap("recommen_layout");
        assertTrue(app.current() instanceof RecommenActivity);
        app.settle(1000);
        // Each recommended friend shows with their purchase note and reward.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList(
                "小红", "成功购买48节课程", "+4", "乐乐", "+2")));
        app.back();

        // a user with no orders gets the empty view
        app.server().data.getAsJsonObject("orders").add("10001", new JsonArray());
        // The screen is opened again after the orders are replaced, so it fetches the new empty
        // list.
        app.tap("order_layout");
        app.settle(1000);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void ordersComeTenAPageAndPullingUpLoadsTheNext() {
        // Nine copies of the first seeded order, titled 订单4 to 订单12, are added before login, so
        // the screen's first request already finds them.
        JsonArray orders = app.server().data.getAsJsonObject("orders").getAsJsonArray("10001");
        for (int i = 4; i <= 12; i++) {
            JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            order.addProperty("title", "订单" + i);
            orders.add(order);
        }
        loginToMeTab();
        app.tap("order_layout");
        app.settle(1000);
        android.widget.ListView list = ((com.calbenor.view.custom.PullToRefreshListView) app.find("pull_list_view")).getRefreshableView();
        // Only ten come in the first page.
        assertEquals(10, list.getAdapter().getCount());
        // Selecting the tenth row puts the list at its end; the upward drag of 600 then asks for
        // the next page, which adds the last two to reach twelve.
        list.setSelection(9);
        app.settle();
        app.drag("pull_list_view", -600);
        app.settle(1000);
        assertEquals(12, list.getAdapter().getCount());
    }

    /** The package the server offers: downloaded to the app's file folder. */
    private File downloaded() {
        // The file name is the MD5 of the download address, so a different path gives a different
        // file; failedDownloadLeavesNoPackage relies on this.
        return new File(ConstantsApp.FILE_PATH + UtilComm.getMD5Str(app.server().url() + "version/download"));
    }

    /** The phone reads the downloaded package as this app signed with the given key. */
    private void packageSignedWith(String key) throws Exception {
        // The installed app is signed with cafe01 and the archive with the given key, so passing
        // cafe01 makes them match and any other key makes them differ.
        Signature installed = new Signature("cafe01");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{installed};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[]{new Signature(key)};
        // Registered against the path of downloaded(), where the package is saved.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(downloaded().getPath(), archive);
    }

    private void checkAndAcceptUpdate() {
        app.tap("check_for_update_layout");
        // The update dialog is the latest one shown, and its text must include the version's info.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(app.texts().contains(appVersion().get("info").getAsString()));
        // Accepting starts the download, and settle lets it finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(1000);
    }

    /** Whether the app asked for the address: HttpRequestRunnable logs each request's answer. */
    private boolean requested(String url) {
        // Only the start of each message is matched; the === keeps a longer address that begins
        // with this one from counting.
        return ShadowLog.getLogsForTag("Calbenor").stream().anyMatch(log -> log.msg.startsWith(url + "==="));
    }

    @Test
    public void updateIsFoundAndDownloadedOrNoneWhenCurrent() throws Exception {
        loginToMeTab();
        // Uses the same key as the installed app, so the download is kept and handed to the
        // installer.
        packageSignedWith("cafe01");
        checkAndAcceptUpdate();
        assertTrue(downloaded().exists());
        // The file holds exactly the bytes the server served.
        assertEquals(appVersion().get("package").getAsString(),
                Base64.getEncoder().encodeToString(Files.readAllBytes(downloaded().toPath())));
        // The progress text is cleared once the download ends.
        assertEquals("", text("progress_tv"));
        // handed to the installer
        Intent installer = app.outside.get(0);
        assertEquals("file://" + downloaded().getPath(), installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // Version 1 is not newer, so the next check reports the app as current.
        appVersion().addProperty("version", "1");
        app.tap("check_for_update_layout");
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // a leftover package is removed when checking again
        assertFalse(downloaded().exists());
    }

    @Test
    public void downloadedPackageOfAnotherSignerIsDeleted() throws Exception {
        loginToMeTab();
        // A key that differs from the installed cafe01.
        packageSignedWith("0badbeef");
        checkAndAcceptUpdate();
        // The package was requested, so its absence shows it was deleted after downloading, not
        // that it was never fetched.
        assertTrue(requested(app.server().url() + "version/download"));
        assertFalse(downloaded().exists());
        // Nothing went to the installer.
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void failedDownloadLeavesNoPackage() throws Exception {
        loginToMeTab();
        // Points the update at an address the server has no file for.
        appVersion().addProperty("path", "version/missing.apk");
        app.tap("check_for_update_layout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(1000);
        // The address was asked for, yet no file under its MD5 name and no installer intent
        // remain.
        assertTrue(requested(app.server().url() + "version/missing.apk"));
        assertFalse(new File(ConstantsApp.FILE_PATH
                + UtilComm.getMD5Str(app.server().url() + "version/missing.apk")).exists());
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void loggedOutUserIsSentToLogInThenSeesTheProfile() {
        // While logged out, the tab shows the login prompt and has no manual entry.
        app.tap("我的");
        assertTrue(app.find("login_state_tv").isShown());
        assertNull(app.find("manual_layout"));
        // Each entry leads to LoginActivity with isFrist false; because the check's default is
        // true, the extra must actually be set to false.
        for (String entry : new String[]{"order_layout", "recommen_layout", "information_layout"}) {
            app.tap(entry);
            assertTrue(entry, app.current() instanceof LoginActivity);
            assertFalse(app.current().getIntent().getBooleanExtra("isFrist", true));
            // The last entry's login screen is kept open, so the login below runs from it.
            if (!entry.equals("information_layout")) {
                app.back();
            }
        }
        app.type("phone_number_et", "13800000001");
        app.type("password_et", "abc123");
        app.tap("login_btn");
        // Logging in returns to the main screen, which now shows the profile and no prompt.
        assertTrue(app.current() instanceof MainContainerActivity);
        assertTrue(app.texts().contains("小明"));
        assertNull(app.find("login_state_tv"));
        app.tap("manual_layout");
        assertTrue(app.current() instanceof com.calbenor.activity.WebActivity);
        assertEquals("学生手册", app.current().getIntent().getStringExtra("title"));
        // The manual's address is STUDENT_MANUAL, then /auth/, then headerAuth of the session key
        // and key.
        assertEquals(HttpUrlManager.STUDENT_MANUAL + "/auth/" + UtilComm.headerAuth(
                ApplicationData.authinfo.getSessionKey(), ApplicationData.authinfo.getKey()),
                app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void refusedSaveShowsTheServersMessageAndKeepsTheName() {
        loginToMeTab();
        app.tap("information_layout");
        // A name of a single space is refused by the server, and its message is toasted.
        app.type("name_et", " ");
        app.tap("保存");
        assertEquals("宝贝小名不能为空", ShadowToast.getTextOfLatestToast());
        // The tab still shows the old name, so nothing was saved.
        app.back();
        assertTrue(app.texts().contains("小明"));
    }
}
