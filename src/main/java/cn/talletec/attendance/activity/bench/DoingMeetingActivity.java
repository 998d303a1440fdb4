/*
 * Shows a paged list of meetings fetched from the meeting/get_meeting_list endpoint with status
 * "2", loading the next page when the user pulls up from the end. onCreate calls init first; init
 * registers a connectivity receiver, builds the shared RequestParams for page 1 and fires the
 * first getData request. onCreate then wires the back button and the pull listener, and binds an
 * adapter to the same LinkedList that getData appends rows to. Each pull rewrites the params with
 * the next page and calls getData again. onDestroy undoes the receiver registration and the
 * ActivityStack entry made during creation.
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
import cn.talletec.attendance.adapter.DoingMeetingBaseAdapter;
import cn.talletec.attendance.bean.DoingMeeting;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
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

public class DoingMeetingActivity extends Activity {
	private NetBroadcastRecriver netRecriver;
	private TextView tvTitle;
	private RelativeLayout btnLeft;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private PullToRefreshSwipeListView pullSwipeListView;
	private SwipeMenuListView swipeMenuListView;
	/**
	 * Shared with the adapter as the same list instance, so rows appended in getData appear once
	 * notifyDataSetChanged is called.
	 */
	private LinkedList<DoingMeeting> doingMeetings;
	/**
	 * Sent as the "status" query parameter on every request to select which meetings the server
	 * returns.
	 */
	private String status = "2";
	private String token;
	private LinearLayout ll_nothing;
	private DoingMeetingBaseAdapter doingMeetingBaseAdapter;
	/**
	 * Page number most recently requested; it is raised before each pull request and lowered again
	 * when that request fails, so a retry asks for the same page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.doingmeeting_activity);
		// Registered here and removed in onDestroy.
		ActivityStack.addActivity(this);
		init();
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent to whichever activity started this one
				// for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		pullSwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<SwipeMenuListView> refreshView) {
						String label = DateUtils.formatDateTime(
								DoingMeetingActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// RequestParams is reused across requests, so the old values are removed
						// before re-adding; otherwise a key would be added twice.
						params.remove("page");
						params.remove("token");
						params.remove("status");
						params.remove("user_id");
						// For example, after the first load page is 1, so the first pull requests
						// page 2.
						page++;
						params.add("page", page + "");
						params.add("token", token);
						params.add("status", status);
						params.add("user_id", OperateInfo.getInfo(
								getApplicationContext()).get("user_id"));
						getData();
					}
				});
		// Only pulling from the bottom triggers onRefresh, so the list grows page by page and
		// never reloads from the top.
		pullSwipeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullSwipeListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"加载更多");
		pullSwipeListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");
		swipeMenuListView = pullSwipeListView.getRefreshableView();
		// Gets the same list object that getData fills, plus the logged-in user's id.
		doingMeetingBaseAdapter = new DoingMeetingBaseAdapter(
				DoingMeetingActivity.this, doingMeetings, swipeMenuListView,
				OperateInfo.getInfo(getApplicationContext()).get(
						"user_id"));
		swipeMenuListView.setAdapter(doingMeetingBaseAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(netRecriver);
	}

	private void init() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		netRecriver = new NetBroadcastRecriver(this);
		// Registered before any view lookup, so it is active for the whole life of the activity
		// until onDestroy.
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("进行中");
		pullSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.lvdoingmeeting);
		token = OperateInfo.getInfo(DoingMeetingActivity.this).get(
				"token");
		doingMeetings = new LinkedList<DoingMeeting>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		params.add("status", status);
		params.add("user_id", OperateInfo.getInfo(
				getApplicationContext()).get("user_id"));
		// Starts the page-1 request before onCreate has attached the refresh listener and the
		// adapter.
		getData();
	}

	private void getData() {
		httpClient.get(Constants.URL + "meeting/get_meeting_list", params,
				new JsonHttpResponseHandler() {
					// A new loading dialog is made for each request in onStart and dismissed in
					// onFinish.
					private Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								DoingMeetingActivity.this, R.string.loading);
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
								// A non-empty "rows" array means this page has data; each row is
								// turned into a DoingMeeting and appended to the end of the list.
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray jsonArray = response
											.getJSONArray("rows");
									for (int i = 0; i < jsonArray.length(); i++) {
										DoingMeeting doingMeeting = new DoingMeeting();
										// getString throws JSONException if a field is missing,
										// which jumps to the catch block and skips the notify and
										// refresh-complete calls below.
										doingMeeting
												.setAddress(jsonArray
														.optJSONObject(i)
														.getString("address"));
										doingMeeting.setTheme(jsonArray
												.optJSONObject(i).getString(
														"theme"));
										doingMeeting.setId(jsonArray
												.optJSONObject(i).getString(
														"id"));
										doingMeeting.setStart(jsonArray
												.optJSONObject(i).getString(
														"start"));
										doingMeeting.setEnd(jsonArray
												.optJSONObject(i).getString(
														"end"));
										doingMeeting.setUser_id(jsonArray
												.optJSONObject(i).getString(
														"user_id"));
										doingMeetings.add(doingMeeting);
									}
									doingMeetingBaseAdapter
											.notifyDataSetChanged();
									pullSwipeListView
											.getLoadingLayoutProxy(false, true)
											.setRefreshingLabel("正在加载");
									pullSwipeListView.onRefreshComplete();
								} else {
									// Page 1 with no rows means there are no meetings at all, so
									// the empty layout is shown instead of the list; later empty
									// pages only change the label.
									if (page == 1) {
										View view = getLayoutInflater()
												.inflate(
														R.layout.empty_activity,
														null);
										pullSwipeListView.setEmptyView(view);
									}
									pullSwipeListView.getLoadingLayoutProxy(
											false, true).setRefreshingLabel(
											"没有更多选项");
									// page is not lowered here, so the next pull asks for the
									// following page number.
									new GetDataTask(pullSwipeListView)
											.execute();
								}
							} else if (response.getString("status").equals(
									"tokenerror")) {
								pullSwipeListView.onRefreshComplete();
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_SHORT).show();
								// Handed to SelfStart after the token is rejected; nothing else in
								// this handler changes page or the list.
								new SelfStart(getApplicationContext())
										.StartApp();
							} else {
								// Undo the increment from onRefresh so the next pull retries the
								// page that the server refused.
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
						// Same rollback as a refused status: for example, if the page 3 request
						// fails, page returns to 2 and the next pull asks for 3 again.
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
