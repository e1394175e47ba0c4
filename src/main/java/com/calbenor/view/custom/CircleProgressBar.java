/*
 * Animates a ring-shaped percentage bar. setProgress stores a target and posts this Runnable to a
 * Handler; each run then raises the shown value by one, redraws, and posts itself again after 30
 * ms until the shown value reaches the target. onDraw paints a full grey ring, a white arc from 12
 * o'clock for the shown percent, and the percent text centred inside. The shown value only ever
 * rises, so a target lower than the shown value ends the animation and leaves the higher number on
 * screen.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.uitl.UtilComm;

/*******
 * @Description 圆环型进度条控件
 *******/
public class CircleProgressBar extends View implements Runnable {
	/** 进度条宽度 **/
	private int roundWidth;
	/** 进度条宽度 **/
	private static final int ROUND_WIDTH = 3;
	/** 进度文字大小 **/
	private int textSize;
	/** 文字大小 **/
	private static final int TEXT_SIZE = 14;

	/** 进度线画笔 **/
	private Paint mPaint;
	/** 百分比文字画笔 **/
	private Paint mTextPaint;
	/** 更新进度视图的消息句柄 */
	private Handler mHandler = new Handler();
	/** 临时保存进度数值 **/
	private int tempProgressValue = 0;
	/** 当前进度数值 **/
	private int progressValue = 0;

	/***
	 * @Description 布局控件构造方法 
	 */
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParams();
	}

	/**
	 * @Description 初始化进度条样式参数
	 * */
	private void initParams() {

		// The 3 and 14 constants go through dip2px to give the stroke width and text size.
		roundWidth = UtilComm.dip2px(getContext(), ROUND_WIDTH);
		textSize = UtilComm.dip2px(getContext(), TEXT_SIZE);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true); 
		mPaint.setStrokeWidth(roundWidth);

		mTextPaint = new Paint();
		mTextPaint.setTextSize(textSize);
		mTextPaint.setStrokeWidth(0);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centre = getWidth() / 2;
		// The radius keeps half the stroke plus a dip2px-scaled 4 inside the half width. The
		// vertical centre also uses the width, so the ring is centred for a square view.
		int radius = centre - roundWidth / 2 - UtilComm.dip2px(getContext(), 4);
		// 画灰色圆环背景
		mPaint.setColor(Color.GRAY);
		canvas.drawCircle(centre, centre, radius, mPaint);
		
		
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// 画白色进度环
		mPaint.setColor(Color.WHITE);
		// Integer arithmetic: 25 percent gives 25*360/100 = 90 degrees clockwise from 12 o'clock.
		canvas.drawArc(oval, -90, tempProgressValue * 360 / 100, false, mPaint);
		
		// 画当前百分比
		float textWidth = mTextPaint.measureText(tempProgressValue+"%");

		// The text is centred on its measured width, and its baseline sits 7 px below the centre.
		canvas.drawText(tempProgressValue+"%", centre - textWidth / 2, centre+7, mTextPaint);
	}

	/**
	 * @Description 设置当前进度百分比，进度逐步增长到该值
	 * */
	public void setProgress(int progress) {
		progressValue = progress;
		// Only the target changes here; the redraw steps happen in run on the Handler's thread.
		mHandler.post(this);
	}

	@Override
	public void run() {
		// Going from 0 to 50 takes 50 steps at 30 ms each, about 1.5 s.
		if(tempProgressValue < progressValue) {
			tempProgressValue ++;
			postInvalidate();
			mHandler.postDelayed(this, 30);
		}
	}
}
