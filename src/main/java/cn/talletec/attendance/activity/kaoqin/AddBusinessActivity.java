/*
 * Shows a business-trip request form and submits it to the server. onCreate fixes portrait
 * orientation, loads the layout and calls init, which registers a connectivity receiver, binds the
 * views, builds the department choices and sets both dates to today. It then wires the click
 * listeners. The date pickers limit which start and end dates are kept, tapping the day field
 * fills it from the two dates, and the submit button checks every field before doPost sends a GET
 * to trip/add_trip. onDestroy must undo init's receiver registration and the ActivityStack entry.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.DepartmentList;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBusinessActivity extends Activity {
	private RelativeLayout btnLeft;
	private TextView tvTitle, etaddbussinessStart, etaddbussinessEnd;
	private EditText etaddbussinessReason,etaddbussinessAddr,etaddbussinessDay;
	/**
	 * Set in init and reset to now on each start-date click; the end-date dialog also opens on
	 * this value.
	 */
	private Calendar calendar;
	private NetBroadcastRecriver netRecriver;
	private DatePickerDialog datePickerDialog;
	private Button btnaddbussinessSubmit;
	private LinearLayout ll_department;
	private RadioGroup rgDepartment;
	/**
	 * Sent as the department in doPost; it holds company_id when there are no departments,
	 * otherwise the id of the checked radio button.
	 */
	private String department_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetScreenOrient setScreenOrient = new SetScreenOrient(
				AddBusinessActivity.this);
		setScreenOrient.setVerticalScreen();
		// Android requires requestWindowFeature before setContentView, so these two lines must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addbusiness_activity);
		// init binds every view field, so it must run before any listener below is attached.
		init();
		ActivityStack.addActivity(AddBusinessActivity.this);
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty RESULT_OK is set before finish so a caller using startActivityForResult
				// gets a result from the back button.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		etaddbussinessStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reading the calendar makes the picker open on the current date, not the one
				// read when the screen was created.
				calendar = Calendar.getInstance();
				datePickerDialog = new DatePickerDialog(
						AddBusinessActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String date = new TimeFormat().formatDateTime(
										year, monthOfYear + 1, dayOfMonth);
								// The picked date is compared with the current instant, so only a
								// date that parses later than now is kept; any other choice shows
								// TimeFormat.getCurrentDate() instead.
								if (TimeFormat.transferDateToLong("yyyy-MM-dd",
										date) > new Date().getTime()) {
									etaddbussinessStart.setText(date);
								} else {
									etaddbussinessStart
											.setText(TimeFormat
													.getCurrentDate());
								}

							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		etaddbussinessEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog = new DatePickerDialog(
						AddBusinessActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
																
								String date = new TimeFormat().formatDateTime(
										year, monthOfYear + 1, dayOfMonth);
								// An end date is kept only if it is after the start date and after
								// now; otherwise the start date is copied, so the end is never
								// shown earlier than the start.
								if ((TimeFormat.transferDateToLong("yyyy-MM-dd",date)>TimeFormat.transferDateToLong("yyyy-MM-dd",etaddbussinessStart.getText().toString()))
										&&(TimeFormat.transferDateToLong("yyyy-MM-dd", date) > new Date().getTime())) {
									etaddbussinessEnd.setText(date);
								} else {
									etaddbussinessEnd
											.setText(etaddbussinessStart.getText().toString());
								}

							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});
		etaddbussinessDay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is filled only when the end is strictly after the start. For example,
				// an end three days after the start gives 259200000 ms, which becomes
				// 259200000/1000/3600/24 = 3. Integer division drops any partial day.
				if(TimeFormat.getStringToDating(etaddbussinessEnd.getText().toString())>TimeFormat.getStringToDating(etaddbussinessStart.getText().toString())){
					Long starttime=TimeFormat.getStringToDating(etaddbussinessStart.getText().toString());
					Long endtime=TimeFormat.getStringToDating(etaddbussinessEnd.getText().toString());
					etaddbussinessDay.setText(((endtime-starttime)/1000/3600/24)+"");
					String temp=((endtime-starttime)/1000/3600/24)+"";
					// Moves the cursor to the end of the text that was just set.
					etaddbussinessDay.setSelection(temp.length());
				}else{
					Toast.makeText(getApplicationContext(), "输入的时间有误！",
							Toast.LENGTH_SHORT).show();
				}
				 
			}
		});
		btnaddbussinessSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides non-empty fields and end not before start, the typed day count must
				// equal the recomputed difference as text. When start equals end the difference is
				// 0, so only "0" passes and a hand-edited count that differs blocks the submit.
				if(!etaddbussinessAddr.getText().toString().isEmpty()&&!etaddbussinessReason.getText().toString().isEmpty()&&
						!etaddbussinessStart.getText().toString().isEmpty()&&!etaddbussinessEnd.getText().toString().isEmpty()
						&&!etaddbussinessDay.getText().toString().isEmpty()
						&&(TimeFormat.getStringToDating(etaddbussinessEnd.getText().toString())>=TimeFormat.getStringToDating(etaddbussinessStart.getText().toString()))
						&&((TimeFormat.getStringToDating(etaddbussinessEnd.getText().toString())-TimeFormat.getStringToDating(etaddbussinessStart.getText().toString()))/1000/3600/24+"").equals(etaddbussinessDay.getText().toString())){
					doPost();
				}else{
					Toast.makeText(getApplicationContext(), "信息不完整，无法提交！",
							Toast.LENGTH_SHORT).show();
				}
					
			}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to ActivityStack.
		ActivityStack.removeActivity(AddBusinessActivity.this);
		// Matches the registerReceiver call in init; the receiver is registered once per instance,
		// so it is unregistered exactly once here.
		unregisterReceiver(netRecriver);
	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(AddBusinessActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		calendar = Calendar.getInstance();
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("出差申请单");
		etaddbussinessStart=(TextView) findViewById(R.id.etaddbussinessStart);
		etaddbussinessEnd=(TextView) findViewById(R.id.etaddbussinessEnd);
		etaddbussinessReason=(EditText) findViewById(R.id.etaddbussinessReason);
		etaddbussinessAddr=(EditText) findViewById(R.id.etaddbussinessAddr);
		btnaddbussinessSubmit=(Button) findViewById(R.id.btnaddbussinessSubmit);
		etaddbussinessDay=(EditText) findViewById(R.id.etaddbussinessDay);
		ll_department=(LinearLayout) findViewById(R.id.ll_department);
		rgDepartment=(RadioGroup) findViewById(R.id.rgDepartment);
		// DepartmentList.departmets is a shared static list; when it is empty, the chooser is
		// hidden and the company id is sent as the department.
		if(DepartmentList.departmets.size()==0){
			ll_department.setVisibility(View.GONE);
			department_id=OperateInfo.getInfo(getApplicationContext())
					.get("company_id");
		}else{
			for(int i=0;i<DepartmentList.departmets.size();i++){
				RadioButton tempButton=new RadioButton(AddBusinessActivity.this);
				tempButton.setText(DepartmentList.departmets.get(i).getDepartment_name());
				// Each button's view id is the department id parsed as an int, so the checked id
				// can be read back as the department id. A non-numeric id makes parseInt throw
				// NumberFormatException.
				tempButton.setId(Integer.parseInt(DepartmentList.departmets.get(i).getDepartment_id()));
				rgDepartment.addView(tempButton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		rgDepartment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // Looks up the checked button and stores its id, which is the department id set in
	            // init.
	            int radioButtonId = group.getCheckedRadioButtonId();
	            RadioButton tempButton=(RadioButton) findViewById(radioButtonId);
	            department_id=String.valueOf(tempButton.getId());
			}
		});
		// Both date fields start as today, so validation passes for a zero-day trip until the user
		// changes the dates.
		initTime(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}
	
	private void initTime(int year, int month, int day, int hour, int minute) {
		String date = new TimeFormat().formatDateTime(year, month, day);
		etaddbussinessStart.setText(date);
		etaddbussinessEnd.setText(date);
	}
	
	public void doPost(){
		String user_id=OperateInfo.getInfo(getApplicationContext()).get("user_id");
		String token=OperateInfo.getInfo(getApplicationContext()).get("token");
		String company_id=OperateInfo.getInfo(getApplicationContext())
				.get("company_id");
		String remark=etaddbussinessReason.getText().toString();
		// Midnight is appended to both dates, so the server gets full timestamps even though the
		// form only collects days.
		String start=etaddbussinessStart.getText().toString()+" 00:00:00";
		String end=etaddbussinessEnd.getText().toString()+" 00:00:00";
		String d=etaddbussinessDay.getText().toString();
		String address=etaddbussinessAddr.getText().toString();
		String url=Constants.URL + "trip/add_trip";
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		mParams.add("token", token);
		mParams.add("remark", remark);
		mParams.add("start", start);
		mParams.add("end", end);
		mParams.add("d", d);
		mParams.add("address", address);
		mParams.add("company_id", company_id);
		mParams.add("department_id", department_id);
		// The parameters go out as the query string of a GET; the handler below reacts to the
		// server's JSON status.
		mClient.get(url, mParams, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// "ok" shows the server message and closes the form, "tokenerror" restarts the
					// app through SelfStart, and any other status just shows the server's message.
					if(response.getString("status").equals("ok")){
						String msg=response.getString("msg");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
						finish();
					}else if(response.getString("status").equals("tokenerror")){
						Toast.makeText(getApplicationContext(),
								"身份验证失败，软件即将重现打开！",
								Toast.LENGTH_SHORT).show();
						new SelfStart(getApplicationContext()).StartApp();
					}else{
						Toast.makeText(getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A response missing status or msg only prints the stack trace, so the user
					// sees no message.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Called when the request fails or the reply cannot be read as a JSON object; the
				// form stays open so the user can submit again.
				Toast.makeText(getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
