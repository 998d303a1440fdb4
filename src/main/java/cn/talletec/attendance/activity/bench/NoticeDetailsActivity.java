/*
 * Loads and shows the full text of one notice whose id arrives as the "id" Intent extra. init
 * builds the request from that id and the stored token and calls getData. Its success callback
 * packs the content into a Message with what 0x1de for the handler, which writes the content into
 * noticedet_tv. Token errors restart the app, other statuses show the server's msg, and HTTP
 * failures show a generic error. A connectivity receiver is registered in init and unregistered in
 * onDestroy.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailsActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle;
	private RequestParams params;
	private String token;
	private String id;
	private  AsyncHttpClient httpClient ;
	private TextView noticedet_tv;
	private NetBroadcastRecriver netRecriver;
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity;
	 * only what 0x1de is handled and other messages have no effect.
	 */
	Handler handler = new Handler() {// handleMessage为处理消息的方法
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1de:
				noticedet_tv.setText(msg.getData().getString("content"));
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕竖屏显示
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.noticedetails_activity );
		ActivityStack.addActivity(this);
		init();
		btnLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出当前Activity在ActivityStack中移除
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}
	private void init() {
		netRecriver=new NetBroadcastRecriver(this);
		
		IntentFilter intentFilter = new IntentFilter();//创建receiver和filter，并绑定   
		
		intentFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		noticedet_tv= (TextView) findViewById(R.id.noticedet_tv);
		btnLeft=(RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		token=OperateInfo.getInfo(this).get("token");
		tvTitle.setText("公告详情");
		// Read before building params; the request is sent with whatever this extra holds.
		id=this.getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("token",token);
		getData();
	}
	private void getData() {
		httpClient.get(Constants.URL + "notice/get_notice_detail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String status = response.getString("status");
							if (status.equals("ok")) {
								// Here rows is a single object holding content, unlike the array
								// that the list endpoint returns.
								String content = response
										.getJSONObject("rows").getString(
												"content");
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("content", content);
								msg.setData(bundle);
								msg.what = 0x1de;
								// Hands the text to handler rather than calling setText directly,
								// so the view is updated on the handler's thread.
								handler.sendMessage(msg);
							} else if (status.equals("tokenerror")) {
								Toast.makeText(
										NoticeDetailsActivity.this
												.getApplicationContext(),
										"身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
								new SelfStart(
										NoticeDetailsActivity.this
												.getApplicationContext())
										.StartApp();
							} else {
								Toast.makeText(
										NoticeDetailsActivity.this
												.getApplicationContext(),
										response.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A response missing status, rows or content is only printed, and the
							// text view keeps its previous text.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// No retry is made; the text view keeps its previous text until the screen
						// is opened again.
						Toast.makeText(NoticeDetailsActivity.this.getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT)
						.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
}
