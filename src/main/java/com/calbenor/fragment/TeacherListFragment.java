/*
 * Paged list of teachers for one course type, with pull-down to reload and pull-up to load the
 * next page. getInstance stores the course type in the arguments. onActivityCreated reads it,
 * binds views, attaches an adapter over mList, starts a refresh and then sets the listeners.
 * getData either loads the SD-card cache when offline or requests page mPage from the server. On a
 * successful response it writes the result to that cache and posts the list updates to the UI
 * thread. mList is the adapter's backing data, and mPage decides whether new items replace it or
 * are appended to it.
 */
package com.calbenor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.AddExperienceClassActivcity;
import com.calbenor.activity.TeacherDetailActivity;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanTeacher;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.TeacherInfo;
import com.calbenor.parse.ParseTeacherData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.TeacherAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TeacherListFragment extends Fragment {
	private View rootView;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TextView orderTv;
	/**
	 * Course type from the arguments. It is used in the request, in the cache file name and in
	 * both outgoing intents.
	 */
	private int mType=0;
	/**
	 * Stays 0 in this class and is only forwarded to AddExperienceClassActivcity.
	 */
	private int mTeacherId=0;
	private TeacherAdapter mAdapter;
	/**
	 * Pages start at 1. Pull-down resets this to 1 and pull-up increments it before requesting.
	 */
	private int mPage = 1;
	private List<TeacherInfo> mList = new ArrayList<TeacherInfo>();
	/**
	 * Stays -1 until the first online request. Only the most recent request's id is kept, so
	 * onDestroy cancels that one request alone.
	 */
	private int taskId = -1;

	public static TeacherListFragment getInstance(int courseType) {
		TeacherListFragment instance = new TeacherListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("courseType", courseType);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.teacher_list_layout, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is non-null only when the fragment was built through getInstance.
		mType=getArguments().getInt("courseType");
		initView();
		initData();
		setListener();
	}

	private void initView() {
		orderTv=(TextView) rootView.findViewById(R.id.order_tv);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		mPullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_list_view);
		// Replaces the list_view lookup with the list inside the pull widget. The adapter and the
		// item-click listener are attached to this list.
		mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setHasMoreData(true);
	}

	private void initData() {
		mAdapter=new TeacherAdapter((BaseActivity)getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mPullListView.doPullRefreshing(true, 500);
	}

	/**
	 * Both refresh states are ended because either pull direction may have started the load.
	 */
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpRequestManager.cancelRequest(taskId);
	}

	//请求网络数据，无网络时读取缓存
	private void getData() {
		// Offline path. The cache file name is "teacher_" plus the course type, the same name the
		// success branch writes. A pull-down replaces mList with the cached items; the cache holds
		// no later page, so a pull-up finds no new data. mPage is not rolled back.
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH
					+ "teacher_"+ mType);

			// A missing or empty cache leaves mList untouched and shows no toast. The refresh
			// indicator is still ended below.
			if (!TextUtils.isEmpty(resulteStr)) {
				List<TeacherInfo> tempList = ParseTeacherData.parseTeacherList(resulteStr);
				if (mPage == 1 && tempList.size() > 0) {
					mList.clear();
					mList.addAll(tempList);
					mAdapter.notifyDataSetChanged();
				} else {
					UtilComm.showToast(getActivity(), R.string.no_new_data);
				}
			}
			setLastUpdateTime();
		} else {
			taskId=RequestBeanTeacher.doGetTeacherList(mPage, mType, true, new ResponseCallBack() {
				
				@Override
				public void progress(String progress) {
					
				}
				
				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					// The callback may arrive off the main thread, so the views and the adapter
					// are only touched inside runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// 缓存数据
							UtilRes.writeFileToSD(responseInfo.getResult(),
									"teacher_" + mType);
							setLastUpdateTime();
							List<TeacherInfo> tempList = ParseTeacherData
									.parseTeacherList(responseInfo.getResult());
							// A first page replaces the list. An empty first page shows the
							// no-data layout and returns before the no-new-data toast.
							if (mPage == 1) {
								mList.clear();
								if (tempList.size()==0) {
									rootView.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
									mAdapter.notifyDataSetChanged();
									return;
								}
							}
							// On a later page an empty result only toasts, and mPage stays
							// advanced. For example, if page 3 comes back empty, the next pull-up
							// requests page 4.
							if (tempList.size() > 0) {
								mList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							} else {
								UtilComm.showToast(getActivity(),
										R.string.no_new_data);
							}
						}
					});

				}
				
				@Override
				public void onFailed(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// On failure the indicator stops and the server's message is shown.
							// mPage is not rolled back, so a failed pull-up still skips that page
							// next time.
							setLastUpdateTime();
							UtilComm.showToast(getActivity(), responseInfo.getMessage());
						}
					});
					
				}
				
				@Override
				public void onCanceled(int nTaskId) {
					
				}
			});
		}
	}
	private void setListener() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage++;
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// position indexes mList directly, because the adapter was built on that same
				// list.
				intent.putExtra("teacherId", mList.get(position).teacherId);
				intent.putExtra("type", mType);
				intent.setClass(getActivity(), TeacherDetailActivity.class);
				getActivity().startActivity(intent);
				
			}
		});
		orderTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens AddExperienceClassActivcity with the course type and mTeacherId.
				Intent intent=new Intent();
				intent.putExtra("type", mType);
				intent.putExtra("teacherId", mTeacherId);
				intent.setClass(getActivity(), AddExperienceClassActivcity.class);
				startActivity(intent);
			}
		});
		
	}

}
