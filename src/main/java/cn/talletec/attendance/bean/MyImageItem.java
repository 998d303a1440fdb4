/*
 * Plain holder for four independent Bitmap slots, each read and written through its own getter and
 * setter.
 */
package cn.talletec.attendance.bean;

import android.graphics.Bitmap;

/**
 * 
 * @类 名 称：MyImageItem
 * @描    述：保存四张图片的类
 */
public class MyImageItem {

	/**
	 * All four start null; no method ties the slots together, copies the bitmaps or recycles them.
	 */
	private Bitmap image_1, image_2, image_3, image_4;

	public Bitmap getImage_1() {
		return image_1;
	}

	public void setImage_1(Bitmap image_1) {
		this.image_1 = image_1;
	}

	public Bitmap getImage_2() {
		return image_2;
	}

	public void setImage_2(Bitmap image_2) {
		this.image_2 = image_2;
	}

	public Bitmap getImage_3() {
		return image_3;
	}

	public void setImage_3(Bitmap image_3) {
		this.image_3 = image_3;
	}

	public Bitmap getImage_4() {
		return image_4;
	}

	public void setImage_4(Bitmap image_4) {
		this.image_4 = image_4;
	}

}
