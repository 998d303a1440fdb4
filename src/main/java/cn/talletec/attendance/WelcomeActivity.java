/*
 * Runs the app's launch screen: it requires a SIM card, starts periodic location updates, checks
 * the server for a newer app version, and then either signs the user in automatically or sends
 * them to login. A background thread does the version check and reports back through message codes
 * to the main-thread handler, which either shows the update dialog or calls Start. Start and the
 * HTTP callbacks chain login, token saving, company lookup and user-id saving, each step building
 * the shared params field just before the request that sends it. Failures along that chain fall
 * back to LoginActivity. The update path downloads the new archive, checks its signature and hands
 * it to the installer.
 */
package cn.talletec.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.activity.login.LoginActivity;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.bean.Departmet;
import cn.talletec.attendance.bean.UpdataInfo;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.GetUnId;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SetScreenOrient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

    /**
     * Session values loaded from OperateInfo in Start; "userState" and "phoneNumber" are looked up
     * here.
     */
    private HashMap<String, String> infoHM;
    /**
     * Query parameters for the next AsyncHttpClient request. Start and saveData replace it right
     * before getData or getCompanyData send it, so each request must be built immediately before
     * it is issued.
     */
    private RequestParams params;
    private String userState;
    private String telePhone;
    /**
     * Downloaded archive, written by the download thread and read by installApk.
     */
    private File file;
    private AlertDialog alertDialog;
    /**
     * Upgrade notes parsed from the version response in getData(); showUpdataDialog numbers them
     * into the description text.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Offered version, size, download URL and forced flag. getData() fills it before posting
     * UPDATA_CLIENT, and the dialog and the download thread read it afterwards.
     */
    private UpdataInfo info = new UpdataInfo();
    /**
     * Message codes for handler; the literal 101 used below also continues startup.
     */
    private final int UPDATA_CLIENT = 0;
    private final int GET_UNDATAINFO_ERROR = 1;
    private final int DOWN_ERROR = 2;
    /**
     * Created at the end of onCreate's SIM branch. Its first use is in Start, which only runs from
     * handler messages or dialog clicks on the main thread, so always after onCreate has returned.
     */
    private AsyncHttpClient httpClient;
    private NetBroadcastRecriver netReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置竖屏
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.welcome_activity);
        // Registered so that the no-SIM path's ActivityStack.finishAll can close this screen;
        // onDestroy removes it again.
        ActivityStack.addActivity(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiver = new NetBroadcastRecriver(this);
        registerReceiver(netReceiver, intentFilter);
        /**
         * 获取sim卡状态,无sim卡无法建立连接
         */
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        // Without a SIM the app shows a toast and, after two seconds on a separate thread,
        // finishes every activity in ActivityStack; no location client or version check is
        // started.
        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            Toast.makeText(getApplicationContext(), "请插入sim卡", Toast.LENGTH_SHORT).show();
            new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                        ActivityStack.finishAll();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

				;
            }.start();
        } else {
            mLocClient = new LocationClient(this.getApplicationContext());
            mLocClient.registerLocationListener(myListener); //注册监听函数  
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//打开gps  
            option.setCoorType("bd09ll");     //设置坐标类型  
            // Requests a fix roughly every 1000 ms; each result goes to MyLocationListener until
            // onDestroy stops the client.
            option.setScanSpan(1000);
            option.setIgnoreKillProcess(false);
            option.setAddrType("all");
            mLocClient.setLocOption(option);
            //启动定位  
            mLocClient.start();
            // The version check uses a blocking HttpURLConnection, so it runs off the main thread
            // after a 200 ms pause; its result comes back through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        getData();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            httpClient = new AsyncHttpClient();
        }
    }

    /**
     * Id is the device identifier from GetUnId. A stored userState of "1" triggers automatic login
     * through Login/login with the stored phone number and token; any other value opens
     * LoginActivity and closes this screen.
     */
    private void Start(String Id) {
        //获取信息
        infoHM = OperateInfo.getInfo(getApplicationContext());
        userState = infoHM.get("userState");
        if (userState.equals("1")) {
            // params is rebuilt here because getData sends whatever the field holds at call time.
            params = new RequestParams();
            params.add("telephone", infoHM.get("phoneNumber"));
            params.add("device_type", "1");
            params.add("device_md5", Id);
            params.add("login_type", "1");
            params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
            getData("Login/login", infoHM.get("phoneNumber"), userState);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends params to the given endpoint. A status of "ok" hands rows.token and the phone number
     * to saveData; any other status, or an HTTP failure, shows a toast and falls back to login().
     */
    private void getData(String api, final String phoneNumber, String userState) {
        httpClient.get(Constants.URL + api, params, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        String Token = response.getJSONObject("rows").getString("token");
                        saveData(Token, phoneNumber);
                    } else if (response.getString("status").equals("tokenerror")) {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        login();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        login();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
                login();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

	/*保存token信息*/

    /**
     * @param Token 最新获得的token
     */
    protected void saveData(String Token, String phoneNumber) {
        // Stores "1", the new token and the phone number. On success the phone number is read back
        // from storage and, together with the stored token, builds the company request.
        Boolean isSave = OperateInfo.setInfo(getApplicationContext(), "1", Token, phoneNumber);
        if (isSave) {
            telePhone = OperateInfo.getInfo(getApplicationContext()).get("phoneNumber");
            //获取公司信息
            params = new RequestParams();
            params.add("phone", telePhone);
            params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
            getCompanyData(telePhone);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "保存数据失败，请重新登陆！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the companies for the phone in params. Two or more rows send the user to
     * SelectCompanyActivity. With one row, that row supplies the department kept in DepartmentList
     * and the ids passed to saveUserId.
     */
    private void getCompanyData(String telePhone) {

        httpClient.get(Constants.URL + "Company/index", params, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        JSONArray jsonArray = response.getJSONArray("rows");
                        if (jsonArray.length() >= 2) {
                            Intent intent = new Intent(getApplicationContext(), SelectCompanyActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // An empty rows array makes getJSONObject(0) throw JSONException,
                            // which the catch below turns into login().
                            JSONObject JsonObject = jsonArray.getJSONObject(0);
                            String user_id = JsonObject.getString("user_id");
                            String company = JsonObject.getString("company");
                            String company_id = JsonObject.getString("company_id");
                            String is_approver = JsonObject.getString("is_approver");
                            Departmet departmet = new Departmet();
                            departmet.setDepartment_id(JsonObject.getString("department_id"));
                            departmet.setDepartment_name(JsonObject.getString("department_name"));
                            DepartmentList.setDepartmet(departmet);
                            saveUserId(user_id, company, company_id, is_approver);
                        }
                    } else if (response.getString("status").equals("tokenerror")) {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        login();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        login();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    login();
                }

                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), "登陆失败，请重新登录", Toast.LENGTH_SHORT).show();
                login();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Shared fallback for the failures in the login chain: opens LoginActivity and closes this
     * screen.
     */
    protected void login() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }

	/*保存user_id*/

    /**
     * @param user_id user_id
     */
    @SuppressLint("NewApi")
    protected void saveUserId(String user_id, String company, String company_id, String is_approver) {
        // user_id, company_id and is_approver must each be non-null, non-empty and not the literal
        // text "null"; company is stored without this check.
        if (user_id == null || user_id.isEmpty() || user_id.equals("null") || company_id == null || company_id.isEmpty() || company_id.equals("null") || is_approver == null || is_approver.isEmpty() || is_approver.equals("null")) {
            Toast.makeText(getApplicationContext(), "保存数据失败，请重新登陆！", Toast.LENGTH_SHORT).show();
            login();
        } else {
            // Registers user_id as this device's push alias; the callback ignores the result, so
            // the flow continues whatever it reports.
            JPushInterface.setAlias(getApplicationContext(), user_id, new TagAliasCallback() {

                /*设置极光推送别名回调*/
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {

                }
            });
            // The four writes are joined with &&, so the first one that returns false skips the
            // rest and leads to login(); IndexActivity opens only when all four succeed.
            if (OperateInfo.setUser_id(getApplicationContext(), user_id) && OperateInfo.setCompany(getApplicationContext(), company) && OperateInfo.setCompany_id(getApplicationContext(), company_id) && OperateInfo.setIs_approver(getApplicationContext(), is_approver)) {
                Intent intent = new Intent();
                intent.setClass(this, IndexActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "保存数据失败，请重新登陆！", Toast.LENGTH_SHORT).show();
                login();
            }
        }
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 无sim卡时定位客户端未创建
        if (mLocClient != null) {
            mLocClient.stop();
        }
        ActivityStack.removeActivity(this);
        // Balances the registerReceiver call that onCreate makes on both SIM branches.
        unregisterReceiver(netReceiver);
    }


    /**
     * Runs on the background thread started in onCreate. It reads the Appinfo/get_version response
     * into a string, parses it as JSON, and fills list and info from rows. It then posts one
     * message to handler: UPDATA_CLIENT when an update should be offered, 101 to continue startup,
     * or GET_UNDATAINFO_ERROR when anything throws.
     */
    public void getData() {
        try {
            URL url = new URL(Constants.URL + "Appinfo/get_version");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();
            System.out.println("hfahsfosaifh" + is);
            StringBuffer b = new StringBuffer();
            int ch;
            while (true) {
                ch = is.read();
                if (ch != -1) {
                    b.append((char) ch);
                } else {
                    break;
                }
            }
            JSONObject response = new JSONObject(b.toString());
            System.out.println("sfnafjruagbdf" + b.toString());
            if (response.getString("status").equals("ok")) {
                JSONObject rows = response.getJSONObject("rows");
                JSONArray upgradelist = rows.getJSONArray("upgradelist");
                for (int i = 0; i < upgradelist.length(); i++) {
                    list.add(upgradelist.getString(i));
                }
                info.setIsforced(rows.getString("is_forced"));
                info.setUrl(rows.getString("url"));
                info.setSize(rows.getString("size"));
                // Versions are compared as floats, so "2.1" becomes 2.1f. Text that is not a plain
                // number throws NumberFormatException, and the catch turns it into
                // GET_UNDATAINFO_ERROR.
                float versionNew = Float.parseFloat(rows.getString("version"));
                info.setVersion(rows.getString("version"));
                float versionCurrent = Float.parseFloat(getVersionName());
                System.out.println("ahhsfdihf:" + versionCurrent);
                // Example: a server version of 2.1 against an installed 2.0 skips this branch. If
                // the stored "version" entry also parses to 2.1, the next branch continues
                // startup; otherwise UPDATA_CLIENT shows the dialog. A server version equal to or
                // below the installed one continues startup at once.
                if (versionNew <= versionCurrent) {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 101;
                            handler.sendMessage(message);
                        }
                    };
                    // A zero delay runs the task at once on the Timer's own thread; it only posts
                    // code 101 to handler.
                    timer.schedule(task, 0);
                } else if (versionNew == Float.parseFloat(OperateInfo.getInfo(getApplicationContext()).get("version"))) {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = 101;
                            handler.sendMessage(message);
                        }
                    };
                    timer.schedule(task, 0);
                } else {
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    handler.sendMessage(msg);
                }
            } else {
                // A status other than "ok" skips the update offer and continues startup.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(task, 0);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = GET_UNDATAINFO_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may show dialogs and start requests. Every code except UPDATA_CLIENT ends in Start; the
     * two error codes first show a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    Start(GetUnId.getUnId(getApplicationContext()));
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    Start(GetUnId.getUnId(getApplicationContext()));
                    break;
                case 101:
                    Start(GetUnId.getUnId(getApplicationContext()));
                    break;
            }
        }
    };

    /**
     * Shows a non-cancelable dialog with the custom update layout, sized to 85% of screen width
     * and 63% of height; a 1080 x 1920 display, for example, gives 918 x 1209 pixels after the int
     * casts.
     */
    protected void showUpdataDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        alertDialog.getWindow().setLayout((int) (0.85 * width), (int) (0.63 * height));
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_updata_appinfo);
        final CheckBox cbVersion = (CheckBox) window.findViewById(R.id.cb_version);
        // Only an optional update (is_forced "0") lets the checkbox record a version: ticked saves
        // the offered version, unticked saves the installed one. A forced update makes the
        // checkbox unclickable.
        if (info.getIsforced().equals("0")) {
            cbVersion.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (cbVersion.isChecked()) {
                        OperateInfo.saveVersion(getApplicationContext(), info.getVersion());
                    } else {
                        OperateInfo.saveVersion(getApplicationContext(), getVersionName());
                    }
                }
            });
        } else {
            cbVersion.setClickable(false);
        }
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_top_title);
        tvTitle.setText("发现新版本");
        TextView tvVersion = (TextView) window.findViewById(R.id.tv_versiion);
        tvVersion.setText("最新版本:  v" + info.getVersion());
        TextView tvSize = (TextView) window.findViewById(R.id.tv_size);
        tvSize.setText("新版本大小:  " + info.getSize());
        TextView tv_message = (TextView) window.findViewById(R.id.tv_descripe);
        String descripe = new String();
        // Numbers the notes and puts a newline between them but not after the last; notes ["a",
        // "b"] give "1、a\n2、b".
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                descripe = descripe + String.valueOf(i + 1) + "、" + list.get(i);
            } else {
                descripe = descripe + String.valueOf(i + 1) + "、" + list.get(i) + "\n";
            }
        }
        tv_message.setText("更新内容\n" + "精心优化的版本,快来下载更新使用吧!\n" + descripe);
        Button btnCancel = (Button) window.findViewById(R.id.btn_Cancel);
        Button btnSure = (Button) window.findViewById(R.id.btn_Sure);
        btnSure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                downLoadApk();
            }
        });
        // For an optional update, Cancel continues startup via Start. For a forced one it only
        // shows a toast, and because the dialog cannot be cancelled, Sure is the only button that
        // leaves it.
        if (info.getIsforced().equals("0")) {
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Start(GetUnId.getUnId(getApplicationContext()));
                }
            });
        } else {
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), "建议您更新软件", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a non-cancelable horizontal progress dialog and downloads on a new thread through
     * DownLoadManager, passing it the dialog. An archive that fails hasSameSignature is deleted
     * and reported as DOWN_ERROR, as is any exception; otherwise installApk runs after a
     * one-second pause.
     */
    protected void downLoadApk() {
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新...");
        pd.show();
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        new Thread() {
            public void run() {
                try {
                    file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
                    if (!hasSameSignature(file)) {
                        file.delete();
                        pd.dismiss();
                        Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        return;
                    }
                    sleep(1000);
                    installApk();
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the downloaded file with ACTION_VIEW and the package-archive MIME type in a new task,
     * then ends this app's process right away.
     */
    protected void installApk() {
        Intent intent = new Intent();
        // 执行动作  
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 执行的数据类型  
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivityForResult(intent, 8);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Accepts the archive only when it parses and carries at least one signature. Its package name
     * must match this app's, and its signature array must equal the installed package's, element
     * by element and in order. Failing to look up the installed package returns false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo != null && archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the installed versionName, or "1.0" if the package cannot be found; getData() parses
     * this value and the update checkbox stores it.
     */
    private String getVersionName() {
        String strAppVersion;
        try {
            // 获取当前应用包的版本名
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            strAppVersion = packInfo.versionName;
        } catch (NameNotFoundException e) {
            strAppVersion = "1.0";
            e.printStackTrace();
        }
        return strAppVersion;
    }

    /**
     * Created only in onCreate's SIM branch and stopped in onDestroy.
     */
    public LocationClient mLocClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * From each non-null fix, saves the district and the latitude, longitude and address text
     * through OperateInfo, with the coordinates converted by Double.toString.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                //保存地址
                String district = location.getDistrict();
                OperateInfo.setDistrict(getApplicationContext(), district);
                OperateInfo.setItudeAddress(getApplicationContext(), Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), location.getAddrStr());
            }

        }
    }
}
