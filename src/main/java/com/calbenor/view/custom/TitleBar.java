/*
 * Title bar built from an inflated layout holding a title and optional left and right items, each
 * either text or an image. The setters fill in the title and show an item on demand, optionally
 * attaching a click listener. No method here hides an item once it has been shown.
 */
package com.calbenor.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;

//TitleBar使用方法：1先setTitle
//2设置左边setLeftTvItem或者setLeftIvItem
//3设置右边setRightTvItem或者setRightIvItem

public class TitleBar extends LinearLayout {

	private TextView itemLeftTv; // 左边textview
	private TextView itemRightTv;// 右边textview
	private TextView title;
	private ImageView imteLeftIv;// 左边imageview
	private ImageView itemRightIv;// 右边imageview
	/**
	 * Set before initView in both constructors because the inflation uses it.
	 */
	private Context mContext;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TitleBar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		// The layout is inflated with a null root and added as this bar's child; the item lookups
		// search that inflated tree.
		View view = LayoutInflater.from(mContext).inflate(R.layout.title_bar_layout, null);
		addView(view);
		itemLeftTv = (TextView) view.findViewById(R.id.item_left_tv);
		itemRightTv = (TextView) view.findViewById(R.id.item_right_tv);
		title = (TextView) view.findViewById(R.id.title_tv);
		imteLeftIv = (ImageView) view.findViewById(R.id.item_left_iv);
		itemRightIv = (ImageView) view.findViewById(R.id.item_right_iv);
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	/**
	 * 左边TV
	 * 
	 * @param listerner
	 */
	public void setLeftTvItem(String itemTextStr, OnClickListener listerner) {
		// The item is shown even when the text is null or empty, in which case it keeps its
		// current text; a null listener leaves any earlier listener in place.
		itemLeftTv.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(itemTextStr)) {
			itemLeftTv.setText(itemTextStr);
		}
		if (listerner != null) {
			itemLeftTv.setOnClickListener(listerner);
		}
	}

	/**
	 * 右边TV
	 * 
	 * @param listerner
	 */
	public void setRightTvItem(String itemTextStr, OnClickListener listerner) {
		// Follows the same rules as the left text item.
		itemRightTv.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(itemTextStr)) {
			itemRightTv.setText(itemTextStr);
		}
		if (listerner != null) {
			itemRightTv.setOnClickListener(listerner);
		}
	}

	/**
	 * 左边iv
	 * @param listerner
	 */
	public void setLeftIvItem(int resId, OnClickListener listerner) {
		// The resource id goes straight to setImageResource; a null listener leaves any earlier
		// listener in place.
		imteLeftIv.setVisibility(View.VISIBLE);
		imteLeftIv.setImageResource(resId);
		if (listerner != null) {
			imteLeftIv.setOnClickListener(listerner);
		}
	}

	/**
	 * 右边iv
	 * 
	 * @param listerner
	 */
	public void setRightIvItem(int resId, OnClickListener listerner) {
		// Follows the same rules as the left image item.
		itemRightIv.setVisibility(View.VISIBLE);
		itemRightIv.setImageResource(resId);
		if (listerner != null) {
			itemRightIv.setOnClickListener(listerner);
		}
	}
}
