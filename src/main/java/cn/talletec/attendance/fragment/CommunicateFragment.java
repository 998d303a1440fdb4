/*
 * Inflates the communication tab and wires its address-book entry to open AddressBookActivity; it
 * keeps no state of its own.
 */
package cn.talletec.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talletec.attendance.R;
import cn.talletec.attendance.activity.communication.AddressBookActivity;

public class CommunicateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.communicatefragment, container, false);
		// 通讯录
		view.findViewById(R.id.adressbook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() serves as the Intent's context, so the click has to happen while
				// the fragment is attached.
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddressBookActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

}
