/*
 * Shows a paged list of the current user's overtime records requested with status "3", loaded from
 * the overtime list endpoint into a pull-up-to-load-more list titled 驳回. onCreate inflates the
 * layout, calls init and wires the listeners; init registers a connectivity receiver, builds the
 * shared RequestParams and fires the first getData. Each pull from the bottom adjusts the page in
 * those params and calls getData again. The fields page and count carry paging state between the
 * refresh listener and the response handler, and count decides whether the next pull re-requests
 * the same page or moves on.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.MyAdapter;
import cn.talletec.attendance.bean.MyListItem;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverTimeRejectActivity extends Activity {

	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private LinearLayout ll_nothing;
	private PullToRefreshListView pullListView;
	private AsyncHttpClient httpClient ;
	private RequestParams params ;
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	private NetBroadcastRecriver netRecriver;
	/**
	 * Read once in init and re-added to params on every pull.
	 */
	private String token;
    /**
     * One-based server page number; it only grows after a page came back with at least 20 rows.
     */
    private int page = 1;
    /**
     * Rows appended by the last non-empty response; reset to 0 on every pull and left unchanged by
     * an empty response.
     */
    private int count = 0;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(OverTimeRejectActivity.this);
		unregisterReceiver(netRecriver);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetScreenOrient setScreen=new SetScreenOrient(OverTimeRejectActivity.this);
		setScreen.setVerticalScreen();// 设置竖屏
		
		// Must run before init, whose findViewById calls need this layout inflated.
		setContentView(R.layout.overtime_reject_activity);
		init();
		ActivityStack.addActivity(OverTimeRejectActivity.this);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an intent carrying only an action string, then closes
				// this screen.
				Intent intent = new Intent("com.zhulu.zhikaoqin.activity.kaoqin.LeaveActivity");
				OverTimeRejectActivity.this.setResult(Activity.RESULT_OK, intent);
				OverTimeRejectActivity.this.finish();
			}
		});
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Fewer than 20 rows means the last page was partial, so its rows are dropped and
                // the same page is fetched again, picking up rows added since without duplicates.
                // Example: page 1 gave 7 rows, so those 7 are removed, page stays 1 and the reload
                // appends up to 20. After an empty response count is 0, so nothing is removed and
                // the same page is retried.
                if (count < 20) {
                	for (int i = 0; i < count;i++) {
						myList.remove(myList.size() - 1);
					}
					count = 0;
					myAdapter.notifyDataSetChanged();
                	// page and token are removed before being re-added, so the request carries one
                	// value for each.
                	params.remove("page");
                	params.remove("token");
                	params.add("page", page+"");
        			params.add("token", token);
        			getData();
				}else{
                	// A full page of 20 is kept and the next page is requested, e.g. page 1
                	// becomes 2.
                	count = 0;
                	params.remove("page");
                	params.remove("token");
                	page = page + 1;
                	params.add("page", page+"");
        			params.add("token", token);
                	getData();
                }
            }
        });
		// Only a pull from the bottom triggers onRefresh, so it acts as load-more rather than
		// reload.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter shares myList, so rows added or removed there show after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(OverTimeRejectActivity.this, myList, pullListView,3,33,"3");
		pullListView.setAdapter(myAdapter);
	}
	
	/**
	 * Runs once from onCreate. It clears JpushApplication.overtimeCircle_fail, registers the
	 * receiver for connectivity changes, looks up the views, reads the stored token and starts the
	 * request for page 1.
	 */
	private void init() {
		JpushApplication.overtimeCircle_fail = 0;
		netRecriver = new NetBroadcastRecriver(OverTimeRejectActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, filter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("驳回");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		token = OperateInfo.getInfo(OverTimeRejectActivity.this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page+"");
		params.add("token", token);
		getData();
	}
	
	/**
	 * Sends one GET with the shared params plus user_id and status "3". The handler appends to
	 * myList, so a caller that wants a page replaced must trim the list first, as onRefresh does.
	 */
	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("user_id", user_id);
		params.add("status", "3");
		
		httpClient.get(Constants.URL + "overtime/get_overtime_list",params,
				new JsonHttpResponseHandler() {
			// Each request gets a new handler, so this dialog belongs to one request: it is
			// created in onStart and dismissed in onFinish.
			Dialog dialog;
					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(OverTimeRejectActivity.this,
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
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray array = response.getJSONArray("rows");
									// Rebuilt from 0 so it ends equal to the rows appended, e.g.
									// 20 for a full page.
									count = 0;
									for (int i = 0; i < array.length(); i++) {
										count = count + 1;
										MyListItem item = new MyListItem();
										String type = array.optJSONObject(i).getString("type");
										// Type codes "1", "2" and "3" get their labels; any other
										// value shows 其他.
										if (type.equals("1")) {
											item.setType("双休日加班");
										} else if (type.equals("2")) {
											item.setType("工作日加班");
										} else if (type.equals("3")) {
											item.setType("法定节日加班");
										} else {
											item.setType("其他");
										}
										item.setId(array.optJSONObject(i).getString("id"));
										item.setDay(array.optJSONObject(i).getString("day"));
										// Times come from TimeFormat.TransformUnixFull, and only
										// characters 5 through 15 of its result are kept.
										item.setStart(TimeFormat.TransformUnixFull(array.optJSONObject(i).getString("start")).substring(5, 16));// 开始时间
										item.setEnd(TimeFormat.TransformUnixFull(array.optJSONObject(i).getString("end")).substring(5, 16));// 结束时间
										item.setRemark(array.optJSONObject(i).getString("remark"));
										myList.add(item);
									}
									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else{
									 // An empty first page means there are no records, so the
									 // empty layout is shown; on later pages it only means the end
									 // was reached.
									 if (page == 1) {
										 View emptyView = getLayoutInflater().inflate(R.layout.empty_activity, null); 
										 pullListView.setEmptyView(emptyView);
									}
									// 没有更多数据时被执行
									pullListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("没有更多数据");
									new GetDataTaskNew(pullListView).execute();
								}
							}else if (response.getString("status").equals("tokenerror")) {
								Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
								new SelfStart(getApplicationContext()).StartApp();
							} else {
								// Any other status shows the server's msg text and ends the
								// refresh indicator.
								Toast.makeText(getApplicationContext(),response.getString("msg"), Toast.LENGTH_SHORT).show();
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// On an HTTP or network failure the refresh indicator is stopped so the
						// list can be pulled again, and a generic error is shown.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!",Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
