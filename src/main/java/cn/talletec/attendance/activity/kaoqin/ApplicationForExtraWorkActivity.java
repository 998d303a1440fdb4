/*
 * Lets an employee fill in an overtime request and sends it to the server. onCreate calls init,
 * which finds the views, registers a network-state receiver, builds one department radio button
 * per known department and prefills start and end with the current time and the next hour. The
 * click listeners then fill the type through a list dialog, the times through a date-time picker
 * and the hours as the whole-hour gap between start and end. The type and department_id fields are
 * set by these listeners and read later by doPost. The submit button checks the form before doPost
 * sends it as a GET request.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.DateTimePickDialogUtil;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationForExtraWorkActivity extends Activity {
    private EditText etextraworkType;
    private TextView etextraworkStart;
    private TextView etextraworkEnd;
    private EditText etextraworkHour;
    private EditText etextraworkReason;
    private Button btnextraworkSubmit;
    private TextView tvTitle;
    private RelativeLayout btnLeft;
    private Calendar calendar;
    private RadioGroup rgDepartment;
    /**
     * Holds company_id when there are no departments, otherwise the id of the checked radio
     * button; it stays null until a button is checked.
     */
    private String department_id;
    private LinearLayout ll_department;

    /**
     * Server code for the overtime type, from "1" to "4", set by the type dialog; null until an
     * item is picked.
     */
    private String type;
    private NetBroadcastRecriver netRecriver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);//将Activity从引用列表中移除
        // Pairs with the registerReceiver call in init, which runs on every onCreate.
        unregisterReceiver(netRecriver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();//用于设置竖屏
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appluicationforextrawork_activity);
        // Assigns the view fields, so it has to run before the listeners below are attached to
        // them.
        init();

        ActivityStack.addActivity(this);//将Activity添加到引用列表中
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ApplicationForExtraWorkActivity.this.setResult(RESULT_OK, intent);
                ApplicationForExtraWorkActivity.this.finish();
            }
        });

        etextraworkType.setOnClickListener(new OnClickListener() {

            // Kept on this listener so the last choice survives between dialog openings; an index
            // other than 0 to 3 leaves both typeStr and type unchanged.
            String typeStr;

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationForExtraWorkActivity.this);
                builder.setItems(ApplicationForExtraWorkActivity.this.getResources().getStringArray(R.array.OverTimeItemArray),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // List position and server code differ: position 0 sends "2", 1
                                // sends "1", 2 sends "3" and 3 sends "4".
                                switch (which) {
                                    case 0:  //加班类型
                                        typeStr = "工作日加班";
                                        type = "2";
                                        break;
                                    case 1:  //加班类型
                                        typeStr = "双休日加班";
                                        type = "1";
                                        break;
                                    case 2:  //加班类型
                                        typeStr = "法定节日加班";
                                        type = "3";
                                        break;
                                    case 3:  //加班类型
                                        typeStr = "其他";
                                        type = "4";
                                        break;
                                    default:
                                        break;
                                }
                                etextraworkType.setText(typeStr);
                            }
                        });
                builder.show();
            }
        });


        etextraworkStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the field's current text; the start picker gets (start,
                // end) and the end picker the same views in reverse order.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ApplicationForExtraWorkActivity.this, etextraworkStart
                        .getText().toString());
                dateTimePicKDialog.startDateTimePicKDialog(etextraworkStart, etextraworkEnd);
            }
        });

        etextraworkEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ApplicationForExtraWorkActivity.this, etextraworkEnd
                        .getText().toString());
                dateTimePicKDialog.endDateTimePicKDialog(etextraworkEnd, etextraworkStart);
            }
        });

        etextraworkHour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hours are worked out only on tap, treating both values as milliseconds, and
                // integer division truncates: 09:00 to 11:30 is 9,000,000 ms, then 9,000 s, then 2
                // hours; an end before the start gives a negative number.
                Long start = TimeFormat.TransFormLong(etextraworkStart.getText().toString());
                Long end = TimeFormat.TransFormLong(etextraworkEnd.getText().toString());
                etextraworkHour.setText((end - start) / 1000 / 3600 + "");
                String content = (end - start) / 1000 / 3600 + "";
                // Puts the cursor after the generated text so further typing appends to it.
                etextraworkHour.setSelection(content.length());
            }
        });


        btnextraworkSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field must be non-empty, and the hour text must equal the whole-hour gap
                // recomputed here. An hour value typed by hand, or left stale after the times
                // change, fails the check. For example, "3" for 09:00 to 11:30 is refused because
                // the gap gives "2".
                if (etextraworkType.getText().toString().isEmpty()
                        || etextraworkReason.getText().toString().isEmpty()
                        || etextraworkStart.getText().toString().isEmpty()
                        || etextraworkEnd.getText().toString().isEmpty()
                        || etextraworkHour.getText().toString().isEmpty()
                        || !(((TimeFormat.TransFormLong(etextraworkEnd.getText().toString()) -
                        TimeFormat.TransFormLong(etextraworkStart.getText().toString())) / 1000 / 3600 + "")
                        .equals(etextraworkHour.getText().toString()))) {
                    Toast.makeText(getApplicationContext(), "信息不完整，无法提交！", Toast.LENGTH_SHORT).show();
                } else {
                    doPost();
                }
            }
        });
    }

    private void init() {
        //监听网络连接状态的变化
        netRecriver = new NetBroadcastRecriver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加接收网络连接状态改变的广播
        registerReceiver(netRecriver, intentFilter);

        // Snapshot of the current time, used only to prefill the start and end fields.
        calendar = Calendar.getInstance();
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("加班申请");
        etextraworkType = (EditText) findViewById(R.id.etextraworkType);
        etextraworkStart = (TextView) findViewById(R.id.etextraworkStart);
        etextraworkEnd = (TextView) findViewById(R.id.etextraworkEnd);
        etextraworkReason = (EditText) findViewById(R.id.etextraworkReason);
        etextraworkHour = (EditText) findViewById(R.id.etextraworkHour);

        //没有部门时隐藏部门选择并使用公司ID，否则列出部门
        ll_department = (LinearLayout) findViewById(R.id.ll_department);
        rgDepartment = (RadioGroup) findViewById(R.id.rgDepartment);
        if (DepartmentList.departmets.size() == 0) {
            ll_department.setVisibility(View.GONE);
            department_id = OperateInfo.getInfo(getApplicationContext()).get("company_id");
        } else {
            //动态增加RadioButton个数
            for (int i = 0; i < DepartmentList.departmets.size(); i++) {
                RadioButton tempButton = new RadioButton(this);
                tempButton.setText(DepartmentList.departmets.get(i).getDepartment_name());
                // The department id becomes the button's view id, so it must parse as an int, or
                // parseInt throws; the checked-change listener later turns this id back into
                // department_id.
                tempButton.setId(Integer.parseInt(DepartmentList.departmets.get(i).getDepartment_id()));
                rgDepartment.addView(tempButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
        }

        //单选组设置监听服务
        rgDepartment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取选中的状态
                int radioButtonId = group.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton tempButton = (RadioButton) findViewById(radioButtonId);
                department_id = String.valueOf(tempButton.getId());
            }
        });

        btnextraworkSubmit = (Button) findViewById(R.id.btnextraworkSubmit);
        // Calendar.MONTH counts from 0, so 1 is added to pass the calendar month.
        initTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** 初始化时间信息。 */
    private void initTime(int year, int month, int day, int hour, int minute) {
        String date = new TimeFormat().formatDateTime(year, month, day);

        String startHour = new TimeFormat().formatHourTime(hour, minute);
        // The end is one hour after the start on the same date; no rollover is done here, so at
        // 23:xx the hour value 24 is passed on.
        String endHour = new TimeFormat().formatHourTime(hour + 1, minute);
        String startdata = date + " " + startHour;
        String enddata = date + " " + endHour;
        etextraworkStart.setText(startdata);
        etextraworkEnd.setText(enddata);
    }

    /** 通过调用后台接口实现加班申请服务。 */
    public void doPost() {
        String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
        String token = OperateInfo.getInfo(getApplicationContext()).get("token");

        String company_id = OperateInfo.getInfo(getApplicationContext()).get("company_id");
        String remark = etextraworkReason.getText().toString();
        // The fields hold a date plus hour:minute text, as initTime builds it, so ":00" adds the
        // seconds part before sending.
        String start = etextraworkStart.getText().toString() + ":00";
        String end = etextraworkEnd.getText().toString() + ":00";
        String h = etextraworkHour.getText().toString() ;
        String url = Constants.URL + "overtime/add_overtime";

        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams mParams = new RequestParams();
        mParams.add("user_id", user_id);
        mParams.add("token", token);
        mParams.add("type", type);
        mParams.add("remark", remark);
        mParams.add("start", start);
        mParams.add("end", end);
        mParams.add("h", h);
        mParams.add("company_id", company_id);
        mParams.add("department_id", department_id);

        // All values, including the token, go as query parameters of a GET request; the hours are
        // sent as typed, which the submit check has already matched against the times.
        mClient.get(url, mParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Status "ok" shows the server message and closes the screen. "tokenerror"
                    // restarts the app through SelfStart. Any other status shows the server's msg.
                    // A missing key makes getString throw, and the catch below only prints the
                    // trace, so no toast appears.
                    if (response.getString("status").equals("ok")) {
                        String msg = response.getString("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.getString("status").equals("tokenerror")) {
                        Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
                        new SelfStart(getApplicationContext()).StartApp();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Covers network errors and non-success HTTP replies with one generic message.
                Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

}
