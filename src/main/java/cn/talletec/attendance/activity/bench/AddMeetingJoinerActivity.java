/*
 * Shows the address book as a paged list that loads more when pulled from the bottom, lets the
 * user tick people, and returns the chosen users' ids and names to the calling activity. init()
 * builds the shared RequestParams (token, user_id, page) and the empty addressBooks list.
 * getData() fetches one page, appends its rows to addressBooks and refreshes the adapter, which
 * wraps that same list. Pulling from the end raises page and calls getData() again, and failed
 * loads step page back. The right button maps the adapter's checked positions onto addressBooks to
 * build the result, and onDestroy() unregisters the connectivity receiver registered in init().
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.AddMeetJerBaseAdapter;
import cn.talletec.attendance.bean.AddressBook;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AddMeetingJoinerActivity
 * @Description: 添加参会人员的Activity
 *
 */
public class AddMeetingJoinerActivity extends Activity {

	//广播接收者对象
	private NetBroadcastRecriver netRecriver;
	private RelativeLayout address_back_btn;
	private Button btnRight;
	private PullToRefreshListView pullListView;
	private AddMeetJerBaseAdapter addMeetJerBaseAdapter;
	private RequestParams params;
	private AsyncHttpClient httpClient;
	/**
	 * Every loaded row in load order; an index here is also a list position, which the confirm
	 * button uses to look up checked users.
	 */
	private LinkedList<AddressBook> addressBooks;
	/**
	 * Page number last requested; it is 1 for the first getData() in onCreate, is incremented
	 * before each pull-to-load request, and is decremented when a request fails or the server
	 * reports an error status.
	 */
	private int page=1;
	/**
	 * Scratch list of checked positions, cleared and refilled on every confirm click.
	 */
	private List<Integer> listItemList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏显示
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.addmeetingjoiner_activity);
		ActivityStack.addActivity(this);
		// init() must run before getData(), since getData() uses the httpClient and params created
		// there.
		init();
		getData();
		address_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Leaves with the custom result code 2548 and an intent with no extras, instead of
				// RESULT_OK.
				setResult(2548, intent);

				AddMeetingJoinerActivity.this.finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listItemList.clear();
				// mChecked is indexed by list position, and those positions are used against
				// addressBooks below, so both must keep the same order; e.g. flags [false, true,
				// true] give listItemList [1, 2] and the users at addressBooks 1 and 2.
				for (int i = 0; i < addMeetJerBaseAdapter.mChecked.size(); i++) {
					if(addMeetJerBaseAdapter.mChecked.get(i) == true){
						listItemList.add(i);
					}
				}
				String[] string_ids = new String[listItemList.size()];
				String[] string_names = new String[listItemList.size()];
				// With no ticks both arrays have length zero; that branch still sets RESULT_OK and
				// returns the empty arrays, so the caller receives the same two extras either way.
				if(listItemList.size()!=0)
				{				
					for (int i = 0; i <listItemList.size(); i++) {
						string_ids[i] = addressBooks.get(listItemList.get(i)).getUser_id();
						string_names[i] = addressBooks.get(listItemList.get(i)).getUser_name();
					}
					Intent intent = new Intent();
					intent.putExtra("string_ids", string_ids);
					intent.putExtra("string_names", string_names);
					setResult(RESULT_OK, intent);

					AddMeetingJoinerActivity.this.finish();
				}else{
					Intent intent = new Intent();
					intent.putExtra("string_ids", string_ids);
					intent.putExtra("string_names", string_names);
					setResult(RESULT_OK, intent);

					AddMeetingJoinerActivity.this.finish();
				}
			}
		});
		// 上拉加载时请求下一页数据
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
							AddMeetingJoinerActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// RequestParams.add keeps earlier values under a key, so each key is removed first
				// and only one value is sent; token and user_id are re-read from OperateInfo on
				// every pull.
				params.remove("page");
				params.remove("token");
				params.remove("user_id");
				// Advances before the request; e.g. after the first load page is 1, the first pull
				// asks for page 2, and if that fails the handler sets it back to 1 so the next
				// pull asks for 2 again.
				page++;
				params.add("page", page+"");
				params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
				params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
				getData();
			}
		});
		// Only pulling from the bottom triggers the listener, so it serves as load-more and never
		// reloads earlier pages.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(addMeetJerBaseAdapter);
		// The adapter gets the same addressBooks list that getData() appends to, so the success
		// handler only needs initializeArray and notifyDataSetChanged; it is created after the
		// first getData() call, which relies on the response arriving after onCreate returns.
		addMeetJerBaseAdapter = new AddMeetJerBaseAdapter(this, addressBooks ,pullListView);
		pullListView.setAdapter(addMeetJerBaseAdapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁一个activity
		ActivityStack.removeActivity(this);
		// Pairs with the registerReceiver call in init(); each instance registers once.
		unregisterReceiver(netRecriver);
	}

	/**
	 * @Title: getData
	 * @Description: 获取数据的方法
	 * @return void 返回类型
	 */
	private void getData() {
		// Requests the page currently held in params; each call creates its own handler, so its
		// dialog field belongs to that one request.
		httpClient.get(Constants.URL + "Addresslist/getaddressall", params,
				new JsonHttpResponseHandler() {

					private  Dialog m_progressDlg;

					@Override
					public void onStart() {
						 // One loading dialog per request, dismissed in onFinish, which runs after
						 // onSuccess or onFailure.
						 m_progressDlg =CreateDialog.createLoadingDialog(AddMeetingJoinerActivity.this, R.string.loading);
						m_progressDlg.show();
						super.onStart();
					}
					@Override
					public void onFinish() {
						m_progressDlg.dismiss();
						super.onFinish();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try{
							if(response.getString("status").equals("ok")){
								// A non-empty page is appended after the rows already loaded.
								// getString throws JSONException on a missing key, which ends the
								// loop at that row through the catch below.
								if(response.getJSONArray("rows").length() != 0){
									JSONArray jsonArray = response.getJSONArray("rows");
									for(int i = 0; i<jsonArray.length(); i++){
										AddressBook addressBook = new AddressBook();
										addressBook.setUser_id(jsonArray.optJSONObject(i).getString("user_id"));
										addressBook.setUser_name(jsonArray.optJSONObject(i).getString("user_name"));
										addressBook.setPhone(jsonArray.optJSONObject(i).getString("phone"));;
										addressBook.setImage(jsonArray.optJSONObject(i).getString("image"));;
										addressBook.setDepartment_name(jsonArray.optJSONObject(i).getString("department_name"));
										addressBooks.add(addressBook);
									}
									// The whole grown list is handed to the adapter before it is
									// told to redraw.
									addMeetJerBaseAdapter.initializeArray(addressBooks);
									//设置adapter，通知listview数据发生改变
									addMeetJerBaseAdapter.notifyDataSetChanged();
									// 设置上拉加载时的提示
									pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
									// 关闭刷新动画
									pullListView.onRefreshComplete();
								}else{
									// An empty page means there is nothing further; page is not
									// stepped back here, so each later pull asks for a higher page
									// number.
									pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多选项");
									new GetDataTaskNew(pullListView).execute();
									Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}else if(response.getString("status").equals("tokenerror")){
								Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
								//重新开启应用
								new SelfStart(getApplicationContext()).StartApp();
							}else{
								// Any other status undoes the increment from the pull listener so
								// the same page is asked for next time.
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
						// A transport failure also undoes the increment and stops the pull
						// animation.
						page--;
						Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
						pullListView.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}

	/**
	 * @Title: init
	 * @Description: 初始化方法
	 *
	 * @return void 返回类型
	 */
	private void init() {
		//设置广播接收者，监听网络
		IntentFilter intentFilter = new IntentFilter();
		// Listens for connectivity changes for the activity's lifetime; the receiver is removed in
		// onDestroy().
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netRecriver = new NetBroadcastRecriver(this);
		registerReceiver(netRecriver, intentFilter);
		address_back_btn = (RelativeLayout) findViewById(R.id.address_back_btn);
		btnRight = (Button) findViewById(R.id.btnRight);
		httpClient = new AsyncHttpClient();
		pullListView = (PullToRefreshListView) findViewById(R.id.lvaddMeetClassmate);
		addressBooks = new LinkedList<AddressBook>();
		listItemList = new LinkedList<Integer>();
		params = new RequestParams();
		// Initial query: the stored credentials plus page 1; the pull listener later replaces all
		// three keys.
		params.add("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
		params.add("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
		params.add("page", page+"");
	}

}
