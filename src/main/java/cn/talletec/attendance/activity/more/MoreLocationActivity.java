/*
 * Lists the company's places for the current user in a portrait screen and keeps that list
 * current. init resets JpushApplication.placeCircle to 0, registers a connectivity-change
 * receiver, builds parameters from the stored company id, token and user id, starts getData, and
 * attaches a MoreLocationBaseAdapter over the shared moreLocations list, giving the adapter the
 * ListView and the same AsyncHttpClient as well. getData refills moreLocations from the response
 * rows and switches between the list and the empty-state layout. Returning to the activity through
 * onRestart, or receiving the broadcast handled by UpShowBroadcastReceive, clears the list and
 * requests it again. onDestroy unregisters both receivers and removes the activity from
 * ActivityStack.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.MoreLocationBaseAdapter;
import cn.talletec.attendance.bean.MoreLocation;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地点管理页面
 */
public class MoreLocationActivity extends Activity implements View.OnClickListener {
	private RelativeLayout location_back_btn;// 返回
	private ListView listView;// 地点列表
	private LinearLayout ll_nothing;// 没有地点的时候显示
	/**
	 * This instance is shared with the adapter, and getData and the refresh paths mutate it in
	 * place and then call notifyDataSetChanged, so it must not be replaced by a new list.
	 */
	private LinkedList<MoreLocation> moreLocations;// 地点列表实体
	private MoreLocationBaseAdapter moreLocationBaseAdapter;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private NetBroadcastRecriver netRecriver;
	private UpShowBroadcastReceive uBroadcastReceive;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.location);
		// 将activity添加到栈中，方便管理
		ActivityStack.addActivity(this);
		init();
		location_back_btn.setOnClickListener(this);
	}

	private void init() {
		JpushApplication.placeCircle = 0;
		netRecriver = new NetBroadcastRecriver(this);
		// 实例化意图筛选器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		// 初始化控件
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		location_back_btn = (RelativeLayout) findViewById(R.id.location_back_btn);
		listView = (ListView) findViewById(R.id.location_list);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		moreLocations = new LinkedList<MoreLocation>();
		// 拼接参数
		params.add("company_id",OperateInfo.getInfo(getApplicationContext()).get("company_id"));
		params.add("token",OperateInfo.getInfo(getApplicationContext()).get("token"));
		params.add("user_id",OperateInfo.getInfo(getApplicationContext()).get("user_id"));
		// The request starts before the adapter below exists; this works because the library
		// delivers the callbacks on the main thread after init has returned, by which time
		// moreLocationBaseAdapter has been assigned.
		getData();// 网络请求获得地点列表
		moreLocationBaseAdapter = new MoreLocationBaseAdapter(this, moreLocations, listView, httpClient);
		listView.setAdapter(moreLocationBaseAdapter);
		IntentFilter upShowFilter = new IntentFilter();
		// Any broadcast with exactly this action reaches UpShowBroadcastReceive and triggers a
		// full reload of the list.
		upShowFilter.addAction("com.zhulu.zhikaoqin.activity.more.MoreLocationActivity");
		uBroadcastReceive = new UpShowBroadcastReceive();
		registerReceiver(uBroadcastReceive, upShowFilter);
	}

	/**
	 * 网络请求获得地点列表
	 */
	private void getData() {
		httpClient.get(Constants.URL + "place/get_place_list", params, new JsonHttpResponseHandler() {
			Dialog dialog;

			/** 开始网络请求时的操作 初始化dialog加载动画 */
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(MoreLocationActivity.this, R.string.loading);
				dialog.show();

				super.onStart();
			}

			/** 网络请求结束 销毁dialog */
			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}

			/**
			 * 请求成功后的操作
			 * @param statusCode 请求状态码
			 * @param headers 请求头部声明
			 * @param response 请求返回值
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						moreLocations.clear();// 以本次返回的地点替换列表，两次请求先后返回时不重复
						if (response.getJSONArray("rows").length() != 0) {// 返回数据条数不为0的时候填充数据
							ll_nothing.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							JSONArray jsonArray = response.getJSONArray("rows");
							for (int i = 0; i < jsonArray.length(); i++) {
								MoreLocation moreLocation = new MoreLocation();
								// Each value is read with getString, so a row missing any of these
								// twelve keys throws JSONException and jumps to the catch block,
								// which ends the loop.
								moreLocation.setAddress(jsonArray.optJSONObject(i).getString("address"));
								moreLocation.setCid(jsonArray.optJSONObject(i).getString("cid"));
								moreLocation.setCreate_time(jsonArray.optJSONObject(i).getString("create_time"));
								moreLocation.setIs_error(jsonArray.optJSONObject(i).getString("is_error"));
								moreLocation.setIs_record(jsonArray.optJSONObject(i).getString("is_record"));
								moreLocation.setPlace_id(jsonArray.optJSONObject(i).getString("place_id"));
								moreLocation.setPlace_name(jsonArray.optJSONObject(i).getString("place_name"));
								moreLocation.setStatus(jsonArray.optJSONObject(i).getString("status"));
								moreLocation.setType(jsonArray.optJSONObject(i).getString("type"));
								// The server key employee_id is stored through setUser_id.
								moreLocation.setUser_id(jsonArray.optJSONObject(i).getString("employee_id"));
								moreLocation.setX_point(jsonArray.optJSONObject(i).getString("x_point"));
								moreLocation.setY_point(jsonArray.optJSONObject(i).getString("y_point"));
								moreLocations.add(moreLocation);
							}
							moreLocationBaseAdapter.notifyDataSetChanged();
						} else {// 返回数据条数为0的时候显示没有地点
							// The list was cleared above, so this notify lets the adapter drop the
							// old rows even though the list view is then hidden.
							moreLocationBaseAdapter.notifyDataSetChanged();
							ll_nothing.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}

					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					} else {
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			/**
			 * 请求失败时的操作
			 * @param statusCode 请求状态码
			 * @param headers 请求头部声明
			 * @param errorResponse 请求返回值
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Each receiver registered in init is unregistered here; unregistering one that was not
	 * registered throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(uBroadcastReceive);
		unregisterReceiver(netRecriver);
		// 将activity从Activity栈中移除
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing and notifying before the request empties the screen at once, so stale rows are
		// not shown while the new list loads.
		moreLocations.clear();
		moreLocationBaseAdapter.notifyDataSetChanged();
		getData();// 网络请求获得地点列表
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here, so every result falls through to the default branch.
		switch (requestCode) {

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_back_btn:// 返回
			finish();
			break;

		}
	}

	/**
	 * An inner, non-static class so that it can reach moreLocations, the adapter and getData of
	 * the enclosing activity; it is registered in init and unregistered in onDestroy.
	 */
	class UpShowBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This follows the same sequence as onRestart: clear, notify, then request again.
			moreLocations.clear();
			moreLocationBaseAdapter.notifyDataSetChanged();
			getData();// 网络请求获得地点列表
		}

	}
}
