/*
 * Shows one leave request and lets its assigned approver pass or reject it. init reads the status,
 * name, department and id from the launching intent, registers a network receiver and calls
 * getData. getData fetches the details from Leave/get_leave_detail and passes them to the handler
 * in a Message, which fills the views from a Bundle. It also stores user_id and approver_id in
 * fields. The pass and reject buttons compare approver_id with the logged-in user before calling
 * doPost, which sends Leave/change_leave_status. One RequestParams object is shared by both
 * requests, so entries added in init and getData travel with the status change as well.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalLeaveAnotherDetailActivity extends Activity {
    private TextView tvTitle, tvLeaveName, tvLeaveDepartment,
            tvLeaveType, etReason, etleaveStart, etleaveEnd,
            etDay, etHour, tvLeaveDate;
    private Button btnPass, btnCancel;
    private RelativeLayout btnLeft;
    private String id, user_id, approver_id, token;
    private LinearLayout ll_button;
    private AsyncHttpClient httpClient;
    private RequestParams params;
    private NetBroadcastRecriver netRecriver;

    /**
     * Code 478 is the only one acted on; getData sends it with the keys type, remark, start, end,
     * d, h and day, and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 478:
                    tvLeaveType.setText(msg.getData().getString("type"));
                    etReason.setText(msg.getData().getString("remark"));
                    etleaveStart.setText(msg.getData().getString("start"));
                    etleaveEnd.setText(msg.getData().getString("end"));
                    etDay.setText(msg.getData().getString("d"));
                    etHour.setText(msg.getData().getString("h"));
                    tvLeaveDate.setText(msg.getData().getString("day"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes both registrations made during creation: the ActivityStack entry from onCreate
        // and the network receiver from init.
        super.onDestroy();
        ActivityStack.removeActivity(this);
        unregisterReceiver(netRecriver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.approval_leave_detail_activity);
        init();
        // Adds this screen to ActivityStack after init; onDestroy removes it again.
        ActivityStack.addActivity(this);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ApprovalLeaveAnotherDetailActivity.this.finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userid = OperateInfo
                        .getInfo(getApplicationContext()).get("user_id");
                // approver_id is set only once getData succeeds, so a tap before the details
                // arrive, or a tap by any user other than the approver, gets the no-permission
                // toast instead of a request.
                if (approver_id != null && approver_id.equals(userid)) {
                    // The reject button sends status 3, and the pass button below sends 2.
                    params.add("status", "3");
                    doPost();
                } else {
                    Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
                            Toast.LENGTH_SHORT).show();
                }
                // finish runs on both branches, right after doPost starts its request, so the
                // screen closes without waiting for the reply; the toasts in doPost use the
                // application context rather than this activity.
                finish();
            }
        });
        btnPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userid = OperateInfo
                        .getInfo(getApplicationContext()).get("user_id");
                if (approver_id != null && approver_id.equals(userid)) {
                    params.add("status", "2");
                    doPost();
                } else {
                    Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!",
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up the views, and it ends by calling getData,
     * so every field the request callbacks touch is set first.
     */
    private void init() {
        // 动态注册广播接收器（接收网络监听信息）
        netRecriver = new NetBroadcastRecriver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册自定义广播接收器
        registerReceiver(netRecriver, intentFilter);
        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        tvLeaveDepartment = (TextView) findViewById(R.id.tvLeaveDepartment);
        tvLeaveDate = (TextView) findViewById(R.id.tvLeaveDate);
        tvLeaveName = (TextView) findViewById(R.id.tvLeaveName);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnPass = (Button) findViewById(R.id.btnPass);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
        etReason = (TextView) findViewById(R.id.etReason);
        etleaveStart = (TextView) findViewById(R.id.etleaveStart);
        etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
        etDay = (TextView) findViewById(R.id.etDay);
        etHour = (TextView) findViewById(R.id.etHour);
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        httpClient = new AsyncHttpClient();
        params = new RequestParams();
        token = OperateInfo.getInfo(this).get("token");
        Intent intent = getIntent();
        String status = intent.getStringExtra("status");
        // Only status 1 keeps the button bar; 2 and 4 get their own titles, and every other value
        // is titled as rejected; all three of these cases hide ll_button, so no decision can be
        // sent.
        if (status.equals("1")) {
            tvTitle.setText("待审批");
        } else if (status.equals("2")) {
            tvTitle.setText("通过");
            ll_button.setVisibility(View.GONE);
        } else if (status.equals("4")) {
            tvTitle.setText("已撤销");
            ll_button.setVisibility(View.GONE);
        } else {
            tvTitle.setText("驳回");
            ll_button.setVisibility(View.GONE);
        }
        tvLeaveName.setText(intent.getStringExtra("user_name"));
        tvLeaveDepartment.setText(intent.getStringExtra("department"));
        id = intent.getStringExtra("id");
        // These go into the shared params, so they are sent with getData and again with doPost.
        params.add("id", id);
        params.add("token", token);

        getData();
    }

    private void getData() {
        String url = Constants.URL + "Leave/get_leave_detail";
        String token = OperateInfo
                .getInfo(getApplicationContext()).get("token");
        params.add("token", token);
        httpClient.get(url, params, new JsonHttpResponseHandler() {
            // The loading dialog is kept in the handler object, so onStart can create it and
            // onFinish can dismiss it.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = CreateDialog.createLoadingDialog(
                        ApprovalLeaveAnotherDetailActivity.this, R.string.loading);
                dialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {

                    // Any status other than ok shows the server's msg text and leaves the detail
                    // views unfilled.
                    if (response.getString("status").equals("ok")) {

                        JSONObject jsonObject = response.getJSONObject("rows");

                        String type, strtype;
                        String remark, day, start, end, d, h;
                        strtype = jsonObject.getString("type");
                        // Codes 1 to 7 map to named leave types; every other value, including
                        // unexpected ones, gets the last label.
                        if (strtype.equals("1")) {
                            type = "事假";
                        } else if (strtype.equals("2")) {
                            type = "病假";
                        } else if (strtype.equals("3")) {
                            type = "婚假";
                        } else if (strtype.equals("4")) {
                            type = "调休";
                        } else if (strtype.equals("5")) {
                            type = "年假";
                        } else if (strtype.equals("6")) {
                            type = "产假";
                        } else if (strtype.equals("7")) {
                            type = "陪产假";
                        } else {
                            type = "丧假";
                        }
                        remark = jsonObject.getString("remark");
                        start = jsonObject.getString("start");
                        end = jsonObject.getString("end");
                        // The raw start and end values pass through TimeFormat.TransformUnixFull
                        // before display, while d, h and day are shown as received.
                        start = TimeFormat.TransformUnixFull(start);
                        end = TimeFormat.TransformUnixFull(end);
                        d = jsonObject.getString("d");
                        h = jsonObject.getString("h");
                        day = jsonObject.getString("day");
                        user_id = jsonObject.getString("user_id");
                        // Stored in fields rather than in the bundle, because only the button
                        // listeners and doPost read them.
                        approver_id = jsonObject.getString("approver_id");
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", type);
                        bundle.putString("remark", remark);
                        bundle.putString("start", start);
                        bundle.putString("end", end);
                        bundle.putString("d", d);
                        bundle.putString("h", h);
                        bundle.putString("day", day);
                        msg.setData(bundle);
                        msg.what = 478;
                        // The views are filled by handleMessage under code 478, not here.
                        handler.sendMessage(msg);
                    } else {
                        Toast.makeText(ApprovalLeaveAnotherDetailActivity.this,
                                response.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    // A missing key or a malformed body is only logged; the views keep whatever
                    // they showed before.
                    e.printStackTrace();
                }

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP errors show a fixed server-error toast; onFinish still dismisses
                // the loading dialog.
                Toast.makeText(ApprovalLeaveAnotherDetailActivity.this, "服务器异常!",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void doPost() {
        // The id is read from the intent again and added to params, which already hold the id
        // added in init.
        String id = getIntent().getStringExtra("id");
        params.add("id", id);
        // user_id comes from the detail response; the approver_id check in the buttons means
        // doPost runs only after getData has succeeded and set it.
        params.add("user_id", user_id);

        // 读取用户信息
        String token = OperateInfo
                .getInfo(getApplicationContext()).get("token");
        params.add("token", token);
        // Sent as an HTTP GET, like getData, so every parameter goes in the query string.
        String url = Constants.URL + "Leave/change_leave_status";
        httpClient.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    if (response.getString("status").equals("ok")) {
                        Toast.makeText(getApplicationContext(),
                                response.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    } else if (response.getString("status").equals("tokenerror")) {
                        // A tokenerror status shows a toast and then calls SelfStart.StartApp with
                        // the application context.
                        Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！",
                                Toast.LENGTH_SHORT).show();
                        new SelfStart(getApplicationContext()).StartApp();
                    } else {
                        // Any other status shows the server's message unchanged.
                        Toast.makeText(getApplicationContext(),
                                response.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // No loading dialog is shown for this request, so a failure shows only this toast.
                Toast.makeText(getApplicationContext(), "服务器异常!",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
