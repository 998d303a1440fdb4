/*
 * Shows one attendance image in full: onCreate reads the "image_01" extra, and a worker thread
 * downloads that image from Constants.IMAGE_URL plus the extra. The worker then posts message 1 to
 * the handler, which puts the bitmap into the first ImageView on the main thread. The field bm is
 * shared by the two threads and is always written before the message is sent. init registers a
 * connectivity receiver that onDestroy unregisters, and the activity joins ActivityStack for its
 * lifetime.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.MyListItem;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.SetScreenOrient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AttendanceDetailActivity extends Activity{

	private ImageView item_grida_image01,item_grida_image02,item_grida_image03,item_grida_image04;
	private NetBroadcastRecriver netRecriver;	
	/**
	 * Written by the download thread and read by the handler only after message 1 arrives, so the
	 * handler never sees a stale value from this download.
	 */
	private Bitmap bm;
	MyListItem item=new MyListItem();
	
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main Looper
	 * and may touch views.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Code 1 is the only message sent here, once the download has finished or failed.
			if (msg.what==1) {
				item_grida_image01.setImageBitmap(bm);
			}
		}
		
	};
	
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// Pairs with registerReceiver in init; the receiver must be released before the activity
		// is gone.
		unregisterReceiver(netRecriver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(this).setVerticalScreen();;
		setContentView(R.layout.atten_detail_activity);
		init();
		ActivityStack.addActivity(this);
		// The extra is a name or path that is appended to the image base URL.
		final String str=getIntent().getStringExtra("image_01");
		// Network I/O runs off the main thread, and the result goes back through the handler
		// because views may only be changed on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// bm can be null here, because getHttpBitmap returns null on any failure.
				bm=getHttpBitmap(Constants.IMAGE_URL+str);
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	public void init(){
		netRecriver=new NetBroadcastRecriver(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netRecriver, intentFilter);
		item_grida_image01=(ImageView) findViewById(R.id.item_grida_image01);
		item_grida_image02=(ImageView) findViewById(R.id.item_grida_image02);
		item_grida_image03=(ImageView) findViewById(R.id.item_grida_image03);
		item_grida_image04=(ImageView) findViewById(R.id.item_grida_image04);
	}
	/** 
	  * 加载图片 
	  * @param url 
	  * @return bitmap 
	  */ 
	 private Bitmap getHttpBitmap(String url) { 
	  // Never throws: a malformed URL leaves myFileUrl null, so openConnection throws inside the
	  // second try and the method returns null.
	  URL myFileUrl = null; 
	  Bitmap bitmap = null; 
	  try { 
	   myFileUrl = new URL(url); 
	  } catch (MalformedURLException e) { 
	   e.printStackTrace(); 
	  } 
	  try { 
	   HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection(); 
	   // Only the connect timeout is set, at 6000 ms.
	   conn.setConnectTimeout(6000);
	   conn.setDoInput(true);
	   conn.setUseCaches(false);//不缓存本地
	   conn.connect();
	   InputStream is = conn.getInputStream();
	   // decodeStream returns null if the bytes are not a decodable image.
	   bitmap = BitmapFactory.decodeStream(is); 
	   is.close(); 
	  } catch (Exception e) { 
	   e.printStackTrace(); 
	  } 
	  return bitmap;         
	 }	
}
