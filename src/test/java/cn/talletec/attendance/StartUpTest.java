package cn.talletec.attendance;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import backend.Backend;
import cn.talletec.attendance.activity.login.LoginActivity;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.time.OperateInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private JSONObject app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void version() throws Exception {
        TestApp.start();
        app = new JSONObject(Backend.db.getJSONObject("app").toString());
    }

    @After
    public void restore() throws Exception {
        Backend.db.put("app", app);
    }

    private WelcomeActivity newVersion(String version, String forced) throws Exception {
        Backend.db.getJSONObject("app").put("version", version).put("is_forced", forced);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return welcome;
    }

    @Test
    public void launcherWithNoSavedLoginChecksTheVersionAndOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(TestApp.next(welcome) instanceof LoginActivity);
        assertNull("the version check failed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndSkippingItIsRemembered() throws Exception {
        WelcomeActivity welcome = newVersion("1.1", "0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本:  v1.1", ((TextView) dialog.findViewById(R.id.tv_versiion)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_descripe)).getText().toString().contains("1、优化签到定位"));
        dialog.findViewById(R.id.cb_version).performClick();
        assertEquals("1.1", OperateInfo.getInfo(context).get("version"));
        dialog.findViewById(R.id.btn_Cancel).performClick();
        assertTrue(TestApp.next(welcome) instanceof LoginActivity);

        ShadowAlertDialog.reset();
        WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(TestApp.next(again) instanceof LoginActivity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateCanNotBeSkipped() throws Exception {
        WelcomeActivity welcome = newVersion("2.0", "1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.findViewById(R.id.cb_version).isClickable());
        dialog.findViewById(R.id.btn_Cancel).performClick();
        assertEquals("建议您更新软件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Downloads the update whose package the host reads as signed with the given signature. */
    private WelcomeActivity update(Signature signature) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[]{signature};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(
                new File(Environment.getExternalStorageDirectory(), "update.apk").getAbsolutePath(), archive);
        WelcomeActivity welcome = newVersion("1.1", "0");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_Sure).performClick();
        return welcome;
    }

    @Test
    public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        final WelcomeActivity welcome = update(new Signature(new byte[]{1, 2, 3}));
        TestApp.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent install = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Backend.files.get("/download/attendance.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void anUpdateSignedByAnotherKeyIsRefused() throws Exception {
        WelcomeActivity welcome = update(new Signature(new byte[]{9, 9, 9}));
        assertTrue(TestApp.next(welcome) instanceof LoginActivity);
        assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithTheTextedCodeSavesTheTokenAndOpensTheMainScreen() throws Exception {
        assertTrue(TestApp.login("13800000001") instanceof IndexActivity);
        HashMap<String, String> info = OperateInfo.getInfo(context);
        assertEquals("1", info.get("userState"));
        assertEquals("1", info.get("user_id"));
        assertEquals("1", info.get("company_id"));
        assertEquals("13800000001", Backend.phone(info));
    }

    @Test
    public void loginIsRefusedForAWrongNumberOrCode() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.callnumber_edit)).setText("12345");
        login.findViewById(R.id.verity_btn).performClick();
        assertEquals("手机号码错误，请重新输入！", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.callnumber_edit)).setText("13800000003");
        ((EditText) login.findViewById(R.id.verity_edit)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        TestApp.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyCompanyAnswerLetsTheUserLogInAgain() throws Exception {
        JSONObject wang = Backend.db.getJSONArray("staff").getJSONObject(2);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Button button = (Button) login.findViewById(R.id.login_btn);
        try {
            Backend.sms.remove("13800000003");
            ((EditText) login.findViewById(R.id.callnumber_edit)).setText("13800000003");
            login.findViewById(R.id.verity_btn).performClick();
            TestApp.until(() -> Backend.sms.containsKey("13800000003"));
            ((EditText) login.findViewById(R.id.verity_edit)).setText(Backend.sms.get("13800000003"));
            login.findViewById(R.id.login_btn).performClick();
            assertEquals("正在登录中...", button.getText().toString());
            while (Backend.sms.containsKey("13800000003")) { // logged in: the phone leaves the company before the query
                Thread.sleep(10);
            }
            wang.put("phone", "13800000099");
            TestApp.until(button::isClickable);
            assertEquals("登 录", button.getText().toString());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            wang.put("phone", "13800000003");
        }
    }

    @Test
    public void aSavedLoginLogsInAtStartAndARefusedOneFallsBackToLogin() throws Exception {
        TestApp.login("13800000001");
        assertTrue(TestApp.next(Robolectric.setupActivity(WelcomeActivity.class)) instanceof IndexActivity);

        OperateInfo.setInfo(context, "1", "not-a-token", "13800000001");
        assertTrue(TestApp.next(Robolectric.setupActivity(WelcomeActivity.class)) instanceof LoginActivity);
    }

    @Test
    public void twoCompaniesAreChosenFromAndTheChoiceIsSaved() throws Exception {
        SelectCompanyActivity select = TestApp.login("13800000002");
        final ListView list = (ListView) select.findViewById(R.id.selectcompany_list);
        TestApp.until(() -> list.getAdapter().getCount() == 2);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a device with wifi only
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        assertEquals("华东贸易有限公司", ((TextView) list.getChildAt(1).findViewById(R.id.tv_selected_name)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertTrue(TestApp.next(select) instanceof IndexActivity);
        HashMap<String, String> info = OperateInfo.getInfo(context);
        assertEquals("5", info.get("user_id"));
        assertEquals("2", info.get("company_id"));
        assertEquals("华东贸易有限公司", info.get("company"));
        assertEquals("21", DepartmentList.departmets.get(0).getDepartment_id());
    }

    @Test
    public void theMainScreenSwitchesTabsWithTheirIconsAndColours() throws Exception {
        IndexActivity index = TestApp.login("13800000001");
        TextView kaoqin = (TextView) index.findViewById(R.id.kaoqin_text);
        TextView bench = (TextView) index.findViewById(R.id.bench_text);
        assertNotEquals(kaoqin.getCurrentTextColor(), bench.getCurrentTextColor());
        int selected = kaoqin.getCurrentTextColor();
        Dialog loaded = ShadowDialog.getLatestDialog();
        index.findViewById(R.id.bench_button).performClick();
        // the workbench loads its notices and meetings: its answer must not reach the next test
        TestApp.until(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(selected, bench.getCurrentTextColor());
        assertNotEquals(selected, kaoqin.getCurrentTextColor());
        assertEquals(R.drawable.benchcheck1, shadowOf(((ImageView) index.findViewById(R.id.bench_image)).getDrawable()).getCreatedFromResId());
        assertTrue(index.getSupportFragmentManager().getFragments().get(1).isVisible());
        assertFalse(index.getSupportFragmentManager().getFragments().get(0).isVisible());
    }

    @Test
    public void aTokenErrorRestartsTheAppToTheLoginScreen() throws Exception {
        OperateInfo.setInfo(context, "1", "not-a-token", "13800000002");
        SelectCompanyActivity select = Robolectric.setupActivity(SelectCompanyActivity.class);
        TestApp.until(() -> "身份验证失败，软件即将重现打开！".equals(ShadowToast.getTextOfLatestToast()));
        TestApp.until(select::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(TestApp.next(Robolectric.setupActivity(WelcomeActivity.class)) instanceof LoginActivity);
    }

    @Test
    public void lostNetworkOffersToQuitOrOpenTheSettings() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("网络断开，请退出程序", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.tv_suredialog).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(login).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.tv_canceldialog).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void backOnTheMainScreenQuitsOnTheSecondPress() throws Exception {
        IndexActivity index = TestApp.login("13800000001");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Constants.QUIT, ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(index.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
