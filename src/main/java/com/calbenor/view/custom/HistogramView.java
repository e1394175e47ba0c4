/*
 * Draws a bar chart on a white canvas: seven horizontal grid lines with an x label per point, and,
 * once setData has run, one bar per ChartInfo with its score above it plus a dashed base line.
 * setData stores the points, the vertical scale mMaxy and the base value, then schedules a redraw.
 * onDraw always paints the grid but paints bars only after data has been set. getViewWidth and
 * getViewHeight report the size this drawing needs.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.R;
import com.calbenor.model.ChartInfo;
import com.calbenor.uitl.UtilComm;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends View {
	// 布局参数
	private static final int MARGIN = 20;// 上下左右边内边距
	private static final int CELL_WIDTH = 60;// 坐标间距宽度
	private static final int CELL_HEIGHT = 30;// 坐标间距高度
	/**
	 * 210 px: the y of the bottom grid line and of every bar's foot; the seven grid lines sit at
	 * 210, 180, … 30.
	 */
	private static final int MAX_HEIGHT = CELL_HEIGHT * 7;

	/**
	 * Score that reaches the top grid line: a score equal to mMaxy gives y = 210 - 180 = 30.
	 */
	private float mMaxy;
	private int mCount;//柱的数量
	//屏幕宽度
	private int mWidth = 0;
	private List<ChartInfo> mPointList = new ArrayList<ChartInfo>();
	private Paint mPaint;
	private Paint mTextPaint;
	private Paint mBgPaint;
	/**
	 * Stays false until setData runs, so earlier draws show only the grid.
	 */
	private boolean drawData = false; //是否画图
	
	private Paint baseLinePaint;
	private Path baseLinePath;
	private PathEffect pe;
	private float mBaseValue = 0;
	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public HistogramView(Context context) {
		super(context);
		this.setBackgroundColor(getResources().getColor(R.color.white));
		initData();
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawTable(canvas);
		if (drawData) {// 如果数据准备好则画图
			drawHistogram(canvas);
		}
	}

	/**
	 * 画坐标系
	 */
	private void drawTable(Canvas canvas) {
		// 画水平线
		for (int i = 0; i <= 6; i++) {
			// Lines reach at least mWidth; when the bars need more room, they reach mCount * 60
			// instead.
			if(mWidth > mCount * CELL_WIDTH){
				canvas.drawLine(MARGIN, MAX_HEIGHT - CELL_HEIGHT * i,
						mWidth, MAX_HEIGHT - CELL_HEIGHT * i, mPaint);
			}else{
				canvas.drawLine(MARGIN, MAX_HEIGHT - CELL_HEIGHT * i,
				mCount * CELL_WIDTH, MAX_HEIGHT - CELL_HEIGHT * i, mPaint);
			}
		}

		mTextPaint.setColor(getResources().getColor(R.color.black));
		// 画坐标值
		for (int xValue = 0; xValue < mCount; xValue++) {
			int title = mPointList.get(xValue).title;
			// Titles 0-9 shift 10 px (CELL_WIDTH/6) into the cell and titles of 10 or more shift 5
			// px (CELL_WIDTH/12); negative titles are not drawn.
			if(title >= 0 && title < 10){
				canvas.drawText(title+"", xValue * CELL_WIDTH + CELL_WIDTH/6
						+ MARGIN, MAX_HEIGHT + 24, mTextPaint);
			}
			if(title >= 10){
				canvas.drawText(title+"", xValue * CELL_WIDTH + CELL_WIDTH/12
						+ MARGIN, MAX_HEIGHT + 24, mTextPaint);
			}
			
		}
	}

	/**
	 * 根据数据画柱图
	 */
	private void drawHistogram(Canvas canvas) {
		// 画基准线
		baseLinePath.reset();
		// 画虚线
		baseLinePath.moveTo(MARGIN, MAX_HEIGHT - mBaseValue* 180 /mMaxy);// 设定起始点
		// 线条终点
		if(mWidth > mCount * CELL_WIDTH){
			// The base line uses the same scale as the bars, so with base 50 and mMaxy 100 it sits
			// at y = 210 - 90 = 120.
			baseLinePath.lineTo(mWidth, MAX_HEIGHT - mBaseValue*180/mMaxy);
		}else{
			baseLinePath.lineTo(mCount*CELL_WIDTH, MAX_HEIGHT - mBaseValue*180/mMaxy);
		}
		// Gives the stroke-only base line its dashes.
		baseLinePaint.setPathEffect(pe);
		canvas.drawPath(baseLinePath, baseLinePaint);
		
		mTextPaint.setColor(getResources().getColor(R.color.grey_sub_item_text));
		// 画柱图
		for (int i = 0; i < mPointList.size(); i++) {
			// Bar i spans x from i*60+20 to i*60+50 and runs from its score height down to 210;
			// for example, i = 2 gives 140 to 170.
			Rect r = new Rect();

			r.top = (int) (MAX_HEIGHT - mPointList.get(i).score *180/ mMaxy);
			r.left = i * CELL_WIDTH + MARGIN ;
			r.bottom = MAX_HEIGHT;
			r.right = i * CELL_WIDTH + CELL_WIDTH/2 + MARGIN;
			canvas.drawRect(r, mBgPaint);
			// Like the titles, scores of 10 or more start 5 px further left than single-digit
			// scores, and negative scores get no label.
			if(mPointList.get(i).score >= 0 && mPointList.get(i).score < 10)
				canvas.drawText(mPointList.get(i).score + "", r.left + 10, r.top -2 , mTextPaint);
			if(mPointList.get(i).score >=10)
				canvas.drawText(mPointList.get(i).score + "", r.left + 5, r.top -2 , mTextPaint);
		}

	}

	/**
	 * 初始化画笔
	 */
	private void initData() {
		// Screen width minus UtilComm.dip2px(context, 75); this is the least width the grid and
		// base line span.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mWidth -= UtilComm.dip2px(getContext(), 75);
		
		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.orange_transparent));
		mBgPaint.setAntiAlias(true);
		
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.chart_line));
		mPaint.setAntiAlias(true);

		mTextPaint = new Paint();
		mTextPaint.setColor(getResources().getColor(R.color.black));
		mTextPaint.setTextSize(20);
		mTextPaint.setAntiAlias(true);
		
		baseLinePaint = new Paint();
		baseLinePath = new Path();
		baseLinePaint.setStyle(Paint.Style.STROKE);
		baseLinePaint.setColor(getResources().getColor(R.color.orange));
		baseLinePaint.setAntiAlias(true);
		baseLinePaint.setStrokeWidth(1);
		
		// Dashes alternate 8 px on with 8 px off, starting 1 px into the pattern.
		float []intervals = new float[]{8.0f,8.0f,8.0f,8.0f};
		pe = new DashPathEffect(intervals, 1);
	}

	/**
	 * 设置图的数据点
	 * 
	 * @param pointList
	 */
	public void setData(List<ChartInfo> pointList, float maxy, float baseVaule) {
		// If the base exceeds maxy, the scale becomes twice the base, which puts the base line
		// halfway up; for example, base 50 and maxy 40 give mMaxy 100.
		if(maxy<baseVaule){
			mMaxy = 2*baseVaule;
		}else{
			mMaxy = maxy;
		}
		mBaseValue = baseVaule;
		drawData = true;
		mCount = pointList.size();
		mPointList.clear();
		mPointList.addAll(pointList);
		// postInvalidate schedules a redraw and may be called from a non-UI thread.
		postInvalidate();
	}

	public int getViewWidth() {
		// The chart width is 24 px of padding plus 60 per bar, for example 1224 for 20 bars; the
		// larger of this and mWidth is returned.
		if (MARGIN + CELL_WIDTH * mCount + 4>mWidth){
			return MARGIN + CELL_WIDTH * mCount + 4;
		}
		return mWidth;
	}

	public int getViewHeight() {
		// 240 px: the extra 30 below the bottom line makes room for labels drawn at y 234.
		return MAX_HEIGHT + CELL_HEIGHT ;
	}
}
