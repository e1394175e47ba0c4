/*
 * Lists the user's orders page by page in a pull-to-refresh list. Pulling down resets mPage to 1
 * and reloads; pulling up increments mPage and appends the next page. getData sends the request
 * for the current mPage. Its callbacks move to the UI thread to merge results into mList, the list
 * the adapter was built on, and to end the refresh animation. The latest request's taskId is
 * cancelled when the activity is destroyed.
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
import com.calbenor.model.OrderInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.MyOrderAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的订单.
 */
public class MyOrderActivity extends BaseActivity {
    private ListView mListView;
    private PullToRefreshListView mPullListView;
    private TitleBar mTitleBar;

    private RelativeLayout noDataLayout;
    /**
     * 1-based page number sent with the next request. It is advanced before a pull-up request and
     * rolled back when that request fails.
     */
    private int mPage = 1;
    /**
     * Id of the most recent request only; it is -1 until a request is sent.
     */
    private int taskId = -1;
    private MyOrderAdapter mAdapter;

    private List<OrderInfo> mList = new ArrayList<OrderInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_layout);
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
        // Enables pull-up loading, which drives paging through onPullUpToRefresh in setListener.
        mPullListView.setHasMoreData(true);
    }

    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
        // Both completion calls are made because the callbacks do not know which pull direction
        // started the request.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    private void initData() {
        mTitleBar.setTitle("我的订单");
        mAdapter = new MyOrderAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        // Asks the pull view to refresh; no getData call is made directly here, so the first load
        // relies on the refresh listener registered in setListener.
        mPullListView.doPullRefreshing(true, 500);
    }

    private void getData() {
        // 获取我的订单
        taskId = RequestBeanCourse.doGetMyOrder(mPage, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                // The callback may arrive off the main thread, so views and mList are changed only
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLastUpdateTime();
                        List<OrderInfo> tempList = ParseCourseData.parseOrderList(responseInfo.getResult());
                        // Page 1 replaces the list and decides whether the empty layout shows.
                        // Later pages only append, so an empty later page leaves the empty layout
                        // as it was.
                        if (mPage == 1) {
                            mList.clear();
                            if (tempList.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                        mList.addAll(tempList);
                        mAdapter.notifyDataSetChanged();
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
                        // Undoes the increment so the next pull-up asks for the same page again.
                        // For example, a failed page 3 leaves mPage at 2, and the next pull-up
                        // requests 3. A failed page 1 leaves 0, and the next pull-up requests page
                        // 1.
                        mPage = mPage - 1;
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
        // Cancels only the most recent request, the one whose id is still held in taskId.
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
                mPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                getData();
            }
        });
    }
}
