// Stand-in for the zxing camera scanner: decodes the QR image file named by the system property attendance.scan.image and returns its text as extra "result".
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Unlike the library's scanner, which reads camera frames, this stub decodes one image file and
 * finishes at once, with RESULT_CANCELED when the file or a QR code is missing.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("attendance.scan.image");
        Bitmap image = null;
        try (FileInputStream in = new FileInputStream(path)) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_CANCELED);
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("result", text));
            } catch (ReaderException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
