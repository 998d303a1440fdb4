/*
 * Shows the meetings held in a shared LinkedList as rows with theme, address and start and end
 * times. Each getView call also re-registers the swipe-menu creator, the menu-click listener and
 * the row-click listener on the swipe list. Menu index 0 asks for confirmation and then sends a
 * cancel request through Submit. Menu index 1 opens CreateQrActivity for that meeting. Tapping a
 * row opens MeetingDetailsActivity. Submit's reply shows a toast and then either sends a broadcast
 * on "ok" or restarts the app through SelfStart on "tokenerror".
 */
package cn.talletec.attendance.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.bench.CreateQrActivity;
import cn.talletec.attendance.activity.bench.MeetingDetailsActivity;
import cn.talletec.attendance.bean.OnStartMeeting;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.TimeFormat;
import cn.talletec.attendance.view.SelfDialog;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnStartMeetBaseAdapter extends BaseAdapter {
	private Activity onStartMeetingActivity;
	/**
	 * Held by reference, not copied, so getCount, getItem and getView always read the caller's
	 * current contents.
	 */
	private LinkedList<OnStartMeeting> onStartMeetList;
	private SwipeMenuListView swipeMenuListView;
	private ApplicationInfo info;
	private AsyncHttpClient httpclient;
	private RequestParams params;
	/**
	 * Compared in getView against each meeting's owner id.
	 */
	private String user_id;
	private List<ApplicationInfo> appLications;
	/**
	 * Screen width in pixels, read once here; each swipe button is a fifth of it, so a 1080 width
	 * gives 216-pixel buttons.
	 */
	private int width;

	public OnStartMeetBaseAdapter(
			PullToRefreshSwipeListView pullToRefreshListView,
			Activity onStartMeetingActivity,
			LinkedList<OnStartMeeting> onStartMeetList,
			SwipeMenuListView swipeMenuListView, String user_id) {
		super();
		this.onStartMeetingActivity = onStartMeetingActivity;
		this.onStartMeetList = onStartMeetList;
		this.swipeMenuListView = swipeMenuListView;
		this.user_id = user_id;
		width = onStartMeetingActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		appLications = onStartMeetingActivity.getPackageManager()
				.getInstalledApplications(0);
		// One client is reused by every Submit call.
		httpclient = new AsyncHttpClient();

	}

	public final class ViewHolder {
		TextView tvOnStartMtReason;
		TextView tvOnStartMtAddr;
		TextView tvOnStartMtTime;
		TextView tvOnEndMtTime;
	}

	@Override
	public int getCount() {
		return onStartMeetList.size();
	}

	@Override
	public Object getItem(int position) {
		return onStartMeetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SwipeMenuCreator creator;
		// A new creator is built on every getView call and replaces the previous one on the list.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "cancel" item
				SwipeMenuItem cancleItem = new SwipeMenuItem(
						onStartMeetingActivity);
				// set item background
				cancleItem.setBackground(new ColorDrawable(Color.rgb(0xBD, 0xBD,
						0xBD)));
				// set item width
				cancleItem.setWidth((int) (width * 0.2));
				// set item title
				cancleItem.setTitle("取消");
				// set item title fontsize
				cancleItem.setTitleSize(12);
				cancleItem.setBackground(R.color.red);
				// set item title font color
				cancleItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(cancleItem);

				// Added second, so it arrives as index 1 in the menu click switch and opens the QR
				// screen.
				SwipeMenuItem creatItem = new SwipeMenuItem(
						onStartMeetingActivity);
				creatItem.setBackground(R.drawable.aboutus);
				// set item width
				creatItem.setWidth((int) (width * 0.2));
				// set item title
				creatItem.setTitle("二维码");
				// set item title fontsize
				creatItem.setTitleSize(12);
				creatItem.setBackground(R.color.gray);
				// set item title font color
				creatItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(creatItem);
			}
		};
		// set creator
		swipeMenuListView.setMenuCreator(creator);

		// This callback's position parameter hides getView's position and is used as a list index
		// with no header offset, unlike the row click below.
		swipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Index follows the order in which the creator added the items: 0 is
						// cancel, 1 is the QR code.
						switch (index) {
						case 0:
							SelfDialog dialog = new SelfDialog.Builder(
									onStartMeetingActivity)
									.setTitle("消息提示")
									.setMessage("取消会议")
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// A fresh params object is built for each confirmed
													// cancel. The token and user_id come from
													// OperateInfo storage, not from the user_id passed
													// to the constructor.
													params = new RequestParams();
													params.add(
															"token",
															OperateInfo
																	.getInfo(onStartMeetingActivity)
																	.get("token"));
													params.add(
															"id",
															onStartMeetList
																	.get(position)
																	.getId());
													params.add(
															"user_id",
															OperateInfo
																	.getInfo(
																			onStartMeetingActivity)
																	.get("user_id"));
													Submit(params);
												}
											}).create();

							// The dialog is set to 80% of the screen width before it is shown, for
							// example 864 pixels on a 1080-pixel screen, with a height that wraps
							// its content.
							int scrwidht = onStartMeetingActivity
									.getWindowManager().getDefaultDisplay()
									.getWidth();
							dialog.getWindow()
									.setLayout((int) (scrwidht * 0.8),
											ViewGroup.LayoutParams.WRAP_CONTENT);
							dialog.show();


							break;
						case 1:
							Intent intent = new Intent();
							intent.putExtra("meeting_id", onStartMeetList.get(position).getId());
							intent.setClass(onStartMeetingActivity, CreateQrActivity.class);
							onStartMeetingActivity.startActivity(intent);
							break;
						default:
							break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header occupies the first row
				Intent intent = new Intent();
				// With the header at position 0, tapping the first meeting gives position 1, which
				// maps to list index 0.
				intent.putExtra("user_id", onStartMeetList.get(position-1).getUser_id());
				intent.putExtra("id", onStartMeetList.get(position-1).getId());
				intent.putExtra("OpLabel", "OnStartMeet");
				intent.setClass(onStartMeetingActivity,
						MeetingDetailsActivity.class);
				// The hosting activity receives this request code back in onActivityResult when
				// the details screen returns.
				onStartMeetingActivity.startActivityForResult(intent, 147258);
			}
		});

		ViewHolder viewHolder;
		LayoutInflater mInflater = LayoutInflater.from(onStartMeetingActivity
				.getApplicationContext());
		// The row layout is inflated only when there is no recycled view, and its TextViews are
		// cached in the tag so reused rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.onstartmeeting_activity_list, null);
			viewHolder.tvOnStartMtReason = (TextView) convertView
					.findViewById(R.id.tvOnStartMtReason);
			viewHolder.tvOnStartMtAddr = (TextView) convertView
					.findViewById(R.id.tvOnStartMtAddr);
			viewHolder.tvOnStartMtTime = (TextView) convertView
					.findViewById(R.id.tvOnStartMtTime);
			viewHolder.tvOnEndMtTime = (TextView) convertView
					.findViewById(R.id.tvOnEndMtTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (onStartMeetList.get(position).getUser_id().equals(user_id)) {
			convertView.setBottom(1);
		} else {
			convertView.setBottom(0);
		}
		viewHolder.tvOnStartMtReason.setText(onStartMeetList.get(position)
				.getTheme());
		viewHolder.tvOnStartMtAddr.setText(onStartMeetList.get(position)
				.getAddress());
		// substring keeps characters 5 through 15, eleven characters, of the formatted time. A
		// formatted string shorter than 16 characters would throw StringIndexOutOfBoundsException.
		viewHolder.tvOnStartMtTime.setText(TimeFormat.TransformUnixFull(
				onStartMeetList.get(position).getStart()).substring(5, 16));
		viewHolder.tvOnEndMtTime.setText(TimeFormat.TransformUnixFull(
				onStartMeetList.get(position).getEnd()).substring(5, 16));

		return convertView;
	}

	protected void Submit(RequestParams params) {
		// GET request to Constants.URL plus the cancel path. The reply is handled asynchronously
		// after the dialog has already closed.
		httpclient.get(Constants.URL + "meeting/cancel_meeting", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// If "status" or "msg" is missing, getString throws JSONException. The
							// catch below then only logs it, so no toast appears.
							if (response.getString("status").equals("ok")) {
								Toast.makeText(onStartMeetingActivity,
										response.getString("msg"),
										Toast.LENGTH_LONG).show();
								// Any receiver registered for this action string is told that a
								// meeting was cancelled.
								final Intent intent = new Intent(
										"com.zhulu.zhikaoqin.activity.bench.OnStartMeetingActivity");
								onStartMeetingActivity
										.sendBroadcast(intent);
							} else if(response.getString("status").equals("tokenerror")){
								Toast.makeText(onStartMeetingActivity,
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								// A token rejection relaunches the app through SelfStart after the
								// toast.
								new SelfStart(onStartMeetingActivity).StartApp();
								} else{
								Toast.makeText(onStartMeetingActivity,
										response.getString("msg"),
										Toast.LENGTH_LONG).show();	
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A failed request shows only a short network-failure toast, and the list
						// is left unchanged.
						Toast.makeText(onStartMeetingActivity, "网路连接失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

}
