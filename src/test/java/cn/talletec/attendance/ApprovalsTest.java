/*
 * Robolectric tests of the approval flow for leave, trip and overtime requests. seed() appends a
 * waiting request straight into a table of the Backend's db; a test then logs in as an approver,
 * opens the hub, reaches the waiting or processed list, finds rows by their shown text and opens
 * their details. decide() taps pass or reject on the details, waits until the stored row's status
 * changes, then replays the return to the waiting list and uses dialogs to wait for its reload.
 * Further tests cover who may decide, details that failed to load, and paging when the last page
 * changes or a page fails. A remark unique to each test instance keeps rows seeded by other tests
 * in the same shared tables from matching.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.Arrays;

import backend.Backend;
import cn.talletec.attendance.activity.kaoqin.ApprovalBusinessDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalLeaveDetailActivity;
import cn.talletec.attendance.activity.kaoqin.ApprovalOverTimeDetailActivity;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.time.OperateInfo;

import static cn.talletec.attendance.TestApp.open;
import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    /**
     * nanoTime makes the remark unique for each test instance, so a row found by its text is
     * always one this test seeded.
     */
    private final String remark = "事由" + System.nanoTime();

    @Before
    public void clean() {
        // Each test starts with TestApp.start before it seeds tables or logs in.
        TestApp.start();
        // the login adds the user's department to this static list
        DepartmentList.departmets.clear();
    }

    /** A pending request of 刘洋 (user 4, 测试组, approved by 张伟) in the stand-in's table, as the stand-in files it. */
    private static JSONObject seed(String table, String remark) throws Exception {
        // The table is created on first use; the id is the row count plus one, so ids run 1, 2, …
        // as long as rows are only appended to that table.
        if (!Backend.db.has(table)) {
            Backend.db.put(table, new JSONArray());
        }
        JSONArray rows = Backend.db.getJSONArray(table);
        // Status 1 is waiting; the tests expect 2 after pass and 3 after reject, and set 4 for a
        // revoked request. start and end are 86400 seconds apart, one day, matching d = 1. The
        // remark is also stored as address because trip rows show the address.
        JSONObject row = new JSONObject().put("id", String.valueOf(rows.length() + 1)).put("user_id", "4").put("user_name", "刘洋")
                .put("company_id", "1").put("department_id", "13").put("department_name", "测试组").put("approver_id", "1")
                .put("status", "1").put("type", "3").put("day", "2030-03-01").put("create_time", "1900000000")
                .put("start", "1900000000").put("end", "1900086400").put("d", "1").put("h", "0").put("remark", remark).put("address", remark);
        rows.put(row);
        // The returned object is the one stored in the array, so tests can watch status changes
        // made by the server and change the status themselves.
        return row;
    }

    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static View row(ListView list, int position) {
        // Position is a data-row index; the header count is added to reach the adapter position.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** The position of the row whose text view shows the text, or -1. */
    private static int find(ListView list, int view, String text) {
        // Only data rows are scanned (count minus headers and footers); with no rows the loop does
        // not run and -1 results.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            if (((TextView) row(list, i).findViewById(view)).getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Pulls the list for more (a tap on its "load more" row), lays it out at once and waits until it has loaded. */
    private static void pull(ListView list) throws Exception {
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        TestApp.layout(list);
        TestApp.until(() -> footer.getText().toString().startsWith("加载更多"));
    }

    /** Waits for the list's row showing the text (tv_type) and opens it. */
    private static <T extends Activity> T details(Activity screen, int listId, String text) throws Exception {
        ListView list = list(screen, listId);
        TestApp.until(() -> find(list, R.id.tv_type, text) >= 0);
        // performItemClick takes an adapter position, so the header count is added back; the
        // clicked view is passed as null.
        list.performItemClick(null, find(list, R.id.tv_type, text) + list.getHeaderViewsCount(), 0);
        return TestApp.next(screen);
    }

    /** Waits until a loading that began after the dialog before has ended. */
    private static void loaded(Dialog before) throws Exception {
        // Only a different dialog that is no longer showing ends the wait; comparing with before
        // keeps an earlier, already dismissed dialog from ending it at once.
        TestApp.until(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logs 张伟 in and opens the approval screen's entry (leave, overtime or trip approvals). */
    private static Activity approvals(int entry) throws Exception {
        IndexActivity index = TestApp.login("13800000001");
        // open runs twice: first on the main screen's approval button, then on the hub's entry.
        return open(open(index, R.id.ApproalBtn), entry);
    }

    /** Opens the waiting request's details, taps pass or reject and waits for the stand-in to have it; back on the
     *  waiting list (reloaded as on return, laid out before the answer), answers whether the request is still listed. */
    private static boolean decide(Activity waiting, int listId, String text, int button, JSONObject request, String status) throws Exception {
        Activity detail = details(waiting, listId, text);
        // The remark in etReason shows that the details have loaded before any button is tapped.
        TestApp.until(() -> text(detail, R.id.etReason).equals(request.getString("remark")));
        assertEquals("待审批 刘洋 测试组", text(detail, R.id.tvTitle) + " " + text(detail, R.id.tvLeaveName) + " " + text(detail, R.id.tvLeaveDepartment));
        detail.findViewById(button).performClick();
        // The detail screen finishes on the tap itself, before the server's answer is checked.
        assertTrue(detail.isFinishing());
        // The decision is checked in the stored row: its status becomes the given value, e.g. 2
        // after pass.
        TestApp.until(() -> request.getString("status").equals(status));
        Dialog before = ShadowDialog.getLatestDialog();
        // receiveResult with RESULT_CANCELED replays the return from the details, which makes the
        // waiting list reload; the dialog captured just before lets loaded() tell this reload from
        // earlier ones.
        shadowOf(waiting).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        TestApp.layout(list(waiting, listId));
        loaded(before);
        // The result is false when the decided request has left the waiting list.
        return find(list(waiting, listId), R.id.tv_type, text) >= 0;
    }

    /** Logs 刘洋 in and waits for the request in his list behind the hub's entry. */
    private static void applicantSees(int hubButton, int entry, String remark) throws Exception {
        ListView list = list(open(open(TestApp.login("15800000004"), hubButton), entry), R.id.approlpend_list);
        TestApp.until(() -> find(list, R.id.tv_remark, remark) >= 0);
    }

    @Test
    public void leaveRequestsArePassedOrRejectedByTheApprover() throws Exception {
        JSONObject passed = seed("leaves", remark + "甲");
        JSONObject rejected = seed("leaves", remark + "乙");
        Activity hub = approvals(R.id.rlLeaveApproval);
        Activity waiting = open(hub, R.id.rlWait);
        assertEquals("待审批", text(waiting, R.id.tvTitle));
        ListView list = list(waiting, R.id.approlpend_list);
        // Waiting rows show 事由： followed by the remark in tv_type.
        TestApp.until(() -> find(list, R.id.tv_type, "事由：" + remark + "乙") >= 0);
        // The name column joins the applicant, the leave type (seeded as type 3, shown as 婚假) and
        // the day count d.
        assertEquals("刘洋的婚假1天", ((TextView) row(list, find(list, R.id.tv_type, "事由：" + remark + "乙")).findViewById(R.id.tv_user_name)).getText().toString());
        assertFalse(decide(waiting, R.id.approlpend_list, "事由：" + remark + "甲", R.id.btnPass, passed, "2"));
        TestApp.until(() -> "审批通过".equals(ShadowToast.getTextOfLatestToast()));
        // the list is reloaded on return from the details, apart from the answer that says 审批通过
        TestApp.until(() -> find(list, R.id.tv_type, "事由：" + remark + "乙") >= 0);
        // The rejected request must also leave the waiting list, and its status becomes 3.
        assertFalse(decide(waiting, R.id.approlpend_list, "事由：" + remark + "乙", R.id.btnCancel, rejected, "3"));

        // The processed list holds both decided requests; each row's status background was created
        // from the reject or the pass drawable.
        Activity processed = open(hub, R.id.rlPass);
        ListView done = list(processed, R.id.approlpend_list);
        TestApp.until(() -> find(done, R.id.tv_type, "事由：" + remark + "乙") >= 0);
        assertEquals(R.drawable.approval_background_reject, shadowOf(row(done, find(done, R.id.tv_type, "事由：" + remark + "乙"))
                .findViewById(R.id.rl_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.approval_background_pass, shadowOf(row(done, find(done, R.id.tv_type, "事由：" + remark + "甲"))
                .findViewById(R.id.rl_status).getBackground()).getCreatedFromResId());
        Activity detail = details(processed, R.id.approlpend_list, "事由：" + remark + "甲");
        TestApp.until(() -> text(detail, R.id.etReason).equals(remark + "甲"));
        assertEquals("通过 婚假 刘洋", text(detail, R.id.tvTitle) + " " + text(detail, R.id.tvLeaveType) + " " + text(detail, R.id.tvLeaveName));
        // On a decided request's details, the block holding the buttons is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_button).getVisibility());

        // The applicant, logged in with phone 15800000004, finds the passed request under rlPass
        // and the rejected one under rlReject on the leave screen.
        applicantSees(R.id.LeaveBtn, R.id.rlPass, remark + "甲");
        applicantSees(R.id.LeaveBtn, R.id.rlReject, remark + "乙");
    }

    @Test
    public void aTripRequestIsRejectedByTheApprover() throws Exception {
        JSONObject trip = seed("trips", remark);
        Activity hub = approvals(R.id.rlBusinessApproval);
        Activity waiting = open(hub, R.id.rlWait);
        // Trip rows show 地点： followed by the address, which seed set to the remark.
        assertFalse(decide(waiting, R.id.business_list, "地点：" + remark, R.id.btnCancel, trip, "3"));
        TestApp.until(() -> "已驳回".equals(ShadowToast.getTextOfLatestToast()));

        Activity detail = details(open(hub, R.id.rlPass), R.id.business_list, "地点：" + remark);
        TestApp.until(() -> text(detail, R.id.etReason).equals(remark));
        // The trip's details show 驳回, the address in tvLeaveType and the day count 1.
        assertEquals("驳回 " + remark + " 1", text(detail, R.id.tvTitle) + " " + text(detail, R.id.tvLeaveType) + " " + text(detail, R.id.etDay));

        applicantSees(R.id.EvectionBtn, R.id.rlReject, remark);
    }

    @Test
    public void anOvertimeRequestIsPassedByTheApprover() throws Exception {
        JSONObject overtime = seed("overtimes", remark);
        Activity hub = approvals(R.id.rlOverTimeApproval);
        Activity waiting = open(hub, R.id.rlWait);
        assertFalse(decide(waiting, R.id.overtime_list, "事由：" + remark, R.id.btnPass, overtime, "2"));

        Activity detail = details(open(hub, R.id.rlPass), R.id.overtime_list, "事由：" + remark);
        TestApp.until(() -> text(detail, R.id.etReason).equals(remark));
        // For overtime, tvLeaveType shows 法定节日加班 for the seeded type 3, and etHour shows the h
        // field, 0.
        assertEquals("通过 法定节日加班 0", text(detail, R.id.tvTitle) + " " + text(detail, R.id.tvLeaveType) + " " + text(detail, R.id.etHour));

        // On the applicant's overtime screen the passed request is listed under rlMyWork.
        applicantSees(R.id.OvertimeBtn, R.id.rlMyWork, remark);
    }

    /** The leave's approval details, loaded. */
    private static Activity detail(JSONObject leave) throws Exception {
        // The details are built directly from the request id, without the lists, so the user
        // logged in at that moment is the one whose tap is judged.
        Activity detail = Robolectric.buildActivity(ApprovalLeaveDetailActivity.class, new Intent().putExtra("id", leave.getString("id"))).setup().get();
        TestApp.until(() -> text(detail, R.id.etReason).equals(leave.getString("remark")));
        return detail;
    }

    /** Taps pass on the details; answers the toast that follows. */
    private static String pass(Activity detail) throws Exception {
        // Resetting first means the wait below sees only the toast caused by this tap.
        ShadowToast.reset();
        detail.findViewById(R.id.btnPass).performClick();
        TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void onlyTheApproverOfAPendingRequestDecidesIt() throws Exception {
        JSONObject leave = seed("leaves", remark);
        IndexActivity index = TestApp.login("15800000004");
        // The applicant's main screen hides the approval button.
        assertEquals(View.GONE, index.findViewById(R.id.ApproalBtn).getVisibility());

        // 王芳 approves another department: the request is not among hers, her app refuses, and so does the
        // server when her app claims 张伟's id
        Activity other = open(open(TestApp.login("13800000003"), R.id.ApproalBtn), R.id.rlLeaveApproval);
        // The dialog captured before opening lets loaded() wait for the waiting list's own load.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity waiting = open(other, R.id.rlWait);
        loaded(before);
        assertEquals(-1, find(list(waiting, R.id.approlpend_list), R.id.tv_type, "事由：" + remark));
        assertEquals("对不起,您没有审批权限!", pass(detail(leave)));
        // With id 1 stored as the current user, the app's own check lets the tap through; the
        // server then refuses with its message, and the status stays 1.
        OperateInfo.setUser_id(waiting, "1");
        assertEquals("只有审批人可以审批", pass(detail(leave)));
        assertEquals("1", leave.getString("status"));

        // 张伟 passes it after 刘洋 revoked it
        TestApp.login("13800000001");
        Activity detail = detail(leave);
        // The status changes after the details have loaded, so the tap is sent, but the server
        // finds the request no longer waiting and leaves status 4.
        leave.put("status", "4");
        assertEquals("该申请已处理", pass(detail));
        assertEquals("4", leave.getString("status"));
    }

    @Test
    public void aTripOrOvertimeWhoseDetailsFailedToLoadIsNotDecided() throws Exception {
        // Backend.table is called for both tables before the details ask for id 0, an id that seed
        // never gives because its ids start at 1.
        Backend.table("trips");
        Backend.table("overtimes");
        TestApp.login("13800000001");
        for (Class<? extends Activity> screen : Arrays.asList(ApprovalBusinessDetailActivity.class, ApprovalOverTimeDetailActivity.class)) {
            for (int button : new int[] {R.id.btnPass, R.id.btnCancel}) {
                ShadowToast.reset();
                Activity detail = Robolectric.buildActivity(screen, new Intent().putExtra("id", "0")).setup().get();
                // Each screen first toasts 申请不存在; after that, both buttons answer with the
                // permission toast.
                TestApp.until(() -> "申请不存在".equals(ShadowToast.getTextOfLatestToast()));
                detail.findViewById(button).performClick();
                assertEquals("对不起,您没有审批权限!", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void theWaitingListsAskAgainForTheirLastPageWithoutLosingRows() throws Exception {
        // Each entry holds the hub entry, the list id, the table and the prefix its rows show
        // before the remark.
        Object[][] screens = {{R.id.rlLeaveApproval, R.id.approlpend_list, "leaves", "事由："},
                {R.id.rlBusinessApproval, R.id.business_list, "trips", "地点："}, {R.id.rlOverTimeApproval, R.id.overtime_list, "overtimes", "事由："}};
        for (Object[] screen : screens) {
            int listId = (Integer) screen[1];
            String table = (String) screen[2], text = screen[3] + remark;
            // Emptying the table restarts ids at 1 and keeps rows from earlier loops out of this
            // list.
            Backend.db.put(table, new JSONArray());
            JSONObject first = seed(table, remark + "甲");
            Activity waiting = open(approvals((Integer) screen[0]), R.id.rlWait);
            ListView list = list(waiting, listId);
            TestApp.until(() -> find(list, R.id.tv_type, text + "甲") >= 0);
            // With every row already shown, a pull asks again for the last page; the existing row
            // must still be the first row afterwards.
            pull(list);
            assertEquals(0, find(list, R.id.tv_type, text + "甲"));

            // 刘洋 revokes it: the page asked again is empty, and so it is at the next pull
            first.put("status", "4");
            pull(list);
            pull(list);
            // The revoked row is gone after the two pulls.
            assertEquals(-1, find(list, R.id.tv_type, text + "甲"));

            // the only request is passed on its details: the list reloads empty; a pull shows the next one
            JSONObject second = seed(table, remark + "乙");
            // The pull brings the second request into the list before it is opened and passed.
            pull(list);
            assertFalse(decide(waiting, listId, text + "乙", R.id.btnPass, second, "2"));
            seed(table, remark + "丙");
            // After the decision has emptied the list, a pull shows the third request as the first
            // row.
            pull(list);
            assertEquals(0, find(list, R.id.tv_type, text + "丙"));
        }
    }

    @Test
    public void theProcessedListsAskAgainForAPageThatFailed() throws Exception {
        Object[][] screens = {{R.id.rlLeaveApproval, R.id.approlpend_list, "leaves", "事由：", "Leave/get_leave_approve"},
                {R.id.rlBusinessApproval, R.id.business_list, "trips", "地点：", "trip/get_trip_approve"},
                {R.id.rlOverTimeApproval, R.id.overtime_list, "overtimes", "事由：", "overtime/get_overtime_approve"}};
        for (Object[] screen : screens) {
            // Each entry adds the list's endpoint path, so the test can replace that single
            // answer.
            String table = (String) screen[2], api = "/api/" + screen[4];
            Backend.db.put(table, new JSONArray());
            seed(table, remark).put("status", "2");
            Activity hub = approvals((Integer) screen[0]);
            // the stand-in's answer breaks off: the first page fails; a pull asks for it again
            Backend.files.put(api, "{".getBytes());
            Activity processed;
            try {
                ShadowToast.reset();
                processed = open(hub, R.id.rlPass);
                // The failed first page shows the 服务器异常! toast; only after it appears is the
                // normal answer restored.
                TestApp.until(() -> "服务器异常!".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                Backend.files.remove(api);
            }
            ListView list = list(processed, (Integer) screen[1]);
            pull(list);
            // The request seeded with status 2 is the first row after the pull, so the failed page
            // was asked for again.
            assertEquals(0, find(list, R.id.tv_type, screen[3] + remark));
        }
    }
}
