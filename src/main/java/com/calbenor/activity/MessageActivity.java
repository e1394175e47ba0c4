/*
 * Lists notice messages kept in the local NoticeMessageTable, syncing from the server on pull-down
 * and paging from the table on pull-up. Pull-down resets mPage to 0 and sends the id of that
 * page's first stored row to the server. It stores each returned message in the table, then
 * reloads page 0 from the table into the shared mList. Pull-up increments mPage and appends the
 * next page from the table without any network call. Tapping a row opens CourseDetailsActivity
 * with that message.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.db.NoticeMessageTable;
import com.calbenor.http.RequestBeanUser;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.NoticeMessageInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.MsgAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private PullToRefreshListView mPullListView;
	private MsgAdapter mAdapter;
	private ListView mListView;
	private List<NoticeMessageInfo> mList = new ArrayList<NoticeMessageInfo>();
	private TitleBar mTitleBar;
	/**
	 * Page index passed to NoticeMessageTable.select: pull-down sets it back to 0 and each pull-up
	 * adds one.
	 */
	private int mPage = 0;
	/**
	 * Holds the id of the first row of the current page, or 0 when that page is empty, and is sent
	 * with the push-list request.
	 */
	private int mMaxMsgId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_message_layout);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.list_view);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		// The adapter and the item click listener are attached to this inner list of the
		// pull-to-refresh view.
		mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setHasMoreData(true);
	}

	private void initData() {
		mTitleBar.setTitle("消息列表");
		mAdapter = new MsgAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// Asks the pull view to start the first refresh when the screen opens.
		mPullListView.doPullRefreshing(true, 500);
	}

	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 0;
				getPushMsg();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage++;
				// Loading more reads only from the local table; nothing is fetched from the server
				// here.
				getLocationData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MessageActivity.this, CourseDetailsActivity.class);
				// Passes the tapped message itself under "info"; the position indexes mList, which
				// the adapter also shows.
				intent.putExtra("info", mList.get(position));
				startActivity(intent);
			}
		});

	}

	private void setLastUpdateTime() {
		// Both directions are closed because this method runs after either a pull-down or a
		// pull-up.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
	}

	// 从数据库加载数据
	private void getLocationData() {
		// 加载更多
		List<NoticeMessageInfo> tampList = NoticeMessageTable.getInstance().select(mPage);
		// Rows are appended; when the table has no more rows nothing is added, but mPage has
		// already been incremented.
		mList.addAll(tampList);
		mAdapter.notifyDataSetChanged();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	private void getPushMsg() {
		List<NoticeMessageInfo> tempList = NoticeMessageTable.getInstance().select(mPage);
		if (tempList.size() >0) {
			// Uses the first row of the selected page; with an empty table the id falls back to 0.
			mMaxMsgId = tempList.get(0).getId();
		} else {
			mMaxMsgId = 0;
		}
		RequestBeanUser.doGetPushList(mMaxMsgId, true, new ResponseCallBack() {

			@Override
			public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						List<NoticeMessageInfo> tempList = ParseBasicData.parseNoticeMsgList(responseInfo.getResult());
						for (int i = 0; i < tempList.size(); i++) {
							// Each parsed message is inserted one by one; how duplicates are
							// handled is left to the table.
							NoticeMessageTable.getInstance().insert(tempList.get(i));
						}
						mList.clear();
						// After the inserts the list is rebuilt from the table rather than from
						// the response, so it shows the stored rows in the table's order for the
						// current page.
						List<NoticeMessageInfo> subList = NoticeMessageTable.getInstance().select(mPage);
						if(subList.size() == 0){
							UtilComm.showToast(MessageActivity.this,R.string.no_new_data);
						} else {
							mList.addAll(subList);
						}
						mAdapter.notifyDataSetChanged();
						setLastUpdateTime();
					}
				});
			}

			@Override
			public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setLastUpdateTime();
						// A failed sync shows the same no-new-data toast, not the server's
						// message, and leaves the list as it was.
						UtilComm.showToast(MessageActivity.this, R.string.no_new_data);
					}
				});
			}

			@Override
			public void onCanceled(int nTaskId) {

			}

			@Override
			public void progress(String progress) {

			}
		});
	}

}
