/*
 * Shows a paged list of overtime requests that wait for the current user's approval, fetched from
 * the overtime/get_overtime_approve endpoint. init sends the first request. After that, each
 * pull-up at the bottom of the list runs the refresh listener, which either asks for the same page
 * again or moves to the next one, then calls getData. The listener, the response handler and
 * onActivityResult all share page, count, params and myList. count holds how many rows the last
 * non-empty response appended. When a screen started with request code 3893 returns, the list is
 * reset and page one is loaded again.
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

public class ApprovalOverTimeWaitActivity extends Activity{
	
	private RelativeLayout btnLeft;
	private LinearLayout ll_nothing;
	
	private TextView tvTitle;
	private AsyncHttpClient httpClient;
	/**
	 * Reused across requests. Callers swap only page and token, and getData adds its own keys on
	 * every call, so only onActivityResult starts from an empty parameter set.
	 */
	private RequestParams params;
	private PullToRefreshListView pullListView;
	/**
	 * Rows in display order. The refresh listener trims rows from the tail, so new rows must also
	 * be appended at the tail.
	 */
	private LinkedList<ApprovalListItem> myList;
	private ApprovalAdapter myAdapter;
	private String token;
	//刷新的页数
	private int page = 1;
	//判断刷新一次获取了几条数据
	private int count = 0;
	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired.
	 */
	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Matches the registerReceiver call in init.
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.myovertimeapply_activity);
		// init has to run before the listeners are attached, because it looks up btnLeft and
		// pullListView.
		init();
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back returns RESULT_OK with an empty intent to whichever screen started
				// this one.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 上一页不满20条时，移除该页数据并重新加载同一页
				if (count < 20) {
					// A response with fewer than 20 rows is treated as a partial page. For
					// example, if page 2 returned 7 rows, count is 7: the loop drops those 7 from
					// the tail and page 2 is requested again, so the refetched rows are not listed
					// twice. After an empty response count is already 0, so nothing is removed.
					for (int i = 0; i < count; i++) {
						myList.remove(myList.size() - 1);
					}
					count = 0;
					myAdapter.notifyDataSetChanged();
					// Each value is removed before it is added, so the caller keeps only one page
					// entry and one token entry.
					params.remove("page");
					params.remove("token");
					params.add("page", page + "");
					params.add("token", token);
					getData();
				} else {
					// A response of 20 or more rows counts as a full page, so the next page is
					// requested. For example, page 1 with 20 rows leads to a request for page 2.
					count = 0;
					

					params.remove("page");
					params.remove("token");
					page = page + 1;
					params.add("page", page + "");
					params.add("token", token);
					getData();
				}

			}
		});
		// Refresh is triggered only by pulling up at the end of the list, so the footer labels set
		// below are the ones shown.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		// Set the adapter
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// Built after init has already sent the first request. The response handler calls
		// myAdapter, so the adapter must exist before any response is delivered.
		myAdapter = new ApprovalAdapter(this, myList,pullListView,3,3);
		pullListView.setAdapter(myAdapter);
	}

	private void init() {
		// Resets the static overtimeCircle_approve value on JpushApplication to 0 each time this
		// screen opens.
		JpushApplication.overtimeCircle_approve = 0;
		  netRecriver = new NetBroadcastRecriver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		  this.registerReceiver(netRecriver, intentFilter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("待审批");
		pullListView = (PullToRefreshListView) findViewById(R.id.overtime_list);
		token = OperateInfo.getInfo(ApprovalOverTimeWaitActivity.this).get("token");
		myList = new LinkedList<ApprovalListItem>();
		httpClient = new AsyncHttpClient();
		// 设置参数
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		// Sends the first request, for page 1.
		getData();
		
	}

	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		// Reads the user id again on every call and appends approver_id, type and token on top of
		// the page and token the caller placed in params.
		params.add("approver_id", user_id);
		params.add("type", "0");
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "overtime/get_overtime_approve", params, new JsonHttpResponseHandler() {
			// onStart creates this dialog and onFinish dismisses it. The handler's field carries
			// it from one callback to the other.
			Dialog dialog;
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(
						ApprovalOverTimeWaitActivity.this,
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
						
						if (response.getJSONArray("rows").length() != 0) {
							JSONArray jsonArray = response.getJSONArray("rows");
							// The rows are counted from zero so that the next pull-up knows
							// exactly how many tail rows this response added.
							count = 0;
							// 获取返回的数据
							for (int i = 0; i < jsonArray.length(); i++) {
								count++;
								ApprovalListItem myListItem = new ApprovalListItem();
								// Type codes 1, 2 and 3 map to fixed overtime labels, and any
								// other value maps to the fallback label.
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
								String timeStart = TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("start"));
								// Keeps 11 characters, from index 5 up to 16, of the formatted
								// start time. A formatted string shorter than 16 characters throws
								// StringIndexOutOfBoundsException.
								String start = timeStart.substring(5, 16);
								myListItem.setStart(start);
								String timeEnd = TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("end"));
								String end = timeEnd.substring(5, 16);
								myListItem.setEnd(end);
								myListItem.setStatus(jsonArray.optJSONObject(i).getString("status"));
								myList.add(myListItem);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							// Ends the pull-up animation only after the adapter has been told
							// about the new rows.
							pullListView.onRefreshComplete();

						} else {
							// The empty layout is attached only when page 1 itself has no rows, so
							// an empty later page leaves the rows already loaded untouched.
							if (page == 1) {
								View view = getLayoutInflater().inflate(
										R.layout.empty_activity, null);
								pullListView.setEmptyView(view);
							}
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据");
							//若没有下一页
							GetDataTaskNew getDataTaskNew = new GetDataTaskNew(pullListView);
							getDataTaskNew.execute();
						}

					} else if (response.getString("status").equals("tokenerror")) {
						// When the server rejects the token, the pull-up ends, a message is shown,
						// and SelfStart restarts the app.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						SelfStart selfStart = new SelfStart(getApplicationContext());
						selfStart.StartApp();
					}else {
						// For any other status, the server's msg text is shown and the pull-up
						// ends.
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
					}
				} catch (JSONException e) {

					// A parsing error is only printed, and no item after the failing field is
					// added.
					e.printStackTrace();

				}
				super.onSuccess(statusCode, headers, response);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On a failed request the pull-up ends and a generic server error toast is shown.
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result for request code 3893 triggers a full reload from page 1.
		if(requestCode==3893){
			page = 1;
			myList.clear();
			count = 0;
			myAdapter.notifyDataSetChanged();
			// A fresh client and a new RequestParams drop every key that earlier getData calls
			// appended, so the reload starts from only page and token.
			httpClient = new AsyncHttpClient();
			
			params = new RequestParams();
			params.add("page", page+"");
			params.add("token", token);
			getData();
		}
	}
	
	
}
