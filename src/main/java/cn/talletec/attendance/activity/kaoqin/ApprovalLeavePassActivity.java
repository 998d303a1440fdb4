/*
 * Lists leave requests whose approver is the logged-in user, queried with type 1 under the title
 * 已审批, one page at a time. init builds the shared params with page 1 and the token and fetches the
 * first page; each pull up from the end increments page, replaces the page and token entries and
 * fetches again. getData appends every parsed row to myList and notifies the adapter, so pages
 * accumulate instead of replacing each other. On a server error or request failure page is
 * decremented so the next pull asks for that page again.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.ILoadingLayout;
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

// 考勤模块->已审批界面
public class ApprovalLeavePassActivity extends Activity {

	private TextView tvTitle;
	private LinearLayout ll_nothing;
	private RelativeLayout btnLeft;

	private PullToRefreshListView pullListView;
	/**
	 * Backing list the adapter reads; getData only appends, and nothing here clears it.
	 */
	private LinkedList<ApprovalListItem> myList;
	private ApprovalAdapter myAdapter;

	private AsyncHttpClient httpClient;
	private RequestParams params;

	/**
	 * Page number last requested, starting at 1; onRefresh increments it before each request and
	 * failures step it back.
	 */
	private int page = 1;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new SetScreenOrient(this).setVerticalScreen();

		setContentView(R.layout.approlpend_activity);

		init();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Old page and token entries are removed before the new ones are added.
						// Example: after page 1, the first pull sends page 2.
						params.remove("page");
						params.remove("token");
						++page;
						params.add("page", page + "");
						params.add("token", token);
						getData();
					}
				});

		// Only a pull up from the list's end triggers a refresh, so the listener works as
		// load-more, not reload.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout endLabels = pullListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("加载更多");// 刚上拉时显示的提示
		endLabels.setReleaseLabel("上拉加载");// 上拉达到一定距离时显示的提示
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter is built over myList, so rows appended in getData show up once
		// notifyDataSetChanged is called.
		myAdapter = new ApprovalAdapter(this, myList, pullListView, 11, 1);
		pullListView.setAdapter(myAdapter);
	}

	/**
	 * Called before onCreate builds the adapter, so the first request goes out before myAdapter
	 * exists; its response comes back later on the main thread, after onCreate has finished.
	 */
	private void init() {
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("已审批");
		pullListView = (PullToRefreshListView) findViewById(R.id.approlpend_list);
		token = OperateInfo.getInfo(this).get("token");
		myList = new LinkedList<ApprovalListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", page + "");
		params.add("token", token);
		getData();
	}

	/**
	 * Adds approver_id, type and token on every call, on top of whatever params already holds,
	 * then requests one page of get_leave_approve.
	 */
	private void getData() {
		String user_id = OperateInfo.getInfo(getApplicationContext())
				.get("user_id");
		params.add("approver_id", user_id);
		params.add("type", 1 + "");
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "Leave/get_leave_approve", params,
				new JsonHttpResponseHandler() {
					Dialog dialog;
					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								ApprovalLeavePassActivity.this, R.string.loading);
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
								// 判断返回的集合是否不为空
								if (response.getJSONArray("rows").length() != 0) {
									JSONArray jsonArray = response.getJSONArray("rows");
									System.out.println("ahsihfoashf:"+jsonArray);
									for (int i = 0; i < jsonArray.length(); i++) {
										ApprovalListItem myListItem = new ApprovalListItem();
										// Codes 1 to 7 map to named leave kinds, and any other
										// code shows as 丧假.
										String type = jsonArray.optJSONObject(i).getString("type");
										if (type.equals("1")) {
											myListItem.setType("事假");
										} else if (type.equals("2")) {
											myListItem.setType("病假");
										} else if (type.equals("3")) {
											myListItem.setType("婚假");
										} else if (type.equals("4")) {
											myListItem.setType("调假");
										} else if (type.equals("5")) {
											myListItem.setType("年假");
										} else if (type.equals("6")) {
											myListItem.setType("产假");
										} else if (type.equals("7")) {
											myListItem.setType("陪产假");
										} else {
											myListItem.setType("丧假");
										}
										myListItem.setId(jsonArray.optJSONObject(i).getString("id"));
										myListItem.setUser_name(jsonArray.optJSONObject(i).getString("user_name"));
										myListItem.setDepartment_name(jsonArray.optJSONObject(i).getString("department_name"));
										myListItem.setDay(jsonArray.optJSONObject(i).getString("day"));
										myListItem.setD(jsonArray.optJSONObject(i).getString("d"));
										myListItem.setH(jsonArray.optJSONObject(i).getString("h"));
										myListItem.setRemark(jsonArray.optJSONObject(i).getString("remark"));
										// substring(5,16) keeps characters 5 through 15 of the
										// formatted time; shorter text throws an index exception,
										// which the JSONException catch does not handle.
										myListItem.setStart(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("start")).substring(5,16));
										myListItem.setEnd(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("end")).substring(5,16));
										myListItem.setStatus(jsonArray.optJSONObject(i).getString("status"));
										myList.add(myListItem);
									}
									// Notifies once the whole page is added, then ends the pull
									// animation.
									myAdapter.notifyDataSetChanged();
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else {
									// An empty first page installs the empty view; later empty
									// pages only change the label. page is not stepped back here,
									// so after an empty page 3 the next pull requests page 4.
									if (page == 1) {
										View view = getLayoutInflater().inflate(R.layout.empty_activity, null);
										pullListView.setEmptyView(view);
									}
									pullListView.getLoadingLayoutProxy(false,
											true).setRefreshingLabel("没有更多数据");
									// On this path GetDataTaskNew runs with the list view instead
									// of a direct onRefreshComplete call.
									new GetDataTaskNew(pullListView)
											.execute();
								}
							} else if (response.getString("status").equals("tokenerror")) {
								// tokenerror stops the pull animation and calls SelfStart's
								// StartApp; page keeps its value.
								pullListView.onRefreshComplete();
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT)
										.show();
								new SelfStart(getApplicationContext()).StartApp();
							}  
							else {
								// Stepping back lets the next pull retry the same page: a refused
								// page 2 leaves page at 1, and the next pull asks for 2 again.
								--page;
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
						// Same step back as for a server error, so a failed request is retried on
						// the next pull.
						--page;
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

}
