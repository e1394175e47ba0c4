/*
 * Shows one courseware page: a picture loaded asynchronously through Universal Image Loader, plus
 * an audio or video button depending on which URLs the CourseWareInfo carries. getInstance packs
 * the info, ids and full-screen flag into the fragment arguments, and onActivityCreated reads them
 * once the view exists, wires the clicks, applies a 50 dp default margin and registers a broadcast
 * receiver. The receiver switches between the full-screen and margined picture layout, and flips
 * the audio icon when a broadcast names this page's audio URL. Pause, stop, hide and destroy stop
 * the shared VoicePlayer unless the host CoursewareListActivity reports a course recording; the
 * host is cast to that type, so it must be one.
 */
package com.calbenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.calbenor.R;
import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.activity.VideoActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.model.CourseWareInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.VoicePlayer;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CoursewareFragment extends Fragment
{
	/**
	 * Holds the most recently created fragment; each getInstance call overwrites it.
	 */
	private static CoursewareFragment instance = null;
	private CourseWareInfo mInfo;
	private int mCourseId, mLessonId;
	private BR mBr;
	private ImageView mAudioIv, mLoadingView, mVideoIv, mImageView;
	private int taskId = -1;
	private RelativeLayout mPromptLayout;
	private IndicatorDialog indicatorDialog;
	private boolean mFullScreen = false;

	/**
	 * Values travel in the argument Bundle so they survive the framework recreating the fragment;
	 * the timestamp parameter is accepted but not stored.
	 */
	public static CoursewareFragment getInstance(CourseWareInfo info, int courseId, String timestamp, int lessonId,
			boolean fullScreen)
	{
		instance = new CoursewareFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Info", info);
		bundle.putInt("CourseId", courseId);
		bundle.putInt("LessonId", lessonId);
		bundle.putBoolean("FullScreen", fullScreen);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's XML layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.courseware_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters: initData and setListener use the views found by initView, the 50 dp
		// margin is set before the picture arrives, and the receiver is registered last.
		initView();
		initData();
		setListener();
		setMargins(50);
		initBR();
	}

	private void initBR()
	{
		mBr = new BR();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teacher_hd.audio_loading");
		filter.addAction("com.teacher_hd.audio_play");
		filter.addAction("com.teacher_hd.audio_stop");
		filter.addAction("com.teacher_hd.zoom_courseware_details");
		// Registered on the host activity; onDestroy unregisters it through the same activity.
		getActivity().registerReceiver(mBr, filter);
	}

	private void initView()
	{
		mAudioIv = (ImageView) getView().findViewById(R.id.audio_iv);
		mLoadingView = (ImageView) getView().findViewById(R.id.loading_view);
		mVideoIv = (ImageView) getView().findViewById(R.id.video_iv);
		mPromptLayout = (RelativeLayout) getView().findViewById(R.id.prompt_layout);
		mImageView = (ImageView) getView().findViewById(R.id.image_view);
	}

	private void initData()
	{
		Bundle bundle = getArguments();
		mInfo = (CourseWareInfo) bundle.getSerializable("Info");
		mCourseId = bundle.getInt("CourseId");
		mLessonId = bundle.getInt("LessonId");
		mFullScreen = bundle.getBoolean("FullScreen");
		// The audio button appears only for a non-empty audio URL, and tapping it asks the host
		// activity to stop audio.
		if (!TextUtils.isEmpty(mInfo.getAudioUrl()))
		{
			mAudioIv.setVisibility(View.VISIBLE);
			mAudioIv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((CoursewareListActivity) getActivity()).stopAudio();
				}
			});
		}
		// A video URL wins over audio: the audio button is hidden even when an audio URL is also
		// present.
		if (!TextUtils.isEmpty(mInfo.getVideoUrl()))
		{
			mAudioIv.setVisibility(View.GONE);
			mVideoIv.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(mInfo.getPictureUrl()))
		{
			// The loading view shows a placeholder during the load; on failure it shows the
			// failure image and, through setListener, becomes a tap-to-retry target.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setImageResource(R.drawable.icon_default_banner);
			ImageLoader.getInstance().loadImage(mInfo.getPictureUrl(), new ImageLoadingListener()
			{
				@Override
				public void onLoadingCancelled(String arg0, View arg1)
				{
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap)
				{
					mImageView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
					// Margins are re-applied here because a zoom broadcast may have changed
					// mFullScreen while the image was loading.
					if (mFullScreen)
						setMargins(0);
					else
						setMargins(50);
					// A null bitmap falls back to the default courseware background.
					if (bitmap != null)
						mImageView.setImageBitmap(bitmap);
					else mImageView.setImageResource(R.drawable.courseware_bg);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
				{
					mLoadingView.setImageResource(R.drawable.image_fail_default_bg);
					mLoadingView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingStarted(String arg0, View arg1)
				{
				}
			});
		} else
		{
			// With no picture URL, the default background is shown at once and no load is started.
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageResource(R.drawable.courseware_bg);
		}
	}

	private void setListener()
	{
		mLoadingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retry path; unlike the first load, success here keeps the current margins and
				// does not re-apply them.
				mLoadingView.setImageResource(R.drawable.icon_default_banner);
				ImageLoader.getInstance().loadImage(mInfo.getPictureUrl(), new ImageLoadingListener()
				{
					@Override
					public void onLoadingCancelled(String arg0, View arg1)
					{
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap)
					{
						mImageView.setVisibility(View.VISIBLE);
						mLoadingView.setVisibility(View.GONE);
						if (bitmap != null)
							mImageView.setImageBitmap(bitmap);
						else mImageView.setImageResource(R.drawable.courseware_bg);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
					{
						mLoadingView.setImageResource(R.drawable.image_fail_default_bg);
						mLoadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1)
					{
					}
				});
			}
		});
		mVideoIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Video opens only while connected; the VoicePlayer is stopped first so audio does
				// not play over it, and the whole CourseWareInfo goes to VideoActivity under
				// "CourseWareInfo".
				if (UtilComm.getNetworkInfo().isConnectToNetwork())
				{
					VoicePlayer.getInstance().stop();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("CourseWareInfo", mInfo);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), VideoActivity.class);
					getActivity().startActivity(intent);
				} else
				{
					UtilComm.showToast(getActivity(), R.string.no_network_connection_toast);
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mBr is non-null only after initBR has run, so unregistering is skipped otherwise.
		if (mBr != null)
			getActivity().unregisterReceiver(mBr);
		// While the host is recording a course, audio keeps playing; otherwise it is stopped.
		if (!((CoursewareListActivity) getActivity()).isCourseRecording())
			VoicePlayer.getInstance().stop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Stops audio only when the page is both hidden and detached, and the host is not
		// recording.
		if (!isVisibleToUser && isDetached() && !((CoursewareListActivity) getActivity()).isCourseRecording())
			VoicePlayer.getInstance().stop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!((CoursewareListActivity) getActivity()).isCourseRecording())
			VoicePlayer.getInstance().stop();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (!((CoursewareListActivity) getActivity()).isCourseRecording())
			VoicePlayer.getInstance().stop();
	}

	/**
	 * The zero branch runs only when the converted value is 0, as with setMargins(0) in full
	 * screen: the picture fills the parent with FIT_XY. Any other value gives a wrap-content
	 * picture, centered with CENTER_INSIDE and equal top and bottom margins.
	 */
	private void setMargins(int margins)
	{
		int dip2px = UtilComm.dip2px(ApplicationData.getInstance(), margins);
		if (dip2px == 0)
		{
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.setMargins(0, dip2px, 0, dip2px);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mImageView.setScaleType(ScaleType.FIT_XY);
			mImageView.setLayoutParams(lp);
		} else
		{
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, dip2px, 0, dip2px);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mImageView.setScaleType(ScaleType.CENTER_INSIDE);
			mImageView.setLayoutParams(lp);
		}
	}

	/**
	 * Listens for the zoom and audio-state actions registered in initBR.
	 */
	class BR extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String audio = intent.getStringExtra("audio");
			// Zoom is handled before the audio check below, so it applies whatever the "audio"
			// extra holds.
			if ("com.teacher_hd.zoom_courseware_details".equals(action))
			{
				mFullScreen = intent.getBooleanExtra("FullScreen", false);
				if (mFullScreen)
					setMargins(0);
				else
					setMargins(50);
			}
			// Audio broadcasts are ignored unless their "audio" extra equals this page's audio
			// URL, so when several pages are alive only the matching one changes its icon.
			if (mInfo == null || TextUtils.isEmpty(mInfo.getAudioUrl()) || !mInfo.getAudioUrl().equals(audio))
				return;
			// Loading and playing both show the pause icon; stop restores the play icon.
			if ("com.teacher_hd.audio_loading".equals(action))
			{
				mAudioIv.setImageResource(R.drawable.icon_audio_pause);
			}
			if ("com.teacher_hd.audio_play".equals(action))
			{
				mAudioIv.setImageResource(R.drawable.icon_audio_pause);
			}
			if ("com.teacher_hd.audio_stop".equals(action))
			{
				mAudioIv.setImageResource(R.drawable.icon_audio_play);
			}
		}
	}

}
