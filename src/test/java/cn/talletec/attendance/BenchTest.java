/*
 * Robolectric tests of the workbench and meeting screens. Each test seeds the JSON tables in
 * Backend.db, logs a user in through TestApp, drives the activities by clicks, and then checks the
 * screens, the toasts and the rows written back. Helpers build meetings with their member rows,
 * flatten tables and calendar-provider rows into strings, and walk from the workbench to the
 * meetings and details screens. The pull-to-refresh lists add a header row and a footer row, so
 * data row n is child n and the footer that loads the next page is child count + 1. The @Before
 * method empties the meeting tables and copies the notices, and the @After method puts that copy
 * back, because some tests replace or extend the notices table.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import backend.Backend;
import cn.talletec.attendance.activity.bench.AddMeetingActivity;
import cn.talletec.attendance.activity.bench.AddMeetingJoinerActivity;
import cn.talletec.attendance.activity.bench.AttendeesSituationActivity;
import cn.talletec.attendance.activity.bench.CancelMeetingActivity;
import cn.talletec.attendance.activity.bench.CreateQrActivity;
import cn.talletec.attendance.activity.bench.MeetingActivity;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.activity.bench.NoticeActivity;
import cn.talletec.attendance.activity.bench.NoticeDetailsActivity;
import cn.talletec.attendance.activity.bench.OnStartMeetingActivity;
import cn.talletec.attendance.activity.bench.TeaTimerActivity;
import cn.talletec.attendance.activity.communication.OthersPerInfoActivity;
import cn.talletec.attendance.fragment.BenchFragment;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BenchTest {

    /**
     * Copy of the notices table, taken before each test and restored after it.
     */
    private JSONArray notices;

    @Before
    public void noMeetings() throws Exception {
        TestApp.start();
        // Reparsing the text gives a separate array, so notices a test appends to the live table
        // cannot leak into the copy and survive into the next test.
        notices = new JSONArray(Backend.db.getJSONArray("notices").toString());
        // Meetings, their members and their replies start empty in every test, so the ids that
        // meeting() hands out begin at "1" and list counts are exact.
        for (String table : new String[]{"meetings", "meeting_members", "meeting_answers"}) {
            Backend.db.put(table, new JSONArray());
        }
    }

    @After
    public void restore() throws Exception {
        // Only the notices need restoring, because the next @Before empties the meeting tables
        // again.
        Backend.db.put("notices", notices);
    }

    /** A meeting of company 1 kept by the stand-in, from start to end minutes from now; the creator is a member. */
    private static String meeting(String creator, String theme, long start, long end, String... others) throws Exception {
        // The start, end and create_time columns hold seconds since the epoch, while start and end
        // are given in minutes: start = -120 gives now - 7200.
        long now = System.currentTimeMillis() / 1000;
        // Ids follow the row count, which works only because @Before empties the table: the first
        // meeting gets "1" and the third gets "3".
        String id = String.valueOf(Backend.db.getJSONArray("meetings").length() + 1);
        // status starts empty, and tests set it to "4" to make a meeting cancelled; is_important
        // and notice start at "0".
        Backend.db.getJSONArray("meetings").put(new JSONObject().put("id", id).put("user_id", creator).put("company_id", "1")
                .put("theme", theme).put("address", "三楼会议室").put("remark", theme + "的内容").put("is_important", "0")
                .put("notice", "0").put("start", String.valueOf(now + start * 60)).put("end", String.valueOf(now + end * 60))
                .put("create_time", String.valueOf(now)).put("status", ""));
        List<String> users = new ArrayList<String>(Arrays.asList(others));
        // The creator goes first, so member rows are stored creator-first; passing the creator
        // again in others would add a second row for them.
        users.add(0, creator);
        JSONArray members = Backend.db.getJSONArray("meeting_members");
        for (String user : users) {
            // Member ids continue across meetings because they come from the shared table's
            // length; each row starts unanswered (is_join "0") with no reason and no sign time.
            members.put(new JSONObject().put("id", String.valueOf(members.length() + 1)).put("meeting_id", id)
                    .put("user_id", user).put("is_join", "0").put("reason", "").put("sign_time", ""));
        }
        return id;
    }

    /**
     * Returns the live row rather than a copy, so tests can put is_join into it before a screen
     * loads. The first match wins, and null is returned when the user has no row in that meeting.
     */
    private static JSONObject member(String meeting, String user) throws Exception {
        JSONArray members = Backend.db.getJSONArray("meeting_members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("meeting_id").equals(meeting) && member.getString("user_id").equals(user)) {
                return member;
            }
        }
        return null;
    }

    /** The stand-in's table, a row a text of the keys' values. */
    private static List<String> table(String table, String... keys) throws Exception {
        List<String> rows = new ArrayList<String>();
        JSONArray all = Backend.db.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            StringBuilder row = new StringBuilder();
            for (String key : keys) {
                // Values are joined by single spaces, and an empty value after the first still
                // adds its separator: theme "周会" with an empty status gives "周会 ".
                row.append(row.length() > 0 ? " " : "").append(all.getJSONObject(i).getString(key));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The calendar provider's table, a row a text of its "column=value " pairs. */
    private static List<String> calendar(String table) {
        List<String> rows = new ArrayList<String>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : cursor.getColumnNames()) {
                    // Each pair ends in a space, so an assertion can look for "minutes=15 "
                    // without also matching a longer value such as minutes=150.
                    row.append(column).append('=').append(cursor.getString(cursor.getColumnIndex(column))).append(' ');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The texts a view shows, space separated. */
    private static String visible(View view) {
        // A view that is GONE or INVISIBLE contributes nothing, and neither does any view under
        // it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView subclasses such as EditText and Button return their text here, even when it is
        // empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup fails the loop test at once and yields
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = visible(((ViewGroup) view).getChildAt(i));
            // A space is added only between two non-empty texts, so empty or hidden children leave
            // no double spaces.
            texts.append(texts.length() > 0 && text.length() > 0 ? " " : "").append(text);
        }
        return texts.toString();
    }

    /** Logs in and opens the workbench tab once its notices and meetings have arrived. */
    private static IndexActivity bench(String phone) throws Exception {
        final IndexActivity index = TestApp.login(phone);
        index.findViewById(R.id.bench_button).performClick();
        // The null check covers the moment before the tab's view exists. The wait then ends when
        // the empty-state placeholder shows or the first notice row has text.
        TestApp.until(() -> index.findViewById(R.id.ll_notice_show_no) != null
                && (index.findViewById(R.id.ll_notice_show_no).getVisibility() == View.VISIBLE || text(index, R.id.notice_content_one).length() > 0));
        return index;
    }

    /** Logs in and opens the meetings screen from the workbench. */
    private static MeetingActivity meetings(String phone) throws Exception {
        IndexActivity index = bench(phone);
        index.findViewById(R.id.meetingBtn).performClick();
        // The meetings button starts MeetingActivity, and TestApp.next hands back the screen that
        // the click started.
        return TestApp.next(index);
    }

    /** Logs in and opens the latest meeting from the workbench, once its details have arrived. */
    private static MeetingDetailsActivity details(String phone) throws Exception {
        IndexActivity index = bench(phone);
        // ll_2 is the workbench's first meeting row, which the first test shows holds the shown
        // meeting with the latest start.
        index.findViewById(R.id.ll_2).performClick();
        final MeetingDetailsActivity details = TestApp.next(index);
        // The convener line fills only once the details have been fetched, so it marks the screen
        // as ready for assertions.
        TestApp.until(() -> text(details, R.id.tvMeetDetMuster).length() > 0);
        return details;
    }

    private static ListView list(Activity activity, int id) {
        // The pull-to-refresh wrapper holds the actual ListView; callers cast it to
        // SwipeMenuListView where they need a swipe menu.
        return ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
    }

    /** Waits for the pull-to-refresh list to hold count rows (its header and footer rows aside) and lays them out. */
    private static ListView rows(final ListView list, final int count) throws Exception {
        // The adapter count includes the header and the footer: 10 rows give a count of 12, with
        // the rows at children 1 to 10 and the footer at child 11.
        TestApp.until(() -> list.getAdapter().getCount() == count + 2);
        // Robolectric does not lay out list children by itself; populateItems creates them so that
        // getChildAt returns the rows.
        shadowOf(list).populateItems();
        return list;
    }

    /** Opens the swipe menu of the list's row and taps its button. */
    private static void menu(ListView list, int position, int button) {
        ((SwipeMenuListView) list).openMenu(position);
        ((ViewGroup) ((ViewGroup) list.getChildAt(position + 1)).getChildAt(1)).getChildAt(button).performClick();
    }

    /** Hands the result the screen finished with back to the activity that opened it. */
    private static void answer(Activity from, Activity screen) {
        // Plays the part of onActivityResult: the opener receives the request intent, plus the
        // result code and data the screen set before finishing.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Sets the date and time picker dialog that is showing and confirms it. */
    private static void pick(Calendar time) {
        // The picker is taken to be the latest AlertDialog. Calendar.MONTH is zero-based just like
        // DatePicker.updateDate's month, so it is passed unchanged.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(time.get(Calendar.MINUTE));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm button posted, so fields it fills, such as the end time,
        // are set before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a QR code of the text with the scanner, from the meeting's details. */
    private static void scan(MeetingDetailsActivity details, String text) throws Exception {
        // The scanner decodes an image file, so a real PNG is written; the file is deleted when
        // the JVM exits.
        File image = File.createTempFile("meeting", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            EncodingHandler.createQRCode(text, 344).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads the image path from this system property, as the QR save test also
        // shows; the code is drawn 344 pixels wide.
        System.setProperty("attendance.scan.image", image.getPath());
        details.findViewById(R.id.ivMeetDetSao).performClick();
        // The scan icon starts the scanner, and its result goes back to the details screen, which
        // then signs the user in or shows a toast.
        answer(details, TestApp.next(details));
    }

    /** Asks for the next page while the stand-in knows no user 1 (it answers 用户不存在), then once it does again: the page that failed arrives. */
    private static void pageAfterAFailure(ListView list, int shown, int all) throws Exception {
        rows(list, shown);
        // Blanking user_id on staff row 1 makes the next request fail with 用户不存在, while the row
        // itself stays in the table.
        JSONObject user = Backend.find("staff", "user_id", "1");
        user.put("user_id", "");
        // Clearing old toasts lets the wait below see this failure rather than an earlier toast
        // with the same text.
        ShadowToast.reset();
        // Child shown + 1 is the footer: with shown = 10 it is child 11.
        list.getChildAt(shown + 1).performClick();
        TestApp.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        user.put("user_id", "1");
        // After the failure the list must still hold the shown rows, and a second tap on the
        // footer must bring the missed page, for example taking the list from 10 rows to 11.
        rows(list, shown).getChildAt(shown + 1).performClick();
        rows(list, all);
    }

    private static Calendar tomorrowAt(int hour) {
        // Tomorrow at hour:00:00.000 is always after now, and its milliseconds divide evenly into
        // the seconds that the meeting rows store.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    /**
     * Starts with no notices to see the placeholder, then adds three meetings: one ended, one
     * running that user 4 created, and one not yet started.
     */
    @Test
    public void theWorkbenchShowsTheLatestTwoNoticesAndMeetingsAndOpensThem() throws Exception {
        Backend.db.put("notices", new JSONArray());
        IndexActivity index = bench("13800000001");
        assertEquals("暂无公告和会议", visible(index.findViewById(R.id.ll_notice_show_no)));

        // The saved notices come back so that the workbench can show its two latest.
        Backend.db.put("notices", notices);
        meeting("1", "季度总结会", -120, -60, "4");
        meeting("4", "新人培训", -10, 50, "1");
        String review = meeting("1", "需求评审", 60, 120);
        // the network comes back: the workbench asks again
        index.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait is on the second meeting row: the first shows the meeting not yet started, the
        // second the running one, and the ended meeting is not shown.
        TestApp.until(() -> text(index, R.id.notice_meeting_content_two).equals("新人培训"));
        assertEquals(View.GONE, index.findViewById(R.id.ll_notice_show_no).getVisibility());
        assertEquals("办公室搬迁通知", text(index, R.id.notice_content_one));
        assertEquals("年度体检安排", text(index, R.id.notice_content_two));
        assertEquals("需求评审", text(index, R.id.notice_meeting_content_one));

        // ll_3 is the second notice row, and its details load that notice's body.
        index.findViewById(R.id.ll_3).performClick();
        final NoticeDetailsActivity notice = TestApp.next(index);
        TestApp.until(() -> text(notice, R.id.noticedet_tv).startsWith("请各部门于11月内完成年度体检"));
        // ll_4, the second meeting row, is checked only through its intent: the running meeting
        // opens with OpLabel DoingMeet and its creator's user_id, 4.
        index.findViewById(R.id.ll_4).performClick();
        Intent doing = shadowOf(index).getNextStartedActivity();
        assertEquals(MeetingDetailsActivity.class.getName(), doing.getComponent().getClassName());
        assertEquals("DoingMeet 4", doing.getStringExtra("OpLabel") + " " + doing.getStringExtra("user_id"));
        // ll_2 opens the details of the upcoming meeting and passes its id.
        index.findViewById(R.id.ll_2).performClick();
        final MeetingDetailsActivity details = TestApp.next(index);
        assertEquals(review, details.getIntent().getStringExtra("id"));
        TestApp.until(() -> text(details, R.id.etMeetDetTopic).equals("需求评审"));
    }

    @Test
    public void aMeetingRowTappedBeforeTheWorkbenchHasItsMeetingsOpensNothing() throws Exception {
        // Without the meetings table the workbench has no meetings to show; the table is put back
        // in finally.
        Object meetings = Backend.db.remove("meetings");
        try {
            final IndexActivity index = TestApp.login("13800000001");
            index.findViewById(R.id.bench_button).performClick();
            TestApp.until(() -> index.findViewById(R.id.ll_2) != null);
            // One second of main-looper time lets any pending answer arrive before the rows are
            // tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            index.findViewById(R.id.ll_2).performClick();
            index.findViewById(R.id.ll_4).performClick();
            // Neither meeting row starts an activity while there is nothing to open.
            assertNull(shadowOf(index).getNextStartedActivity());
        } finally {
            Backend.db.put("meetings", meetings);
        }
    }

    @Test
    public void theWorkbenchListensOnceAfterItsViewIsMadeAgain() throws Exception {
        IndexActivity index = bench("13800000001");
        FragmentManager fragments = index.getSupportFragmentManager();
        Fragment bench = null;
        for (Fragment fragment : fragments.getFragments()) {
            // Keeps the last BenchFragment found among the manager's fragments.
            bench = fragment instanceof BenchFragment ? fragment : bench;
        }
        Dialog loaded = ShadowDialog.getLatestDialog();
        // Detaching and then attaching destroys and remakes the fragment's view, the path that
        // could register the network receiver a second time.
        fragments.beginTransaction().detach(bench).commitNow();
        fragments.beginTransaction().attach(bench).commitNow();
        // the view made again loads the notices and meetings: its answer must not reach the next test
        TestApp.until(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
        int listening = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers are matched by class name, using the nested class name
            // BenchFragment$NetBroadcastRecriver exactly as it appears.
            listening += wrapper.getBroadcastReceiver().getClass().getName().equals(BenchFragment.class.getName() + "$NetBroadcastRecriver") ? 1 : 0;
        }
        // Exactly one such receiver must remain registered once the view has been remade.
        assertEquals(1, listening);
    }

    @Test
    public void noticesArePagedAndOpenTheirDetails() throws Exception {
        // Adds notices 5 to 14 for company 1, each one day after the last, so notice 14 is the
        // newest and ten of them fill the first page.
        for (int i = 5; i <= 14; i++) {
            Backend.db.getJSONArray("notices").put(new JSONObject().put("id", String.valueOf(i)).put("company_id", "1")
                    .put("title", "通知" + i).put("content", "内容" + i).put("create_time", String.valueOf(1763424000 + i * 86400)));
        }
        IndexActivity index = bench("13800000001");
        index.findViewById(R.id.annBtn).performClick();
        NoticeActivity notices = TestApp.next(index);
        // A page holds ten notices, newest first, so the first page runs from 通知14 down to 通知5.
        ListView list = rows(list(notices, R.id.notice_activity_list), 10);
        assertEquals("通知14", text(list.getChildAt(1), R.id.tvNoticeContent));
        list.getChildAt(11).performClick();
        // The second page brings the three older notices already in the table, for 13 rows in all.
        rows(list, 13);
        assertEquals("国庆节放假通知", text(list.getChildAt(13), R.id.tvNoticeContent));
        // The day is formatted in the default time zone with a trailing space, matching the row's
        // text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(1759017600000L)), text(list.getChildAt(13), R.id.tvNoticeDay));
        shadowOf(list).performItemClick(13);
        final NoticeDetailsActivity details = TestApp.next(notices);
        TestApp.until(() -> text(details, R.id.noticedet_tv).equals("10月1日至7日放假，8日正常上班。"));
    }

    @Test
    public void meetingListsByStatePageAndOpenTheDetails() throws Exception {
        // Eleven future meetings start i hours from now, so 会议11, with the latest start, comes
        // first and 会议1 falls onto the second page.
        for (int i = 1; i <= 11; i++) {
            meeting("1", "会议" + i, 60 * i, 60 * i + 30, "4");
        }
        meeting("1", "进行中的会", -10, 20, "4");
        meeting("4", "结束的会", -60, -30);
        // A future meeting with status "4" counts as cancelled and stays out of the
        // not-yet-started list, which is why that list holds 11 rows.
        Backend.find("meetings", "id", meeting("4", "取消的会", 60, 90)).put("status", "4");
        MeetingActivity meetings = meetings("15800000004");
        meetings.findViewById(R.id.ready_meet).performClick();
        OnStartMeetingActivity onStart = TestApp.next(meetings);
        ListView list = rows(list(onStart, R.id.lvonstartmeet), 10);
        assertEquals("会议11", text(list.getChildAt(1), R.id.tvOnStartMtReason));
        // Child 11 is the footer, and the second page adds the single remaining meeting.
        list.getChildAt(11).performClick();
        rows(list, 11);
        assertEquals("会议1", text(list.getChildAt(11), R.id.tvOnStartMtReason));
        // a short last page is asked for again, not repeated
        list.getChildAt(12).performClick();
        rows(list, 11);
        shadowOf(list).performItemClick(11);
        Intent details = shadowOf(onStart).getNextStartedActivity();
        assertEquals(Backend.find("meetings", "theme", "会议1").getString("id"), details.getStringExtra("id"));
        // user_id carries the meeting creator, 1, not the logged-in user 4.
        assertEquals("OnStartMeet 1", details.getStringExtra("OpLabel") + " " + details.getStringExtra("user_id"));

        // Each entry holds the button that opens a state's screen, its list, the row's theme view,
        // the expected theme, and the OpLabel that the details screen receives.
        Object[][] states = {{R.id.doing_meet, R.id.lvdoingmeeting, R.id.tvdoingMtReason, "进行中的会", "DoingMeet"},
                {R.id.end_meet, R.id.lvendmeeting, R.id.tvendMtReason, "结束的会", "EndMeet"},
                {R.id.cancel_meet, R.id.lvcancelmeeting, R.id.tvCancelMtReason, "取消的会", "CancelMeet"}};
        for (Object[] state : states) {
            meetings.findViewById((Integer) state[0]).performClick();
            Activity screen = TestApp.next(meetings);
            list = rows(list(screen, (Integer) state[1]), 1);
            assertEquals(state[3], text(list.getChildAt(1), (Integer) state[2]));
            shadowOf(list).performItemClick(1);
            details = shadowOf(screen).getNextStartedActivity();
            assertEquals(Backend.find("meetings", "theme", (String) state[3]).getString("id"), details.getStringExtra("id"));
            assertEquals(state[4], details.getStringExtra("OpLabel"));
        }
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Eleven meetings in each state for user 1, so every state's list needs a second page.
        for (int i = 1; i <= 11; i++) {
            meeting("1", "会议" + i, 60 * i, 60 * i + 30);
            meeting("1", "进行中的会" + i, -10, 20);
            meeting("1", "结束的会" + i, -60, -30);
            Backend.find("meetings", "id", meeting("1", "取消的会" + i, 60, 90)).put("status", "4");
        }
        MeetingActivity meetings = meetings("13800000001");
        int[][] states = {{R.id.ready_meet, R.id.lvonstartmeet}, {R.id.doing_meet, R.id.lvdoingmeeting},
                {R.id.end_meet, R.id.lvendmeeting}, {R.id.cancel_meet, R.id.lvcancelmeeting}};
        for (int[] state : states) {
            // Each state's screen is opened from its button, and its list must recover from one
            // failed second page to reach 11 rows.
            pageAfterAFailure(list(TestApp.open(meetings, state[0]), state[1]), 10, 11);
        }
        AddMeetingActivity add = TestApp.open(meetings, R.id.rlNewMeeting);
        // The participant picker lists colleagues rather than meetings, and its second page takes
        // it from 10 rows to 12.
        pageAfterAFailure(list(TestApp.open(add, R.id.rladdMeetJoin), R.id.lvaddMeetClassmate), 10, 12);
    }

    @Test
    public void afterTheLastMeetingIsCancelledLoadingMoreAsksForTheFirstPageAgain() throws Exception {
        meeting("1", "周会", 60, 90);
        MeetingActivity meetings = meetings("13800000001");
        final OnStartMeetingActivity onStart = TestApp.open(meetings, R.id.ready_meet);
        final ListView list = rows(list(onStart, R.id.lvonstartmeet), 1);
        // Button 0 of the only row's swipe menu, followed by the confirm dialog, cancels the
        // meeting.
        menu(list, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_suredialog).performClick();
        // The list gets an empty view once its last row is gone.
        TestApp.until(() -> list.getEmptyView() != null);
        meeting("1", "预算会", 60, 90);
        // With no rows the header is child 0 and the footer is child 1. Loading more must then ask
        // for the first page again, which now holds the new meeting.
        rows(list, 0).getChildAt(1).performClick();
        assertEquals("预算会", text(rows(list, 1).getChildAt(1), R.id.tvOnStartMtReason));
    }

    @Test
    public void aNewMeetingIsStoredWithItsParticipantsAndReachesTheCalendar() throws Exception {
        MeetingActivity meetings = meetings("13800000001");
        meetings.findViewById(R.id.rlNewMeeting).performClick();
        final AddMeetingActivity add = TestApp.next(meetings);
        ((EditText) add.findViewById(R.id.etaddMeetTopic)).setText("项目启动会");
        ((EditText) add.findViewById(R.id.etaddMeetContent)).setText("确定分工和排期");
        ((EditText) add.findViewById(R.id.etaddMeetAddr)).setText("二楼大会议室");
        add.findViewById(R.id.etaddmeetingStart).performClick();
        Calendar start = tomorrowAt(10);
        pick(start);
        // The picked start in whole seconds, the form the meetings table stores.
        long seconds = start.getTimeInMillis() / 1000;
        // Picking a start fills the end one hour later, so a 10:00 start gives 11:00, in
        // TransformUnixNew's format.
        assertEquals(TimeFormat.TransformUnixNew(String.valueOf(seconds + 3600)), text(add, R.id.etaddmeetingEnd));
        // Turns the important switch on, which is stored below as is_important "1".
        add.findViewById(R.id.swaddMeetImport).performClick();

        add.findViewById(R.id.rladdMeetRemind).performClick();
        TeaTimerActivity remind = TestApp.next(add);
        // Chooses the 15-minute reminder.
        remind.findViewById(R.id.rl_warn_15).performClick();
        answer(add, remind);
        assertEquals("提前15分钟", text(add, R.id.tvaddMeetRemindTime));

        add.findViewById(R.id.rladdMeetJoin).performClick();
        AddMeetingJoinerActivity joiner = TestApp.next(add);
        ListView list = rows(list(joiner, R.id.lvaddMeetClassmate), 10);
        // Children 3 and 4 are the third and fourth colleagues on the first page.
        list.getChildAt(3).findViewById(R.id.cbaddmeetCheck).performClick();
        list.getChildAt(4).findViewById(R.id.cbaddmeetCheck).performClick();
        // The footer loads the second page, after which child 12 is its last colleague, who is
        // then ticked as well.
        list.getChildAt(11).performClick();
        rows(list, 12);
        assertEquals("褚红", text(list.getChildAt(12), R.id.tvaddmeetCheckName));
        list.getChildAt(12).findViewById(R.id.cbaddmeetCheck).performClick();
        joiner.findViewById(R.id.btnRight).performClick();
        answer(add, joiner);
        // The summary names two of the picked people and gives the total of 3.
        TestApp.until(() -> text(add, R.id.tvjoiners).equals("王芳、刘洋等3人"));

        add.findViewById(R.id.btnaddMeetSubmit).performClick();
        TestApp.until(add::isFinishing);
        assertEquals("会议创建成功", ShadowToast.getTextOfLatestToast());
        // start holds the picked time in seconds, and the 15-minute reminder is stored as notice
        // "5".
        assertEquals(Arrays.asList("项目启动会 二楼大会议室 确定分工和排期 " + seconds + " 1 5"),
                table("meetings", "theme", "address", "remark", "start", "is_important", "notice"));
        // The creator, user 1, is stored together with the three picked colleagues, users 3, 4 and
        // 14.
        assertEquals(Arrays.asList("1", "3", "4", "14"), table("meeting_members", "user_id"));
        List<String> events = calendar("events");
        assertEquals(1, events.size());
        // The calendar event carries the title and the start in milliseconds, and the trailing
        // spaces keep both matches exact.
        assertTrue(events.get(0), events.get(0).contains("title=项目启动会 ") && events.get(0).contains("dtstart=" + start.getTimeInMillis() + " "));
        assertEquals(1, calendar("reminders").size());
        // The single reminder fires 15 minutes ahead.
        assertTrue(calendar("reminders").get(0).contains("minutes=15 "));
    }

    @Test
    public void aMeetingIsRefusedWithAnEmptyFieldOrAStartNotAhead() throws Exception {
        TestApp.login("13800000001");
        // Builds the screen directly rather than through the meetings list, once a user is logged
        // in.
        AddMeetingActivity add = Robolectric.setupActivity(AddMeetingActivity.class);
        add.findViewById(R.id.btnaddMeetSubmit).performClick();
        // The topic is the first field checked.
        assertEquals("主题不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etaddMeetTopic)).setText("周会");
        ((EditText) add.findViewById(R.id.etaddMeetContent)).setText("周报");
        ((EditText) add.findViewById(R.id.etaddMeetAddr)).setText("三楼");
        add.findViewById(R.id.btnaddMeetSubmit).performClick();
        // With the topic, content and address filled, the reminder is checked next.
        assertEquals("会议的提醒时间不能为空!", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rladdMeetRemind).performClick();
        TeaTimerActivity remind = TestApp.next(add);
        remind.findViewById(R.id.rl_nowarn).performClick();
        answer(add, remind);
        // the start offered is the current minute
        add.findViewById(R.id.btnaddMeetSubmit).performClick();
        // Choosing no reminder passes that check and leaves the start, which is not ahead of the
        // current time.
        assertEquals("会议的开始时间不能晚于当前时间!", ShadowToast.getTextOfLatestToast());
        // A second of looper time would let any request sent despite the toast reach the table,
        // which must stay empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, Backend.db.getJSONArray("meetings").length());
    }

    @Test
    public void theCreatorEditsAMeetingNotYetStartedWithACustomReminder() throws Exception {
        // User 1 creates a meeting two to three hours ahead, with user 4 as a member.
        String id = meeting("1", "周会", 120, 180, "4");
        MeetingDetailsActivity details = details("13800000001");
        assertEquals("召集人：张伟", text(details, R.id.tvMeetDetMuster));
        assertEquals("参与人：张伟、刘洋等2人", text(details, R.id.tvMeetDetJoin));
        ((EditText) details.findViewById(R.id.etMeetDetTopic)).setText("周会（改到大会议室）");
        ((EditText) details.findViewById(R.id.etMeetDetAddr)).setText("大会议室");
        details.findViewById(R.id.tvMeetDetRemind).performClick();
        TeaTimerActivity remind = TestApp.next(details);
        remind.findViewById(R.id.rl_warn).performClick();
        long start = Backend.find("meetings", "id", id).getLong("start");
        Calendar at = Calendar.getInstance();
        // Half an hour before the start is 1800 seconds, converted to milliseconds for the picker.
        at.setTimeInMillis((start - 1800) * 1000);
        pick(at);
        answer(details, remind);
        details.findViewById(R.id.ivMeetDetSubmit).performClick();
        TestApp.until(details::isFinishing);
        // A custom reminder is stored in notice as the formatted time, not as a code as in the
        // 15-minute case.
        assertEquals(Arrays.asList("周会（改到大会议室） 大会议室 " + TimeFormat.TransformUnixNew(String.valueOf(start - 1800))),
                table("meetings", "theme", "address", "notice"));
        // Editing leaves the member rows as they were.
        assertEquals(Arrays.asList("1", "4"), table("meeting_members", "user_id"));
        // The reminder reaches the calendar as 30 minutes before the start.
        assertTrue(calendar("reminders").get(0), calendar("reminders").get(0).contains("minutes=30 "));
    }

    @Test
    public void aMeetingWithoutMembersClosesItsDetails() throws Exception {
        String id = meeting("1", "周会", 60, 90);
        // The members are emptied after the meeting is made, so even the creator has no row.
        Backend.db.put("meeting_members", new JSONArray());
        TestApp.login("13800000001");
        // These are the extras the details screen reads: meeting id, user and list state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingDetailsActivity.class)
                .putExtra("id", id).putExtra("user_id", "1").putExtra("OpLabel", "OnStartMeet");
        MeetingDetailsActivity details = Robolectric.buildActivity(MeetingDetailsActivity.class, intent).setup().get();
        TestApp.until(details::isFinishing);
        assertEquals("您已经被移除此会议！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberJoinsDeclinesAndRepliesToTheMeetingOrToAPerson() throws Exception {
        // Members in order 1, 4 and 3, plus one reply from user 1 to the whole meeting (other_id
        // "0").
        String id = meeting("1", "周会", 120, 180, "4", "3");
        Backend.db.getJSONArray("meeting_answers").put(new JSONObject().put("id", "1").put("meeting_id", id).put("user_id", "1")
                .put("other_id", "0").put("content", "请准时参加").put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
        final MeetingDetailsActivity details = details("15800000004");
        // User 4 is not the creator, so the submit icon is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ivMeetDetSubmit).getVisibility());
        assertEquals("参会情况：0人参加,0人不参加,3人未响应", text(details, R.id.tvMeetDetInfo));
        final ViewGroup chat = (ViewGroup) details.findViewById(R.id.chatLinerLayout);
        assertEquals("回复(1)", text(details, R.id.tvMeetDetReply));
        assertTrue(visible(chat).startsWith("张伟 请准时参加 "));

        details.findViewById(R.id.llMeetDetJoin).performClick();
        // Joining moves one member from no answer to joined.
        TestApp.until(() -> text(details, R.id.tvMeetDetInfo).equals("参会情况：1人参加,0人不参加,2人未响应"));
        details.findViewById(R.id.llMeetDetNoJoin).performClick();
        ((EditText) details.findViewById(R.id.atMeetDetReason)).setText("出差");
        details.findViewById(R.id.btnMeetDetSend).performClick();
        TestApp.until(() -> text(details, R.id.tvMeetDetInfo).equals("参会情况：0人参加,1人不参加,2人未响应"));
        // Declining stores is_join "2" together with the reason, and the reason is also kept as a
        // reply, as the last assertion shows.
        assertEquals("2 出差", member(id, "4").getString("is_join") + " " + member(id, "4").getString("reason"));

        // An empty reply is refused with a toast.
        details.findViewById(R.id.llMeetDetReply).performClick();
        details.findViewById(R.id.btnMeetDetSend).performClick();
        assertEquals("内容不可以为空！", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.llMeetDetReply).performClick();
        ((EditText) details.findViewById(R.id.atMeetDetReason)).setText("收到");
        details.findViewById(R.id.btnMeetDetSend).performClick();
        TestApp.until(() -> chat.getChildCount() == 3);
        // Tapping the icon on the first chat line answers that line's author, user 1, so the next
        // reply gets other_id 1.
        chat.getChildAt(0).findViewById(R.id.ivMeetDetChat).performClick();
        ((EditText) details.findViewById(R.id.atMeetDetReason)).setText("好的");
        details.findViewById(R.id.btnMeetDetSend).performClick();
        TestApp.until(() -> chat.getChildCount() == 4);
        assertEquals("回复(4)", text(details, R.id.tvMeetDetReply));
        // The fourth line names the person replying and the person answered.
        assertEquals("刘洋 回复 张伟", text(chat.getChildAt(3), R.id.tvMeetDetChatName));
        // other_id "0" marks a reply to the meeting, and "1" marks a reply to user 1.
        assertEquals(Arrays.asList("1 0 请准时参加", "4 0 出差", "4 0 收到", "4 1 好的"), table("meeting_answers", "user_id", "other_id", "content"));
    }

    @Test
    public void theCreatorCancelsAMeetingFromTheSwipeMenuAndAMemberMayNot() throws Exception {
        // Two meetings by user 1 with member 4; 预算会 starts sooner.
        meeting("1", "预算会", 60, 90, "4");
        meeting("1", "周会", 120, 150, "4");
        MeetingActivity meetings = meetings("13800000001");
        meetings.findViewById(R.id.ready_meet).performClick();
        OnStartMeetingActivity onStart = TestApp.next(meetings);
        ListView list = rows(list(onStart, R.id.lvonstartmeet), 2);
        // Row 1 holds 预算会, and button 0 of its menu, followed by the confirm, cancels it.
        menu(list, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_suredialog).performClick();
        // The list shrinks to the single remaining meeting.
        rows(list, 1);
        assertEquals("周会", text(list.getChildAt(1), R.id.tvOnStartMtReason));
        assertEquals("会议已取消", ShadowToast.getTextOfLatestToast());
        meetings.findViewById(R.id.cancel_meet).performClick();
        CancelMeetingActivity cancelled = TestApp.next(meetings);
        assertEquals("预算会", text(rows(list(cancelled, R.id.lvcancelmeeting), 1).getChildAt(1), R.id.tvCancelMtReason));

        // Member 4 now sees only 周会 in the not-yet-started list.
        meetings = meetings("15800000004");
        meetings.findViewById(R.id.ready_meet).performClick();
        onStart = TestApp.next(meetings);
        menu(rows(list(onStart, R.id.lvonstartmeet), 1), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_suredialog).performClick();
        TestApp.until(() -> "只有召集人可以取消会议".equals(ShadowToast.getTextOfLatestToast()));
        // Only 预算会 is marked "4"; the empty status of 周会 leaves a trailing space.
        assertEquals(Arrays.asList("预算会 4", "周会 "), table("meetings", "theme", "status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMeetingQrIsMadeInFiveSizesAndTheChosenOneIsSavedToTheAlbum() throws Exception {
        // Two ended and two running meetings, all created by user 1; id names the image saved
        // below.
        String ended = meeting("1", "晨会", -90, -60);
        meeting("1", "夕会", -50, -40);
        String id = meeting("1", "周会", -5, 60, "4");
        meeting("1", "午会", -5, 60);
        MeetingActivity meetings = meetings("13800000001");
        meetings.findViewById(R.id.end_meet).performClick();
        Activity end = TestApp.next(meetings);
        // In the ended list row 1 holds 晨会, and its menu button 0 starts a screen carrying that
        // meeting_id.
        menu(rows(list(end, R.id.lvendmeeting), 2), 1, 0);
        assertEquals(ended, shadowOf(end).getNextStartedActivity().getStringExtra("meeting_id"));
        meetings.findViewById(R.id.doing_meet).performClick();
        Activity doing = TestApp.next(meetings);
        // In the running list, row 1's menu button 0 opens the QR screen for the meeting whose id
        // names the saved file.
        menu(rows(list(doing, R.id.lvdoingmeeting), 2), 1, 0);
        final CreateQrActivity qr = TestApp.next(doing);
        // Waits for the fifth image before checking all five.
        TestApp.until(() -> ((ImageView) qr.findViewById(R.id.iv_qr5)).getDrawable() != null);
        // Pairs of view id and expected bitmap width in pixels.
        int[] sizes = {R.id.iv_qr1, 258, R.id.iv_qr2, 344, R.id.iv_qr3, 430, R.id.iv_qr4, 860, R.id.iv_qr5, 1280};
        for (int i = 0; i < sizes.length; i += 2) {
            assertEquals(sizes[i + 1], ((BitmapDrawable) ((ImageView) qr.findViewById(sizes[i])).getDrawable()).getBitmap().getWidth());
        }
        // Chooses the 344-pixel code.
        qr.findViewById(R.id.ll_qr2).performClick();
        // the device's album folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sdcard = new File("/sdcard");
        // Records whether /sdcard had to be created, so the cleanup removes only the folders this
        // test made.
        boolean made = !sdcard.exists();
        new File(sdcard, "DCIM").mkdirs();
        // The file is named after the meeting id and the chosen width.
        File saved = new File("/sdcard/DCIM/camera/" + id + "_344.png");
        try {
            // Confirms the save in the dialog.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_button_def).performClick();
            assertEquals("成功保存到手机的相册中", ShadowToast.getTextOfLatestToast());
            System.setProperty("attendance.scan.image", saved.getPath());
            // Decoding the saved image with the scanner must give back the meeting id that the
            // code holds.
            assertEquals(id, shadowOf(Robolectric.setupActivity(CaptureActivity.class)).getResultIntent().getStringExtra("result"));
        } finally {
            // The saved image is always removed; the folders are removed only if this test created
            // /sdcard.
            saved.delete();
            if (made) {
                new File("/sdcard/DCIM/camera").delete();
                new File("/sdcard/DCIM").delete();
                sdcard.delete();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMemberSignsInByScanningTheMeetingQr() throws Exception {
        // User 4 is a member of the first running meeting but not of the second, which user 3
        // created.
        String id = meeting("1", "周会", -5, 60, "4");
        String other = meeting("3", "别的会", -5, 60);
        final MeetingDetailsActivity details = details("15800000004");
        // Scanning the other meeting's code is refused with a toast.
        scan(details, other);
        TestApp.until(() -> "您不是该会议的参与人".equals(ShadowToast.getTextOfLatestToast()));
        scan(details, id);
        TestApp.until(details::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Signing in sets is_join to "1" and fills sign_time.
        assertEquals("1", member(id, "4").getString("is_join"));
        assertTrue(member(id, "4").getString("sign_time").length() > 0);
    }

    @Test
    public void attendeesAreGroupedByTheirAnswerAndAFaceOpensTheColleague() throws Exception {
        // Members 1, 7, 4 and 3: user 4 joins, user 3 declines, and users 1 and 7 have not
        // answered.
        String id = meeting("1", "周会", 60, 90, "7", "4", "3");
        member(id, "4").put("is_join", "1");
        member(id, "3").put("is_join", "2");
        MeetingDetailsActivity details = details("13800000001");
        assertEquals("参会情况：1人参加,1人不参加,2人未响应", text(details, R.id.tvMeetDetInfo));
        details.findViewById(R.id.tvMeetDetInfo).performClick();
        AttendeesSituationActivity attendees = TestApp.next(details);
        // This list is a plain ListView with no header or footer, so its adapter count equals the
        // row count.
        final ListView list = (ListView) attendees.findViewById(R.id.lvAttendstationact_list);
        TestApp.until(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            shown.add(visible(list.getChildAt(i)));
        }
        // Rows are grouped as unanswered, joined and declined, and a group's label shows only on
        // its first row.
        assertEquals(Arrays.asList("未回复 张伟", "赵敏", "参加 刘洋", "不参加 王芳"), shown);
        // Child 2 is user 4, and tapping the face opens that colleague's info with user_id 4.
        list.getChildAt(2).findViewById(R.id.ivattendsit_join_image).performClick();
        Intent colleague = shadowOf(attendees).getNextStartedActivity();
        assertEquals(OthersPerInfoActivity.class.getName(), colleague.getComponent().getClassName());
        assertEquals("4", colleague.getStringExtra("user_id"));
    }
}
