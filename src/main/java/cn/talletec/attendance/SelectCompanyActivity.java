/*
 * Lists the companies tied to the stored phone number and lets the user pick one, then stores that
 * choice and opens the main screen. init reads phone and token from OperateInfo, builds the
 * request parameters and starts the asynchronous fetch. It then binds the adapter to
 * companyInfoes, which the success callback fills and then refreshes. saveUserId stores the chosen
 * company's ids through OperateInfo and moves on to IndexActivity. While the screen is alive, a
 * connectivity receiver offers to quit or open settings when both mobile and Wi-Fi are down.
 */
package cn.talletec.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.adapter.SelectCompanyAdapter;
import cn.talletec.attendance.bean.CompanyInfo;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.bean.Departmet;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCompanyActivity extends Activity {
	private String telePhone;
	private RequestParams params;
	private ListView selectcompany_list;
	private AsyncHttpClient httpClient;
	/**
	 * Registered in init and unregistered in onDestroy, so the two must stay paired.
	 */
	private NetSelectBroadcastRecriver netSelectBroadcasetReceiver;
	/**
	 * Filled only by the success callback; the adapter is built on this same list, so the list
	 * must be changed in place and never replaced.
	 */
	private List<CompanyInfo> companyInfoes;
	private SelectCompanyAdapter selectCompanyAdapter;
	/**
	 * Snapshot of stored values read once in init; only "phoneNumber" is used from it.
	 */
	private HashMap<String, String> infoHM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置标题不可见
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 重置屏幕方向为竖屏
		 */
		new SetScreenOrient(this).setVerticalScreen();
		/**
		 * 设置视图
		 */
		setContentView(R.layout.selectcompany_activity);
		/**
		 * 将当前活动加入活动管理类中
		 */
		ActivityStack.addActivity(this);
		/**
		 * 初始化
		 */
		init();
	}

	// 销毁
	protected void onDestroy() {
		// The receiver registered in init is released here; leaving it registered would leak this
		// activity.
		super.onDestroy();
		/**
		 * 将当前活动从活动管理类中移除
		 */
		ActivityStack.removeActivity(this);
		/**
		 * 取消广播注册
		 */
		unregisterReceiver(netSelectBroadcasetReceiver);
	}

	/**
	 * 保存用户id，公司名称，公司id和是否审批人
	 * 
	 * @param user_id
	 * @param company
	 * @param company_id
	 * @param is_approver
	 */
	protected void saveUserId(String user_id, String company,
			String company_id, String is_approver) {
		// A JSON null read with getString arrives as the text "null", so that string is rejected
		// just like null or empty; company itself is not checked.
		if (user_id == null || user_id.isEmpty()
				|| user_id.equals("null") || company_id == null
				|| company_id.isEmpty() || company_id.equals("null")
				|| is_approver == null || is_approver.isEmpty()
				|| is_approver.equals("null")) {
			Toast.makeText(getApplicationContext(), "登陆出现问题，软件即将重现打开！",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The user id becomes the push alias; the callback result is ignored.
			JPushInterface.setAlias(this.getApplicationContext(), user_id,
					new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias,
								Set<String> tags) {
						}
					});
			// All four values must save; because && stops at the first false, one failed setter
			// skips the later ones and takes the error branch.
			if (OperateInfo.setUser_id(getApplicationContext(), user_id)
					&& OperateInfo.setCompany(getApplicationContext(), company)
					&& OperateInfo.setCompany_id(getApplicationContext(),
							company_id)
					&& OperateInfo.setIs_approver(getApplicationContext(),
							is_approver)) {
				Intent intent = new Intent();
				intent.setClass(SelectCompanyActivity.this, IndexActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from IndexActivity
				// does not return here.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "登陆出现问题，软件即将重现打开！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * 从服务器获取数据
	 * 
	 * @param telePhone
	 */
	protected void getData(String telePhone) {
		// The query uses the fields set in init, phone and token, not the method argument.
		httpClient.get(Constants.URL + "Company/index", params,
				new JsonHttpResponseHandler() {
					// Created in onStart and dismissed in onFinish, so the loading dialog covers
					// both success and failure.
					Dialog dialog;

					@Override
					public void onStart() {
						/**
						 * 提示正在获取列表
						 */
						dialog = CreateDialog.createLoadingDialog(
								SelectCompanyActivity.this, R.string.loading);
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
							// Only "ok" fills the list; "tokenerror" and any other status restart
							// the app, the latter showing the server's msg text.
							if (response.getString("status").equals("ok")) {
								JSONArray jsonArray = response
										.getJSONArray("rows");
								// Each row carries one company plus one department, e.g. a row
								// with company_id 3 and department_id 7 yields one CompanyInfo
								// holding department 7.
								for (int i = 0; i < jsonArray.length(); i++) {
									// 循环遍历创建对象
									CompanyInfo companyInfo = new CompanyInfo();
									// getString throws JSONException on a missing key; the catch
									// below then ends the loop, keeping rows already added but
									// skipping notifyDataSetChanged.
									JSONObject JsonObject = jsonArray
											.optJSONObject(i);
									// 将公司名称、用户id、公司id、是否审批人存入
									companyInfo.setCompanyName(JsonObject
											.getString("company"));
									companyInfo.setUser_id(JsonObject
											.getString("user_id"));
									companyInfo.setCompany_id(JsonObject
											.getString("company_id"));
									companyInfo.setIs_approver(JsonObject
											.getString("is_approver"));
									// 初始化部门列表对象
									DepartmentList departmentList = new DepartmentList();
									// 创建部门对象
									Departmet departmet = new Departmet();
									departmet.setDepartment_id(JsonObject
											.getString("department_id"));
									departmet.setDepartment_name(JsonObject
											.getString("department_name"));
									// 向部门列表中添加部门对象
									departmentList.setDepartmetOld(departmet);
									// The company gets DepartmentList's static departmetOlds list
									// rather than the local departmentList instance.
									companyInfo
											.setDepartmets(DepartmentList.departmetOlds);
									companyInfoes.add(companyInfo);
								}
								// The adapter was set in init after getData returned, so it exists
								// by the time this response callback runs.
								selectCompanyAdapter.notifyDataSetChanged();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								new SelfStart(getApplicationContext())
										.StartApp();
							} else {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
								new SelfStart(getApplicationContext())
										.StartApp();
							}
						} catch (JSONException e) {
							// A parse error only logs; the user sees whatever rows were added
							// before it.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						/**
						 * 获取公司列表失败操作
						 */
						Toast.makeText(getApplicationContext(),
								"获取公司列表失败，软件即将重现打开！", Toast.LENGTH_SHORT)
								.show();
						// Any HTTP or network failure restarts the app instead of allowing a retry
						// on this screen.
						new SelfStart(getApplicationContext()).StartApp();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	private void init() {
		/**
		 * 为控件获取对象
		 */
		selectcompany_list = (ListView) this
				.findViewById(R.id.selectcompany_list);
		/**
		 * 动态注册广播接收器，对网络状态变化进行监听
		 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netSelectBroadcasetReceiver = new NetSelectBroadcastRecriver();
		// Registration for this action also delivers the current connectivity state at once, so
		// the offline dialog can appear right as the screen opens.
		registerReceiver(netSelectBroadcasetReceiver, intentFilter);
		/**
		 * 初始化保存信息的hashmap
		 */
		infoHM = OperateInfo.getInfo(getApplicationContext());
		/**
		 * 初始化公司信息集合
		 */
		companyInfoes = new ArrayList<CompanyInfo>();
		/**
		 * 获取手机号码
		 */
		telePhone = infoHM.get("phoneNumber");
		/**
		 * 初始化httpclient
		 */
		httpClient = new AsyncHttpClient();
		/**
		 * 初始化请求参数
		 */
		params = new RequestParams();
		params.add("phone", telePhone);
		// The token is read again from OperateInfo rather than from infoHM, which holds the same
		// stored values.
		params.add("token", OperateInfo
				.getInfo(getApplicationContext()).get("token"));
		/**
		 * 获取数据
		 */
		getData(telePhone);
		/**
		 * 填充数据到列表中
		 */
		selectCompanyAdapter = new SelectCompanyAdapter(this, companyInfoes,
				selectcompany_list);
		// Binding after getData is fine because the list is filled only later, when the response
		// arrives.
		selectcompany_list.setAdapter(selectCompanyAdapter);
	}

	/**
	 * 网络状态广播接收类对网络状态进行监听
	 *
	 */
	class NetSelectBroadcastRecriver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得网络连接服务
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Offline means each of mobile and Wi-Fi is either missing (null, as on a device
				// without that radio) or not connected; either one being connected keeps the
				// dialog closed.
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					SelfDialog alertDialog = new SelfDialog.Builder(
							SelectCompanyActivity.this)
							.setTitle("网络提醒")
							.setMessage("网络断开，请退出程序")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										// Exit closes every activity tracked by ActivityStack, not
										// just this one.
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 退出
											dialog.dismiss();
											/**
											 * 退出所有活动
											 */
											ActivityStack.finishAll();
										}
									})
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {
										// Opens system settings without closing the dialog, so it
										// is still shown when the user comes back.
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 进入系统设置界面
											Intent intent = new Intent(
													Settings.ACTION_SETTINGS);
											startActivity(intent);
										}
									}).create(); // 创建
					// 获取屏幕宽度
					int dialogWidth = SelectCompanyActivity.this
							.getWindowManager().getDefaultDisplay().getWidth();
					// The dialog takes 80% of the screen width, e.g. 1080 px gives 864 px, with
					// height fitted to its content.
					alertDialog.getWindow().setLayout(
							(int) (dialogWidth * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
					alertDialog.show();
				}
			}
		}
	}
}
