/*
 * Robolectric tests that drive the address book through its views and compare each list row, read
 * back as text, with the staff held in the Backend's db. A test logs in, opens the staff or
 * department tab, and polls with TestApp.until until the rows it expects appear. rows() and row()
 * skip the adapter's first position and use the last one only as the load-more footer that more()
 * taps. settled() also lets late answers arrive, so a search typed earlier cannot replace the rows
 * of a later one. One test appends five staff to the shared staff table and removes them in
 * finally, so later tests see the usual data.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import cn.talletec.attendance.activity.communication.AddressBookActivity;
import cn.talletec.attendance.activity.communication.OthersPerInfoActivity;

import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /** Logs in as 张伟 and opens the address book from the communication tab. */
    private AddressBookActivity open() throws Exception {
        // Log in with the first user's phone; the returned IndexActivity hosts the tabs that the
        // next clicks use.
        IndexActivity index = TestApp.login("13800000001");
        index.findViewById(R.id.communicate_button).performClick();
        // The adressbook view is not there right after the tab click, so the test waits for it
        // before clicking it; TestApp.next then answers the activity that this click started.
        TestApp.until(() -> index.findViewById(R.id.adressbook) != null);
        index.findViewById(R.id.adressbook).performClick();
        return TestApp.next(index);
    }

    /** Clicks a tab of the address book and answers its list once shown. */
    private static PullToRefreshListView tab(AddressBookActivity book, int button, int list) throws Exception {
        // The tab's list does not exist until the click takes effect, so the lookup waits until
        // findViewById stops returning null.
        book.findViewById(button).performClick();
        TestApp.until(() -> book.findViewById(list) != null);
        return (PullToRefreshListView) book.findViewById(list);
    }

    /** The list's rows as shown: a staff member's name, or a department's name in brackets. */
    private static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Position 0 (a header) and the last position (the load-more footer) are skipped; for
        // example, an adapter count of 12 gives i = 1..10, which is ten data rows.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, view);
            // A row counts as a department when its ll_department block is visible, and as a staff
            // member otherwise; the brackets let one list of strings compare mixed rows.
            rows.add(row.findViewById(R.id.ll_department).getVisibility() == View.VISIBLE
                    ? "[" + text(row, R.id.tvDepartmentName) + "]" : text(row, R.id.tvAddBookName));
        }
        return rows;
    }

    private static View row(PullToRefreshListView list, int position) {
        // Adding 1 skips the header, so position 0 here is the same row as index 0 of rows().
        return list.getRefreshableView().getAdapter().getView(position + 1, null, list.getRefreshableView());
    }

    private static void until(PullToRefreshListView list, String... rows) throws Exception {
        // Matches only when the shown rows equal the given names exactly and in order; a call with
        // no names waits for an empty list.
        TestApp.until(() -> rows(list).equals(Arrays.asList(rows)));
    }

    /** Taps the "load more" footer and waits until the list is done loading. */
    private static void more(PullToRefreshListView list) throws Exception {
        ListView view = list.getRefreshableView();
        // The footer is the adapter's last item; the wait ends once its text starts with 加载更多
        // again.
        TextView footer = (TextView) view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
        footer.performClick();
        TestApp.until(() -> footer.getText().toString().startsWith("加载更多"));
    }

    /** Waits for the rows, then lets every answer still under way arrive and checks them again. */
    private static void settled(PullToRefreshListView list, String... rows) throws Exception {
        until(list, rows);
        // The real sleep lets background requests finish, and idling the main looper for 300 ms
        // delivers their callbacks; the assertion that follows then catches a late answer that
        // replaced the rows after until() had matched.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(Arrays.asList(rows), rows(list));
    }

    private static void search(Activity activity, int id, String text) {
        EditText search = (EditText) activity.findViewById(id);
        // The field is focused before its text is set, as typing would leave it.
        search.requestFocus();
        search.setText(text);
    }

    @Test
    public void staffAreListedByPagesSearchedAndOpened() throws Exception {
        AddressBookActivity book = open();
        PullToRefreshListView list = (PullToRefreshListView) book.findViewById(R.id.lvClassmate_activity);
        // The first page holds ten staff, in the order of the Backend's staff table.
        until(list, "张伟", "李娜", "王芳", "刘洋", "赵敏", "孙强", "周杰", "吴静", "郑浩", "冯雪");
        // row(list, 2) is the third staff row; its department and phone columns are read from that
        // row.
        assertEquals("市场部", text(row(list, 2), R.id.tvAddBookDepart));
        assertEquals("13800000003", text(row(list, 2), R.id.tvAddBookTel));
        more(list);
        // After one more page, indexes 10 and 11 hold the first rows of the second page.
        assertEquals(Arrays.asList("陈刚", "褚红"), rows(list).subList(10, 12));

        search(book, R.id.etSearch, "研发");
        TestApp.layout(list.getRefreshableView());
        // The query matches by department name: these five rows are the same staff that the next
        // test finds under that department.
        until(list, "张伟", "李娜", "赵敏", "郑浩", "褚红");
        search(book, R.id.etSearch, "13"); // typed on before the first answer came
        // The longer query is typed after 13, so its eight matches must be what remains once every
        // answer has arrived.
        search(book, R.id.etSearch, "139000000");
        settled(list, "赵敏", "孙强", "周杰", "吴静", "郑浩", "冯雪", "陈刚", "褚红");
        // Item position 3 is the header plus index 2 of the filtered rows; the opened card's
        // user_id comes from that third search result.
        list.getRefreshableView().performItemClick(row(list, 2), 3, 3);
        assertEquals("9", shadowOf(book).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void departmentsAreEnteredLeftAndSearched() throws Exception {
        AddressBookActivity book = open();
        PullToRefreshListView list = tab(book, R.id.department_btn, R.id.lvDepClassmate_activity);
        View head = book.findViewById(R.id.ll_Head);
        until(list, "[研发部]", "[市场部]");
        // The head bar stays hidden at the top level, where only departments are listed.
        assertEquals(View.GONE, head.getVisibility());

        // Tapping the first row's department block enters that department: its sub-department
        // comes first, then its staff, and the head bar names the entered department.
        row(list, 0).findViewById(R.id.ll_department).performClick();
        until(list, "[测试组]", "张伟", "李娜", "赵敏", "郑浩", "褚红");
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals("研发部", text(head, R.id.tvHeadDepartmentName));
        row(list, 0).findViewById(R.id.ll_department).performClick();
        until(list, "刘洋", "周杰", "冯雪");
        assertEquals("测试组", text(head, R.id.tvHeadDepartmentName));
        // Each back press goes up one level: from the sub-department to its parent, then to the
        // top list, where the head bar hides again.
        book.findViewById(R.id.back).performClick();
        until(list, "[测试组]", "张伟", "李娜", "赵敏", "郑浩", "褚红");
        assertEquals("研发部", text(head, R.id.tvHeadDepartmentName));
        book.findViewById(R.id.back).performClick();
        until(list, "[研发部]", "[市场部]");
        assertEquals(View.GONE, head.getVisibility());

        // The query 13 is replaced by 王 before it settles; settled() then checks that only the
        // later query's single match remains.
        search(book, R.id.etDepSearch, "13");
        TestApp.layout(list.getRefreshableView());
        search(book, R.id.etDepSearch, "王");
        settled(list, "王芳");
        // On this tab a staff row opens through its ll_staff block rather than through
        // performItemClick.
        row(list, 0).findViewById(R.id.ll_staff).performClick();
        assertEquals("3", shadowOf(book).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void aPullForMoreAfterGoingBackOrAfterASearchPagesTheDepartmentsShown() throws Exception {
        // TestApp.start runs before Backend.db is read, and the test then extends the staff table.
        TestApp.start();
        JSONArray staff = Backend.db.getJSONArray("staff");
        for (int i = 0; i < 5; i++) { // 研发部 gets a second page
            // Copying through toString gives each new row its own JSONObject that keeps the first
            // row's department; only the id, name and phone differ, e.g. 900, 新人0, 13700000000.
            staff.put(new JSONObject(staff.getJSONObject(0).toString()).put("user_id", "90" + i)
                    .put("user_name", "新人" + i).put("phone", "1370000000" + i));
        }
        try {
            AddressBookActivity book = open();
            PullToRefreshListView list = tab(book, R.id.department_btn, R.id.lvDepClassmate_activity);
            until(list, "[研发部]", "[市场部]");
            row(list, 0).findViewById(R.id.ll_department).performClick();
            // The entered department fills its first page of ten rows; after more(), index 10 is
            // the first row of the second page and holds the last copy.
            TestApp.until(() -> rows(list).size() == 10);
            more(list);
            assertEquals("新人4", rows(list).get(10));
            book.findViewById(R.id.back).performClick();
            until(list, "[研发部]", "[市场部]");
            // After going back, a load-more at the top level must page the departments rather than
            // the department just left: the same two departments stay, with no staff added.
            more(list);
            assertEquals(Arrays.asList("[研发部]", "[市场部]"), rows(list));

            row(list, 0).findViewById(R.id.ll_department).performClick();
            TestApp.until(() -> rows(list).size() == 10);
            // Clearing the department search must also leave the entered department at ten rows.
            search(book, R.id.etDepSearch, "");
            TestApp.until(() -> rows(list).size() == 10);
            // Switching to the staff tab and back brings the department tab to its top level,
            // where a load-more again must not add rows.
            PullToRefreshListView staffList = tab(book, R.id.staff_btn, R.id.lvClassmate_activity);
            TestApp.until(() -> rows(staffList).size() == 10);
            PullToRefreshListView again = tab(book, R.id.department_btn, R.id.lvDepClassmate_activity);
            until(again, "[研发部]", "[市场部]");
            more(again);
            assertEquals(Arrays.asList("[研发部]", "[市场部]"), rows(again));
        } finally {
            // The five appended rows are the last five, so removing from the end restores the
            // shared table for later tests even when an assertion above fails.
            for (int i = 0; i < 5; i++) {
                staff.remove(staff.length() - 1);
            }
        }
    }

    @Test
    public void anotherUsersCardShowsTheirDetailsAndDefaultFace() throws Exception {
        AddressBookActivity book = open();
        PullToRefreshListView list = (PullToRefreshListView) book.findViewById(R.id.lvClassmate_activity);
        // The wait for the first page ensures row(list, 2) exists before it is clicked.
        TestApp.until(() -> rows(list).size() == 10);
        list.getRefreshableView().performItemClick(row(list, 2), 3, 3);
        OthersPerInfoActivity card = TestApp.next(book);
        View v = card.getWindow().getDecorView();
        // The card loads its details after it opens, so the test waits for the name before reading
        // the other fields.
        TestApp.until(() -> "王芳".equals(text(v, R.id.infromation_staff_name)));
        assertEquals(Arrays.asList("市场部", "T003", "021-50000003", "13800000003", "wangfang@talletec.example",
                "021-50000100", "上海市浦东新区张江路1号", "201203"), Arrays.asList(text(v, R.id.information_department),
                text(v, R.id.number_number), text(v, R.id.call_number), text(v, R.id.photo_number), text(v, R.id.e_mail_number),
                text(v, R.id.fax_number), text(v, R.id.adress_tv), text(v, R.id.mail_number)));
        // The check compares the resource id the icon's drawable was created from.
        assertEquals(R.drawable.female, shadowOf(((ImageView) v.findViewById(R.id.information_staff_icon)).getDrawable()).getCreatedFromResId());

        list.getRefreshableView().performItemClick(row(list, 5), 6, 6);
        OthersPerInfoActivity other = TestApp.next(book);
        View w = other.getWindow().getDecorView();
        TestApp.until(() -> "孙强".equals(text(w, R.id.infromation_staff_name)));
        // This staff member's office number field is empty, and the icon is built from the male
        // drawable.
        assertEquals("", text(w, R.id.call_number));
        assertEquals(R.drawable.male, shadowOf(((ImageView) other.findViewById(R.id.information_staff_icon)).getDrawable()).getCreatedFromResId());
        // The back button finishes the card.
        other.findViewById(R.id.back_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
