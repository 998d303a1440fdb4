/*
 * Shows the user's current position on a Baidu map, turns it into a street address by reverse
 * geocoding, and submits the coordinates and address for the place id passed in the launching
 * intent. init starts the location client as soon as the screen opens. Each location callback
 * either fills the shared coordinate fields through locationSuccess, which then triggers the
 * geocoder callback that fills the address, or disables the submit view and stops the refresh
 * animation. The refresh button restarts location with a fresh client. Tapping the submit text
 * view sends the stored fields to the server through subMit, which finishes the activity with a
 * custom result code when the server accepts them.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位地址后被调用的activity，显示地图并提交定位到的地点
 */
public class MoreLocationShowMapActivity extends Activity implements
		OnGetGeoCoderResultListener {

	private boolean isFirstLoc = true;
	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageButton ibShowMap_location; // 刷新地图定位
	private Animation operatingAnim; // 动画
	private LinearInterpolator lin; // 设置动画匀速运动
	private TextView tvShowMap_conaCqu;
	private TextView tvShowMap_title;
	private RelativeLayout ibShowMap_back_btn;
	/**
	 * The same listener instance is registered on the client built in init and on every client
	 * built by getLocation, so all fixes go through one handler.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClientOption option;
	private LocationClient mLocClient;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用(逆地理编码)
	private ReverseGeoCodeResult results; // 逆地理编码结果
	private LatLng ll; // 获取我的经纬度
	private MapStatusUpdate mapStatusUpdate;
	private Button button;
	private InfoWindow infoWindow;
	private AsyncHttpClient httpClient; // 网络框架对象
	/**
	 * Kept as strings so the submit handler can test for null or empty; both are set only in
	 * locationSuccess, after a fix with positive coordinates.
	 */
	private String x_point = null;// 纬度
	private String y_point = null; // 经度
	private RequestParams params; // 请求参数
	private String place_id; // 地点的唯一标签
	private String myAddress; // 我定位到的地址
	private NetBroadcastRecriver netRecriver; // 广播接收器
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(MoreLocationShowMapActivity.this)
				.setVerticalScreen(); // 竖屏
		setContentView(R.layout.morelocationshowmap_activity);
		ActivityStack.addActivity(MoreLocationShowMapActivity.this); // 加入管理器
		init();
		ibShowMap_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_OK, which differs from the 54871 code that subMit sets after
				// a successful submit, so the caller can tell the two outcomes apart.
				setResult(RESULT_OK);
				finish();
			}
		});
		ibShowMap_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibShowMap_location.startAnimation(operatingAnim); // 动态显示地图刷新
				getLocation();
			}
		});
		tvShowMap_conaCqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit is allowed only after a fix has filled both coordinate strings; the
				// trailing isEmpty check repeats the equals("") test on x_point.
				if (x_point!= null && !x_point.equals("")&& y_point != null && !y_point
						.equals("") && !x_point.isEmpty()) {
					params = new RequestParams();
					params.add("place_id", place_id); // 传递地点id
					params.add("token", OperateInfo.getInfo(
							getApplicationContext()).get("token"));
					params.add("x_point", y_point); // 传递经度（后台字段与本地相反）
					params.add("y_point", x_point); // 传递纬度
					// myAddress is written only by the reverse geocode callback, so it stays null
					// until a lookup succeeds and keeps its old value after a failed one.
					params.add("address", myAddress);
					subMit();
				} else {
					Toast.makeText(getApplicationContext(), "提交失败，可能是定位失败导致的！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提交地点，成功后销毁此activity
	 */
	protected void subMit() {
		// Sends the parameters as a GET query to the place/add_place path; the outcome is reported
		// only through toasts and the activity result.
		httpClient.get(Constants.URL + "place/add_place", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if (response.getString("status").equals("ok")) {
								Toast.makeText(MoreLocationShowMapActivity.this,
										response.getString("msg"),
										Toast.LENGTH_LONG).show();
								// 54871 is the result code the caller receives after a successful
								// submit.
								setResult(54871);
								finish();
							} else if (response.getString("status").equals(
									"tokenerror")) {
								Toast.makeText(MoreLocationShowMapActivity.this,
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								// On a token error the app is restarted through SelfStart, and
								// this activity is not finished here.
								new SelfStart(getApplicationContext())
										.StartApp();
							} else {
								Toast.makeText(MoreLocationShowMapActivity.this,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A response without a "status" or "msg" key lands here and is only
							// logged, so the user sees no toast.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(getApplicationContext(), "网络连接失败！",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 点击定位按钮调用
	 */
	protected void getLocation() {
		// Each click builds a new client and overwrites mLocClient, so onDestroy stops only the
		// most recent client.
		mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIgnoreKillProcess(false);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 5000 ms span would repeat fixes every five seconds, but onReceiveLocation stops the
		// client after its first result.
		option.setScanSpan(5000); // 设置多长时间定位依次。
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start(); // 开始定位
	}

	/**
	 * 自己组装定位sdk的方法
	 */
	private void init() {
		JpushApplication.placeCircle = 0;
		netRecriver = new NetBroadcastRecriver(MoreLocationShowMapActivity.this); // 实例化网络广播接收器
		// 动态注册网络广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		tvShowMap_conaCqu = (TextView) findViewById(R.id.tvShowMap_conaCqu);
		ibShowMap_back_btn = (RelativeLayout) findViewById(R.id.ibShowMap_back_btn);
		tvShowMap_title = (TextView) findViewById(R.id.tvShowMap_title);
		tvShowMap_title.setText("查看地图");
		ibShowMap_location = (ImageButton) findViewById(R.id.ibShowMap_location);
		httpClient = new AsyncHttpClient();
		place_id = getIntent().getStringExtra("place_id"); // 获取上个界面传递的地点id
		mapView = (MapView) findViewById(R.id.mvShowMap);
		baiduMap = mapView.getMap(); // 获取地图控制器
		baiduMap.setMyLocationEnabled(true); // 设置可以地图显示我的位置
		mSearch = GeoCoder.newInstance(); // 地址编码实例化
		mSearch.setOnGetGeoCodeResultListener(this);
		operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.tip); // 实例化动画
		lin = new LinearInterpolator(); // 设置动画匀速运动
		operatingAnim.setInterpolator(lin);
		// This is the same setup as getLocation, so a fix is requested without the user pressing
		// refresh.
		mLocClient = new LocationClient(MoreLocationShowMapActivity.this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIgnoreKillProcess(false);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000); // 设置多长时间定位依次。
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS and network fixes count as success and enable submit. The four listed failure
			// types disable submit and stop the refresh animation. Any other type leaves both
			// unchanged.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				tvShowMap_conaCqu.setEnabled(true);
				locationSuccess(location);
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				tvShowMap_conaCqu.setEnabled(true);
				locationSuccess(location);
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				tvShowMap_conaCqu.setEnabled(false);
				Toast.makeText(getApplicationContext(),
						"网络不同导致定位失败，请检查网络是否通畅！", Toast.LENGTH_SHORT)
						.show();
				ibShowMap_location.clearAnimation();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				tvShowMap_conaCqu.setEnabled(false);
				Toast.makeText(getApplicationContext(), "定位失败！", Toast.LENGTH_SHORT)
						.show();
				ibShowMap_location.clearAnimation();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				tvShowMap_conaCqu.setEnabled(false);
				Toast.makeText(getApplicationContext(),
						"网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_SHORT).show();
				ibShowMap_location.clearAnimation();
			}else if(location.getLocType() == BDLocation.TypeCriteriaException){
				tvShowMap_conaCqu.setEnabled(false);
				Toast.makeText(getApplicationContext(),
						"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机", Toast.LENGTH_SHORT).show();
				ibShowMap_location.clearAnimation();
			}
			// Stopping after every callback, success or failure, makes each start() yield a single
			// result.
			mLocClient.stop(); // 关闭定位
		}

		/**
		 * 定位成功时回调
		 *
		 * @param location
		 */
		private void locationSuccess(BDLocation location) {
			// onDestroy sets mapView to null, so a callback that arrives after destruction returns
			// here without touching the map.
			if (location == null || mapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			float f = baiduMap.getMaxZoomLevel();
			// Zooms two levels below the map's maximum; for example, a maximum of 21 gives 19.
			mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll, f - 2); // 地图显示到我的位置
			baiduMap.animateMapStatus(mapStatusUpdate);
			String addr = location.getAddrStr(); // 或获取详细地址信息
			String city = location.getCity(); // 获取城市地址信息
			if (addr != null) {
				Log.i("Test", addr);
			} else {
				Log.i("Test", "error");
			}
			Log.i("Test", city != null ? city : "error");
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Only positive latitude and longitude store the point and start reverse geocoding.
			// Otherwise the map still moves, but the coordinate fields keep their earlier values,
			// or stay null and block submit.
			if (longitude > 0 && latitude > 0) {
				LatLng ptCenter = new LatLng(latitude, longitude);
				// Latitude goes into x_point and longitude into y_point; the submit handler swaps
				// them into the server's field names.
				x_point = ll.latitude + ""; // 获取到经纬度
				y_point = ll.longitude + "";

				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}
		}
	}

	// 地理编码不需要
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops only the client currently held in mLocClient.
		mLocClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Clearing the reference is what lets locationSuccess detect a destroyed activity.
		mapView = null;
		super.onDestroy();
		ActivityStack.removeActivity(MoreLocationShowMapActivity.this); // 去除管理器
		// Unregisters the connectivity receiver that init registered, pairing the two calls.
		unregisterReceiver(netRecriver); // 取消注册网络接收器
	}

	// 获取经纬度对应的位置（逆地理编码）
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result only a toast is shown; the map, the info window and myAddress
		// keep their previous state.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果,请重新定位",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// Removes the previous info window so repeated refreshes do not stack popups.
			baiduMap.clear();
			myAddress = result.getAddress(); // 获取详细地址
			results = result;
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			button = new Button(this); // 显示获取地址
			button.setBackgroundResource(R.drawable.popup); // 设置背景
			button.setText("我的位置:\n" + myAddress + "\n"); // 设置显示文字
			// The popup is anchored at ll, the raw fix, with zero vertical offset, while the map
			// centre moves to the location the geocoder returned.
			infoWindow = new InfoWindow(button, ll, 0);
			baiduMap.showInfoWindow(infoWindow); // 显示定位地址
			ibShowMap_location.clearAnimation(); // 结束地图加载动画
		}
	}
}
