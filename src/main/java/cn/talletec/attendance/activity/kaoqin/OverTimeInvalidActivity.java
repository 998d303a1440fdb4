/*
 * Shows a paged list of overtime records requested with status "4", loading more rows each time
 * the user pulls up at the bottom. init builds a shared RequestParams with page 1 and the stored
 * token, then calls getData to send a GET through AsyncHttpClient. The JSON handler turns each row
 * into a MyListItem, appends it to myList, which MyAdapter also holds, and notifies the adapter.
 * An empty page shows an empty layout or a no-more-data label. A token error restarts the app, and
 * other failures show a toast and end the pull state.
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

public class OverTimeInvalidActivity extends Activity {
	/**
	 * Connectivity receiver, registered in init and unregistered in onDestroy.
	 */
	private NetBroadcastRecriver netRecriver;
	private RelativeLayout btnLeft;// 标题栏上的返回按钮，点击结束当前Activity
	private TextView tvTitle;// 标题栏上的显示标题的TextView
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private String token;
	private PullToRefreshListView pullListView;
	/**
	 * Backing list shared with MyAdapter. Each page is appended and the list is never cleared, so
	 * after three pulls it holds the rows of pages 1 to 4.
	 */
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	/**
	 * Current page number. It starts at 1 and is raised by one before each pull-up load, and
	 * lowered again when that load fails.
	 */
	private int page = 1;
	private LinearLayout ll_nothing;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		this.setContentView(R.layout.overtime_invalid_activity);
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.zhulu.zhikaoqin.activity.kaoqin.LeaveActivity");
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// page and token are removed, then added again, so each is sent only once.
						// For example, the first pull moves page from 1 to 2 and requests page=2.
						params.remove("page");
						params.remove("token");
						page++;
						params.add("page", page + "");
						params.add("token", token);
						getData();
					}
				});
		// PULL_FROM_END means only an upward pull at the bottom of the list calls onRefresh. No
		// gesture reloads page 1.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// Wraps the same myList instance that getData appends to, so notifyDataSetChanged shows
		// the new rows.
		myAdapter = new MyAdapter(this, myList,
				pullListView, 3, 33, "4");
		pullListView.setAdapter(myAdapter);

	}

	/**
	 * 访问控件初始化
	 */
	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("作废");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		// The token read here is also used when the refresh listener rebuilds the params.
		token = OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		// AsyncHttpClient delivers its callbacks on the main thread after onCreate returns, by
		// which time myAdapter has been created.
		getData();

	}

	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext()).get(
				"user_id");
		// user_id is read again from OperateInfo on each call. Status "4" is the filter value sent
		// to the server.
		params.add("user_id", user_id);
		params.add("status", "4");
		httpClient.get(Constants.URL + "overtime/get_overtime_list", params,
				new JsonHttpResponseHandler() {
					// One loading dialog per request. It is created in onStart and dismissed in
					// onFinish, which runs after either onSuccess or onFailure.
					private Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								OverTimeInvalidActivity.this, R.string.loading);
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
							if (response.getString("status").equals("ok")) {
								// A non-empty rows array is appended as more data. An empty array
								// means the end of the data.
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray array = response
											.getJSONArray("rows");
									for (int i = 0; i < array.length(); i++) {
										MyListItem item = new MyListItem();
										String type_t = array.optJSONObject(i)
												.getString("type");
										// Maps type codes "1", "2" and "3" to their labels; any
										// other code becomes "其他".
										if (type_t.equals("1")) {
											item.setType("双休日加班");
										} else if (type_t.equals("2")) {
											item.setType("工作日加班");
										} else if (type_t.equals("3")) {
											item.setType("法定节日加班");
										} else {
											item.setType("其他");
										}

										item.setId(array.optJSONObject(i)
												.getString("id"));
										item.setDay(array.optJSONObject(i)
												.getString("day"));
										// Keeps characters 5 to 15 of the formatted time, so
										// TransformUnixFull must return at least 16 characters.
										item.setStart(TimeFormat
												.TransformUnixFull(
														array.optJSONObject(i)
																.getString(
																		"start"))
												.substring(5, 16));
										item.setEnd(TimeFormat
												.TransformUnixFull(
														array.optJSONObject(i)
																.getString(
																		"end"))
												.substring(5, 16));
										item.setRemark(array.optJSONObject(i)
												.getString("remark"));
										// Rows are appended in the order the server sent them,
										// after any items already loaded.
										myList.add(item);
									}

									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(
											false, true).setRefreshingLabel(
											"正在加载");
									// Ends the pull animation so that the next upward pull can
									// start another load.
									pullListView.onRefreshComplete();
								} else {
									// On page 1, an empty result means there are no records at
									// all, so the empty layout is set. On later pages it only
									// means there are no more rows.
									if (page == 1) {
										View view = getLayoutInflater().inflate(
												R.layout.empty_activity, null);
										pullListView.setEmptyView(view);
									}
									pullListView.getLoadingLayoutProxy(
											false, true).setRefreshingLabel(
											"没有更多数据");
									// Ends the pull state through GetDataTaskNew, which is given
									// the list view.
									new GetDataTaskNew(pullListView).execute();
								}
							} else {
								// "tokenerror" shows a toast and restarts the app through
								// SelfStart. Any other status that is not "ok" shows the server's
								// msg text.
								if (response.getString("status").equals(
										"tokenerror")) {
									Toast.makeText(getApplicationContext(),
											"身份验证失败，软件即将重现打开！",
											Toast.LENGTH_LONG).show();
									new SelfStart(getApplicationContext())
											.StartApp();
								} else {
									page--;
									Toast.makeText(getApplicationContext(),
											response.getString("msg"),
											Toast.LENGTH_SHORT).show();
									pullListView.onRefreshComplete();
								}
							}
						} catch (JSONException e) {
							// A missing or mistyped JSON key ends parsing here, and the error is
							// only printed.
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// An HTTP or network failure steps the page back, so that the next pull asks
						// for it again, ends the pull animation and shows a general server error toast.
						page--;
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
}
