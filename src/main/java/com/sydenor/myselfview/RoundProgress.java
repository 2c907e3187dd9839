/*
 * Draws a circular progress ring with a large number and percent sign in the middle, a speed line
 * below it and a position string above it. The public setters only store a value and call
 * invalidate, so onDraw then calls drawView, which rebuilds paints and geometry from the view's
 * current size each time. setCurrentNumber turns a current/total pair into the arc angle, and
 * getCurrentNumber maps that angle back onto a total. getNetwork scales a byte count into a B/S,
 * KB/S, MB/S or G/S label.
 */
package com.sydenor.myselfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;

@SuppressLint("HandlerLeak")
public class RoundProgress extends View {
	private Context mContext = null;
	private Paint mPaint = null;
	private int mWidth, mHeight;
	private float big_radius, smal_radius, roundx, roundy;
	private float top, left, right, bottom, paint_width;
	private RectF mRectF = null;
	private int cyan;
	/**
	 * Angles are in degrees with -90 at twelve o'clock; sweepangle is measured from startangle.
	 */
	private float startangle = -90, sweepangle = 80;
	private Paint txtPaint = null;
	/**
	 * These texts are drawn under and over the percentage; the defaults show until setNetWorkSpeed
	 * or setFilePostion is called.
	 */
	private String networkspeed = "0B/S", txtposition = "0/0";
	private boolean debuge = true;
	private String tag = "FileUplod";
	/**
	 * This is drawn as the big number before the percent sign; it is the raw currenttime given to
	 * setCurrentNumber, not recomputed from the angle.
	 */
	private int currentprogress = 0;

	public RoundProgress(Context context) {
		super(context);
		mContext = context;
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawView(canvas);
	}

	public void setFilePostion(String txtString) {
		txtposition = txtString;
		invalidate();
	}

	// 绘制图形
	private void drawView(Canvas canvas) {
		// Geometry is recomputed on every draw from the current size, so a resize needs no extra
		// handling. For example, a 300x600 view gives big_radius 100 (300/3), stroke width 7
		// (300/40 in int math) and a ring centered at (150, 300).
		mWidth = getWidth();
		mHeight = getHeight();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setStrokeJoin(Paint.Join.ROUND);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		cyan = getResources().getColor(R.color.color_foucus);
		roundx = mWidth / 2;
		if (mWidth > mHeight) {
			big_radius = mHeight / 3;
			paint_width = mHeight / 40;
		} else {
			big_radius = mWidth / 3;
			paint_width = mWidth / 40;
		}
		roundy = mHeight / 2;
		smal_radius = big_radius * 4 / 5;
		left = roundx - big_radius;
		right = roundx + big_radius;
		top = roundy - big_radius;
		bottom = roundy + big_radius;
		mRectF = new RectF(left, top, right, bottom);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(paint_width);
		// The full gray circle is drawn first so that the cyan progress arc painted next lies on
		// top of it.
		canvas.drawArc(mRectF, startangle, 360, false, mPaint);
		mPaint.setColor(cyan);
		canvas.drawArc(mRectF, startangle, sweepangle, false, mPaint);
		mPaint.setStrokeWidth(1);
		// Text sizes scale with the radius: for big_radius 100 they are about 33, 12.5 and 10
		// pixels.
		float txtsize1 = big_radius / 3, txtsize2 = big_radius / 8, txtsize3 = big_radius / 10;
		txtPaint.setTextSize(txtsize1);
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		try {
			txtPaint.setColor(getResources().getColor(R.color.bg_percentage));
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.drawText(currentprogress + "", roundx, roundy + txtsize1 / 2,
				txtPaint);
		txtPaint.setTextSize(txtsize2);
		canvas.drawText("%", roundx + txtsize1, roundy, txtPaint);

		txtPaint.setTextSize(txtsize3);
		txtPaint.setTypeface(Typeface.DEFAULT);
		try {
			txtPaint.setColor(getResources().getColor(R.color.bg_networksp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.drawText(networkspeed, roundx, roundy + txtsize1 * 3 / 2,
				txtPaint);
		canvas.drawText(txtposition, roundx, roundy - big_radius / 3, txtPaint);

	}

	public void setNetWorkSpeed(int bytenumber) {
		networkspeed = getNetwork(bytenumber);
		invalidate();
	}

	private String getNetwork(int bytenumber) {
		String networkspeed = "";

		 // The argument is divided by 8 before scaling. Each lower tier's threshold is
		 // StaticData.maxsize divided by 1024 once more, and integer division truncates the shown
		 // value.
		 int networkspe=bytenumber/8;
		 if (debuge) {
		 Log.d(tag, "*****bytenumber="+bytenumber);

		}
		if (networkspe > StaticData.maxsize) {
			networkspe=networkspe/1024/1024/1024;
			networkspeed = networkspe + "G/S";
		} else if (networkspe > StaticData.maxsize / 1024) {
			networkspe=networkspe/1024/1024;
			networkspeed = networkspe + "MB/S";
		} else if (networkspe > StaticData.maxsize / 1024 / 1024) {
			networkspe=networkspe/1024;
			networkspeed = networkspe + "KB/S";
		} else {
			networkspeed = networkspe + "B/S";
		}
		return networkspeed;
	}

	public void setCurrentNumber(int currenttime, int totaltime) {
		currentprogress = currenttime;
		if (totaltime != 0) {
			// This is integer math: currenttime 25 of totaltime 100 gives 90 degrees, and 1 of 7
			// gives 51. A zero total draws an empty ring.
			sweepangle = 360 * currenttime / totaltime;
		} else {
			sweepangle = 0;
		}
		invalidate();
	}

	public int getCurrentNumber(int totaltime) {
		// Reverses setCurrentNumber through the stored angle, truncating the result. 90 degrees
		// with totaltime 100 returns 25; before any call, the initial 80 degrees gives 22.
		return (int) (sweepangle * totaltime / 360);
	}

}
