/*
 * Draws a score line chart over a striped table. Each ChartInfo passed to setData becomes a point,
 * CELL_WIDTH px apart starting at MARGIN, with its score scaled so maxY lands CELL_HEIGHT px below
 * the top and zero lands on the MAX_HEIGHT baseline. onDraw always draws alternating white and
 * light grey bands, a grey baseline and the title labels. After setData it also draws an orange
 * line with a translucent fill under it and a dot on each point. getViewWidth and getViewHeight
 * give the size needed to show every point, and setData itself does not request a redraw.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.R;
import com.calbenor.model.ChartInfo;
import com.calbenor.uitl.UtilComm;

import java.util.ArrayList;
import java.util.List;

public class CourseChartView extends View {
	
	private List<ChartInfo> mPointList = new ArrayList<ChartInfo>(); // 点
	private Path mPath = new Path(); // 线path
	private Path mBgPath = new Path(); // 区域path
	private boolean drawData = false; // 是否可以绘图
	private int mWidth = 0; // 可用宽度（屏幕宽度减去边距）
	private int mCount; // 点的个数
	
	/**
	 * Score that maps to the top of the plot area; a value of 0 or less skips the line and the
	 * dots.
	 */
	private float mMaxy; // 最高分数
	/**
	 * Last point of the first half, where the second half's line starts when there are more than
	 * 60 points.
	 */
	private float x,y; // 点
	
	private Paint mPointPaint;
	private Paint mLinePaint;
	private Paint mBgPaint;
	private Paint mTableBgPaint;
	private Paint mTextPaint;
	
	private static final int CELL_WIDTH = 60; // 单元格宽
	private static final int CELL_HEIGHT = 30; // 单元格高
	private static final int MARGIN = 10; //边距
	private static final int MAX_HEIGHT = 180; // 最大高度
	

	public CourseChartView(Context context) {
		super(context);
		setBackgroundColor(this.getResources().getColor(R.color.white));
		initData();
	}

	public CourseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public CourseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawTable(canvas);
		if(drawData) {
			drawLineAndBg(canvas);
			drawHighestPoint(canvas);
		}
	}
	
	private void drawTable(Canvas canvas) {
		// Seven bands, each a line with stroke CELL_HEIGHT centred at MAX_HEIGHT - i*30 - 15: i=0
		// covers 150 to 180, i=5 covers 0 to 30, and i=6 lies above y=0.
		for(int i=0; i<=6; i++) {
			if(i%2 == 0) {
				mTableBgPaint.setColor(getResources().getColor(R.color.white));
			}
			else {
				mTableBgPaint.setColor(getResources().getColor(R.color.light_grey));
			}
			mTableBgPaint.setStrokeWidth(CELL_HEIGHT);
			// Bands span the whole available width when all points fit; otherwise they end at the
			// last point's x.
			if(mWidth > mCount*CELL_WIDTH) {
				canvas.drawLine(MARGIN, MAX_HEIGHT-i*CELL_HEIGHT-CELL_HEIGHT/2, mWidth+MARGIN, MAX_HEIGHT-i*CELL_HEIGHT-CELL_HEIGHT/2, mTableBgPaint);
				// The baseline is a 2 px grey line at MAX_HEIGHT; the band width is set back at
				// the top of the next pass.
				if(i==0) {
					mTableBgPaint.setStrokeWidth(2);
					mTableBgPaint.setColor(getResources().getColor(R.color.grey1));
					canvas.drawLine(MARGIN, MAX_HEIGHT-i*CELL_HEIGHT, mWidth+MARGIN, MAX_HEIGHT-i*CELL_HEIGHT, mTableBgPaint);
				}
			}
			else {
				canvas.drawLine(MARGIN, MAX_HEIGHT-i*CELL_HEIGHT-CELL_HEIGHT/2, (mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT-i*CELL_HEIGHT-CELL_HEIGHT/2, mTableBgPaint);
				if(i==0) {
					mTableBgPaint.setStrokeWidth(2);
					mTableBgPaint.setColor(getResources().getColor(R.color.grey1));
					canvas.drawLine(MARGIN, MAX_HEIGHT-i*CELL_HEIGHT, (mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT-i*CELL_HEIGHT, mTableBgPaint);
				}
				
			}
		}
		
		for(int i=0; i<mCount; i++) {
			int title = mPointList.get(i).title;
			// Single-digit titles shift right by MARGIN/2 so they sit near the point's x; larger
			// titles start at the cell edge, and negative titles are not drawn.
			if (title >= 0 && title < 10) {
				canvas.drawText(title+"", CELL_WIDTH*i + MARGIN/2, MAX_HEIGHT+24, mTextPaint);
			}
			if (title >= 10) {
				canvas.drawText(title+"", CELL_WIDTH*i, MAX_HEIGHT+24, mTextPaint);
			}
		}
	}
	
	private void drawHighestPoint(Canvas canvas) {
		if(mMaxy <= 0) {
			return;
		}
		for(int i=0; i<mCount; i++) {
			// With maxY 100, a score of 50 maps to 180 - 50*150/100 = 105.
			float doubley = MAX_HEIGHT-mPointList.get(i).score*(MAX_HEIGHT-CELL_HEIGHT)/mMaxy;
			// A radius-4 orange circle under a radius-3 white one draws each point as a ring.
			canvas.drawCircle(i*CELL_WIDTH+MARGIN, doubley, 4, mLinePaint);
			canvas.drawCircle(i*CELL_WIDTH+MARGIN, doubley, 3, mPointPaint);
		}
	}
	
	private void drawLineAndBg(Canvas canvas) {
		// Both paths are reset only when there is at least one point.
		if(mCount < 1) {
			return;
		}
		mBgPath.reset();
		mPath.reset();
		mBgPath.moveTo(MARGIN, MAX_HEIGHT);
		mPath.moveTo(MARGIN, MAX_HEIGHT);
		if(mMaxy <= 0) {
			return;
		}
		// Up to 60 points are drawn as one path each for the line and the fill.
		if(mCount <= 60) {
			// draw higest line
			for(int i=0; i<mCount; i++) {
				float doubley = MAX_HEIGHT-mPointList.get(i).score*(MAX_HEIGHT-CELL_HEIGHT)/mMaxy;
				mPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
				mBgPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
			}
			// The line drops back to the baseline at the last point, and closing the fill path
			// returns it to the start, filling the area under the curve.
			mPath.lineTo((mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.lineTo((mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.close();
			canvas.drawPath(mPath, mLinePaint);
			canvas.drawPath(mBgPath, mBgPaint);
		}
		// 当前课程的个数大于60时分两部分绘制
		else {
			mBgPath.moveTo(MARGIN, MAX_HEIGHT);
			mPath.moveTo(MARGIN, MAX_HEIGHT);
			// draw higest line
			for(int i=0; i<mCount/2; i++) {
				float doubley = MAX_HEIGHT-mPointList.get(i).score*(MAX_HEIGHT-CELL_HEIGHT)/mMaxy;
				mPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
				mBgPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
				x = i*CELL_WIDTH+MARGIN;
				y = doubley;
			}
			// Only the fill path drops to the baseline here; the line stays open at the last
			// first-half point.
			mBgPath.lineTo((mCount/2-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.close();
			canvas.drawPath(mPath, mLinePaint);
			canvas.drawPath(mBgPath, mBgPaint);
			
			// draw higest line
			mBgPath.reset();
			mPath.reset();
			// The second line starts 10 px to the right of that last point, at its height.
			mPath.offset(x+10, y);
			mPath.moveTo(x+10, y);
			mBgPath.offset((mCount/2-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.moveTo((mCount/2-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			// Starting at mCount/2-1 makes the second half begin on the last point of the first
			// half; for 61 points it covers 29 to 60.
			for(int i=mCount/2-1; i<mCount; i++) {
				float doubley = MAX_HEIGHT-mPointList.get(i).score*(MAX_HEIGHT-CELL_HEIGHT)/mMaxy;
				mPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
				mBgPath.lineTo(i*CELL_WIDTH+MARGIN, doubley);
			}
			mPath.lineTo((mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.lineTo((mCount-1)*CELL_WIDTH+MARGIN, MAX_HEIGHT);
			mBgPath.close();
			canvas.drawPath(mPath, mLinePaint);
			canvas.drawPath(mBgPath, mBgPaint);
		}
	}
	
	private void initData() {
		mWidth = getResources().getDisplayMetrics().widthPixels;
		// The available width is the screen width less a dip2px-scaled 75.
		mWidth = mWidth -UtilComm.dip2px(getContext(), 75);
		mPointPaint = new Paint();
		mPointPaint.setColor(getResources().getColor(R.color.white));
		mPointPaint.setAntiAlias(true);
		mPointPaint.setStrokeWidth(4);
		
		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.orange));
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setStyle(Paint.Style.STROKE);
		
		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.orange_transparent));
		mBgPaint.setAntiAlias(true);
		
		mTableBgPaint = new Paint();
		mTableBgPaint.setColor(getResources().getColor(R.color.cyan));
		mTableBgPaint.setStrokeWidth(CELL_HEIGHT);
		mTableBgPaint.setAntiAlias(true);
		
		
		mTextPaint = new Paint();
		mTextPaint.setColor(getResources().getColor(R.color.black));
		// The label size is 20 raw pixels and is not scaled.
		mTextPaint.setTextSize(20);
		mTextPaint.setAntiAlias(true);
	}
	
	/**
	 * The elements are copied into this view's own list, so later adds or removes on the caller's
	 * list do not change the chart; the caller must invalidate for the data to show.
	 */
	public void setData(List<ChartInfo> pointList, float maxY) {
		mMaxy = maxY;
		drawData = true;
		mCount = pointList.size();
		mPointList.clear();
		mPointList.addAll(pointList);
	}
	
	public int getViewWidth() {
		// For 10 points: 9*60 + 20 + 4 = 564, and the larger of that and mWidth is returned.
		if((mCount-1)*CELL_WIDTH+MARGIN*2+4 < mWidth) {
			return mWidth;
		}
		return (mCount-1)*CELL_WIDTH+MARGIN*2+4;
	}
	
	public int getViewHeight() {
		// 210 px: the plot area plus the 30 px strip below it for the title labels drawn at
		// MAX_HEIGHT+24.
		return MAX_HEIGHT+CELL_HEIGHT;
	}

}
