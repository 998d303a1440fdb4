/*
 * Shows attendance records for one date range in a list that loads more when pulled up from the
 * bottom, fetched page by page from the Myrecord/getmyrecord endpoint using the user id and token
 * that OperateInfo stores. init finds the views, registers a connectivity receiver and loads
 * today's first page. The day, week and month radio buttons and the OK button each set page to 1,
 * clear myList, rebuild params for their range and call getData. Each also installs a refresh
 * listener that raises page and asks again for the same range. getData turns the returned rows
 * into MyListItem objects and appends them to myList, the list behind the adapter, so page,
 * params, myList and myAdapter are reset together whenever a new query starts. The two date
 * pickers keep the start date no later than the end date.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.adapter.AttendanceAnotherAdapter;
import cn.talletec.attendance.bean.MyListItem;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.GetDataTaskNew;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends Activity {
	private PullToRefreshListView pullListView;
	private AttendanceAnotherAdapter myAdapter;
	private LinkedList<MyListItem> myList;
	private RequestParams params;
	private TextView etStart, etEnd;
	private Calendar calendar;
	private String currentDate;
	/**
	 * One-based page number sent as the "page" parameter; each query resets it to 1 and each
	 * pull-up raises it by one.
	 */
	private int page = 1;
	private RelativeLayout btnLeft;
	private Button btnOk;
	private RadioButton rbDay, rbWeek, rbMonth;
	/**
	 * strWeekDate and strmonthDate hold the start of the week or month range, so that later
	 * pull-ups ask for the same range that the radio click used.
	 */
	private String strWeekDate, strmonthDate, token;
	private AsyncHttpClient httpClient;
	private LinearLayout ll_nothing;
	private TimeFormat mFormat;
	private NetBroadcastRecriver netRecriver;
	private DatePickerDialog datePickerDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		unregisterReceiver(netRecriver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(AttendanceActivity.this).setVerticalScreen();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout has to be set before init, because init looks up every view with
		// findViewById.
		setContentView(R.layout.atten_activity);
		init();
		// The click listeners below use the views and the list that init assigned, so they are
		// attached only after init has run.
		ActivityStack.addActivity(this);
		etStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on the date held in calendar, which init sets and each end-date
				// click resets to the current moment.
				datePickerDialog = new DatePickerDialog(
						AttendanceActivity.this, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months start at zero, so 1 is added before
								// formatting; picking the first month gives 1, not 0.
								String start = new TimeFormat()
										.formatDateTime(year, monthOfYear + 1,
												dayOfMonth);

								// A start date is accepted only if it is strictly earlier than the
								// current end date. Otherwise start is set equal to end, so
								// picking a start later than the end gives a one-day range on the
								// end date.
								if (TimeFormat.transferDateToLong("yyyy-MM-dd",
										start) < TimeFormat.transferDateToLong(
										"yyyy-MM-dd", etEnd.getText().toString())) {
									etStart.setText(start);
								} else {

									etStart.setText(etEnd.getText().toString());
								}

							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		etEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets calendar to the current moment, so the end-date dialog always opens on
				// today and later start-date dialogs open on that same day.
				calendar =  Calendar.getInstance();
				datePickerDialog= new DatePickerDialog(
						AttendanceActivity.this, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String end = new TimeFormat().formatDateTime(
										year, monthOfYear + 1, dayOfMonth);
								// This mirrors the start-date check. An end date is kept only if
								// it is strictly after the start date; otherwise end is set equal
								// to start, so the range never runs backwards.
								if (TimeFormat.transferDateToLong("yyyy-MM-dd",
										end) > TimeFormat.transferDateToLong(
										"yyyy-MM-dd", etStart.getText()
												.toString())) {
									etEnd.setText(end);
								} else {
									etEnd.setText(etStart.getText().toString());
								}
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		rbDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting again from page 1 with an empty list keeps the rows of an earlier range
				// from mixing with the new one.
				page = 1;
				myList.clear();
				// Puts the date held in calendar into both the start and end fields, which shows a
				// one-day range; the request itself uses today's date from getCurrentDate.
				initTime(calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH) + 1, calendar
						.get(Calendar.DAY_OF_MONTH));
				currentDate = TimeFormat.getCurrentDate();
				// params gets a fresh client and a new parameter set holding only this range;
				// getData then adds user_id and token.
				httpClient = new AsyncHttpClient();
				params = new RequestParams();
				params.add("page", String.valueOf(page));
				params.add("token", token);
				params.add("on_time", currentDate);
				params.add("off_time", currentDate);
				getData();
				pullListView
						.setOnRefreshListener(new OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								// page and token are removed before page is raised and the new
								// value is added, so the request carries the next page number. For
								// example, the first pull-up after a query sends page 2.
								params.remove("page");
								params.remove("token");
								page += 1;
								params.add("page", String.valueOf(page));
								params.add("token", token);
								params.add("on_time", currentDate);
								params.add("off_time", currentDate);
								
								getData();
							}
						});
				// Only pulling from the end of the list loads more; there is no pull-down refresh.
				pullListView.setMode(Mode.PULL_FROM_END);
				pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"加载更多");
				pullListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("上拉加载");
				pullListView.getRefreshableView().setAdapter(myAdapter);
				// The adapter is rebuilt over myList, the list that getData appends to, so the
				// rows that arrive appear in the list view.
				myAdapter = new AttendanceAnotherAdapter(
						AttendanceActivity.this, myList, pullListView);
				pullListView.setAdapter(myAdapter);
			}
		});

		rbWeek.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				myList.clear();
				currentDate = TimeFormat.getCurrentDate();
				// The week range ends today and is shown in the end field.
				etEnd.setText(currentDate);
				// Goes back 6 × 24 × 3600 = 518400 seconds from the current time in whole seconds,
				// then back to milliseconds. The result is the same clock time six days ago, so
				// the range covers seven calendar days including today.
				long weekDate = (System.currentTimeMillis() / 1000 - 6 * 24 * 3600) * 1000;
				System.out.println("weekDate:" + weekDate);
				strWeekDate = TimeFormat.getDateToString(weekDate);
				etStart.setText(strWeekDate);
				pullListView = new PullToRefreshListView(
						getApplicationContext());
				// The view found in the layout replaces the one created on the line before, so the
				// listener and adapter below attach to the list on screen.
				pullListView = (PullToRefreshListView) findViewById(R.id.attendance_list);
				// The token is read again from OperateInfo, so a token saved after onCreate is the
				// one used here.
				token = OperateInfo.getInfo(AttendanceActivity.this)
						.get("token");
				httpClient = new AsyncHttpClient();
				params = new RequestParams();
				params.add("page", String.valueOf(page));
				params.add("token", token);
				params.add("on_time", strWeekDate);
				params.add("off_time", currentDate);
				getData();
				pullListView
						.setOnRefreshListener(new OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								// Update the LastUpdatedLabel
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								params.remove("page");
								params.remove("token");
								page += 1;
								params.add("page", String.valueOf(page));
								params.add("token", token);
								// The refresh listener reuses strWeekDate and currentDate as they
								// were at the time of the click, so pulling up continues the same
								// seven-day range.
								params.add("on_time", strWeekDate);
								params.add("off_time", currentDate);
								getData();
							}
						});
				pullListView.setMode(Mode.PULL_FROM_END);
				pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"加载更多");
				pullListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("上拉加载");
				pullListView.getRefreshableView().setAdapter(myAdapter);
				myAdapter = new AttendanceAnotherAdapter(
						AttendanceActivity.this, myList, pullListView);
				pullListView.setAdapter(myAdapter);
			}
		});

		rbMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				myList.clear();
				currentDate = TimeFormat.getCurrentDate();
				etEnd.setText(currentDate);
				// Goes back 29 × 24 × 3600 = 2505600 seconds, so the month range covers thirty
				// calendar days ending today.
				long monthDate = (System.currentTimeMillis() / 1000 - 29 * 24 * 3600) * 1000;
				strmonthDate = TimeFormat.getDateToString(monthDate);
				etStart.setText(strmonthDate);
				pullListView = new PullToRefreshListView(
						getApplicationContext());
				pullListView = (PullToRefreshListView) findViewById(R.id.attendance_list);
				token = OperateInfo.getInfo(AttendanceActivity.this)
						.get("token");
				httpClient = new AsyncHttpClient();
				params = new RequestParams();
				params.add("page", String.valueOf(page));
				params.add("token", token);
				params.add("on_time", strmonthDate);
				params.add("off_time", currentDate);
				getData();
				pullListView
						.setOnRefreshListener(new OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								// Update the LastUpdatedLabel
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								params.remove("page");
								params.remove("token");
								page += 1;
								params.add("page", String.valueOf(page));
								params.add("token", token);
								// Pull-ups keep asking for the same thirty-day range, the one held
								// in strmonthDate.
								params.add("on_time", strmonthDate);
								params.add("off_time", currentDate);
								getData();
							}
						});
				pullListView.setMode(Mode.PULL_FROM_END);
				pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"加载更多");
				pullListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("上拉加载");
				pullListView.getRefreshableView().setAdapter(myAdapter);
				myAdapter = new AttendanceAnotherAdapter(
						AttendanceActivity.this, myList, pullListView);
				pullListView.setAdapter(myAdapter);
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty Intent to the caller before the activity closes.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				AttendanceActivity.this.finish();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				page = 1;
				
				// The old rows are cleared, then a new list is made a few lines down. The request
				// is asynchronous, and its callback reads the myList field when it runs, which
				// places the rows in the list the adapter is built over at the end of this
				// listener.
				myList.clear();
				pullListView = new PullToRefreshListView(
						getApplicationContext());
				pullListView = (PullToRefreshListView) findViewById(R.id.attendance_list);
				token = OperateInfo.getInfo(AttendanceActivity.this)
						.get("token");
				myList = new LinkedList<MyListItem>();
				httpClient = new AsyncHttpClient();
				params = new RequestParams();
				params.add("page", String.valueOf(page));
				params.add("token", token);
				// Unlike the preset buttons, the OK query takes its range from the text of the two
				// date fields, as the pickers left them.
				params.add("on_time", etStart.getText().toString());
				params.add("off_time", etEnd.getText().toString());
				getData();
				pullListView
						.setOnRefreshListener(new OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								// Update the LastUpdatedLabel
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								params.remove("page");
								params.remove("token");
								page += 1;
								params.add("page", String.valueOf(page));
								params.add("token", token);
								// Each pull-up reads the date fields again, so changing a date
								// without pressing OK changes the range of the next page while
								// page keeps counting up.
								params.add("on_time", etStart.getText()
										.toString());
								params.add("off_time", etEnd.getText()
										.toString());
								getData();
							}
						});
				pullListView.setMode(Mode.PULL_FROM_END);
				pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
						"加载更多");
				pullListView.getLoadingLayoutProxy(false, true)
						.setReleaseLabel("上拉加载");
				pullListView.getRefreshableView().setAdapter(myAdapter);
				myAdapter = new AttendanceAnotherAdapter(
						AttendanceActivity.this, myList, pullListView);
				pullListView.setAdapter(myAdapter);
				
				
			}
		});
	}

	private void init() {
		// The receiver listens for CONNECTIVITY_CHANGE broadcasts. It is unregistered in
		// onDestroy, so registering it here pairs with that call.
		netRecriver = new NetBroadcastRecriver(AttendanceActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netRecriver,filter);
		ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
		calendar = Calendar.getInstance();
		btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
		rbDay = (RadioButton) findViewById(R.id.rbDay);
		rbWeek = (RadioButton) findViewById(R.id.rbWeek);
		rbMonth = (RadioButton) findViewById(R.id.rbMonth);
		etStart = (TextView) findViewById(R.id.etStart);
		etEnd = (TextView) findViewById(R.id.etEnd);
		btnOk = (Button) findViewById(R.id.btnOk);
		// Calendar months start at zero, so 1 is added to match the one-based month that
		// formatDateTime takes in the picker callbacks.
		initTime(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH) + 1, calendar
				.get(Calendar.DAY_OF_MONTH));
		pullListView = (PullToRefreshListView) findViewById(R.id.attendance_list);
		// The first query uses the token and today's date for both on_time and off_time, so the
		// screen opens on today's records.
		token = OperateInfo.getInfo(this).get("token");
		currentDate = TimeFormat.getCurrentDate();
		myList = new LinkedList<MyListItem>();
		httpClient = new AsyncHttpClient();
		params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("token", token);
		params.add("on_time", currentDate);
		params.add("off_time", currentDate);
		getData();
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// This is the same pull-up paging as the radio buttons use, fixed to today's date.
				params.remove("page");
				params.remove("token");
				page += 1;
				params.add("page", String.valueOf(page));
				params.add("token", token);
				params.add("on_time", currentDate);
				params.add("off_time", currentDate);
				getData();
			}
		});
		pullListView.setMode(Mode.PULL_FROM_END);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("上拉加载");
		pullListView.getRefreshableView().setAdapter(myAdapter);
		// The adapter shares myList with getData; notifyDataSetChanged in the callback is what
		// redraws the list after rows are appended.
		myAdapter = new AttendanceAnotherAdapter(this, myList, pullListView);
		pullListView.setAdapter(myAdapter);
	}

	private void initTime(int year, int month, int date) {

		etStart.setText(new TimeFormat().formatDateTime(year, month, date));
		etEnd.setText(new TimeFormat().formatDateTime(year, month, date));
	}

	/**
	 * Sends the current params and handles the reply. page and the range must already be in
	 * params, because this method adds only user_id and token.
	 */
	private void getData() {

		// user_id and token are read again from OperateInfo on every call and added to params just
		// before the request goes out.
		String user_id = OperateInfo.getInfo(
				AttendanceActivity.this.getApplicationContext()).get("user_id");
		params.add("user_id", user_id);

		String token = OperateInfo.getInfo(
				AttendanceActivity.this.getApplicationContext()).get("token");
		params.add("token", token);
		httpClient.get(Constants.URL + "Myrecord/getmyrecord",
				params, new JsonHttpResponseHandler() {
					// Each request has its own loading dialog. It is created in onStart and
					// dismissed in onFinish, so one dialog is open for each request in flight.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								AttendanceActivity.this, R.string.loading);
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
							if (response.getString("status").equals("ok")) {
								// A non-empty rows array means the page has data. The "nothing"
								// view is hidden and each row is appended to the end of myList, so
								// later pages follow earlier ones.
								if (response.getJSONArray("rows").length() != 0) {
									ll_nothing.setVisibility(View.GONE);
									JSONArray json = response
											.getJSONArray("rows");

									// Each row needs the keys is_leave, type, status, create_time
									// and d. A missing key throws JSONException, which stops the
									// loop at that row; rows added before it stay in myList.
									for (int i = 0; i < json.length(); i++) {
										MyListItem item = new MyListItem();
										item.setIs_leave(json.optJSONObject(i)
												.getString("is_leave"));
										item.setType(json.optJSONObject(i)
												.getString("type"));
										item.setStatus(json.optJSONObject(i)
												.getString("status"));
										// create_time is read twice: once for the displayed time
										// and once for the weekday, each converted by a different
										// TimeFormat method.
										item.setCreate_time(TimeFormat
												.TransformUnixNewHM(json
														.optJSONObject(i)
														.getString(
																"create_time")));
										item.setD((json.optJSONObject(i)
												.getString("d")));
										item.setWeek(TimeFormat
												.changeweekOne(json
														.optJSONObject(i)
														.getString(
																"create_time")));

										myList.add(item);
									}
									// Once every row is appended, the adapter is notified and the
									// pull-up indicator is closed.
									myAdapter.notifyDataSetChanged();
									pullListView
											.getLoadingLayoutProxy(false, true)
											.setRefreshingLabel("正在加载");
									pullListView.onRefreshComplete();
								} else {
									// An empty rows array on page 1 means the range has no records
									// at all, so the "nothing" view is shown. On later pages it
									// only means the list is exhausted; the list stays as it is
									// and the loading label is changed instead.
									if (page == 1) {
										ll_nothing
												.setVisibility(View.VISIBLE);
									} else {
										ll_nothing.setVisibility(View.GONE);
										pullListView
												.getLoadingLayoutProxy(false,
														true)
												.setRefreshingLabel("没有更多数据");

										// GetDataTaskNew runs with the list view; this branch
										// calls no onRefreshComplete of its own.
										new GetDataTaskNew(pullListView)
												.execute();
									}

								}
							} else if (response.getString("status").equals(
									"tokenerror")) {
								pullListView.onRefreshComplete();
								Toast.makeText(
										getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_SHORT).show();
								new SelfStart(getApplicationContext())
										.StartApp();
							} else {
								// Any other status shows the server's msg field as a toast; a
								// missing msg throws JSONException, which is only printed.
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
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
						// A failed request closes the pull-up indicator so that another pull can
						// start, and a server error toast is shown; page has already been raised
						// by the refresh listener.
						pullListView.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

}
