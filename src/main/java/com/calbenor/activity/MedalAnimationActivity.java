/*
 * Shows an award screen for the MedalInfo passed under "info": the medal's title, its icon, two
 * animations and a sound. getParam must run before initData, which reads mInfo. When the icon
 * bitmap arrives, the animations start and the sound plays. The MediaPlayer field is shared by the
 * completion listener, the image callback and onDestroy. Whichever of the completion listener and
 * onDestroy runs first releases the player and sets it to null, so the others check for null
 * first. Tapping anywhere on the container closes the screen.
 */
package com.calbenor.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.MedalInfo;
import com.calbenor.uitl.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MedalAnimationActivity extends BaseActivity {
	private TextView titleTv;
	private ImageView iconIv, iconBg;
	private Animation bgAnimation, medalAnimation;
	private MedalInfo mInfo;
	private int width = 0;
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medal_animation_layout);
		initView();
		getParam();
		initData();
		setListener();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.medal_title_tv);
		iconIv = (ImageView) findViewById(R.id.icon_iv);
		iconBg = (ImageView) findViewById(R.id.icon_bg);
	}

	private void getParam() {
		// The launching intent has to carry a MedalInfo under "info"; initData dereferences mInfo
		// without a check.
		mInfo = (MedalInfo) getIntent().getExtras().getSerializable("info");
	}

	private void initData() {
		mMediaPlayer = MediaPlayer.create(this, R.raw.medal);
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// After playback the player is released and nulled, so onDestroy and a
						// late image callback skip it.
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				});
		medalAnimation = AnimationUtils.loadAnimation(this,
				R.anim.medal_rotate_animation);
		bgAnimation = AnimationUtils.loadAnimation(this,
				R.anim.medal_translate_animation);
		LinearInterpolator lir = new LinearInterpolator();
		medalAnimation.setInterpolator(lir);

		// Integer division happens first, so the width is two fifths of the screen rounded down by
		// the /5 step: 1080 px gives 216 * 2 = 432, and 1081 px also gives 432.
		width = getResources().getDisplayMetrics().widthPixels / 5 * 2;
		titleTv.setText("获得" + "『" + mInfo.title + "』" + "勋章");
		// The last three characters of the icon URL are replaced with "300", so an icon ending in
		// "abc" is requested ending in "300"; an icon shorter than three characters makes
		// substring throw.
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
						// The animation loaded as bgAnimation, from medal_translate_animation,
						// runs on the icon. The one loaded as medalAnimation, from
						// medal_rotate_animation with a linear interpolator, runs on the
						// background image.
						iconIv.setAnimation(bgAnimation);
						bgAnimation.startNow();
						iconBg.setAnimation(medalAnimation);
						medalAnimation.startNow();
						// The bitmap is shown after passing through lessenBitmapOfWidth with the
						// width computed in initData.
						iconIv.setImageBitmap(UtilImage.lessenBitmapOfWidth(
								bitmap, width));
						// The sound is released when the screen is destroyed, before the icon
						// may have loaded.
						if (null != mMediaPlayer) {
							mMediaPlayer.start();
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The animations are cancelled and cleared from their views, and the player is released if
		// it has not already been released at completion.
		if (null != bgAnimation) {
			bgAnimation.cancel();
			iconIv.clearAnimation();
		}
		if (null != medalAnimation) {
			medalAnimation.cancel();
			iconBg.clearAnimation();
		}
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void setListener() {
		// The click listener covers the whole container, so a tap anywhere closes the award
		// screen.
		findViewById(R.id.container_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
