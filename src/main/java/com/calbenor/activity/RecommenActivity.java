/*
 * Shows the list returned by RequestBeanCourse.doGetMyRecommenInfo in a pull-to-refresh list with
 * no paging. Pulling down and pulling up both call getData, which fetches the full list again. The
 * callbacks do their work on the UI thread. They stamp the update time, end the refresh, and
 * either replace mList or show the empty layout. The pending request is cancelled in onDestroy.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.RecommenInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.RecommenAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的转介绍.
 */
public class RecommenActivity extends BaseActivity {
    private ListView mListView;
    private PullToRefreshListView mPullListView;
    private TitleBar mTitleBar;

    private RecommenAdapter mAdapter;
    private RelativeLayout noDataLayout;

    /**
     * Only the latest request id is kept, and onDestroy cancels that one.
     */
    private int taskId = -1;// 网络请求Task id
    private List<RecommenInfo> mList = new ArrayList<RecommenInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommen_layout);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        mListView = (ListView) findViewById(R.id.list_view);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
        // The adapter is set on the list inside the pull view, which replaces the reference found
        // by id above.
        mListView = mPullListView.getRefreshableView();
        mPullListView.setPullLoadEnabled(true);
        // The list here has no page counter, so the pull view is told there is no further data to
        // load.
        mPullListView.setHasMoreData(false);
    }

    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
        // Both completion calls are made because either pull direction may have started the
        // request.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    private void initData() {
        mTitleBar.setTitle("我的转介绍");
        mAdapter = new RecommenAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Asks the pull view to refresh; no getData call is made directly here, so the first load
        // relies on the refresh listener registered in setListener.
        mPullListView.doPullRefreshing(true, 500);
    }

    private void getData() {
        // 转介绍信息
        taskId = RequestBeanCourse.doGetMyRecommenInfo(true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                // The callback may arrive off the main thread, so views and mList are changed only
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLastUpdateTime();
                        List<RecommenInfo> tempList = ParseCourseData.parseRecommenList(responseInfo.getResult());
                        // An empty result only shows the empty layout. mList is not cleared, so
                        // rows from an earlier load stay in the adapter.
                        if (tempList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            // A non-empty result replaces the list as a whole, so repeated
                            // refreshes do not duplicate rows.
                            mList.clear();
                            mList.addAll(tempList);
                            mAdapter.notifyDataSetChanged();
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void progress(String progress) {

            }

            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current rows are kept; only the refresh ends and the
                        // message from the response is shown.
                        setLastUpdateTime();
                        Toast.makeText(getApplication(), responseInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpRequestManager.cancelRequest(taskId);
    }

    private void setListener() {
        mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 监听列表下拉刷新接口
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reloads the same full list, because this screen keeps no page counter.
                getData();
            }
        });
    }
}
