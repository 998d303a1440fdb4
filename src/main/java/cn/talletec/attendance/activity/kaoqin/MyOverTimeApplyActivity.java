/*
 * Lists the current user's pending overtime requests page by page in a pull-to-refresh list. init
 * binds the views, registers a connectivity receiver and seeds the shared params with page 1 and
 * the token before the first getData. Each getData adds user_id and status "1", fetches one page,
 * appends a MyListItem for every row to myList and records the batch size in count. Pulling from
 * the list end either loads the next page, when the last batch had 20 or more rows, or removes
 * that batch and reloads the same page. A result for request code 3890 clears everything and
 * reloads from page 1.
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

public class MyOverTimeApplyActivity extends Activity {

	private RelativeLayout btnLeft;
	private PullToRefreshListView pullListView;
	private LinearLayout ll_nothing;

	private RequestParams params;
	private AsyncHttpClient httpClient;
	private MyAdapter myAdapter;
	private LinkedList<MyListItem> myList;
	private String token;
	/**
	 * page is the number sent as "page"; count is the size of the batch added by the last
	 * successful load, which tells the pull handler how many trailing items to drop.
	 */
	private int page = 1;
	// 上次加载的条数
	private int count = 0;
	private NetBroadcastRecriver netRecriver;

	private TextView tvTitle;

	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(MyOverTimeApplyActivity.this).setVerticalScreen();
		setContentView(R.layout.mywork_activity);
		init();
		ActivityStack.addActivity(this);
		// 绑定左上角返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MyOverTimeApplyActivity.this.setResult(RESULT_OK, intent);
				MyOverTimeApplyActivity.this.finish();
			}

		});
		// 上拉加载
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label is the current date and time, shown as the last-update text on
						// the pull indicator.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新上次刷新的标签
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 上次加载少于20条则证明没有更多数据,重新加载当前页
						if (count < 20) {
							// 移除上次加载的数据
							for (int i = 0; i < count; i++) {
								// Drops exactly the rows the previous load appended, so
								// re-fetching the same page does not duplicate them. For example,
								// with count 7 the last 7 items go and page stays the same.
								myList.remove(myList.size() - 1);
							}
							// Resetting count before the request means a failed reload leaves
							// nothing to remove on the next pull.
							count = 0;
							myAdapter.notifyDataSetChanged();
							// 重新装载参数以通过api请求
							params.remove("page");
							params.remove("token");
							// Removing and then re-adding page and token leaves a single value for
							// each in the shared params.
							params.add("page", page + "");
							params.add("token", token);
							getData();
						} else {
							count = 0;
							params.remove("page");
							params.remove("token");
							// A full batch of 20 or more suggests more data, so the page advances,
							// e.g. from 2 to 3, with nothing removed.
							page = page + 1;
							params.add("page", page + "");
							params.add("token", token);
							getData();
						}
					}
				});
		// 设置只在上拉加载
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter wraps myList itself, so items that getData appends appear after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(MyOverTimeApplyActivity.this, myList,
				pullListView, 3, 3, "1");
		pullListView.setAdapter(myAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		netRecriver = new NetBroadcastRecriver(MyOverTimeApplyActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText("待审批");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		// The token is cached once here and reused each time the pull handler or onActivityResult
		// rebuilds the params.
		token = OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// 装配参数
		params.add("page", page + "");
		params.add("token", token);
		// 从服务器端获取数据
		getData();

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// user_id is read from OperateInfo again on every call rather than cached like the token.
		String user_id = OperateInfo.getInfo(
				MyOverTimeApplyActivity.this.getApplicationContext()).get(
				"user_id");
		params.add("user_id", user_id);
		// 所有待审批的加班都是1
		params.add("status", "1");
		httpClient.get(Constants.URL + "overtime/get_overtime_list", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						// Shown for the whole request and dismissed in onFinish after success or
						// failure.
						dialog = CreateDialog.createLoadingDialog(MyOverTimeApplyActivity.this, R.string.loading);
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
							// 如果status:ok则证明请求成功,否则请求失败
							if (response.getString("status").equals("ok")) {
								// 先判断当前加班是否有数据,如果有则拿到加班的类型,id,日期,开始时间,结束时间,事由
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray myArray = response
											.getJSONArray("rows");
									// 清空计数器
									count = 0;
									// count ends equal to the number of rows; for example, 12 rows
									// give count 12, below 20, so the next pull reloads this page.
									for (int i = 0; i < myArray.length(); i++) {
										count = count + 1;
										MyListItem item = new MyListItem();
										String type = myArray.optJSONObject(i)
												.getString("type");
										if (type.equals("1")) {
											item.setType("双休日加班");
										} else if (type.equals("2")) {
											item.setType("工作日加班");
										} else if (type.equals("3")) {
											item.setType("法定节日加班");
										} else {
											item.setType("其他");
										}
										item.setId(myArray.optJSONObject(i).getString("id"));
										item.setDay(myArray.optJSONObject(i).getString("day"));
										// Only characters 5 through 15 of the formatted start and
										// end times are kept for the list row.
										item.setStart(TimeFormat
												.TransformUnixFull(
														myArray.optJSONObject(i).getString("start"))
												.substring(5, 16));
										item.setEnd(TimeFormat
												.TransformUnixFull(
														myArray.optJSONObject(i).getString("end"))
												.substring(5, 16));
										item.setRemark(myArray.optJSONObject(i).getString("remark"));

										myList.add(item);
									}
									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
									// Ends the pull indicator so the list accepts another pull.
									pullListView.onRefreshComplete();

								}// rows中没有数据
								else {
									// The empty layout is attached only when the first page has no
									// rows; on later pages an empty result just changes the label
									// to 没有更多数据.
									if (page == 1) {
										View view = getLayoutInflater()
												.inflate(
														R.layout.empty_activity,
														null);
										pullListView.setEmptyView(view);
									}
									pullListView
											.getLoadingLayoutProxy(false, true)
											.setRefreshingLabel("没有更多数据");
									new GetDataTaskNew(pullListView).execute();
								}

							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(
										MyOverTimeApplyActivity.this.getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								new SelfStart(
										MyOverTimeApplyActivity.this.getApplicationContext())
										.StartApp();
							} else {
								Toast.makeText(
										MyOverTimeApplyActivity.this.getApplicationContext(),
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
						// The pull indicator is also completed on failure; otherwise the list
						// would stay in its refreshing state.
						pullListView.onRefreshComplete();
						Toast.makeText(
								MyOverTimeApplyActivity.this.getApplicationContext(),
								"服务器异常!", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是从详情页面传递回来的消息就重新刷新页面
		switch (requestCode) {
			case 3890:
				// page归一
				page = 1;
				// 清空集合
				myList.clear();
				count = 0;
				myAdapter.notifyDataSetChanged();
				// A new client and new params drop the user_id and status entries added by earlier
				// getData calls, and the next request starts from page 1 with just page and token.
				httpClient = new AsyncHttpClient();
				params = new RequestParams();
				// 装配参数
				params.add("page", page + "");
				params.add("token", token);
				getData();
				break;
			default:
				break;
		}
	}
}
