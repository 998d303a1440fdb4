package cn.talletec.attendance;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talletec.attendance.activity.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        TestApp.start();
    }

    @Test
    public void launcherWithNoSavedLoginChecksTheVersionAndOpensLogin() throws Exception {
        final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        TestApp.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull("the version check failed", ShadowToast.getTextOfLatestToast());
    }
}
