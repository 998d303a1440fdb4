/*
 * Shows a workbench screen with a box listing up to two notices and up to two meetings, plus
 * buttons that open the full notice and meeting lists. init binds the views, sizes the box once
 * layout is done, registers a receiver for connectivity and red-dot broadcasts, builds the request
 * parameters and calls getData. getData fetches both lists in one request, fills some rows
 * directly, and queues numbered messages for the handler, which shows or hides rows and sets their
 * text. The receiver asks the user to quit or open settings when the phone is offline, and calls
 * getData again when a connection is present.
 */
package cn.talletec.attendance.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.MeetingActivity;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.activity.bench.NoticeActivity;
import cn.talletec.attendance.activity.bench.NoticeDetailsActivity;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.TimeFormat;
import cn.talletec.attendance.view.SelfDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id, status and user-id fields are shared between the response callback that writes them and
 * the row click listeners that read them.
 */
public class BenchFragment extends Fragment{
	private TextView notice_year;
	private LinearLayout ll_notice_show;
	private LinearLayout ll_year;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private View view_1;
	private View view_2;
	private View view_3;
	private View view_4;
	private LinearLayout ll_notice_show_no;
	private TextView notice_content_one;
	private TextView notice_content_one_time;
	private TextView notice_meeting_content_one;
	private TextView notice_meeting_content_one_time;
	private TextView notice_content_two;
	private TextView notice_content_two_time;
	private TextView notice_meeting_content_two;
	private TextView notice_meeting_content_two_time;
	/**
	 * Ids of the first and second notice rows. onSuccess sets them, and taps on ll_1 and ll_3 send
	 * them as the "id" extra; each stays null until a response with that many notices arrives.
	 */
	private String notice_one_id;
	private String notice_two_id;
	private String meeting_one_id;
	private String meeting_two_id;
	/**
	 * Meeting status strings as the server returns them. The ll_2 and ll_4 click handlers parse
	 * them with Integer.parseInt and ignore the tap while they are still null.
	 */
	private String meetingstatus_one;
	private String meetingstatus_two;
	private String meeting_one_user_id;
	private String meeting_two_user_id;
	/**
	 * Shared by both meeting click handlers. A status outside 1 to 4 sets nothing, so the label
	 * from the previous tap is sent again, or "" if there was none.
	 */
	private String OpLabel="";
	/**
	 * These heights are written only by the global-layout listener in init, which adds them up to
	 * size ll_notice_show.
	 */
	private int height_ll_1;
	private int height_ll_2;
	private int height_ll_3;
	private int height_ll_4;	
	private int height_ll_year;
	private int height_view;
	
    private LinearLayout annBtn;
    private LinearLayout meetingBtn;
	/**
	 * Red dot on the bench screen. It is shown while either static flag on JpushApplication equals
	 * 1.
	 */
	private ImageView ivCircle;
	
	//网络广播接收器
	private NetBroadcastRecriver netRecriver;
    //创建异步请求网络框架
	private AsyncHttpClient httpClient;
	//创建请求参数
	private 	RequestParams params;
	
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; all binding happens later in
        // init, called from onViewCreated.
        return inflater.inflate(R.layout.benchfragment,container,false);
    }

	@Override
    public void onDestroyView(){
		super.onDestroyView();
		// Pairs with the registerReceiver call in init. Both run once per view lifetime, so each
		// registration is undone when the view is destroyed.
		getActivity().unregisterReceiver(netRecriver);//销毁广播接收器
	}
	@Override
	public void onResume() {
		super.onResume();
		// The dot is visible when either flag is 1 and hidden only when both are 0; any other
		// combination leaves it as it was. The check runs again on every resume because the flags
		// are static and the receiver below can set them while another screen is in front.
		if(JpushApplication.meetingCircle ==1 || JpushApplication.meeting_cancelCircle ==1){
			ivCircle.setVisibility(View.VISIBLE);
		}
		else if(JpushApplication.meetingCircle ==0 && JpushApplication.meeting_cancelCircle ==0){
			ivCircle.setVisibility(View.GONE);
		}
	}
    
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// init has to run first, because it assigns annBtn, meetingBtn and ll_1 to ll_4, which the
		// listeners below are attached to.
		super.onViewCreated(view, savedInstanceState);
		//调用初始化函数
		init(view);
		//公告按钮点击
		annBtn.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NoticeActivity.class);//打开通知列表界面
				// Both list buttons use request code 2.
				startActivityForResult(intent,2);
			}
	    }
		);
		//会议按钮点击
		meetingBtn.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MeetingActivity.class);//打开会议列表界面
				startActivityForResult(intent,2);
			}
	    }
		);
		//通知更多内容点击
		ll_1.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),NoticeDetailsActivity.class);//打开通知详情界面
				// If no notice has loaded yet, notice_one_id is null and the extra carries null.
				intent.putExtra("id", notice_one_id);
				startActivity(intent);
			}
	    }
		);
		//会议更多内容点击
		ll_2.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				// Maps the numeric status to a label for the details screen. For example, "2"
				// becomes "DoingMeet" and "4" becomes "CancelMeet". A non-numeric string would
				// make parseInt throw.
				if (meetingstatus_one == null) return;//会议未加载
				switch (Integer.parseInt(meetingstatus_one)) {
				case 1:
					OpLabel = "OnStartMeet";
					break;
				case 2:
					OpLabel = "DoingMeet";
					break;
				case 3:
					OpLabel = "EndMeet";
					break;
				case 4:
					OpLabel = "CancelMeet";

				default:
					break;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(),MeetingDetailsActivity.class);//打开会议详情界面
				// The id, user id and label all come from the first meeting of the last successful
				// response.
				intent.putExtra("id", meeting_one_id);
				intent.putExtra("user_id", meeting_one_user_id);
				intent.putExtra("OpLabel", OpLabel);
				startActivity(intent);
			}
	    }
		);
		//通知更多内容点击
		ll_3.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),NoticeDetailsActivity.class);//打开通知详情界面
				// Same as the first notice row, but for the second notice, which is loaded only
				// when the response held two notices.
				intent.putExtra("id", notice_two_id);
				startActivity(intent);
			}
	    }
		);
		//会议更多内容点击
		ll_4.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				// Same status-to-label mapping as ll_2, applied to the second meeting's fields.
				if (meetingstatus_two == null) return;//会议未加载
				switch (Integer.parseInt(meetingstatus_two)) {
				case 1:
					OpLabel = "OnStartMeet";
					break;
				case 2:
					OpLabel = "DoingMeet";
					break;
				case 3:
					OpLabel = "EndMeet";
					break;
				case 4:
					OpLabel = "CancelMeet";

				default:
					break;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(),MeetingDetailsActivity.class);//打开会议详情界面
				intent.putExtra("id", meeting_two_id);
				intent.putExtra("user_id", meeting_two_user_id);
				intent.putExtra("OpLabel", OpLabel);
				startActivity(intent);
			}
	    }
		);
		
		
	}
    
	private void init(View view)
	{
		
			//获取年份
			notice_year = (TextView)view.findViewById(R.id.notice_year);
			// The year header is set once from TimeFormat when the view is created and is not
			// refreshed afterwards.
			notice_year.setText(TimeFormat.getCurrentYear());

			//第一条通知内容
			notice_content_one = (TextView)view.findViewById(R.id.notice_content_one);
			notice_content_one_time = (TextView)view.findViewById(R.id.notice_content_one_time);
			//第一条会议通知内容
			notice_meeting_content_one = (TextView)view.findViewById(R.id.notice_meeting_content_one);
			notice_meeting_content_one_time = (TextView)view.findViewById(R.id.notice_meeting_content_one_time);
			//第二条通知内容
			notice_content_two = (TextView)view.findViewById(R.id.notice_content_two);
			notice_content_two_time = (TextView)view.findViewById(R.id.notice_content_two_time);
			//第二条会议通知内容
			notice_meeting_content_two = (TextView)view.findViewById(R.id.notice_meeting_content_two);
			notice_meeting_content_two_time = (TextView)view.findViewById(R.id.notice_meeting_content_two_time);
			
		
			//acquire all layout heights once the layout has been laid out.
			ll_notice_show = (LinearLayout)view.findViewById(R.id.ll_notice_show);
			// The observer is taken from the notice box; the listener added below on this observer
			// computes the box height.
			ViewTreeObserver vto = ll_notice_show.getViewTreeObserver(); 

			//获取通知框
			ll_year = (LinearLayout)view.findViewById(R.id.ll_year);
			ll_notice_show_no = (LinearLayout)view.findViewById(R.id.ll_notice_show_no);
			
			//通知之间间隔
			view_1 = view.findViewById(R.id.view_1);
			//通知内容之间的间隔
			view_2 = view.findViewById(R.id.view_2);
			//通知之间间隔
			view_3 = view.findViewById(R.id.view_3);
			//通知内容之间的间隔
			view_4 = view.findViewById(R.id.view_4);
			//第一条通知
			ll_1 = (LinearLayout)view.findViewById(R.id.ll_1);
			//第一条会议
			ll_2 = (LinearLayout)view.findViewById(R.id.ll_2);
			//第二条通知
			ll_3 = (LinearLayout)view.findViewById(R.id.ll_3);
			//第二条会议
			ll_4 = (LinearLayout)view.findViewById(R.id.ll_4);
			// Sets the box height to the sum of its parts. For example, four rows of 60 px, a 40
			// px year header and a 2 px divider give 240 + 40 + 8 = 288 px.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					  @Override  
					  public void onGlobalLayout() {
						// The listener unregisters itself through the child views' observers
						// before it reads any heights.
						ll_1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					    ll_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					    ll_3.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					    ll_4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					    ll_year.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					    view_1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					    // The heights are read on the first layout pass, before any response
					    // arrives, so they measure the rows as the layout file first shows them.
					    height_ll_1 = ll_1.getHeight();
					    height_ll_2 = ll_2.getHeight();
					    height_ll_3 = ll_3.getHeight();
					    height_ll_4 = ll_4.getHeight();
					    height_ll_year = ll_year.getHeight();
					    // The height of view_1 is multiplied by 4 to stand for all four dividers
					    // (view_1 to view_4), so this assumes the dividers share one height.
					    height_view = view_1.getHeight()*4;
					    LinearLayout.LayoutParams linearParams_1 = (LinearLayout.LayoutParams) ll_notice_show.getLayoutParams(); //取通知框当前的布局参数  
					    linearParams_1.height = height_ll_1+height_ll_2+height_ll_3+height_ll_4+height_ll_year+height_view;// 控件的高强制设成各部分高度之和  
					    ll_notice_show.setLayoutParams(linearParams_1); 
					  }
				 });
		
			
			//公告
			annBtn = (LinearLayout) view.findViewById(R.id.annBtn);
			meetingBtn = (LinearLayout) view.findViewById(R.id.meetingBtn);
			ivCircle = (ImageView) view.findViewById(R.id.ivbenchCircle);
			// Same dot rule as onResume; needed here too because onResume has not run yet when the
			// view is first built.
			if(JpushApplication.meetingCircle ==1 || JpushApplication.meeting_cancelCircle ==1){
				ivCircle.setVisibility(View.VISIBLE);
			}
			else if(JpushApplication.meetingCircle ==0 && JpushApplication.meeting_cancelCircle ==0){
				ivCircle.setVisibility(View.GONE);
			}
			//只有push的meeting标签，才改变小红点
		    //注册网络监听广播接收器
			netRecriver = new NetBroadcastRecriver();
			//创建意图过滤器
			IntentFilter intentFilter = new IntentFilter();
			//给意图过滤器添加描述监听的过滤原因
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			//添加自定有广播事件【自定义广播一定不能是系统中已有的】
			intentFilter.addAction("cn.talletec.attendance.circle");
			//注册广播接收器
			getActivity().registerReceiver(netRecriver, intentFilter);
			
			//请求服务器，获取公告和会议信息
			httpClient = new AsyncHttpClient();
			//创建请求参数
			params = new RequestParams();
			//添加参数
			params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
			// OperateInfo.getInfo is called once for each key; the three values are sent with
			// every request as user_id, company_id and token.
			params.add("company_id", OperateInfo.getInfo(getActivity()).get("company_id"));
			params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
			
			// getData reads the params field, so params must be built before this call.
			getData();
	}
	/**
	 * Handles message codes 1 to 7. Codes 2 to 4 touch only the notice rows (ll_1, ll_3, view_1,
	 * view_3), and codes 5 to 7 touch only the meeting rows (ll_2, ll_4, view_2, view_4). One
	 * message from each group therefore builds the full box; any other code is ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			//无公告无会议通知
			case 1:
				// Code 1 is sent only when both lists are empty: the whole box is hidden and the
				// empty placeholder is shown.
				ll_notice_show.setVisibility(View.GONE);
				ll_notice_show_no.setVisibility(View.VISIBLE);
				break;
			//无公告
			case 2:
				// Code 2 shows the box but hides both notice rows and their dividers, and leaves
				// the meeting rows to the meeting message.
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条公告
				ll_1.setVisibility(View.GONE);
				//第二条公告
				ll_3.setVisibility(View.GONE);
				//通知之间间隔
				view_1.setVisibility(View.GONE);
				//通知之间间隔
				view_3.setVisibility(View.GONE);
				
				
				
				break;
			//有一条公告
			case 3:
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条公告
				ll_1.setVisibility(View.VISIBLE);
				//第二条公告
				ll_3.setVisibility(View.GONE);
				//通知之间间隔
				view_1.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_3.setVisibility(View.GONE);
				
				
				// The bundle's time comes from TimeFormat.TransformUnix, so this sets the time
				// view again after onSuccess filled it from TransformUnixFull.
				Bundle data = msg.getData();//获得数据
				notice_content_one.setText(data.getString("title"));
				notice_content_one_time.setText(data.getString("create_time"));
				break;
			//有两条公告
			case 4:
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条公告
				ll_1.setVisibility(View.VISIBLE);
				//第二条公告
				ll_3.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_1.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_3.setVisibility(View.VISIBLE);
				
				Bundle data2 = msg.getData();
				notice_content_one.setText(data2.getString("title"));
				notice_content_one_time.setText(data2.getString("create_time"));
				
				// The second notice uses keys ending in 1 so that both notices fit in one bundle.
				notice_content_two.setText(data2.getString("title1"));
				notice_content_two_time.setText(data2.getString("create_time1"));
				break;
			//无会议通知
			case 5:
				// Code 5 hides both meeting rows and their dividers and keeps the box visible for
				// the notices.
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条会议
				ll_2.setVisibility(View.GONE);
				//第二条会议
				ll_4.setVisibility(View.GONE);
				//通知之间间隔
				view_2.setVisibility(View.GONE);
				//通知之间间隔
				view_4.setVisibility(View.GONE);
				
				
				break;
			//有一条会议通知
			case 6:	
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条会议
				ll_2.setVisibility(View.VISIBLE);
				//第二条会议
				ll_4.setVisibility(View.GONE);
				//通知之间间隔
				view_2.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_4.setVisibility(View.GONE);
				
				Bundle data3 = msg.getData();
				// For meetings, the bundle key "create_time" holds the converted meeting "start"
				// field, not a creation time.
				notice_meeting_content_one.setText(data3.getString("theme"));
				notice_meeting_content_one_time.setText(data3.getString("create_time"));
				break;
			//有两条会议通知
			case 7:
				ll_notice_show.setVisibility(View.VISIBLE);
				ll_notice_show_no.setVisibility(View.GONE);
				//第一条会议
				ll_2.setVisibility(View.VISIBLE);
				//第二条会议
				ll_4.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_2.setVisibility(View.VISIBLE);
				//通知之间间隔
				view_4.setVisibility(View.VISIBLE);
				
				
				
				Bundle data4 = msg.getData();
				notice_meeting_content_one.setText(data4.getString("theme"));
				notice_meeting_content_one_time.setText(data4.getString("create_time"));
				
				// Second meeting values, under keys ending in 1.
				notice_meeting_content_two.setText(data4.getString("theme1"));
				notice_meeting_content_two_time.setText(data4.getString("create_time1"));
				
				break;	
			default:
				break;
			}
			
		}
		
	};
	
	private void getData() {
		// Sends a GET request with the current params field. The receiver rebuilds params before
		// calling here again.
		httpClient.get(Constants.URL + "notice/get_default_info", params,
				new JsonHttpResponseHandler() {
					// Each request gets its own handler object, so each request has its own
					// loading dialog.
					Dialog dialog;

					@Override
					public void onStart() {
						// onStart creates and shows the loading dialog, and onFinish dismisses it;
						// onFinish depends on onStart having set the dialog.
						dialog = CreateDialog.createLoadingDialog(getActivity(),
								R.string.loading);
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
							// A status of "ok" fills the box, "tokenerror" restarts the app, and
							// any other status shows the server's "msg" text.
							if (response.getString("status").equals("ok")) {
								JSONObject rows = response.getJSONObject("rows");
								// 通知
								if (rows.getJSONArray("notice").length() == 0
										&& rows.getJSONArray("meeting").length() == 0) {
									// 无公告无会议通知
									Message message = new Message();
									// Only code 1 is sent here; the notice and meeting branches
									// below are skipped.
									message.what = 1;
									handler.sendMessage(message);
								} else {
									
									// The notice count picks code 2, 3 or 4. A count above 2
									// matches no branch, so the notice rows keep whatever they
									// showed before.
									if (rows.getJSONArray("notice").length() == 0) {
										// 无公告
										Message message = new Message();
										message.what = 2;
										handler.sendMessage(message);
									} else if (rows.getJSONArray("notice")
											.length() == 1) {
										// 有一条公告
										ll_3.setVisibility(View.GONE);
										view_3.setVisibility(View.GONE);
										// Writes the row directly, using the first 11 characters
										// of the TransformUnixFull result as the time. Message 3,
										// sent below, later sets the same views from its bundle.
										notice_content_one
												.setText(rows
														.getJSONArray("notice")
														.optJSONObject(0)
														.getString("title"));
										notice_content_one_time
												.setText(TimeFormat.TransformUnixFull(
														rows.getJSONArray(
																"notice")
																.optJSONObject(0)
																.getString(
																		"create_time"))
														.substring(0, 11));
										// Kept so a tap on ll_1 opens this notice.
										notice_one_id = rows
												.getJSONArray("notice")
												.optJSONObject(0)
												.getString("id");

										Message message1 = new Message();
										Bundle data1 = new Bundle();
										data1.putString(
												"title",
												rows.getJSONArray("notice")
														.optJSONObject(0)
														.getString("title"));
										data1.putString(
												"create_time",
												TimeFormat.TransformUnix(rows
														.getJSONArray("notice")
														.optJSONObject(0)
														.getString(
																"create_time")));
										message1.setData(data1);
										message1.what = 3;
										handler.sendMessage(message1);
									} else if (rows.getJSONArray("notice")
											.length() == 2) {
										// With two notices, ll_3 and view_3 are not hidden here;
										// message 4 makes them visible.
										notice_content_one
												.setText(rows
														.getJSONArray("notice")
														.optJSONObject(0)
														.getString("title"));
										notice_content_one_time
												.setText(TimeFormat
														.TransformUnixFull(
																rows.getJSONArray(
																		"notice")
																		.optJSONObject(
																				0)
																		.getString(
																				"create_time"))
														.substring(0, 11));
										// Both ids are stored so ll_1 and ll_3 each open their own
										// notice.
										notice_one_id = rows
												.getJSONArray("notice")
												.optJSONObject(0)
												.getString("id");
										// 有两条公告
										Message message2 = new Message();
										notice_content_two
												.setText(rows
														.getJSONArray("notice")
														.optJSONObject(1)
														.getString("title"));
										notice_content_two_time
												.setText(TimeFormat
														.TransformUnixFull(
																rows.getJSONArray(
																		"notice")
																		.optJSONObject(
																				1)
																		.getString(
																				"create_time"))
														.substring(0, 11));
										notice_two_id = rows
												.getJSONArray("notice")
												.optJSONObject(1)
												.getString("id");
										Bundle data2 = new Bundle();
										data2.putString(
												"title",
												rows.getJSONArray("notice")
														.optJSONObject(0)
														.getString("title"));
										data2.putString(
												"create_time",
												TimeFormat.TransformUnix(rows
														.getJSONArray("notice")
														.optJSONObject(0)
														.getString(
																"create_time")));
										data2.putString(
												"title1",
												rows.getJSONArray("notice")
														.optJSONObject(1)
														.getString("title"));
										data2.putString(
												"create_time1",
												TimeFormat.TransformUnix(rows
														.getJSONArray("notice")
														.optJSONObject(1)
														.getString(
																"create_time")));

										message2.setData(data2);

										message2.what = 4;
										handler.sendMessage(message2);

									}

									// Meetings are handled separately from notices, so a response
									// with both lists queues two messages. For example, one notice
									// and two meetings queue 3 and then 7.
									if (rows.getJSONArray("meeting").length() == 0) {
										// 无会议通知
										Message message = new Message();
										message.what = 5;
										handler.sendMessage(message);
									} else if (rows.getJSONArray("meeting")
											.length() == 1) {
										// 有一条会议通知
										ll_4.setVisibility(View.GONE);
										view_4.setVisibility(View.GONE);
										notice_meeting_content_one
												.setText(rows
														.getJSONArray("meeting")
														.optJSONObject(0)
														.getString("theme"));
										notice_meeting_content_one_time
												.setText(TimeFormat
														.TransformUnixFull(
																rows.getJSONArray(
																		"meeting")
																		.optJSONObject(
																				0)
																		.getString(
																				"start"))
														.substring(0, 11));
										// The id, status and user id stored here are what the ll_2
										// click handler sends to the details screen.
										meeting_one_id = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("id");
										// Kept as a string; it is parsed only when the row is
										// tapped.
										meetingstatus_one = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("status");
										meeting_one_user_id = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("user_id");
										Message message3 = new Message();
										Bundle data3 = new Bundle();
										data3.putString(
												"theme",
												rows.getJSONArray("meeting")
														.optJSONObject(0)
														.getString("theme"));
										data3.putString(
												"create_time",
												TimeFormat.TransformUnix(rows
														.getJSONArray("meeting")
														.optJSONObject(0)
														.getString(
																"start")));

										message3.setData(data3);
										message3.what = 6;
										handler.sendMessage(message3);
									} else if (rows.getJSONArray("meeting")
											.length() == 2) {
										// 有两条会议通知
										notice_meeting_content_one
												.setText(rows
														.getJSONArray("meeting")
														.optJSONObject(0)
														.getString("theme"));
										notice_meeting_content_one_time
												.setText(TimeFormat
														.TransformUnixFull(
																rows.getJSONArray(
																		"meeting")
																		.optJSONObject(
																				0)
																		.getString(
																				"start"))
														.substring(0, 11));
										// For two meetings, both sets of id, status and user id
										// are stored for the ll_2 and ll_4 taps.
										meeting_one_id = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("id");
										meetingstatus_one = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("status");
										meeting_one_user_id = rows
												.getJSONArray("meeting")
												.optJSONObject(0)
												.getString("user_id");
										
										notice_meeting_content_two
												.setText(rows
														.getJSONArray("meeting")
														.optJSONObject(1)
														.getString("theme"));
										notice_meeting_content_two_time
												.setText(TimeFormat
														.TransformUnixFull(
																rows.getJSONArray(
																		"meeting")
																		.optJSONObject(
																				1)
																		.getString(
																				"start"))
														.substring(0, 11));
										meeting_two_id = rows
												.getJSONArray("meeting")
												.optJSONObject(1)
												.getString("id");
										meetingstatus_two = rows
												.getJSONArray("meeting")
												.optJSONObject(1)
												.getString("status");
										meeting_two_user_id = rows
												.getJSONArray("meeting")
												.optJSONObject(1)
												.getString("user_id");
										
										Message message4 = new Message();
										Bundle data4 = new Bundle();
										data4.putString(
												"theme",
												rows.getJSONArray("meeting")
														.optJSONObject(0)
														.getString("theme"));
										data4.putString(
												"create_time",
												TimeFormat.TransformUnix(rows
														.getJSONArray("meeting")
														.optJSONObject(0)
														.getString(
																"start")));
										
										data4.putString(
												"theme1",
												rows.getJSONArray("meeting")
														.optJSONObject(1)
														.getString("theme"));
										data4.putString(
												"create_time1",
												TimeFormat.TransformUnix(rows
														.getJSONArray("meeting")
														.optJSONObject(1)
														.getString(
																"start")));
										message4.setData(data4);
										message4.what = 7;
										handler.sendMessage(message4);
									}

								}

							}

							else if (response.getString("status")
									.equals("tokenerror")) {
								// A "tokenerror" status shows a message and restarts the app
								// through SelfStart; the box is left untouched.
								Toast.makeText(getActivity(), "身份验证失败，软件即将重现打开！",
										Toast.LENGTH_SHORT).show();
								new SelfStart(getActivity()).StartApp();
							} else {
								// For any status other than "ok" or "tokenerror", the server's
								// "msg" field is shown to the user.
								Toast.makeText(getActivity(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();

							}

						} catch (JSONException e) {
							// A missing key stops parsing at that point. Rows already set stay as
							// they are, and messages not yet sent are never queued.
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Any failed request shows a generic server-error toast; the box keeps its
						// earlier contents.
						Toast.makeText(getActivity(), "服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
		
	//网络异常广播接收器
	class NetBroadcastRecriver extends BroadcastReceiver {

		/**
		 * Handles both the system connectivity broadcast and the app's own red-dot broadcast
		 * registered in init.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//判断是不是网络发生了变化
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// The device counts as offline only when neither mobile nor Wi-Fi is connected; a
				// null NetworkInfo counts as not connected.
				ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(
						Context.CONNECTIVITY_SERVICE);
				//有网络：流量，wifi
				NetworkInfo mobNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					//发送通知告知没有网络了
					//创建dialog构造器
					SelfDialog alertDialog = new SelfDialog.Builder(getActivity())
					.setTitle("网络提醒").setMessage("网络断开，请退出程序")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "确定" closes every activity tracked by ActivityStack, which exits the
							// app's screens.
							dialog.dismiss();
							//关闭软件
							ActivityStack.finishAll();
							
						}
					})
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// "设置" opens the system settings screen and leaves the dialog up.
							Intent intent = new Intent("android.settings.SETTINGS");
							startActivity(intent);
							
						}
					}).create();
					//让dialog窗口宽度为屏幕的80%
					//获取手机屏幕
					Display d = getActivity().getWindowManager().getDefaultDisplay();
					// The dialog width is 80% of the screen width; for example, a 1080 px wide
					// display gives (int)(1080 × 0.8) = 864 px.
					int width = d.getWidth();
					alertDialog.getWindow().setLayout((int)(width*0.8),ViewGroup.LayoutParams.WRAP_CONTENT);
					//呈现出来
					alertDialog.show();
				}
				//网络已连接
				else {
					//有网络时：主动获取数据
					
					//请求参数
					params = new RequestParams();
					//添加参数
					params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
					// params is rebuilt with the stored user_id, company_id and token before
					// fetching again.
					params.add("company_id", OperateInfo.getInfo(getActivity()).get("company_id"));
					params.add("token", OperateInfo.getInfo(getActivity()).get("token"));

					// Each connected-state broadcast starts a new request, so every reconnect
					// refreshes the box.
					getData();//调用获取数据函数
					
				}
				
				
				
			}
			else if(intent.getAction().equals("cn.talletec.attendance.circle")){
				//根据pushMessage的不同改变相应的小红点
				if(intent.getStringExtra("type").equals("meeting")){
					// Only the "meeting" and "meeting_cancel" types set their flag to 1 and show
					// the dot; other types change nothing.
					JpushApplication.meetingCircle = 1;
					ivCircle.setVisibility(View.VISIBLE);
					
				}
				else if(intent.getStringExtra("type").equals("meeting_cancel")){
					JpushApplication.meeting_cancelCircle = 1;
					ivCircle.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

}
