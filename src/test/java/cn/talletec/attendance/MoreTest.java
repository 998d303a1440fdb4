/*
 * Robolectric tests that drive the attendance app's "more" tab and the screens it opens: the
 * profile and avatar, the phone change, place collection, reminder alarms, push settings,
 * feedback, about and share. Each test logs in through TestApp and works against the in-memory
 * Backend, whose JSON db is saved as a string before each test and parsed back after it, so
 * server-side writes never leak between tests. The helpers more, popup and resource find views and
 * drawables, and alarm, at and fire inspect and trigger the AlarmManager entries the settings
 * screens schedule. A media player provider records every sound source into the sounds list, which
 * the reminder test counts.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;
import cn.talletec.attendance.activity.more.ChangePhoneActivity;
import cn.talletec.attendance.activity.more.ClipActivity;
import cn.talletec.attendance.activity.more.MoreAboutusActivity;
import cn.talletec.attendance.activity.more.MoreFeedbackActivity;
import cn.talletec.attendance.activity.more.MoreLocationActivity;
import cn.talletec.attendance.activity.more.MoreLocationShowMapActivity;
import cn.talletec.attendance.activity.more.MorePerInfoActivity;
import cn.talletec.attendance.activity.more.MoreSetActivity;
import cn.talletec.attendance.activity.more.MoreSetSendActivity;
import cn.talletec.attendance.activity.more.MoreShareActivity;
import cn.talletec.attendance.activity.more.SetRemindActivity;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.db.cache.MSqlitePersonService;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.share.WXEntryActivity;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.view.AlarmOffReceiver;
import cn.talletec.attendance.view.AlarmReceiver;

import static cn.talletec.attendance.TestApp.open;
import static cn.talletec.attendance.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * The Robolectric application context, used for OperateInfo's stored values and to reach
     * system services such as AlarmManager and Vibrator.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so this list starts empty in every test and
     * holds only the sounds played in that test.
     */
    private final List<Object> sounds = new ArrayList<Object>();
    /**
     * A serialized copy of Backend.db; as a string it cannot be changed by later edits to the live
     * JSON objects.
     */
    private String db;

    @Before
    public void keep() throws Exception {
        // The snapshot is taken after TestApp.start, so restore brings the db back to the state
        // start leaves, not to an earlier one.
        TestApp.start();
        db = Backend.db.toString();
        // Every media source the app hands to a MediaPlayer is recorded and given 100 ms of
        // duration and no preparation delay, so playback needs no real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @After
    public void restore() throws Exception {
        // Parsing the string builds new objects, so references a test kept into the old db, such
        // as a staff or jpush row, no longer point into Backend.db.
        Backend.db = new JSONObject(db);
    }

    /** Logs in and opens the "more" tab. */
    private IndexActivity more(String phone) throws Exception {
        // Logs in as the staff member with this phone, then taps the tab button and runs the
        // posted main-looper work so the tab's views are filled before the test reads them.
        IndexActivity index = TestApp.login(phone);
        index.findViewById(R.id.more_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** The view with the id in the top-most window showing one (a popup). */
    private static View popup(int id) {
        // Popup windows are separate roots outside the activity's hierarchy, so the private mViews
        // list of every attached window root is read instead. Roots are kept in the order they
        // were added, so scanning from the end finds the newest window that holds the id first.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        // Fails the test at once when no window has the view, instead of returning null and
        // failing later with a less clear error.
        throw new AssertionError("no window shows " + id);
    }

    private static int resource(ImageView view) {
        // The drawable's shadow remembers which resource it was loaded from, which lets tests
        // compare an ImageView against R.drawable ids such as the male or female default face.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theTabShowsTheUserAndTheProfileShowsCachesAndViewsTheDetails() throws Exception {
        // The tab's name and department come from the server after login, so the test waits for
        // the name before reading the rest.
        IndexActivity index = more("13800000001");
        TestApp.until(() -> "张伟".equals(text(index, R.id.staff_name)));
        assertEquals("研发部", text(index, R.id.department));
        // The tab's avatar is the same view object as JpushApplication.ivImage, which is how other
        // screens update the tab's face later.
        assertSame(index.findViewById(R.id.ivImage), JpushApplication.ivImage);
        assertEquals(R.drawable.male, resource(JpushApplication.ivImage));

        MorePerInfoActivity info = open(index, R.id.staff_information);
        TestApp.until(() -> "张伟".equals(text(info, R.id.infromation_staff_name)));
        assertEquals("研发部", text(info, R.id.information_department));
        assertEquals("13800000001", text(info, R.id.photo_number));
        assertEquals("021-50000001", text(info, R.id.call_number));
        assertEquals("zhangwei@talletec.example", text(info, R.id.e_mail_number));
        assertEquals("021-50000100", text(info, R.id.fax_number));
        assertEquals("上海市浦东新区张江路1号", text(info, R.id.adress_tv));
        assertEquals("201203", text(info, R.id.mail_number));
        assertEquals("T001", text(info, R.id.number_number));
        // Besides showing them, the profile screen writes the fetched details to the local SQLite
        // person cache; the office phone read back from it proves the write.
        assertEquals("021-50000001", MSqlitePersonService.getInstance(info).readPersonInfo().getUserTelephone());

        // Tapping the avatar opens a popup; its view-photo entry opens a second window with the
        // enlarged face, which loads after a delay and falls back to the gendered default.
        info.findViewById(R.id.information_staff_icon).performClick();
        popup(R.id.see_photo_head).performClick();
        ImageView face = (ImageView) popup(R.id.iv_head_photo);
        TestApp.until(() -> face.getDrawable() != null);
        assertEquals(R.drawable.male, resource(face));

        // the cache shows the details while the server refuses them
        OperateInfo.setUser_id(context, "99");
        MorePerInfoActivity again = Robolectric.setupActivity(MorePerInfoActivity.class);
        TestApp.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张伟", text(again, R.id.infromation_staff_name));
        assertEquals("T001", text(again, R.id.number_number));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop screen decodes, draws and re-encodes the photo
    public void aNewFaceIsTakenCroppedUploadedAndShownAndDefaultRemovesIt() throws Exception {
        IndexActivity index = more("13800000003");
        TestApp.until(() -> "王芳".equals(text(index, R.id.staff_name)));
        MorePerInfoActivity info = open(index, R.id.staff_information);
        TestApp.until(() -> "王芳".equals(text(info, R.id.infromation_staff_name)));
        // A timestamped name gives every run its own file under the camera folder, which the album
        // and camera steps below reuse.
        File shot = new File("/sdcard/DCIM/camera/" + System.currentTimeMillis() + ".png");
        shot.getParentFile().mkdirs();
        // A 600 by 400 bitmap in one solid colour gives the crop screen a real image to decode,
        // scale and re-encode.
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // from the album: the picked picture goes to the crop screen
        Media.picture = shot.getPath();
        // Registering the stub under the MediaStore authority makes the app's lookup of the picked
        // content URI resolve to the file written above.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.information_staff_icon).performClick();
        popup(R.id.change_photo_head).performClick();
        popup(R.id.albums).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker result carries only a content URI; the app must query it for the file path
        // and pass that path to the crop screen in its "path" extra.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(shot.getPath(), TestApp.<ClipActivity>next(info).getIntent().getStringExtra("path"));

        // from the camera, cropped and uploaded
        info.findViewById(R.id.information_staff_icon).performClick();
        popup(R.id.change_photo_head).performClick();
        popup(R.id.photograph).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names the file the camera should write through EXTRA_OUTPUT; moving
        // the test image there stands in for taking a picture.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(shot.renameTo(taken));
        // A camera result brings no data intent, because the photo is already at EXTRA_OUTPUT; the
        // app must read it from there and open the crop screen.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        ClipActivity clip = TestApp.next(info);
        // The crop button crops and uploads; the clip screen finishing is the sign that both steps
        // are done.
        clip.findViewById(R.id.id_action_clip).performClick();
        TestApp.until(clip::isFinishing);
        taken.delete();
        // The server's staff row for user 3 now names the uploaded image. Fetching that name under
        // IMAGE_URL must give the same bytes as the cropped file the app kept locally for that
        // user.
        JSONObject user = Backend.find("staff", "user_id", "3");
        File head = new File("/sdcard/DCIM/camera/my_head_img3.jpeg");
        try (InputStream served = new URL(Constants.IMAGE_URL + user.getString("image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(head.toPath()), served.readAllBytes());
        }
        // Robolectric does not route results between activities, so the crop screen's result
        // intent is handed back to the profile screen by hand.
        shadowOf(info).receiveResult(clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // After the result the profile icon, the tab avatar and the other avatar view kept in
        // JpushApplication all show a decoded bitmap instead of a resource drawable.
        assertTrue(((ImageView) info.findViewById(R.id.information_staff_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(JpushApplication.ivImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(JpushApplication.person_imageview.getDrawable() instanceof BitmapDrawable);

        // back to the default face, by gender
        info.findViewById(R.id.information_staff_icon).performClick();
        popup(R.id.change_photo_head).performClick();
        popup(R.id.default_head_pic).performClick();
        TestApp.until(() -> !head.exists());
        assertEquals("", user.getString("image"));
        assertEquals(R.drawable.female, resource((ImageView) info.findViewById(R.id.information_staff_icon)));
        assertEquals(R.drawable.female, resource(JpushApplication.ivImage));
    }

    /** The system's media store: every picture is the file at picture; a file scanned stays a file. */
    public static class Media extends ContentProvider {
        /**
         * Static, because Robolectric builds its own provider instance and the test sets the path
         * before that instance exists.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding only the DATA column set to picture,
            // whatever URI, projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type, matching the format the test writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed by these tests: insert returns null, and delete and update
            // report no rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thePhoneChangesWithTheCodeTextedToTheOldOne() throws Exception {
        // This user's own mobile is changed; the code is texted to the old number and checked
        // before the server updates anything.
        IndexActivity index = more("15800000004");
        MorePerInfoActivity info = open(index, R.id.staff_information);
        TestApp.until(() -> "15800000004".equals(text(info, R.id.photo_number)));
        ChangePhoneActivity change = open(info, R.id.phone);
        assertEquals("15800000004", text(change, R.id.oldphoto));
        ((EditText) change.findViewById(R.id.newphoto)).setText("13600000004");
        change.findViewById(R.id.verity_btn).performClick();
        TestApp.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Backend.sms keeps the last code sent to each number, which lets the test type the
        // correct one.
        String code = Backend.sms.get("15800000004");
        ((EditText) change.findViewById(R.id.change_verity_et)).setText(code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.submit).performClick();
        // A wrong code is refused on the spot with a toast and the field is emptied for a new try;
        // the server is not asked.
        assertEquals("验证码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(change, R.id.change_verity_et));
        ((EditText) change.findViewById(R.id.change_verity_et)).setText(code);
        change.findViewById(R.id.submit).performClick();
        TestApp.until(change::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // The new number reaches both the server's staff row and the phone's stored login info.
        assertEquals("13600000004", Backend.find("staff", "user_id", "4").getString("phone"));
        assertEquals("13600000004", Backend.phone(OperateInfo.getInfo(context)));
    }

    @Test
    public void aPhoneChangeNeedsANewValidNumberAndASentCode() throws Exception {
        // The old number arrives in the phoneNumber extra, which the screen compares against the
        // new one.
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class,
                new Intent(context, ChangePhoneActivity.class).putExtra("phoneNumber", "13800000001")).setup().get();
        // Submitting before any code has been requested is refused with a toast asking for the
        // code first.
        change.findViewById(R.id.submit).performClick();
        assertEquals("请发送验证码！", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.newphoto)).setText("13800000001");
        change.findViewById(R.id.verity_btn).performClick();
        assertEquals("你输入的是原手机号,请重新输入！", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.newphoto)).setText("1380000000");
        change.findViewById(R.id.verity_btn).performClick();
        assertEquals("手机号码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(change, R.id.newphoto));
        assertTrue(change.findViewById(R.id.verity_btn).isClickable());
    }

    @Test
    public void placesAreCollectedFromTheListAndFromTheMap() throws Exception {
        // A nonzero placeCircle shows the badge on the places row; opening the screen resets it to
        // zero.
        JpushApplication.placeCircle = 1; // a "place" push arrived
        IndexActivity index = more("13800000001");
        assertEquals(View.VISIBLE, index.findViewById(R.id.ivLocation_Circle).getVisibility());
        MoreLocationActivity places = open(index, R.id.rlLocation);
        assertEquals(0, JpushApplication.placeCircle);
        ListView list = (ListView) places.findViewById(R.id.location_list);
        // The server lists two places waiting to be collected for this user.
        TestApp.until(() -> list.getAdapter().getCount() == 2);
        // a refresh, and a return to the screen while a refresh arrives: the list is told of the emptied
        // places at once, and shows each place once when both answers are in
        Intent refresh = new Intent("com.zhulu.zhikaoqin.activity.more.MoreLocationActivity");
        // The receiver registered for this action is called directly, so its work runs at once and
        // the emptied list can be checked before the reload answers.
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).get(0).onReceive(places, refresh);
        assertEquals(0, list.getCount());
        TestApp.until(() -> list.getCount() == 2);
        // Counts the dialogs shown so far plus the two loading dialogs expected next, one for the
        // restart and one for the broadcast, so the wait below ends only after both loads have
        // shown and closed their dialogs.
        int loads = ShadowDialog.getShownDialogs().size() + 2;
        // A restart also clears the list before reloading; the two overlapping loads must not
        // leave a place listed twice.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(places);
        assertEquals(0, list.getCount());
        places.sendBroadcast(refresh);
        TestApp.until(() -> ShadowDialog.getShownDialogs().size() == loads && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(2, list.getCount());
        // Lays out the list's rows so getChildAt returns real row views.
        shadowOf(list).populateItems();
        assertEquals("总部大楼", text(list.getChildAt(0), R.id.tvmoreLocationName));
        assertEquals("待采集", text(list.getChildAt(0), R.id.tvmoreLocationStatus));
        assertEquals("张江研发中心", text(list.getChildAt(1), R.id.tvmoreLocationName));

        // Collecting from the row sends the device's location to the server: status becomes 1 and
        // the coordinates, address and collecting employee are stored, after which only the other
        // place stays listed.
        list.getChildAt(0).findViewById(R.id.tvconaCqu).performClick();
        JSONObject head = Backend.find("places", "place_id", "1");
        TestApp.until(() -> head.getString("status").equals("1"));
        assertEquals("121.4737", head.getString("x_point"));
        assertEquals("31.2304", head.getString("y_point"));
        assertEquals("上海市黄浦区人民大道200号", head.getString("address"));
        assertEquals("1", head.getString("employee_id"));
        TestApp.until(() -> list.getAdapter().getCount() == 1);

        shadowOf(list).populateItems();
        // The map button opens the map screen for the remaining place; the map view gets one label
        // with the current address.
        list.getChildAt(0).findViewById(R.id.tvLookMap).performClick();
        MoreLocationShowMapActivity map = TestApp.next(places);
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mvShowMap);
        TestApp.until(() -> mapView.getChildCount() == 1);
        assertEquals("我的位置:\n上海市黄浦区人民大道200号\n", ((TextView) mapView.getChildAt(0)).getText().toString());
        // Collecting from the map stores the same location for the second place and closes the map
        // screen with a success toast.
        map.findViewById(R.id.tvShowMap_conaCqu).performClick();
        TestApp.until(map::isFinishing);
        assertEquals("地点采集成功", ShadowToast.getTextOfLatestToast());
        JSONObject centre = Backend.find("places", "place_id", "2");
        assertEquals("121.4737", centre.getString("x_point"));
        assertEquals("31.2304", centre.getString("y_point"));
        assertEquals("上海市黄浦区人民大道200号", centre.getString("address"));

        // With both places collected, the reload after a restart shows the empty view and hides
        // the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(places);
        TestApp.until(() -> places.findViewById(R.id.ll_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        // Finds the scheduled alarm whose PendingIntent targets the given receiver and checks that
        // it repeats once a day.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                return alarm;
            }
        }
        // Fails when the receiver has no alarm, so a missing reminder is reported by name.
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** The alarm's time of day in China, as the settings screen reckons it. */
    private String at(Class<?> receiver) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // triggerAtTime counts on the elapsedRealtime clock, so subtracting the current elapsed
        // time and adding the current wall time turns it into wall-clock time. An alarm 600000 ms
        // ahead when the phone reads 9:10 gives 9:20.
        time.setTimeInMillis(alarm(receiver).triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis());
        // The hour is not padded but the minute is, giving "9:20" and "18:45" in the settings
        // screen's own format.
        return time.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", time.get(Calendar.MINUTE));
    }

    private void fire(Class<?> receiver) {
        // Sends the alarm's PendingIntent as AlarmManager would, then runs the main looper so the
        // receiver's toast, sound and vibration happen before the test checks them.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepSoundAndShakeAndScheduleRemindersThatRemindTheUser() throws Exception {
        IndexActivity index = more("13800000001");
        // Work starts at 9:30 and ends at 18:00; reminder times are worked out from these.
        OperateInfo.setOnOffStart(context, "9:30", "18:00");
        MoreSetActivity set = open(index, R.id.set);
        set.findViewById(R.id.startwork).performClick();
        // The fourth choice is ten minutes early, so the start reminder is set for 9:20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("提前10分钟", text(set, R.id.tvStartWork));
        assertEquals("9:20", at(AlarmReceiver.class));
        set.findViewById(R.id.endwork).performClick();
        // The eighth end choice opens a time picker instead of an offset; the picked 18:45 is used
        // as it is.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:45", text(set, R.id.tvEndWork));
        assertEquals("18:45", at(AlarmOffReceiver.class));

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With the default settings a reminder shows its toast and plays one sound but does not
        // vibrate.
        fire(AlarmReceiver.class);
        assertEquals("上班打卡提醒：该签到了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sounds.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        ((ToggleButton) set.findViewById(R.id.voice)).performClick();
        ((ToggleButton) set.findViewById(R.id.shake)).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        // A new settings screen reads the saved switches and reminder choices back.
        MoreSetActivity again = open(index, R.id.set);
        assertFalse(((ToggleButton) again.findViewById(R.id.voice)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.shake)).isChecked());
        assertEquals("提前10分钟", text(again, R.id.tvStartWork));
        assertEquals("18:45", text(again, R.id.tvEndWork));
        // The vibration from the shake switch is cleared so the next check sees only the alarm's.
        ShadowVibrator.reset();
        fire(AlarmOffReceiver.class);
        assertEquals("下班打卡提醒：该签退了", ShadowToast.getTextOfLatestToast());
        // Still one sound, because sound is now off, while shake makes the end reminder vibrate.
        assertEquals(1, sounds.size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void reminderOffsetsCrossTheHourAndMidnightAndNoReminderCancelsThem() throws Exception {
        MoreSetActivity set = Robolectric.setupActivity(MoreSetActivity.class);
        // Each case is start time, end time, start choice, end choice, expected start alarm and
        // expected end alarm. Start choice 3 puts 8:05 back to 7:55 and 0:05 back to 23:55, across
        // the hour and midnight; end choices 2 and 5 move 17:50 to 17:55 and 23:45 to 0:15.
        String[][] cases = {{"8:05", "17:50", "3", "2", "7:55", "17:55"}, {"0:05", "23:45", "3", "5", "23:55", "0:15"}};
        for (String[] c : cases) {
            OperateInfo.setOnOffStart(context, c[0], c[1]);
            set.findViewById(R.id.startwork).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(c[2]));
            set.findViewById(R.id.endwork).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(c[3]));
            assertEquals(c[4], at(AlarmReceiver.class));
            assertEquals(c[5], at(AlarmOffReceiver.class));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The first choice in both lists is no reminder, which cancels both alarms.
        for (int row : new int[]{R.id.startwork, R.id.endwork}) {
            set.findViewById(row).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals("不提醒", text(set, R.id.tvStartWork));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // with free hours (type_kq 2) a time of day is picked, and 不提醒 in the picker cancels it
        OperateInfo.saveKqType(context, "2");
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            for (int row : new int[]{R.id.startwork, R.id.endwork}) {
                set.findViewById(row).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
                // Runs the main looper so the dialog's button handler finishes before the next row
                // is tapped.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 2 : 0, alarms.getScheduledAlarms().size());
        }
        assertEquals("不提醒", text(set, R.id.tvEndWork));

        // the reminder list screen sets the start alarm and its 不提醒 row cancels it
        OperateInfo.setOnOffStart(context, "9:30", "18:00");
        // The reminder list screen uses the same offsets: its ten-minute row sets the start alarm
        // to 9:20, and its no-reminder row cancels it.
        Robolectric.setupActivity(SetRemindActivity.class).findViewById(R.id.rl_remind10).performClick();
        assertEquals("9:20", at(AlarmReceiver.class));
        Robolectric.setupActivity(SetRemindActivity.class).findViewById(R.id.rl_no_remind).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushSettingsLoadOnceAndEachChangeIsSaved() throws Exception {
        IndexActivity index = more("13800000001");
        // Seeds the server's push settings for user 1 after login and before the settings screen
        // loads them.
        Backend.db.put("jpush", new JSONObject().put("1", new JSONObject("{is_push: '1', is_disturb: '0', start: '22:00', end: '08:00',"
                + " is_leave: '0', is_overtime: '1', is_trip: '1', is_record: '1', is_meeting: '1'}")));
        // Kept as a live reference, so the waits below can watch the server's writes land in this
        // row.
        JSONObject saved = Backend.db.getJSONObject("jpush").getJSONObject("1");
        MoreSetSendActivity send = open(open(index, R.id.set), R.id.sendset);
        TestApp.until(() -> "22:00".equals(text(send, R.id.tvStartTime)));
        assertEquals("08:00", text(send, R.id.tvEndTime));
        assertTrue(((ToggleButton) send.findViewById(R.id.send_meeting)).isChecked());
        assertFalse(((ToggleButton) send.findViewById(R.id.send_leave)).isChecked());
        assertFalse(((ToggleButton) send.findViewById(R.id.nodisturb)).isChecked());
        // The quiet-hours row stays hidden while no-disturb is off and appears when it is switched
        // on.
        assertEquals(View.GONE, send.findViewById(R.id.ll_time).getVisibility());

        // Each switch is saved to the server as soon as it changes, without a separate save step.
        send.findViewById(R.id.send_leave).performClick();
        TestApp.until(() -> saved.getString("is_leave").equals("1"));
        send.findViewById(R.id.nodisturb).performClick();
        TestApp.until(() -> saved.getString("is_disturb").equals("1"));
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_time).getVisibility());
        send.findViewById(R.id.starttime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked start time is saved in zero-padded form; the end time and the other switches
        // stay as they were.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.until(() -> saved.getString("start").equals("21:05"));
        assertEquals("08:00", saved.getString("end"));
        assertEquals("1", saved.getString("is_meeting"));
        // a switch changed again in the same visit is saved as last set
        send.findViewById(R.id.send_leave).performClick();
        send.findViewById(R.id.send_overtime).performClick();
        TestApp.until(() -> saved.getString("is_leave").equals("0") && saved.getString("is_overtime").equals("0"));
        // where the phone keeps nothing yet, 推送设置 reads them back from the server
        OperateInfo.setIsFirst(context, "1");
        MoreSetSendActivity fresh = Robolectric.setupActivity(MoreSetSendActivity.class);
        TestApp.until(() -> "21:05".equals(text(fresh, R.id.tvStartTime)));
        assertFalse(((ToggleButton) fresh.findViewById(R.id.send_leave)).isChecked());
        assertFalse(((ToggleButton) fresh.findViewById(R.id.send_overtime)).isChecked());
        assertTrue(((ToggleButton) fresh.findViewById(R.id.nodisturb)).isChecked());

        // a second visit shows what this phone saved, without asking the server again
        saved.put("is_overtime", "1");
        MoreSetSendActivity again = Robolectric.setupActivity(MoreSetSendActivity.class);
        assertFalse(((ToggleButton) again.findViewById(R.id.send_overtime)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.send_leave)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.nodisturb)).isChecked());
        assertEquals("21:05", text(again, R.id.tvStartTime));
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackIsRefused() throws Exception {
        IndexActivity index = more("13800000001");
        MoreFeedbackActivity feedback = open(index, R.id.feedback);
        // Empty text is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("所填的内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // a refused send, then the text mended and sent again: the server gets the new text alone
        OperateInfo.setUser_id(context, "99");
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加统计");
        feedback.findViewById(R.id.feedback_send).performClick();
        TestApp.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Back to user 1 with new text: the send succeeds, the screen closes, and the server holds
        // one feedback row with only the new text.
        OperateInfo.setUser_id(context, "1");
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加加班统计");
        feedback.findViewById(R.id.feedback_send).performClick();
        TestApp.until(feedback::isFinishing);
        assertEquals("提交成功！谢谢您的宝贵建议，我们将及时改正！", ShadowToast.getTextOfLatestToast());
        JSONArray rows = Backend.db.getJSONArray("feedback");
        assertEquals(1, rows.length());
        assertEquals("1", rows.getJSONObject(0).getString("user_id"));
        assertEquals("希望增加加班统计", rows.getJSONObject(0).getString("content"));
    }

    @Test
    public void aboutUsShowsTheServersTextOrItsMessage() throws Exception {
        IndexActivity index = more("13800000001");
        MoreAboutusActivity about = open(index, R.id.aboutus);
        // The about text comes from the server and is shown in full; a successful load shows no
        // toast.
        TestApp.until(() -> text(about, R.id.aboutus_et).contains("手机签到、请假出差加班审批"));
        assertTrue(text(about, R.id.aboutus_et).contains("客服电话：400-800-0000"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An empty about list makes the screen toast that there is no content and leave the text
        // empty.
        Backend.db.put("aboutus", new JSONArray());
        MoreAboutusActivity empty = Robolectric.setupActivity(MoreAboutusActivity.class);
        TestApp.until(() -> "暂无内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(empty, R.id.aboutus_et));
    }

    @Test
    public void shareOpensItsScreenAndTheWeChatCallbackIsRegistered() throws Exception {
        IndexActivity index = more("13800000001");
        // The share row opens the share screen.
        assertTrue(open(index, R.id.share) instanceof MoreShareActivity);
        // The share callback activity must be declared in the manifest; getActivityInfo throws for
        // an undeclared component, which fails the test before the assertion.
        assertNotEquals(null, context.getPackageManager().getActivityInfo(new ComponentName(context, WXEntryActivity.class), 0));
    }
}
