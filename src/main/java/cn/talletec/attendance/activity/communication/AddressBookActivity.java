/*
 * Shows the address book as two tabs, staff and department, with one fragment at a time in the
 * R.id.flAddressBook container. onCreate calls init to register a connectivity receiver and bind
 * the tab and back views, then opens the staff tab. Each tab click goes through onClick to
 * setTableSelection, which removes whatever fragment is attached and adds the chosen one in one
 * transaction. The two fragment fields are created on first use and kept, and the receiver
 * registered in init is unregistered in onDestroy.
 */
package cn.talletec.attendance.activity.communication;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.talletec.attendance.R;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.fragment.DepartmentFragment;
import cn.talletec.attendance.fragment.StaffFragment;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

// 通讯录的点击事件

public class AddressBookActivity extends FragmentActivity implements View.OnClickListener { //通讯录

	private RadioButton department_btn;			//部门
	private RadioButton staff_btn;					//员工
	private RelativeLayout address_back_btn;				//返回

	private FragmentManager fragmentManager;
	/**
	 * Stays null until the department tab is first chosen, then the same instance is re-added on
	 * every later switch.
	 */
	private Fragment departmentFragment;// 部门界面
	private Fragment staffFragment;// 员工界面

	/**
	 * Registered in init and unregistered in onDestroy; the two calls must stay paired.
	 */
	private NetBroadcastRecriver netRecriver; // 网络状态监听
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		setContentView(R.layout.addressbook_layout);
		
		ActivityStack.addActivity(this); // 把该Activity加入堆栈
		
		init();
		// Index 0 is the staff tab, so the screen opens on staff.
		setTableSelection(0); // 一启动就是第一项
		// This listener replaces the activity listener that init set on address_back_btn, so the
		// back click finishes here.
		address_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	};

	@Override
	protected void onDestroy(){
		super.onDestroy();
		ActivityStack.removeActivity(this); // 把该Activity移除堆栈
		unregisterReceiver(netRecriver);
	}
	
	/**
	 * Index 0, or any index other than 1, shows staff and 1 shows department. The selected tab's
	 * button is made unclickable and the other re-enabled, so tapping the open tab does nothing.
	 * Both branches of each if add a fragment, but only the first creates it, so switching back
	 * reuses the kept instance.
	 */
	private void setTableSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// 先移除掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragment(fragmentTransaction);
		switch (index) {
		case 0:
			// 选中员工页时，员工按钮不可再点
			staff_btn.setClickable(false);
			department_btn.setClickable(true);
			if (staffFragment == null) {
				// 如果StaffFragment为空，则创建一个并添加到界面上
				staffFragment = new StaffFragment();
				fragmentTransaction.add(R.id.flAddressBook, staffFragment);
			} else {
				// 如果StaffFragment不为空，则直接将它添加到界面上
				fragmentTransaction.add(R.id.flAddressBook, staffFragment);
			}
			break;
		case 1:
			// 选中部门页时，部门按钮不可再点
			staff_btn.setClickable(true);
			department_btn.setClickable(false);
			if (departmentFragment == null) {
				// 如果DepartmentFragment为空，则创建一个并添加到界面上
				departmentFragment = new DepartmentFragment();
				fragmentTransaction.add(R.id.flAddressBook, departmentFragment);
			} else {
				// 如果DepartmentFragment不为空，则直接将它添加到界面上
				fragmentTransaction.add(R.id.flAddressBook, departmentFragment);
			}
			break;
		default:
			staff_btn.setClickable(false);
			department_btn.setClickable(true);
			if (staffFragment == null) {
				// 如果StaffFragment为空，则创建一个并添加到界面上
				staffFragment = new StaffFragment();
				fragmentTransaction.add(R.id.flAddressBook, staffFragment);
			} else {
				// 如果StaffFragment不为空，则直接将它添加到界面上
				fragmentTransaction.add(R.id.flAddressBook, staffFragment);
			}
			break;
		}
		// Nothing on screen changes until this commit; the removal and the add apply together.
		fragmentTransaction.commit();
	}

	/**
	 * 将所有已创建的Fragment从界面上移除。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// isAdded skips fragments that were created but are no longer attached to this manager.
		if (staffFragment != null && staffFragment.isAdded()) {
			transaction.remove(staffFragment);
		}
		if (departmentFragment != null && departmentFragment.isAdded()) {
			transaction.remove(departmentFragment);
		}
	}

	private void init() {
		// 初始化 网络状态监听广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netRecriver = new NetBroadcastRecriver(this);
		// Must happen before onDestroy can run, since onDestroy unregisters this receiver
		// unconditionally.
		this.registerReceiver(netRecriver, intentFilter);

		fragmentManager = getSupportFragmentManager();
		department_btn = (RadioButton) findViewById(R.id.department_btn);
		staff_btn = (RadioButton) findViewById(R.id.staff_btn);
		address_back_btn = (RelativeLayout) findViewById(R.id.address_back_btn);
		department_btn.setOnClickListener(this);
		staff_btn.setOnClickListener(this);
		address_back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// department maps to index 1 and staff to 0, matching setTableSelection.
		switch (v.getId()) {
		case R.id.department_btn:
			setTableSelection(1);
			break;
		case R.id.staff_btn:
			setTableSelection(0);
			break;
		case R.id.address_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
