/*
 * Loads the course history for the order id passed in the intent and shows it in a grid through
 * LessonAdapter. onCreate builds the adapter on mList first, then reads the extras and fetches.
 * Each fetch shows a loading dialog, and dismissing that dialog cancels the request. A failed
 * fetch reveals a prompt layout, and tapping it runs getData again. Results replace the contents
 * of mList in place, so the adapter, which holds that same list, picks them up on
 * notifyDataSetChanged.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.HistoryCourseInfo;
import com.calbenor.parse.ParseCourseware;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.adapter.LessonAdapter;
import com.calbenor.view.dialog.IndicatorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 备课
 */
public class PrepareLessonActivity extends BaseActivity {
    private GridView mGridView;
    private RelativeLayout mPromptLayout;
    private ImageView mBackIv;

    private LessonAdapter mAdapter;
    /**
     * Read from the "Prepare" extra; it stays true when the intent carries no extras.
     */
    private boolean mPrepare = true;
    private int mBookId;
    /**
     * Order id sent with the history request; it stays 0 when the intent carries no extras.
     */
    private int mOrderId;

    private IndicatorDialog mIndicatorDialog;
    private int taskId = -1;

    private List<HistoryCourseInfo> mList = new ArrayList<HistoryCourseInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepare_lesson_layout);
        initView();
        // Runs before getParam, so the adapter receives the default mPrepare (true) and
        // mOrderId (0), not the intent values.
        initData();
        getParam();
        setListener();
    }

    private void getParam() {
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the grid stays empty.
        if (bundle != null) {
            mPrepare = bundle.getBoolean("Prepare");
            mBookId = bundle.getInt("BookId");
            mOrderId = bundle.getInt("OrderId");
            getData();
        }
    }

    public void initView() {
        mPromptLayout = (RelativeLayout) findViewById(R.id.prompt_layout);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
    }

    public void initData() {
        // Built on mList itself, so later changes to mList reach the grid.
        mAdapter = new LessonAdapter(this, mList, mPrepare, mOrderId);
        mGridView.setAdapter(mAdapter);
    }

    public void setListener() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 网络异常时，重新加载
        mPromptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    public void getData() {
        // Hides the retry prompt while a new attempt is running.
        mPromptLayout.setVisibility(View.GONE);
        // A new dialog is created for each attempt, and it replaces the reference to the previous
        // one.
        mIndicatorDialog = new IndicatorDialog(this, R.string.loading);
        mIndicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including those made in the callbacks below, so any
                // dismissal of the dialog also cancels the request held in taskId.
                HttpRequestManager.cancelRequest(taskId);
            }
        });
        mIndicatorDialog.show();
        taskId = RequestBeanCourse.doGetCourseHistory(mOrderId, true, new ResponseCallBack() {
            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIndicatorDialog.dismiss();
                        // Replaces rather than appends, so a retry after a failure does not
                        // duplicate items.
                        mList.clear();
                        mList.addAll(ParseCourseware.parseHistoryCourseInfo(responseInfo.getResult()));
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
                        UtilComm.showToast(PrepareLessonActivity.this, responseInfo.getMessage());
                        // Shows the tap-to-retry prompt; its click listener in setListener calls
                        // getData.
                        mPromptLayout.setVisibility(View.VISIBLE);
                        mIndicatorDialog.dismiss();
                    }
                });
            }

            @Override
            public void onCanceled(int nTaskId) {

            }
        });
    }

}
