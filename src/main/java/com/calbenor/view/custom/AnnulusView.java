/*
 * Draws a grey background ring with a coloured progress arc over it that starts at 12 o'clock and
 * sweeps progress over total of the full circle, plus an optional bitmap and the progress value as
 * text inside. setData stores the numbers, resolves the arc colour, scales the radius with dip2px
 * and requests a redraw. onDraw paints nothing until setData has set a positive radius.
 * getViewWidth and getViewHeight give the square size the ring needs, so a caller can size the
 * view to fit.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbenor.R;
import com.calbenor.uitl.UtilComm;

public class AnnulusView extends View {
	
	/**
	 * Stroke width of both rings, and also the margin and the unit used to place the image and
	 * text; scaled by dip2px in initData.
	 */
	private int mBaseWidth;
	private int mTextSize;
	private Paint mPaint;
	private Paint mBgPaint;
	private Paint mImagePaint;
	private Paint mTextPaint;
	
	private float mTotal;
	private float mProgress;
	private int mColorId;
	private int mImageId;
	private int mRadius;

	public AnnulusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	public AnnulusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}
	
	public AnnulusView(Context context) {
		super(context);
		// Only the single-argument constructor sets a white background; the XML constructors leave
		// the background to attributes.
		setBackgroundColor(getResources().getColor(R.color.white));
		initData();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// mRadius stays 0 until setData runs, so nothing is drawn before then.
		if(mRadius > 0) {
			drawAnnulus(canvas);
		}
	}

	private void drawAnnulus(Canvas canvas) {
		// draw bg
		canvas.drawCircle(mRadius+mBaseWidth, mRadius+mBaseWidth, mRadius, mBgPaint);
		
		// draw annulus
		RectF oval = new RectF();
		// The oval's bounds match the background circle: with mBaseWidth 10 and mRadius 50 it
		// spans 10 to 110, centred at 60 like the circle.
		oval.top = mBaseWidth;
		oval.left = mBaseWidth;
		oval.bottom = mRadius*2+mBaseWidth;
		oval.right = mRadius*2+mBaseWidth;
		// A zero total would divide by zero, so no arc is drawn then; progress 3 of total 12
		// sweeps 90 degrees clockwise from -90, which is 12 o'clock.
		if(mTotal > 0) {
			canvas.drawArc(oval, -90, 360*mProgress/mTotal, false, mPaint);
		}
		
		
		// draw image
		if(mImageId != 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mImageId);
			// The scaled height is used only to lower the text baseline below the image.
			int height = UtilComm.dip2px(getContext(), bitmap.getHeight());
			// The bitmap's top-left corner sits at (mRadius - mBaseWidth/2, mBaseWidth*2), and the
			// text that follows prints mProgress as a float string, such as 3.0.
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mImageId), mRadius-mBaseWidth/2, mBaseWidth*2, mImagePaint);
			
			//draw text
			canvas.drawText(mProgress+"", mRadius-mBaseWidth/3, mBaseWidth*5+height/4, mTextPaint);
		}
	}
	
	/**
	 * Both stroke paints share the mBaseWidth width; the arc paint gets its colour only in
	 * setData.
	 */
	private void initData() {
		mBaseWidth = UtilComm.dip2px(getContext(), 10);
		mTextSize = UtilComm.dip2px(getContext(), 20);
		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.grey1));
		mBgPaint.setAntiAlias(true);
		mBgPaint.setStrokeWidth(mBaseWidth);
		mBgPaint.setStyle(Paint.Style.STROKE);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mBaseWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		
		mImagePaint = new Paint();
		mImagePaint.setAntiAlias(true);
		
		mTextPaint = new Paint();
		mTextPaint.setColor(getResources().getColor(R.color.black));
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
	}
	
	public void setData(float totalNum, float processNum, int imageId, int radius, int colorId) {
		mTotal = totalNum;
		mProgress = processNum;
		mImageId = imageId;
		mColorId = colorId;
		// colorId is a colour resource id and is resolved to a colour value here.
		mPaint.setColor(getResources().getColor(mColorId));
		// The radius goes through dip2px, like the stroke width.
		mRadius = UtilComm.dip2px(getContext(), radius);
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}
	
	public int getViewWidth() {
		// With radius 50 and stroke width 10 this gives 120: the diameter plus one stroke width on
		// each side.
		return (mRadius+mBaseWidth)*2;
	}
	
	public int getViewHeight() {
		return (mRadius+mBaseWidth)*2;
	}

}
