/*
 * Renders teacher list rows with an avatar, name, level badge, introduction, course type, sex icon
 * and country image. Each row reuses a holder stored in the view tag. Both images come from the
 * shared ImageLoader, and the avatar is rounded with radius 70 once it has loaded. The level
 * label's text also picks the badge background from four fixed colours.
 */
package com.calbenor.view.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.TeacherInfo;
import com.calbenor.uitl.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {


	private SoftReference<BaseActivity> activitys;
	private List<TeacherInfo> mList;

	public TeacherAdapter(BaseActivity act,List<TeacherInfo> mList){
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

		// With no row to recycle, a row is inflated and its seven looked-up views are kept in a
		// new holder in the tag; a recycled row reads that holder back.
		if(convertView==null){
			mHolder=new Holder();
			convertView=LayoutInflater.from(activitys.get()).inflate(R.layout.teacher_item_layout, null);
			mHolder.headPortraitIv=(ImageView) convertView.findViewById(R.id.head_portrait_iv);
			mHolder.nameTv=(TextView) convertView.findViewById(R.id.name_tv);
			mHolder.titleTv=(TextView) convertView.findViewById(R.id.title_tv);
			mHolder.introduceTv=(TextView) convertView.findViewById(R.id.teacher_introduce_tv);
			mHolder.userTypeTv=(TextView) convertView.findViewById(R.id.user_type_tv);
			mHolder.countryIv=(ImageView) convertView.findViewById(R.id.country_iv);
			mHolder.sexIv=(ImageView) convertView.findViewById(R.id.sex_iv);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}

		TeacherInfo mTeacherInfo=mList.get(position);
		// The default picture is set before the load starts, so a recycled row does not keep
		// showing the previous teacher's avatar while the new one loads.
		mHolder.headPortraitIv.setImageResource(R.drawable.icon_default_bg);
		final ImageView imageView=mHolder.headPortraitIv;
		mHolder.nameTv.setText(mTeacherInfo.teacherName);
		// An empty or null introduction hides the text with GONE, which also frees its space; a
		// recycled row turns it back on when needed.
		if(TextUtils.isEmpty(mTeacherInfo.introduction)){
			mHolder.introduceTv.setVisibility(View.GONE);
		}else{
			mHolder.introduceTv.setVisibility(View.VISIBLE);
			mHolder.introduceTv.setText(mTeacherInfo.introduction);
		}
		mHolder.userTypeTv.setText(mTeacherInfo.courseType);
		// Only a sex value of 1 gives the male icon; 0 or any other value gives the female icon.
		if(mTeacherInfo.sex==1){
			mHolder.sexIv.setImageResource(R.drawable.icon_sex_male);
		}else{
			mHolder.sexIv.setImageResource(R.drawable.icon_sex_female);
		}
		// The country image is cleared first for the same reason as the avatar, and it is loaded
		// without a listener, so it is shown just as it is delivered.
		mHolder.countryIv.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(mTeacherInfo.country, mHolder.countryIv);

		ImageLoader.getInstance().displayImage(mTeacherInfo.avatar,imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Only completion replaces the image; on failure or cancel, the default picture
				// set above stays.
				imageView.setImageBitmap(UtilImage.toRoundCorner(arg2, 70));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});

		mHolder.titleTv.setText(mTeacherInfo.level);
		// Four level labels choose teacher_level_1 to teacher_level_4; any other label leaves the
		// badge background unchanged.
		if(mTeacherInfo.level.equals("明星外教")){
			mHolder.titleTv.setBackgroundColor(activitys.get().getResources().getColor(R.color.teacher_level_1));
		}else if(mTeacherInfo.level.equals("资深外教")){
			mHolder.titleTv.setBackgroundColor(activitys.get().getResources().getColor(R.color.teacher_level_2));
		}else if(mTeacherInfo.level.equals("专业外教")){
			mHolder.titleTv.setBackgroundColor(activitys.get().getResources().getColor(R.color.teacher_level_3));
		}else if(mTeacherInfo.level.equals("准明星外教")){
			mHolder.titleTv.setBackgroundColor(activitys.get().getResources().getColor(R.color.teacher_level_4));
		}
		return convertView;
	}


	class Holder{
		ImageView headPortraitIv;	//头像
		TextView nameTv;			//名字
		TextView introduceTv;		//简介
		TextView titleTv;			//等级
		TextView userTypeTv;		//教师类型
		ImageView countryIv;			//国家
		ImageView sexIv;				//性别

	}
}
