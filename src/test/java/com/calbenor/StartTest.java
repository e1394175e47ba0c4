/*
 * Checks where the app lands at startup and how the bundled RSA public key is stored, using
 * AppDriver launches and reading shared preferences through UtilComm.
 */
package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calbenor.activity.GuideActivity;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.uitl.UtilComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: guide on a first launch, main screen after it, and the bundled public key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void firstLaunchShowsGuideWhoseLastPageLeadsToMainScreen() {
        // The first launch lands on the guide, whose first page has no next button.
        assertTrue(app.launch() instanceof GuideActivity);
        assertEquals(null, app.find("guide_next_btn"));
        // launchToMain passes the guide and reaches the main screen with its five tabs.
        assertTrue(app.launchToMain() instanceof MainContainerActivity);
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("首页", "课程", "学习统计", "消息", "我的")));

        // A later launch skips the guide.
        app.launch();
        assertTrue(app.current() instanceof MainContainerActivity);
    }

    @Test
    public void bundledPublicKeyIsStoredOnlyWhenNoneIs() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch();
        // A launch with nothing stored saves the bundled key and its version.
        assertEquals(ConstantsApp.PUBLIC_KEY, UtilComm.getSpData(context, "publicKey", 2));
        assertEquals(ConstantsApp.RSA_VERSION, UtilComm.getSpData(context, "publicKeyVersion", 2));

        // Values already stored, such as a key from the server, survive a later launch.
        UtilComm.saveSpData(context, "publicKey", "server key");
        UtilComm.saveSpData(context, "publicKeyVersion", "2.0");
        app.launch();
        assertEquals("server key", UtilComm.getSpData(context, "publicKey", 2));
        assertEquals("2.0", UtilComm.getSpData(context, "publicKeyVersion", 2));
    }
}
