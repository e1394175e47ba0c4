/*
 * Shows the details of one medal from the MedalInfo passed under "info", the key MedalActivity
 * uses: its title, its instruction text and a larger icon. getParam must run before initData,
 * which reads mInfo. The icon is loaded through ImageLoader and scaled to two fifths of the screen
 * width. A failed or cancelled load leaves the image view untouched. The back icon in the title
 * bar closes the screen.
 */
package com.calbenor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.MedalInfo;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.custom.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MedalDetailsActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private TextView titleTv, subtitleTv;
	private int width = 0;
	private ImageView iconIv;
	private MedalInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medal_details_layout);
		initView();
		getParam();
		initData();
		setListener();
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		titleTv = (TextView) findViewById(R.id.medal_title_tv);
		subtitleTv = (TextView) findViewById(R.id.subtitle_tv);
		iconIv = (ImageView) findViewById(R.id.icon_iv);
	}

	private void getParam() {
		// The launching intent must carry a MedalInfo under "info"; initData uses mInfo without a
		// null check.
		mInfo = (MedalInfo) getIntent().getExtras().getSerializable("info");
	}

	private void initData() {
		// Divides before multiplying: a 1080 px wide screen gives 216 * 2 = 432 px.
		width = getResources().getDisplayMetrics().widthPixels / 5 * 2;

		mTitleBar.setTitle("勋章详情");
		titleTv.setText(mInfo.title);
		subtitleTv.setText(mInfo.instruction);
		// Swaps the icon URL's last three characters for "300", the same rewrite
		// MedalAnimationActivity does; an icon shorter than three characters makes substring
		// throw.
		String url = mInfo.icon.substring(0, mInfo.icon.length() - 3) + "300";
		ImageLoader.getInstance().displayImage(url, iconIv,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						// Only a completed load replaces the image, after the bitmap passes
						// through lessenBitmapOfWidth with the width computed above.
						iconIv.setImageBitmap(UtilImage.lessenBitmapOfWidth(
								bitmap, width));
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
