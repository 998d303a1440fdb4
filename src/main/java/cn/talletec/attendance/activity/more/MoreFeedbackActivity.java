/*
 * Lets the user send feedback text from a portrait screen. onCreate registers the activity with
 * ActivityStack and runs init, which registers a connectivity-change receiver and binds the back
 * button, the text field and the send button; onDestroy undoes both registrations. Pressing send
 * with a non-empty field builds fresh parameters from the stored token, the stored user id and the
 * text, and submitData then sends them as an asynchronous GET. An ok status thanks the user and
 * closes the page, tokenerror restarts the app, other statuses show the server message, and a
 * failed request shows a server-error toast.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

/**
 * 意见反馈页面
 */
public class MoreFeedbackActivity extends Activity implements View.OnClickListener {
	private RelativeLayout feedback_back_btn;// 返回
	private EditText feedback_et;// 内容
	private Button feedback_send;// 提交
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private NetBroadcastRecriver netRecriver;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.feedback);
		// 将activity添加到栈中，方便管理
		ActivityStack.addActivity(this);
		init();
		// Both listeners are set after init because the buttons are only assigned there.
		feedback_back_btn.setOnClickListener(this);
		feedback_send.setOnClickListener(this);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		// 将activity从Activity栈中移除
		ActivityStack.removeActivity(this);
		// This matches the registerReceiver call in init; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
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
		feedback_back_btn = (RelativeLayout) findViewById(R.id.feedback_back_btn);
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		feedback_send = (Button) findViewById(R.id.feedback_send);
		httpClient = new AsyncHttpClient();
		// onClick replaces this object before every send, so the parameters set here are never the
		// ones submitted.
		params = new RequestParams();
	}
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_back_btn:// 返回
				finish();
				break;
			case R.id.feedback_send:// 提交
				// Only a zero-length string is rejected; whitespace-only text such as "   " passes
				// the check and is sent.
				if (!feedback_et.getText().toString().isEmpty()) {
					// 拼接参数，每次提交只带本次的内容
					params = new RequestParams();
					// The token and user id are read from the stored info again on every send, so
					// each request uses the values current at that moment.
					params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
					params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
					params.add("content", feedback_et.getText().toString());
					// submitData reads the params field, so the field has to be reassigned before
					// this call.
					submitData();// 网络请求
				} else {
					Toast.makeText(getApplicationContext(), "所填的内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	/**
	 * 网络请求提交员工反馈意见
	 */
	private void submitData() {
		// Each tap that passes the check starts its own request, and no dialog or button state is
		// changed while a request is pending.
		httpClient.get(Constants.URL + "Feedback/addfeedback", params, new JsonHttpResponseHandler() {
			/**
			 * 请求成功后的操作
			 * @param statusCode 请求状态码
			 * @param headers 请求头部声明
			 * @param response 请求返回值
			 */
			@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						Toast.makeText(MoreFeedbackActivity.this, "提交成功！谢谢您的宝贵建议，我们将及时改正！", Toast.LENGTH_SHORT).show();
						// Only the ok branch closes the page; on every other outcome the typed
						// text stays in the field so the user can try again.
						MoreFeedbackActivity.this.finish();
					}
					else if (response.getString("status").equals("tokenerror")) {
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
}
