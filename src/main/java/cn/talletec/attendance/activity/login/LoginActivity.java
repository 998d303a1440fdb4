/*
 * Runs a phone-number login that uses an SMS verification code. The send-code button checks the
 * number, starts a 60-second countdown and calls getData with Login/send_code. The login button
 * calls getData with Login/login. An "ok" reply that carries a token and user_id goes to saveData,
 * which stores the token and phone through OperateInfo. login() then reads them back and
 * getCompanyData queries Company/index. One company leads through saveUserId to IndexActivity; two
 * or more open SelectCompanyActivity. The shared params field is rebuilt before each request and
 * read by getData and getCompanyData, so it must be filled before those calls.
 */
package cn.talletec.attendance.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.IndexActivity;
import cn.talletec.attendance.R;
import cn.talletec.attendance.SelectCompanyActivity;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.bean.Departmet;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.GetUnId;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.PhoneTest;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序登陆页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Request parameters for the next HTTP call; each click handler and login() replaces it before
	 * calling getData or getCompanyData.
	 */
	private RequestParams params ;
	private AsyncHttpClient httpClient ;
	private Button verity_btn ;
	private Button login_btn ;
	private EditText callnumber_edit ;
	private EditText verity_edit ;
	private NetBroadcastRecriver netRecriver ;
	/**
	 * Countdown that locks the send-code button after a code is requested.
	 */
	private TimeCount time ;
	private String deviceId ;
	private String telePhone ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  new SetScreenOrient(this).setVerticalScreen();; 
		setContentView(R.layout.login_activity);
		// Paired with removeActivity in onDestroy so the activity stack does not keep a finished
		// login screen.
		ActivityStack.addActivity(this);
	
		init() ; 
		verity_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}
	/**
	 * 对关键数据初始化
	 */
	private void init() {
		// 注册网络状态监听广播
	  netRecriver = new NetBroadcastRecriver(this);
	  IntentFilter intentFilter = new IntentFilter();
	  intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
	  // Registered here and unregistered in onDestroy; the two calls must stay paired for the
	  // activity's lifetime.
	  this.registerReceiver(netRecriver, intentFilter);

		// 60000 ms in total, ticking every 1000 ms.
		time = new TimeCount(60000, 1000);
		verity_btn = (Button)findViewById(R.id.verity_btn);
		login_btn = (Button)findViewById(R.id.login_btn);
		callnumber_edit = (EditText)findViewById(R.id.callnumber_edit);
		verity_edit = (EditText)findViewById(R.id.verity_edit);
		httpClient = new AsyncHttpClient();
		// Sent as device_md5 with the login request.
		deviceId = GetUnId.getUnId(getApplicationContext());
	}

	// 统计登录时长
	@Override
	protected void onPause() {
		JPushInterface.onPause(this) ;
		super.onPause();
	}

	// 统计登录时长
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	// 活动消亡，移除
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Matches the registerReceiver call in init.
		unregisterReceiver(netRecriver);
	}

	// 对点击事件进行监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verity_btn:
			// The countdown starts before the server replies; getData cancels it and restores the
			// button if the request fails or the reply is not "ok".
			if(PhoneTest.isPhone(callnumber_edit.getText().toString())){
				time.start();
				verity_edit.requestFocus() ;
				params = new RequestParams();
				params.add("telephone",callnumber_edit.getText().toString() );
				getData("Login/send_code", callnumber_edit.getText().toString(), "2");
			}
			else{
				Toast.makeText(getApplicationContext(), "手机号码错误，请重新输入！", Toast.LENGTH_LONG).show();
			}
			break ;
		case R.id.login_btn:
			// params is rebuilt even when validation fails, which is harmless because nothing is
			// sent in that case.
			params = new RequestParams();
			if(TextUtils.isEmpty(callnumber_edit.getText().toString())){
				Toast.makeText(getApplicationContext(), "手机号码错误，请重新输入！", Toast.LENGTH_LONG).show();
			}
			else if(TextUtils.isEmpty(verity_edit.getText().toString())){
				Toast.makeText(getApplicationContext(), "验证码错误或不能为空！",Toast.LENGTH_LONG).show();
			}
			else{
				login_btn.setText("正在登录中...");
				// The button stays disabled until a response handler re-enables it or the activity
				// finishes after a successful login.
				login_btn.setClickable(false);
				params.add("telephone",callnumber_edit.getText().toString() );
				params.add("device_type","1");
				params.add("device_md5",deviceId );
				params.add("login_type","2" );
				params.add("verify_code",verity_edit.getText().toString() );	
				getData("Login/login", callnumber_edit.getText().toString(),"2" );
			}
			break ;
		default:
			break;
		}
	}
	/**
	 * 登录 
	 */
	private void login() {
		 // Reads back the phone number and token that saveData just stored, so this method depends
		 // on that save having succeeded.
		 telePhone = OperateInfo.getInfo(getApplicationContext()).get("phoneNumber");
		 params = new RequestParams() ;
		 params.add("phone", telePhone) ;
		 params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token")) ;
		 getCompanyData(telePhone) ;
	}
	/**
	 * 获取公司数据
	 * @param telePhone
	 */
	private void getCompanyData(String telePhone) {
			// Uses the params built in login(), not the telePhone argument.
			httpClient.get(Constants.URL + "Company/index", params, new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						if(response.getString("status").equals("ok")){ // 账号存在
							JSONArray jsonArray = response.getJSONArray("rows");
							// Any count of two or more sends the user to company selection without
							// saving company data here.
							if(jsonArray.length()>=2){ // 多公司选择
								Intent intent = new Intent(getApplicationContext(), SelectCompanyActivity.class);
								startActivity(intent) ;
								finish() ;
							}
							else{ // 单公司直接登录模式
								// An empty rows array makes this throw JSONException, which the
								// catch below handles by re-enabling the login button.
								JSONObject JsonObject = jsonArray.getJSONObject(0);
								String user_id = JsonObject.getString("user_id");	
								String company = JsonObject.getString("company");
								String company_id = JsonObject.getString("company_id");
								String is_approver = JsonObject.getString("is_approver");
								Departmet departmet = new Departmet() ; 
								departmet.setDepartment_id(JsonObject.getString("department_id"));
								departmet.setDepartment_name(JsonObject.getString("department_name"));
								DepartmentList.setDepartmet(departmet);	
								saveUserId(user_id,company,company_id,is_approver);
							}
						}
						else if((response.getString("status").equals("tokenerror"))){
							Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
							new SelfStart(getApplicationContext()).StartApp() ;	
						}
						else{
							login_btn.setText("登 录");
							login_btn.setClickable(true);
							Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						login_btn.setText("登 录");
						login_btn.setClickable(true);
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					Toast.makeText(getApplicationContext(), "登陆出现问题，请重新登陆", Toast.LENGTH_SHORT).show();
					login_btn.setText("登 录");
					login_btn.setClickable(true);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
	}
	/**
	 * 保存用户及公司信息
	 * @param user_id
	 * @param company
	 * @param company_id
	 * @param is_approver
	 */
	protected void saveUserId(String user_id, String company, String company_id,
			String is_approver) {
		// Rejects a null value, an empty value or the literal text "null" for user_id, company_id
		// and is_approver; company is not checked.
		if(user_id==null||user_id.isEmpty()||user_id.equals("")||user_id.equals("null")||company_id==null||company_id.isEmpty()||company_id.equals("")||company_id.equals("null")||is_approver==null||is_approver.equals("")||is_approver.isEmpty()||is_approver.equals("null")){
			Toast.makeText(getApplicationContext(), "保存数据失败，请重新登陆！", Toast.LENGTH_SHORT).show();
		}
		else{
			// The JPush alias is set to the user id before the local saves; its callback result is
			// ignored.
			JPushInterface.setAlias(getApplicationContext(), user_id, new TagAliasCallback() {
				public void gotResult(int code, String alias, Set<String> tags) {
				}
			}) ;
			// The && chain short-circuits: if one save fails, the later ones are not attempted and
			// the user stays on this screen.
			if(OperateInfo.setUser_id(getApplicationContext(), user_id)
					&&OperateInfo.setCompany(getApplicationContext(), company)
					&&OperateInfo.setCompany_id(getApplicationContext(), company_id)
					&&OperateInfo.setIs_approver(getApplicationContext(), is_approver)){
				Intent intent = new Intent() ;
				intent.setClass(LoginActivity.this, IndexActivity.class);
				startActivity(intent) ;
				finish() ;
			}
			else{
				Toast.makeText(getApplicationContext(), "保存数据失败，请重新登陆！", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	/**
	 * 请求接口获取数据
	 * @param api
	 * @param phoneNumber 
	 * @param userState
	 */
	public void	getData(String api,final String phoneNumber,String userState){
		// One response handler serves both the send-code and the login requests, so its failure
		// paths reset both buttons and the countdown.
		httpClient.get(Constants.URL+api, params , new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						// An "ok" reply without rows, token or user_id does nothing more, which is
						// the path a send-code reply takes when it carries no token.
						if(!response.isNull("rows")&&!response.getJSONObject("rows").isNull("token")&&!response.getJSONObject("rows").isNull("user_id")){
							final String Token = response.getJSONObject("rows").getString("token");
							 saveData(Token,phoneNumber);
						}
					}
					else{ 
						// A non-"ok" status shows the server's msg text to the user.
						login_btn.setText("登 录");
						login_btn.setClickable(true);
						time.cancel();
						verity_btn.setText("发送验证码");
						verity_btn.setClickable(true);
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply only prints the stack trace and leaves both buttons in
					// their current state.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			/**
			 * 数据获取失败，提示用户数据错误
			 */
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				login_btn.setText("登 录");
				login_btn.setClickable(true);
				time.cancel();
				verity_btn.setText("发送验证码");
				verity_btn.setClickable(true);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	/**
	 * 保存数据
	 * @param token
	 * @param phoneNumber
	 */
	protected void saveData(String token, final String phoneNumber) {
		// Stores "1", the token and the phone number; login() continues only if this save reports
		// success.
		final Boolean isSave = OperateInfo.setInfo(getApplicationContext(), "1", token,phoneNumber ) ;
		if(isSave){
			login() ;
		}
		else{
			// On failure a message is posted from a worker thread; the handler was created on the
			// main thread, so the toast appears there.
			new Thread(new Runnable(){ 
				public void run() {
					Message message = new Message() ; 
					// The what value is not read by handleMessage; any message shows the same
					// toast.
					message.what = 3 ;
					handler.sendMessage(message) ;
				}
			}).start() ; 
		}
	}
	/**
	 * 提醒用户，数据保存错误
	 */
	Handler handler = new Handler(){
		// Created with the main thread's looper when the activity is constructed, so handleMessage
		// can safely show a Toast.
		@Override
		public void handleMessage(Message msg) {
			//提醒用户重新登陆
			Toast.makeText(getApplicationContext(), "请重新登陆!", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {     
		/**
		 * Constructed once in init and restarted with start() on each valid send-code click.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {         
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
		}     
		@Override     
		public void onFinish() {//计时完毕时触发       
			// Unlocks the send-code button once the full 60 seconds have passed.
			verity_btn.setText("发送验证码");
			verity_btn.setClickable(true);
		}    
		@Override     
		public void onTick(long millisUntilFinished){//计时过程显示       
			// Disabling on every tick keeps the button locked for the whole countdown after
			// start().
			verity_btn.setClickable(false);
			// Uses integer division, so 45500 ms remaining is shown as 45 seconds.
			verity_btn.setText(millisUntilFinished /1000+"秒后重发");
		}
	}
}
