/*
 * Lists the user's trial classes in a pull-to-refresh list and reloads them on demand. initData
 * attaches an adapter over mList and starts a refresh; the refresh listener from setListener calls
 * getData for both pull directions, and each reply replaces the whole list. A broadcast with
 * action com.add.experienceClass, registered in onCreate and unregistered in onDestroy, starts the
 * same refresh. A text link opens the course type list.
 */
package com.calbenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.ExperienceClassInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.ExperienceClassAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：我的体验课
 *
 */
public class ExperienceClassActivcity extends BaseActivity{
	private ListView mListView;
	private RelativeLayout noDataLayout;
	private PullToRefreshListView mPullListView;
	private TitleBar mTitleBar;
	private TextView experienceClassTv;
	private ExperienceClassAdapter mAdapter;
	/**
	 * Handed to the adapter; replies clear and refill this list in place and then notify the
	 * adapter.
	 */
	private List<ExperienceClassInfo> mList = new ArrayList<ExperienceClassInfo>();
	/**
	 * Id of the latest request, -1 before the first one; onDestroy cancels by it.
	 */
	private int taskId = -1;
	private UpdateBr mUpdateBr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience_class_layout);
		
		initView();
		initData();
		setListener();
		mUpdateBr = new UpdateBr();
		IntentFilter filter = new IntentFilter("com.add.experienceClass");
		registerReceiver(mUpdateBr, filter);
	}
 
	/**
	 * 介绍：初始化页面布局
	 */
	private void initView(){
		noDataLayout = (RelativeLayout)findViewById(R.id.no_data_layout);
		mListView =(ListView)findViewById(R.id.list_view);
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		experienceClassTv = (TextView)findViewById(R.id.exprience_class_tv);
		
		mPullListView = (PullToRefreshListView)findViewById(R.id.pull_list_view);
		// The list view found above is replaced by the pull container's refreshable view, which is
		// the one that receives the adapter.
		mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		// Pull-up loading stays enabled, but it runs the same getData as pull-down.
		mPullListView.setHasMoreData(true);
	}
	
	// 显示最后刷新时间
	private void setLastUpdateTime() {
		// Both pull states are ended on every reply, whichever direction started the refresh, so
		// the indicator stops after a failure too.
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}
	
	/**
	 * 介绍：初始化页面数据
	 */
	private void initData(){
		mTitleBar.setTitle("我的体验课");
		mAdapter =new ExperienceClassAdapter(ExperienceClassActivcity.this, mList);
		mListView.setAdapter(mAdapter);
		mPullListView.doPullRefreshing(true, 500L);
	}
	
	/**
	 * 介绍：获取数据
	 */
	private void getData(){
		// Only a flag and the callback are passed, with no page or offset, and the reply replaces
		// mList rather than being appended to it.
		taskId = RequestBeanCourse.doGetExperienceClassInfo(true,
				new ResponseCallBack(){
					@Override
					public void progress(String progress) {
					}
					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLastUpdateTime();
								Toast.makeText(ExperienceClassActivcity.this.getApplication(), responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLastUpdateTime();
								List<ExperienceClassInfo> tempList =ParseCourseData.parseExperienceClass(responseInfo.getResult());
								// An empty result shows the no-data view and empties the list.
								if(tempList.size()==0){
									noDataLayout.setVisibility(View.VISIBLE);
									mList.clear();
									mAdapter.notifyDataSetChanged();
									return;
								}
								mList.clear();
								mList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
								noDataLayout.setVisibility(View.GONE);
							}
						});
					}
					
					@Override
					public void onCanceled(int taskID) {
						
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last request by its id; unregistering only while mUpdateBr is set keeps the
		// receiver from being unregistered twice.
		HttpRequestManager.cancelRequest(taskId);
		if(mUpdateBr !=null){
			unregisterReceiver(mUpdateBr);
			this.mUpdateBr = null;
		}
		
	}
	
	/**
	 * 介绍：设置页面监听事件
	 */
	private void setListener(){
		mTitleBar.setLeftIvItem(R.drawable.icon_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
			
		});
		
		experienceClassTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExperienceClassActivcity.this,CourseTypeLsitActivcity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Receives the broadcast registered in onCreate and restarts the list refresh; other actions
	 * are ignored.
	 */
	class UpdateBr extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.add.experienceClass")){
 				mPullListView.doPullRefreshing(true, 500L);
            }
        }
    }
	
}
