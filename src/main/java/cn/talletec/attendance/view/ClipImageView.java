/*
 * ImageView used for cropping, with a MATRIX scale type. fit() scales the drawable so it just
 * covers the crop frame and centers it; this runs whenever a bitmap is set or the layout changes.
 * Touch events then pan with one finger and pinch-zoom with two by editing the same matrix.
 * frame() takes the crop rectangle from a sibling ClipView in the same parent, and clip() renders
 * the view to a bitmap and cuts that rectangle out.
 */
package cn.talletec.attendance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，clip()返回同一布局中ClipView框住的部分
 * */
public class ClipImageView extends ImageView {
	/**
	 * A single matrix holds all scale and translation; fit() resets it, and touch edits build up
	 * on top of it.
	 */
	private Matrix matrix = new Matrix();
	private float lastX, lastY;
	private float lastDistance;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fit();
		}
	}

	/**
	 * 图片缩放到刚好盖住裁剪框并居中
	 * */
	private void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0, so fitting waits for onLayout.
		if (d == null || getWidth() == 0) {
			return;
		}
		Rect f = frame();
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// The larger ratio makes both sides cover the frame: a 500x1000 image and a 250x250 frame
		// give max(0.5, 0.25) = 0.5, i.e. 250x500.
		float scale = Math.max((float) f.width() / w, (float) f.height() / h);
		matrix.setScale(scale, scale);
		// Centering in the view matches the frame, which ClipView.frame also centers within this
		// view's size.
		matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sets the starting spread for the pinch; each move compares against it.
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				// Ratio of the current spread to the previous one, applied around the midpoint of
				// the two fingers; a spread going from 100 to 120 scales by 1.2.
				float scale = distance / lastDistance;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				lastDistance = distance;
			} else {
				// getX() and getY() read pointer 0.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			// These are updated after a pinch as well, so a following one-finger move starts from
			// here.
			lastX = event.getX();
			lastY = event.getY();
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 裁剪框在本控件中的位置，没有ClipView时为整个控件
	 * */
	private Rect frame() {
		// The parent must be a ViewGroup; the first ClipView child found defines the frame.
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof ClipView) {
				return ((ClipView) parent.getChildAt(i)).frame(getWidth(), getHeight());
			}
		}
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * 裁剪出框中的图片
	 * */
	public Bitmap clip() {
		// Drawing the whole view captures the current matrix, then the frame is cut out in view
		// coordinates.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		Rect f = frame();
		return Bitmap.createBitmap(bitmap, f.left, f.top, f.width(), f.height());
	}
}
