/*
 * Renders a list of orders, one row per OrderInfo. Each row keeps a holder in its view tag, so a
 * recycled row skips the findViewById lookups. Each bind sets the title, a teacher-level icon, a
 * status label and the validity text. It then rebuilds a nested block of subtitle and content
 * lines from the order's contentList. The activity is held only through a SoftReference and is
 * read with get() each time a layout is inflated.
 */
package com.calbenor.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.OrderInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private SoftReference<BaseActivity> activitys;
	private List<OrderInfo> mList;

	private LinearLayout.LayoutParams lp;
	/**
	 * The list is stored by reference and not copied, so changes made to it by the caller show
	 * once the adapter is notified.
	 */
	public MyOrderAdapter(BaseActivity act,List<OrderInfo> mList){
		super();
		this.activitys=new SoftReference<BaseActivity>(act);
		this.mList=mList;
		lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;

		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is stored in the tag; otherwise the holder saved by the earlier inflate is read back.
		if(convertView==null){
			mHolder=new Holder();
			convertView=LayoutInflater.from(activitys.get()).inflate(R.layout.my_order_item, null);
			mHolder.iconIv=(ImageView) convertView.findViewById(R.id.icon_iv);
			mHolder.courseTypeTv=(TextView) convertView.findViewById(R.id.course_type_tv);
			mHolder.dateTv=(TextView) convertView.findViewById(R.id.time_tv);
			mHolder.orderStatusTv=(TextView) convertView.findViewById(R.id.order_status_tv);
			mHolder.infoLayout=(LinearLayout) convertView.findViewById(R.id.info_layout);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		OrderInfo mOrderInfo=mList.get(position);

		mHolder.courseTypeTv.setText(mOrderInfo.title);
		mHolder.iconIv.setImageResource(getTeacherIcon(mOrderInfo.level));
		mHolder.orderStatusTv.setText(getOrderStatus(mOrderInfo.status));
		mHolder.dateTv.setText("有效期至"+mOrderInfo.validit);

		// A recycled info block still holds the previous order's lines, so it is cleared before
		// one line per contentList entry is inflated and added.
		mHolder.infoLayout.removeAllViews();
		int size=mOrderInfo.contentList.size();
		for (int i=0;i<size;i++) {
			OrderInfo.OrderItemInfo itemInfo=mOrderInfo.contentList.get(i);
			View v=LayoutInflater.from(activitys.get()).inflate(R.layout.my_oerder_item_info, null);
			TextView titleTv=(TextView) v.findViewById(R.id.title_tv);
			TextView contentTv=(TextView) v.findViewById(R.id.content_tv);
			View lineView=v.findViewById(R.id.line_view);
			if(i==size-1){
				lineView.setVisibility(View.GONE);
			}else{
				lineView.setVisibility(View.VISIBLE);
			}
			titleTv.setText(itemInfo.subtitle);
			contentTv.setText(itemInfo.content);
			mHolder.infoLayout.addView(v);
		}
		return convertView;
	}

	/**
	 * Levels map to icon numbers in reverse: 3 gives icon_teacher_1 and 1 gives icon_teacher_3,
	 * while any other level keeps the default background icon.
	 */
	private int getTeacherIcon(int level){
		int res=R.drawable.icon_default_bg;
		switch (level) {
		case 3:
			res=R.drawable.icon_teacher_1;
			break;
		case 2:
			res=R.drawable.icon_teacher_2;
			break;
		case 1:
			res=R.drawable.icon_teacher_3;
			break;
		default:break;
		}
		return res;
	}

	/**
	 * Statuses 1 to 4 map to fixed labels; any other value leaves the status text empty.
	 */
	private String getOrderStatus(int status){
		String res="";
		switch (status) {
		case 1:
			res="上课中";
			break;
		case 2:
			res="已结束";
			break;
		case 3:
			res="退款";
			break;
		case 4:
			res="停课中";
			break;
		default:break;
		}
		
		return res;
	}
	class Holder{
		ImageView iconIv;
		TextView courseTypeTv;
		TextView dateTv;
		LinearLayout infoLayout;
		TextView orderStatusTv;
	
	}
}
