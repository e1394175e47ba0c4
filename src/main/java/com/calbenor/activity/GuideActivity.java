/*
 * Shows three guide images in a swipeable ViewPager, each a GuideFragment held in mList and served
 * by FragmentAdapater, with a CircleIndicator whose highlighted dot follows the selected page.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.fragment.GuideFragment;
import com.calbenor.view.adapter.FragmentAdapater;
import com.calbenor.view.custom.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 功能页面引导页
 */
public class GuideActivity extends BaseActivity {
	
	private ViewPager mViewPage;
	private CircleIndicator mCircleIndicator;
	private List<Fragment> mList = new ArrayList<Fragment>();
	private FragmentAdapater mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.acticity_guide);
		initView();
		initData();
		setListener();
	}

	protected void getParam() {
		
	}

	protected void initView() {
		mViewPage = (ViewPager) findViewById(R.id.guide_vp);
		mCircleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
	}

	protected void initData() {
		// The order of mList is the page order; the first argument is 1 for the first two pages
		// and 2 for the last.
		mList.add(GuideFragment.getInstance(1, R.drawable.guide_page_1));
		mList.add(GuideFragment.getInstance(1, R.drawable.guide_page_2));
		mList.add(GuideFragment.getInstance(2, R.drawable.guide_page_3));
		mAdapter = new FragmentAdapater(getSupportFragmentManager(), mList);
		mViewPage.setAdapter(mAdapter);
		// The indicator gets one dot per page, three here, and starts with dot 0 lit to match the
		// first page.
		mCircleIndicator.initView(mList.size());
		mCircleIndicator.changeCircleBg(0);
		
	}

	protected void setListener() {
		// Only onPageSelected is handled, moving the highlighted dot to the new page index.
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mCircleIndicator.changeCircleBg(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

}
