/*
 * Loads one trip record, identified by the id extra of the starting Intent, from
 * trip/get_trip_detail and shows its address, remark, start, end and day count in text views. Its
 * button sends a status change for that record to trip/change_trip_status. init registers the
 * connectivity receiver, fills the shared params with id and token, and calls getData. A
 * successful response stores user_id in a field and passes the display values through handler as
 * message 478, which writes them into the views. doPost reuses the same params, adds status and
 * that user_id, and closes the screen when the server answers ok.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBusinessDetailsActivity extends Activity {
	// 定义变量
	private String id;
	private RelativeLayout btnLeft;
	private TextView tvTitle, tvBusinessAddress, etleaveStart, etleaveEnd,
			etReason, etDay;
	private Button btnCancel;
	private AsyncHttpClient httpClient;
	/**
	 * Shared by getData and doPost, so it already holds id and token when doPost adds its fields.
	 */
	private RequestParams params;
	/**
	 * Set only by a successful detail response; doPost sends whatever value it holds at click
	 * time, which is null if that response has not arrived.
	 */
	private String user_id;
	private String token;
	private NetBroadcastRecriver netRecriver;

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.businessapplydetails_activity);
		// init must run first, because it looks up btnLeft and btnCancel and starts the detail
		// load.
		init();
		// Activity进栈
		ActivityStack.addActivity(this);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish(); // 返回到前一个Activity
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the status change for the record shown on this screen.
				doPost();
			}
		});

	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvBusinessAddress = (TextView) findViewById(R.id.tvBusinessAddress);
		etReason = (TextView) findViewById(R.id.etReason);
		etleaveStart = (TextView) findViewById(R.id.etleaveStart);
		etleaveEnd = (TextView) findViewById(R.id.etleaveEnd);
		etDay = (TextView) findViewById(R.id.etDay);
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		// 获取token
		token = OperateInfo.getInfo(this).get("token");
		tvTitle.setText("待审批");
		// The caller must supply the record id as the string extra "id"; it keys both the detail
		// request and the status change.
		id = getIntent().getStringExtra("id");
		params.add("id", id);
		params.add("token", token);
		getData();
	}

	/**
	 * Handles only what 478, copying each string from the message Bundle into its view; any other
	 * what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 478:
				tvBusinessAddress.setText(msg.getData().getString("address"));
				etReason.setText(msg.getData().getString("remark"));
				etleaveStart.setText(msg.getData().getString("start"));
				etleaveEnd.setText(msg.getData().getString("end"));
				etDay.setText(msg.getData().getString("d"));
				break;
			}
		}

	};

	private void getData() {
		String url = Constants.URL + "trip/get_trip_detail";
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				// A loading dialog covers the detail request; onFinish dismisses it on success or
				// failure.
				dialog = CreateDialog.createLoadingDialog(MyBusinessDetailsActivity.this,R.string.loading);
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
					// On ok, rows is read as a single JSON object here, not an array.
					if (response.getString("status").equals("ok")) {
						// 获取rows对应的JSONObject
						JSONObject jsonObj = response.getJSONObject("rows");
						String address = jsonObj.getString("address");
						String remark = jsonObj.getString("remark");
						// Keeps the first 11 characters of the formatted start time; the end time
						// below is cut the same way.
						String start = TimeFormat.TransformUnixFull(
								jsonObj.getString("start")).substring(0,
								11);
						String end = TimeFormat.TransformUnixFull(
								jsonObj.getString("end")).substring(0, 11);
						String d = jsonObj.getString("d");
						// Saved for doPost, which sends it with the status change.
						user_id = jsonObj.getString("user_id");

						// The display values travel to handler in a Bundle under the keys that
						// handleMessage reads.
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("address", address);
						data.putString("remark", remark);
						data.putString("start", start);
						data.putString("end", end);
						data.putString("d", d);
						msg.setData(data);
						msg.what = 478;
						handler.sendMessage(msg);

					} else if(response.getString("status").equals("tokenerror")){
						
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getApplicationContext()).StartApp();
					}else {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing field leaves the views and user_id as they were.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(MyBusinessDetailsActivity.this, "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void doPost() {
		// Reads id from the Intent again and adds it to params, which already carry id and token
		// from init.
		String id = getIntent().getStringExtra("id");
		params.add("id", id);
		// The status value sent for this button is fixed at 4.
		params.add("status", "4");
		params.add("user_id", user_id);
		String url = Constants.URL + "trip/change_trip_status";
		// Unlike getData, this request shows no loading dialog.
		httpClient.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					if (response.getString("status").equals("ok")) {

						String msg = response.getString("msg");

						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();

						// The screen closes only on ok; on any other status the user stays here
						// and can press the button again.
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				// A failed request only shows a toast; the screen stays open.
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
