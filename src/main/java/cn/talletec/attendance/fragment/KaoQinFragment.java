/*
 * Builds the attendance home tab: it loads profile, company, date and work hours from the index
 * API, starts the weather task for the stored district, and offers sign-in, sign-out and request
 * buttons across a two-page ViewPager. Data from the index call goes both onto the screen and into
 * OperateInfo. Badge dots on the request buttons mirror static flags in JpushApplication and are
 * recomputed on every resume and on each "cn.talletec.attendance.circle" broadcast. init must run
 * before the receiver is registered and before getData, since both paths write into views that
 * init looks up.
 */
package cn.talletec.attendance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.kaoqin.ApprovalActivity;
import cn.talletec.attendance.activity.kaoqin.AttendanceActivity;
import cn.talletec.attendance.activity.kaoqin.BusinessActivity;
import cn.talletec.attendance.activity.kaoqin.LeaveActivity;
import cn.talletec.attendance.activity.kaoqin.MLoadWeatherAsyncTask;
import cn.talletec.attendance.activity.kaoqin.OnTimeActivity;
import cn.talletec.attendance.activity.kaoqin.OverTimeActivity;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.TimeFormat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤页：个人和公司信息、日期、上下班时间、天气，签到签退及各申请入口
 */
public class KaoQinFragment extends Fragment implements View.OnClickListener {
	private ImageView person_imageview, im_weather;
	private TextView person_name, company_name, kq_date_time, kq_worktime;
	private ImageView ivapproalCircle, ivleaveCircle, ivovertimeCircle, ivtripCircle;
	/**
	 * Lives as long as the fragment, not its view, which is why init clears it before adding
	 * pages.
	 */
	private List<View> pages = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kqfragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		// Registered after init so showCircles finds the badge views; onDestroyView unregisters
		// it, keeping one registration per view.
		getActivity().registerReceiver(circleReceiver, new IntentFilter("cn.talletec.attendance.circle"));
		getData();
		// 签到城市的天气
		new MLoadWeatherAsyncTask(im_weather).execute(OperateInfo.getInfo(getActivity()).get("district"));
	}

	// 推送到达时立即显示小红点
	private BroadcastReceiver circleReceiver = new BroadcastReceiver() {
		// Dynamically registered receivers run on the main thread, so badge visibility can be
		// changed here directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			showCircles();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The flags are static and may change while another screen is in front, so badges are
		// recomputed whenever the tab resumes.
		showCircles();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registerReceiver call in onViewCreated; a recreated view registers again
		// there.
		getActivity().unregisterReceiver(circleReceiver);
	}

	// 按推送标志显示各入口的小红点
	private void showCircles() {
		// A badge shows when any of its flags equals exactly 1. Example: leaveCircle_fail = 1 with
		// leaveCircle_success = 0 shows the leave dot, while the approval dot needs one of the
		// three *_approve flags.
		ivapproalCircle.setVisibility(JpushApplication.leaveCircle_approve == 1 || JpushApplication.overtimeCircle_approve == 1
				|| JpushApplication.tripCircle_approve == 1 ? View.VISIBLE : View.GONE);
		ivleaveCircle.setVisibility(JpushApplication.leaveCircle_success == 1 || JpushApplication.leaveCircle_fail == 1 ? View.VISIBLE : View.GONE);
		ivovertimeCircle.setVisibility(JpushApplication.overtimeCircle_success == 1 || JpushApplication.overtimeCircle_fail == 1 ? View.VISIBLE : View.GONE);
		ivtripCircle.setVisibility(JpushApplication.tripCircle_success == 1 || JpushApplication.tripCircle_fail == 1 ? View.VISIBLE : View.GONE);
	}

	private void init(View view) {
		person_imageview = (ImageView) view.findViewById(R.id.person_imageview);
		// The static JpushApplication.person_imageview then refers to this fragment's current
		// avatar view.
		JpushApplication.person_imageview = person_imageview;
		im_weather = (ImageView) view.findViewById(R.id.im_weather);
		person_name = (TextView) view.findViewById(R.id.person_name);
		company_name = (TextView) view.findViewById(R.id.company_name);
		kq_date_time = (TextView) view.findViewById(R.id.kq_date_time);
		kq_worktime = (TextView) view.findViewById(R.id.kq_worktime);
		view.findViewById(R.id.ibStartwork).setOnClickListener(this);
		view.findViewById(R.id.ibEndtwork).setOnClickListener(this);

		// 两页功能按钮
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated without a parent because the ViewPager attaches them later in instantiateItem.
		View page1 = inflater.inflate(R.layout.viewpager_item01, null);
		View page2 = inflater.inflate(R.layout.viewpager_item02, null);
		// Without this, a second onViewCreated on the same fragment would append two more pages
		// and the pager would show four.
		pages.clear();
		pages.add(page1);
		pages.add(page2);
		page1.findViewById(R.id.ApproalBtn).setOnClickListener(this);
		page1.findViewById(R.id.AttendanceBtn).setOnClickListener(this);
		page1.findViewById(R.id.LeaveBtn).setOnClickListener(this);
		page2.findViewById(R.id.OvertimeBtn).setOnClickListener(this);
		page2.findViewById(R.id.EvectionBtn).setOnClickListener(this);
		// 审批只对审批人显示
		if (!OperateInfo.getInfo(getActivity()).get("is_approver").equals("1")) {
			// Any is_approver value other than "1" hides the approval button; ivapproalCircle is
			// still looked up below and updated by showCircles.
			page1.findViewById(R.id.ApproalBtn).setVisibility(View.GONE);
		}
		ivapproalCircle = (ImageView) page1.findViewById(R.id.ivapproalCircle);
		ivleaveCircle = (ImageView) page1.findViewById(R.id.ivleaveCircle);
		ivovertimeCircle = (ImageView) page2.findViewById(R.id.ivovertimeCircle);
		ivtripCircle = (ImageView) page2.findViewById(R.id.ivtripCircle);
		((ViewPager) view.findViewById(R.id.guidePages)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Works because instantiateItem returns the page View itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View objects are reused, so destroyItem must remove a page before it
				// can be added to the container again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The sign-in and sign-out buttons open the same OnTimeActivity and differ only in the
		// "type" extra value.
		switch (v.getId()) {
		case R.id.ibStartwork: // 上班签到
			intent.setClass(getActivity(), OnTimeActivity.class);
			intent.putExtra("type", "1");
			break;
		case R.id.ibEndtwork: // 下班签退
			intent.setClass(getActivity(), OnTimeActivity.class);
			intent.putExtra("type", "2");
			break;
		case R.id.ApproalBtn:
			intent.setClass(getActivity(), ApprovalActivity.class);
			break;
		case R.id.AttendanceBtn:
			intent.setClass(getActivity(), AttendanceActivity.class);
			break;
		case R.id.LeaveBtn:
			intent.setClass(getActivity(), LeaveActivity.class);
			break;
		case R.id.OvertimeBtn:
			intent.setClass(getActivity(), OverTimeActivity.class);
			break;
		case R.id.EvectionBtn:
			intent.setClass(getActivity(), BusinessActivity.class);
			break;
		default:
			// Any other view id returns here, so an Intent with no target class is never started.
			return;
		}
		// 返回时由IndexActivity切回考勤页
		getActivity().startActivityForResult(intent, 1);
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// user_id and token come from OperateInfo and are sent as query parameters.
		params.add("user_id", OperateInfo.getInfo(getActivity()).get("user_id"));
		params.add("token", OperateInfo.getInfo(getActivity()).get("token"));
		new AsyncHttpClient().get(Constants.URL + Constants.INDEX_API, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The status field picks one of three branches: "ok" fills the screen,
					// "tokenerror" shows Constants.TOKEN_ERROR and restarts through SelfStart, and
					// anything else shows the server's msg text.
					if (response.getString("status").equals("ok")) {
						JSONObject rows = response.getJSONObject("rows");
						String image = rows.getString("image");
						// These values are saved before the views are filled, so they stay saved
						// even if a later getString throws.
						OperateInfo.setUserName(getActivity(), rows.getString("user_name"));
						OperateInfo.setUserImage(getActivity(), image);
						OperateInfo.saveGender(getActivity(), rows.getString("gender"));
						OperateInfo.setOnOffStart(getActivity(), rows.getString("on_time"), rows.getString("off_time"));
						OperateInfo.saveIsPhoto(getActivity(), rows.getString("is_photo"));
						OperateInfo.saveIsRemark(getActivity(), rows.getString("is_remark"));
						OperateInfo.saveKqType(getActivity(), rows.getString("type_kq"));

						person_name.setText(rows.getString("user_name"));
						company_name.setText(rows.getString("company"));
						// The same "time" value feeds both TimeFormat calls, and their results are
						// joined by a space.
						kq_date_time.setText(TimeFormat.TransformUnix(rows.getString("time")) + " "
								+ TimeFormat.changeweekOne(rows.getString("time")));
						kq_worktime.setText("上班时间 " + rows.getString("on_time") + "    下班时间 " + rows.getString("off_time"));
						// An empty image name falls back to a built-in avatar: gender "male" picks
						// R.drawable.male, any other value R.drawable.female; otherwise the
						// picture loads from Constants.IMAGE_URL plus the name.
						if (image.isEmpty()) {
							person_imageview.setImageResource(rows.getString("gender").equals("male") ? R.drawable.male : R.drawable.female);
						} else {
							ImageLoader.getInstance().displayImage(Constants.IMAGE_URL + image, person_imageview);
						}
					} else if (response.getString("status").equals("tokenerror")) {
						Toast.makeText(getActivity().getApplicationContext(), Constants.TOKEN_ERROR, Toast.LENGTH_LONG).show();
						new SelfStart(getActivity().getApplicationContext()).StartApp();
					} else {
						Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing or mistyped key stops the branch at that point; views already set
					// keep their values and no message is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Network or HTTP failures show only the generic Constants.MSG_ERROR text, leaving
				// the views as the layout set them.
				Toast.makeText(getActivity(), Constants.MSG_ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
