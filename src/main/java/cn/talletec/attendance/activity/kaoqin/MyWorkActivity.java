/*
 * Shows the current user's overtime records as a list that loads more when pulled up from the
 * bottom. init resets JpushApplication.overtimeCircle_success, registers a connectivity receiver,
 * fills the shared params with page 1 and the token, and requests the first page. Each non-empty
 * response turns its rows into MyListItem objects, appends them to myList, which backs MyAdapter,
 * and stores how many it added in count. A pull from the end uses count to decide between
 * reloading the same page after removing its rows and moving on to the next page. onDestroy undoes
 * the registrations made during setup.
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

public class MyWorkActivity extends Activity {
	// 页面控件
	private RelativeLayout btnLeft;// 离开键
	private TextView tvTitle;// 标题
	private AsyncHttpClient httpClient;
	private RequestParams params;// 请求参数
	private String token;// 身份凭证
	/**
	 * 1-based page number sent as "page"; it only rises when the last response had at least 20
	 * rows.
	 */
	private int page = 1;// 页码
	/**
	 * Backing list for MyAdapter; rows are appended at the tail, and only the tail is removed on
	 * reload.
	 */
	private LinkedList<MyListItem> myList;// MyListItem 数组
	/**
	 * Number of rows added by the last non-empty response; the refresh handler uses it to remove
	 * exactly those rows from the tail.
	 */
	private int count = 0;// 计数
	private PullToRefreshListView pullListView;// 上拉加载列表
	private MyAdapter myAdapter;// MyAdapter
	private LinearLayout ll_nothing;
	private NetBroadcastRecriver netRecriver;//监听网络广播接收类
	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.mywork_activity);
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 添加监听
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//设置时间格式
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// The pull header shows the current date and time as its last-updated label.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 不满一页时去掉本页已加载的项并重新请求本页，满一页时请求下一页
				if (count < 20) {
					for (int i = 0; i < count; i++) {
						myList.remove(myList.size() - 1);
					}
					count = 0;
					myAdapter.notifyDataSetChanged();
					// The old "page" and "token" values are removed before the new ones are added,
					// so each key carries a single value.
					params.remove("page");
					params.remove("token");
					params.add("page", String.valueOf(page));
					params.add("token", token);
					getData();
				} else {
					count = 0;
					params.remove("page");
					params.remove("token");
					page += 1;
					params.add("page", String.valueOf(page));
					params.add("token", token);
					getData();
				}
			}
		});
		// Refresh is only triggered by pulling up at the bottom, so pulls act as "load more" and
		// never reload from the top.
		pullListView.setMode(Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter wraps myList itself, so the rows getData appends show up after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(MyWorkActivity.this, myList, pullListView, 3, 33,"2");
		pullListView.setAdapter(myAdapter);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Sets this static counter to 0 each time the screen is created.
		JpushApplication.overtimeCircle_success = 0;
		//广播接收者
		netRecriver = new NetBroadcastRecriver(this);
        //设置接收广播的类型
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//register广播接收者
		registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("通过");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		token = OperateInfo.getInfo(MyWorkActivity.this).get("token");// 本地保存的TOKEN
		myList = new LinkedList<MyListItem>();
		
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// The first request starts at page 1; later pages are set by the refresh listener.
		params.add("page", String.valueOf(page));
		params.add("token", token);
		getData();
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// user_id is read from stored info on each call, and status "2" is added with every list
		// request.
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("user_id", user_id);
		params.add("status", "2");
		httpClient.get(Constants.URL + "overtime/get_overtime_list", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(MyWorkActivity.this, R.string.loading);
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
						JSONArray reArray;
						try {
							if (response.getString("status").equals("ok")) {
								// An empty "rows" array means no more records; that case is
								// handled in the else branch below.
								if (response.getJSONArray("rows").length() != 0) {
									reArray = response.getJSONArray("rows");
									// Reset before the loop, so after it count equals
									// reArray.length() for this response.
									count = 0;
									for (int i = 0; i < reArray.length(); i++) {
										count += 1;
										MyListItem mli = new MyListItem();
										
										String type = reArray.optJSONObject(i).getString("type");
										if (type.equals("1")) {
											mli.setType("双休日加班");
										} else if (type.equals("2")) {
											mli.setType("工作日加班");
										} else if (type.equals("3")) {
											mli.setType("法定节日加班");
										} else {
											mli.setType("其他");
										}
										
										mli.setId(reArray.optJSONObject(i).getString("id"));
										mli.setDay(reArray.optJSONObject(i).getString("day"));
										mli.setStart(TimeFormat.TransformUnixFull(
												reArray.optJSONObject(i).getString("start")).substring(5,16));
										mli.setEnd(TimeFormat.TransformUnixFull(
												reArray.optJSONObject(i).getString("end")).substring(5,16));
										mli.setRemark(reArray.optJSONObject(i).getString("remark"));
										myList.add(mli);
									}
									// The adapter is told about the new rows first, then
									// onRefreshComplete hides the pull indicator.
									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else {
									// The empty layout is set only when the first page has no
									// rows; an empty later page just changes the footer label.
									if (page == 1) {
										View view = getLayoutInflater().inflate(R.layout.empty_activity, null);
										pullListView.setEmptyView(view);
									}
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多选项");
									// In this branch GetDataTaskNew receives the list view, and
									// onRefreshComplete is not called directly here.
									new GetDataTaskNew(pullListView).execute();
								}
							} else if(response.getString("status").equals("tokenerror")){
								Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
								new SelfStart(getApplicationContext()).StartApp();
							}else {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// On other statuses the refresh is also ended, so the footer does
								// not stay in its loading state.
								pullListView.onRefreshComplete();
							}
						} catch (JSONException error) {
							error.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Ending the refresh on failure lets the user pull again for the same
						// page, since page has not changed.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Removes the receiver registered in init; each creation registers one receiver and this
		// removes it.
		unregisterReceiver(netRecriver);
	}
}
