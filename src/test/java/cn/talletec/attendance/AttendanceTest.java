/*
 * Robolectric tests of the attendance tab: the start through WelcomeActivity and login, clocking
 * in and out on OnTimeActivity with camera photos or a remark, and the records list with day, week
 * and month ranges, chosen dates and paging. Each test enters through start(), which waits until
 * the tab shows the user's name. Photos pass through Bimp.tempSelectBitmap, a static list that the
 * @Before method clears together with Bimp.max. Media players the app creates are collected in
 * sounds through a ShadowMediaPlayer listener, so tests can check whether a sound played.
 * Clock-ins are read back from the last entry of the Backend's records table.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import cn.talletec.attendance.activity.kaoqin.ApprovalActivity;
import cn.talletec.attendance.activity.kaoqin.AttendanceActivity;
import cn.talletec.attendance.activity.kaoqin.BusinessActivity;
import cn.talletec.attendance.activity.kaoqin.GalleryActivity;
import cn.talletec.attendance.activity.kaoqin.LeaveActivity;
import cn.talletec.attendance.activity.kaoqin.OnTimeActivity;
import cn.talletec.attendance.activity.kaoqin.OverTimeActivity;
import cn.talletec.attendance.imageloader.Bimp;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.OperateInfo;
import weather.Weather;

import static cn.talletec.attendance.TestApp.day;
import static cn.talletec.attendance.TestApp.pickDate;
import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void clean() {
        // Bimp's fields are static and outlive a test, so they are reset before each one.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        // Every data source is given a default MediaInfo, so a player the app sets up finds media
        // info for any source; each created player's shadow is added to sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** The app's start as a user meets it: the launcher (which stores the position the location stand-in
     *  reports), then the login; answers the main screen once the attendance tab has loaded. */
    private IndexActivity start(String phone) throws Exception {
        TestApp.start();
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // getNextStartedActivity removes the launcher's started intent, so later checks of started
        // activities see only the ones the test caused.
        TestApp.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        shadowOf(welcome).getNextStartedActivity();
        IndexActivity index = TestApp.login(phone);
        // A non-empty person_name shows that the attendance tab has loaded.
        TestApp.until(() -> text(index, R.id.person_name).length() > 0);
        return index;
    }

    private static JSONObject lastRecord() throws Exception {
        JSONArray records = Backend.db.getJSONArray("records");
        return records.getJSONObject(records.length() - 1);
    }

    /** Taps the add tile, takes the photo with the camera and waits until it is uploaded; answers its path. */
    private String takePhoto(OnTimeActivity onTime) throws Exception {
        // n is the photo count before the tap, so the add tile sits at grid position n.
        int n = Bimp.tempSelectBitmap.size();
        GridView grid = onTime.findViewById(R.id.noScrollgridview);
        grid.performItemClick(null, n, 0);
        // The camera is started for a result; the test writes a 64×48 green JPEG to its
        // EXTRA_OUTPUT path, standing for the photo taken.
        Intent camera = shadowOf(onTime).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After RESULT_OK, idling the main looper delivers the result so the new photo is handled.
        shadowOf(onTime).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The upload counts as done once entry n exists with a save path, its grid tile has been
        // laid out and its tv_mask overlay is gone.
        TestApp.until(() -> Bimp.tempSelectBitmap.size() == n + 1 && Bimp.tempSelectBitmap.get(n).getSavepathname() != null
                && grid.getChildAt(n) != null && grid.getChildAt(n).findViewById(R.id.tv_mask).getVisibility() == View.GONE);
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(n).findViewById(R.id.item_grida_image)).getDrawable()).getBitmap());
        // This save path is what the clock-in stores as image_1 and what the Backend keeps under
        // files with a leading slash.
        return Bimp.tempSelectBitmap.get(n).getSavepathname();
    }

    @Test
    public void tabShowsTheUserCompanyDateHoursAndWeatherAndOpensTheRequests() throws Exception {
        IndexActivity index = start("13800000001");
        assertEquals("张伟", text(index, R.id.person_name));
        assertEquals("星辰科技有限公司", text(index, R.id.company_name));
        // The expected date uses the Chinese locale's weekday name and today's date, so the check
        // holds on any day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date()), text(index, R.id.kq_date_time));
        assertEquals("上班时间 09:00    下班时间 18:00", text(index, R.id.kq_worktime));
        // Login stores the company's settings through OperateInfo: on_end 09:00, off_start 18:00
        // and is_photo 1, which requires a photo.
        assertEquals("09:00", OperateInfo.getInfo(context).get("on_end"));
        assertEquals("18:00", OperateInfo.getInfo(context).get("off_start"));
        assertEquals("1", OperateInfo.getInfo(context).get("is_photo"));
        // The static field must hold the very view shown on this screen.
        assertSame(index.findViewById(R.id.person_imageview), JpushApplication.person_imageview);

        ImageView weather = index.findViewById(R.id.im_weather);
        TestApp.until(() -> weather.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) weather.getDrawable()).getBitmap() != null);
        // Weather.asked records each district asked for; the last one must be the district of the
        // stored position.
        assertEquals("黄浦区", Weather.asked.get(Weather.asked.size() - 1));

        int[] buttons = {R.id.ApproalBtn, R.id.AttendanceBtn, R.id.LeaveBtn, R.id.OvertimeBtn, R.id.EvectionBtn};
        Class<?>[] screens = {ApprovalActivity.class, AttendanceActivity.class, LeaveActivity.class, OverTimeActivity.class, BusinessActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            index.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(index).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), opened.intent.getComponent().getClassName());
            // Each entry is started for a result with request code 1.
            assertEquals(1, opened.requestCode);
        }
    }

    @Test
    public void clockInWithAPhotoRecordsThePositionAndCancellingDeletesTheUploads() throws Exception {
        IndexActivity index = start("13800000001");
        index.findViewById(R.id.ibStartwork).performClick();
        OnTimeActivity onTime = TestApp.next(index);
        assertEquals("上班打卡", text(onTime, R.id.tv_daka_title));
        assertEquals(View.VISIBLE, onTime.findViewById(R.id.li_photo).getVisibility());
        assertEquals(View.GONE, onTime.findViewById(R.id.li_remark).getVisibility());
        onTime.findViewById(R.id.btn_daka).performClick();
        // Without a photo the tap only shows a toast, and no media player is created.
        assertEquals("请至少上传一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(sounds.isEmpty());

        String path = takePhoto(onTime);
        ((GridView) onTime.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        GalleryActivity gallery = TestApp.next(onTime);
        assertNotNull(((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.gallery01)).getDrawable()).getBitmap());
        gallery.findViewById(R.id.gallery_back).performClick();

        onTime.findViewById(R.id.btn_daka).performClick();
        // String.valueOf keeps the poll working while no toast has been shown yet.
        TestApp.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"));
        assertTrue(onTime.isFinishing());
        JSONObject record = lastRecord();
        assertEquals("1", record.getString("user_id"));
        assertEquals("1", record.getString("type"));
        // The record keeps the position and address stored at start; with no remark entered, 上班 is
        // stored as the remark.
        assertEquals("31.2304", record.getString("latitude"));
        assertEquals("121.4737", record.getString("longitude"));
        assertEquals("上海市黄浦区人民大道200号", record.getString("address"));
        assertEquals("上班", record.getString("remark"));
        assertEquals(path, record.getString("image_1"));
        assertTrue(Backend.files.containsKey("/" + path));
        // A successful clock-in starts the last created player.
        assertTrue(sounds.get(sounds.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);

        index.findViewById(R.id.ibEndtwork).performClick();
        OnTimeActivity offTime = TestApp.next(index);
        assertEquals("签退", text(offTime, R.id.btn_daka));
        String second = takePhoto(offTime);
        // The count before cancelling shows that the cancel adds no record.
        int records = Backend.db.getJSONArray("records").length();
        offTime.findViewById(R.id.btn_cancel).performClick();
        // Cancelling deletes the uploaded photo from the Backend's files, finishes the screen and
        // empties Bimp's list.
        TestApp.until(() -> !Backend.files.containsKey("/" + second));
        assertTrue(offTime.isFinishing());
        assertEquals(records, Backend.db.getJSONArray("records").length());
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
    }

    @Test
    public void remarkIsAskedForAndLateOrEarlyShowsInTheRecords() throws Exception {
        // The company's times are saved here and put back in finally, because the companies table
        // is shared with other tests.
        JSONObject company = Backend.find("companies", "company_id", "2");
        String on = company.getString("on_time"), off = company.getString("off_time");
        // Times of 00:00 and 23:59 make any clock-in late and any clock-out early.
        company.put("on_time", "00:00").put("off_time", "23:59");
        try {
            IndexActivity index = start("13500000006");
            // With sound status 2 and shake status 1, the successful clock-in vibrates with the
            // pattern {0, 1000} and creates no media player.
            OperateInfo.setSoundStatus(context, "2");
            OperateInfo.setShakeStatus(context, "1");
            index.findViewById(R.id.ibStartwork).performClick();
            OnTimeActivity onTime = TestApp.next(index);
            assertEquals(View.VISIBLE, onTime.findViewById(R.id.li_remark).getVisibility());
            assertEquals(View.GONE, onTime.findViewById(R.id.li_photo).getVisibility());
            EditText remark = onTime.findViewById(R.id.et_remark);
            onTime.findViewById(R.id.btn_daka).performClick();
            assertEquals("请说明原因", ShadowToast.getTextOfLatestToast());
            // A refused tap leaves the vibrator without a pattern.
            assertNull(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
            remark.setText("路上堵车");
            onTime.findViewById(R.id.btn_daka).performClick();
            TestApp.until(() -> "签到成功，您已迟到".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("路上堵车", lastRecord().getString("remark"));
            // The late clock-in is stored with status 1.
            assertEquals("1", lastRecord().getString("status"));
            assertArrayEquals(new long[]{0, 1000}, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
            assertTrue(sounds.isEmpty());

            index.findViewById(R.id.ibEndtwork).performClick();
            OnTimeActivity offTime = TestApp.next(index);
            ((EditText) offTime.findViewById(R.id.et_remark)).setText("拜访客户");
            offTime.findViewById(R.id.btn_daka).performClick();
            TestApp.until(() -> "签退成功，您已早退".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("拜访客户", lastRecord().getString("remark"));
            // The clock-out is stored with type 2.
            assertEquals("2", lastRecord().getString("type"));

            index.findViewById(R.id.AttendanceBtn).performClick();
            AttendanceActivity records = TestApp.next(index);
            ListView list = ((PullToRefreshListView) records.findViewById(R.id.attendance_list)).getRefreshableView();
            // Today's two records are listed newest first: the early clock-out, then the late
            // clock-in.
            TestApp.until(() -> rows(list) == 2);
            assertEquals("下班早退", row(list, 0, R.id.tv_type));
            assertTrue(row(list, 0, R.id.tv_status).startsWith("签退: "));
            assertEquals("上班迟到", row(list, 1, R.id.tv_type));
            assertEquals(day(0), row(list, 1, R.id.tv_d));
        } finally {
            company.put("on_time", on).put("off_time", off);
        }
    }

    private static int rows(ListView list) {
        // The data rows are the adapter's items minus headers and footers.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the list's "load more" row and waits for its answer; answers the footer's text. */
    private static String more(ListView list) throws Exception {
        ListAdapter adapter = list.getAdapter();
        TextView footer = (TextView) adapter.getView(adapter.getCount() - 1, null, list);
        int before = rows(list);
        footer.performClick();
        // The wait ends when rows were added or the footer reports 没有更多数据, so a last page that
        // adds nothing still ends it.
        TestApp.until(() -> rows(list) > before || footer.getText().toString().contains("没有更多数据"));
        return footer.getText().toString();
    }

    @Test
    public void recordsByDayWeekMonthAndChosenDatesWithPaging() throws Exception {
        IndexActivity index = start("15800000004");
        // This user's main screen hides the approval button.
        assertEquals(View.GONE, index.findViewById(R.id.ApproalBtn).getVisibility());
        index.findViewById(R.id.AttendanceBtn).performClick();
        AttendanceActivity records = TestApp.next(index);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.attendance_list)).getRefreshableView();
        // The day view of today shows ll_nothing, since the list is empty.
        TestApp.until(() -> records.findViewById(R.id.ll_nothing).getVisibility() == View.VISIBLE);
        assertEquals(day(0), text(records, R.id.etStart));

        records.findViewById(R.id.rbWeek).performClick();
        // The week starts at day(-6) and lists six rows, the newest first at day(-1).
        TestApp.until(() -> rows(list) == 6);
        assertEquals(View.GONE, records.findViewById(R.id.ll_nothing).getVisibility());
        assertEquals(day(-6), text(records, R.id.etStart));
        assertEquals("旷工", row(list, 0, R.id.tv_type));
        assertEquals(day(-1), row(list, 0, R.id.tv_d));

        records.findViewById(R.id.rbMonth).performClick();
        // The month starts at day(-29): 29 rows come in pages of ten (10, 20, then 29), and the
        // next load reports 没有更多数据 without adding rows.
        TestApp.until(() -> rows(list) == 10);
        assertEquals(day(-29), text(records, R.id.etStart));
        more(list);
        assertEquals(20, rows(list));
        more(list);
        assertEquals(29, rows(list));
        assertTrue(more(list).contains("没有更多数据"));
        assertEquals(29, rows(list));

        // Tomorrow is refused as a start date, and the field goes back to today.
        pickDate(records, R.id.etStart, day(1));
        assertEquals(day(0), text(records, R.id.etStart));
        pickDate(records, R.id.etStart, day(-3));
        pickDate(records, R.id.etEnd, day(-1));
        records.findViewById(R.id.btnOk).performClick();
        // From day(-3) to day(-1) there are three rows, newest first, so day(-1) is at index 0 and
        // day(-3) at index 2.
        TestApp.until(() -> rows(list) == 3);
        assertEquals(day(-1), row(list, 0, R.id.tv_d));
        assertEquals(day(-3), row(list, 2, R.id.tv_d));
    }
}
