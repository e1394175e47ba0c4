/*
 * Renders recommendation records as list rows, each showing a student's avatar, name, number of
 * purchased courses, bonus lessons and a time string. Rows reuse a holder stored in the view tag.
 * The avatar is fetched by the shared ImageLoader and, once loaded, is replaced by a
 * rounded-corner copy made by UtilImage.
 */
package com.calbenor.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.RecommenInfo;
import com.calbenor.uitl.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.List;

public class RecommenAdapter extends BaseAdapter {

	private SoftReference<BaseActivity> activitys;
	private List<RecommenInfo> mList;

	public RecommenAdapter(BaseActivity act,List<RecommenInfo> mList){
		super();
		this.activitys=new SoftReference<BaseActivity>(act);
		this.mList=mList;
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
		
		// With no row to recycle, a row is inflated and its looked-up views are kept in a new
		// holder in the tag; a recycled row just reads that holder back.
		if(convertView==null){
			mHolder=new Holder();
			convertView=LayoutInflater.from(activitys.get()).inflate(R.layout.recommen_item, null);
			mHolder.headPortraitIv=(ImageView) convertView.findViewById(R.id.head_portrait_iv);
			mHolder.stuNameTv=(TextView) convertView.findViewById(R.id.name_tv);
			mHolder.classCountTv=(TextView) convertView.findViewById(R.id.class_count_tv);
			mHolder.giveClassTv=(TextView) convertView.findViewById(R.id.give_class_tv);
			mHolder.timeTv=(TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		
		RecommenInfo mRecommenInfo=mList.get(position);
		// The holder's ImageView is captured as final so that the anonymous listener can still
		// reach it when the load completes.
		final ImageView imageView=mHolder.headPortraitIv;
		ImageLoader.getInstance().displayImage(mRecommenInfo.stuAvatar,imageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Only the completion callback acts: the loaded bitmap is rounded with radius 60
				// and then set, while start, failure and cancel leave the view as it is.
				imageView.setImageBitmap(UtilImage.toRoundCorner(arg2, 60));
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		
		mHolder.stuNameTv.setText(mRecommenInfo.stuName);
		// The counts are joined into fixed text: a courseNum of 5 shows 成功购买5节课程, and a giveNum of
		// 2 shows +2.
		mHolder.classCountTv.setText("成功购买"+mRecommenInfo.courseNum+"节课程");
		mHolder.giveClassTv.setText("+"+mRecommenInfo.giveNum);
		mHolder.timeTv.setText(mRecommenInfo.time);
		return convertView;
	}

	
	class Holder{
		ImageView headPortraitIv;	//头像
		TextView stuNameTv;			//学生名字
		TextView classCountTv;		//购买课程数量
		TextView giveClassTv;		//赠课节数
		TextView timeTv;			//日期

	}
}
