package com.sydenor.myselfview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sydenor.facial.R;

/**
 * 圆环进度条：底环、进度弧（STROKE）或扇形（FILL）、中间的百分比
 */
public class RoundProgressBar extends View {
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRectF = new RectF();
	private int roundColor, roundProgressColor, textColor, style, max;
	private float roundWidth, textSize;
	private boolean textIsDisplayable;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public void setMax(int max) {
		this.max = max;
	}

	//只在UI线程调用
	public void setProgress(int progress) {
		// Clamped to [0, max], e.g. with max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Inset by half the stroke so the ring stays inside the view, e.g. 200x200 with width 10
		// gives 95.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(roundWidth);
		mPaint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// The max > 0 check avoids division by zero; 25 of 100 sweeps 90 degrees.
		float sweep = max > 0 ? 360f * progress / max : 0;
		mRectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(roundProgressColor);
		mPaint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		// -90 starts at twelve o'clock; FILL draws a pie through the centre.
		canvas.drawArc(mRectF, -90, sweep, style == FILL, mPaint);

		if (textIsDisplayable && style == STROKE) {
			// Integer division rounds down: 2 of 3 shows 66%.
			int percent = max > 0 ? progress * 100 / max : 0;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(textColor);
			mPaint.setTextSize(textSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Shifting by half of ascent plus descent centres the text vertically on cy.
			canvas.drawText(percent + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
