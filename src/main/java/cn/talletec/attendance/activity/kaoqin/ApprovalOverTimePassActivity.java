/*
 * Shows a pull-up paged list of overtime requests for the logged-in approver, titled 已审批. init
 * registers a connectivity receiver, fills params with page 1 and the token, and calls getData.
 * getData adds approver_id and type, fetches a page, turns each row into an ApprovalListItem
 * appended to myList, and refreshes the adapter. Each pull from the end bumps page and calls
 * getData again, and error paths step page back so the same page is requested on the next pull.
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

/*
 * 审批通过的加班列表activity
 */
public class ApprovalOverTimePassActivity extends Activity
{

	// tag for data
	private String token;
	private AsyncHttpClient httpClient;// 连接请求类
	private RequestParams params;// 请求参数抽象类
	/**
	 * Starts at 1, raised before each pull-up load, and lowered after a non-ok reply or a failure.
	 */
	private int page = 1;// 页码

	private LinearLayout ll_nothing;

	private PullToRefreshListView pullListView;// 刷新ListView
	/**
	 * Rows from every page accumulate here; nothing in this class clears it.
	 */
	private LinkedList<ApprovalListItem> myList;// 列表数据存储
	private ApprovalAdapter myAdapter;// listview 适配器
	/*
	 * title
	 */
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with registerReceiver in init.
		unregisterReceiver(netRecriver);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		// Uses the layout of the own-overtime list, with the title changed in init.
		setContentView(R.layout.myovertimeapply_activity);

		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				ApprovalOverTimePassActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// page and token are removed before re-adding so one value of each is sent;
				// approver_id and type are not removed, and getData appends them again on every
				// load.
				params.remove("page");
				params.remove("token");
				// For example, after the first load page is 1, so the first pull sends page 2.
				page++;
				params.add("page", page + "");
				params.add("token", token);

				getData();
			}
		});
		// PULL_FROM_END allows only pull-up paging, with no pull-down refresh.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");

		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter wraps myList, so rows appended in getData appear after notifyDataSetChanged.
		myAdapter = new ApprovalAdapter(this, myList, pullListView,33,3);
		pullListView.setAdapter(myAdapter);
	}

	private void init()
	{
		// 注册网络广播
		netRecriver = new NetBroadcastRecriver(this);
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 指定广播Action
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册广播接收者
		registerReceiver(netRecriver, filter);

		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);

		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("已审批");

		pullListView = (PullToRefreshListView) findViewById(R.id.overtime_list);
		token = OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<ApprovalListItem>();

		httpClient = new AsyncHttpClient();
		params = new RequestParams();

		// First-page request; later pages are set by the refresh listener.
		params.add("page", page + "");
		params.add("token", token);
		getData();
	}

	/*
	 * 获得数据函数
	 */
	private void getData()
	{
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		// The logged-in user is sent as approver_id, so the list is that user's approvals.
		params.add("approver_id", user_id);
		params.add("type", "1");
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "overtime/get_overtime_approve", params, new JsonHttpResponseHandler()
		{
			Dialog dialog;

			public void onStart()
			{
				dialog = CreateDialog.createLoadingDialog(ApprovalOverTimePassActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			};

			public void onFinish()
			{
				dialog.dismiss();
				super.onFinish();
			};

			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{

					if (response.getString("status").equals("ok"))
					{
						// Each non-empty page is appended after the rows already loaded.
						if (response.getJSONArray("rows").length() != 0)
						{
							JSONArray jsonArray = response.getJSONArray("rows");

							for (int i = 0; i < jsonArray.length(); i++)
							{
								ApprovalListItem myListItem = new ApprovalListItem();
								String type = jsonArray.optJSONObject(i).getString("type");
								if(type.equals("1")){
									myListItem.setType("双休日加班");
								}else if(type.equals("2")){
									myListItem.setType("工作日加班");
								}else if(type.equals("3")){
									myListItem.setType("法定节日加班");
								}else{
									myListItem.setType("其他");
								}
								myListItem.setUser_name(jsonArray.optJSONObject(i).getString("user_name"));
								myListItem.setDepartment_name(jsonArray.optJSONObject(i).getString("department_name"));
								myListItem.setId(jsonArray.optJSONObject(i).getString("id"));
								myListItem.setDay(jsonArray.optJSONObject(i).getString("day"));
								myListItem.setH(jsonArray.optJSONObject(i).getString("h"));
								myListItem.setRemark(jsonArray.optJSONObject(i).getString("remark"));
								// Keeps the characters at indexes 5 to 15 of the formatted start
								// time; end is cut the same way.
								myListItem.setStart(TimeFormat
										.TransformUnixFull(jsonArray.optJSONObject(i).getString("start")).substring(5, 16));
								myListItem.setEnd(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("end"))
										.substring(5, 16));
								myListItem.setStatus(jsonArray.optJSONObject(i).getString("status"));
								myList.add(myListItem);
							}
							myAdapter.notifyDataSetChanged();

							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							// Ends the pull-up loading indicator once the new rows are in.
							pullListView.onRefreshComplete();

						}
						else
						{
							// On page 1 an empty reply means the list has no data, so the empty
							// layout is set.
							if (page == 1)
							{
								View emptyView = getLayoutInflater().inflate(R.layout.empty_activity, null);
								pullListView.setEmptyView(emptyView);
							}
							// page is not lowered here, so each further pull asks for a higher
							// page number again.
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据");

							new GetDataTaskNew(pullListView).execute();
						}

					}
					else if (response.getString("status").equals("tokenerror"))
					{
						// On tokenerror the indicator stops and the app restarts through
						// SelfStart.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						new SelfStart(getApplicationContext()).StartApp();
					}
					else
					{
						// For example, a pull sending page 3 that gets an error leaves page at 2,
						// so the next pull sends 3 again.
						page--;
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				// Same rollback as a non-ok reply, so a network failure also retries the same
				// page.
				page--;
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
