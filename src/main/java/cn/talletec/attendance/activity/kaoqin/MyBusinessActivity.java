/*
 * Shows a paged list of trips requested with status "2" from trip/get_trip_list, using the stored
 * token and user_id, and loads more when the user pulls up from the bottom. onCreate calls init,
 * which fires the first request, then wires the pull listener and the adapter. Each pull either
 * refetches the current page or moves to the next one, depending on how many rows the last
 * response delivered. getData's callback appends parsed rows to myList, which the adapter is built
 * over, and records the row count in count, which the pull listener reads.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "InflateParams" })
public class MyBusinessActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	// Rows shown by the adapter; getData appends to the tail and the pull listener trims the tail,
	// so the latest page's rows sit at the end.
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	private PullToRefreshListView pullListView;
	private AsyncHttpClient httpClient;
	private String token;
	private RequestParams params;
	// page is the 1-based page number sent to the server; count is how many rows the latest
	// non-empty response added, used to undo a partial page before refetching it.
	private int page = 1, count = 0;
	private LinearLayout ll_nothing;
	// Registered in init for connectivity changes and unregistered in onDestroy; the two calls
	// must stay paired.
	private NetBroadcastRecriver netRecriver;

	// 程序销毁时注销广播接收器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the ActivityStack.addActivity call made in onCreate.
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.mybusiness_activity);
		init();
		ActivityStack.addActivity(this);
		// Back closes the screen and returns RESULT_OK with an empty Intent.
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MyBusinessActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 上拉加载更多
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// 本页不足20项时移除本页数据并重新加载当前页
				if (count < 20) {
					// Dropping the last count rows undoes the partial page so the refetch does not
					// duplicate it; e.g. page 1 returned 7 rows, so 7 are removed and page 1 is
					// requested again.
					for (int i = 0; i < count; i++) {
						myList.remove(myList.size() - 1);
					}
					// Reset so that if the refetch fails, the next pull removes nothing.
					count = 0;
					myAdapter.notifyDataSetChanged();
					// page and token are removed and added again so the request carries the
					// current page; user_id and status stay from earlier calls.
					params.remove("page");
					params.remove("token");
					params.add("page", page + "");
					params.add("token", token);
					getData();
				} else { // 本页已满则加载下一页
					count = 0;
					params.remove("page");
					params.remove("token");
					page++;
					params.add("page", page + "");
					params.add("token", token);
					getData();
				}
			}
		});
		// 只从底部上拉加载
		pullListView.setMode(Mode.PULL_FROM_END);
		// 底部加载显示的标签
		ILoadingLayout endLabels = pullListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("加载更多");
		endLabels.setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter wraps myList itself, so rows appended in getData show up after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(this, myList, pullListView, 2, 22,
				"2");
		pullListView.setAdapter(myAdapter);
	}

	// Binds the views the listeners in onCreate use, so it must run first; it also resets
	// tripCircle_success to 0 and starts the request for page 1.
	private void init() {
		JpushApplication.tripCircle_success = 0;
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("通过");
		// 注册广播接收器
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		token = OperateInfo.getInfo(MyBusinessActivity.this).get(
				"token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		getData();
	}

	// 自定义获取网络api数据的方法
	private void getData() {
		// user_id and status are added to params on every call, on top of the page and token set
		// by the caller.
		String user_id = OperateInfo.getInfo(getApplicationContext())
				.get("user_id");
		params.add("user_id", user_id);
		// 通过为2
		params.add("status", "2");
		String url = Constants.URL + "trip/get_trip_list";
		// A loading dialog is created in onStart and dismissed in onFinish, covering the whole
		// request.
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(
						MyBusinessActivity.this, R.string.loading);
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
						// A non-empty rows array is a page of trips; an empty one means there is
						// nothing more to load.
						if (response.getJSONArray("rows").length() != 0) {
							JSONArray jsonArray = response
									.getJSONArray("rows");
							// count ends equal to the number of rows in this response, which the
							// next pull compares against 20.
							count = 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								count = count + 1;
								MyListItem myListItem = new MyListItem();
								myListItem.setAddress(jsonArray.optJSONObject(
										i).getString("address"));
								myListItem
										.setId(jsonArray.optJSONObject(i)
												.getString("id"));
								myListItem
										.setDay(jsonArray.optJSONObject(i)
												.getString("day"));
								// Keeps characters 5 through 10 of the formatted start time, six
								// characters; end is cut the same way.
								myListItem
										.setStart(TimeFormat
												.TransformUnixFull(
														jsonArray
																.optJSONObject(i)
																.getString(
																		"start"))
												.substring(5, 11));
								myListItem
										.setEnd(TimeFormat
												.TransformUnixFull(
														jsonArray
																.optJSONObject(i)
																.getString(
																		"end"))
												.substring(5, 11));
								myListItem.setRemark(jsonArray.optJSONObject(i)
										.getString("remark"));	
								myList.add(myListItem);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel("正在加载");
							pullListView.onRefreshComplete();
						} else {
							// Only the first page installs the empty-state layout; a later empty
							// page just changes the footer label.
							if (page == 1) {
								View view = getLayoutInflater().inflate(
										R.layout.empty_activity, null);
								pullListView.setEmptyView(view);
							}
							pullListView.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel("没有更多选项");
							new GetDataTaskNew(pullListView).execute();
						}
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(),
								"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					} else {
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
				// Ends the pull animation after a network or server error so the list can be
				// pulled again.
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
				
				
			
		});
	}


}
