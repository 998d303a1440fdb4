/*
 * Shows the profile of the user whose user_id and token are stored in OperateInfo, and lets that
 * user change their avatar. On creation, the fields are filled from the local person cache. They
 * are then refreshed from the Myinfo/index response, after which the cache is rewritten. Tapping
 * the avatar opens a chooser popup that leads either to a view-avatar popup or to a change-avatar
 * popup offering camera, gallery or reset. Camera and gallery results both pass through
 * ClipActivity, and the path it returns is decoded onto the avatar. Reset calls del_head_image,
 * sets the gender default image on this screen and on the avatars held in JpushApplication, and
 * deletes the locally saved head image.
 */
package cn.talletec.attendance.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.PersonInfoItem;
import cn.talletec.attendance.broadcastreceiver.NetBroadcastRecriver;
import cn.talletec.attendance.db.cache.MSqlitePersonService;
import cn.talletec.attendance.jpush.JpushApplication;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.CreateDialog;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.view.CircleImage;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the phone row, the back button and the avatar; the buttons inside the popups
 * get their own anonymous listeners.
 */
public class MorePerInfoActivity extends Activity implements OnClickListener {
	private TextView change_photo_head, see_photo_head;
	private LinearLayout cancel_other;
	private ImageView iv_head_photo;
	private TextView photograph, albums, default_head_pic;
	private LinearLayout cancel;
	private RelativeLayout back_btn;
	/**
	 * Fixed directory set in init; the camera output file is this prefix plus photo_name plus
	 * ".png".
	 */
	private String photoSavePath;// 图片保存临时路径
	/**
	 * Millisecond timestamp taken when the camera is launched; onActivityResult rebuilds the same
	 * file path from it, so it must not change between launch and result.
	 */
	private String photo_name;// 图片名称
	private RelativeLayout phone;
	/**
	 * The chooser and change-avatar popups are built on first use and then reused; the view-avatar
	 * popup is rebuilt on every tap.
	 */
	private PopupWindow showPopupWindow, showPopupWindow_other,
			showPopupWindow_head;
	private TextView infromation_staff_name,// 姓名
			photo_number, // 手机
			call_number, // 电话
			e_mail_number, // E-mail
			fax_number, // 传真
			adress_tv, // 地址
			mail_number, // 邮编
			number_number;// 信息部号
	private TextView information_department;// 部门
	private CircleImage information_staff_icon;// 人员头像

	/**
	 * Registered in init and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private NetBroadcastRecriver netRecriver;

	/**
	 * Filled by the default-picture button just before getData reads it; getData has no other
	 * source for its parameters.
	 */
	private RequestParams params;
	/**
	 * One client is shared by doPost, getPost and getData.
	 */
	private AsyncHttpClient mClient;
	private PersonInfoItem personInfoItem;
	/**
	 * Comes from the launching intent's "number" extra rather than from the server; it may be
	 * null, which doPost displays as blank.
	 */
	private String number=null;
	private LayoutInflater layoutInflater;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tracking added in onCreate is removed here so ActivityStack does not keep a finished
		// activity.
		ActivityStack.removeActivity(MorePerInfoActivity.this);
		// Matches the registerReceiver call in init; without it the receiver outlives the
		// activity.
		unregisterReceiver(netRecriver);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed before the layout is inflated.
		new SetScreenOrient(this).setVerticalScreen();
		this.setContentView(R.layout.staff_information);

		// init must run before the listeners below, because it looks up the views they are set on.
		init();
		ActivityStack.addActivity(MorePerInfoActivity.this);
		phone.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		information_staff_icon.setOnClickListener(this);
	}

	private void init() {
		netRecriver = new NetBroadcastRecriver(MorePerInfoActivity.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for connectivity changes for as long as the activity exists.
		MorePerInfoActivity.this.registerReceiver(netRecriver, intentFilter);

		photoSavePath = "/sdcard/DCIM/camera/";
		phone = (RelativeLayout) findViewById(R.id.phone);
		photo_number = (TextView) findViewById(R.id.photo_number);
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		information_staff_icon = (CircleImage) findViewById(R.id.information_staff_icon);
		infromation_staff_name = (TextView) findViewById(R.id.infromation_staff_name);
		information_department = (TextView) findViewById(R.id.information_department);
		layoutInflater = (LayoutInflater) MorePerInfoActivity.this
				.getSystemService(MorePerInfoActivity.LAYOUT_INFLATER_SERVICE);
		call_number = (TextView) findViewById(R.id.call_number);
		e_mail_number = (TextView) findViewById(R.id.e_mail_number);
		fax_number = (TextView) findViewById(R.id.fax_number);
		adress_tv = (TextView) findViewById(R.id.adress_tv);
		mail_number = (TextView) findViewById(R.id.mail_number);
		number_number = (TextView) findViewById(R.id.number_number);
		// May be null when the caller passes no "number" extra.
		number=getIntent().getStringExtra("number");
	
		mClient = new AsyncHttpClient();
		// Per-user file name, so for user_id "42" the path ends in my_head_img42.jpeg;
		// init_head_pop reads this file and getData deletes it.
		MY_HEAD_IMG = "/sdcard/DCIM/camera/my_head_img"
				+ OperateInfo.getInfo(
						MorePerInfoActivity.this.getApplicationContext()).get(
						"user_id") + ".jpeg";
		// Runs last because it writes into the views looked up above.
		doPost();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.phone:// 点击手机
			Intent intent = new Intent(MorePerInfoActivity.this.getApplicationContext(),ChangePhoneActivity.class);
			// phoneNumber is set only by a successful doPost response; if tapped before that, the
			// extra is null.
			intent.putExtra("phoneNumber", phoneNumber);
			// The result comes back to onActivityResult under the same request code as a camera
			// capture.
			startActivityForResult(intent, PHOTOTAKE);
			break;
		case R.id.information_staff_icon:// 点击个人头像
			showPopupWindow_other(information_staff_icon);
			break;

		default:
			break;
		}
	}
	/**
	 * 修改用户头像的Pop
	 * 
	 * @param view
	 */
	private void showPopupWindow_other(View view) {
		// The popup and its button listeners are created only on the first tap; later taps only
		// reconfigure and show it.
		if (showPopupWindow_other == null) {
			View view_other = layoutInflater.inflate(R.layout.popwindow_other,
					null);
			showPopupWindow_other = new PopupWindow(view_other,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);
			initPop_ohter(view_other);
		}
		showPopupWindow_other
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		showPopupWindow_other.setFocusable(true);
		showPopupWindow_other.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the full-screen popup can dismiss
		// it.
		showPopupWindow_other.setBackgroundDrawable(new BitmapDrawable());
		showPopupWindow_other
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Centred on the screen; the anchor view only supplies the window token.
		showPopupWindow_other.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private void initPop_ohter(View view) {
		change_photo_head = (TextView) view.findViewById(R.id.change_photo_head);
		see_photo_head = (TextView) view.findViewById(R.id.see_photo_head);
		cancel_other = (LinearLayout) view.findViewById(R.id.cancel_other);
		change_photo_head.setOnClickListener(new OnClickListener() {// 修改头像

					@Override
					public void onClick(View v) {
						// Closes the chooser before the change-avatar popup opens, so only one
						// popup is on screen.
						showPopupWindow_other.dismiss();

						// Built lazily once, and initPop wires its buttons at that point.
						if (showPopupWindow == null) {
							View view = layoutInflater.inflate(
									R.layout.popwindow, null);
							showPopupWindow = new PopupWindow(view,
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT, true);
							initPop(view);
						}
						showPopupWindow
								.setAnimationStyle(android.R.style.Animation_InputMethod);
						showPopupWindow.setFocusable(true);
						showPopupWindow.setOutsideTouchable(true);
						showPopupWindow
								.setBackgroundDrawable(new BitmapDrawable());
						showPopupWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						showPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				});
		see_photo_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 查看头像
				showPopupWindow_other.dismiss();
				View view = layoutInflater.inflate(R.layout.seephotohead, null);
				// A fresh popup on every tap means init_head_pop reloads the image each time.
				showPopupWindow_head = new PopupWindow(view,
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, true);
				init_head_pop(view);
				// Set after init_head_pop because that method assigns iv_head_photo.
				iv_head_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupWindow_head.dismiss();
					}
				}); 
				showPopupWindow_head
						.setAnimationStyle(android.R.style.Animation_InputMethod);
				showPopupWindow_head.setFocusable(true);
				showPopupWindow_head.setOutsideTouchable(true);
				showPopupWindow_head
						.setBackgroundDrawable(new BitmapDrawable());
				showPopupWindow_head
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				showPopupWindow_head.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		cancel_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow_other.dismiss();
			}
		});
	}

	protected void init_head_pop(View view) {
		// 查看头像的pop
		iv_head_photo = (ImageView) view.findViewById(R.id.iv_head_photo);
		// Uses the per-user file path built in init.
		File file = new File(MY_HEAD_IMG);
		// Shows the locally saved image when it exists; otherwise getPost fetches the avatar from
		// the server into the same ImageView.
		if (file.exists()) {
			iv_head_photo
					.setImageBitmap(BitmapFactory.decodeFile(MY_HEAD_IMG));
		} else {
			// Populates iv_head_photo asynchronously, so the popup may first show empty.
			getPost();
		}
	}

	/**
	 * Calls the same endpoint as doPost but uses only the image field and caches nothing.
	 */
	private void getPost() {
		String user_id = OperateInfo.getInfo(
				MorePerInfoActivity.this.getApplicationContext()).get("user_id");
		String token = OperateInfo.getInfo(
				MorePerInfoActivity.this.getApplicationContext()).get("token");
		String url = Constants.URL + "Myinfo/index";
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		mParams.add("token", token);
		mClient.get(url, mParams, new JsonHttpResponseHandler() {
			Dialog dialog;

			@Override
			public void onStart() {
				// The loading dialog is created when the request starts and is dismissed in
				// onFinish, which runs after both success and failure.
				dialog = CreateDialog.createLoadingDialog(
						MorePerInfoActivity.this, R.string.loading);
				dialog.show();
				super.onStart();
				
			}

			public void onFinish() {
				dialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("ok")) {
						// 当status为ok
						JSONObject userInfo = response.getJSONObject("rows");
						String strImage = userInfo.getString("image");
						// Checks for an empty value or the literal text "null", which is what
						// getString yields for a JSON null; either case falls back to a default by
						// gender.
						if (strImage.equals("null") || strImage.length() <= 0
								|| strImage == null || strImage.equals("")
								|| strImage.isEmpty()) {
							// Only the exact value "male" selects the male drawable; any other
							// gender value gets the female one.
							if (OperateInfo.getInfo(
									MorePerInfoActivity.this
											.getApplicationContext()).get(
									"gender").equals("male")) {
								iv_head_photo
										.setImageResource(R.drawable.male);
							} else {
								iv_head_photo
										.setImageResource(R.drawable.female);
							}
						} else {
							// The server sends a relative image path, which is appended to
							// IMAGE_URL.
							String user_image_url = Constants.IMAGE_URL
									+ userInfo.getString("image");
							ImageLoader.getInstance().displayImage(
									user_image_url,
									iv_head_photo,
									new DisplayImageOptions.Builder()
											.showImageOnLoading(
													R.drawable.male)
											.showImageForEmptyUri(
													R.drawable.male)
											.showImageOnFail(R.drawable.male)
											.cacheInMemory(true).build());
						}
					} else if (response.getString("status").equals("tokenerror")) {// token验证失败后从新打开
						Toast.makeText(
								MorePerInfoActivity.this
										.getApplicationContext(),
								"身份验证失败，软件即将重现打开！",
								Toast.LENGTH_LONG).show();
						new SelfStart(
								MorePerInfoActivity.this
										.getApplicationContext()).StartApp();
					} else {
						// Any other status shows the server's msg text.
						Toast.makeText(MorePerInfoActivity.this
								.getApplicationContext(),
								response.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing key only prints the stack trace; onFinish still closes the dialog.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(
						MorePerInfoActivity.this
								.getApplicationContext(), "服务器异常!",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		default_head_pic = (TextView) view.findViewById(R.id.default_head_pic);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new OnClickListener() {// 拍照

					@Override
					public void onClick(View v) {
						showPopupWindow.dismiss();
						// Gives each capture a new file name, for example 1700000000000.png under
						// photoSavePath.
						photo_name = String.valueOf(System.currentTimeMillis());
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定摄像头拍摄图片存储位置
						Uri uri = Uri.fromFile(new File(photoSavePath
								+ photo_name + ".png"));
						// With EXTRA_OUTPUT the camera writes to this file, so onActivityResult
						// rebuilds the path instead of reading the returned intent.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(openCameraIntent, PHOTOTAKE);
					}
				});
		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow.dismiss();// 取消pop
				Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The gallery pick returns a content URI, which onActivityResult resolves to a
				// file path.
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
			}
		});
		default_head_pic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupWindow.dismiss();
						// Rebuilt on each tap with the current user_id and token before getData
						// sends it.
						params = new RequestParams();
						params.add("user_id",
								OperateInfo.getInfo(
										MorePerInfoActivity.this
												.getApplicationContext()).get(
										"user_id"));
						params.add("token",
								OperateInfo.getInfo(
										MorePerInfoActivity.this
												.getApplicationContext()).get(
										"token"));
						getData();

					}
				});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow.dismiss();
			}
		});

	}


	protected void getData() {
		// Asks the server to drop the user's head image, using the params filled by the reset
		// button.
		String url = Constants.URL + "myinfo/del_head_image";
		mClient.get(url, params,
				new JsonHttpResponseHandler() {
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = CreateDialog.createLoadingDialog(
								MorePerInfoActivity.this,
								R.string.loading);
						dialog.show();
						super.onStart();
					}

					public void onFinish() {
						dialog.dismiss();
						super.onFinish();
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// On success this screen's avatar and the shared avatars are switched
							// to the gender default.
							if (response.getString("status").equals("ok")) {
								if (OperateInfo.getInfo(
										MorePerInfoActivity.this
												.getApplicationContext())
										.get("gender").equals("male")) {
									information_staff_icon
											.setImageResource(R.drawable.male);
									// person_imageview is updated without a null check, while
									// ivImage is updated only when it is non-null.
									JpushApplication.person_imageview
											.setImageResource(R.drawable.male);
									if (JpushApplication.ivImage != null) {
										JpushApplication.ivImage
												.setImageResource(R.drawable.male);
									}
								} else {
									information_staff_icon
											.setImageResource(R.drawable.female);
									JpushApplication.person_imageview
											.setImageResource(R.drawable.female);
									if (JpushApplication.ivImage != null) {
										JpushApplication.ivImage
												.setImageResource(R.drawable.female);
									}
								}
								// Deleting the local copy makes init_head_pop fall through to the
								// server fetch next time.
								File file = new File(MY_HEAD_IMG);
								if (file.exists()) {
									file.delete();
									// The media scanner broadcast lets the media index drop the
									// deleted file.
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri
											.fromFile(new File(MY_HEAD_IMG));
									intent.setData(uri);
									MorePerInfoActivity.this
											.getApplication()
											.sendBroadcast(intent);
								}

							} else if (response.getString("status").equals(
									"tokenerror")) {// token验证失败后从新打开
								Toast.makeText(
										MorePerInfoActivity.this
												.getApplicationContext(),
										"身份验证失败，软件即将重现打开！",
										Toast.LENGTH_LONG).show();
								new SelfStart(
										MorePerInfoActivity.this
												.getApplicationContext()).StartApp();
							} else {
								Toast.makeText(
										MorePerInfoActivity.this
												.getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(
								MorePerInfoActivity.this
										.getApplicationContext(),
								"服务器异常!",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String photo_path = null;
		// Only RESULT_OK is acted on; cancelled or other results leave the screen unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case PHOTOTAKE:

				// Rebuilds the camera output path from the timestamp stored when the camera was
				// launched.
				photo_path = photoSavePath + photo_name + ".png";
				Intent photoClipIntent = new Intent(MorePerInfoActivity.this,
						ClipActivity.class);
				photoClipIntent.putExtra("path", photo_path);
				// Both the camera and gallery branches hand a file path to ClipActivity and wait
				// for IMAGE_COMPLETE.
				startActivityForResult(photoClipIntent, IMAGE_COMPLETE);
				break;

			case PHOTOZOOM:

				// A null intent here returns early and skips the super call.
				if (data != null) {
					Uri uri = data.getData();
					String after_albums_path = null;
					String[] proj = { MediaStore.Images.Media.DATA };
					// Queries the DATA column to turn the gallery's content URI into a filesystem
					// path for ClipActivity.
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					// If the query yields no cursor, the path stays null and ClipActivity receives
					// a null "path".
					if (cursor != null) {
						cursor.moveToFirst();
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						after_albums_path = cursor.getString(column_index);
					}
					Intent albumClipIntent = new Intent(MorePerInfoActivity.this,
							ClipActivity.class);
					albumClipIntent.putExtra("path", after_albums_path);
					startActivityForResult(albumClipIntent, IMAGE_COMPLETE);
				} else {
					return;
				}
				break;

			case IMAGE_COMPLETE:

				// ClipActivity returns the path of the result image in the "path" extra.
				final String temppath = data.getStringExtra("path");
				information_staff_icon
						.setImageBitmap(getLoacalBitmap(temppath));
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	private static Bitmap getLoacalBitmap(String url) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

		// A sample size of 4 decodes every fourth pixel in each direction, so a 2000x1600 photo
		// becomes 500x400, which is one sixteenth of the pixels.
		bitmapOptions.inSampleSize = 4;
		return BitmapFactory.decodeFile(url, bitmapOptions);
	}

	public static final int CROPREQCODE = 3;
	/**
	 * Distinct request codes let onActivityResult tell the gallery, camera and clip results apart.
	 */
	public static final int PHOTOZOOM = 0;
	public static final int PHOTOTAKE = 1;
	public static final int IMAGE_COMPLETE = 2;
	/**
	 * Set in init from the user_id; used by init_head_pop and getData.
	 */
	private String MY_HEAD_IMG;
	/**
	 * Guards doPost; it is cleared only when a response reaches onSuccess, so a failed request
	 * leaves it true.
	 */
	private boolean bFirstLoad = true;
	/**
	 * Raw phone value from the last successful response, passed to ChangePhoneActivity.
	 */
	private String phoneNumber;

	public void doPost() {
		if (bFirstLoad) {
			// The cached profile is shown first so the fields are filled before the network reply
			// arrives.
			MSqlitePersonService personService = MSqlitePersonService.getInstance(MorePerInfoActivity.this);
			personInfoItem = personService.readPersonInfo();
			if (personInfoItem!=null) {
				refreshData(personInfoItem);
			}
		String user_id = OperateInfo.getInfo(this.getApplicationContext()).get("user_id");
		String token = OperateInfo.getInfo(this.getApplicationContext()).get("token");
		String url = Constants.URL + "Myinfo/index";
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		mParams.add("token", token);
		
		mClient.get(url, mParams, new JsonHttpResponseHandler() {
				Dialog dialog;

				@Override
				public void onStart() {
					dialog = CreateDialog.createLoadingDialog(
							MorePerInfoActivity.this, R.string.loading);
					dialog.show();
					super.onStart();
				}

				public void onFinish() {
					dialog.dismiss();
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// Cleared for every parsed reply, including the tokenerror and other-status
					// cases.
					bFirstLoad = false;
					System.out.println("用户信息表2：" + response);
					try {
						if (response.getString("status").equals("ok")) {
							// 当status为ok
							String user_image = "";
							JSONObject userInfo = response
									.getJSONObject("rows");
							String strImage = userInfo.getString("image");
							if (strImage.equals("null") || strImage.length() <= 0
									|| strImage == null || strImage.equals("")
									|| strImage.isEmpty()) {
								if (OperateInfo.getInfo(
										MorePerInfoActivity.this
												.getApplicationContext()).get(
										"gender").equals("male")) {
									information_staff_icon
											.setImageResource(R.drawable.male);
								} else {
									information_staff_icon
											.setImageResource(R.drawable.female);
								}
							} else {
								String user_image_url = Constants.IMAGE_URL
										+ userInfo.getString("image");
								user_image = Constants.IMAGE_URL
										+ userInfo.getString("image");
								ImageLoader.getInstance().displayImage(
										user_image_url,
										information_staff_icon,
										new DisplayImageOptions.Builder()
												.showImageOnLoading(
														R.drawable.male)
												.showImageForEmptyUri(
														R.drawable.male)
												.showImageOnFail(R.drawable.male)
												.cacheInMemory(true).build());
							}

							// Each text field follows the same rule: an empty value or "null"
							// shows blank and caches "", otherwise the value is shown and cached.
							String user_name = "";
							if (userInfo.getString("user_name").isEmpty()
									|| userInfo.getString("user_name") == null
									|| userInfo.getString("user_name").equals("")
									|| userInfo.getString("user_name").equals("null")) {
								infromation_staff_name.setText("");
							} else {
								infromation_staff_name.setText(userInfo.getString("user_name"));
								user_name = userInfo.getString("user_name");
							}
							String phone = "";
							if (userInfo.getString("phone").isEmpty()
									|| userInfo.getString("phone") == null
									|| userInfo.getString("phone").equals("")
									|| userInfo.getString("phone").equals("null")) {
								photo_number.setText("");
							} else {
								photo_number.setText(userInfo.getString("phone"));
								phone = userInfo.getString("phone");
							}
							// Taken unchecked, so it can hold the text "null" when the server
							// sends no phone.
							phoneNumber = userInfo.getString("phone");

							String tel = "";
							if (userInfo.getString("tel").isEmpty()
									|| userInfo.getString("tel") == null
									|| userInfo.getString("tel").equals("")
									|| userInfo.getString("tel").equals("null")) {
								call_number.setText("");
							} else {
								call_number.setText(userInfo.getString("tel"));
								tel = userInfo.getString("tel");
							}

							String email = "";
							if (userInfo.getString("email").isEmpty()
									|| userInfo.getString("email") == null
									|| userInfo.getString("email").equals("")
									|| userInfo.getString("email").equals("null")) {
								e_mail_number.setText("");
							} else {
								e_mail_number.setText(userInfo.getString("email"));
								email = userInfo.getString("email");
							}

							String fax = "";
							if (userInfo.getString("fax").isEmpty()
									|| userInfo.getString("fax") == null
									|| userInfo.getString("fax").equals("")
									|| userInfo.getString("fax").equals("null")) {
								fax_number.setText("");
							} else {

								fax_number.setText(userInfo.getString("fax"));
								fax = userInfo.getString("fax");
							}
							String address = "";
							if (userInfo.getString("address").isEmpty()
									|| userInfo.getString("address") == null
									|| userInfo.getString("address").equals("")
									|| userInfo.getString("address").equals("null")) {
								adress_tv.setText("");
							} else {
								adress_tv.setText(userInfo.getString("address"));
								address = userInfo.getString("address");
							}

							String code = "";
							if (userInfo.getString("code").isEmpty()
									|| userInfo.getString("code") == null
									|| userInfo.getString("code").equals("")
									|| userInfo.getString("code").equals("null")) {
								mail_number.setText("");
							} else {
								mail_number.setText(userInfo.getString("code"));
								code = userInfo.getString("code");
							}

							String department_name = "";
							// If "department" is not an object, JSONException is thrown and
							// neither the remaining fields nor the cache are updated.
							JSONObject departmentInfo = userInfo.getJSONObject("department");
							String strDepartment = departmentInfo.getString("department_name");
							if (strDepartment.equals("null") || strDepartment.length() <= 0
									|| strDepartment == null || strDepartment.equals("")
									|| strDepartment.isEmpty()) {
								// With no department name the company is shown instead, but
								// department_name stays "", so the cache stores a blank
								// department.
								information_department.setText(userInfo.getString("company"));
							} else {
								information_department.setText(departmentInfo.getString("department_name"));
								department_name = userInfo.getJSONObject("department").getString("department_name");
							}
							
							String userNumber = "";
							// The number comes from the launching intent, not from the response.
							if (number == null
									|| number.equals("null")
									|| number.equals("")
									|| number.isEmpty()) {
								number_number.setText("");
							} else {
								number_number.setText(number);
								userNumber = number;
							}
							
							//数据放进数据库修改
							personService.delPersonInfo();
							personService.savePersonInfoData(user_name,user_image, department_name, phone, 
									userNumber, tel, email, fax, address, code);

						} else if (response.getString("status").equals(
								"tokenerror")) {// token验证失败后从新打开
							Toast.makeText(
									MorePerInfoActivity.this
											.getApplicationContext(),
									"身份验证失败，软件即将重现打开！",
									Toast.LENGTH_LONG).show();
							new SelfStart(
									MorePerInfoActivity.this
											.getApplicationContext()).StartApp();
						} else {
							Toast.makeText(
									MorePerInfoActivity.this
											.getApplicationContext(),
									response.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Toast.makeText(
							MorePerInfoActivity.this
									.getApplicationContext(), "服务器异常!",
							Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			});
		}
	}
	
	/**
	 * Fills the views from the cached item without the blank checks used for server data; the
	 * department shows blank when the last response fell back to the company name.
	 */
	private void refreshData(PersonInfoItem personInfo) {
		infromation_staff_name.setText(personInfo.getUserName());
		photo_number.setText(personInfo.getUserPhone());
		call_number.setText(personInfo.getUserTelephone());
		e_mail_number.setText(personInfo.geteMail());
		fax_number.setText(personInfo.getFaxNumber());
		adress_tv.setText(personInfo.getAddress());
		mail_number.setText(personInfo.getMail());
		// The cached image value is the full URL stored by doPost, or "" when the server had no
		// image.
		ImageLoader.getInstance().displayImage(
				personInfo.getUserImage(),
				information_staff_icon,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.male)
						.showImageForEmptyUri(R.drawable.male)
						.showImageOnFail(R.drawable.male)
						.cacheInMemory(true).build());
		information_department.setText(personInfo.getDepartmentName());
		number_number.setText(personInfo.getUserNumber());
	}

}
