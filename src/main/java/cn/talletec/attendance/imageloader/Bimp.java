/*
 * Holds photo selection state in static fields shared across screens, so it lasts as long as the
 * process.
 */
package cn.talletec.attendance.imageloader;

import java.util.ArrayList;

import cn.talletec.attendance.bean.ImageItem;

/**
 * 打卡时所拍照片的暂存：tempSelectBitmap 为已选照片，max 为照片列表已刷新到的数量
 */
public class Bimp {

	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

}
