/*
 * Robolectric tests that drive the account screens through AppDriver, which starts the app to its
 * main screen before each test. The driver also exposes a server whose data and issued codes the
 * tests read and change. Each test taps and types by view id name or visible text. It then checks
 * the current activity, the latest toast, the session key in ApplicationData, or the server's
 * sessions and feedbacks. One account is already on the server; the registration test creates
 * another from an unregistered number.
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
import android.webkit.WebView;

import com.calbenor.activity.AboutUsActivity;
import com.calbenor.activity.ForgotPwdActivity;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.activity.ModifyPasswordActivity;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.activity.SettingActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.uitl.UtilComm;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the server stand-in: register, log in, log out, change and reset the
 * password, feedback, about and web pages; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Account the server already holds; the feedback test expects its user id to be 10001.
     */
    private static final String SEEDED_PHONE = "13800000001";
    private static final String SEEDED_PASSWORD = "abc123";

    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void installAndStart() {
        app.launchToMain();
    }

    /**
     * Starts the given activity directly, without navigating to it.
     */
    private void open(Class<?> activity) {
        app.start(new Intent(context, activity));
    }

    /** The me tab's settings (设置), then the entry with this id name. */
    private void settings(String entry) {
        app.tap("我的");
        app.tap("setting_layout");
        app.tap(entry);
    }

    private void login(String phone, String password) {
        app.logIn(phone, password);
    }

    @Test
    public void newUserRegistersWithTheServersCodeAfterTheKeyRefresh() {
        // A well-formed but unknown number is refused with a toast, and the login screen then
        // offers registration.
        login("13900000002", "nopass1");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        app.tap("register_btn");
        assertTrue(app.current() instanceof RegisterActivity);
        // the first step alone is shown
        assertNull(app.find("password_et"));
        app.type("phone_et", "13900000002");
        app.tap("verification_code_bt");
        // Reads the code the server issued for this number when the button was tapped.
        String code = app.server().codeFor("13900000002");
        assertNotNull(code);
        app.type("verification_code_et", code);
        // the screen made anew, as on a changed setting or a restored process, keeps what was typed
        app.current().recreate();
        app.settle();
        // Moving to the second step works only if the phone and code survived the recreate.
        app.tap("next_step_btn");
        app.type("password_et", "secret99");
        app.current().recreate(); // on the second step, the screen comes back on it
        app.settle();
        // the bundled key is not the server's: refused with 20101, the key is fetched, and the
        // next try succeeds
        app.tap("complete_btn");
        assertTrue(app.current() instanceof RegisterActivity);
        assertEquals("公钥已更新，请重试", ShadowToast.getTextOfLatestToast());
        // The second tap must succeed, landing on the main screen logged in as the new number.
        app.tap("complete_btn");
        assertTrue(app.current() instanceof MainContainerActivity);
        assertEquals("13900000002", ApplicationData.authinfo.getMobile());

        // logged out, the new password logs the user in
        settings("logout_btn");
        login("13900000002", "secret99");
        assertTrue(app.current() instanceof MainContainerActivity);
        assertEquals("13900000002", ApplicationData.authinfo.getMobile());
    }

    @Test
    public void userLogsInAndOut() {
        login(SEEDED_PHONE, SEEDED_PASSWORD);
        assertTrue(app.current() instanceof MainContainerActivity);
        String sessionKey = ApplicationData.authinfo.getSessionKey();
        // The session key from login must be stored among the server's sessions.
        assertTrue(app.server().data.getAsJsonObject("sessions").has(sessionKey));

        settings("logout_btn");
        // Logout must remove the server session and clear the local key and the userData value
        // read with getSpData.
        assertFalse(app.server().data.getAsJsonObject("sessions").has(sessionKey));
        assertNull(ApplicationData.authinfo.getSessionKey());
        assertEquals("", UtilComm.getSpData(context, "userData", 2));
        assertFalse(app.current() instanceof SettingActivity);
    }

    @Test
    public void passwordIsChangedThenUsedToLogIn() {
        login(SEEDED_PHONE, SEEDED_PASSWORD);
        settings("modify_pw_layout");
        app.type("original_password_et", SEEDED_PASSWORD);
        app.type("new_password_et", "newpass7");
        app.type("repeated_new_password_et", "newpass7");
        app.tap("submit_btn");
        app.type("original_password_et", SEEDED_PASSWORD);
        app.type("new_password_et", "newpass7");
        app.type("repeated_new_password_et", "newpass7");
        app.tap("submit_btn");
        // The login screen is expected only after the second of two identical submits.
        assertTrue(app.current() instanceof LoginActivity);

        // The old password must now fail with a wrong-password toast, and the new one must log in.
        login(SEEDED_PHONE, SEEDED_PASSWORD);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login(SEEDED_PHONE, "newpass7");
        assertTrue(app.current() instanceof MainContainerActivity);
    }

    @Test
    public void forgottenPasswordIsReset() {
        // Runs without logging in and reaches the reset form through the me tab.
        app.tap("我的");
        app.tap("information_layout");
        app.tap("retrieve_password_tv");
        app.type("phone_et", SEEDED_PHONE);
        app.tap("verification_code_bt");
        // Code and new password are entered and confirmed twice, each time with the code the
        // server holds at that moment; afterwards the reset screen must be gone.
        for (int attempt = 0; attempt < 2; attempt++) {
            app.type("verification_code_et", app.server().codeFor(SEEDED_PHONE));
            app.type("password_et", "reset123");
            app.tap("confirm_bt");
        }
        assertFalse(app.current() instanceof ForgotPwdActivity);

        login(SEEDED_PHONE, "reset123");
        assertTrue(app.current() instanceof MainContainerActivity);
    }

    @Test
    public void feedbackReachesTheServer() {
        login(SEEDED_PHONE, SEEDED_PASSWORD);
        settings("feedback_layout");
        // An empty submit must show the fill-in toast; the later check that the first stored
        // feedback is the typed one shows the empty submit stored nothing.
        app.tap("提交");
        assertEquals(context.getString(R.string.feedback_should_be_filled_in), ShadowToast.getTextOfLatestToast());
        app.type("feedback_et", "课件很好");
        app.tap("提交");
        JsonObject feedback = app.server().data.getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("课件很好", feedback.get("content").getAsString());
        assertEquals("10001", feedback.get("userId").getAsString());
    }

    @Test
    public void aboutAndWebPagesOpenWithTheirLayouts() {
        // Runs without logging in; the about page must show its version line.
        settings("about_us_layout");
        assertTrue(app.current() instanceof AboutUsActivity);
        assertTrue(app.texts().contains("Version V1.0.0"));

        open(LoginActivity.class);
        // The login screen's state_tv link must open WebActivity titled 用户协议 and load the
        // agreement address into web_view.
        app.tap("state_tv");
        assertTrue(app.current() instanceof WebActivity);
        assertTrue(app.texts().contains("用户协议"));
        WebView web = (WebView) app.find("web_view");
        assertEquals("http://portal.example/wap/agreetment/chinese", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginIsRefusedForBadFieldsBeforeAsking() {
        // A phone number too short and a two-character password each get their own format toast.
        // The login screen stays and no session key is set.
        login("1380000", SEEDED_PASSWORD);
        assertEquals(context.getString(R.string.phone_number_format_error), ShadowToast.getTextOfLatestToast());
        login(SEEDED_PHONE, "ab");
        assertEquals(context.getString(R.string.password_format_error), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof LoginActivity);
        assertNull(ApplicationData.authinfo.getSessionKey());
    }

    @Test
    public void endedSessionSendsTheUserBackToLogIn() {
        login(SEEDED_PHONE, SEEDED_PASSWORD);
        // Clearing every server session makes the next request with the stored key fail as an
        // ended session.
        app.server().data.getAsJsonObject("sessions").entrySet().clear();
        open(ModifyPasswordActivity.class);
        app.type("original_password_et", SEEDED_PASSWORD);
        app.type("new_password_et", "newpass7");
        app.type("repeated_new_password_et", "newpass7");
        app.tap("submit_btn");
        // The app must return to the login screen, flagged isKickOut with message 请先登录, with the
        // local session key cleared.
        assertTrue(app.current() instanceof LoginActivity);
        assertTrue(app.current().getIntent().getBooleanExtra("isKickOut", false));
        assertEquals("请先登录", app.current().getIntent().getStringExtra("message"));
        assertNull(ApplicationData.authinfo.getSessionKey());
    }
}
