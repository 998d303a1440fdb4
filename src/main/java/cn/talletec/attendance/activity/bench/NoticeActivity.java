/*
 * Shows a paged list of notices loaded from the server in a list that loads more when pulled up
 * from the end. init reads the token and company id, builds the shared RequestParams with page 1
 * and fetches the first page. Each pull increments page, replaces page and token in params and
 * fetches again. getData appends returned rows to noticeList and notifies the adapter, and it
 * rolls page back when the request fails or the server reports a status other than ok or
 * tokenerror. A NetBroadcastRecriver listens for connectivity changes from init until onDestroy.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.MyBaseAdapter;
import cn.talletec.attendance.bean.Notice;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	/**
	 * Grows by appending each fetched page and is never cleared, so earlier pages stay on screen
	 * as more load.
	 */
	private LinkedList<Notice> noticeList;
	private PullToRefreshListView pullListView;
	/**
	 * Shared across requests: company_id is set once in init, while page and token are replaced
	 * before each later fetch.
	 */
	private RequestParams params;
	private AsyncHttpClient httpClient;
	private String token;
	private NetBroadcastRecriver netRecriver;
	private MyBaseAdapter myBaseAdapter;
	private LinearLayout ll_nothing;
	/**
	 * Number of the last page requested, starting at 1; onRefresh increments it before fetching
	 * and getData's error paths decrement it, so a failed page is asked for again on the next
	 * pull.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕竖屏显示
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.notice_activity);
		ActivityStack.addActivity(this);
		init();
		//return
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(NoticeActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Removing before adding replaces the values instead of sending duplicates; after
				// the first page, a pull sends page=2.
				params.remove("page");
				params.remove("token");
				page += 1;
				params.add("page", page + "");
				params.add("token", token);
				getData();
			}

		});

		// Only pulling from the end is enabled, so the refresh listener acts as load-more, not as
		// a reload of the first page.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"加载更多");// 刚下拉时，显示的提示

		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");// 下来达到一定距离时，显示的提示
		pullListView.getRefreshableView().setAdapter(myBaseAdapter);
		// The adapter is given the same noticeList that getData appends to, and getData calls
		// notifyDataSetChanged after appending.
		myBaseAdapter = new MyBaseAdapter(NoticeActivity.this, noticeList,pullListView);

		pullListView.setAdapter(myBaseAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出当前Activity在ActivityStack中移除
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	private void init() {
		netRecriver=new NetBroadcastRecriver(this);
		
		IntentFilter intentFilter = new IntentFilter();//创建receiver和filter，并绑定   
		
		intentFilter
		.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("公告");
		pullListView = (PullToRefreshListView) findViewById(R.id.notice_activity_list);
		// The token is read once here; each refresh re-adds this cached value.
		token=OperateInfo.getInfo(NoticeActivity.this).get("token");
		noticeList = new LinkedList<Notice>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token",token);
		params.add("company_id", OperateInfo
				.getInfo(this.getApplicationContext()).get("company_id"));
		Log.i("company_id", OperateInfo
				.getInfo(this.getApplicationContext()).get("company_id"));
		// The first page is requested from init; the request runs asynchronously, and its
		// callbacks arrive through the http client.
		getData();
	}

	private void getData() {

		httpClient.get(Constants.URL + "notice/get_notice_list", params,
				new JsonHttpResponseHandler() {
					// Each request gets its own handler and therefore its own loading dialog,
					// shown in onStart and dismissed in onFinish.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								NoticeActivity.this, R.string.loading);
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
							String status = response.getString("status");
							if (status.equals("ok")) {
								// 如果有数据
								if(response.getJSONArray("rows").length()!=0){
									JSONArray jsonArray = response.getJSONArray("rows");
									for (int i = 0; i < jsonArray.length(); i++) {
										Notice notice =new Notice();
										notice.setTitle(jsonArray.optJSONObject(i).getString("title"));
										// create_time is converted by TimeFormat.TransformUnixFull
										// and only its first 11 characters are kept for display.
										notice.setCreate_time(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("create_time"))
												.substring(0, 11));
										notice.setId(jsonArray.optJSONObject(i).getString("id"));
										noticeList.add(notice);
									}
									myBaseAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");// 刷新时
									// Ends the pull state so the list can be pulled again.
									pullListView.onRefreshComplete();
								}else{
									// 没有数据，第一页时显示空视图
									if(page == 1){
										// Only the first page gets the empty layout; on later
										// pages an empty response just ends loading with the
										// no-more label.
										View empty = getLayoutInflater().inflate(R.layout.empty_activity,null);
										pullListView.setEmptyView(empty);
									}
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多选项");// 刷新时
									// On this path the list's refresh state is handed to
									// GetDataTaskNew instead of calling onRefreshComplete
									// directly.
									new GetDataTaskNew(pullListView).execute();
									
								}
							} else if (status.equals("tokenerror")) {
								// A token failure restarts the app through SelfStart and leaves
								// page as incremented.
								pullListView.onRefreshComplete();
								Toast.makeText(
										NoticeActivity.this
												.getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
								new SelfStart(
										NoticeActivity.this
												.getApplicationContext())
										.StartApp();
							} else {
								// Other statuses undo the increment from onRefresh and show the
								// server's msg text.
								page--;
								Toast.makeText(
										NoticeActivity.this
												.getApplicationContext(),
										response.getString("msg"), Toast.LENGTH_SHORT).show();
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							// A response missing status, rows or a row field is only printed; page
							// keeps its current value.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// An HTTP failure undoes the increment; if the initial load fails, page
						// becomes 0, so the first pull requests page 1 again.
						page--;
						pullListView.onRefreshComplete();
						Toast.makeText(NoticeActivity.this.getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT)
						.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});

	}
}
