/*
 * Image view that strokes the Path held in its public path field on top of its image, as a
 * translucent white line with round caps and joins. It never consumes touches, so path is filled
 * and redraws are triggered from outside.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TrailView extends AppCompatImageView {
	public TrailView(Context context) {
		super(context);

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(trailWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public TrailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Path path = new Path();
	public Paint paint = new Paint();
	public int trailWidth = 20;

	public int getTrailWidth() {
		return trailWidth;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed, so they fall through to the views behind
		// it.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawPaint(paint);

		// Stroke settings are reapplied on every draw, so a trailWidth set later, or a view built
		// through the other constructors, still draws at the current width with alpha 100 of 255.
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.WHITE);
		this.paint.setAlpha(100);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(trailWidth);
		this.paint.setStrokeCap(Paint.Cap.ROUND);

		canvas.drawPath(path, this.paint);
	}

	/**
	 * The new width shows on the next draw; this setter does not invalidate.
	 */
	public void setTrailWidth(int trailWidth) {
		this.trailWidth = trailWidth;
	}
}
