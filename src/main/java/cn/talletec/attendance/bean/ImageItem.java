/*
 * Pairs an in-memory Bitmap with a saved path string; each is set independently and may be null.
 */
package cn.talletec.attendance.bean;

import android.graphics.Bitmap;

public class ImageItem {

	private Bitmap bitmap;
	private String savepathname;

	public String getSavepathname() {
		return savepathname;
	}

	public void setSavepathname(String savepathname) {
		this.savepathname = savepathname;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
