/*
 * Shows the detail of one business-trip request and lets its approver pass or reject it. init
 * registers a connectivity receiver, binds the views of the shared leave-detail layout and sets
 * the title from the "status" extra. It then calls getData, whose JSON response is parsed into a
 * Bundle and handed to the handler under code 478 to fill the views. getData also stores user_id
 * and approver_id, which the two buttons need before doPost can send the new status. One
 * RequestParams object is shared, so the id and token added in init travel with both the detail
 * request and the status change.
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

/**
 * 出差审批详情
 */
public class ApprovalBusinessAnotherDetailActivity extends Activity {

    /**
     * The leave-named fields come from the shared leave layout: here tvLeaveType shows the trip
     * address, and the et fields are read-only TextViews.
     */
    private TextView tvType, tvHour, tvLeaveType, tvLeaveDepartment, tvLeaveDate, tvLeaveName, etReason, etleaveStart, etleaveEnd, etDay,tvTitle;
    private Button btnCancel, btnPass;
    private AsyncHttpClient httpClient;
    private RequestParams params;
    private String token;
    private RelativeLayout btnLeft;
    /**
     * user_id and approver_id stay null until the detail response arrives; id is the request id
     * taken from the launching Intent.
     */
    private String user_id, approver_id, id;

    private LinearLayout ll_button;

    private NetBroadcastRecriver netRecriver;//注册监听网络状态的广播
    /**
     * Receives the parsed detail from getData and writes it into the views; 478 is the only code
     * handled, and any other message is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // These keys match the Bundle built in getData's onSuccess: address, remark,
                // formatted start and end, then d and day as the raw strings from the response.
                case 478:
                    tvLeaveType.setText(msg.getData().getString("address"));
                    etReason.setText(msg.getData().getString("remark"));
                    etleaveStart.setText(msg.getData().getString("start"));
                    etleaveEnd.setText(msg.getData().getString("end"));
                    etDay.setText(msg.getData().getString("d"));
                    tvLeaveDate.setText(msg.getData().getString("day"));
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭Activity时在ActivityStack中移除Activity
        ActivityStack.removeActivity(this);
        // Unregisters the receiver registered in init, so each onCreate and onDestroy pair adds
        // and removes exactly one receiver.
        unregisterReceiver(netRecriver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.approval_leave_detail_activity);
        init();
        //将Activity添加到ActivityStack
        ActivityStack.addActivity(this);
        // The back area sets RESULT_OK with an empty Intent, so a caller that started this screen
        // for a result receives RESULT_OK on close.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Reject sends status 3. Permission is granted only when approver_id from the detail
        // response equals the user_id stored by OperateInfo; before the response arrives
        // approver_id is null, so the toast is shown instead.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approver_id != null && approver_id.equals(OperateInfo.getInfo(getApplicationContext()).get("user_id"))) {
                    params.add("status", "3");
                    doPost();
                } else {
                    Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!", Toast.LENGTH_SHORT).show();
                }
                // finish runs right after the check in both branches, so the screen closes while
                // doPost's request is still pending; doPost's toasts use the application context.
                finish();
            }
        });
        // Pass works like reject but sends status 2, the same value init maps to the passed title.
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approver_id != null && approver_id.equals(OperateInfo.getInfo(getApplicationContext()).get("user_id"))) {
                    params.add("status", "2");
                    doPost();
                } else {
                    Toast.makeText(getApplicationContext(), "对不起,您没有审批权限!", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout; it
     * ends by starting the detail request.
     */
    private void init() {
        //实例化注册监听网络状态的广播类，并注册
        netRecriver=new NetBroadcastRecriver(ApprovalBusinessAnotherDetailActivity.this);
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netRecriver,filter);
        ll_button= (LinearLayout) findViewById(R.id.ll_button);
        tvType= (TextView) findViewById(R.id.tvType);
        // The label is set to location and the hours row is hidden, adapting the leave layout to a
        // trip.
        tvType.setText("地点 : ");
        tvHour = (TextView) findViewById(R.id.tvHour);
        tvHour.setVisibility(View.GONE);
        tvLeaveDepartment = (TextView) findViewById(R.id.tvLeaveDepartment);
        tvLeaveDate = (TextView) findViewById(R.id.tvLeaveDate);
        tvLeaveName = (TextView) findViewById(R.id.tvLeaveName);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnPass = (Button) findViewById(R.id.btnPass);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        tvLeaveType = (TextView) findViewById(R.id.tvLeaveType);
        etReason = (TextView) findViewById(R.id.etReason);
        etleaveStart = (TextView) findViewById(R.id.etleaveStart);
        etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
        etDay = (TextView) findViewById(R.id.etDay);
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        httpClient = new AsyncHttpClient();
        params = new RequestParams();
        token = OperateInfo.getInfo(this).get("token");
        final Intent intent = getIntent();
        // Status 1 (pending) keeps the buttons; 2 (passed), 4 (revoked) and any other value
        // (rejected) hide ll_button, so only pending requests can be acted on. The extra must be
        // present, since equals is called on it.
        String status=intent.getStringExtra("status");
        if(status.equals("1")){
            tvTitle.setText("待审批");
        }else  if(status.equals("2")){
            tvTitle.setText("通过");
            ll_button.setVisibility(View.GONE);
        }else  if(status.equals("4")){
            tvTitle.setText("已撤销");
            ll_button.setVisibility(View.GONE);
        }else{
            tvTitle.setText("驳回");
            ll_button.setVisibility(View.GONE);
        }
        // Name and department come from the Intent, not from the detail response.
        tvLeaveName.setText(intent.getStringExtra("user_name"));
        tvLeaveDepartment.setText(intent.getStringExtra("department"));
        id = intent.getStringExtra("id");
        // Nothing in this class clears params, so id and token stay in it for the life of the
        // activity and later requests reuse them.
        params.add("id", id);
        params.add("token", token);
        getData();
    }

    private void getData() {
        // Reads the token from OperateInfo again through the application context; init already
        // added one from the same store.
        params.add("token", OperateInfo.getInfo(
                getApplicationContext()).get("token"));
        httpClient.get(Constants.URL + "trip/get_trip_detail", params,
                new JsonHttpResponseHandler() {
                    // The loading dialog belongs to this request only: it is shown in onStart and
                    // dismissed in onFinish, which runs after both success and failure.
                    private Dialog dialog;

                    @Override
                    public void onStart() {
                        dialog = CreateDialog.createLoadingDialog(
                                ApprovalBusinessAnotherDetailActivity.this,
                                R.string.loading);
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
                            // The server's own "status" field decides the outcome: "ok" carries a
                            // rows object, "tokenerror" means authentication failed, and any other
                            // value carries a msg to show. A missing field throws JSONException,
                            // which is only printed, leaving the views empty.
                            if (response.getString("status").equals("ok")) {
                                JSONObject leaveInfo = response.getJSONObject(
                                        "rows");
                                String address = leaveInfo.getString(
                                        "address");
                                String remark = leaveInfo.getString("remark");
                                // start and end arrive as Unix time strings; TimeFormat formats
                                // each one and only the first 11 characters are kept for display.
                                String start = TimeFormat.TransformUnixFull(leaveInfo.getString("start")).substring(0, 11);
                                String end = TimeFormat.TransformUnixFull(leaveInfo.getString("end")).substring(0, 11);
                                String d = leaveInfo.getString("d");
                                String day = leaveInfo.getString("day");
                                // Saved for the buttons: approver_id is compared with the
                                // logged-in user, and user_id is sent with the status change.
                                user_id = leaveInfo.getString("user_id");
                                approver_id = leaveInfo.getString(
                                        "approver_id");
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("address", address);
                                bundle.putString("remark", remark);
                                bundle.putString("start", start);
                                bundle.putString("end", end);
                                bundle.putString("d", d);
                                bundle.putString("day", day);
                                msg.setData(bundle);
                                msg.what = 478;
                                // The views are updated through the handler rather than directly
                                // in this callback.
                                handler.sendMessage(msg);
                            } else if (response.getString("status").equals("tokenerror")) {
                                Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
                                // After the toast announcing that the app will reopen, SelfStart
                                // is started with the application context.
                                new SelfStart(ApprovalBusinessAnotherDetailActivity.this.getApplicationContext()).StartApp();
                            } else {
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // A failed request only shows a generic server error toast; the fields
                        // keep their layout defaults and approver_id stays null, so both buttons
                        // then refuse.
                        Toast.makeText(ApprovalBusinessAnotherDetailActivity.this, "服务器异常!",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }

    /**
     * Sends the status change for this request using the shared params, which by now hold id,
     * token and the status added by the clicked button.
     */
    private void doPost() {
        // Reads id again from the Intent and adds it, together with the applicant's user_id from
        // getData; if getData never succeeded, user_id is still null here.
        String id = getIntent().getStringExtra("id");
        params.add("id", id);
        params.add("user_id", user_id);
        String url = Constants.URL + "trip/change_trip_status";
        // The change is sent as a GET, with the parameters in the query string.
        httpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // On "ok" the server's msg is shown and the activity is closed; otherwise the
                    // same msg field is shown as the error.
                    if (response.getString("status").equals("ok")) {
                        Toast.makeText(
                                getApplicationContext(),
                                response.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        ApprovalBusinessAnotherDetailActivity.this.finish();
                    } else {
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
                // A network failure only shows a toast; the button handler has already finished
                // the activity.
                Toast.makeText(getApplicationContext(), "服务器异常!",
                        Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
