/*
 * Shows a paged list of meetings, requested from the server with status "1" for the logged-in
 * user, and loads more rows when the list is pulled up from its end. init reads the user id and
 * token, registers a receiver, builds the shared request parameters and sends the first request;
 * onCreate then builds the adapter over onStartMeetList. The refresh listener, the response
 * handler and the receiver all share page, count, params and onStartMeetList. getData appends each
 * returned row to the list and records how many came back. The refresh listener uses that count to
 * either re-request the same page or move to the next one.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.OnStartMeetBaseAdapter;
import cn.talletec.attendance.bean.OnStartMeeting;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTask;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnStartMeetingActivity extends Activity {

    private LinearLayout ll_nothing;
    private RelativeLayout btnLeft;
    private TextView tvTitle;// 标题
    private AsyncHttpClient httpClient;
    private RequestParams params;
    private SwipeMenuListView swipeMenuListView;
    private OnStartMeetBaseAdapter onStartMeetBaseAdapter;
    private LinkedList<OnStartMeeting> onStartMeetList;
    private PullToRefreshSwipeListView pullSwipeListView;
    /**
     * Page number sent with each request; it starts at 1 and only grows in the refresh listener,
     * or goes back to 1 on a reload broadcast.
     */
    private int page = 1;
    /**
     * Number of rows appended by the last non-empty response, so the refresh listener can drop
     * exactly those rows before it re-requests the same page.
     */
    private int count = 0;
    private String status="1";
    private String token;// token令牌
    private IntentFilter intentFilter;
    private UpShowBroadcastReceive uBroadcastReceive;
    private String user_id;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so the receiver is active only between onCreate and
        // onDestroy.
        unregisterReceiver(uBroadcastReceive);
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();
        // Must run before setContentView; Android rejects window features requested after content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.onstartmeeting_activity);
        ActivityStack.addActivity(this);
        init();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent();
                // Returns RESULT_OK with an empty intent, so the calling activity can react when
                // this screen closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        pullSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Builds an abbreviated date-and-time label for the current moment and shows it as
                // the last-updated text of the loading layout.
                String label = DateUtils.formatDateTime(OnStartMeetingActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // If the last page returned fewer than 10 rows, it is treated as incomplete: its
                // rows are removed and the same page is fetched again, so rows added on the server
                // appear without duplicates. For example, if page 2 returned 4 rows, count is 4,
                // the last 4 items are removed and page 2 is requested again. If the response was
                // empty, count stays 0, nothing is removed and the same page is retried.
                if (count < 10) {
                    for (int i = 0; i < count; i++) {
                        onStartMeetList.remove(onStartMeetList.size() - 1);
                    }
                    onStartMeetBaseAdapter.notifyDataSetChanged();
                    count = 0;
                    // RequestParams.add appends another value for a key rather than replacing it,
                    // so each key is removed first to keep a single value per parameter.
                    params.remove("page");
                    params.remove("token");
                    params.remove("status");
                    params.remove("user_id");
                    params.add("page", page + "");
                    params.add("token", token);
                    params.add("status", status);
                    params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
                    getData();
                } else {
                    params.remove("page");
                    params.remove("token");
                    params.remove("status");
                    params.remove("user_id");
                    // A full page of 10 or more rows means the next request asks for the following
                    // page, and the new rows are appended after the current ones.
                    page = page + 1;
                    count = 0;
                    params.add("page", page + "");
                    params.add("token", token);
                    params.add("status", status);
                    params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
                    getData();
                }
            }
        });
        // Only pulling up from the bottom triggers the refresh listener, so this gesture always
        // means "load more", never "reload from the top".
        pullSwipeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullSwipeListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        pullSwipeListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
        swipeMenuListView = pullSwipeListView.getRefreshableView();
        // The adapter is given the same list that getData appends to, and the handler calls
        // notifyDataSetChanged on it after each change.
        onStartMeetBaseAdapter = new OnStartMeetBaseAdapter(pullSwipeListView, this, onStartMeetList, swipeMenuListView,user_id);
        swipeMenuListView.setAdapter(onStartMeetBaseAdapter);

    }

    private void init() {
        ll_nothing=(LinearLayout)findViewById(R.id.ll_nothing);
        btnLeft=(RelativeLayout)findViewById(R.id.btnLeft);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("未开始");
        pullSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.lvonstartmeet);
        // user_id and token are read once here; the refresh listener and the receiver read user_id
        // from OperateInfo again for each request.
        user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
        token = OperateInfo.getInfo(this).get("token");
        JpushApplication.meetingCircle=0;
        intentFilter = new IntentFilter();
        // A broadcast with this action makes the receiver clear the list and reload from page 1.
        // Connectivity changes are handled in the same receiver.
        intentFilter.addAction("com.zhulu.zhikaoqin.activity.bench.OnStartMeetingActivity");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        uBroadcastReceive = new UpShowBroadcastReceive();
        registerReceiver(uBroadcastReceive, intentFilter);
        onStartMeetList = new LinkedList<OnStartMeeting>();
        httpClient = new AsyncHttpClient();
        params = new RequestParams();
        params.add("page", page + "");
        params.add("token", token);
        params.add("status", status);
        params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
        // Sends the first request for page 1 during onCreate, before the adapter has been created
        // at the end of onCreate.
        getData();
    }

    /**
     * 网络连接数据
     */
    private void getData() {
        // Each call sends the current shared params. Responses are handled as follows: rows are
        // appended, an empty result ends paging, a token error restarts the app, and other
        // statuses show the server's message.
        httpClient.get(Constants.URL + "meeting/get_meeting_list", params, new JsonHttpResponseHandler() {
            // Created in onStart and dismissed in onFinish, which runs after either onSuccess or
            // onFailure.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = CreateDialog.createLoadingDialog(OnStartMeetingActivity.this, R.string.loading);
                dialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getString throws JSONException when a key is missing. The catch below then
                    // skips the rest of the handling, including onRefreshComplete, and rows parsed
                    // before the bad one stay in the list.
                    if (response.getString("status").equals("ok")) {
                        if (response.getJSONArray("rows").length() != 0) {
                            JSONArray jsonArray = response.getJSONArray("rows");
                            // Reset before counting, so count equals the number of rows in this
                            // response. For example, 7 rows leave count at 7.
                            count = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    count++;
                                    OnStartMeeting onStartMeeting = new OnStartMeeting();
                                    onStartMeeting.setId(jsonArray.optJSONObject(i).getString("id"));
                                    onStartMeeting.setAddress(jsonArray.optJSONObject(i).getString("address"));
                                    onStartMeeting.setTheme(jsonArray.optJSONObject(i).getString("theme"));
                                    onStartMeeting.setStart(jsonArray.optJSONObject(i).getString("start"));
                                    onStartMeeting.setEnd(jsonArray.optJSONObject(i).getString("end"));
                                    onStartMeeting.setUser_id(jsonArray.optJSONObject(i).getString("user_id"));
                                    onStartMeetList.add(onStartMeeting);
                                }
                            onStartMeetBaseAdapter.notifyDataSetChanged();
                            pullSwipeListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                            pullSwipeListView.onRefreshComplete();
                        } else {
                            // The empty view is installed only when the first page is empty. On
                            // later pages an empty response just means there are no more rows.
                            if (page == 1) {
                                View view = getLayoutInflater().inflate(R.layout.empty_activity, null);
                                pullSwipeListView.setEmptyView(view);
                            }
                            onStartMeetBaseAdapter.notifyDataSetChanged();
                            pullSwipeListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多选项");
                            new GetDataTask(pullSwipeListView).execute();
                        }
                    } else if (response.getString("status").equals("tokenerror")) {
                        pullSwipeListView.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
                        // After a token error the app is restarted through SelfStart.StartApp
                        // rather than retrying the request.
                        new SelfStart(getApplicationContext()).StartApp();
                    } else {
                        // Any other status shows the server's "msg" text.
                        Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                        pullSwipeListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Ends the pull animation so the list can be pulled again, then shows a
                // server-error toast.
                pullSwipeListView.onRefreshComplete();
                Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


        });
    }


    /**
     * 接收广播信息
     */
    class UpShowBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the custom one is handled as a connectivity change, the only
            // other action in the filter.
            if (intent.getAction().equals("com.zhulu.zhikaoqin.activity.bench.OnStartMeetingActivity")) {
                onStartMeetList.clear();
                onStartMeetBaseAdapter.notifyDataSetChanged();
                count = 0;
                page = 1;
                // A new RequestParams replaces the old one, so no earlier page value survives.
                // With page and count reset, this reload matches the first load made in init.
                params = new RequestParams();
                params.add("page", page + "");
                params.add("token", token);
                params.add("status", status);
                params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
                getData();
            }else {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {

                    //检测提醒
                    SelfDialog alertDialog = new SelfDialog.Builder(OnStartMeetingActivity.this).setTitle("网络提醒").setMessage("网络断开，请退出程序").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        // Finishes every activity held in ActivityStack.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityStack.finishAll();
                        }
                    }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system settings screen so the user can reconnect. The
                            // dialog stays open.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }

                    }).create();
                    int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
                    // Sizes the dialog to 80% of the display width; on a 1080-pixel-wide display
                    // that is 864 pixels, with height wrapping its content.
                    alertDialog.getWindow().setLayout((int) (windowWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                    alertDialog.show();
                }
            }
        }
    }
}
