/*
 * Drives the app's leave, business-trip and overtime requests under Robolectric against Backend,
 * whose static db holds one JSONArray per table: "leaves", "trips" and "overtimes". Tests fill
 * forms through the dialog helpers (choose, pickTime, TestApp.pickDate), file them with submit and
 * read the table's new last row; seed writes rows straight into a table for lists the screens must
 * show. The list helpers locate rows of a PullToRefreshListView by their remark text, open details
 * through details or revoke, and load further pages with more. moreFailing makes a single list
 * request break.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import backend.Backend;
import cn.talletec.attendance.activity.kaoqin.ApprovalDetailsActivity;
import cn.talletec.attendance.activity.kaoqin.MyBusinessDetailsActivity;
import cn.talletec.attendance.bean.DepartmentList;

import static cn.talletec.attendance.TestApp.day;
import static cn.talletec.attendance.TestApp.open;
import static cn.talletec.attendance.TestApp.pickDate;
import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * System.nanoTime makes the remark differ between test instances, so find and details match
     * only rows this test filed or seeded, even if Backend.db still holds rows from earlier tests.
     */
    private final String remark = "事由" + System.nanoTime();

    @Before
    public void clean() {
        TestApp.start();
        // the login adds the user's department to this static list
        DepartmentList.departmets.clear();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen behind a button of the activity. */
    private static String seconds(String time) throws Exception {
        // Parses in the JVM's default time zone, drops the milliseconds by integer division and
        // answers the decimal string the tables store; e.g. "1970-01-01 00:01" in UTC gives "60".
        // A string not in the pattern throws ParseException.
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
    }

    /** Picks "yyyy-MM-dd HH:mm" in the date and time dialog that the field opens. */
    private static void pickTime(Activity activity, int field, String time) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Splitting on '-', space and ':' turns "2030-03-04 09:00" into {2030, 03, 04, 09, 00};
        // the month is lowered by one because DatePicker counts January as 0, so 03 becomes 2.
        String[] t = time.split("[- :]");
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
        TimePicker picker = dialog.findViewById(R.id.timepicker);
        picker.setHour(Integer.parseInt(t[3]));
        picker.setMinute(Integer.parseInt(t[4]));
        // The positive button applies the picked values to the field; idling runs any work the
        // click posts before the test reads the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity activity, int field, int item) {
        activity.findViewById(field).performClick();
        // clickOnItem takes a zero-based index into the dialog's list, so item 1 is the second
        // choice; the leave test shows it stored as type "2".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Submits the form and waits until it closes; answers the request it filed. */
    private static JSONObject submit(Activity form, int button, String table) throws Exception {
        ((RadioGroup) form.findViewById(R.id.rgDepartment)).getChildAt(0).performClick();
        // The line above picks the first department radio; a form sent without one answers with a
        // toast and stays open, as the end of the revoke test checks.
        form.findViewById(button).performClick();
        // Waiting for isFinishing means the form was accepted and closed; a refused form never
        // finishes, so this wait cannot end well.
        TestApp.until(form::isFinishing);
        JSONArray rows = Backend.db.getJSONArray(table);
        // The filed request is taken to be the table's last row, which holds only if filing
        // appends to the array; an empty or missing table makes org.json throw JSONException here.
        return rows.getJSONObject(rows.length() - 1);
    }

    private static ListView list(Activity activity) {
        // Every list screen in these tests uses the same id, approlpend_list, and the
        // pull-to-refresh widget wraps the ListView that holds the rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.approlpend_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The adapter also counts header and footer views; e.g. one header, twenty rows and a
        // load-more footer give 22, and rows answers 20.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static TextView cell(ListView list, int position, int id) {
        // Callers pass 0-based positions among the data rows, so the header count is added back;
        // each call builds a fresh view with no convertView to read the cell from.
        return (TextView) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(id);
    }

    /** The position of the row showing the remark, or -1. */
    private static int find(ListView list, String remark) {
        // rows(list) is evaluated on every pass, so rows that arrive during the scan are included;
        // when two rows share a remark, the first one wins.
        for (int i = 0; i < rows(list); i++) {
            if (cell(list, i, R.id.tv_remark).getText().toString().equals(remark)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the list screen's row with the remark and opens its details. */
    private static <T extends Activity> T details(Activity listScreen, String remark) throws Exception {
        ListView list = list(listScreen);
        TestApp.until(() -> find(list, remark) >= 0);
        // find runs a second time because the position found inside the wait's lambda cannot be
        // kept; performItemClick takes the adapter position, so the header count is added.
        list.performItemClick(null, find(list, remark) + list.getHeaderViewsCount(), 0);
        return TestApp.next(listScreen);
    }

    /** Taps the list's "load more" row, lays it out and waits until it has loaded; answers the rows. */
    private static int more(ListView list) throws Exception {
        // The load-more row is the adapter's last item, read as a TextView whose text also serves
        // as the progress label.
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // After layout, the wait ends once the footer's text starts with that label again, which
        // marks the end of a load whether it added rows or failed; moreFailing relies on the
        // failure case.
        TestApp.layout(list);
        TestApp.until(() -> footer.getText().toString().startsWith("加载更多"));
        return rows(list);
    }

    @Test
    public void aLeaveIsFiledListedShownAndRevoked() throws Exception {
        // The filed row's user_id and department_id below show this login belongs to user 4 in
        // department 13.
        IndexActivity index = TestApp.login("15800000004");
        Activity hub = open(index, R.id.LeaveBtn);
        Activity form = open(hub, R.id.rlNewLeave);
        assertEquals("请假单", text(form, R.id.tvTitle));
        // An empty form is refused with a toast and stays open.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("信息不完整，无法提交！", ShadowToast.getTextOfLatestToast());
        choose(form, R.id.etAddLeaveType, 1);
        assertEquals("病假", text(form, R.id.etAddLeaveType));
        pickTime(form, R.id.etaddleaveStart, "2030-03-04 09:00");
        pickTime(form, R.id.etaddleaveEnd, "2030-03-05 12:30");
        type(form, R.id.etReason, remark);
        // Clicking the day field fills days and hours from the chosen times: 09:00 on the 4th to
        // 12:30 on the 5th gives 1 day and 3 hours here.
        form.findViewById(R.id.etDay).performClick();
        assertEquals("1", text(form, R.id.etDay));
        assertEquals("3", text(form, R.id.etHour));
        // Overwriting the hours with 4 makes them disagree with the times, so the same toast
        // refuses the form; clicking the hour field then puts 3 back, as the filed h of 3 shows.
        type(form, R.id.etHour, "4");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("days and hours must agree with the times", "信息不完整，无法提交！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.etHour).performClick();
        JSONObject leave = submit(form, R.id.btnSubmit, "leaves");
        assertEquals(remark, leave.getString("remark"));
        // The type dialog's second choice (item 1) is stored as type "2".
        assertEquals("2", leave.getString("type"));
        assertEquals(seconds("2030-03-04 09:00"), leave.getString("start"));
        assertEquals(seconds("2030-03-05 12:30"), leave.getString("end"));
        assertEquals("1/3", leave.getString("d") + "/" + leave.getString("h"));
        // Status 1 is what the pending lists show and 4 is what the rlInvalid lists show, as the
        // seeded tests bear out.
        assertEquals("4 13 1 1", leave.getString("user_id") + " " + leave.getString("department_id") + " "
                + leave.getString("approver_id") + " " + leave.getString("status"));

        Activity pending = open(hub, R.id.rlWait);
        ListView list = list(pending);
        TestApp.until(() -> find(list, remark) >= 0);
        assertEquals("病假", cell(list, find(list, remark), R.id.tv_type).getText().toString());
        assertEquals("03-04 09:00~03-05 12:30", cell(list, find(list, remark), R.id.tv_sum_time).getText().toString());
        assertEquals(day(0), cell(list, find(list, remark), R.id.tv_day).getText().toString());
        Activity detail = details(pending, remark);
        TestApp.until(() -> text(detail, R.id.tvLeaveType).equals("病假"));
        assertEquals("2030-03-04 09:00:00 2030-03-05 12:30:00 1 3 " + remark, text(detail, R.id.etleaveStart) + " "
                + text(detail, R.id.etleaveEnd) + " " + text(detail, R.id.etDay) + " " + text(detail, R.id.etHour) + " " + text(detail, R.id.etReason));
        detail.findViewById(R.id.btnCancel).performClick();
        // leave is the very JSONObject held in Backend.db, so polling it sees the revoke only if
        // the backend updates that row in place.
        TestApp.until(() -> leave.getString("status").equals("4"));

        // The revoked request moves to the rlInvalid list, and its details screen carries its own
        // title.
        Activity revoked = details(open(hub, R.id.rlInvalid), remark);
        assertEquals("作废", text(revoked, R.id.tvTitle));
        TestApp.until(() -> text(revoked, R.id.etReason).equals(remark));
        assertEquals("病假", text(revoked, R.id.tvLeaveType));
    }

    @Test
    public void aTripIsFiledListedShownAndRevoked() throws Exception {
        IndexActivity index = TestApp.login("15800000004");
        Activity hub = open(index, R.id.EvectionBtn);
        Activity form = open(hub, R.id.rlNewBusiness);
        pickDate(form, R.id.etaddbussinessStart, day(1));
        pickDate(form, R.id.etaddbussinessEnd, day(3));
        // Clicking the day field counts the trip's days: day(1) to day(3) gives 2 here.
        form.findViewById(R.id.etaddbussinessDay).performClick();
        assertEquals("2", text(form, R.id.etaddbussinessDay));
        type(form, R.id.etaddbussinessAddr, "杭州" + remark);
        type(form, R.id.etaddbussinessReason, remark);
        JSONObject trip = submit(form, R.id.btnaddbussinessSubmit, "trips");
        assertEquals(remark, trip.getString("remark"));
        assertEquals("杭州" + remark, trip.getString("address"));
        // Dates picked without a time are stored as midnight of that day, in epoch seconds.
        assertEquals(seconds(day(1) + " 00:00"), trip.getString("start"));
        assertEquals(seconds(day(3) + " 00:00"), trip.getString("end"));
        assertEquals("2 13 1 1", trip.getString("d") + " " + trip.getString("department_id") + " "
                + trip.getString("approver_id") + " " + trip.getString("status"));

        Activity pending = open(hub, R.id.rlBusinessApply);
        ListView list = list(pending);
        TestApp.until(() -> find(list, remark) >= 0);
        assertEquals("杭州" + remark, cell(list, find(list, remark), R.id.tv_type).getText().toString());
        // The list shows each date without its year: substring(5) cuts off "yyyy-", so
        // "2030-03-05" becomes "03-05".
        assertEquals(day(1).substring(5) + " ~" + day(3).substring(5) + " ", cell(list, find(list, remark), R.id.tv_sum_time).getText().toString());
        Activity detail = details(pending, remark);
        TestApp.until(() -> text(detail, R.id.etReason).equals(remark));
        assertEquals("杭州" + remark + " " + day(1) + "  2", text(detail, R.id.tvBusinessAddress) + " "
                + text(detail, R.id.etleaveStart) + " " + text(detail, R.id.etDay));
        // Unlike the leave, the trip details screen closes on a successful revoke and shows a
        // toast, and the status is already 4 once the screen is finishing.
        detail.findViewById(R.id.btnCancel).performClick();
        TestApp.until(detail::isFinishing);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", trip.getString("status"));

        Activity revoked = details(open(hub, R.id.rlInvalid), remark);
        assertEquals("作废", text(revoked, R.id.tvTitle));
        TestApp.until(() -> text(revoked, R.id.tvBusinessAddress).equals("杭州" + remark));
    }

    @Test
    public void anOvertimeIsFiledListedShownAndRevoked() throws Exception {
        IndexActivity index = TestApp.login("15800000004");
        Activity hub = open(index, R.id.OvertimeBtn);
        Activity form = open(hub, R.id.rlNewOverTime);
        // Item 0 of this form's type dialog is stored as type "2", whereas on the leave form item
        // 1 maps to "2".
        choose(form, R.id.etextraworkType, 0);
        assertEquals("工作日加班", text(form, R.id.etextraworkType));
        pickTime(form, R.id.etextraworkStart, "2030-03-04 18:00");
        pickTime(form, R.id.etextraworkEnd, "2030-03-04 21:00");
        // 18:00 to 21:00 on the same day fills 3 hours.
        form.findViewById(R.id.etextraworkHour).performClick();
        assertEquals("3", text(form, R.id.etextraworkHour));
        type(form, R.id.etextraworkReason, remark);
        JSONObject overtime = submit(form, R.id.btnextraworkSubmit, "overtimes");
        assertEquals(remark, overtime.getString("remark"));
        assertEquals("2", overtime.getString("type"));
        assertEquals(seconds("2030-03-04 18:00"), overtime.getString("start"));
        assertEquals("3 13 1", overtime.getString("h") + " " + overtime.getString("department_id") + " " + overtime.getString("approver_id"));

        Activity pending = open(hub, R.id.rlApply);
        ListView list = list(pending);
        TestApp.until(() -> find(list, remark) >= 0);
        assertEquals("工作日加班", cell(list, find(list, remark), R.id.tv_type).getText().toString());
        Activity detail = details(pending, remark);
        TestApp.until(() -> text(detail, R.id.etReason).equals(remark));
        assertEquals("工作日加班 2030-03-04 18:00:00 3", text(detail, R.id.tvLeaveType) + " "
                + text(detail, R.id.etleaveStart) + " " + text(detail, R.id.etHour));
        detail.findViewById(R.id.btnCancel).performClick();
        TestApp.until(detail::isFinishing);
        assertEquals("4", overtime.getString("status"));

        Activity revoked = details(open(hub, R.id.rlInvalid), remark);
        assertEquals("作废", text(revoked, R.id.tvTitle));
        TestApp.until(() -> text(revoked, R.id.tvLeaveType).equals("工作日加班"));
    }

    /** A request of 周杰 (user 9, 测试组) in the stand-in's table; answers it. */
    private static JSONObject seed(String table, String status, String remark) throws Exception {
        // A table nothing has been filed into yet is created empty first, so seed also works on a
        // fresh Backend.db.
        if (!Backend.db.has(table)) {
            Backend.db.put(table, new JSONArray());
        }
        JSONArray rows = Backend.db.getJSONArray(table);
        // id is the new length as a string, so ids run 1, 2, 3 as long as rows are only appended;
        // end is 86400 seconds, one day, after start, matching d "1" and h "0".
        JSONObject row = new JSONObject().put("id", String.valueOf(rows.length() + 1)).put("user_id", "9").put("user_name", "周杰")
                .put("company_id", "1").put("department_id", "13").put("department_name", "测试组").put("approver_id", "1")
                .put("status", status).put("type", "3").put("day", day(0)).put("create_time", "1900000000")
                .put("start", "1900000000").put("end", "1900086400").put("d", "1").put("h", "0").put("remark", remark).put("address", remark);
        rows.put(row);
        return row;
    }

    private static int count(String table, String status) throws Exception {
        int n = 0;
        JSONArray rows = Backend.db.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            // Only user 9's rows are counted, since seed writes as that user; rows filed by other
            // users leave the expected list sizes unchanged.
            n += rows.getJSONObject(i).getString("user_id").equals("9") && rows.getJSONObject(i).getString("status").equals(status) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void passedAndRejectedListsShowTheirRequestsAndPageByTwenty() throws Exception {
        String[] tables = {"leaves", "trips", "overtimes"};
        int[][] screens = {{R.id.LeaveBtn, R.id.rlPass}, {R.id.EvectionBtn, R.id.rlPass}, {R.id.OvertimeBtn, R.id.rlMyWork}};
        for (String table : tables) {
            // Each table gets one passed row (status 2) with the plain remark and 21 rejected rows
            // (status 3) with remarks ending "-0" to "-20", one more than a page.
            seed(table, "2", remark);
            for (int i = 0; i < 21; i++) {
                seed(table, "3", remark + "-" + i);
            }
        }
        // The seeded rows belong to user 9, and the passed list finds them after this login.
        IndexActivity index = TestApp.login("13900000009");
        for (int t = 0; t < tables.length; t++) {
            Activity hub = open(index, screens[t][0]);
            Activity passed = details(open(hub, screens[t][1]), remark);
            assertEquals("通过", text(passed, R.id.tvTitle));
            TestApp.until(() -> text(passed, R.id.etReason).equals(remark));

            // The rejected count is read from the table rather than assumed to be 21, so any other
            // status-3 rows of user 9 already in Backend.db are counted too.
            int rejected = count(tables[t], "3");
            ListView list = list(open(hub, R.id.rlReject));
            // The first page holds 20 rows; with 21 rejected rows, one load shows 21, and a second
            // load, which finds nothing new, still shows 21, while Math.min caps the expectation
            // at two pages of 20.
            TestApp.until(() -> rows(list) == 20);
            assertEquals(tables[t], Math.min(rejected, 40), more(list));
            assertEquals(tables[t], Math.min(rejected, 40), more(list));
        }
    }

    /** Opens the request's details screen and taps the revoke button; waits for the answer. */
    private static Activity revoke(Class<? extends Activity> screen, Intent intent, String remark) throws Exception {
        // setup() runs create, start and resume; the intent's "id" extra names the request the
        // screen shows, as the reason check below bears out.
        Activity details = Robolectric.buildActivity(screen, intent).setup().get();
        TestApp.until(() -> text(details, R.id.etReason).equals(remark));
        // Toasts are cleared only once the screen has loaded, so the latest toast stays null until
        // the revoke answers; the wait then ends on either outcome, the screen finishing or a
        // refusal toast.
        ShadowToast.reset();
        details.findViewById(R.id.btnCancel).performClick();
        TestApp.until(() -> details.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return details;
    }

    @Test
    public void onlyTheApplicantRevokesAPendingRequestAndADepartmentIsNeeded() throws Exception {
        // Both requests are pending (status 1) and belong to user 9.
        JSONObject trip = seed("trips", "1", remark);
        Intent intent = new Intent().putExtra("id", trip.getString("id"));
        JSONObject leave = seed("leaves", "1", remark);
        Intent leaveIntent = new Intent().putExtra("id", leave.getString("id"));
        // This logs in as user 4, who did not file these requests, so both revokes are refused.
        TestApp.login("15800000004");
        revoke(MyBusinessDetailsActivity.class, intent, remark);
        assertEquals("只有申请人可以撤销", ShadowToast.getTextOfLatestToast());
        assertEquals("1", trip.getString("status"));
        // A refused revoke leaves the details screen open.
        assertFalse(revoke(ApprovalDetailsActivity.class, leaveIntent, remark).isFinishing());
        assertEquals("只有申请人可以撤销", ShadowToast.getTextOfLatestToast());

        IndexActivity index = TestApp.login("13900000009");
        assertTrue(revoke(MyBusinessDetailsActivity.class, intent, remark).isFinishing());
        assertEquals("4", trip.getString("status"));
        assertTrue(revoke(ApprovalDetailsActivity.class, leaveIntent, remark).isFinishing());
        assertEquals("4", leave.getString("status"));
        // Revoking the same trip again, now at status 4, is refused with a different toast.
        revoke(MyBusinessDetailsActivity.class, intent, remark);
        assertEquals("该申请已处理", ShadowToast.getTextOfLatestToast());

        // rl_addLeave1 opens a leave form; no department radio is clicked and no times are picked,
        // and the test waits for the department toast while the form stays open.
        Activity form = open(open(index, R.id.LeaveBtn), R.id.rl_addLeave1);
        choose(form, R.id.etAddLeaveType, 0);
        type(form, R.id.etReason, remark);
        form.findViewById(R.id.etDay).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        TestApp.until(() -> "请选择部门".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    /** The stand-in's list endpoint of the table. */
    private static String api(String table) {
        // Any table other than leaves or trips maps to the overtime endpoint.
        return "/api/" + (table.equals("leaves") ? "Leave/get_leave_list" : table.equals("trips") ? "trip/get_trip_list" : "overtime/get_overtime_list");
    }

    /** Taps the list's "load more" row while the stand-in's answer to the table's list breaks off. */
    private static void moreFailing(ListView list, String table) throws Exception {
        // The body "{" is JSON cut off after its first character, so the list's answer cannot be
        // parsed and the screen shows the error toast checked below.
        Backend.files.put(api(table), "{".getBytes());
        try {
            ShadowToast.reset();
            more(list);
            assertEquals("服务器异常!", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block removes the override even when the assertion fails, so later loads
            // get normal answers.
            Backend.files.remove(api(table));
        }
    }

    /** On each screen {hub button, list button, table, status}: the table holds that many requests of the status,
     *  the list shows the first rows, a pull fails, and the next pull shows all of them. */
    private void pullAfterAFailedPull(Object[][] screens, int requests, int shown) throws Exception {
        IndexActivity index = TestApp.login("13900000009");
        for (Object[] screen : screens) {
            String table = (String) screen[2];
            // The table is emptied first, so it holds exactly the given number of requests and the
            // expected counts are exact.
            Backend.db.put(table, new JSONArray());
            for (int i = 0; i < requests; i++) {
                seed(table, (String) screen[3], remark + i);
            }
            ListView list = list(open(open(index, (Integer) screen[0]), (Integer) screen[1]));
            // shown is the first page's size: all rows when they fit, e.g. 3 of 3, or 20 of 21.
            TestApp.until(() -> rows(list) == shown);
            moreFailing(list, table);
            // The failed load must keep the rows already shown, so the next load ends with exactly
            // the table's rows: 20 then 21, or 3 staying 3.
            assertEquals(table + screen[3], requests, more(list));
        }
    }

    @Test
    public void aPullAfterAFailedReloadOfTheLastPageKeepsItsRows() throws Exception {
        Object[][] screens = {{R.id.LeaveBtn, R.id.rlWait, "leaves", "1"}, {R.id.LeaveBtn, R.id.rlPass, "leaves", "2"},
                {R.id.LeaveBtn, R.id.rlReject, "leaves", "3"}, {R.id.EvectionBtn, R.id.rlBusinessApply, "trips", "1"},
                {R.id.EvectionBtn, R.id.rlPass, "trips", "2"}, {R.id.EvectionBtn, R.id.rlReject, "trips", "3"},
                {R.id.OvertimeBtn, R.id.rlApply, "overtimes", "1"}, {R.id.OvertimeBtn, R.id.rlMyWork, "overtimes", "2"},
                {R.id.OvertimeBtn, R.id.rlReject, "overtimes", "3"}};
        // Three rows fit on the first page, so the failing load reloads that last page, and
        // afterwards exactly three rows must show.
        pullAfterAFailedPull(screens, 3, 3);
    }

    @Test
    public void aPendingListEmptiedOnReturnFromTheDetailsShowsANewRequestAtAPull() throws Exception {
        Object[][] screens = {{R.id.LeaveBtn, R.id.rlWait, "leaves"}, {R.id.EvectionBtn, R.id.rlBusinessApply, "trips"},
                {R.id.OvertimeBtn, R.id.rlApply, "overtimes"}};
        IndexActivity index = TestApp.login("13900000009");
        for (Object[] screen : screens) {
            String table = (String) screen[2];
            Backend.db.put(table, new JSONArray());
            // The table holds one pending request and nothing else.
            JSONObject request = seed(table, "1", remark);
            Activity pending = open(open(index, (Integer) screen[0]), (Integer) screen[1]);
            ListView list = list(pending);
            Activity detail = details(pending, remark);
            TestApp.until(() -> text(detail, R.id.etReason).equals(remark));
            detail.findViewById(R.id.btnCancel).performClick();
            // The test waits for both the screen closing and the row's status reaching 4, so the
            // reload below no longer finds the request among the pending ones.
            TestApp.until(() -> detail.isFinishing() && request.getString("status").equals("4"));
            // The latest dialog is recorded so the wait below can tell a newer one apart from it.
            Dialog before = ShadowDialog.getLatestDialog();
            // Robolectric matches the intent to the request that started the details screen and
            // delivers RESULT_CANCELED to the list screen's onActivityResult, as a back press from
            // the details would.
            shadowOf(pending).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
            TestApp.layout(list);
            // The wait needs a dialog other than the recorded one that is no longer showing, i.e.
            // one opened after the result and since dismissed; only then is the emptied list
            // checked.
            TestApp.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, rows(list));

            // A second pending request arrives after the list has emptied, and the next load must
            // find it even though the previous answer was empty.
            seed(table, "1", remark + "乙");
            // the empty answer's end-of-list task may end the pull's label before this answer arrives: wait for its dialog
            Dialog reloaded = ShadowDialog.getLatestDialog();
            more(list);
            TestApp.until(() -> ShadowDialog.getLatestDialog() != reloaded && !ShadowDialog.getLatestDialog().isShowing());
            // Exactly one row must show, and it must be the new request at position 0.
            assertEquals(table, 1, rows(list));
            assertEquals(0, find(list, remark + "乙"));
        }
    }

    @Test
    public void theRevokedListsAndThePendingTripsAskAgainForAPageThatFailed() throws Exception {
        Object[][] screens = {{R.id.LeaveBtn, R.id.rlInvalid, "leaves", "4"}, {R.id.EvectionBtn, R.id.rlInvalid, "trips", "4"},
                {R.id.OvertimeBtn, R.id.rlInvalid, "overtimes", "4"}, {R.id.EvectionBtn, R.id.rlBusinessApply, "trips", "1"}};
        // With 21 rows and a page of 20, the failing load falls on the second page, and the next
        // load must bring in the 21st row.
        pullAfterAFailedPull(screens, 21, 20);
    }
}
