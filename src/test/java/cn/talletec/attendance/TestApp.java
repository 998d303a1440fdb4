package cn.talletec.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import calendar.CalendarProvider;
import cn.talletec.attendance.activity.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in once per test JVM, points the app's server setting at it (and the
 *  weather setting at the weather stand-in on its server), waits for the answers that arrive on the main looper
 *  and walks from screen to screen. */
public final class TestApp {

    static {
        try {
            System.setProperty("attendance.server", Backend.start());
            System.setProperty("attendance.weather", Backend.start() + "weather");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes sure the stand-in runs (call it before the app's code first reads its server setting) and gives
     *  the host its calendar provider stand-in, as a device has one. */
    public static void start() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    /** Lets the main looper run, as time passes, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Waits for the screen that the activity opens and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Logs in on the login screen with the code the stand-in texted; answers the screen the app opens next. */
    public static <T extends Activity> T login(final String phone) throws Exception {
        start();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Backend.sms.remove(phone);
        ((EditText) login.findViewById(R.id.callnumber_edit)).setText(phone);
        login.findViewById(R.id.verity_btn).performClick();
        until(() -> Backend.sms.containsKey(phone));
        ((EditText) login.findViewById(R.id.verity_edit)).setText(Backend.sms.get(phone));
        login.findViewById(R.id.login_btn).performClick();
        return next(login);
    }
}
