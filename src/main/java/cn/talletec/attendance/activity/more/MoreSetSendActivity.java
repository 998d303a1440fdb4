/*
 * Screen for push-notification settings: a master receive switch, a do-not-disturb switch with
 * start and end times, and five per-category switches. On creation it fills the controls either
 * from the server through getData, on a first visit, or from values stored through OperateInfo
 * through doSet. Each later toggle or time pick stores the choice locally, adds only the changed
 * keys to the shared myParams, and sends them with doPost. doPost then replaces myParams with an
 * empty one. Both requests react to a "tokenerror" status by restarting the app through SelfStart.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for all seven switches, both time rows and the back button, and tells them
 * apart by view id.
 */
public class MoreSetSendActivity extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
	/**
	 * ll_receive holds the options shown only while receive_switch is on; ll_time holds the time
	 * rows shown only while nodisturb is on.
	 */
	private LinearLayout ll_receive,ll_time;
	private ToggleButton receive_switch,nodisturb,send_leave,send_overtime,send_evection,send_local,send_meeting;
	private TextView tvStartTime, tvEndTime;
	private RelativeLayout starttime, endtime;
	private TimePickerDialog tpd = null;
	private RelativeLayout send_back_btn;
	/**
	 * Registered in init and unregistered in onDestroy; unregistering a receiver that was never
	 * registered throws IllegalArgumentException, so the two calls must stay paired.
	 */
	private NetBroadcastRecriver netRecriver;	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new SetScreenOrient(this).setVerticalScreen();//竖屏
		ActivityStack.removeActivity(this);		
		unregisterReceiver(netRecriver);
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		ActivityStack.addActivity(this);		
		setContentView(R.layout.sendset);		
		// init restores every switch before the listeners below are attached, so the setChecked
		// calls in doSet do not reach onCheckedChanged and post values back.
		init();
		receive_switch.setOnCheckedChangeListener(this);
		nodisturb.setOnCheckedChangeListener(this);
		send_leave.setOnCheckedChangeListener(this);		
		send_overtime.setOnCheckedChangeListener(this);
		send_evection.setOnCheckedChangeListener(this);
		send_local.setOnCheckedChangeListener(this);
		send_meeting.setOnCheckedChangeListener(this);
		starttime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		send_back_btn.setOnClickListener(this);
	}
	private void init(){
		//广播接收器
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		
		ll_receive=(LinearLayout)findViewById(R.id.ll_receive);
		ll_time=(LinearLayout)findViewById(R.id.ll_time);
		receive_switch=(ToggleButton)findViewById(R.id.receive_switch);
		nodisturb=(ToggleButton)findViewById(R.id.nodisturb);
		send_leave=(ToggleButton)findViewById(R.id.send_leave);
		send_overtime=(ToggleButton)findViewById(R.id.send_overtime);
		send_evection=(ToggleButton)findViewById(R.id.send_evection);
		send_local=(ToggleButton)findViewById(R.id.send_local);
		send_meeting=(ToggleButton)findViewById(R.id.send_meeting);
		tvEndTime=(TextView)findViewById(R.id.tvEndTime);
		tvStartTime=(TextView)findViewById(R.id.tvStartTime);
		starttime=(RelativeLayout)findViewById(R.id.starttime);
		endtime=(RelativeLayout)findViewById(R.id.endtime);
		send_back_btn=(RelativeLayout)findViewById(R.id.send_back_btn);
		// On "1" the flag is cleared before the request starts, so even if getData fails the next
		// visit reads the stored values instead of asking the server again.
		String isFirst=OperateInfo.getInfo(getApplicationContext()).get("isFirst");
		if(isFirst.equals("1")){
			OperateInfo.setIsFirst(this.getApplicationContext(), "0"); //isFirst【设置完成】状态
			getData();
		}else{
			doSet();
		}
	}		
	/**
	 * Any stored value other than "1" counts as off. Both the "2" written by onCheckedChanged and
	 * a "0" copied from a server reply in getData therefore leave a switch unchecked and its
	 * dependent layout hidden.
	 */
	public void doSet(){
		String receiveSwitchStatus=OperateInfo.getInfo(getApplicationContext()).get("receiveSwitchStatus");
		String nodisturbStatus=OperateInfo.getInfo(getApplicationContext()).get("nodisturbStatus");		
		String sendleaveStatus=OperateInfo.getInfo(getApplicationContext()).get("sendleaveStatus");
		String sendovertimeStatus=OperateInfo.getInfo(getApplicationContext()).get("sendovertimeStatus");
		String sendevectionStatus=OperateInfo.getInfo(getApplicationContext()).get("sendevectionStatus");
		String sendlocalStatus=OperateInfo.getInfo(getApplicationContext()).get("sendlocalStatus");		
		String sendmeetingStatus=OperateInfo.getInfo(getApplicationContext()).get("sendmeetingStatus");
		
		if(receiveSwitchStatus.equals("1")){
			ll_receive.setVisibility(View.VISIBLE);
			receive_switch.setChecked(true);
		}else{
			ll_receive.setVisibility(View.GONE);
			receive_switch.setChecked(false);
		}
		if(nodisturbStatus.equals("1")){
			ll_time.setVisibility(View.VISIBLE);
			nodisturb.setChecked(true);
		}else{
			ll_time.setVisibility(View.GONE);
			nodisturb.setChecked(false);
		}
		if(sendleaveStatus.equals("1")){
			send_leave.setChecked(true);
		}else{
			send_leave.setChecked(false);
		}
		if(sendovertimeStatus.equals("1")){
			send_overtime.setChecked(true);
		}else{
			send_overtime.setChecked(false);
		}
		if(sendevectionStatus.equals("1")){
			send_evection.setChecked(true);
		}else{
			send_evection.setChecked(false);
		}
		if(sendlocalStatus.equals("1")){
			send_local.setChecked(true);
		}else{
			send_local.setChecked(false);
		}
		if(sendmeetingStatus.equals("1")){
			send_meeting.setChecked(true);
		}else{
			send_meeting.setChecked(false);
		}
		// Times are shown as stored text: the HH:mm form written by the pickers, or whatever the
		// server last sent.
		tvEndTime.setText(OperateInfo.getInfo(getApplicationContext()).get("endTime"));
		tvStartTime.setText(OperateInfo.getInfo(getApplicationContext()).get("startTime"));
	}	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.receive_switch:
			if(isChecked){
				OperateInfo.setReceiveSwitchStatus(this.getApplicationContext(), "1");
				ll_receive.setVisibility(View.VISIBLE);			
				myParams.add("is_push", "1");
				doPost();				
				break;
			}else{
				OperateInfo.setReceiveSwitchStatus(this.getApplicationContext(), "2");
				ll_receive.setVisibility(View.GONE);
				myParams.add("is_push", "0");
				doPost();
				break;
			}
		// Either way the request also carries the start and end text currently on screen, so the
		// server always gets both bounds with the flag.
		case R.id.nodisturb:
			if(isChecked){
				OperateInfo.setNodisturbStatus(this.getApplicationContext(), "1");
				ll_time.setVisibility(View.VISIBLE);			
				myParams.add("is_disturb", "1");
				myParams.add("start", tvStartTime.getText().toString());
				myParams.add("end", tvEndTime.getText().toString());
				doPost();
				break;
			}else{
				OperateInfo.setNodisturbStatus(this.getApplicationContext(), "2");
				ll_time.setVisibility(View.GONE);
				myParams.add("is_disturb", "0");
				myParams.add("start", tvStartTime.getText().toString());
				myParams.add("end", tvEndTime.getText().toString());
				doPost();
				break;
			}
		case R.id.send_leave:
			if(isChecked){
				OperateInfo.setSendLeaveStatus(this.getApplicationContext(), "1");
				myParams.add("is_leave", "1");
				doPost();
				break;
			}else{
				OperateInfo.setSendLeaveStatus(this.getApplicationContext(), "2");
				myParams.add("is_leave", "0");
				doPost();
				break;
			}
		case R.id.send_overtime:
			if(isChecked){
				OperateInfo.setSendOvertimeStatus(this.getApplicationContext(), "1");
				myParams.add("is_overtime", "1");
				doPost();
				break;
			}else{
				OperateInfo.setSendOvertimeStatus(this.getApplicationContext(), "2");
				myParams.add("is_overtime", "0");
				doPost();
				break;
			}
		case R.id.send_evection:
			if(isChecked){
				OperateInfo.setSendEvectionStatus(this.getApplicationContext(), "1");
				myParams.add("is_trip", "1");
				doPost();
				break;
			}else{
				OperateInfo.setSendEvectionStatus(this.getApplicationContext(), "2");
				myParams.add("is_trip", "0");
				doPost();
				break;
			}
		case R.id.send_local:
			if(isChecked){
				OperateInfo.setSendLocalStatus(this.getApplicationContext(), "1");
				myParams.add("is_record", "1");
				doPost();
				break;
			}else{
				OperateInfo.setSendLocalStatus(this.getApplicationContext(), "2");
				myParams.add("is_record", "0");
				doPost();
				break;
			}
		case R.id.send_meeting:
			if(isChecked){
				OperateInfo.setSendMeetingStatus(this.getApplicationContext(), "1");
				myParams.add("is_meeting", "1");
				doPost();
				break;
			}else{
				OperateInfo.setSendMeetingStatus(this.getApplicationContext(), "2");
				myParams.add("is_meeting", "0");
				doPost();
				break;
			}
		}
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starttime:
		    // The dialog opens at the current local time in 24-hour mode, not at the stored start
		    // time.
		    final Calendar c=Calendar.getInstance(TimeZone.getDefault());
		    new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {  	        
		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            // Pads hour and minute to two digits: hour 9 and minute 5 give "09:05", hour
		            // 14 and minute 30 give "14:30".
		            String startTime= new StringBuilder()
		                    .append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":")
		                    .append((minute < 10) ? "0" + minute : minute).toString();
		            tvStartTime.setText(startTime);
		            OperateInfo.setStartTime(getApplicationContext(), startTime);//更新startTime
		            // Picking a time sends is_disturb as "1" together with the new start and the
		            // end shown on screen.
		            myParams.add("is_disturb", "1");
					myParams.add("start", startTime);
					myParams.add("end", tvEndTime.getText().toString());
		            doPost();
		        }  		        
		    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			break;
		case R.id.endtime:
		    final Calendar cal=Calendar.getInstance(TimeZone.getDefault());
		    new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {  	        
		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            String endTime= new StringBuilder()
		                    .append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":")
		                    .append((minute < 10) ? "0" + minute : minute).toString();
		            tvEndTime.setText(endTime);
		            OperateInfo.setEndTime(getApplicationContext(), endTime);//更新endTime
		            // Mirrors the start picker: the new end is sent with the start text currently
		            // on screen.
		            myParams.add("is_disturb", "1");
					myParams.add("start", tvStartTime.getText().toString());
					myParams.add("end", endTime);
		            doPost();
		        }		        
		    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			break;
		case R.id.send_back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Shared by every doPost call. myParams collects the keys of one change and is replaced after
	 * each send.
	 */
	AsyncHttpClient myClient=new AsyncHttpClient();
	RequestParams myParams=new RequestParams();
	/**
	 * Fetches the current settings from Myinfo/seemyjpush. It uses its own client and parameters,
	 * so this request never picks up keys waiting in myParams.
	 */
	public void getData() { // obtain data from server.
		String user_id=OperateInfo.getInfo(this.getApplicationContext()).get("user_id");		
		AsyncHttpClient mClient=new AsyncHttpClient();
		RequestParams mParams=new RequestParams();
		mParams.add("user_id",user_id);
		mParams.add("token",OperateInfo.getInfo(this.getApplicationContext()).get("token"));		
		String url=Constants.URL + "Myinfo/seemyjpush";		
		mClient.get(url, mParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {					
					System.out.println("hahhahhahhhaha:"+response);
					try {
						// Every field is read before any control changes. A missing key throws
						// JSONException, which is only printed, and the screen and storage stay as
						// they were.
						String status=response.getString("status");		
						if(status.equals("ok")){														
							JSONObject rows = response.getJSONObject("rows");
							String is_push=rows.getString("is_push");
							String is_leave=rows.getString("is_leave");
							String is_overtime=rows.getString("is_overtime");
							String is_trip =rows.getString("is_trip");
							String is_record=rows.getString("is_record");
							String is_meeting=rows.getString("is_meeting");
							String is_disturb=rows.getString("is_disturb");
							String start=rows.getString("start");
							String end=rows.getString("end");
							// The listeners are attached by the time this reply arrives. Each
							// setChecked that changes a switch therefore fires onCheckedChanged,
							// which stores "1" or "2" and posts that value. The writes below then
							// replace those local values with the server's own.
							if(is_push.equals("1")){
								ll_receive.setVisibility(View.VISIBLE);
								receive_switch.setChecked(true);
							}else{
								ll_receive.setVisibility(View.GONE);
								receive_switch.setChecked(false);
							}
							if(is_disturb.equals("1")){
								ll_time.setVisibility(View.VISIBLE);
								nodisturb.setChecked(true);
							}else{
								ll_time.setVisibility(View.GONE);
								nodisturb.setChecked(false);
							}
							if(is_leave.equals("1")){
								send_leave.setChecked(true);
							}else{
								send_leave.setChecked(false);
							}
							if(is_overtime.equals("1")){
								send_overtime.setChecked(true);
							}else{
								send_overtime.setChecked(false);
							}
							if(is_trip.equals("1")){
								send_evection.setChecked(true);
							}else{
								send_evection.setChecked(false);
							}
							if(is_record.equals("1")){
								send_local.setChecked(true);
							}else{
								send_local.setChecked(false);
							}
							if(is_meeting.equals("1")){
								send_meeting.setChecked(true);
							}else{
								send_meeting.setChecked(false);
							}
							// The server's start and end strings are shown and stored unchanged,
							// with no check on their format.
							tvEndTime.setText(end);
							tvStartTime.setText(start);
							
							//更新持久化数据
							OperateInfo.setReceiveSwitchStatus(getApplicationContext(), is_push);
							OperateInfo.setNodisturbStatus(getApplicationContext(), is_disturb);
							OperateInfo.setSendLeaveStatus(getApplicationContext(), is_leave);
							OperateInfo.setSendOvertimeStatus(getApplicationContext(), is_overtime);
							OperateInfo.setSendEvectionStatus(getApplicationContext(), is_trip);
							OperateInfo.setSendLocalStatus(getApplicationContext(), is_record);
							OperateInfo.setSendMeetingStatus(getApplicationContext(), is_meeting);
							OperateInfo.setStartTime(getApplicationContext(), start);
							OperateInfo.setEndTime(getApplicationContext(), end);
							
						}else if (status.equals("tokenerror")) {
							// A rejected token ends the flow here; nothing is shown on the
							// controls or stored, and the app is restarted.
							Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
							new SelfStart(MoreSetSendActivity.this.getApplicationContext()).StartApp();//自启动
						}else{
							// For any other status the server's msg is shown. If msg is absent,
							// getString throws and the exception is only printed.
							Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
			}					
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A toast is the only handling, so the controls keep whatever doSet or the layout
				// gave them.
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}			
		});
	}
	/**
	 * Sends the queued keys plus user_id and token to Myinfo/jpushset as a GET. Each caller stores
	 * its value locally before calling, so a failed or rejected request leaves local and server
	 * settings differing, and only a toast reports it.
	 */
	public void doPost(){
		String user_id=OperateInfo.getInfo(this.getApplicationContext()).get("user_id");
		String url=Constants.URL + "Myinfo/jpushset";
		myParams.add("user_id",user_id);
		myParams.add("token",OperateInfo.getInfo(this.getApplicationContext()).get("token"));		
		myClient.get(url, myParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {//以json形式返回响应数据
				try {
					String status=response.getString("status");					
				    // An ok status needs no work, because the caller has already updated the
				    // screen and storage.
				    if(status.equals("ok")){
				    }else if(status.equals("tokenerror")){
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(MoreSetSendActivity.this.getApplicationContext()).StartApp();//自启动
					}else{
						Toast.makeText(getApplicationContext(),response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}					
				super.onSuccess(statusCode, headers, response);
			}				
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) { //请求失败
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}						
		});
		// Reassigning the field leaves the object already passed to myClient.get unchanged, so the
		// pending request still carries its keys while the next change starts from an empty set.
		myParams = new RequestParams();//下次只带新选的值
	}				 
}
