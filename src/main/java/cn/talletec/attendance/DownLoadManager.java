/*
 * Downloads the body at a URL into a file named update.apk, advancing a ProgressDialog as bytes
 * arrive, and returns that File.
 */
package cn.talletec.attendance;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.talletec.attendance.time.JudgeSaveSD;

/**
 * 下载更新的安装包，进度显示在ProgressDialog中
 */
public class DownLoadManager {

    /**
     * Blocks on network I/O, so on Android it must run off the main thread; connection and write
     * errors surface as the declared Exception.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        InputStream is = conn.getInputStream();
        // The dialog's maximum is the length the server reports, so the bar is full once total
        // equals that byte count.
        pd.setMax(conn.getContentLength());
        File dir = JudgeSaveSD.JudgeSD() ? Environment.getExternalStorageDirectory()
                : pd.getContext().getFilesDir();
        File file = new File(dir, "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }
}
