/*
 * Lists course categories built locally from three parallel array resources, and opens
 * CourseAndTeacherActivity with the chosen category's type. The list sits inside a pull-to-refresh
 * view. Since there is nothing to fetch, each pull only stamps the time and ends at once.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.CourseTypeInfo;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.CourseTypeAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CourseTypeLsitActivcity extends BaseActivity {
    
    private TitleBar        mTitleBar;
    private PullToRefreshListView mPullListView;
    private ListView          mListView;
    private CourseTypeAdapter mAdapter;
    /**
     * Replaced in initData; the adapter and the click handler read that replacement instance.
     */
    private List<CourseTypeInfo> mList = new ArrayList<CourseTypeInfo>();
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_list_layout);
		
		initView();
    	initData();
    	setListener();
	}
	
	private void initView(){
		
		 mListView = (ListView) findViewById(R.id.list_view);
		 mTitleBar = (TitleBar) findViewById(R.id.title_bar);
	     mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
	     // The adapter is set on the list held inside the pull-to-refresh wrapper.
	     mListView = mPullListView.getRefreshableView();
	     
	     mPullListView.setPullLoadEnabled(true); 
         mPullListView.setHasMoreData(true);
	}
	/**
	 * Completes both indicators, since either pull direction may be the active one.
	 */
	private void setLastUpdateTime(){
        
        String date = UtilDate.getCurrentTime("HH:mm:ss");
        mPullListView.setLastUpdatedLabel(date);
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
       
    }
	
	private void initData(){
		mTitleBar.setTitle("课程类别");
		mList = new ArrayList<CourseTypeInfo>();
		// The arrays are matched by index. The count comes from enNames, so chNames and the type
		// array must be at least as long or indexing throws.
		String[] chNames = getResources().getStringArray(R.array.course_ch_name);
		String[] enNames = getResources().getStringArray(R.array.course_en_name);
		int[] type = getResources().getIntArray(R.array.course_type_name);
		int size = enNames.length;
		for (int i = 0; i < size; i++) {
			CourseTypeInfo info = new CourseTypeInfo();
			info.enName = enNames[i];
			info.chName = chNames[i];
			info.type = type[i];
			// Finds the background drawable by name, e.g. type 3 gives "course_type_3";
			// getIdentifier returns 0 when there is no such drawable.
			info.bgSourceId = getResources().getIdentifier("course_type_"+type[i], "drawable", getPackageName());
			mList.add(info);
		}
		mAdapter = new CourseTypeAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
	}
	
    private void setListener() {
        
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Nothing to reload, so the pull just ends.
                setLastUpdateTime();  
               
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	setLastUpdateTime();
            }
        });
        
     
        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                finish();
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// No header is added, so the click position indexes mList directly.
				bundle.putInt("type", mList.get(position).type);
				intent.putExtras(bundle);
				intent.setClass(CourseTypeLsitActivcity.this, CourseAndTeacherActivity.class);
				startActivity(intent);
			}
		});
    }

}
