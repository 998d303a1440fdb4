/*
 * Shows the leave-approval menu with entries that open the waiting and approved lists, and keeps a
 * badge on the waiting entry in step with the static JpushApplication.leaveCircle_approve flag.
 * onCreate builds the views and registers one receiver through init, and onDestroy unregisters it,
 * so the two calls must stay paired. The receiver lights the badge when a
 * "cn.talletec.attendance.circle" broadcast of type leave_approve arrives. It also shows a dialog
 * when neither mobile nor Wi-Fi is connected. onResume rereads the flag, so a change made while
 * another screen was on top shows on return.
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
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.SelfDialog;

public class ApprovalLeaveActivity extends Activity {
    private RelativeLayout btnLeft;
    private RelativeLayout rlWait, rlPass;
    private TextView tvTitle;
    private ImageView ivLeaveWaitApproval_Circle;
    /**
     * Created and registered in init and unregistered in onDestroy, so it lives exactly as long as
     * the activity.
     */
    private CircleBroadcastReceiver circleBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.approval_leave_activity);
        init();
        // Back returns RESULT_OK with an empty intent, so a caller waiting on a result sees a
        // normal close.
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ApprovalLeaveActivity.this.finish();
            }
        });
        rlWait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        ApprovalLeaveWaitActivity.class);
                // Request code 9 is used for the waiting list and 10 below for the approved list;
                // onActivityResult switches on these codes.
                startActivityForResult(intent, 9);
            }
        });
        rlPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        ApprovalLeavePassActivity.class);
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only 1 shows the badge and only 0 hides it; any other flag value leaves the view as it
        // was, so the state set in init or by the receiver stays.
        if (JpushApplication.leaveCircle_approve == 1) {
            // 显示导航栏角标
            ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.leaveCircle_approve == 0) {
            // 隐藏导航栏角标
            ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in init; without it the registration would outlive the
        // activity.
        unregisterReceiver(circleBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listed code ends in break with no work, so results from the list screens change
        // nothing here; the badge is refreshed by onResume instead.
        switch (requestCode) {
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
        }
    }

    /**
     * Called once from onCreate after setContentView, because it looks up views; it also registers
     * the receiver and sets the badge from the flag for the first time.
     */
    private void init() {
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("请假审批");
        rlWait = (RelativeLayout) findViewById(R.id.rlWait);
        rlPass = (RelativeLayout) findViewById(R.id.rlPass);
        ivLeaveWaitApproval_Circle = (ImageView) findViewById(R.id.ivLeaveWaitApproval_Circle);
        // 动态注册广播接收器（接收角标广播和网络变化广播）
        circleBroadcastReceiver = new CircleBroadcastReceiver();
        // One receiver takes both actions, so onReceive has to branch on the action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talletec.attendance.circle");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册自定义广播接收器
        registerReceiver(circleBroadcastReceiver, intentFilter);
        if (JpushApplication.leaveCircle_approve == 1) {
            // 显示导航栏角标
            ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
        } else if (JpushApplication.leaveCircle_approve == 0) {
            // 隐藏导航栏角标
            ivLeaveWaitApproval_Circle.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so it can reach the badge view, getSystemService and getWindowManager of the
     * enclosing activity directly.
     */
    class CircleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ApprovalLeaveActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A missing NetworkInfo counts as disconnected; the dialog appears only when both
                // mobile and Wi-Fi are down, so one live link keeps it hidden.
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    // 给出网络提示
                    SelfDialog.Builder builder = new SelfDialog.Builder(ApprovalLeaveActivity.this);
                    SelfDialog alertDialog = builder.setTitle("网络提醒").setMessage("网络断开，请退出程序").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed first, then ActivityStack.finishAll is
                            // called for the activities it tracks.
                            ActivityStack.finishAll();
                        }
                    }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }).create();


                    //屏幕宽度获取
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    // The dialog is 80% of the screen width; on a 1080-pixel-wide display that is
                    // (int)(1080 * 0.8) = 864 pixels, and the height wraps the content.
                    alertDialog.getWindow().setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
                    alertDialog.show();
                }
            } else if (intent.getAction().equals("cn.talletec.attendance.circle")) {
                String type = intent.getStringExtra("type");
                if (type.equals("leave_approve")) {
                    // The static flag is set as well as the view, so the badge stays lit when
                    // onResume rereads the flag later.
                    JpushApplication.leaveCircle_approve = 1;
                    ivLeaveWaitApproval_Circle.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
