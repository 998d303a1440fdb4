/*
 * Presents a dialog-sized screen where the user signs in or out, optionally attaching up to four
 * photos and a remark, and sends the record to the server. Camera photos are decoded, rotated to
 * their EXIF orientation, added to the shared Bimp.tempSelectBitmap list at once, and uploaded on
 * a worker thread; the server path returned for each photo is stored on its ImageItem. GridAdapter
 * draws that list plus an add tile, and isFirst, recomputed after each upload, tells whether some
 * photo still lacks its server path. The sign button checks the remark and photo rules read from
 * OperateInfo, sends the record with the image paths, then clears the shared list and Bimp.max
 * before finishing. The cancel button asks the server to delete the uploaded images and clears the
 * same shared state.
 */
package cn.talletec.attendance.activity.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.constants.Constants;
import cn.talletec.attendance.R;
import cn.talletec.attendance.bean.ImageItem;
import cn.talletec.attendance.imageloader.Bimp;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.OperateInfo;
import cn.talletec.attendance.time.SelfStart;
import cn.talletec.attendance.time.SetScreenOrient;
import cn.talletec.attendance.time.TimeFormat;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnTimeActivity extends Activity {
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private Button btn_cancel, btn_daka;
	private TextView tv_on_time, tv_daka_title;
	private EditText et_remark;
	private LinearLayout li_remark, li_photo;
	private TimeFormat mFormat;
	/**
	 * Camera output file created by photo(); onActivityResult reads its EXIF orientation by path,
	 * so it must be the same file that mUri points to.
	 */
	private File photoFile;
	// 拍照文件位置
	private Uri mUri;
	/**
	 * Sent as the filename of the single multipart part in uploadImage.
	 */
	private String newName = "image.jpg";
	// 数据返回码
	private static final int TAKE_PICTURE = 1;
	/**
	 * Request code used when a grid photo is opened in GalleryActivity.
	 */
	private static final int FIRST = 0;
	private static final int CAMERA_WITH_DATA = 0;
	// 请求地址
	private String uploadUrl = Constants.URL + "Myrecord/uploadimage";
	/** 保存文件名称 */
	private String savepathname, savepathname1;
	/**
	 * A type of "1" means signing in and any other value means signing out; is_remark and is_photo
	 * are "1" when that input is required, and init overwrites them from OperateInfo.
	 */
	private String type = "1", is_remark = "0", is_photo = "0";
	private Intent intent;
	/**
	 * isFirst is true while a photo is waiting for its server path, and it blocks signing when
	 * photos are required; etRemarkCursor turns true after the remark field's first focus change,
	 * after which the typed text replaces the default remark.
	 */
	private boolean isFirst = true, etRemarkCursor = false;
	private Bitmap bm;
	/**
	 * Default remark chosen in init from type, sent when the remark field was never focused.
	 */
	private String remark;

	/**
	 * Runs on the main thread: message 0 marks an upload as pending and redraws the grid, and
	 * message 2 shows the savepathname field and stores the bundle's "savepathname" value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Set before the refresh so the newly added last photo is drawn with its mask
				// while it uploads.
				isFirst = true;
				adapter.update();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), savepathname, Toast.LENGTH_SHORT)
						.show();
				savepathname1 = msg.getData().getString("savepathname");
				break;
			default:
				break;
			}
		}
	};

	private Activity activity = this;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SetScreenOrient(OnTimeActivity.this).setVerticalScreen();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.item_popupwindows);
		// 设置大小
		Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
		params.height = (int) (display.getHeight() * 0.8); // 高度设置为屏幕的0.8
		params.width = (int) (display.getWidth() * 0.92); // 宽度设置为屏幕的0.92
		params.alpha = 1.0f; // 设置本身透明度
		params.dimAmount = 0.5f; // 设置黑暗度
		getWindow().setAttributes(params); // 设置生效
		getWindow().setGravity(Gravity.CENTER);
		intent = getIntent();
		// type must be read before init(), because init branches on it for the title, hint and
		// button label.
		type = intent.getStringExtra("type");
		init();
		ActivityStack.addActivity(OnTimeActivity.this);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Created after init() because init binds noScrollgridview; update() starts the count-up
		// thread that triggers the first redraw.
		adapter = new GridAdapter(getApplicationContext());
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The slot at index equal to the list size is the add tile; with two photos,
				// positions 0 and 1 open GalleryActivity with their index and position 2 opens the
				// camera.
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					photo();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							GalleryActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, FIRST);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Collects the server paths of all photos taken in this session and asks the
				// server to delete them, sent as a JSON array in "images" together with the token.
				String url = Constants.URL + "Myrecord/deletephotos";
				AsyncHttpClient mClient = new AsyncHttpClient();
				RequestParams mParams = new RequestParams();
				ArrayList<String> pathlist = new ArrayList<String>();

				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {

					pathlist.add(Bimp.tempSelectBitmap.get(i).getSavepathname());

				}

				Gson gson = new Gson();
				String images = gson.toJson(pathlist);
				System.out.println("iamgegajgiaogha:" + images);

				mParams.add("images", images);
				mParams.add(
						"token",
						OperateInfo
								.getInfo(getApplicationContext()).get("token"));

				// The request is asynchronous; the list is cleared and the screen finished below
				// without waiting, so the handler can only show toasts or restart the app.
				mClient.get(url, mParams, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							// "ok" needs no action; "tokenerror" shows a message and restarts the
							// app through SelfStart; any other status is ignored.
							if (response.getString("status").equals("ok")) {

							} else {

								if (response.getString("status").equals(
										"tokenerror")) {

									Toast.makeText(getApplicationContext(),
											"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
									new SelfStart(getApplicationContext()).StartApp();

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});

				// The list and Bimp.max are static and shared, so they are reset here so the next
				// opening starts empty and loading() counts up from zero again.
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				OnTimeActivity.this.finish();
			}
		});
		btn_daka.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: photos required but none taken; remark required, the field
				// focused, and its text empty; photos required and an upload still pending. The
				// record is sent only when all three checks pass.
				if (is_photo.equals("1") && Bimp.tempSelectBitmap.size() == 0) {
					Toast.makeText(getApplicationContext(), "请至少上传一张照片", Toast.LENGTH_SHORT)
							.show();
				} else if (is_remark.equals("1")
						&& etRemarkCursor
						&& et_remark.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), "请说明原因", Toast.LENGTH_SHORT).show();
				} else if (isFirst && is_photo.equals("1")) {

					Toast.makeText(getApplicationContext(), "图片处理中,请稍后...", Toast.LENGTH_SHORT)
							.show();
				} else {

					// Identity, location and address come from OperateInfo at the moment of
					// signing, not from this screen.
					String user_id = OperateInfo
							.getInfo(getApplicationContext())
							.get("user_id");
					String latitude = OperateInfo
							.getInfo(getApplicationContext())
							.get("latitude");
					String longitude = OperateInfo
							.getInfo(getApplicationContext())
							.get("longitude");
					String address = OperateInfo
							.getInfo(getApplicationContext())
							.get("address");

					String url = Constants.URL + "Myrecord/addrecord";
					AsyncHttpClient mClient = new AsyncHttpClient();
					RequestParams mParams = new RequestParams();
					mParams.add("user_id", user_id);
					mParams.add("latitude", latitude);
					mParams.add("longitude", longitude);
					mParams.add("address", address);
					mParams.add("type", type);
					mParams.add(
							"token",
							OperateInfo
									.getInfo(getApplicationContext())
									.get("token"));

					// Once the field has had focus, the typed text is sent even if it is empty;
					// otherwise the default remark from init is sent.
					if (etRemarkCursor) {

						mParams.add("remark", et_remark.getText().toString());
					} else {

						mParams.add("remark", remark);
					}

					mParams.add("company_id",
							OperateInfo
									.getInfo(getApplicationContext())
									.get("company_id"));

					// Fills one image slot per photo and leaves the rest null; with two photos
					// image_1 and image_2 carry paths and image_3 and image_4 are null. With zero
					// photos no image fields are added; onActivityResult keeps the list at four or
					// fewer.
					switch (Bimp.tempSelectBitmap.size()) {
					case 1:

						mParams.add("image_1", Bimp.tempSelectBitmap.get(0)
								.getSavepathname());
						mParams.add("image_2", null);
						mParams.add("image_3", null);
						mParams.add("image_4", null);

						break;
					case 2:
						mParams.add("image_1", Bimp.tempSelectBitmap.get(0)
								.getSavepathname());
						mParams.add("image_2", Bimp.tempSelectBitmap.get(1)
								.getSavepathname());
						mParams.add("image_3", null);
						mParams.add("image_4", null);

						break;
					case 3:
						mParams.add("image_1", Bimp.tempSelectBitmap.get(0)
								.getSavepathname());
						mParams.add("image_2", Bimp.tempSelectBitmap.get(1)
								.getSavepathname());
						mParams.add("image_3", Bimp.tempSelectBitmap.get(2)
								.getSavepathname());
						mParams.add("image_4", null);
						break;
					case 4:
						mParams.add("image_1", Bimp.tempSelectBitmap.get(0)
								.getSavepathname());
						mParams.add("image_2", Bimp.tempSelectBitmap.get(1)
								.getSavepathname());
						mParams.add("image_3", Bimp.tempSelectBitmap.get(2)
								.getSavepathname());
						mParams.add("image_4", Bimp.tempSelectBitmap.get(3)
								.getSavepathname());
						break;
					default:
						break;
					}

					// "ok" shows the server's msg, "tokenerror" restarts the app, and any other
					// status shows msg.
					mClient.get(url, mParams, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							System.out.println("打卡图片上传信息表：" + response);

							try {
								if (response.getString("status").equals("ok")) {

									String msg = response.getString("msg");
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								} else {

									if (response.getString("status").equals(
											"tokenerror")) {

										Toast.makeText(getApplicationContext(),
												"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
										new SelfStart(getApplicationContext()).StartApp();
									} else {

										Toast.makeText(getApplicationContext(),
												response.getString("msg"), Toast.LENGTH_SHORT)
												.show();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							Toast.makeText(getApplicationContext(), "服务器异常!",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});

					// Cleared and finished right after the request is sent, before any response;
					// the toasts in the handler use the application context.
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					OnTimeActivity.this.finish();

					// A soundStatus of "1" plays the check sound; a shakeStatus of "1" vibrates
					// with pattern {0, 1000}, which starts at once, lasts 1000 ms and, with repeat
					// -1, does not repeat.
					if (OperateInfo.getInfo(getApplicationContext())
							.get("soundStatus").equals("1")) {
						MediaPlayer mp = MediaPlayer.create(
								getApplicationContext(), R.raw.checksound);
						mp.start();
					}

					if (OperateInfo.getInfo(getApplicationContext())
							.get("shakeStatus").equals("1")) {
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						long[] pattern = { 0, 1000 };
						vibrator.vibrate(pattern, -1);
					}
				}

			}
		});

	}

	/**
	 * Binds the views and sets the title, hint and button label from type, then loads the remark
	 * and photo rules and shows their sections; it must run after setContentView and after type is
	 * set.
	 */
	public void init() {
		et_remark = (EditText) findViewById(R.id.et_remark);
		tv_daka_title = (TextView) findViewById(R.id.tv_daka_title);

		if (type.equals("1")) {
			tv_daka_title.setText("上班打卡");
			// is_remark is loaded from OperateInfo further down, so at this check it still holds
			// its initial "0".
			if (is_remark.equals("0")) {

				et_remark.setHint("上班");
			}
			remark = "上班";

		} else {
			tv_daka_title.setText("下班打卡");
			if (is_remark.equals("0")) {

				et_remark.setHint("下班");
			}
			remark = "下班";

		}

		// While the field has focus its hint is moved into the view tag so the field looks empty,
		// and the hint is restored from the tag on blur; the blur branch relies on the focus
		// branch having set the tag first.
		et_remark.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus) {

					String hint = ((EditText) view).getHint().toString();
					((EditText) view).setTag(hint);
					((EditText) view).setHint("");

				} else {

					String tag = ((EditText) view).getTag().toString();
					((EditText) view).setHint(tag);
				}

				// Set on both gain and loss of focus, which switches the sign button to sending
				// the typed text.
				etRemarkCursor = true;
			}
		});

		tv_on_time = (TextView) findViewById(R.id.tv_time);
		li_remark = (LinearLayout) findViewById(R.id.li_remark);
		li_photo = (LinearLayout) findViewById(R.id.li_photo);

		tv_on_time.setText(TimeFormat.getTimeToString(System
				.currentTimeMillis()));
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setText("不签了");
		btn_daka = (Button) findViewById(R.id.btn_daka);
		if (type.equals("1")) {

			btn_daka.setText("签到");
		} else {

			btn_daka.setText("签退");
		}

		// A value of "1" reveals the section; otherwise the section keeps the visibility given by
		// the layout.
		is_remark = OperateInfo.getInfo(getApplicationContext())
				.get("is_remark");
		is_photo = OperateInfo.getInfo(getApplicationContext())
				.get("is_photo");

		if (is_remark.equals("1")) {

			li_remark.setVisibility(View.VISIBLE);
		}

		if (is_photo.equals("1")) {

			li_photo.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {

			if (Bimp.tempSelectBitmap.size() != 4) {
				return (Bimp.tempSelectBitmap.size() + 1);
			} else {

				return Bimp.tempSelectBitmap.size();
			}
		}

		/**
		 * The click listener works from position directly, so getItem and getItemId are not used
		 * to find photos.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * Reuses the holder kept in the view tag, then draws one of three states: the add tile,
		 * the newest photo at half opacity with its mask while isFirst is true, or a plain photo.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.tvMask = (TextView) convertView
						.findViewById(R.id.tv_mask);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.tempSelectBitmap.size()) {
				holder.tvMask.setVisibility(View.GONE);
				holder.image.setAlpha(1.0f);
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// Hides the add tile when it would be the fifth slot.
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else if (isFirst && position == Bimp.tempSelectBitmap.size() - 1) {

				holder.tvMask.setVisibility(View.VISIBLE);
				holder.image.setAlpha(0.5f);
				holder.image.setImageBitmap(Bimp.tempSelectBitmap
						.get(position).getBitmap());
			} else {

				holder.tvMask.setVisibility(View.GONE);
				holder.image.setAlpha(1.0f);
				holder.image.setImageBitmap(Bimp.tempSelectBitmap
						.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			TextView tvMask;
			ImageItem imItem;
		}

		/**
		 * Message 1 redraws the grid through the outer adapter field.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * On a new thread, raises Bimp.max by one step until it equals the list size, posting
		 * message 1 at every step and once at the end; with max 1 and three photos it posts at max
		 * 2, at max 3, and once more before stopping.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	/**
	 * Creates the ZhiKaoQin folder on external storage with mkdir, which makes only that one
	 * level, and names the file with the current time so every shot gets a new file. EXTRA_OUTPUT
	 * makes the camera write the full photo there; a failure to start the camera is only printed.
	 */
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imgpath = new File(Environment.getExternalStorageDirectory()
				+ "/ZhiKaoQin");
		photoFile = new File(Environment.getExternalStorageDirectory()
				+ "/ZhiKaoQin/", "zhiKaoQinPic"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!imgpath.exists())
			imgpath.mkdir();
		// 拍照输出与读取旋转角度使用同一个文件
		mUri = Uri.fromFile(photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		// 保存拍照获取未处理的图片
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		System.out.println("hfaihsdafhiaishfdsahdfasi:" + data);
		final ContentResolver resolver = getContentResolver();
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (Bimp.tempSelectBitmap.size() < 4
					&& resultCode == RESULT_OK) {

				try {
					// Orientation is read from the file path and pixels through the content
					// resolver from mUri; both point to the same file.
					int degree = readPictureDegree(photoFile.getAbsolutePath());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 keeps every fourth pixel on each side, so a 4000 by 3000
					// photo decodes to 1000 by 750.
					options.inSampleSize = 4;
					Bitmap decoded = BitmapFactory.decodeStream(
							resolver.openInputStream(mUri), null, options);
					final Bitmap bm = rotateBitmap(degree, decoded);

					final ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					// Added before its upload so it appears at once; message 0 sets isFirst and
					// redraws with the mask on this photo.
					Bimp.tempSelectBitmap.add(takePhoto);

					handler.sendEmptyMessage(0);

					new Thread(new Runnable() {

						@Override
						public void run() {

							final String savepathname = uploadImage(uploadUrl, bm);
							System.out.println("djaoghaohga:" + savepathname);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// On failure the item is removed and Bimp.max lowered so max
									// stays equal to the list size and loading() ends at once.
									if (savepathname == null) {
										Toast.makeText(getApplicationContext(),
												"图片上传失败,请重新拍照", Toast.LENGTH_SHORT).show();
										Bimp.tempSelectBitmap.remove(takePhoto);
										Bimp.max--;
									}
									takePhoto.setSavepathname(savepathname);

									// True if any photo still lacks a path; if two photos are
									// taken quickly and the first upload finishes, the second
									// keeps isFirst true.
									isFirst = false;
									for (ImageItem item : Bimp.tempSelectBitmap) {
										if (item.getSavepathname() == null) {
											isFirst = true;
										}
									}
									adapter.update();
								}
							});

						}
					}).start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case TAKE_PICTURE:
			if (Bimp.tempSelectBitmap.size() < 4
					&& resultCode == RESULT_OK) {
				// Uses the bitmap in the result's "data" extra, and adds it only after a
				// successful upload, so this path never shows a pending photo.
				final Bitmap bm = (Bitmap) data.getExtras().get("data");

				new Thread(new Runnable() {

					public void run() {

						final String savepathname = uploadImage(uploadUrl, bm);
						System.out.println("djaoghaohga:" + savepathname);
						final ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bm);
						takePhoto.setSavepathname(savepathname);
						runOnUiThread(new Runnable() {

							public void run() {

								if (savepathname == null) {
									Toast.makeText(getApplicationContext(),
											"图片上传失败,请重新拍照", Toast.LENGTH_SHORT).show();
								} else {
									Bimp.tempSelectBitmap.add(takePhoto);
								}

								adapter.update();
							}
						});
					}
				}).start();
			}
			break;
		}

	}

	/**
	 * Returns a new bitmap drawn through the rotation matrix with filtering; a 90 degree turn
	 * swaps the sides, so 1000 by 750 becomes 750 by 1000.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Only the three rotate values are mapped; every other orientation, a missing tag (read as
		// NORMAL) and an IOException all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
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

	// 上传图片
	@SuppressWarnings("resource")
	private String uploadImage(String strurl, Bitmap bm) {
		String result = null;
		String TWO_HYPHENS = "--";
		String LINE_END = "\r\n";
		String BOUNDARY = "*****";
		try {
			URL url = new URL(strurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
			
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Part header: the boundary line, the Content-Disposition line, and an empty line that
			// separates headers from the file bytes.
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + newName + "\"" + LINE_END);

			/* 设置每次写入1024bytes */
			/* 将资料写入DataOutputStream中 */
			ds.writeBytes(LINE_END);

			// bytes转InputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The JPEG is compressed at quality 80 into memory and then copied to the request in
			// 1024-byte chunks.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			InputStream fStream = new ByteArrayInputStream(baos.toByteArray());

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}

			ds.writeBytes(LINE_END);
			// The closing boundary carries the extra trailing "--" that ends the multipart body.
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);

			fStream.close();
			ds.flush();

			// The reply is read one byte at a time and each byte is cast to a char before parsing.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			JSONObject json = new JSONObject(b.toString());
			System.out.println(b.toString());
			result = json.getString("rows");
			System.out.println("图片信息表：" + result);
			System.out.println("图片信息表：" + json);

			ds.close();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Fetches the remark and photo rules for this user and type from the checkrecord endpoint and
	 * shows the matching sections.
	 */
	public void doPost() {

		String user_id = OperateInfo.getInfo(getApplicationContext())
				.get("user_id");

		String url = Constants.URL + "Myrecord/checkrecord";
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.add("user_id", user_id);
		mParams.add("type", type);
		mParams.add(
				"token",
				OperateInfo.getInfo(getApplicationContext())
						.get("token"));
		mClient.get(url, mParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				System.out.println("打卡信息表：" + response);

				try {
					if (response.getString("status").equals("ok")) {

						JSONObject rows = response.getJSONObject("rows");

						// These server values replace the ones loaded from OperateInfo in init; a
						// "1" only reveals a section and never hides one.
						is_remark = rows.getString("is_remark");
						is_photo = rows.getString("is_photo");

						if (is_remark.equals("1")) {

							li_remark.setVisibility(View.VISIBLE);
						}

						if (is_photo.equals("1")) {

							li_photo.setVisibility(View.VISIBLE);
						}

					} else {

						if (response.getString("status").equals("tokenerror")) {

							Toast.makeText(getApplicationContext(),
									"身份验证失败，软件即将重现打开！", Toast.LENGTH_LONG).show();
							new SelfStart(getApplicationContext()).StartApp();
						} else {

							Toast.makeText(getApplicationContext(),
									response.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				Toast.makeText(getApplicationContext(), "服务器异常!", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});

	}

}
