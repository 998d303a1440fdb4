/*
 * Shows a paged list of meetings fetched from the server's meeting/get_meeting_list endpoint with
 * status "4". It loads one page when the screen opens and the next page each time the user pulls
 * up at the end of the list. init builds the shared RequestParams and makes the first getData
 * call. The response handler appends parsed CancelMeeting rows to cancelMeetList, the same list
 * instance the adapter wraps, and then notifies the adapter. The page field is the shared cursor:
 * the refresh listener raises it before each request, and the handler lowers it when a request or
 * server call fails, so the next pull asks for that page again.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.CancelMeetBaseAdapter;
import cn.talletec.attendance.bean.CancelMeeting;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTask;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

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

public class CancelMeetingActivity extends Activity {

    private RelativeLayout btnLeft;
    private TextView tvTitle;
    private LinearLayout ll_nothing;
    private LinkedList<CancelMeeting> cancelMeetList;
    private CancelMeetBaseAdapter cancelMeetBaseAdapter;
    private PullToRefreshSwipeListView pullSwipeListView;
    private SwipeMenuListView swipeMenuListView;
    /**
     * Query parameters reused for every request; the refresh listener replaces its four keys
     * before each call rather than building a new object.
     */
    private RequestParams params;
    /**
     * One-based number of the page most recently requested; it starts at 1 so init fetches the
     * first page.
     */
    private int page = 1;
    private AsyncHttpClient httpClient;
    /**
     * Sent unchanged as the status parameter on every request from this screen.
     */
    private String status = "4";
    private String token;
    /**
     * Registered in init and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private NetBroadcastRecriver netRecriver;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.cancelmeeting_activity);
        ActivityStack.addActivity(this); // 添加Activity到堆栈
        // init starts the first request before the adapter below exists; the handler only reaches
        // the adapter from callbacks posted to the main thread, which run after onCreate has
        // returned.
        init();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hands RESULT_OK and an empty intent to the calling activity's onActivityResult
                // before this screen closes.
                CancelMeetingActivity.this.setResult(RESULT_OK, intent);
                CancelMeetingActivity.this.finish();

            }
        });
        pullSwipeListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // Stamps the pull footer with the current abbreviated date and time as its
                        // last-updated label.
                        String label = DateUtils.formatDateTime(
                                CancelMeetingActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // 请求下一页
                        params.remove("page");
                        // Every key is removed before being added again, so the reused params
                        // object carries one current value per key.
                        params.remove("token");
                        params.remove("status");
                        params.remove("user_id");
                        // Moves to the next page before rebuilding params; after the first load
                        // page is 1, so the first pull-up requests page 2.
                        page++;
                        params.add("page", page + "");
                        params.add("token", token);
                        params.add("status", status);
                        params.add("user_id", OperateInfo
                                .getInfo(getApplicationContext()).get("user_id"));
                        getData();
                    }
                });
        // PULL_FROM_END enables only the pull-up gesture at the end of the list, which is what
        // loads the next page; there is no pull-down refresh.
        pullSwipeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // (false, true) selects only the end loading layout, so these labels change the pull-up
        // footer and not a header.
        pullSwipeListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "加载更多");
        pullSwipeListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "上拉加载");
        swipeMenuListView = pullSwipeListView.getRefreshableView();
        // The adapter wraps the same cancelMeetList that getData fills, so appending rows and
        // notifying is enough to show them; it also gets the list view and the current user's id.
        cancelMeetBaseAdapter = new CancelMeetBaseAdapter(
                CancelMeetingActivity.this, cancelMeetList, swipeMenuListView,
                OperateInfo.getInfo(getApplicationContext()).get(
                        "user_id"));
        swipeMenuListView.setAdapter(cancelMeetBaseAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);// 移除Activity从堆栈中
        // Pairs with registerReceiver in init; without it the receiver would stay registered after
        // this activity is gone.
        unregisterReceiver(netRecriver);
    }

    private void init() {
        // Resets the static meeting_cancelCircle field of JpushApplication to 0 each time this
        // screen is created.
        JpushApplication.meeting_cancelCircle = 0;
        // 监听网络状态
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the platform connectivity-change broadcast with a receiver built around this
        // activity.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netRecriver = new NetBroadcastRecriver(this);
        registerReceiver(netRecriver, intentFilter);
        ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("取消");
        pullSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.lvcancelmeeting);
        // The token is read once here and reused for every later page request.
        token = OperateInfo.getInfo(this).get("token");
        cancelMeetList = new LinkedList<CancelMeeting>();
        httpClient = new AsyncHttpClient();
        params = new RequestParams();
        // These first params describe page 1, which the getData call at the end of init sends.
        params.add("page", page + "");
        params.add("token", token);
        params.add("status", status);
        params.add("user_id", OperateInfo.getInfo(
                getApplicationContext()).get("user_id"));

        getData();
    }

    private void getData() {
        // Sends an asynchronous GET with the current params; results are appended and never
        // replace earlier pages, so the list grows page by page.
        httpClient.get(Constants.URL + "meeting/get_meeting_list",
                params, new JsonHttpResponseHandler() {
                    // One loading dialog per request: created in onStart and dismissed in
                    // onFinish, which the client calls after onSuccess or onFailure.
                    Dialog dialog;

                    @Override
                    public void onStart() {
                        dialog = CreateDialog.createLoadingDialog(
                                CancelMeetingActivity.this, R.string.loading);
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
                            // A status of "ok" appends the rows; "tokenerror" relaunches the app;
                            // any other status shows the server's msg text and rolls page back by
                            // one.
                            if (response.getString("status").equals("ok")) {
                                if (response.getJSONArray("rows").length() != 0) {
                                    JSONArray jsonArray = response
                                            .getJSONArray("rows");
                                    // Each row needs address, theme, start, end, id and user_id as
                                    // strings; getString throws JSONException for a missing key,
                                    // which the catch below only logs, so the rest of that page is
                                    // skipped.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CancelMeeting cancelMeeting = new CancelMeeting();
                                        cancelMeeting.setAddress(jsonArray
                                                .optJSONObject(i).getString(
                                                        "address"));
                                        cancelMeeting.setTheme(jsonArray
                                                .optJSONObject(i).getString(
                                                        "theme"));
                                        cancelMeeting.setStart(jsonArray
                                                .optJSONObject(i).getString(
                                                        "start"));
                                        cancelMeeting.setEnd(jsonArray
                                                .optJSONObject(i).getString(
                                                        "end"));
                                        cancelMeeting.setId(jsonArray
                                                .optJSONObject(i).getString("id"));
                                        cancelMeeting.setUser_id(jsonArray
                                                .optJSONObject(i).getString(
                                                        "user_id"));
                                        cancelMeetList.add(cancelMeeting);
                                    }
                                    // Notifying once after the whole page is added redraws the
                                    // list a single time, then the footer's refreshing state is
                                    // closed.
                                    cancelMeetBaseAdapter
                                            .notifyDataSetChanged();
                                    pullSwipeListView
                                            .getLoadingLayoutProxy(false, true)
                                            .setRefreshingLabel("正在加载");
                                    // 加载完成调用
                                    pullSwipeListView.onRefreshComplete();
                                } else {
                                    // Empty rows on page 1 means there are no meetings at all, so
                                    // an empty-state view is shown; on later pages it means the
                                    // previous page was the last.
                                    if (page == 1) {
                                        View view = getLayoutInflater()
                                                .inflate(
                                                        R.layout.empty_activity,
                                                        null);
                                        pullSwipeListView.setEmptyView(view);
                                    }
                                    pullSwipeListView
                                            .getLoadingLayoutProxy(false, true)
                                            .setRefreshingLabel("没有更多选项");
                                    // After setting a no-more-items refreshing label, the footer
                                    // is handed to GetDataTask instead of calling
                                    // onRefreshComplete here.
                                    new GetDataTask(pullSwipeListView)
                                            .execute();
                                }
                            } else if (response.getString("status").equals(
                                    "tokenerror")) {
                                // The refreshing state is closed before the toast and the relaunch
                                // through SelfStart.
                                pullSwipeListView.onRefreshComplete();
                                Toast.makeText(CancelMeetingActivity.this,
                                        "身份验证失败，软件即将重现打开！",
                                        Toast.LENGTH_SHORT).show();
                                new SelfStart(getApplicationContext())
                                        .StartApp();
                            } else {
                                // Undoes the listener's increment; a failed request for page 3
                                // leaves page at 2, so the next pull asks for page 3 again.
                                page--;
                                Toast.makeText(getApplicationContext(),
                                        response.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                pullSwipeListView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // Network or HTTP failures roll page back the same way and close the
                        // footer's refreshing state.
                        page--;
                        pullSwipeListView.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), "服务器异常!",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                });

    }

}
