/*
 * Menu screen that opens the leave, overtime and business-trip approval lists, each row carrying a
 * dot image that flags new items. The dots follow three static flags on JpushApplication: init and
 * onResume show a dot when its flag is 1 and hide it when it is 0. One inner receiver sets a flag
 * to 1 and shows its dot when a "cn.talletec.attendance.circle" broadcast names that type. The
 * same receiver shows a dialog when mobile and Wi-Fi are both down.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

public class ApprovalActivity extends Activity {
    private TextView tvTitle;
    private RelativeLayout btnLeft;
    private RelativeLayout rlLeaveApproval;
    private RelativeLayout rlOverTimeApproval;
    private RelativeLayout rlBusinessApproval;
    private ImageView ivLeaveApproval_Circle;
    private ImageView ivOverTimeApproval_Circle;
    private ImageView ivBusinessApproval_Circle;

    /**
     * Handles both the circle broadcast and connectivity changes; registered in init and
     * unregistered in onDestroy.
     */
    private CircleBroadcastReceiver netRecriver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);//将Activity从引用列表中移除
        unregisterReceiver(netRecriver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();//用于设置竖屏
        setContentView(R.layout.approval_activity);
        ActivityStack.addActivity(this);//将Activity添加到引用列表中
        // Runs after the activity is added to ActivityStack, so a network-loss dialog that calls
        // finishAll also closes this screen.
        init();

        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ApprovalActivity.this.setResult(RESULT_OK, intent);
                ApprovalActivity.this.finish();
            }
        });

        rlLeaveApproval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ApprovalLeaveActivity.class);
                // The request codes 9, 10 and 11 get no handling in onActivityResult; the dots are
                // refreshed in onResume, which runs again when the child screen returns.
                startActivityForResult(intent, 9);
            }
        });

        rlOverTimeApproval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ApprovalOverTimeActivity.class);
                startActivityForResult(intent, 10);
            }
        });

        rlBusinessApproval.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ApprovalBusinessActivity.class);
                startActivityForResult(intent, 11);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any flag value other than 0 or 1 leaves the dot's current visibility as it is.
        if (JpushApplication.leaveCircle_approve == 1) {
            ivLeaveApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.leaveCircle_approve == 0) {
            ivLeaveApproval_Circle.setVisibility(View.GONE);
        }
        if (JpushApplication.overtimeCircle_approve == 1) {
            ivOverTimeApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.overtimeCircle_approve == 0) {
            ivOverTimeApproval_Circle.setVisibility(View.GONE);
        }
        if (JpushApplication.tripCircle_approve == 1) {
            ivBusinessApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.tripCircle_approve == 0) {
            ivBusinessApproval_Circle.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: returning results are ignored, and onResume does the refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void init() {
        netRecriver = new CircleBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talletec.attendance.circle");//添加接收CircleMessage的广播
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加接收网络连接状态改变的广播
        registerReceiver(netRecriver, intentFilter);

        ivBusinessApproval_Circle = (ImageView) findViewById(R.id.ivBusinessApproval_Circle);
        ivLeaveApproval_Circle = (ImageView) findViewById(R.id.ivLeaveApproval_Circle);
        ivOverTimeApproval_Circle = (ImageView) findViewById(R.id.ivOverTimeApproval_Circle);

        // Sets the dots' first state at creation; onResume repeats the same check each time the
        // screen comes back.
        if (JpushApplication.leaveCircle_approve == 1) {
            ivLeaveApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.leaveCircle_approve == 0) {
            ivLeaveApproval_Circle.setVisibility(View.GONE);
        }
        if (JpushApplication.overtimeCircle_approve == 1) {
            ivOverTimeApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.overtimeCircle_approve == 0) {
            ivOverTimeApproval_Circle.setVisibility(View.GONE);
        }
        if (JpushApplication.tripCircle_approve == 1) {
            ivBusinessApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.tripCircle_approve == 0) {
            ivBusinessApproval_Circle.setVisibility(View.GONE);
        }

        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("审批");
        rlLeaveApproval = (RelativeLayout) findViewById(R.id.rlLeaveApproval);
        rlOverTimeApproval = (RelativeLayout) findViewById(R.id.rlOverTimeApproval);
        rlBusinessApproval = (RelativeLayout) findViewById(R.id.rlBusinessApproval);
    }

    /**
     * Inner class so it can reach the outer activity's dot views and window directly.
     */
    class CircleBroadcastReceiver extends BroadcastReceiver  {
        @Override
        public void onReceive(Context context, Intent intent) {
            //监听网络状态变化并弹出dialog提示用户设置或检查
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {   //如果接收到的是网络连接状态变化的广播
                ConnectivityManager connectivityManager = (ConnectivityManager) ApprovalActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The network counts as lost only when both the mobile and the Wi-Fi entries are
                // null or disconnected; other network types are not consulted.
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {   // 如果2种网络连接都断开
                    SelfDialog alertDialog = new SelfDialog.Builder(ApprovalActivity.this).setTitle("网络提醒")
                            .setMessage("网络断开，请退出程序")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes every activity recorded in ActivityStack, not just
                                    // this one.
                                    ActivityStack.finishAll();
                                }
                            }).setPositiveButton("设置", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system settings screen.
                                    Intent intent = new Intent("android.settings.SETTINGS");
                                    startActivity(intent);
                                }

                            }).create();
                    // Sizes the dialog to 80% of the screen width, e.g. 1080 px gives 864 px, with
                    // height wrapped to content.
                    int width = ApprovalActivity.this.getWindowManager().getDefaultDisplay().getWidth();  //得到屏幕宽度
                    alertDialog.getWindow().setLayout((int) (width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
                    alertDialog.show();
                }
            }
            else if (intent.getAction().equals("cn.talletec.attendance.circle")) {     //如果接收到的是消息提醒的广播
                // Each matching type sets its flag before showing the dot, so the dot stays
                // visible through later onResume checks; other type values are ignored.
                if (intent.getStringExtra("type").equals("leave_approve")) {
                    JpushApplication.leaveCircle_approve = 1;
                    ivLeaveApproval_Circle.setVisibility(View.VISIBLE);
                } else if (intent.getStringExtra("type").equals("overtime_approve")) {
                    JpushApplication.overtimeCircle_approve = 1;
                    ivOverTimeApproval_Circle.setVisibility(View.VISIBLE);
                } else if (intent.getStringExtra("type").equals("trip_approve")) {
                    JpushApplication.tripCircle_approve = 1;
                    ivBusinessApproval_Circle.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
