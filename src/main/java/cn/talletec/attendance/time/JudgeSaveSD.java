/*
 * Storage helpers that check whether external storage is mounted, save a bitmap in the DCIM camera
 * folder and register it with the media store and the media scanner, and return the app's external
 * Pictures directory. SavePic writes the bitmap as PNG. NewSavePic first compresses it as JPEG
 * until it is no more than 500 KB, decodes that result, and saves the decoded image as JPEG. Both
 * save methods show a toast and return false for the storage and write failures they catch.
 */
package cn.talletec.attendance.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudgeSaveSD {
	public static int degree;
	/*
	   *
	   * 判断SD卡是否已挂载
	   * */
	  public static boolean JudgeSD()
	  {
	        // Only the read-write mounted state counts, so a read-only card gives false.
	        if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
	        {
	                return true;
	        }else
	        {
	                return false;
	        }
	  }
	  public static boolean SavePic(Bitmap qrcodeBitmap,String meeting_id,Activity context)
	  {
		  boolean result = false;
		  File mkFile = new File("/sdcard/DCIM/camera");
		  // mkdir creates only the last folder, so /sdcard/DCIM must already exist before a new
		  // camera folder can be made.
		  if (mkFile.exists() || mkFile.mkdir())
		  {
			  File file =new File(mkFile ,meeting_id+".png");  
			  FileOutputStream fileOutputStream;  
			  try
			  {
				  // When the file already exists, createNewFile returns false and the stream below
				  // truncates it, so saving again with the same meeting_id replaces the earlier
				  // image.
				  file.createNewFile();     //创建文件  
				  fileOutputStream = new FileOutputStream(file);  
				  // PNG is lossless, so the quality argument of 100 does not change the output.
				  qrcodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);  
				  fileOutputStream.flush();      // 输出流写入文件  
				  fileOutputStream.close();  
			  } catch (IOException e)
			  {  
				  Toast.makeText(context, "保存文件出错！"+e.toString(), Toast.LENGTH_SHORT).show();
				  return result;
			  }
			  try
			  {
				  // A failure to register with the media store returns false, even though the file
				  // has already been written.
				  MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), meeting_id+".png", null);
			  }
			  catch (Exception e)
			  {
				  return result;
			  } // 最后通知图库更新     
			  // The broadcast asks the media scanner to index the new file so that the gallery
			  // shows it.
			  context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
			  return true;
		  }else
		  {
			  Toast.makeText(context, "保存文件出错！", Toast.LENGTH_SHORT).show();
			  return result;
		  }
	  }
	  public static boolean NewSavePic(Bitmap qrcodeBitmap,String meeting_id,Activity context)
	  {
		  boolean result = false;
		  if(qrcodeBitmap!=null){
			  /**
			   * 第一步：用流去存bitmap，循环压缩直到不超过500kb
			   */
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  //options表示压缩程序度，1-100，100表示不压缩
			  int options = 100;
			  qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			  // The size test counts whole kilobytes, so up to 500 KB plus 1023 bytes still
			  // passes. An image that stays too large is tried at quality 90, 80 and so on down to
			  // 0, and the loop stops at 0 even if the output is still over 500 KB.
			  while ((baos.toByteArray().length / 1024) > 500 && options > 0) {
				  // 重置baos即清空baos
				  baos.reset();
				  // 每次减少10
				  options -= 10;
				  // 把压缩后的数据存放到baos中
				  qrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			  }
			  /**
			   * 第二步：用ByteArrayInputStream生成流。
			   */
			  ByteArrayInputStream isBm = new ByteArrayInputStream(
					  baos.toByteArray());
			  /**
			   * 第三步：把生成的流生成图片
			   */
			  Bitmap myBitmap = null;
			  // 生成位图
			  myBitmap = BitmapFactory.decodeStream(isBm, null, null);

			  File mkFile = new File("/sdcard/DCIM/camera");
			  if (mkFile.exists() || mkFile.mkdir())
			  {
				  File file =new File(mkFile ,meeting_id+".jpeg");  
				  FileOutputStream fileOutputStream;  
				  try
				  {
					  file.createNewFile();     //创建文件  
					  fileOutputStream = new FileOutputStream(file);  
					  // The file is written from the decoded bitmap at quality 100, so its size on
					  // disk is not held to the 500 KB limit above; a null bitmap from decoding
					  // throws here and is caught below.
					  myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);  
					  fileOutputStream.flush();      // 输出流写入文件  
					  fileOutputStream.close();  
				  } catch (Exception e)
				  {  
					  Toast.makeText(context, "保存文件出错！"+e.toString(), Toast.LENGTH_SHORT).show();
					  return result;
				  }
				  try
				  {
					  MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), meeting_id+".jpeg", null);
				  }
				  catch (Exception e)
				  {
					  return result;
				  } // 最后通知图库更新     
				  context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
				  return true;
			  }else
			  {
				  Toast.makeText(context, "保存文件出错！", Toast.LENGTH_SHORT).show();
				  return result;
			  }
		  }else{
			  Toast.makeText(context, "保存文件出错！", Toast.LENGTH_SHORT).show();
			  return result;
		  }
	  }
	  
	  /**
	   *目录名 /Android/data/[package name]/files/Pictures  
	   */
	  public static File CreateImagePath(Context context){
		  File dir = null;
		  // Returns null when storage is not mounted read-write or when the directory cannot be
		  // created; otherwise it returns the app-specific Pictures directory.
		  if (IsUse())
		  {
			  dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			  if (!dir.exists())
			  {
				  if (!dir.mkdir())
				  {
					  return null;
				  }
			  }
		  }
		  return dir;
		  
		  }
	/* 
   * 检测sdcard是否可用
   */ 
    public static boolean IsUse(){
	    String sdStatus = Environment.getExternalStorageState(); 
	    if(Environment.MEDIA_MOUNTED.equals(sdStatus)){
	    	return true;
		   }
	    else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus)){
		}
    // A read-only state matches the empty branch above and reaches this false, as does every other
    // state that is not mounted.
    return false;
    }
}
