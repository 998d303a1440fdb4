/*
 * Shows a paged, pull-up-to-load list of trip records for the logged-in user, fetched from the
 * server's trip/get_trip_list endpoint. init registers a connectivity receiver, reads the token,
 * builds the shared RequestParams with page and token, and starts the first getData. getData adds
 * user_id and status, sends the GET, and appends each returned row to myList as a MyListItem. The
 * page and count fields carry paging state between getData responses and the pull listener, which
 * either re-fetches the current page or moves to the next one. onActivityResult resets that state
 * and reloads from page 1, and onDestroy undoes the stack entry and receiver registration made at
 * startup.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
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

public class MyBusinessApplyActivity extends Activity {
	// 定义变量
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private String token;
	private PullToRefreshListView pullListView;
	/**
	 * 1-based page number of the last request; the pull listener advances it, and onActivityResult
	 * resets it to 1.
	 */
	private int page = 1;
	/**
	 * Number of rows appended by the latest non-empty response, so the pull listener can tell a
	 * full page of 20 from a partial one.
	 */
	private int count = 0;
	private LinearLayout ll_nothing;
	/**
	 * Backing list handed to myAdapter; getData appends to its tail and the pull listener removes
	 * from its tail.
	 */
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	private AsyncHttpClient httpClient;
	/**
	 * Query parameters reused across requests; page and token are removed before being re-added on
	 * each load.
	 */
	private RequestParams params;
	private NetBroadcastRecriver netRecriver; // 网络监听

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init, which registered the receiver on this
		// Activity.
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.mybusiness_activity);
		// init must run before the listeners below, because it looks up btnLeft and pullListView
		// and starts the first load.
		init();
		// Activity进栈
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands RESULT_OK with an empty Intent back to whichever Activity started this
				// one.
				setResult(RESULT_OK, intent);
				finish(); // 返回到前一个Activity
			}
		});
		// 设置上拉加载更多
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Stamps the pull footer with the current date and time, abbreviated, as the
				// last-updated label.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A last load of fewer than 20 rows means the page was not full, so its rows are
				// stripped from the tail and the same page is requested again without duplicates.
				// For example, if page 1 returned 7 rows, count is 7, the last 7 items are removed
				// and page 1 is fetched again. After a full 20-row page, page moves from 1 to 2
				// instead.
				if (count < 20) {
					for (int i = 0; i < count; i++) {
						myList.remove(myList.size() - 1);
					}
					// Reset here so that if the next response is empty, count stays 0 and a later
					// pull re-requests the same page without removing anything.
					count = 0;
					myAdapter.notifyDataSetChanged();
					params.remove("page");
					params.remove("token");
					params.add("page", page + "");
					params.add("token", token);
					getData();
					return;
				}
				count = 0;
				params.remove("page");
				params.remove("token");
				page = page + 1;
				params.add("page", page + "");
				params.add("token", token);
				getData();
			}

		});
		// Only pulling from the end is enabled, so this listener only ever loads more; there is no
		// pull-down refresh.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter wraps myList itself, so list changes show up after notifyDataSetChanged.
		myAdapter = new MyAdapter(MyBusinessApplyActivity.this, myList,
				pullListView, 2, 2, "1");
		pullListView.setAdapter(myAdapter);

	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("待审批");
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		// Session token saved by OperateInfo; it is sent with every list request.
		token = OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		// The first load runs during onCreate, before the pull listener exists.
		getData();

	}

	private void getData() {
		String user_id = OperateInfo.getInfo(
				getApplicationContext()).get("user_id");
		// Added on each call, on top of the page and token the caller has already set.
		params.add("user_id", user_id);
		params.add("status", "1");
		String url = Constants.URL + "trip/get_trip_list";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				// A loading dialog covers the whole request; onFinish dismisses it whether the
				// request succeeds or fails.
				dialog = CreateDialog.createLoadingDialog(MyBusinessApplyActivity.this,R.string.loading);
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
						// An empty rows array on page 1 means there is nothing to list, so the
						// empty layout is installed; on any page, the footer label changes and
						// GetDataTaskNew is run with the list view.
						if (response.getJSONArray("rows").length() == 0) {
							if (page == 1) {
								View view = getLayoutInflater().inflate(
										R.layout.empty_activity, null);
								pullListView.setEmptyView(view);

							}
							pullListView.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel("没有更多数据");
							new GetDataTaskNew(pullListView).execute();
						} else {
							JSONArray jsonArray = response
									.getJSONArray("rows");
							// Counts this response's rows afresh; the loop adds one per row.
							count = 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								count += 1;
								MyListItem listItem = new MyListItem();
								listItem.setAddress(jsonArray.optJSONObject(i)
										.getString("address"));
								listItem.setId(
										jsonArray.optJSONObject(i).getString(
												"id"));
								listItem.setDay(jsonArray.optJSONObject(i)
										.getString("day"));
								// Keeps only the characters at index 5 to 10 of the formatted
								// start time; a shorter string would throw
								// StringIndexOutOfBoundsException.
								listItem.setStart(TimeFormat.TransformUnixFull(jsonArray
										.optJSONObject(i).getString("start"))
										.substring(5, 11));
								listItem.setEnd(TimeFormat.TransformUnixFull(jsonArray
										.optJSONObject(i).getString("end"))
										.substring(5, 11));
								listItem.setRemark(jsonArray
										.optJSONObject(i)
										.getString("remark"));
								myList.add(listItem);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel("正在加载");
							pullListView.onRefreshComplete();
						}
					} else if (response.getString("status")
							.equals("tokenerror")) {

						// A tokenerror status means the session is no longer accepted, so the app
						// is restarted through SelfStart.
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！",
								Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					} else {
						// Any other status shows the server's msg and stops the refresh animation.
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						pullListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					// A missing field stops the loop: rows added before it stay in myList, but
					// notifyDataSetChanged and onRefreshComplete are skipped.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Ends the refresh animation so the list is not left in the loading state after a
				// failed request.
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// For request code 3890 the list is rebuilt from page 1 with a fresh client and params, so
		// no earlier page, user_id or status values carry over.
		if (requestCode == 3890) {
			page = 1;
			myList.clear();
			count = 0;
			myAdapter.notifyDataSetChanged();
			httpClient = new AsyncHttpClient();
			params = new RequestParams();
			params.add("page", page + "");
			params.add("token", token);
			getData();

		}
	}

}
