/*
 * Overlay for the crop screen that draws a translucent black mask around a centered frame, plus a
 * colored border on the frame's inner edges. The frame size comes from the clip_view_width and
 * clip_view_height attributes, defaults to 250dp and is capped to the view size. ClipImageView
 * calls frame with its own size to find what to crop.
 */
package cn.talletec.attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.talletec.attendance.R;

/**
 * 头像裁剪框：中间的裁剪区域带边框，四周半透明遮罩
 * */
public class ClipView extends View {
	private int clipWidth;
	private int clipHeight;
	private int lineColor;
	// 上下边框的高度，左右边框的宽度
	private int lineHeight = 2;
	private int lineWidth = 2;
	private Paint paint = new Paint();

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 250dp in pixels, e.g. density 2 gives 500.
		int size = (int) (250 * getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipView);
		clipWidth = a.getDimensionPixelSize(R.styleable.ClipView_clip_view_width, size);
		clipHeight = a.getDimensionPixelSize(R.styleable.ClipView_clip_view_height, size);
		lineColor = a.getColor(R.styleable.ClipView_clip_view_color, Color.WHITE);
		a.recycle();
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
		invalidate();
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		invalidate();
	}

	/**
	 * 宽width高height的区域中居中的裁剪框
	 * */
	Rect frame(int width, int height) {
		// Capped so the frame fits: a 500-pixel frame in a 400-wide view becomes 400 wide at left
		// 0.
		int w = Math.min(clipWidth, width);
		int h = Math.min(clipHeight, height);
		int left = (width - w) / 2;
		// Example: height 800 with h 500 gives top 150 and bottom 650.
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Rect f = frame(width, height);
		// Alpha 0x99 is 153 of 255, about 60% opaque black.
		paint.setColor(0x99000000);
		// Four rectangles cover above, below, left and right of the frame without overlapping.
		canvas.drawRect(0, 0, width, f.top, paint);
		canvas.drawRect(0, f.bottom, width, height, paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, width, f.bottom, paint);
		paint.setColor(lineColor);
		// Borders are drawn inside the frame: lineHeight thick on the top and bottom, lineWidth
		// thick on the sides.
		canvas.drawRect(f.left, f.top, f.right, f.top + lineHeight, paint);
		canvas.drawRect(f.left, f.bottom - lineHeight, f.right, f.bottom, paint);
		canvas.drawRect(f.left, f.top, f.left + lineWidth, f.bottom, paint);
		canvas.drawRect(f.right - lineWidth, f.top, f.right, f.bottom, paint);
	}
}
