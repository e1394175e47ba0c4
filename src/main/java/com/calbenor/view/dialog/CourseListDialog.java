/*
 * Shows a list of course items in a dialog and, when one is tapped, sends a broadcast with action
 * "com.refresh.courseDetail" carrying that item's orderId under the "courseId" extra, then closes.
 * The constructor inflates and sets the layout before initView, initData and setListener run,
 * because each of those reads views from rootView in that order. The list passed in is kept as
 * mList and handed to the adapter, so a tapped row position is also an index into mList.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.CourseListItemInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.adapter.CourseOrderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name:CourseListDialog
 *
 * Description: 课程中心列表dialog
 *
 */
public class CourseListDialog extends BaseDialog {

	private View rootView;
	private ImageView closeIv;
	private ListView mListView;
	private CourseOrderAdapter mAdapter;
	private List<CourseListItemInfo> mList = new ArrayList<>();
	private Context mContext;

	public CourseListDialog(Context context, List<CourseListItemInfo> list) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.course_list_dialog_layout, null);
		setView(rootView);
		setCanceledOnTouchOutside(true);
		mContext = context;
		mList = list;
		initView();
		initData();
		setListener();
	}

	/**
	 *@Description 控件初始化
	 */
	private void initView() {
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		// Sizes the list to 3/5 of the screen height and 4/5 of its width. Integer division
		// happens first, so a 1920-pixel height gives 1920/5 = 384, and 384*3 = 1152.
		int height=mContext.getResources().getDisplayMetrics().heightPixels / 5 * 3;
		int width=mContext.getResources().getDisplayMetrics().widthPixels / 5 *4;
		mListView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}
	
	/**
	 *@Description 数据初始化
	 */
	private void initData() {
		// The cast requires the dialog to be built from a BaseActivity context; any other Context
		// throws ClassCastException here.
		mAdapter = new CourseOrderAdapter((BaseActivity)mContext, mList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 *@Description 点击事件
	 */
	private void setListener() {
		
		closeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent("com.refresh.courseDetail");
				// The position indexes mList directly because the adapter was built over that same
				// list.
				intent.putExtra("courseId", mList.get(position).orderId);
				mContext.sendBroadcast(intent);
				UtilComm.log("广播-----"+ mList.get(position).orderId);
				dismiss();
			}
		});
	}
}
