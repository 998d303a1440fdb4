/*
 * Shows the about-us text in a portrait screen. onCreate registers the activity with ActivityStack
 * and runs init, which registers a connectivity-change receiver, binds the views, builds request
 * parameters holding the stored token and starts getData. getData sends one asynchronous GET, and
 * its handler shows a loading dialog from start to finish. On success it joins the content field
 * of every returned row and renders the result as HTML in the text view. A tokenerror status
 * restarts the app through SelfStart, and any other status or a failed request only shows a toast;
 * onDestroy undoes both registrations made at creation.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们页面
 */
public class MoreAboutusActivity extends Activity implements View.OnClickListener {
	private RelativeLayout aboutus_back_btn;// 返回
	private TextView aboutus_et;// 内容
	private AsyncHttpClient httpClient;
	private RequestParams params;
	/**
	 * Registered in init and unregistered in onDestroy; unregistering a receiver that was never
	 * registered throws IllegalArgumentException, so init must have run before the activity is
	 * destroyed.
	 */
	private NetBroadcastRecriver netRecriver;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.aboutus);
		// 将activity添加到栈中，方便管理
		ActivityStack.addActivity(this);
		// init must come after setContentView because its findViewById calls need the inflated
		// layout, and before the next line, which uses the button that init assigns.
		init();
		aboutus_back_btn.setOnClickListener(this);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		// 将activity从Activity栈中移除
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	
	private void init() {
		// 广播，判断网络
		netRecriver = new NetBroadcastRecriver(this);
		// 实例化意图筛选器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		// 初始化控件
		aboutus_back_btn = (RelativeLayout) findViewById(R.id.aboutus_back_btn);
		aboutus_et = (TextView) findViewById(R.id.aboutus_et);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// The parameters are built once here and reused by getData, so the request carries only
		// the token read at creation time.
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		// The request starts inside init, while onCreate is still running; its callbacks are
		// delivered later on the main thread.
		getData();// 网络请求
	}
	
	/**
	 * 网络请求获取关于我们的内容
	 */
	private void getData() {
		httpClient.get(Constants.URL + "Aboutus/getaboutus", params, new JsonHttpResponseHandler() {
			// Set in onStart and dismissed in onFinish, so onFinish relies on onStart having run
			// first for this field to be non-null.
			Dialog dialog;
			
			/** 开始网络请求时的操作 初始化dialog加载动画 */
			@Override public void onStart() {
				dialog = CreateDialog.createLoadingDialog(MoreAboutusActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			}
			
			/** 网络请求结束 销毁dialog */
			@Override public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}
			
			/**
			 * 请求成功后的操作
			 * @param statusCode 请求状态码
			 * @param headers 请求头部声明
			 * @param response 请求返回值
			 */
			@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A status of "ok" leads to showing the content, "tokenerror" leads to an app
					// restart, and any other value shows the server's msg field.
					if (response.getString("status").equals("ok")) {
						// An empty rows array shows the server msg and leaves the text view
						// unchanged.
						if (response.getJSONArray("rows").length() != 0) {
							StringBuffer content = new StringBuffer();
							JSONArray jsonArray = response.getJSONArray("rows");
							// Rows are concatenated in order with no separator; for example
							// contents "<p>A</p>" and "<p>B</p>" become "<p>A</p><p>B</p>" before
							// HTML parsing.
							for (int i = 0; i < jsonArray.length(); i++) {
								content.append(jsonArray.optJSONObject(i).getString("content"));
							}
							// Html.fromHtml turns the markup into styled text, so tags are
							// rendered instead of shown literally.
							aboutus_et.setText(Html.fromHtml(content.toString()));
						} else {
							Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					}
					else {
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
			@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
			// Only the back button is given this listener, so this is the only case handled.
			case R.id.aboutus_back_btn:
				finish();
				break;
		}
	}
}
