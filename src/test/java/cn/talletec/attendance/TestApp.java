package cn.talletec.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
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

    /** Lays the list out at once in a new frame, as a layout pass may before an answer arrives. */
    public static void layout(ListView list) {
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    /** The text of the TextView with the id on the screen or in the view. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view with the id and answers the screen it opens. */
    public static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** The day offset days from today, as yyyy-MM-dd. */
    public static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Picks the date (yyyy-MM-dd) in the date dialog that a tap on the field opens. */
    public static void pickDate(Activity activity, int field, String date) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
