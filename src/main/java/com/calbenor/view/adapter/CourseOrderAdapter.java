/*
 * Lists course orders, one CourseListItemInfo per row, showing the avatar, course type, teacher
 * name, a status label and a classes-taken progress bar. getView reuses rows through a Holder tag.
 * The avatar loads asynchronously and is replaced by a rounded-corner copy once the bitmap
 * arrives.
 */
package com.calbenor.view.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.CourseListItemInfo;
import com.calbenor.uitl.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.List;

public class CourseOrderAdapter extends BaseAdapter {
	private SoftReference<BaseActivity> reference;
	private List<CourseListItemInfo> mList;

	public CourseOrderAdapter(BaseActivity activity, List<CourseListItemInfo> list) {
		reference = new SoftReference<BaseActivity>(activity);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every position; rows are read directly from mList in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A new row is inflated once and its views are cached in a Holder tag; a recycled row
		// reuses it, so each widget is set again below.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(reference.get()).inflate(R.layout.course_list_item, null);
			holder.headPortraitIv = (ImageView) view.findViewById(R.id.head_portrait_iv);
			holder.titleTv = (TextView) view.findViewById(R.id.course_title_tv);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			holder.statusTv = (TextView) view.findViewById(R.id.status_tv);
			holder.progressTv = (TextView) view.findViewById(R.id.progress_tv);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			view.setTag(holder);
		} else
			holder = (Holder) view.getTag();
		final CourseListItemInfo info = mList.get(position);
		final ImageView imageView = holder.headPortraitIv;
		// Only completion is handled: the loaded bitmap is replaced by
		// UtilImage.toRoundCorner(bitmap, 70) on the captured view. Start, failure and cancel do
		// nothing.
		ImageLoader.getInstance().displayImage(info.avatar, imageView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View loadingView) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View loadingView, Bitmap bitmap) {
				imageView.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View loadingView) {

			}
		});
		holder.titleTv.setText(info.classType);
		holder.nameTv.setText("老师:" + info.teacherName);
		// Codes 1 to 4 map to status labels; any other value sets no text, so the recycled row's
		// label remains.
		if (info.status == 1) {
			holder.statusTv.setText("进行中");
		} else if (info.status == 2) {
			holder.statusTv.setText("已结束");
		} else if (info.status == 3) {
			holder.statusTv.setText("退款");
		} else if (info.status == 4) {
			holder.statusTv.setText("停课中");
		}
		// With 3 of 10 classes taken this shows "3/10" and a bar at 30%. The max is set before the
		// progress so the new value is not clamped against the previous row's max.
		holder.progressTv.setText(info.haveClasses + "/" + info.totalClasses);
		holder.progressBar.setMax(info.totalClasses);
		holder.progressBar.setProgress(info.haveClasses);
		return view;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		public ImageView headPortraitIv;
		public TextView titleTv;
		public TextView nameTv;
		public TextView progressTv;
		public TextView statusTv;
		public ProgressBar progressBar;
	}
}
