/*
 * Lets a signed-in user replace their phone number in two server round trips: one to request a
 * verification code and one to make the change. Pressing the code button checks that the new
 * number differs from the old one and passes PhoneTest, then starts a 60-second countdown that
 * locks the button and asks the server for a code, which the success handler stores in code.
 * Pressing submit needs a requested code and a non-empty entry equal to the stored code before the
 * change request goes out. The network receiver registered in init is unregistered in onDestroy,
 * and the activity stays in ActivityStack from creation until destruction.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.PhoneTest;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity implements View.OnClickListener{
	
	// 更换手机号
	private RelativeLayout chang_back_btn;
	private TextView oldphoto;
	private EditText newphoto;
	private EditText change_verity_et;
	private Button verity_btn;
	private Button submit;
	/**
	 * One countdown shared by the click handler and the failure paths of the code request, so
	 * cancelling it there also has to restore the button by hand.
	 */
	private TimeCount time;
	/**
	 * Taken from the phoneNumber extra; compared with the typed number before a code is requested,
	 * and sent as old_phone on submit.
	 */
	private String oldPhoneNumber;
	/**
	 * Holds the ran value from the last successful code response; submit compares the typed code
	 * against it.
	 */
	private String code;
	private String create_time;
	/*
	 *  1:没有发送验证码
	 *  2:发送验证码了
	 */
	private int isVerity = 1;
	
	// 网络广播接收者
	private NetBroadcastRecriver netRecriver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 去掉activity的栈表
		ActivityStack.removeActivity(this);
		// Pairs with the registration in init, which runs from onCreate.
		unregisterReceiver(netRecriver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.changephone);
		init();
		// 添加activity到栈表
		ActivityStack.addActivity(this);
		
		chang_back_btn.setOnClickListener(this);
		verity_btn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void init() {
		
		// 注册网络广播接收者
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver, intentFilter);
		
		// 60000 ms total with a 1000 ms tick, so the label counts down once a second and the
		// button unlocks after one minute.
		time = new TimeCount(60000, 1000);
		
		chang_back_btn = (RelativeLayout) findViewById(R.id.chang_back_btn);
		oldphoto = (TextView) findViewById(R.id.oldphoto);
		Intent intent = getIntent();
		oldPhoneNumber = intent.getStringExtra("phoneNumber");
		oldphoto.setText(intent.getStringExtra("phoneNumber"));
		newphoto = (EditText) findViewById(R.id.newphoto);
		change_verity_et = (EditText) findViewById(R.id.change_verity_et);
		verity_btn = (Button) findViewById(R.id.verity_btn);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chang_back_btn:
			finish();
			break;
		case R.id.verity_btn:
			// Rejects a new number equal to the current one before any format check or request is
			// made.
			if(oldPhoneNumber.equals(newphoto.getText().toString())){
				Toast.makeText(getApplicationContext(), "你输入的是原手机号,请重新输入！", Toast.LENGTH_LONG).show();
			}else{
				if(PhoneTest.isPhone(newphoto.getText().toString())){
					// The countdown starts before the request is sent, so the button is already
					// locked while the server answers; the failure branches cancel it again.
					time.start();
					change_verity_et.requestFocus();
					// Records that a code was requested, which is the first thing the submit
					// branch checks.
					isVerity = 2;
					// 发送验证码
					getVerityData();
				}else{
					Toast.makeText(getApplicationContext(), "手机号码错误，请重新输入！", Toast.LENGTH_LONG).show();
					newphoto.setText("");
				}
			}
			break;
		case R.id.submit:
			// 判断是否发送验证码
			if(isVerity==1){
				Toast.makeText(getApplicationContext(), "请发送验证码！", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(change_verity_et.getText().toString())){
				Toast.makeText(getApplicationContext(), "请输入验证码！", Toast.LENGTH_LONG).show();
			}else{
				// code stays null until the server has answered the code request
				if(code != null && code.equals(change_verity_et.getText().toString())){
					getSubmitData();
				}else{
					Toast.makeText(getApplicationContext(), "验证码错误，请重新输入！", Toast.LENGTH_LONG).show();
					change_verity_et.setText("");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	* 发送验证码
	*/
	public void getVerityData() {
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams = new RequestParams();
		String user_id = OperateInfo.getInfo(getApplicationContext()).get("user_id");
		mParams.add("user_id", user_id);
		mParams.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		String url = Constants.URL + "Phone/phonecode";
		// The JSON status picks the branch: ok stores the code, tokenerror restarts the app
		// through SelfStart, and any other status stops the countdown and unlocks the button so a
		// new request can be made.
		mClient.get(url, mParams, new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				if(response.getString("status").equals("ok")){
					Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					JSONObject rows = response.getJSONObject("rows");
					// The code is read from rows.ran; if it is absent a JSONException is thrown
					// and only printed, leaving code unchanged.
					code = rows.getString("ran");
					System.out.printf("code:", code);
				} else if(response.getString("status").equals("tokenerror")) {
					Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
					// 身份验证失败，自动重新打开软件
					new SelfStart(getApplicationContext()).StartApp();
				} else {
					// cancel does not call onFinish, so the button text and clickability are
					// restored here directly, as in onFailure.
					time.cancel();
					verity_btn.setText("发送验证码");
					verity_btn.setClickable(true);
					Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onSuccess(statusCode, headers, response);  
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				time.cancel();
				verity_btn.setText("发送验证码");
				verity_btn.setClickable(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * The new number is read from the field again when submit is pressed, so it is the field's
	 * current text that gets sent, together with the old number and the user_id, company_id and
	 * token from OperateInfo.
	 */
	public void getSubmitData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = Constants.URL + "Phone/changephone";
		RequestParams params = new RequestParams();
		params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
		params.add("new_phone", newphoto.getText().toString());
		params.add("old_phone", oldPhoneNumber);
		params.add("company_id", OperateInfo.getInfo(getApplicationContext()).get("company_id"));
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		httpClient.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						// The activity closes only on ok; any other status or a failure leaves the
						// form open for another try.
						finish();
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						// 身份验证失败，自动重新打开软件
						new SelfStart(getApplicationContext()).StartApp();
					} else{
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);  
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	 /**
	  * Drives the resend button: each tick disables it and shows the seconds left, and onFinish
	  * re-enables it with its original label.
	  */
	 class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {		         
           super(millisInFuture, countDownInterval);
        }		     
       @Override     
       public void onFinish() {
           verity_btn.setText("发送验证码");     
           verity_btn.setClickable(true);
       }		     
       @Override     
       public void onTick(long millisUntilFinished) {     
           verity_btn.setClickable(false);     
           // Whole seconds by integer division, e.g. 59999 ms left shows 59 before the suffix.
           verity_btn.setText(millisUntilFinished / 1000 + "秒后重发");     
       }     
	 }
}
