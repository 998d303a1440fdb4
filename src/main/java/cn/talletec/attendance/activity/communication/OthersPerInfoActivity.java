/*
 * Shows another user's profile, whose id arrives in the intent extra user_id. onCreate binds views
 * through init, which also registers a connectivity receiver and then calls doPost. doPost sends a
 * GET to Myinfo/index with that id and the stored token, and its handler fills the text fields and
 * avatar from the response's rows object. A loading dialog is shown in onStart and dismissed in
 * onFinish. A status of tokenerror restarts the app, any other status besides ok shows the
 * server's msg, and onDestroy unregisters the receiver.
 */
package cn.talletec.attendance.activity.communication;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import cn.talletec.attendance.view.CircleImage;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersPerInfoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back_btn;				//返回
	private TextView infromation_staff_name;	//名字
	private TextView information_department;	//部门
	private TextView number_number;			//工号
	private CircleImage information_staff_icon;	//头像
	private TextView call_number;				//电话
	private TextView photo_number;				//手机
	private TextView e_mail_number;			//邮箱
	private TextView fax_number;				//传真
	private TextView adress_tv;				//公司地址
	private TextView mail_number;			//邮编
	private RelativeLayout phone;
	/**
	 * Set from the phone field on each successful load, without the blank filtering the displayed
	 * text gets.
	 */
	private String phoneNumber;
	private NetBroadcastRecriver netRecriver; // 网络状态监听
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this); // 把该Activity移除堆栈
		unregisterReceiver(netRecriver); // 注销注册的广播
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.staff_others_information);
		// init assigns phone and back_btn, so it must run before the listeners below are set on
		// them.
		init();
		
		ActivityStack.addActivity(this); // 把该Activity加入堆栈

		phone.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	private void init() {
		// 初始化 网络状态监听广播
		netRecriver = new NetBroadcastRecriver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(netRecriver, intentFilter);
		phone = (RelativeLayout) findViewById(R.id.phone);
		photo_number = (TextView) findViewById(R.id.photo_number);
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		
		information_staff_icon = (CircleImage) findViewById(R.id.information_staff_icon);
		infromation_staff_name = (TextView) findViewById(R.id.infromation_staff_name);
		information_department = (TextView) findViewById(R.id.information_department);
		number_number = (TextView) findViewById(R.id.number_number);
		call_number = (TextView) findViewById(R.id.call_number);
		e_mail_number = (TextView) findViewById(R.id.e_mail_number);		//邮箱
		fax_number = (TextView) findViewById(R.id.fax_number);		//传真
		adress_tv = (TextView) findViewById(R.id.adress_tv);			//公司地址
		mail_number = (TextView) findViewById(R.id.mail_number);		//邮编
		
		// The request starts only after every view is bound, so the response handler can write
		// into them.
		doPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public void doPost(){
		// Read from the intent that opened this screen; it selects whose profile is loaded.
		String user_id = getIntent().getStringExtra("user_id");
		String url =Constants.URL + "Myinfo/index";

		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		// The token comes from locally saved info; a server status of tokenerror means it was
		// rejected.
		mParams.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));

		mClient.get(url, mParams, new JsonHttpResponseHandler() {
			// Created in onStart and dismissed in onFinish, so onFinish depends on onStart having
			// run first.
			Dialog dialog;
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(OthersPerInfoActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				System.out.println("用户信息2："+response);
				try {
					// Only ok fills the views; tokenerror and other statuses are handled in the
					// branches below.
					if(response.getString("status").equals("ok")){
						// 服务器返回正常
					JSONObject userInfo = response.getJSONObject("rows");	
					// JSONObject.getString throws JSONException on a missing key and returns the
					// text "null" for a JSON null. Each field is therefore shown blank when it is
					// empty or "null" and as given otherwise, and the same rule repeats for each
					// field below.
					if((userInfo.getString("user_name")).isEmpty() || userInfo.getString("user_name") == null || userInfo.getString("user_name").equals("") || userInfo.getString("user_name").equals("null")){
						infromation_staff_name.setText("");
					}else{
						infromation_staff_name.setText(userInfo.getString("user_name"));	
					}
					
						
					if((userInfo.getString("phone")).isEmpty() || userInfo.getString("phone") == null || userInfo.getString("phone").equals("") || userInfo.getString("phone").equals("null")){
						photo_number.setText("");
					}else{
						photo_number.setText(userInfo.getString("phone"));	
					}
					
					// Kept raw, so it can hold "null" or "" when the server has no number.
					phoneNumber = userInfo.getString("phone");
					
					if((userInfo.getString("tel")).isEmpty() || userInfo.getString("tel") == null || userInfo.getString("tel").equals("") || userInfo.getString("tel").equals("null")){
						call_number.setText("");
					}else{
						call_number.setText(userInfo.getString("tel"));	
					}
					
					
					if((userInfo.getString("email")).isEmpty() || userInfo.getString("email") == null || userInfo.getString("email").equals("") || userInfo.getString("email").equals("null")){
						e_mail_number.setText("");
					}else{
						e_mail_number.setText(userInfo.getString("email"));	
					}
					
					
					if((userInfo.getString("fax")).isEmpty() || userInfo.getString("fax") == null || userInfo.getString("fax").equals("") || userInfo.getString("fax").equals("null")){
						fax_number.setText("");
					}else{
						fax_number.setText(userInfo.getString("fax"));	
					}
					
					if((userInfo.getString("address")).isEmpty() || userInfo.getString("address") == null || userInfo.getString("address").equals("") || userInfo.getString("address").equals("null")){
						adress_tv.setText("");
					}else{
						adress_tv.setText(userInfo.getString("address"));	
					}
					
					if((userInfo.getString("code")).isEmpty()|| userInfo.getString("code") == null || userInfo.getString("code").equals("") || userInfo.getString("code").equals("null")){
						mail_number.setText("");
					}else{
						mail_number.setText(userInfo.getString("code"));	
					}
					
					// The value is read once here instead of on each check, but the same blank
					// rule applies.
					String number = userInfo.getString("number");
					if(number == null || number.equals("null") || number.equals("") || number.isEmpty()){
						number_number.setText("");
					}else{
						number_number.setText(userInfo.getString("number"));
					}
					
					String gender = userInfo.getString("gender");
					String strImage = userInfo.getString("image");
					
					// With no image, a bundled avatar is picked by gender: exactly "male" gives
					// the male drawable, and every other value, including "null", gives the female
					// one.
					if(strImage.equals("null") || strImage.length() <= 0 || strImage == null || strImage.equals("") || strImage.isEmpty()){
						if(gender.equals("male")){
							information_staff_icon.setImageResource(R.drawable.male);
						}else{
							information_staff_icon.setImageResource(R.drawable.female);
						}
					} else{
						// The image value is appended to Constants.IMAGE_URL. The male drawable
						// shows while loading, for an empty URI and on failure, and the loaded
						// bitmap is cached in memory.
						String user_image_url = Constants.IMAGE_URL + userInfo.getString("image");
						ImageLoader.getInstance().displayImage(user_image_url,information_staff_icon,new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.male) // 设置图片在下载期间显示的图片
								.showImageForEmptyUri(R.drawable.male) 		// 设置图片Uri为空或是错误的时候显示的图片
								.showImageOnFail(R.drawable.male) 	  	// 设置图片加载/解码过程中错误时候显示的图片
								.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
								.build());
					}
					
					// department is a nested object. When its department_name is blank or "null",
					// the company field is shown instead; for example, department_name "" with
					// company "X" displays "X".
					String department = userInfo.getJSONObject("department").getString("department_name");
					if(department.equals("null") || department.length() <= 0 || department == null || department.equals("") ||department.isEmpty()){
						information_department.setText(userInfo.getString("company"));
					} else{
						information_department.setText(department);
					}
					// 服务器返回正常-over-----------------
					}else if((response.getString("status")).equals("tokenerror")){
						// The toast text says authentication failed and the app will reopen, and
						// SelfStart then restarts it.
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_SHORT).show();
						new SelfStart(getApplicationContext()).StartApp();
						
					}else{
						// Any other status shows the server's msg text as a toast.
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A missing key or wrong type stops filling at that field; fields set earlier
					// keep their new text and later ones keep what the layout gave them.
					e.printStackTrace();
				}
				// The superclass callback still runs after the views are filled or the error is
				// reported.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Only a generic server-error toast is shown; the fields keep their layout text
				// and the dialog is still dismissed in onFinish.
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

}
