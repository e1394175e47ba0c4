package com.calbenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StatsTest {

    private final AppDriver app = new AppDriver();

    @Before
    public void start() {
        app.launchToMain();
    }

    private void logIn() {
        app.tap("学习统计");
        app.tap("login_btn");
        app.type("phone_number_et", "13800000001");
        app.type("password_et", "abc123");
        app.tap("login_btn");
        app.settle(1500);
    }

    @Test
    public void statisticsOfTheCurrentCourse() throws Exception {
        logIn();
        System.out.println(app.screen());
        app.screenshot(new java.io.File("/tmp/st/stats.png"));
    }
}
