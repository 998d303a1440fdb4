/*
 * Generates five QR code bitmaps that encode the meeting_id from the launching intent, one for
 * each entry of the size array, in a background task while a non-cancelable progress dialog is
 * shown, then sets them on five thumbnail ImageViews. Tapping a thumbnail row opens one shared
 * dialog that previews that bitmap at a height tied to the screen height and records the choice in
 * sign. The dialog's save button maps sign back to a list index and size and writes that bitmap
 * through JudgeSaveSD under the name meeting_id_size. qrcodeBitmaps is the shared state: index i
 * holds the code for size[i] and backs thumbnail row i+1.
 */
package cn.talletec.attendance.activity.bench;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talletec.attendance.R;
import cn.talletec.attendance.time.ActivityStack;
import cn.talletec.attendance.time.JudgeSaveSD;
import cn.talletec.attendance.time.SetScreenOrient;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * 生成二维码
 */
public class CreateQrActivity extends Activity {
    /**
     * The inflated save_qr_pic layout, used as the body of diAlDialog; it holds the preview image
     * and the two buttons.
     */
    private View view;
    private AlertDialog.Builder builderDialog;
    private AlertDialog diAlDialog;
    private LayoutInflater layoutInflater;
    private RelativeLayout btnLeft;
    private TextView tvTitle, tv_button_def, tv_button_self;
    private LinearLayout ll_qr1, ll_qr2, ll_qr3, ll_qr4, ll_qr5;
    private ImageView iv_qr1, iv_qr2, iv_qr3, iv_qr4, iv_qr5, iv_save_qr;
    /**
     * Sizes passed to EncodingHandler.createQRCode in thumbnail order; the save handler's switch
     * repeats these values, so both must change together.
     */
    private int[] size = { 258, 344, 430, 860, 1280 };
    private String meeting_id;
    private Bitmap qrcodeBitmap;
    /**
     * Filled by the background task in size order; index i belongs to size[i] and to row
     * ll_qr(i+1).
     */
    private List<Bitmap> qrcodeBitmaps;
    /**
     * Progress dialog shown only while the codes are being generated.
     */
    private AlertDialog dialog;
    private WindowManager wm;
    private int sign = 1; // 用于标识点击了哪一个二维码
    /**
     * Layout params of iv_save_qr, shared and changed by every thumbnail click to set only the
     * preview height.
     */
    private LinearLayout.LayoutParams para;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new SetScreenOrient(this).setVerticalScreen();
        setContentView(R.layout.createqr_activity);
        ActivityStack.addActivity(this); // 添加Activity到堆栈
        init();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateQrActivity.this.finish();

            }
        });
        ll_qr1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preview height is a fraction of the display height, from 0.3 for the first
                // row up to 0.5 for the fifth; a 1920-pixel-high display gives 576 here, with any
                // fraction cut off by the int cast.
                para.height = (int) (wm.getDefaultDisplay().getHeight() * 0.3);
                // setLayoutParams is called again after changing para so the new height takes
                // effect.
                iv_save_qr.setLayoutParams(para);
                iv_save_qr.setImageBitmap(qrcodeBitmaps.get(0));
                diAlDialog.show();
                // sign is set before the save button can be pressed and tells it which bitmap the
                // preview shows.
                sign = 1;
            }
        });
        ll_qr2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                para.height = (int) (wm.getDefaultDisplay().getHeight() * 0.35);
                iv_save_qr.setLayoutParams(para);
                iv_save_qr.setImageBitmap(qrcodeBitmaps.get(1));
                diAlDialog.show();
                sign = 2;
            }
        });
        ll_qr3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                para.height = (int) (wm.getDefaultDisplay().getHeight() * 0.4);
                iv_save_qr.setLayoutParams(para);
                iv_save_qr.setImageBitmap(qrcodeBitmaps.get(2));
                diAlDialog.show();
                sign = 3;
            }
        });
        ll_qr4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                para.height = (int) (wm.getDefaultDisplay().getHeight() * 0.45);
                iv_save_qr.setLayoutParams(para);
                iv_save_qr.setImageBitmap(qrcodeBitmaps.get(3));
                diAlDialog.show();
                sign = 4;
            }
        });
        ll_qr5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                para.height = (int) (wm.getDefaultDisplay().getHeight() * 0.5);
                iv_save_qr.setLayoutParams(para);
                iv_save_qr.setImageBitmap(qrcodeBitmaps.get(4));
                diAlDialog.show();
                sign = 5;
            }
        });
        tv_button_def.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes first, so each toast shows over the thumbnail screen whatever
                // the outcome.
                diAlDialog.dismiss();
                // Saving is tried only when JudgeSaveSD reports a storage device.
                if (JudgeSaveSD.JudgeSD()) {
                    int index, size;
                    // Maps the tapped row to its list index and size; sign 3 gives index 2 and
                    // size 430, so qrcodeBitmaps.get(2) is saved as meeting_id + "_430". Any other
                    // value falls back to the first code. The local size hides the size array
                    // field inside this block.
                    switch (sign) {
                    case 1:
                        index = 0;
                        size = 258;
                        break;
                    case 2:
                        index = 1;
                        size = 344;
                        break;
                    case 3:
                        index = 2;
                        size = 430;
                        break;
                    case 4:
                        index = 3;
                        size = 860;
                        break;
                    case 5:
                        index = 4;
                        size = 1280;
                        break;
                    default:
                        index = 0;
                        size = 258;
                        break;
                    }
                    // SavePic's boolean result decides which toast is shown.
                    if (JudgeSaveSD.SavePic(qrcodeBitmaps.get(index),
                            meeting_id + "_" + size, CreateQrActivity.this)) {
                        Toast.makeText(CreateQrActivity.this,
                                "成功保存到手机的相册中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateQrActivity.this, "保存失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CreateQrActivity.this, "没有存储设备！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_button_self.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                diAlDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);// 移除Activity从堆栈中
    }

    private void init() {
        wm = this.getWindowManager();
        layoutInflater = LayoutInflater.from(this);
        view = layoutInflater.inflate(R.layout.save_qr_pic, null);
        iv_save_qr = (ImageView) view.findViewById(R.id.iv_save_qr);
        // The cast holds only while iv_save_qr's parent in save_qr_pic is a LinearLayout.
        para = (LinearLayout.LayoutParams) iv_save_qr.getLayoutParams();
        tv_button_def = (TextView) view.findViewById(R.id.tv_button_def);
        tv_button_self = (TextView) view.findViewById(R.id.tv_button_self);
        builderDialog = new AlertDialog.Builder(this);
        builderDialog.setView(view);
        // One dialog instance is built here and reused for every preview.
        diAlDialog = builderDialog.create();
        btnLeft = (RelativeLayout) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("二维码尺寸");
        ll_qr1 = (LinearLayout) findViewById(R.id.ll_qr1);
        ll_qr2 = (LinearLayout) findViewById(R.id.ll_qr2);
        ll_qr3 = (LinearLayout) findViewById(R.id.ll_qr3);
        ll_qr4 = (LinearLayout) findViewById(R.id.ll_qr4);
        ll_qr5 = (LinearLayout) findViewById(R.id.ll_qr5);
        iv_qr1 = (ImageView) findViewById(R.id.iv_qr1);
        iv_qr2 = (ImageView) findViewById(R.id.iv_qr2);
        iv_qr3 = (ImageView) findViewById(R.id.iv_qr3);
        iv_qr4 = (ImageView) findViewById(R.id.iv_qr4);
        iv_qr5 = (ImageView) findViewById(R.id.iv_qr5);
        // Text encoded into every QR code, taken from the launching intent's meeting_id extra.
        meeting_id = getIntent().getStringExtra("meeting_id");

        qrcodeBitmaps = new ArrayList<Bitmap>();
        // setCancelable(false) keeps the back key from closing the progress dialog, which stays
        // over the screen until onPostExecute dismisses it.
        dialog = new AlertDialog.Builder(this).setMessage("正在生成二维码，请稍后。。。").setCancelable(false).create();
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                dialog.dismiss();
                if (result) {
                    // Looping to the list's size ties each generated bitmap to the ImageView with
                    // the same index.
                    for (int i = 0; i < qrcodeBitmaps.size(); i++) {
                        switch (i) {
                        case 0:
                            iv_qr1.setImageBitmap(qrcodeBitmaps.get(0));

                            break;
                        case 1:
                            iv_qr2.setImageBitmap(qrcodeBitmaps.get(1));
                            break;
                        case 2:
                            iv_qr3.setImageBitmap(qrcodeBitmaps.get(2));
                            break;
                        case 3:
                            iv_qr4.setImageBitmap(qrcodeBitmaps.get(3));
                            break;
                        case 4:
                            iv_qr5.setImageBitmap(qrcodeBitmaps.get(4));
                            break;

                        default:
                            break;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "生成成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "生成失败",
                            Toast.LENGTH_SHORT).show();
                    // On failure the screen closes instead of showing rows without codes.
                    CreateQrActivity.this.finish();
                }
            }

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Builds the codes off the main thread in size order; a WriterException for
                    // any size stops the loop and returns false, which onPostExecute treats as
                    // failure.
                    for (int i = 0; i < 5; i++) {
                        qrcodeBitmap = EncodingHandler.createQRCode(meeting_id,
                                size[i]);
                        qrcodeBitmaps.add(qrcodeBitmap);
                    }
                } catch (WriterException e) {
                    return false;
                }
                return true;
            }
        }.execute();
    }

}
