/*
 * Shows the current user's leave requests fetched with status "3" in a pull-to-refresh list that
 * loads pages from the bottom, titled with a fixed header. init registers a connectivity receiver,
 * reads the stored token and requests page 1; getData fetches a page and appends its rows to
 * myList, which the adapter displays. Pulling up either reloads the current page or moves to the
 * next one, depending on how many rows the last response added. The fields page, count, params and
 * myList are shared between the refresh listener and the response handler.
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

public class RejectActivity extends Activity {

	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private PullToRefreshListView pullListView;
	/**
	 * Backing list for the adapter; getData appends each page's rows to its end, and the refresh
	 * handler trims the most recent page off the tail.
	 */
	private LinkedList<MyListItem> myList;
	private MyAdapter myAdapter;
	/**
	 * One RequestParams object is reused for every request; the refresh handler swaps its page and
	 * token values before each call.
	 */
	private RequestParams params;
	private AsyncHttpClient httpClient;
	// 当做当前的页数
	private int page = 1;
	// 记录本次加载的行数
	private int count = 0;

	private String token;
	private NetBroadcastRecriver netRecriver;
	private LinearLayout ll_nothing;

	/**
	 * Undoes the registrations made in onCreate and init; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(RejectActivity.this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetScreenOrient setOrient = new SetScreenOrient(RejectActivity.this);
		setOrient.setVerticalScreen();
		setContentView(R.layout.reject_activity);
		init();
		ActivityStack.addActivity(RejectActivity.this);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns RESULT_OK with an intent carrying only an action string to whichever
				// activity started this one for a result.
				Intent intent = new Intent("com.zhulu.zhikaoqin.activity.kaoqin.LeaveActivity");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A page that added fewer than 20 rows is treated as the last, possibly partial,
				// page, so its rows are dropped and the same page is fetched again. For example,
				// if page 2 added 12 rows, 12 items are removed and page 2 is requested again; a
				// full page of 20 increments page instead.
				if (count < 20) {
					//对List里的数组移除动作
					for (int i = 0; i < count; i++) {
						// Removing from the end is correct because the rows from the latest load
						// are always the tail of myList.
						myList.remove(myList.size() - 1);
					}
					count = 0;
					myAdapter.notifyDataSetChanged();
					//在params中进行相关的移除动作
					params.remove("page");
					params.remove("token");
					//对参数相关的操作
					params.add("page", page + "");
					params.add("token", token);
					getData();
				} else {
					count = 0;
					params.remove("page");
					params.remove("token");
					// Pre-increment, so the request carries the next page number and page keeps it
					// for later pulls.
					params.add("page", ++page + "");
					params.add("token", token);
					getData();
				}

			}
		});
		// 设置刷新模式
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Only pulling from the bottom triggers a refresh, so the listener acts as "load more"
		// rather than a top reload.
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);

		// The adapter is given the same myList instance, so notifyDataSetChanged after appending
		// or trimming is enough to update the view.
		myAdapter = new MyAdapter(RejectActivity.this, myList, pullListView, 1, 11, "3");
		pullListView.setAdapter(myAdapter);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		JpushApplication.leaveCircle_fail = 0;				//全局清零
		// Listens for connectivity changes while this screen exists; onDestroy unregisters it.
		netRecriver = new NetBroadcastRecriver(RejectActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("驳回");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		// 获取token
		token = OperateInfo.getInfo(RejectActivity.this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		// The first page is requested during init, before the refresh listener and adapter are set
		// up in onCreate.
		getData();
	}

	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("user_id", user_id);
		params.add("status", "3");
		httpClient.get(Constants.URL + "Leave/get_leave_list", params, new JsonHttpResponseHandler() {
			// Shared by onStart and onFinish so the loading dialog shown at start is the one
			// dismissed at the end.
			Dialog dialog;

			// start的加载框
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(RejectActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			}

			public void onFinish() {
				// 加载框加载结束表示
				dialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if (status.equals("ok")) {
						//判断此列表是否为空，如果不为空那么可以执行循环取值的动作手否则就提示用户这个列表中是空的
						if (response.getJSONArray("rows").length()!=0) {
							JSONArray array = response.getJSONArray("rows");
							System.out.println("ahsihfoashf:" + array);
							// Reset, then incremented once per row, so after the loop count equals
							// the rows this page added, which the refresh handler uses to decide
							// the next page.
							count = 0;
							for (int i = 0; i < array.length(); i++) {
								// 每获取一次就加一。
								count++;
								MyListItem item = new MyListItem();
								String type = array.optJSONObject(i).getString("type");
								// Maps codes "1" to "7" to leave-type labels; any other value
								// falls to the default label.
								switch (type) {
								case "1":
									type = "事假";
									break;
								case "2":
									type = "病假";
									break;
								case "3":
									type = "婚假";
									break;
								case "4":
									type = "调休";
									break;
								case "5":
									type = "年假";
									break;
								case "6":
									type = "产假";
									break;
								case "7":
									type = "陪产假";
									break;
								default:
									type = "丧假";
									break;
								}
								item.setType(type);
								item.setId(array.optJSONObject(i).getString("id"));
								item.setDay(array.optJSONObject(i).getString("day"));

								// Keeps characters 5 to 15 of the formatted start time; the end
								// time below is cut the same way.
								item.setStart(
										TimeFormat.TransformUnixFull(array.optJSONObject(i).getString("start")).substring(5,
												16));
								item.setEnd(TimeFormat.TransformUnixFull(array.optJSONObject(i).getString("end"))
										.substring(5, 16));

								item.setRemark(array.optJSONObject(i).getString("remark"));
								myList.add(item);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							pullListView.onRefreshComplete();
						} else {
							// The empty view is installed only when the first page has no rows; an
							// empty later page leaves the rows already shown.
							if (page == 1) {
								// 找到ListView填充一个空页面来引出覆盖低下Listview
								View v = getLayoutInflater().inflate(R.layout.empty_activity, null);
								pullListView.setEmptyView(v);
							}
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据");
							GetDataTaskNew getDataTaskNew = new GetDataTaskNew(pullListView);
							getDataTaskNew.execute();
						}
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						// 重新启动软件写的方法。
						new SelfStart(getApplicationContext()).StartApp();
					} else {
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The refresh indicator is stopped so the list can be pulled again after a network
				// or server failure.
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
