/*
 * Counts elapsed recording seconds up to a maximum, 5400 by default, and draws them as a dial.
 * startTimer posts this Runnable; each run adds one second, redraws, and posts itself again after
 * 1000 ms while the timer is running, and when the count equals the maximum it sets the end flag
 * and calls the listener's timerEnd. onDraw draws a blue ring, a grey arc for the elapsed
 * fraction, the elapsed time as mm:ss, and a state label chosen from end and isRuning. stopTimer
 * jumps the count to the maximum, which makes the next draw show the finished state.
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

import com.calbenor.R;
import com.calbenor.uitl.UtilComm;

/*******
 * @Description 自定义倒计时控件
 *******/
public class CircleTimer extends View implements Runnable {
	/** 进度条宽度 **/
	private int roundWidth;
	/** 进度条宽度 **/
	private static final int ROUND_WIDTH = 16;
	/** 状态文字大小 **/
	private int textSize;
	/** 进度文字大小 **/
	private int numSize;
	/** 状态文字大小 **/
	private static final int TEXT_SIZE = 18;
	/**
	 * Size of the mm:ss digits before dip2px scaling; the state label uses TEXT_SIZE.
	 */
	private static final int NUM_SIZE = 50;
	/** 进度线画笔 **/
	private Paint mPaint;
	/** 状态文字画笔 **/
	private Paint mTextPaint;
	private Paint mNumPaint;
	/** 更新进度视图的消息句柄 */
	private Handler mHandler = new Handler();
	/** 临时保存进度数值 **/
	private int tempProgressValue = 0;
	/** 当前最大数值 **/
	private int mMaxValue = 5400;
	/** 计时器是否正在运行 **/
	private boolean isRuning = false;
	/**
	 * Once set, no method here clears it, so the label keeps the finished text from then on.
	 */
	private boolean end = false;
	String stateStr = "";
	private Context mContext;

	/***
	 * @Description 布局控件构造方法
	 */
	public CircleTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initParams();
	}

	/**
	 * @Description 初始化进度条样式参数
	 * */
	private void initParams() {
		roundWidth = UtilComm.dip2px(mContext, ROUND_WIDTH);
		textSize = UtilComm.dip2px(mContext, TEXT_SIZE);
		numSize = UtilComm.dip2px(mContext, NUM_SIZE);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(roundWidth);

		mNumPaint = new Paint();
		mNumPaint.setTextSize(numSize);
		mNumPaint.setStrokeWidth(0);
		mNumPaint.setColor(Color.BLACK);
		mNumPaint.setAntiAlias(true);
		mNumPaint.setTypeface(Typeface.DEFAULT);
		

		mTextPaint = new Paint();
		mTextPaint.setTextSize(textSize);
		mTextPaint.setStrokeWidth(0);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centre = getWidth() / 2;
		// The ring is inset by half the stroke so the whole stroke fits inside the view's width.
		int radius = centre - roundWidth / 2;
		// 画蓝色圆环背景
		mPaint.setColor(getResources().getColor(R.color.blue));
		canvas.drawCircle(centre, centre, radius, mPaint);

		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		// 画灰色进度环
		mPaint.setColor(Color.GRAY);
		// Guards the division: 2700 of 5400 seconds gives 2700*360/5400 = 180 degrees.
		if (mMaxValue != 0) {
			canvas.drawArc(oval, -90, tempProgressValue * 360 / mMaxValue,
					false, mPaint);
		}
		String text = getRestTime();
		float textWidth = mNumPaint.measureText(text);
		/** 画状态文字 **/
		float stateTextWidth = mTextPaint.measureText("录音结束");
		// The digits' baseline sits numSize/2 below the centre.
		canvas.drawText(text, centre - textWidth / 2, numSize / 2 + centre,
				mNumPaint);
		// Drawing sets the end flag too, so the label changes as soon as the count reaches the
		// maximum, even before run does.
		if (mMaxValue == tempProgressValue) {
			end = true;
			stateStr = "录音结束";
		}
		if (!end) {
			if (isRuning) {
				stateStr = "录音中";
			} else {
				stateStr = "准备录音";
			}
		}
		// The state label's baseline sits two text sizes below the digits' baseline.
		canvas.drawText(stateStr, centre - stateTextWidth / 2, (textSize * 2
				+ centre + numSize / 2), mTextPaint);

	}

	/****
	 * @Description 设置当前的最大值
	 */
	public void setMaxValue(int maxValuw) {
		mMaxValue = maxValuw;
		postInvalidate();
	}

	/****
	 * @Description 开启计时器
	 */
	public void startTimer() {
		// Once the count equals the maximum the timer cannot start again. Removing callbacks first
		// keeps repeated calls from running two chains of one-second steps.
		if (mMaxValue != tempProgressValue) {
			mHandler.removeCallbacks(this);
			isRuning = true;
			mHandler.post(this);
		}
	}

	/** 获取计时器的运行状态 **/
	public boolean getRunState() {
		return isRuning;
	}

	/****
	 * @Description 停止计时器
	 */
	public void stopTimer() {
		// 停止计时
		isRuning = false;
		// 已经用掉的时间
		tempProgressValue = mMaxValue;
		// Pending runs are removed afterwards, so stopping never calls timerEnd.
		postInvalidate();
		mHandler.removeCallbacks(this);
	}

	/****
	 * @Description 计时器已经用过的时间
	 */
	public void usedTime(int secondValue) {
		// The count is replaced only while it is at most the maximum; no redraw is requested here.
		if (tempProgressValue <= mMaxValue) {
			tempProgressValue = secondValue;
		}
	}
	@Override
	public void run() {
		// Nothing happens when the timer is stopped below the maximum. From 5399, one run steps to
		// 5400 and posts itself again, and the next run a second later takes the branch below and
		// notifies the listener.
		if (tempProgressValue < mMaxValue && isRuning) {
			tempProgressValue++;
			postInvalidate();
			mHandler.postDelayed(this, 1000);
		} else if (mMaxValue == tempProgressValue) {
			end = true;
			stateStr = "录音结束";
			if(mListener!=null){
				mListener.timerEnd();
				
			}
		}

	}

	public void setListener(CircleTimerListener mListener) {
		this.mListener = mListener;
	}

	private CircleTimerListener mListener;

	/**
	 * Callback that run invokes when the count equals the maximum.
	 */
	public interface CircleTimerListener {
		public void timerEnd();
	}

	/**
	 * Minutes are not wrapped at 60: 125 gives "02:05" and 5400 gives "90:00".
	 */
	private String getRestTime() {
		int min = tempProgressValue / 60;
		int sec = tempProgressValue % 60;
		String mm = "";
		if (min < 10) {
			mm = "0" + min;
		} else {
			mm = "" + min;
		}
		String ss = "";
		if (sec < 10) {
			ss = "0" + sec;
		} else {
			ss = "" + sec;
		}

		return mm + ":" + ss;

	}
}
