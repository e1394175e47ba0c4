/*
 * Shows a horizontal row of small round ImageViews, one per item, and marks the current one by
 * giving it the blue circle background while every other dot gets the white one. initView must run
 * first, because it sets the count and creates the dots that changeCircleBg later recolours.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.R;

/** 
 * 代表条目总数的小圆圈布局 
 */
public class CircleIndicator extends LinearLayout {

	private Context	mContext;
	/** 总条目 **/
	private int  mCircleTotal = 0;
	
	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initParams();
	}
	/***
	 * 初始化布局参数
	 */
	private void initParams(){
		setOrientation(LinearLayout.HORIZONTAL);			//水平方向布局
	}
	
	/** 
	 * @param circleTotal          圆圈总数  
	 */ 
	public void initView(int circleTotal)
	{
		mCircleTotal = circleTotal;
		
		// A total of exactly 1 creates no dots, and changeCircleBg then returns at once; 0 or a
		// negative total also creates none, because the loop does not run.
		if(1 != mCircleTotal)
		{
			for (int i = 0; i < mCircleTotal; i++) 
			{
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setBackgroundResource(R.drawable.shape_white_circle);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The size_4 dimension, read in pixels, is the left margin that spaces the dots
				// apart.
				params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.size_4);
				imageView.setLayoutParams(params);
				addView(imageView, i);
			}
		}
	}
	/** 
	 * 改变圆圈背景 
	 * @param circleIndex    当前条目id 
	 */
	public void changeCircleBg(int circleIndex)
	{
		if(1 == mCircleTotal)
		{
			return;
		}
		// An index outside 0 to total-1 is ignored, and every dot keeps its current background.
		if(circleIndex < 0 || circleIndex >= mCircleTotal)
		{
			return;
		}
		
		// The loop runs over the actual children and casts each one to ImageView.
		int childCount = getChildCount();
		for(int i=0; i<childCount; i++)
		{
			ImageView mImageView = (ImageView)getChildAt(i);
			if(i == circleIndex)
				mImageView.setBackgroundResource(R.drawable.shape_blue_circle);
			else
				mImageView.setBackgroundResource(R.drawable.shape_white_circle);
		}
	}
}
