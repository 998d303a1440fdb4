/*
 * Shows the "more" tab: onCreateView inflates the layout, binds the six rows to onClick and
 * registers a receiver for the "cn.talletec.attendance.circle" broadcast. It then calls getData,
 * which fetches the user's profile over HTTP and fills in the name, department, avatar and
 * employee number. The red dot on the location row follows the static JpushApplication.placeCircle
 * flag. It is refreshed in onResume and whenever the broadcast arrives, and the receiver is
 * unregistered in onDestroyView. onClick opens the activity for the tapped row and passes the
 * number fetched earlier to the personal-info page.
 */
package cn.talletec.attendance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.more.MoreAboutusActivity;
import cn.talletec.attendance.activity.more.MoreFeedbackActivity;
import cn.talletec.attendance.activity.more.MoreLocationActivity;
import cn.talletec.attendance.activity.more.MorePerInfoActivity;
import cn.talletec.attendance.activity.more.MoreSetActivity;
import cn.talletec.attendance.activity.more.MoreShareActivity;
import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多页面：个人信息、设置、地点采集、分享、意见反馈、关于我们
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout staff_information, set, rlLocation, share, feedback, aboutus;
	private TextView staff_name, department;
	private ImageView ivImage;// 头像
	private ImageView ivLocation_Circle;// 地点采集的小红点
	/**
	 * Stays null until the profile response sets it, so a tap on the personal-info row before then
	 * sends a null "number" extra.
	 */
	private String number;// 员工编号，传给个人信息页面
	/**
	 * One client per fragment instance; getData is its only user here.
	 */
	private AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.morefragment, container, false);
		staff_information = (RelativeLayout) view.findViewById(R.id.staff_information);
		set = (RelativeLayout) view.findViewById(R.id.set);
		rlLocation = (RelativeLayout) view.findViewById(R.id.rlLocation);
		share = (RelativeLayout) view.findViewById(R.id.share);
		feedback = (RelativeLayout) view.findViewById(R.id.feedback);
		aboutus = (RelativeLayout) view.findViewById(R.id.aboutus);
		staff_name = (TextView) view.findViewById(R.id.staff_name);
		department = (TextView) view.findViewById(R.id.department);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		ivLocation_Circle = (ImageView) view.findViewById(R.id.ivLocation_Circle);
		// 修改头像后由个人信息页面更新
		JpushApplication.ivImage = ivImage;
		staff_information.setOnClickListener(this);
		set.setOnClickListener(this);
		rlLocation.setOnClickListener(this);
		share.setOnClickListener(this);
		feedback.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		// Registered on each onCreateView and unregistered in onDestroyView, so the two calls must
		// stay paired. The action string matches the one JpushReceiver sends.
		getActivity().registerReceiver(circleReceiver, new IntentFilter("cn.talletec.attendance.circle"));
		// The request is asynchronous; the views are filled in later by the response callback, not
		// before onCreateView returns.
		getData();
		return view;
	}

	// 推送到达时立即显示小红点
	private BroadcastReceiver circleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's "type" extra is ignored; the dot just re-reads placeCircle, so any
			// circle broadcast refreshes it.
			showCircles();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Covers pushes that arrived while into_flag was false, when JpushReceiver set the flag
		// but sent no broadcast.
		showCircles();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(circleReceiver);
	}

	// 按推送标志显示地点采集的小红点
	private void showCircles() {
		// Any value other than 1 hides the dot; JpushReceiver sets it to 1 on a "place" push.
		if (JpushApplication.placeCircle == 1) {
			ivLocation_Circle.setVisibility(View.VISIBLE);
		} else {
			ivLocation_Circle.setVisibility(View.GONE);
		}
	}

	/**
	 * 网络请求获取个人信息
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		// user_id and token both come from the map OperateInfo keeps, read once per key.
		params.add("user_id", OperateInfo.getInfo(getActivity().getApplicationContext()).get("user_id"));
		params.add("token", OperateInfo.getInfo(getActivity().getApplicationContext()).get("token"));
		httpClient.get(Constants.URL + Constants.MORE_INDEX, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// "ok" fills the header, "tokenerror" warns and restarts the app through
					// SelfStart, and any other status shows the server's "msg" text.
					if (response.getString("status").equals("ok")) {
						JSONObject rows = response.getJSONObject("rows");
						staff_name.setText(rows.getString("user_name"));
						department.setText(rows.getJSONObject("department").getString("department_name"));
						number = rows.getString("number");
						// 个人信息页面按性别显示默认头像
						OperateInfo.saveGender(getActivity().getApplicationContext(), rows.getString("gender"));
						String image = rows.getString("image");
						// An empty string or the text "null" (what org.json getString gives for a
						// JSON null) both mean no uploaded avatar, so a default is chosen by
						// gender; any gender other than "male" gets the female picture.
						if (image.equals("") || image.equals("null")) {
							if (rows.getString("gender").equals("male")) {
								ivImage.setImageResource(R.drawable.male);
							} else {
								ivImage.setImageResource(R.drawable.female);
							}
						} else {
							// The server sends a path relative to IMAGE_URL; the male picture is
							// shown while loading, for an empty URI and on failure, and the loaded
							// bitmap is cached in memory.
							ImageLoader.getInstance().displayImage(Constants.IMAGE_URL + image, ivImage,
									new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.male)
											.showImageForEmptyUri(R.drawable.male).showImageOnFail(R.drawable.male)
											.cacheInMemory(true).build());
						}
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getActivity().getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						new SelfStart(getActivity().getApplicationContext()).StartApp();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Every failure reported through this overload shows the same generic server-error
				// toast.
				Toast.makeText(getActivity().getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case matches a row registered in onCreateView; other ids do nothing.
		switch (v.getId()) {
		case R.id.staff_information:// 个人信息
			Intent intent = new Intent(getActivity(), MorePerInfoActivity.class);
			intent.putExtra("number", number);
			startActivity(intent);
			break;
		case R.id.set:// 设置
			startActivity(new Intent(getActivity(), MoreSetActivity.class));
			break;
		case R.id.rlLocation:// 地点采集
			startActivity(new Intent(getActivity(), MoreLocationActivity.class));
			break;
		case R.id.share:// 分享
			startActivity(new Intent(getActivity(), MoreShareActivity.class));
			break;
		case R.id.feedback:// 意见反馈
			startActivity(new Intent(getActivity(), MoreFeedbackActivity.class));
			break;
		case R.id.aboutus:// 关于我们
			startActivity(new Intent(getActivity(), MoreAboutusActivity.class));
			break;
		default:
			break;
		}
	}

}
