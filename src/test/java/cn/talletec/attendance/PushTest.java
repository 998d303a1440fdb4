/*
 * Drives the app under Robolectric: each test delivers JPush custom messages as broadcasts, then
 * checks which public int flags of JpushApplication are at 1 and which red-dot views show. The
 * PUSHES table gives, for each message type, its flag, the main screen's tab and dot, and a path
 * of button/dot pairs. hubs walks that path by clicking, and open and TestApp.next collect the
 * screens it starts. backToIndex unwinds them while resume replays each return to the front. The
 * flags are static and outlive a test, so clean and every loop pass call lower before pushing, and
 * raised reads the flags back by reflection.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.jpush.JpushApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Each pushed type: the flag it raises, the main screen's tab and its dot, then the path to the list that shows
     *  the news: on each screen (the main screen first) the button to the next one and the dot beside it. */
    private static final Object[][] PUSHES = {
        {"meeting", "meetingCircle", R.id.bench_button, R.id.ivCircle,
            new int[][]{{R.id.meetingBtn, R.id.ivbenchCircle}, {R.id.ready_meet, R.id.ivmeetingactivity_Circle}}},
        {"meeting_cancel", "meeting_cancelCircle", R.id.bench_button, R.id.ivCircle,
            new int[][]{{R.id.meetingBtn, R.id.ivbenchCircle}, {R.id.cancel_meet, R.id.ivcancel_meetingactivity_Circle}}},
        {"leave_success", "leaveCircle_success", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.LeaveBtn, R.id.ivleaveCircle}, {R.id.rlPass, R.id.ivLeavePass_Circle}}},
        {"leave_fail", "leaveCircle_fail", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.LeaveBtn, R.id.ivleaveCircle}, {R.id.rlReject, R.id.ivLeaveReject_Circle}}},
        {"leave_approve", "leaveCircle_approve", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.ApproalBtn, R.id.ivapproalCircle}, {R.id.rlLeaveApproval, R.id.ivLeaveApproval_Circle}, {R.id.rlWait, R.id.ivLeaveWaitApproval_Circle}}},
        {"overtime_success", "overtimeCircle_success", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.OvertimeBtn, R.id.ivovertimeCircle}, {R.id.rlMyWork, R.id.ivMyWorkPass_Circle}}},
        {"overtime_fail", "overtimeCircle_fail", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.OvertimeBtn, R.id.ivovertimeCircle}, {R.id.rlReject, R.id.ivMyWorkReject_Circle}}},
        {"overtime_approve", "overtimeCircle_approve", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.ApproalBtn, R.id.ivapproalCircle}, {R.id.rlOverTimeApproval, R.id.ivOverTimeApproval_Circle}, {R.id.rlWait, R.id.ivLeaveWaitApproval_Circle}}},
        {"trip_success", "tripCircle_success", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.EvectionBtn, R.id.ivtripCircle}, {R.id.rlPass, R.id.ivBusinessPass_Circle}}},
        {"trip_fail", "tripCircle_fail", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.EvectionBtn, R.id.ivtripCircle}, {R.id.rlReject, R.id.ivBusinessReject_Circle}}},
        {"trip_approve", "tripCircle_approve", R.id.kaoqin_button, R.id.ivkq_Circle,
            new int[][]{{R.id.ApproalBtn, R.id.ivapproalCircle}, {R.id.rlBusinessApproval, R.id.ivBusinessApproval_Circle}, {R.id.rlWait, R.id.ivLeaveWaitApproval_Circle}}},
        {"place", "placeCircle", R.id.more_button, R.id.ivmore_Circle,
            new int[][]{{R.id.rlLocation, R.id.ivLocation_Circle}}},
    };

    /**
     * Runs before every test, after TestApp.start: it resets static state a previous test may have
     * left, so each test begins with no department, into_flag false and every flag at 0.
     */
    @Before
    public void clean() throws Exception {
        TestApp.start();
        // the login adds the user's department to this static list
        DepartmentList.departmets.clear();
        // into_flag is static as well, so it is put back to false here; otherwise an earlier
        // test's value would carry over.
        JpushApplication.into_flag = false;
        lower();
    }

    /** Puts every red-dot flag down (they outlive a test). */
    private static void lower() throws Exception {
        // Only the fields raised() finds at exactly 1 are written, so a flag holding another
        // value, such as 2, keeps it.
        for (String flag : raised()) {
            // setInt with a null target works only on static fields; the name comes straight from
            // raised(), so it always names a public int field.
            JpushApplication.class.getField(flag).setInt(null, 0);
        }
    }

    /** The red-dot flags that are up. */
    private static List<String> raised() throws Exception {
        List<String> flags = new ArrayList<String>();
        // getFields returns public fields only, inherited ones included; getInt(null) reads a
        // static field and would throw NullPointerException on a public instance int, so every
        // public int field of JpushApplication must be static.
        for (Field field : JpushApplication.class.getFields()) {
            // A field counts as raised only when its value is exactly 1; values 0, 2 or -1 leave
            // it out, and fields of other types, such as boolean, are skipped.
            if (field.getType() == int.class && field.getInt(null) == 1) {
                flags.add(field.getName());
            }
        }
        // The order follows getFields, which the JVM does not fix, so the tests compare the result
        // only with lists of one name or of none.
        return flags;
    }

    /** A custom message of the type, delivered to the app as JPush's service delivers it. */
    private static void push(String type) throws Exception {
        // The action, the app's category and package and the two extras mirror a JPush custom
        // message: EXTRA_MESSAGE carries the text and EXTRA_EXTRA a JSON object whose "type" is
        // the pushed type, e.g. {"type":"trip_approve"}.
        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("cn.talletec.attendance")
                .setPackage("cn.talletec.attendance").putExtra(JPushInterface.EXTRA_MESSAGE, "您有一条新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", type).toString());
        // Because the broadcast is sent with the JPUSH_MESSAGE permission, only receivers that
        // hold that permission get it.
        RuntimeEnvironment.getApplication().sendBroadcast(message, Manifest.permission.JPUSH_MESSAGE);
        // Idling the main looper runs the queued delivery and whatever it posts, so the asserts
        // that follow push already see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dot(Activity screen, int id) {
        // Answers View.VISIBLE, INVISIBLE or GONE; an id missing from that screen's layout makes
        // findViewById answer null and this line throw NullPointerException.
        return screen.findViewById(id).getVisibility();
    }

    /** Shows the tab and opens the path's screens up to the list's screen; answers them, the main screen first. */
    private static List<Activity> hubs(IndexActivity index, Object[] push) throws Exception {
        // The tab is clicked and the looper idled before the path is walked, so the tab's page is
        // showing when its first button is clicked.
        index.findViewById((Integer) push[2]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Activity> screens = new ArrayList<Activity>(Collections.singletonList(index));
        int[][] path = (int[][]) push[4];
        // The last pair's button is never clicked here: a path of n pairs opens n-1 screens, so
        // the result has exactly n entries and screens.get(i) lines up with path[i]. The
        // three-pair approve paths give the main screen plus two opened screens; the one-pair
        // place path gives the main screen alone.
        for (int i = 0; i < path.length - 1; i++) {
            screens.add(open(screens.get(i), path[i][0]));
        }
        return screens;
    }

    private static <T extends Activity> T open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        // The click starts the next screen, and TestApp.next(from) supplies it as the result.
        return TestApp.next(from);
    }

    /** The screen comes back to the front, as when the one above it closes. */
    private static void resume(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming replays the lifecycle a screen goes through when the one above
        // it finishes; idling then runs whatever that work posts.
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back key on each screen above the main screen, the top one first; the main screen is back in front. */
    private static void backToIndex(List<Activity> screens) {
        // Walks from the top down: for screens [main, A, B] it presses back on B and resumes A,
        // then presses back on A and resumes main. Index 0 never gets onBackPressed, so the main
        // screen stays open.
        for (int i = screens.size() - 1; i > 0; i--) {
            screens.get(i).onBackPressed();
            resume(screens.get(i - 1));
        }
        // The main screen is resumed once more after the loop, so a list holding only the main
        // screen, as with the place path, still gets a return to the front.
        resume(screens.get(0));
    }

    @Test
    public void aPushOfEachTypeRaisesItsDotOnTheTabAndOnEachEntryToItsList() throws Exception {
        // One login serves all twelve types, so each pass undoes the one before it: lower puts the
        // previous flag down, and resume gives the main screen a return to the front with the
        // flags down before the path is walked.
        IndexActivity index = TestApp.login("13800000001");
        for (Object[] push : PUSHES) {
            String type = (String) push[0];
            lower();
            resume(index);
            List<Activity> screens = hubs(index, push);
            int[][] path = (int[][]) push[4];
            // Both dots must start hidden; otherwise the visible checks after the push would prove
            // nothing.
            assertEquals(View.GONE, dot(index, (Integer) push[3]));
            assertEquals(View.GONE, dot(screens.get(screens.size() - 1), path[path.length - 1][1]));
            push(type);
            // Exactly one flag, the type's own, must be up; a push that also raised another type's
            // flag fails here.
            assertEquals(type, Collections.singletonList(push[1]), raised());
            assertEquals(type, View.VISIBLE, dot(index, (Integer) push[3]));
            // at once on each screen of the path, the main screen's entry too, without any screen coming back to the front
            for (int i = 0; i < screens.size(); i++) {
                assertEquals(type, View.VISIBLE, dot(screens.get(i), path[i][1]));
            }
            // The list itself was never opened, so after backing out the tab dot and the main
            // screen's entry dot must still show.
            backToIndex(screens);
            assertEquals(type, View.VISIBLE, dot(index, (Integer) push[3]));
            assertEquals(type, View.VISIBLE, dot(index, path[0][1]));
        }
    }

    @Test
    public void openingTheListThatShowsTheNewsClearsItsDots() throws Exception {
        IndexActivity index = TestApp.login("13800000001");
        for (Object[] push : PUSHES) {
            String type = (String) push[0];
            lower();
            // Here the push comes before the path is walked, so every screen on it is created with
            // the flag already up.
            push(type);
            List<Activity> screens = hubs(index, push);
            int[][] path = (int[][]) push[4];
            Activity last = screens.get(screens.size() - 1);
            assertEquals(type, View.VISIBLE, dot(last, path[path.length - 1][1]));
            // Opening the list is what must put the flag down, so raised() has to be empty right
            // after; the list screen joins screens, so backToIndex presses back on it too.
            screens.add(open(last, path[path.length - 1][0]));
            assertEquals(type, Collections.emptyList(), raised());
            backToIndex(screens);
            assertEquals(type, View.GONE, dot(index, (Integer) push[3]));
            assertEquals(type, View.GONE, dot(index, path[0][1]));
            // last is the screen that held the list's entry; by now it has had its own return to
            // the front inside backToIndex.
            assertEquals(type, View.GONE, dot(last, path[path.length - 1][1]));
        }
    }

    @Test
    public void beforeTheMainScreenIsUpAPushKeepsItsFlagForTheScreensToShow() throws Exception {
        // No login has happened yet, so each push arrives while the main screen is not up; the
        // flag must still rise.
        for (Object[] push : PUSHES) {
            String type = (String) push[0];
            lower();
            push(type);
            assertEquals(type, Collections.singletonList(push[1]), raised());
        }
        // Three types on different tabs are raised together: meeting_cancel on the bench tab,
        // trip_approve on the kaoqin tab through the approval entry, and place on the more tab.
        lower();
        push("meeting_cancel");
        push("trip_approve");
        push("place");
        IndexActivity index = TestApp.login("13800000001");
        // Each raised type lights its tab's dot, and trip_approve also lights the approval entry's
        // dot on the main screen.
        for (int dot : new int[]{R.id.ivCircle, R.id.ivkq_Circle, R.id.ivmore_Circle, R.id.ivapproalCircle}) {
            assertEquals(View.VISIBLE, dot(index, dot));
        }
        // Entry dots of types that were not pushed stay hidden; trip_approve goes through the
        // approval entry, not the trip one, so ivtripCircle stays GONE.
        for (int dot : new int[]{R.id.ivleaveCircle, R.id.ivovertimeCircle, R.id.ivtripCircle}) {
            assertEquals(View.GONE, dot(index, dot));
        }
    }
}
