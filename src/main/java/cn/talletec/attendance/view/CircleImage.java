/*
 * ImageView that draws its content clipped to the largest circle that fits its bounds, then an
 * optional ring. The ring's width and color come from the TImageView attributes, defaulting to 0
 * and white.
 */
package cn.talletec.attendance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.talletec.attendance.R;

/**
 * 圆形头像
 * */
public class CircleImage extends ImageView {
	private Path path = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.TImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.TImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Using the smaller half keeps the circle inside a non-square view; for example, 200x120
		// gives a radius of 60.
		float radius = Math.min(cx, cy);
		path.reset();
		path.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the clip to the image drawing, so the ring below is drawn
		// unclipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centered on its path, so taking half the width off the radius keeps
			// the whole ring inside the circle: radius 60 with width 4 draws at 58 and covers 56
			// to 60.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
