/*
 * Shows the user's medals in a grid filled from the server, and opens a detail screen when a
 * titled medal is tapped. onCreate binds the views, attaches an adapter to the shared mList, sets
 * the listeners and then calls getData. getData shows a loading dialog whose dismissal cancels the
 * request held in taskId. Its callbacks switch to the UI thread to refill mList, padding it with
 * empty MedalInfo entries up to a multiple of three. On failure the reload layout appears, and
 * tapping it calls getData again.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.MedalInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.adapter.MedalListAdapter;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.IndicatorDialog;

import java.util.ArrayList;
import java.util.List;

public class MedalActivity extends BaseActivity {
	
	private GridView mGridView; 
	private TitleBar mTitleBar;
	/**
	 * The adapter is built over this same list object, so getData clears and refills it in place
	 * rather than replacing it, and then notifies the adapter.
	 */
	private List<MedalInfo> mList = new ArrayList<MedalInfo>();
	private MedalListAdapter mAdapter;
	private RelativeLayout reloadLayout;
	private IndicatorDialog mIndicatorDialog;
	/**
	 * Stays -1 until the first request is issued; it then holds the id returned by doGetMedalList,
	 * which the dialog's dismiss listener passes to cancelRequest.
	 */
	private int taskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_layout);
		initView();
		initData();
		setListener();
		getData();
	}
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mGridView = (GridView) findViewById(R.id.grid_view);
		reloadLayout = (RelativeLayout)findViewById(R.id.reload_layout);
	}
	
	private void initData(){
		mTitleBar.setTitle("我的勋章");
		mAdapter = new MedalListAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
	}

	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reloadLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getData();
            }
        });
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items whose title is null or empty open nothing, so tapping such a cell is
				// ignored.
				if(!TextUtils.isEmpty(mList.get(position).title)){
				    Intent intent = new Intent();
				    Bundle bundle = new Bundle();
				    // The MedalInfo goes in under the key "info", which MedalDetailsActivity reads
				    // back with getSerializable("info").
				    bundle.putSerializable("info", mList.get(position));
				    intent.putExtras(bundle);
				    intent.setClass(MedalActivity.this, MedalDetailsActivity.class);
				    startActivity(intent);
				}
			}

		});

	}
	
	//获取数据
	private void getData(){
        // A new dialog is created on every call, including each reload tap, and each one carries
        // its own dismiss listener.
        mIndicatorDialog = new IndicatorDialog(this, R.string.loading);
        mIndicatorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both callbacks below also dismiss the dialog, so this cancel runs after a
                // finished request as well as when the user closes the dialog early.
                HttpRequestManager.cancelRequest(taskId);
            }
        });
        mIndicatorDialog.show();
	    taskId = RequestBeanCourse.doGetMedalList(true, new ResponseCallBack() {
            
            @Override
            public void progress(String progress) {
                
            }
            
            @Override
            public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                // UI work from the callbacks is wrapped in runOnUiThread before it touches any
                // view.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        reloadLayout.setVisibility(View.GONE);
                        mIndicatorDialog.dismiss();
                        List<MedalInfo> tempList = ParseCourseData.parseMedalList(responseInfo.getResult());
                        mList.clear();
                        // On an empty result the cleared list is left empty and a toast reports no
                        // new data.
                        if(tempList.size() == 0){
                            UtilComm.showToast(MedalActivity.this, R.string.no_new_data);
                        }else{
                            mList.addAll(tempList);
                            if (mList.size()%3 != 0) {
                                // Pads to a multiple of three: 7 medals give 7 % 3 = 1, so size =
                                // 2 and two blank entries make 9; with 9 medals nothing is added.
                                int size = 3-mList.size() %3;
                                for(int  i = 0; i < size ; i++){
                                    mList.add(new MedalInfo());
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            
            @Override
            public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // mList is not touched on failure, so the grid keeps its previous content
                        // under the reload layout.
                        reloadLayout.setVisibility(View.VISIBLE);
                        mIndicatorDialog.dismiss();
                        UtilComm.showToast(MedalActivity.this, responseInfo.getMessage());
                    }
                });
            }
            
            @Override
            public void onCanceled(int nTaskId) {
                
            }
        });
	    
	}

}
