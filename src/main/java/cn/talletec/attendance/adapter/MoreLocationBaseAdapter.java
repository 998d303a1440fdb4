/*
 * Binds a list of places to rows that show the place name, a fixed "待采集" status and an operation
 * panel the user can show or hide. Tapping the map link opens a map screen for that row's place
 * id. Tapping the collect link stores the row's place id, resets the shared request parameters and
 * starts a Baidu location request. In the location callback, GPS and network fixes add the place
 * id, coordinates, address and stored token to those parameters and send them to place/add_place;
 * other result types show a toast, and the client is stopped at the end of every callback.
 */
package cn.talletec.attendance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.more.MoreLocationShowMapActivity;
import cn.talletec.attendance.bean.MoreLocation;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreLocationBaseAdapter extends BaseAdapter {

	private Activity activity;
	private LinkedList<MoreLocation> moreLocations;
	private ListView listView;
	/**
	 * Created once in the constructor, started by init() on each collect tap, and stopped again
	 * inside the listener after a result arrives.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListenner();
	private AsyncHttpClient httpClient;
	/**
	 * Shared by the collect click handler, which replaces it, the listener, which fills it, and
	 * submit(), which sends it. The most recent collect tap therefore decides what gets sent.
	 */
	private RequestParams params;

	public MoreLocationBaseAdapter(Activity activity,
			LinkedList<MoreLocation> moreLocations, ListView listView,
			AsyncHttpClient httpClient) {
		this.activity = activity;
		this.moreLocations = moreLocations;
		this.listView = listView;

		// 创建百度定位客户端并注册监听
		mLocationClient = new LocationClient(activity.getApplicationContext());

		// Registration happens only here, so every result from this client reaches the single
		// MyLocationListenner instance.
		mLocationClient.registerLocationListener(myListener);

		this.httpClient = httpClient;
		this.params = new RequestParams();
	}

	@Override
	public int getCount() {
		return moreLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return moreLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's looked-up views. It is kept in the row's tag so a recycled row skips the
	 * findViewById calls.
	 */
	public final class ViewHolder {
		TextView tvmoreLocationName;
		TextView tvmoreLocationStatus;
		TextView tvconaCqu;
		TextView tvLookMap;
		RelativeLayout rlOperaInfo;
		LinearLayout llShowInfo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity
				.getApplicationContext());

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.morelocation_activity_list, null);

			viewHolder.tvmoreLocationName = (TextView) convertView
					.findViewById(R.id.tvmoreLocationName);
			viewHolder.tvmoreLocationStatus = (TextView) convertView
					.findViewById(R.id.tvmoreLocationStatus);
			viewHolder.tvconaCqu = (TextView) convertView
					.findViewById(R.id.tvconaCqu);
			viewHolder.tvLookMap = (TextView) convertView
					.findViewById(R.id.tvLookMap);
			viewHolder.rlOperaInfo = (RelativeLayout) convertView
					.findViewById(R.id.rlOperaInfo);
			viewHolder.llShowInfo = (LinearLayout) convertView
					.findViewById(R.id.llShowInfo);

			// The tag is what the else branch reads back when this view comes back as convertView.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// 只有第一项默认显示操作按钮
		if (position == 0) {
			// Visibility is set on every bind because a recycled row may carry a panel the user
			// toggled on another item. Row 0 starts with the panel shown and every other row
			// starts with it hidden.
			viewHolder.rlOperaInfo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlOperaInfo.setVisibility(View.INVISIBLE);
		}

		viewHolder.tvmoreLocationName.setText(moreLocations.get(position)
				.getPlace_name());
		// The same constant text is written for every row; nothing from the MoreLocation item is
		// used for it.
		viewHolder.tvmoreLocationStatus.setText("待采集");

		viewHolder.tvLookMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看地图
				Intent intent = new Intent();
				// The map screen gets only the place id. Request code 71548 lets the hosting
				// activity tell this result apart in onActivityResult.
				intent.putExtra("place_id", moreLocations.get(position)
						.getPlace_id());
				intent.setClass(activity, MoreLocationShowMapActivity.class);
				activity.startActivityForResult(intent, 71548);

			}
		});

		viewHolder.llShowInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between VISIBLE and INVISIBLE. INVISIBLE keeps the panel's space in the
				// layout, so the row height stays the same.
				if (viewHolder.rlOperaInfo.getVisibility() == View.INVISIBLE) {
					viewHolder.rlOperaInfo.setVisibility(View.VISIBLE);

				} else {
					viewHolder.rlOperaInfo.setVisibility(View.INVISIBLE);

				}

			}
		});

		viewHolder.tvconaCqu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// place_id must be set before init(), because the listener reads this field when
				// the location arrives.
				place_id = moreLocations.get(position).getPlace_id();
				// A fresh instance is needed because the listener uses add(), which appends.
				// Reusing the old one would carry a previous tap's values into this request.
				params = new RequestParams();

				// 百度地图定位
				init();

			}
		});

		return convertView;
	}

	/**
	 * Builds a new option set on each call and starts the client; results come back through
	 * myListener.
	 */
	protected void init() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// A 10000 ms interval asks for repeated fixes, but the listener stops the client after its
		// first callback.
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 设置当GPS有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果，可以在BDLocation
												// .getLocationDescribe里得到
		option.setIsNeedLocationPoiList(false);// 不需要POI结果
		option.setIgnoreKillProcess(false);// 在stop的时候杀死定位SDK的SERVICE进程
		option.SetIgnoreCacheException(false);// 收集CRASH信息
		option.setEnableSimulateGps(false);// 过滤gps仿真结果

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	// 定义百度定位控件监听类
	public class MyLocationListenner implements BDLocationListener {
		ViewHolder viewHolder = new ViewHolder();

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 百度定位-查看返回码
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				// The GPS and network branches add the same five parameters and then submit.
				params.add("place_id", place_id);
				params.add("x_point", location.getLongitude() + "");
				params.add("y_point", location.getLatitude() + "");
				params.add("address", location.getAddress().address);
				// The token comes from the info that OperateInfo holds for this activity.
				params.add("token",
						OperateInfo.getInfo(activity).get("token"));

				// 提交绑定请求
				submit();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				params.add("place_id", place_id);
				params.add("x_point", location.getLongitude() + "");
				params.add("y_point", location.getLatitude() + "");
				params.add("address", location.getAddress().address);
				params.add("token",
						OperateInfo.getInfo(activity).get("token"));

				// 提交绑定请求
				submit();
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				Toast.makeText(
						activity.getApplicationContext(),
						"网络不同导致定位失败，请检查网络是否通畅！",
						Toast.LENGTH_SHORT).show();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(activity.getApplicationContext(), "定位失败！",
						Toast.LENGTH_SHORT).show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				Toast.makeText(
						activity.getApplicationContext(),
						"网络不同导致定位失败，请检查网络是否通畅",
						Toast.LENGTH_SHORT).show();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(
						activity.getApplicationContext(),
						"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机",
						Toast.LENGTH_SHORT).show();
			}
			// Runs for every location type, including ones no branch handles, which ends the
			// periodic requests that setScanSpan configured.
			mLocationClient.stop();
		}
	}

	public void submit() {
		// Sends a GET request to Constants.URL + "place/add_place" with whatever params holds at
		// this moment.
		httpClient.get(Constants.URL + "place/add_place", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				// 判断是否成功返回
				try {
					// On "ok" the server's msg is shown and a broadcast is sent, so any receiver
					// registered for that action can react to the new place.
					if (response.getString("status").equals("ok")) {
						Toast.makeText(activity.getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.zhulu.zhikaoqin.activity.more.MoreLocationActivity");
						activity.sendBroadcast(intent);

					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(activity.getApplicationContext(),
								"身份验证失败，软件即将重现打开！",
								Toast.LENGTH_LONG).show();
						// On "tokenerror" the app is restarted through SelfStart after the toast.
						SelfStart selfStart = new SelfStart(activity);
						selfStart.StartApp();

					} else {
						Toast.makeText(activity.getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing status or msg key lands here, and the user gets no toast.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				// Any failure delivered to this JSON overload shows the same generic server-error
				// toast.
				Toast.makeText(activity.getApplicationContext(), "服务器异常！",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}

	/**
	 * Written by the collect click handler and read by the location listener, so it always holds
	 * the place of the last collect tap.
	 */
	private String place_id;

}
