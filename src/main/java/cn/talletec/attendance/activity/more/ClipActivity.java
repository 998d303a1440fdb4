/*
 * Shows a picture chosen elsewhere, lets the user crop it and uploads the crop as the user's head
 * image. onCreate reads the path extra, decodes the file scaled against the screen size, rotates
 * it upright from its EXIF orientation and hands it to the ClipImageView. The crop button clips
 * the view, saves the result through JudgeSaveSD under a name built from the user id, and posts
 * the file at newPath with user_id and token. On an ok reply the image views held in
 * JpushApplication are refreshed from that file and the path is returned to the caller with
 * RESULT_OK.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.JudgeSaveSD;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.ClipImageView;
import cn.talletec.attendance.view.ClipView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipActivity extends Activity {
	private RelativeLayout aboutus_back_btn;
	private ClipImageView clip;
	private ClipView cv;
	private Button id_action_clip;
	private Button id_action_cancle;
	private String path;
	private Bitmap bitmap;
	// 获取屏幕宽高  
    private int widthOfScreen;  
    private int heightOfScreen;
    
    private RequestParams params;
    private String uploadUrl;
	/**
	 * Built in init from the user id; it is both the name passed to JudgeSaveSD and the base of
	 * newPath.
	 */
	private String pic_name;
	/**
	 * The file that is uploaded after cropping and returned to the caller in the result intent.
	 */
	private String newPath;
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
		// 设置竖屏
		new SetScreenOrient(this).setVerticalScreen();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		// 添加activity到栈表
		ActivityStack.addActivity(this);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// init must run before the listeners and the decode below, since it finds the views and
		// reads path and the screen size.
		init();
		
		aboutus_back_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id_action_cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (TextUtils.isEmpty(path) && path == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		} else {
			
			// Scaling against the screen size keeps large photos from being decoded at full
			// resolution; a null result is handled further down.
			bitmap = decodeSampledBitmapFromFile(path,widthOfScreen, heightOfScreen); 
			
			// BitmapFactory does not apply the EXIF orientation, so without this a photo stored
			// sideways would be shown turned.
			int degree = readPictureDegree(path);
			
			if(degree != 0){
				bitmap = rotateBitmap(readPictureDegree(path),bitmap);
			}
	
			if (bitmap != null) {
				clip.setImageBitmap(bitmap);
				id_action_clip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This local bitmap shadows the field and is recycled right after saving,
						// so only the saved file is used from here on.
						Bitmap bitmap = clip.clip();
						Boolean flag = JudgeSaveSD.NewSavePic(bitmap, pic_name,ClipActivity.this);
						if(bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle();
						}
						// Nothing is uploaded unless the save reported success.
						if(flag){
							params = new RequestParams();
							try {
								params.put("user_id", OperateInfo.getInfo(getApplicationContext()).get("user_id"));
								params.put("token", OperateInfo.getInfo(getApplicationContext()).get("token"));
								// Adding a File to RequestParams throws FileNotFoundException when
								// the file is missing; the upload is then skipped and only a stack
								// trace is printed.
								params.put("image", new File(newPath));
								upHeadImage(params);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}	
						}else{
							Toast.makeText(getApplicationContext(), "头像修改失败！", Toast.LENGTH_SHORT).show();
						}						
					}
				});
			} else {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*
	 * 旋转图片
	 */
	private Bitmap rotateBitmap(int angle, Bitmap mBitmap) {
		// Makes a filtered, rotated copy and recycles the source, so a caller must use only the
		// returned bitmap afterwards.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
		// 回收bitmap
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		return b;
	}
	
	/*
	 * 获取当前图片的旋转角度
	 */

	private int readPictureDegree(String imagePath) {
		// Only the 90, 180 and 270 tags map to an angle; any other orientation, a missing tag or
		// an unreadable file gives 0, which means no rotation.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap decodeSampledBitmapFromFile(String pathName,
			int reqWidth, int reqHeight) {
		// Decodes in two passes: a bounds-only pass fills outWidth and outHeight, then the real
		// decode uses the computed sample size; returns null if the file cannot be opened. RGB_565
		// stores two bytes per pixel instead of four.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = new FileInputStream(pathName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;

		options.inTempStorage = new byte[100 * 1024];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 资源回收：防止OOM错误
		options.inPurgeable = true;
		options.inInputShareable = true;

		bitmap = BitmapFactory.decodeStream(is, null, options);

		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000 by 3000 image with a 1080 by 1920 target gives ratios of about 3.70 and
		// 1.56; the smaller wins and is rounded up to 2, so the bitmap decodes at 2000 by 1500. An
		// image within the target on both sides keeps 1.
		if (height > reqHeight || width > reqWidth) {
			final float heightRatio = (float) height / (float) reqHeight;
			final float widthRatio = (float) width / (float) reqWidth;
			final float ratio = heightRatio < widthRatio ? heightRatio
					: widthRatio;
			inSampleSize = (int) Math.ceil(ratio);
		}
		return inSampleSize;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 去掉activity的栈表
		ActivityStack.removeActivity(this);
	}
	
	// 修改头像
	protected void upHeadImage(RequestParams params) {
		// onStart and onFinish bracket the request with a loading dialog, so it is dismissed after
		// success and failure alike.
		httpClient.post(uploadUrl, params, new JsonHttpResponseHandler(){
			Dialog dialog;
			@Override
			public void onStart() {
				dialog = CreateDialog.createLoadingDialog(ClipActivity.this,R.string.loading);
				dialog.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						BitmapFactory.Options bitOptions = new BitmapFactory.Options();
						// Each side is decoded at a quarter, e.g. a 400 by 400 file becomes 100 by
						// 100.
						bitOptions.inSampleSize = 4;
						JpushApplication.person_imageview.setImageBitmap(new BitmapFactory().decodeFile(newPath,bitOptions));
						// ivImage is updated only when it is set; person_imageview is updated
						// without a check.
						if(JpushApplication.ivImage != null){
							JpushApplication.ivImage.setImageBitmap(new BitmapFactory().decodeFile(newPath,bitOptions));
						}
						Intent intent = new Intent();
						intent.putExtra("path", newPath);
						// Returning newPath lets the caller show the new head image from the saved
						// file.
						setResult(RESULT_OK, intent);
						finish();
					} else if(response.getString("status").equals("tokenerror")) {
						Toast.makeText(getApplicationContext(), "身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
						// 身份验证失败，自动重新打开软件
						new SelfStart(getApplicationContext()).StartApp();
					} else {
						Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				super.onSuccess(statusCode, headers, response);  
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void init() {
		path = getIntent().getStringExtra("path");
		clip = (ClipImageView) findViewById(R.id.clip); 
		cv = (ClipView) findViewById(R.id.cv);
		// 设置边框的大小，粗细
		cv.setLineHeight(10);
		cv.setLineWidth(10);
		// The display size in pixels becomes the target that decodeSampledBitmapFromFile scales
		// the picture against.
		widthOfScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightOfScreen = getWindowManager().getDefaultDisplay().getHeight();
		aboutus_back_btn = (RelativeLayout) findViewById(R.id.aboutus_back_btn);
		id_action_clip = (Button) findViewById(R.id.id_action_clip);
		id_action_cancle = (Button) findViewById(R.id.id_action_cancle);
		uploadUrl = Constants.URL + "Myinfo/update_head_image";
		pic_name = "my_head_img" + OperateInfo.getInfo(getApplicationContext()).get("user_id");
		newPath = "/sdcard/DCIM/camera/" + pic_name + ".jpeg";
		httpClient = new AsyncHttpClient();

	}
}
