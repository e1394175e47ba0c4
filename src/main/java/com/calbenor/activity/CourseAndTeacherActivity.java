/*
 * Shows two swipeable pages, a course introduction and a teacher list, built for the "type" number
 * in the launching intent, under a header of two tabs that each have an underline. onCreate binds
 * views, reads the type, builds the pages and then wires listeners. The type must be read before
 * the pages are built because both fragments are created with it. Swiping and tapping a tab both
 * go through changeTitleLine, so the underline follows the visible page.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.fragment.CourseIntroductionFragment;
import com.calbenor.fragment.TeacherListFragment;
import com.calbenor.view.adapter.FragmentAdapater;

import java.util.ArrayList;
import java.util.List;

public class CourseAndTeacherActivity extends BaseActivity {

	private ImageView backIv;
	private ViewPager mviewPager;
	private View courseLineView,teacherLineView;
	private RelativeLayout courseLayout,teacherLayout;
	private FragmentAdapater mAdapter;
	private List<Fragment> mList;
	/**
	 * Passed to both fragments; a missing "type" extra reads as 0 through Bundle.getInt's default.
	 */
	private int mType = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_course_and_teacher_layout);
		
		initView();
		getParam();
		initData();
		setListener();
	}

    
	private void getParam() {
		mType = getIntent().getExtras().getInt("type");
	}

	
	private void initView() {
		backIv = (ImageView)findViewById(R.id.back_iv);
		mviewPager = (ViewPager)findViewById(R.id.vp);
		courseLineView = findViewById(R.id.course_line_view);
		teacherLineView = findViewById(R.id.teacher_line_view);
		courseLayout = (RelativeLayout) findViewById(R.id.course_layout);
		teacherLayout = (RelativeLayout) findViewById(R.id.teacher_layout);
	}


	private void initData() {
		// List order fixes the page indices: 0 is the course page and 1 the teacher page, the same
		// indices the tab clicks and changeTitleLine use.
		mList = new ArrayList<Fragment>();
		mList.add(CourseIntroductionFragment.getInstance(mType));
		mList.add(TeacherListFragment.getInstance(mType));
		 //适配器
		mAdapter = new FragmentAdapater(getSupportFragmentManager(), mList);
		mviewPager .setAdapter(mAdapter);
	}

	private void setListener() {
		 mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTitleLine(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		 courseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Set directly as well because ViewPager reports onPageSelected only when the
				 // page actually changes, so tapping the tab already shown still gets its
				 // underline.
				 changeTitleLine(0);
				 mviewPager.setCurrentItem(0);
			}
		 });
		 
		 teacherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTitleLine(1);
				mviewPager.setCurrentItem(1);
			}
		});
		 
		 backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Index 0 underlines the course tab, and every other index, here only 1, underlines the
	 * teacher tab; INVISIBLE rather than GONE keeps the hidden line's space so the tab layout does
	 * not shift.
	 */
	private void changeTitleLine(int position){
		if(position == 0){
			courseLineView.setVisibility(View.VISIBLE);
			teacherLineView.setVisibility(View.INVISIBLE);
		}else{
			courseLineView.setVisibility(View.INVISIBLE);
			teacherLineView.setVisibility(View.VISIBLE);
		}
	}
}
