/*
 * Draws a line chart with a shaded area beneath it on a white canvas: a grid with a vertical line
 * and an x label at each point, the polyline through the scores, a dashed base line, and a circle
 * marker on each point. setData stores the points, the vertical scale mMaxy and the base value.
 * onDraw draws the grid first and then, once data is set, the filled line, the base line and the
 * markers, so the markers lie on top. A score maps to y = 180 - score*150/mMaxy, so a score equal
 * to mMaxy lands at y 30.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.R;
import com.calbenor.model.ChartInfo;
import com.calbenor.uitl.UtilComm;

import java.util.ArrayList;
import java.util.List;

public class PointChartView extends View {
	// 布局参数
	private static final int MARGIN = 10;// 上下左右边内边距
	private static final int CELL_WIDTH = 60;// 坐标间距宽度
	private static final int CELL_HEIGHT = 30;// 坐标间距高度
	/**
	 * 180 px; the grid lines sit at 180, 150, … 0, so the top line lies on the view's top edge.
	 */
	private static final int MAX_HEIGHT = CELL_HEIGHT * 6;

	private float mMaxy;
	//屏幕宽度
	private int mWidth = 0;
	private int mCount;//折线点的数量
	private List<ChartInfo> mPointList = new ArrayList<ChartInfo>();
	private Paint mLinePaint;
	private Paint mPointPaint;
	private Paint mTableBgPaint;
	private Paint mTextPaint;
	private Paint mBgPaint;

	private Path mPath = new Path();// 记录绘制路径
	private Path mBgPath = new Path();// 记录路径阴影部分
	/**
	 * False until setData runs; before that only the grid is drawn.
	 */
	private boolean drawData = false; //是否画线
	
	private Paint baseLinePaint;
	private Path baseLinePath;
	private PathEffect pe;
	private float mBaseValue = 0;
	/**
	 * When there are more than 60 points, these hold the last point of the first half, where the
	 * second half's line restarts.
	 */
	private float x;
	private float y;

	public PointChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public PointChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public PointChartView(Context context) {
		super(context);
		this.setBackgroundColor(getResources().getColor(R.color.white));
		initData();
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawTable(canvas);
		if (drawData) {// 如果数据准备好则画图
			drawLineAndBg(canvas);
			drawHighestPoint(canvas);
		}
	}

	/**
	 * 画坐标系
	 */
	private void drawTable(Canvas canvas) {
		// 画水平线
		for (int i = 0; i <= 6; i++) {
			// Lines span mWidth + 10 when that is wider than the points need; otherwise they end
			// at the last point's x.
			if(mWidth > mCount * CELL_WIDTH){
				canvas.drawLine(MARGIN, MAX_HEIGHT - CELL_HEIGHT * i, mWidth
						+ MARGIN, MAX_HEIGHT - CELL_HEIGHT * i, mTableBgPaint);
			}else{
				canvas.drawLine(MARGIN, MAX_HEIGHT - CELL_HEIGHT * i, CELL_WIDTH
						* (mCount - 1) + MARGIN, MAX_HEIGHT - CELL_HEIGHT * i, mTableBgPaint);
			}
		}
		// 画竖直线
		for (int i = 0; i < mCount; i++) {
			// Point i sits on the vertical line at x = i*60+10, spanning the full 0-180 height.
			canvas.drawLine(i * CELL_WIDTH + MARGIN, 0, i * CELL_WIDTH + MARGIN,
					MAX_HEIGHT, mTableBgPaint);
			
			// 画x坐标值
			int title = mPointList.get(i).title;
			// Titles 0-9 start at i*60+5 and titles of 10 or more start at i*60; negative titles
			// are not drawn.
			if(title >= 0 && title < 10){
				canvas.drawText(title+"", i * CELL_WIDTH + MARGIN/2, MAX_HEIGHT + 24,
						mTextPaint);
			}
			if(title >= 10){
				canvas.drawText(title+"", i * CELL_WIDTH, MAX_HEIGHT + 24,
						mTextPaint);
			}
		}
	}

	/**
	 * 画基准线和数据点
	 */
	private void drawHighestPoint(Canvas canvas) {
		// 画基准线
		baseLinePath.reset();
		// 画虚线
		baseLinePath.moveTo(MARGIN, MAX_HEIGHT - mBaseValue * 150 /mMaxy);// 设定起始点
		// 线条终点
		if(mWidth > mCount * CELL_WIDTH){
			// The base line uses the same 150 px scale as the points, so with base 50 and mMaxy
			// 100 it sits at y = 180 - 75 = 105.
			baseLinePath.lineTo(mWidth, MAX_HEIGHT - mBaseValue*150/mMaxy);
		}else{
			baseLinePath.lineTo(MARGIN + CELL_WIDTH * (mCount-1), MAX_HEIGHT - mBaseValue*150/mMaxy);
		}
		baseLinePaint.setPathEffect(pe);
		canvas.drawPath(baseLinePath, baseLinePaint);
		
		
		// 画数据点
		for (int i = 0; i < mCount; i++) {
			// Each marker is a ring of radius 4 stroked in the line colour, with a white filled
			// disc of radius 3 drawn over its centre.
			float y = MAX_HEIGHT - mPointList.get(i).score *150/ mMaxy;
			// 画外层
			canvas.drawCircle(i * CELL_WIDTH + MARGIN, y, 4, mLinePaint);
			canvas.drawCircle(i * CELL_WIDTH + MARGIN, y, 3, mPointPaint);
		}
	}

	/**
	 * 根据数据画折线
	 */
	private void drawLineAndBg(Canvas canvas) {
		// With fewer than two points, no line or shading is drawn.
		if (mCount > 1) {
			mBgPath.reset();
			mPath.reset();
			// Both paths start at the bottom-left, so the shading rises from the baseline to the
			// first point.
			mBgPath.moveTo(MARGIN, MAX_HEIGHT);
			mPath.moveTo(MARGIN, MAX_HEIGHT);
			// Up to 60 points, the whole line is built and drawn in a single pass.
			if(mCount <= 60){
				for (int i = 0; i < mCount; i++) {
					float y = MAX_HEIGHT - mPointList.get(i).score *150/ mMaxy;
					mPath.lineTo(i * CELL_WIDTH + MARGIN, y);
					mBgPath.lineTo(i * CELL_WIDTH + MARGIN, y);
					 
				}

				// Both paths drop to the baseline under the last point; closing mBgPath back to
				// the start gives the filled area, while the stroked mPath also shows the two
				// vertical edges.
				mPath.lineTo(CELL_WIDTH * (mCount - 1) + MARGIN, MAX_HEIGHT);
				mBgPath.lineTo(CELL_WIDTH * (mCount - 1) + MARGIN, MAX_HEIGHT);
				mBgPath.close();
				canvas.drawPath(mPath, mLinePaint);
				canvas.drawPath(mBgPath, mBgPaint);			
			}else{
				// Above 60 points, the chart is drawn in two passes; for example, with mCount 100
				// the first loop covers indices 0-49 and the second covers 49-99.
				mBgPath.moveTo(MARGIN, MAX_HEIGHT);
				mPath.moveTo(MARGIN, MAX_HEIGHT);				
				for (int i = 0; i < mCount /2; i++) {
					float y = MAX_HEIGHT - mPointList.get(i).score *150/ mMaxy;
					mPath.lineTo(i * CELL_WIDTH + MARGIN, y);
					mBgPath.lineTo(i * CELL_WIDTH + MARGIN, y);
					x = i * CELL_WIDTH + MARGIN;
					this.y = y;
				}
				// The first shaded piece drops to the baseline at x = (mCount/2)*60+10, one cell
				// past the last first-half point.
				mBgPath.lineTo(mCount/2 * CELL_WIDTH + MARGIN, MAX_HEIGHT);
				canvas.drawPath(mPath, mLinePaint);
				canvas.drawPath(mBgPath, mBgPaint);
				// The paths are cleared so the second half is built and drawn as separate paths.
				mBgPath.reset();
				mPath.reset();
				mPath.offset(x + MARGIN, y);
				mPath.moveTo(x + MARGIN, y);
				mBgPath.offset(mCount/2 * CELL_WIDTH + MARGIN, MAX_HEIGHT);
				mBgPath.moveTo(mCount/2 * CELL_WIDTH + MARGIN, MAX_HEIGHT);
				// Starting at mCount/2 - 1 repeats the first half's last point, so the two halves
				// join.
				for (int i = mCount/2 - 1; i < mCount; i++) {
					float y = MAX_HEIGHT - mPointList.get(i).score *150/ mMaxy;
					mPath.lineTo(i * CELL_WIDTH + MARGIN, y);
					mBgPath.lineTo(i * CELL_WIDTH + MARGIN, y);
				}

				mPath.lineTo(CELL_WIDTH * (mCount - 1) + MARGIN, MAX_HEIGHT);
				mBgPath.lineTo(CELL_WIDTH * (mCount - 1) + MARGIN, MAX_HEIGHT);
				mBgPath.close();
				canvas.drawPath(mPath, mLinePaint);
				canvas.drawPath(mBgPath, mBgPaint);
			}

		}
	}

	/**
	 * 初始化画笔
	 */
	private void initData() {
		// Screen width minus UtilComm.dip2px(context, 75); this is the least width the grid spans.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mWidth -= UtilComm.dip2px(getContext(), 75);
		
		mPointPaint = new Paint();
		mPointPaint.setColor(getResources().getColor(R.color.white));
		mPointPaint.setAntiAlias(true);
		mPointPaint.setStrokeWidth(4);

		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.blue));
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(2);
		// The stroke style keeps the line path unfilled and also makes the outer marker circle a
		// ring.
		mLinePaint.setStyle(Paint.Style.STROKE);

		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.blue_transparent));
		mBgPaint.setAntiAlias(true);

		mTableBgPaint = new Paint();
		mTableBgPaint.setColor(getResources().getColor(R.color.chart_line));
		mTableBgPaint.setStrokeWidth(1);
		mTableBgPaint.setAntiAlias(true);

		mTextPaint = new Paint();
		mTextPaint.setColor(getResources().getColor(R.color.black));
		mTextPaint.setTextSize(20);
		mTextPaint.setAntiAlias(true);
		
		baseLinePaint = new Paint();
		baseLinePath = new Path();
		baseLinePaint.setStyle(Paint.Style.STROKE);
		baseLinePaint.setColor(getResources().getColor(R.color.blue));
		baseLinePaint.setAntiAlias(true);
		baseLinePaint.setStrokeWidth(1);
		
		float []intervals = new float[]{8.0f,8.0f,8.0f,8.0f};
		// Dashes alternate 8 px on with 8 px off, starting 1 px into the pattern.
		pe = new DashPathEffect(intervals, 1);

	}

	/**
	 * 设置图的数据点
	 */
	public void setData(List<ChartInfo> pointList, float maxy, float baseVaule) {
		// If the base exceeds maxy, the scale becomes twice the base, which puts the base line
		// halfway up the scale; for example, base 50 and maxy 40 give mMaxy 100.
		if(maxy<baseVaule){
			mMaxy = 2*baseVaule;
		}else{
			mMaxy = maxy;
		}
		mBaseValue = baseVaule;
		drawData = true;
		mCount = pointList.size();
		mPointList.clear();
		// This only stores the data; it appears the next time the view is drawn.
		mPointList.addAll(pointList);
	}

	public int getViewWidth() {
		// The chart width runs from the first to the last point plus 24 px, for example 1764 for
		// 30 points; the larger of this and mWidth is returned.
		if (CELL_WIDTH * (mCount - 1) + 24 > mWidth)
			return CELL_WIDTH * (mCount - 1) + 24;
		return mWidth;
	}

	public int getViewHeight() {
		// 210 px: the 30 px below the bottom line make room for labels drawn at y 204.
		return MAX_HEIGHT + MARGIN * 3;
	}
}
