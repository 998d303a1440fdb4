/*
 * Shows a paged list of pending trip approvals fetched from the server, appending each page to one
 * LinkedList that backs the adapter. onCreate wires the back button and a pull-from-end listener,
 * and init registers a connectivity receiver, reads the stored token, seeds the request parameters
 * and fires the first getData. The fields page and count record which page was last requested and
 * how many rows it returned, and the pull listener uses count to choose between re-requesting that
 * page and advancing to the next one. A result for request code 3892 resets this state and reloads
 * from page one.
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

public class ApprovalBusinessWaitActivity extends Activity {
	private ApprovalAdapter myAdapter;
	private PullToRefreshListView pullListView;
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	/**
	 * Page number sent with the next request; it starts at 1, only the pull listener increments
	 * it, and onActivityResult sets it back to 1.
	 */
	private int page = 1; //第一页
	private String token;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	/**
	 * Set to zero before each response is parsed and then incremented once per row, so after a
	 * successful parse it equals the number of rows that page added to myList.
	 */
	private int count = 0;// 当前数据条数

	private NetBroadcastRecriver netRecriver;
	private LinearLayout ll_nothing;
	// myList存放去异步请求返回的数据
	private LinkedList<ApprovalListItem> myList;

	/**
	 * Undoes the two registrations made during onCreate: the receiver registered in init and the
	 * entry added to ActivityStack.
	 */
	@Override
	protected void onDestroy() {
		// 销毁Activity
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面竖屏显示
		SetScreenOrient screen = new SetScreenOrient(this);
		screen.setVerticalScreen();
		setContentView(R.layout.mybusinessapply_activity);
		init();
		// 添加Activity
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent so the caller's onActivityResult runs
				// before this screen closes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// 设置手势动作事件监听
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 设置最后统计时间
						String label = DateUtils
								.formatDateTime(
										ApprovalBusinessWaitActivity.this
												.getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// 设置上次刷新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A page with fewer than 20 rows is treated as the last, partly filled
						// page, so its rows are removed from the tail and the same page is fetched
						// again, which picks up new rows without duplicating old ones. Example:
						// page 2 returned 7 rows, so the last 7 entries are removed and page 2 is
						// requested again. With 20 or more rows, the next page is requested
						// instead.
						if (count < 20) {
							for (int i = 0; i < count; i++) {
								myList.remove(myList.size() - 1);

							}
							count = 0;
							myAdapter.notifyDataSetChanged();
							// 更新某些参数，重新请求
							params.remove("page");
							params.remove("token");
							params.add("page", page + "");
							params.add("token", token);
							getData();

						} else {
							// 记录数置零
							count = 0;
							// 更新某些参数，重新请求
							params.remove("page");
							params.remove("token");
							// The pre-increment stores the new page number before it is sent, so
							// the field and the request always match.
							params.add("page", (++page) + "");
							params.add("token", token);
							getData();
						}

					}
				});
		// 设置上拉更多
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置上拉到底部加载文本
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("\u52a0\u8f7d\u66f4\u591a");
		// 松开刷新文本
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"\u4e0a\u62c9\u52a0\u8f7d");

		/*
		 * 设置适配器
		 */
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter gets the same myList instance that getData appends to, so
		// notifyDataSetChanged after each response shows the new rows.
		myAdapter = new ApprovalAdapter(ApprovalBusinessWaitActivity.this,myList,pullListView,2,2);
		pullListView.setAdapter(myAdapter);

	}

	/*
	 * 方法名称：init() 传入参数：无 用途：初始化各类参数
	 */
	private void init() {
		// 清理通知栏的状态
		JpushApplication.tripCircle_approve = 0;

		// This registration is paired with unregisterReceiver in onDestroy.
		netRecriver = new NetBroadcastRecriver(this);
		// 创建IntentFilter对象
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册广播接收者
		registerReceiver(netRecriver, filter);

		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("\u5f85\u5ba1\u6279");
		pullListView = (PullToRefreshListView) findViewById(R.id.business_list);
		// Read once here and reused in every page request that the pull listener and
		// onActivityResult build.
		token = OperateInfo.getInfo(ApprovalBusinessWaitActivity.this).get("token");
		// 初始化适配器参数
		myList = new LinkedList<ApprovalListItem>();
		// 初始化异步请求参数
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// 默认请求第一页
		params.add("page", page + "");
		params.add("token", token);
		// The first fetch runs with page 1 while myList is still empty, so the response fills the
		// list from the start.
		getData();

	}

	/*
	 * 方法名称：getData() 传入参数：无 用途：异步求情服务器获取数据，并进行数据处理。
	 */
	private void getData() {
		// Each call appends approver id, type 0 and a freshly read token to the shared params
		// before the GET, so the keys set by callers (page, token) travel together with these.
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("approver_id",user_id);
		params.add("type", "0");
		params.add("token", OperateInfo.getInfo(
				getApplicationContext()).get("token"));
		// 发送get请求
		httpClient.get(Constants.URL + "trip/get_trip_approve", params,
				new JsonHttpResponseHandler() {

					// Created in onStart and dismissed in onFinish, so the loading dialog lives
					// only as long as this one request.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								ApprovalBusinessWaitActivity.this,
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
							if (response.getString("status").equals("ok")) {
								// An empty rows array means there are no more records; otherwise
								// every row becomes an ApprovalListItem appended to the tail of
								// myList.
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray jsonArray = response
											.getJSONArray("rows");
									count = 0;
									for (int i = 0; i < jsonArray.length(); i++) {
										// 请求到数据，记录条数就增加1
										count++;
										// 组织数据项，填充list集合
										ApprovalListItem listItem = new ApprovalListItem();
										listItem.setStatus(jsonArray.optJSONObject(i)
												.getString("status"));
										listItem.setId(jsonArray.optJSONObject(i)
												.getString("id"));
										listItem.setUser_name(jsonArray
												.optJSONObject(i).getString("user_name"));
										listItem.setDepartment_name(jsonArray
												.optJSONObject(i).getString("department_name"));
										listItem.setDay(jsonArray.optJSONObject(i)
												.getString("day"));
										listItem.setD(jsonArray
												.optJSONObject(i).getString("d"));
										// 对起止时间进行格式化
										listItem.setStart(TimeFormat
												.TransformUnixFull(
														jsonArray
																.optJSONObject(i)
																.getString("start"))
												.substring(5, 11));
										// Like the start time, the end timestamp is formatted by
										// TimeFormat.TransformUnixFull and reduced to the six
										// characters at indexes 5 to 10 by substring(5, 11).
										listItem.setEnd(TimeFormat
												.TransformUnixFull(
														jsonArray
																.optJSONObject(i)
																.getString("end"))
												.substring(5, 11));
										listItem.setAddress(jsonArray.optJSONObject(i)
												.getString("address"));
										myList.add(listItem);
									}
									myAdapter.notifyDataSetChanged();
									pullListView
											.getLoadingLayoutProxy(
													false,
													true)
											.setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d");
									/*
									 * 说明有数据还是请求失败都要进行关闭，所以关闭操作在这里进行
									 */

									pullListView.onRefreshComplete();

								} else {
									// 提示用户没有更多数据
									if(page==1){
										// The empty view is set only when page is 1, so an empty
										// later page leaves the rows already shown in place.
										View v = getLayoutInflater().inflate(
												R.layout.empty_activity, null);
										pullListView.setEmptyView(v);
									}
									pullListView
											.getLoadingLayoutProxy(
													false,
													true)
											.setRefreshingLabel("\u6ca1\u6709\u66f4\u591a\u6570\u636e");
									new GetDataTaskNew(pullListView).execute();
								}
							} else if (response.getString("status").equals("tokenerror")) {
								// When the status is tokenerror, the refresh indicator is closed
								// before the message is shown and SelfStart restarts the app.
								pullListView.onRefreshComplete();
								Toast.makeText(ApprovalBusinessWaitActivity.this
										.getApplicationContext(),
										"\u8eab\u4efd\u9a8c\u8bc1\u5931\u8d25\uff0c\u8f6f\u4ef6\u5373\u5c06\u91cd\u73b0\u6253\u5f00\uff01",
										Toast.LENGTH_SHORT).show();
								SelfStart start = new SelfStart(
										ApprovalBusinessWaitActivity.this
												.getApplicationContext());
								start.StartApp();
							} else {
								// Any status other than ok or tokenerror shows the server's msg
								// text and ends the refresh.
								Toast.makeText(ApprovalBusinessWaitActivity.this
										.getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							// A missing key stops parsing partway; rows appended before the
							// exception stay in myList.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// An HTTP failure also ends the refresh state, so the next pull gesture
						// can start a new request.
						pullListView.onRefreshComplete();
						Toast.makeText(
								ApprovalBusinessWaitActivity.this.getApplicationContext(),
								"\u670d\u52a1\u5668\u5f02\u5e38!", Toast.LENGTH_SHORT).show();
						// 请求失败的处理
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	/**
	 * For request code 3892, all paging state is reset: page 1, an empty list, count 0, and a new
	 * client and params. The new RequestParams also drops the approver_id and type values that
	 * earlier getData calls added.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3892){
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
