/*
 * Lists invalidated business trips (status "4") one page at a time. init sets page 1 and the token
 * in params and calls getData, which adds user_id, status and token and sends a GET to
 * trip/get_trip_list. Each returned row becomes a MyListItem appended to myList, the list handed
 * to the adapter. Pulling from the end raises page and calls getData again, so later pages append
 * below earlier ones. A failed request or a non-ok status other than tokenerror lowers page again.
 * A tokenerror restarts the app through SelfStart.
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

/**
 * 
 *出差作废界面
 */
public class BusinessInvalidActivity extends Activity {
	private MyAdapter myAdapter;
	private PullToRefreshListView pullListView;
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private LinkedList<MyListItem> myList;
	private String token;
	/**
	 * Number of the last page requested. It starts at 1, goes up by one per pull and goes back
	 * down by one when a request fails.
	 */
	private int page=1;
	private LinearLayout ll_nothing;
	private NetBroadcastRecriver netRecriver;
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();;
		setContentView(R.layout.business_invalid_activity);
		init();
		ActivityStack.addActivity(this);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent data=new Intent("com.zhulu.zhikaoqin.activity.kaoqin.LeaveActivity");
				setResult(RESULT_OK,data);
				finish();							
			}
		});
		
		// With mode PULL_FROM_END, this listener fires only for load-more pulls.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Page and token are removed and then added again, so the request carries the new
				// values. For example, after the first load page becomes 2 and the request asks
				// for page=2.
				params.remove("page");
				params.remove("token");
				page++;
				params.add("page", page+"");
				params.add("token", token);
				getData();
			}
		});
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter receives myList, the same list that onSuccess appends to before it calls
		// notifyDataSetChanged.
		myAdapter=new MyAdapter(this, myList, pullListView, 2,22,"4");
		pullListView.setAdapter(myAdapter);
	}
	
	private void init(){
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		
		ll_nothing=(LinearLayout) findViewById(R.id.ll_nothing);
		btnLeft=(RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("作废");
		pullListView=(PullToRefreshListView) findViewById(R.id.approlpend_list);
		// This token is used for paging; getData also reads the current token itself.
		token=OperateInfo.getInfo(this).get("token");
		myList=new LinkedList<MyListItem>();
		httpClient=new AsyncHttpClient();
		params=new RequestParams();
		params.add("page", page+"");
		params.add("token", token);
		// First request, for page 1, sent while the screen is being created.
		getData();
	}
	
	private void getData(){
		// user_id and status are added on every call, the first as well as each load-more.
		String user_id=OperateInfo.getInfo(getApplicationContext()).get("user_id");
		params.add("user_id",user_id);
		params.add("status", "4");
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + "trip/get_trip_list",params, new JsonHttpResponseHandler(){
			private Dialog dialog;

			// A loading dialog is shown for each request. onFinish dismisses it after either
			// success or failure.
			public void onStart() {
				dialog=CreateDialog.createLoadingDialog(BusinessInvalidActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			};
			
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
						// A non-empty rows array is appended to the list; an empty one means there
						// are no more trips.
						if (response.getJSONArray("rows").length()!=0) {
							JSONArray jsonArray=response.getJSONArray("rows");
							for (int i=0;i<jsonArray.length();i++) {
								MyListItem myListItem=new MyListItem();
								myListItem.setAddress(jsonArray.optJSONObject(i).getString("address"));
								myListItem.setId(jsonArray.optJSONObject(i).getString("id"));
								myListItem.setDay(jsonArray.optJSONObject(i).getString("day"));
								// Start and end are formatted by TimeFormat.TransformUnixFull, and
								// substring(5, 11) then keeps the six characters at indices 5 to
								// 10 of the result.
								myListItem.setStart(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("start")).substring(5, 11));
								myListItem.setEnd(TimeFormat.TransformUnixFull(jsonArray.optJSONObject(i).getString("end")).substring(5, 11));
								myListItem.setRemark(jsonArray.optJSONObject(i).getString("remark"));
								myList.add(myListItem);
							}
							myAdapter.notifyDataSetChanged();
							pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
							pullListView.onRefreshComplete();
						}else {
							// The empty layout is installed only for page 1, so an empty later
							// page keeps the rows already shown.
							if (page==1) {
								View view=getLayoutInflater().inflate(R.layout.empty_activity, null);
								pullListView.setEmptyView(view);
							} 
							pullListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("没有更多数据");
							// In the empty case the refresh is handed to GetDataTaskNew rather
							// than ending directly through onRefreshComplete.
							new GetDataTaskNew(pullListView).execute();
						}
					}else if (response.getString("status").equals("tokenerror")) {
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();;
						new SelfStart(getApplicationContext()).StartApp();
					}else {
						// Rolls page back so the next pull asks for the same page again. For
						// example, if the pull that raised page from 1 to 2 fails, page returns to
						// 1 and the next pull requests page 2 again.
						page--;
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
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
				// A network or HTTP failure gets the same rollback and refresh reset as a non-ok
				// status, plus a server-error toast.
				page--;
				pullListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
