/*
 * Shows the introduction of one course type, taken from the "courseType" argument: a banner image,
 * a title, an age text and a list of text or image sections. After onActivityCreated reads the
 * type, it sets up views and then loads data. Offline it reads a cached file named after the type;
 * online it requests the introduction, writes the raw response to a file of the same name and
 * parses it. initData and addContent then fill the views, with every image size derived from the
 * screen width. The order button opens a booking activity with the same type.
 */
package com.calbenor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.AddExperienceClassActivcity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseIntroduceInfo;
import com.calbenor.model.CourseIntroduceItemInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CourseIntroductionFragment extends Fragment {

	private View rootView;

	/**
	 * Course type from the arguments; it selects the request, names the cache file and is passed
	 * to the order activity.
	 */
	private int mType = 0;

	private TextView courseTitleTv, userTypeTv, orderTv;

	private ImageView bgIv;

	private LinearLayout contentLayout;

	private CourseIntroduceInfo mNewCourseIntroduceInfo;

	private ScrollView mScrollView;

	/**
	 * Screen width in pixels, set in initView; the banner and section images are all sized from
	 * it, so initView must run before any data is shown.
	 */
	private int width = 0;

	private int taskId = -1;

	/**
	 * Keeping the type in the arguments bundle lets it survive when the system recreates the
	 * fragment.
	 */
	public static CourseIntroductionFragment getInstance(int courseType) {
		CourseIntroductionFragment instance = new CourseIntroductionFragment();
		Bundle args = new Bundle();
		args.putInt("courseType", courseType);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.course_introduction_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getInt returns 0 when "courseType" is missing; initView runs before getData
		// because the callbacks use the views and width.
		mType = getArguments().getInt("courseType");
		initView();
		setListener();
		getData();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		width = getResources().getDisplayMetrics().widthPixels;
		orderTv = (TextView) rootView.findViewById(R.id.order_tv);
		bgIv = (ImageView) rootView.findViewById(R.id.course_bg_iv);
		// Banner is 4/7 as tall as wide with integer division, e.g. 1080 px wide gives 4320 / 7 =
		// 617 px high.
		bgIv.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 4
				/ 7));
		courseTitleTv = (TextView) rootView.findViewById(R.id.course_title_tv);
		userTypeTv = (TextView) rootView.findViewById(R.id.user_type_tv);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.content_layout);

	}

	private void initData() {
		// The grey logo is shown as a placeholder during loading and set again if loading fails.
		bgIv.setImageResource(R.drawable.icon_grey_logo);
		ImageLoader.getInstance().displayImage(mNewCourseIntroduceInfo.background, bgIv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				bgIv.setImageResource(R.drawable.icon_grey_logo);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				bgIv.setImageBitmap(UtilImage.lessenBitmapOfWidth(bitmap, width));
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		courseTitleTv.setText(mNewCourseIntroduceInfo.courseName);
		userTypeTv.setText(mNewCourseIntroduceInfo.age);
		addContent();
	}

	private void addContent() {
		int size = mNewCourseIntroduceInfo.introduceList.size();
		// Placeholder size shared by every image row before its bitmap arrives: full width by a
		// quarter of it, e.g. 1080 by 270.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				width, width / 4);
		for (int i = 0; i < size; i++) {
			final CourseIntroduceItemInfo mNewCourseIntroduceItemInfo = mNewCourseIntroduceInfo
					.introduceList.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.course_introduction_item, null);
			TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
			final TextView contentTv = (TextView) view
					.findViewById(R.id.content_tv);
			final TextView moreTv = (TextView) view.findViewById(R.id.more_tv);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.content_iv);
			imageView.setLayoutParams(mLayoutParams);
			contentLayout.addView(view);
			titleTv.setText(mNewCourseIntroduceItemInfo.title);
			// Type 1 is text, where "#_#" marks a paragraph break and is turned into a blank line.
			if (mNewCourseIntroduceItemInfo.type == 1) {
				imageView.setVisibility(View.GONE);
				contentTv.setText(mNewCourseIntroduceItemInfo.content.replace(
						"#_#", "\n\n"));
				// The 100-character cut is made on the raw content before the markers are
				// replaced, so the markers count toward the limit; e.g. 150 characters show the
				// first 100 plus "......" and the more button.
				if (mNewCourseIntroduceItemInfo.content.length() > 100) {
					contentTv.setText(mNewCourseIntroduceItemInfo.content
							.substring(0, 100).replace("#_#", "\n\n")
							+ "......");
					moreTv.setVisibility(View.VISIBLE);
					moreTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// isOpen lives on the item model and toggles between 0 (cut) and 1
							// (full), with the button label flipped to match.
							if (mNewCourseIntroduceItemInfo.isOpen == 0) {
								mNewCourseIntroduceItemInfo.isOpen = 1;
								contentTv.setText(mNewCourseIntroduceItemInfo.content.replace(
										"#_#", "\n\n"));
								moreTv.setText("收起");
							}else{
								mNewCourseIntroduceItemInfo.isOpen = 0;
								contentTv.setText(mNewCourseIntroduceItemInfo.content
										.substring(0, 100).replace("#_#", "\n\n")
										+ "......");
								moreTv.setText("更多");
							}
						}
					});
				}
			} else {
				// Any other type treats content as an image URL and hides the text view.
				imageView.setVisibility(View.VISIBLE);
				contentTv.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.icon_grey_logo);
				ImageLoader.getInstance().displayImage(mNewCourseIntroduceItemInfo.content, imageView, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// On failure the fixed placeholder size is dropped for full parent width
						// and wrap-content height around the grey logo.
						imageView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
						imageView.setImageResource(R.drawable.icon_grey_logo);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// The height keeps the bitmap's aspect ratio at screen width, e.g. 800x600
						// on a 1080 screen gives 1080 * 600 / 800 = 810; the check avoids dividing
						// by zero.
						if (bitmap.getWidth() > 0) {
							int h = width * bitmap.getHeight() / bitmap.getWidth();
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, h));
						}
						imageView.setImageBitmap(bitmap);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
			}
		}
	}

	private void getData() {
		// Offline, the cached response is read from the file "Course_<type>" under
		// ConstantsApp.FILE_PATH; if it is empty or missing, nothing is filled in and no message
		// is shown.
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH
					+ "Course" + "_" + mType);
			if (!TextUtils.isEmpty(resulteStr)) {
				mNewCourseIntroduceInfo = ParseCourseData
						.parseCourseIntroduceInfo(resulteStr);
				initData();
			}
		} else {
			taskId = RequestBeanCourse.doGetCourseIntroduction(mType,
					true, new ResponseCallBack() {

						@Override
						public void progress(String progress) {
						}

						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The raw response is saved under the same "Course_<type>"
									// name before parsing, for the offline path to reuse.
									UtilRes.writeFileToSD(
											responseInfo.getResult(), "Course"
													+ "_" + mType);
									mNewCourseIntroduceInfo = ParseCourseData
											.parseCourseIntroduceInfo(responseInfo
													.getResult());
									initData();
								}
							});
						}

						@Override
						public void onFailed(int nTaskId, final ResponseInfo responseInfo,
								Object objExtra) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure the whole scroll view is hidden and the server's
									// message is shown as a toast.
									mScrollView.setVisibility(View.GONE);
									UtilComm.showToast(getActivity(),
											responseInfo.getMessage());
								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the introduction request if it is still running; taskId is -1 when the offline
		// path ran instead.
		HttpRequestManager.cancelRequest(taskId);
	}

	private void setListener() {
		orderTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", mType);
				intent.setClass(getActivity(), AddExperienceClassActivcity.class);
				startActivity(intent);
			}
		});
	}
}
