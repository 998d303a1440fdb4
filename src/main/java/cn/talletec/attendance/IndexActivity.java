/*
 * Hosts the main screen as four bottom tabs. Each tab is backed by a fragment that is created on
 * first selection and afterwards only hidden or shown in the kqz_content container. Badge dots on
 * the tabs mirror static flags kept in JpushApplication: init and onResume read them, and a
 * broadcast receiver for the "cn.talletec.attendance.circle" action sets them to 1 and shows the
 * matching dot. The activity registers itself with ActivityStack on create, and removes itself and
 * its receiver on destroy. Activity results switch tabs for request codes 1 and 2, and every
 * result is also handed to the social SDK's SSO handler.
 */
package cn.talletec.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.fragment.BenchFragment;
import cn.talletec.attendance.fragment.CommunicateFragment;
import cn.talletec.attendance.fragment.KaoQinFragment;
import cn.talletec.attendance.fragment.MoreFragment;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class IndexActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in init and used by every tab switch, so init must run before setTableSelection.
	 */
	private FragmentManager fragmentManager;

	private RelativeLayout kaoQinButton; // 考勤按钮
	private RelativeLayout benchButton; // 工位按钮
	private RelativeLayout communicateButton; // 交流按钮
	private RelativeLayout moreButton; // 更多按钮

	private ImageView kaoqinIv; // 考勤的icon
	private ImageView benchIv; // 工位的icon
	private ImageView communicateIv; // 交流的icon
	private ImageView moreIv; // 更多的icon

	private TextView kaoqinTv; // 考勤的TextView
	private TextView benchTv; // 工位的TextView
	private TextView communicateTv; // 交流的TextView
	private TextView moreTv; // 更多的TextView

	/**
	 * Each fragment stays null until its tab is first chosen. Once created it is reused, so its
	 * state survives tab switches.
	 */
	private Fragment kaoQinFragment; // 考勤tab对应的Fragment
	private Fragment benchFragment; // 工位tab对应的Fragment
	private Fragment communicateFragment; // 交流tab对应的Fragment
	private Fragment moreFragment; // 更多tab对应的Fragment
	/**
	 * Badge dots: ivCircle follows the two meeting flags, ivkq_Circle the nine leave, overtime and
	 * trip flags, and ivmore_Circle the place flag.
	 */
	private ImageView ivCircle,ivkq_Circle,ivmore_Circle;
	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired.
	 */
	private CircleBroadcastReceiver circleReceiver;

	/**
	 * Obtained once per activity. onActivityResult asks its config for an SSO handler by request
	 * code.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press goes to ActivityStack.exit, and its return value is
		// passed on. Repeated events from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			return ActivityStack.exit(keyCode, event, IndexActivity.this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(IndexActivity.this).setVerticalScreen(); // 设置竖屏模式
		// The layout must be set before init, because init looks up all views by id.
		setContentView(R.layout.index_activity);
		ActivityStack.addActivity(this);// 保存
		init();
		setTableSelection(0); // 默认显示考勤界面
	}

	/**
	 * 初始化views
	 */
	private void init() {
		JpushApplication.into_flag = true;
		fragmentManager = getSupportFragmentManager();
		kaoQinButton = (RelativeLayout) findViewById(R.id.kaoqin_button);
		benchButton = (RelativeLayout) findViewById(R.id.bench_button);
		communicateButton = (RelativeLayout) findViewById(R.id.communicate_button);
		moreButton = (RelativeLayout) findViewById(R.id.more_button);

		kaoqinIv = (ImageView) findViewById(R.id.kaoqin_image);
		benchIv = (ImageView) findViewById(R.id.bench_image);
		communicateIv = (ImageView) findViewById(R.id.communicate_image);
		moreIv = (ImageView) findViewById(R.id.more_image);

		kaoqinTv = (TextView) findViewById(R.id.kaoqin_text);
		benchTv = (TextView) findViewById(R.id.bench_text);
		communicateTv = (TextView) findViewById(R.id.communicate_text);
		moreTv = (TextView) findViewById(R.id.more_text);
		ivCircle = (ImageView) findViewById(R.id.ivCircle);
		ivkq_Circle = (ImageView) findViewById(R.id.ivkq_Circle);
		ivmore_Circle = (ImageView) findViewById(R.id.ivmore_Circle);

		// The dot shows if any of the nine flags is 1 and hides only when all nine are 0. With
		// other values, for example one flag at 2 and the rest 0, neither branch runs and the dot
		// keeps its current visibility.
		if(JpushApplication.leaveCircle_success==1||JpushApplication.leaveCircle_fail==1||JpushApplication.leaveCircle_approve==1
				||JpushApplication.overtimeCircle_success==1||JpushApplication.overtimeCircle_fail==1||JpushApplication.overtimeCircle_approve==1
				||JpushApplication.tripCircle_success==1||JpushApplication.tripCircle_fail==1||JpushApplication.tripCircle_approve==1){
			ivkq_Circle.setVisibility(View.VISIBLE);
		}else if(JpushApplication.leaveCircle_success==0&&JpushApplication.leaveCircle_fail==0&&JpushApplication.leaveCircle_approve==0 
				&&JpushApplication.overtimeCircle_success==0&&JpushApplication.overtimeCircle_fail==0&&JpushApplication.overtimeCircle_approve==0
				&&JpushApplication.tripCircle_success==0&&JpushApplication.tripCircle_fail==0&&JpushApplication.tripCircle_approve==0){
			ivkq_Circle.setVisibility(View.GONE);
		}
			
		// Same rule for the meeting dot: it is visible if either meeting flag is 1, and hidden
		// only if both are 0.
		if (JpushApplication.meetingCircle == 0 && JpushApplication.meeting_cancelCircle == 0)
			ivCircle.setVisibility(View.GONE);
		else if (JpushApplication.meetingCircle == 1 || JpushApplication.meeting_cancelCircle == 1)
			ivCircle.setVisibility(View.VISIBLE);
		if (JpushApplication.placeCircle == 0)
			ivmore_Circle.setVisibility(View.GONE);
		else if (JpushApplication.placeCircle == 1)
			ivmore_Circle.setVisibility(View.VISIBLE);

		kaoQinButton.setOnClickListener(this);
		benchButton.setOnClickListener(this);
		communicateButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// Registered at runtime, the receiver only hears broadcasts while this activity exists.
		// The flags it sets stay in JpushApplication for the next onResume.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.talletec.attendance.circle");
		circleReceiver = new CircleBroadcastReceiver();
		registerReceiver(circleReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab button id to its tab index; any other view id is ignored.
		switch (v.getId()) {
		case R.id.kaoqin_button:
			setTableSelection(0);
			break;
		case R.id.bench_button:
			setTableSelection(1);
			break;
		case R.id.communicate_button:
			setTableSelection(2);
			break;
		case R.id.more_button:
			setTableSelection(3);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
    	// Repeats the badge check from init, so flags changed while the activity was in the
    	// background show correctly on return.
    	if(JpushApplication.leaveCircle_success==1||JpushApplication.leaveCircle_fail==1||JpushApplication.leaveCircle_approve==1
				||JpushApplication.overtimeCircle_success==1||JpushApplication.overtimeCircle_fail==1||JpushApplication.overtimeCircle_approve==1
				||JpushApplication.tripCircle_success==1||JpushApplication.tripCircle_fail==1||JpushApplication.tripCircle_approve==1){
			ivkq_Circle.setVisibility(View.VISIBLE);
		}else if(JpushApplication.leaveCircle_success==0&&JpushApplication.leaveCircle_fail==0&&JpushApplication.leaveCircle_approve==0 
				&&JpushApplication.overtimeCircle_success==0&&JpushApplication.overtimeCircle_fail==0&&JpushApplication.overtimeCircle_approve==0
				&&JpushApplication.tripCircle_success==0&&JpushApplication.tripCircle_fail==0&&JpushApplication.tripCircle_approve==0){
			ivkq_Circle.setVisibility(View.GONE);
		}
		
		if (JpushApplication.meetingCircle == 0 && JpushApplication.meeting_cancelCircle == 0)
			ivCircle.setVisibility(View.GONE);
		else if (JpushApplication.meetingCircle == 1 || JpushApplication.meeting_cancelCircle == 1)
			ivCircle.setVisibility(View.VISIBLE);
		if (JpushApplication.placeCircle == 0)
			ivmore_Circle.setVisibility(View.GONE);
		else if (JpushApplication.placeCircle == 1)
			ivmore_Circle.setVisibility(View.VISIBLE);
    }

	/***************
	 * 响应结果
	 ******/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 响应切换页面 */
		switch (requestCode) {
		// Request code 1 with RESULT_OK returns to tab 0 and code 2 to tab 1. Other codes, or a
		// cancelled result, leave the current tab as it is.
		case 1:
			if (resultCode == RESULT_OK) { // 返回到考勤

				setTableSelection(0); // 考勤
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {

				setTableSelection(1); // 工位
			}
			break;
		}

		/* 响应分享 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Runs for every result, including codes 1 and 2. The callback is forwarded only when the
		// config returns a handler for this request code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置tab
	 * 
	 * @param index 要显示的tab序号
	 */
	private void setTableSelection(int index) {
		// Resetting all four tabs first leaves exactly one highlighted after the switch.
		clearSelection(); // 首先清除所有与点击选择相关的效果
		FragmentTransaction transaction = fragmentManager.beginTransaction(); // 开始事物
		// Hiding every added fragment before showing one keeps only the chosen tab visible. For
		// example, the first tap on bench while attendance is open hides the attendance fragment,
		// then creates and adds BenchFragment. A later tap on bench just shows the existing one.
		hideFragment(transaction); // 隐藏所有的Fragment

		switch (index) { // 根据传过来的参数判断
		case 0: // 切换到考勤
			kaoqinTv.setTextColor(getResources().getColor(R.color.bottomcheck));
			kaoqinIv.setImageResource(R.drawable.kaoqincheck1);
			if (kaoQinFragment == null) {
				kaoQinFragment = new KaoQinFragment();
				transaction.add(R.id.kqz_content, kaoQinFragment);
			} else {
				transaction.show(kaoQinFragment);
			}
			break;
		case 1: // 切换到工位
			benchTv.setTextColor(getResources().getColor(R.color.bottomcheck));
			benchIv.setImageResource(R.drawable.benchcheck1);
			if (benchFragment == null) {
				benchFragment = new BenchFragment();
				transaction.add(R.id.kqz_content, benchFragment);
			} else {
				transaction.show(benchFragment);
			}
			break;
		case 2: // 切换到交流
			communicateTv.setTextColor(getResources().getColor(R.color.bottomcheck));
			communicateIv.setImageResource(R.drawable.communiactioncheck1);
			if (communicateFragment == null) {
				communicateFragment = new CommunicateFragment();
				transaction.add(R.id.kqz_content, communicateFragment);
			} else {
				transaction.show(communicateFragment);
			}
			break;
		case 3:// 切换到更多
			moreTv.setTextColor(getResources().getColor(R.color.bottomcheck));
			moreIv.setImageResource(R.drawable.morecheck1);
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				transaction.add(R.id.kqz_content, moreFragment);
			} else {
				transaction.show(moreFragment);
			}
			break;

		// Any index outside 0 to 3 falls back to the attendance tab.
		default:
			kaoqinTv.setTextColor(getResources().getColor(R.color.bottomcheck));
			kaoqinIv.setImageResource(R.drawable.kaoqincheck1);
			if (kaoQinFragment == null) {
				kaoQinFragment = new KaoQinFragment();
				transaction.add(R.id.kqz_content, kaoQinFragment);
			} else {
				transaction.show(kaoQinFragment);
			}
			break;
		}
		// None of the hide, add or show steps take effect until the transaction is committed.
		transaction.commit();
	}

	/**
	 * 隐藏所有已添加的Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Fragments whose tabs have never been chosen are still null and are skipped.
		if (kaoQinFragment != null) {
			transaction.hide(kaoQinFragment);
		}
		if (benchFragment != null) {
			transaction.hide(benchFragment);
		}
		if (communicateFragment != null) {
			transaction.hide(communicateFragment);
		}
		if (moreFragment != null) {
			transaction.hide(moreFragment);
		}
	}

	/**
	 * 清除所有的选中状态
	 */
	private void clearSelection() {
		// Applies the unchecked colour and icons to all four tabs; setTableSelection then
		// reapplies the checked ones to one tab.
		kaoqinTv.setTextColor(getResources().getColor(R.color.bottomuncheck));
		kaoqinIv.setImageResource(R.drawable.kaoqinnocheck1);

		benchTv.setTextColor(getResources().getColor(R.color.bottomuncheck));
		benchIv.setImageResource(R.drawable.benchnocheck1);

		communicateTv.setTextColor(getResources().getColor(R.color.bottomuncheck));
		communicateIv.setImageResource(R.drawable.communiactionnocheck1);

		moreTv.setTextColor(getResources().getColor(R.color.bottomuncheck));
		moreIv.setImageResource(R.drawable.morenocheck1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the ActivityStack registration from onCreate and the receiver registration from
		// init.
		ActivityStack.removeActivity(this);
		unregisterReceiver(circleReceiver);
	}

	/**
	 * Declared as an inner class so it can reach the activity's badge views directly.
	 */
	class CircleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent must carry a string extra "type": without it getStringExtra returns null
			// and equals throws NullPointerException. Each known type sets its flag to 1 and shows
			// the matching dot, and unknown types are ignored. This receiver never sets a flag
			// back to 0.
			if (intent.getStringExtra("type").equals("meeting")) {
				JpushApplication.meetingCircle = 1;
				ivCircle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("meeting_cancel")) {
				JpushApplication.meeting_cancelCircle = 1;
				ivCircle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("leave_success")) {
				JpushApplication.leaveCircle_success = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("leave_fail")) {
				JpushApplication.leaveCircle_fail = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("overtime_success")) {
				JpushApplication.overtimeCircle_success = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("overtime_fail")) {
				JpushApplication.overtimeCircle_fail = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("trip_success")) {
				JpushApplication.tripCircle_success = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("type").equals("trip_fail")) {
				JpushApplication.tripCircle_fail = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			}else if(intent.getStringExtra("type").equals("place")){
				JpushApplication.placeCircle = 1;
				ivmore_Circle.setVisibility(View.VISIBLE);
			}else if(intent.getStringExtra("type").equals("leave_approve")){
				JpushApplication.leaveCircle_approve = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			}else if(intent.getStringExtra("type").equals("overtime_approve")){
				JpushApplication.overtimeCircle_approve = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			}else if(intent.getStringExtra("type").equals("trip_approve")){
				JpushApplication.tripCircle_approve = 1;
				ivkq_Circle.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
