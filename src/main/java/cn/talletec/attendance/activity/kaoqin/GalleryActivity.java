/*
 * Shows one picture from Bimp.tempSelectBitmap full screen, chosen by the index in the "ID" extra,
 * and lets the user close the screen or delete that picture. Deleting edits the shared Bimp list
 * and counter in place rather than returning a result.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.talletec.attendance.R;
import cn.talletec.attendance.imageloader.Bimp;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

/**
 * 打卡照片预览：全屏显示 Bimp 中第 ID 张照片，可删除该照片
 */
public class GalleryActivity extends Activity {
	private Button gallery_back, gallery_del;
	private ImageView gallery01;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();
		// requestWindowFeature must come before setContentView, or Android throws when the title
		// bar is removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.plugin_camera_gallery);
		ActivityStack.addActivity(this);
		// Falls back to index 0 when no "ID" extra was sent.
		position = getIntent().getIntExtra("ID", 0);
		gallery_back = (Button) findViewById(R.id.gallery_back);
		gallery_del = (Button) findViewById(R.id.gallery_del);
		gallery01 = (ImageView) findViewById(R.id.gallery01);
		gallery01.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		gallery_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 照片列表回到打卡界面时在 onRestart 中刷新
				Bimp.tempSelectBitmap.remove(position);
				// The shared counter is lowered by one together with the list removal above.
				Bimp.max--;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so ActivityStack no longer holds this screen once it
		// is destroyed.
		ActivityStack.removeActivity(this);
	}
}
