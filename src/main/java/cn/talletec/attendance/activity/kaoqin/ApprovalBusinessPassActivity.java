/*
 * Lists business-trip requests that the signed-in approver has already decided, one page at a
 * time. init registers a connectivity receiver, seeds params with page 1 and the token, and calls
 * getData, which asks trip/get_trip_approve for rows whose approver_id is the stored user_id, with
 * type 1. Each row becomes an ApprovalListItem appended to myList, and myAdapter shows that list
 * in the pull list. Pulling from the list's end raises page and calls getData again; a failed or
 * rejected request steps page back so that the next pull asks for the same page.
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
import cn.talletec.attendance.adapter.ApprovalAdapter;
import cn.talletec.attendance.bean.ApprovalListItem;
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

public class ApprovalBusinessPassActivity extends Activity {
	private PullToRefreshListView pullListView;
	private RelativeLayout btnLeft;

	private TextView tvTitle;

	private AsyncHttpClient httpClient;
	private LinearLayout ll_nothing;
	/**
	 * Holds every loaded row across all pages; items are only appended, never removed.
	 */
	private LinkedList<ApprovalListItem> myList;
	private ApprovalAdapter myAdapter;

	/**
	 * The number of the last requested page, starting at 1; onRefresh raises it, and error and
	 * failure responses lower it.
	 */
	private int page = 1;
	/**
	 * Shared by every getData call: onRefresh replaces page and token, while getData adds
	 * approver_id, type and token on each call.
	 */
	private RequestParams params;
	private String token;
	
	private NetBroadcastRecriver netRecriver;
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
		setContentView(R.layout.mybusinessapply_activity);
		init();
		ActivityStack.addActivity(this);
		// 左上角返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// 上拉加载更多
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Removing the old page and token first keeps a single value of each, so after
				// page 1 the first pull sends page 2.
				params.remove("page");
				params.remove("token");
				page = page + 1;
				params.add("page", String.valueOf(page));
				params.add("token",token);
				getData();

			}

		});
		// Only pulling from the bottom triggers onRefresh, so this list loads more rows instead of
		// reloading.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter is built over myList, so rows that getData appends show up after
		// notifyDataSetChanged.
		myAdapter = new ApprovalAdapter(this, myList, pullListView,
				22, 2);

		pullListView.setAdapter(myAdapter);
	}

	private void init() {
		
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver,intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) this.findViewById(R.id.btnLeft);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("已审批");
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.business_list);
		// The token is cached so that onRefresh can put it back after removing it.
		token=OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<ApprovalListItem>();

		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("token",token);
		getData();
	}

	private void getData() {
		
		// The stored user_id is sent as approver_id, so only requests this user decided are
		// returned.
		String user_id =OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("approver_id", user_id);
		params.add("type", "1");
		params.add("token",OperateInfo.getInfo(getApplicationContext()). get("token"));
		httpClient.get(Constants.URL + "trip/get_trip_approve", params,

		new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								ApprovalBusinessPassActivity.this, R.string.loading);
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
								// An empty rows array on page 1 installs the empty layout; on any
								// page the refreshing label changes and GetDataTaskNew runs with
								// the list. page is not stepped back here, so after an empty page
								// 3 the next pull asks for page 4.
								if (response.getJSONArray("rows").length() == 0) {
									if (page == 1) {
										View emptyView = getLayoutInflater()
												.inflate(
														R.layout.empty_activity,
														null);
										pullListView.setEmptyView(emptyView);
									}
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多数据");
									new GetDataTaskNew(pullListView)
											.execute();
								} else {
									JSONArray jsonArray = response
											.getJSONArray("rows");
									// Each row's fields are copied into a new item; a missing key
									// throws a JSONException that is caught below, and rows
									// already appended stay in myList.
									for (int i = 0; i < jsonArray.length(); i++) {
										ApprovalListItem myListItem = new ApprovalListItem();
										myListItem
												.setStatus(jsonArray
														.optJSONObject(i)
														.getString("status"));
										myListItem.setId(jsonArray
												.optJSONObject(i).getString(
														"id"));
										myListItem.setUser_name(jsonArray.optJSONObject(i).getString("user_name"));
										myListItem.setDepartment_name(jsonArray.optJSONObject(i).getString("department_name"));
										myListItem.setDay(jsonArray.optJSONObject(i).getString("day"));
										myListItem.setD(jsonArray.optJSONObject(i).getString("d"));
										// Keeps characters 5 to 10 of the formatted start time,
										// six characters in all; end is cut the same way.
										myListItem.setStart(TimeFormat
												.TransformUnixFull(
														jsonArray.optJSONObject(
																i).getString(
																"start")).substring(5, 11));
										myListItem
												.setEnd(TimeFormat
														.TransformUnixFull(
																jsonArray.optJSONObject(
																		i)
																		.getString(
																				"end"))
														.substring(5, 11));
										myListItem.setAddress(jsonArray.optJSONObject(i).getString("address"));
										myList.add(myListItem);
									}
									// Redraws the list with the appended rows, restores the
									// loading label and stops the pull spinner.
									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								}
							} else if(response.getString("status").equals("tokenerror") ) {
								// On a token error the spinner is stopped and SelfStart.StartApp
								// is called; page keeps its raised value.
								pullListView.onRefreshComplete();
								Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
								SelfStart selfStart = new SelfStart(getApplicationContext());
								selfStart.StartApp();
							}else {
								// Undoes the increment so the same page is asked for again. For
								// example, a pull from page 1 asks for page 2, an error here
								// returns page to 1, and the next pull asks for page 2 again.
								page = page - 1;
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Same rollback on a failed request; a failure of the first load leaves
						// page at 0, so the next pull asks for page 1.
						page = page - 1;
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

}
