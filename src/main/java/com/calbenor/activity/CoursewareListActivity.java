/*
 * Shows a lesson's courseware pages in a ViewPager and drives two audio players that share the
 * singleton VoicePlayer: a top one that plays the lesson's recordings in order, and a bottom one
 * that plays the current page's audio. onCreate binds views, reads the intent extras and starts
 * the load, then wires listeners. When online the courseware is requested and the raw response is
 * saved by UtilRes under the lesson id; when offline a file read by lesson id is parsed instead.
 * Both paths fill mInfo and mList and then call initData to build the adapter. isCourseRecording
 * picks which player's widgets the VoicePlayer callbacks update, and play or stop changes are
 * broadcast with the audio URL for other screens.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.RequestBeanCourseware;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CourseWareInfo;
import com.calbenor.model.CoursewareAndAudioInfo;
import com.calbenor.parse.ParseCourseware;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;
import com.calbenor.uitl.VoicePlayer;
import com.calbenor.view.adapter.CoursewareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the player listener so that initData can register this activity with VoicePlayer and
 * onDestroy can unregister it.
 */
public class CoursewareListActivity extends BaseActivity implements
		VoicePlayer.OnVoicePlayerListener {

	private RelativeLayout mTopLayout;
	private RelativeLayout mButtomLayout;
	private ViewPager mViewPager;
	private CoursewareAdapter mAdapter;
	/**
	 * Pages of the current lesson, cleared and refilled in place on every load; the adapter and
	 * every current-page lookup read from it.
	 */
	private List<CourseWareInfo> mList = new ArrayList<CourseWareInfo>();
	private ImageView mZommIv, mExitIv;
	private String mDateStr;
	private int mLessonId, mCourseId, taskId = -1;
	private String mLessonName;
	private TextView mPositionTv;
	private ImageView topAudioPlayBtn, audioPlayBtn, dataStatusIv;
	private LinearLayout topAudioLayout, audioLayout;
	private RelativeLayout dateStatusLayout;
	private SeekBar topAudioSeekBar, audioSeekBar;
	private ProgressBar mTopAudioLoadPb, mAudioLoadPb;
	private TextView mStartTimeTv, mTimeCountTv, mTitleTv, mTopStartTimeTv,
			mTopTimeCountTv;
	private boolean isPrepare = true;
	/**
	 * Parsed courseware plus the lesson-recording list; starts empty and is replaced on each
	 * successful parse.
	 */
	private CoursewareAndAudioInfo mInfo = new CoursewareAndAudioInfo();
	/**
	 * True once the top player button is pressed. It routes VoicePlayer callbacks to the top
	 * widgets and keeps page changes from stopping playback.
	 */
	private boolean isCourseRecording = false;
	/**
	 * Index into mInfo.audioList of the recording being played; completion advances it, and it
	 * returns to 0 at the end of the list or on stopRecoding(true).
	 */
	private int courseRecodingIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the courseware is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.courseware_list_layout);
		// initView must run first because getData, reached through getParam, already touches the
		// status views; listeners are attached after the load has been started.
		initView();
		getParam();
		setListener();
	}

	private void getParam() {
		Bundle extra = getIntent().getExtras();
		// Without extras nothing is loaded and the pager stays empty.
		if (extra != null) {
			mLessonId = extra.getInt("lessonId");
			mCourseId = extra.getInt("CourseId");
			isPrepare = extra.getBoolean("Prepare");
			mLessonName = extra.getString("lessonName");
			getData();
		}
	}

	public void getData() {
		// Shows the loading icon while either branch runs; each branch replaces it with no-data,
		// failure or hides it.
		dateStatusLayout.setVisibility(View.VISIBLE);
		dataStatusIv.setImageResource(R.drawable.icon_loadin);
		if (!UtilComm.getNetworkInfo().isConnectToNetwork()) {
			String dateStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH
					+ mLessonId);
			mInfo = ParseCourseware.parseCourseware(dateStr);
			mList.clear();
			mList.addAll(mInfo.wareList);
			// Clearing the flag makes a tap on the status icon do nothing until a later load
			// fails.
			loadingFail = false;
			// An empty page list leaves the status layout up with the no-data icon instead of
			// hiding it.
			if (mList.size() == 0) {
				dateStatusLayout.setVisibility(View.VISIBLE);
				dataStatusIv.setImageResource(R.drawable.icon_not_data);
			} else {
				dateStatusLayout.setVisibility(View.GONE);
			}
			initData();
		} else {
			RequestBeanCourseware.doGetCoursewearList(mLessonId, mCourseId,
					true, new ResponseCallBack() {
						@Override
						public void progress(String strVal) {
						}

						@Override
						public void onSuccess(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							// The callback can arrive off the UI thread, so the parsing and view
							// updates are posted to it.
							runOnUiThread(new Runnable() {
								public void run() {
									// Saves the raw response keyed by the lesson id before parsing
									// it.
									UtilRes.writeFileToSD(
											responseInfo.getResult(), mLessonId
													+ "");
									mInfo = ParseCourseware
											.parseCourseware(responseInfo
													.getResult());
									mList.clear();
									mList.addAll(mInfo.wareList);
									loadingFail = false;
									if (mList.size() == 0) {
										dateStatusLayout
												.setVisibility(View.VISIBLE);
										dataStatusIv
												.setImageResource(R.drawable.icon_not_data);
									} else {
										dateStatusLayout
												.setVisibility(View.GONE);
									}

									// Builds a fresh adapter over the refilled list each time a
									// load succeeds.
									initData();
								}
							});
						}

						@Override
						public void onFailed(int nTaskId,
								final ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								public void run() {
									// Setting this flag is what allows the status-icon tap in
									// setListener to retry the load.
									loadingFail = true;
									dateStatusLayout.setVisibility(View.VISIBLE);
									dataStatusIv
											.setImageResource(R.drawable.icon_loading_fail);
								}
							});
						}

						@Override
						public void onCanceled(int nTaskId) {
						}
					});
		}
	}

	private void fullScreen(boolean zoom) {
		UtilComm.log("fullScreen===" + zoom);
		// Other screens listen for this broadcast to change their own full-screen state. The
		// adapter, once a load has made it, is told as well, so its pages can lay themselves out
		// again.
		Intent intent = new Intent("com.teacher_hd.zoom_courseware_details");
		intent.putExtra("FullScreen", zoom);
		sendBroadcast(intent);
		if (mAdapter != null) {
			mAdapter.setFullScreen(zoom);
		}
	}

	public void setListener() {
		dataStatusIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retries only after a failed load; getData shows the status layout again with the
				// loading icon.
				if (loadingFail) {
					loadingFail = false;
					dateStatusLayout.setVisibility(View.GONE);
					getData();
				}
			}
		});

		audioSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress is in seconds and shown as mm:ss, so 125 gives 2 and 5, which
						// prints "02:05".
						mStartTimeTv.setText(String.format("%02d:%02d",
								(progress / 60), progress % 60));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// While the user drags, onProgress skips its updates so the thumb is not
						// pulled back to the playing position.
						mStartSeek = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The seconds value is multiplied by 1000 before seeking, so a thumb left
						// at 125 seeks with 125000.
						VoicePlayer.getInstance().seekTo(
								seekBar.getProgress() * 1000);
						mStartSeek = false;
					}
				});

		// Same behaviour as the bottom bar but for the recording player's labels; both bars share
		// mStartSeek and the single VoicePlayer.
		topAudioSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mTopStartTimeTv.setText(String.format("%02d:%02d",
								(progress / 60), progress % 60));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						mStartSeek = true;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						VoicePlayer.getInstance().seekTo(
								seekBar.getProgress() * 1000);
						mStartSeek = false;
					}
				});

		topAudioPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page audio is stopped and its widgets reset first. Because the shared player is
				// now stopped, the recording must be started from its URL rather than resumed.
				if (mPlaying) {
					stopRecoding(false);
					mPlayingCourseRecoding = false;
				}

				// Set before starting so the player callbacks update the top widgets.
				isCourseRecording = true;
				if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
					// The first press loads the recording at courseRecodingIndex and shows the
					// spinner, which starting() hides; later presses toggle pause and resume.
					if (!mPlayingCourseRecoding) {
						mPlayingCourseRecoding = true;
						mTopAudioLoadPb.setVisibility(View.VISIBLE);
						VoicePlayer.getInstance().start(
								mInfo.audioList.get(courseRecodingIndex).audioUrl);
					} else {
						if (!VoicePlayer.getInstance().isPlaying()) {
							VoicePlayer.getInstance().start();
							topAudioPlayBtn
									.setImageResource(R.drawable.play_pause);
						} else {
							VoicePlayer.getInstance().pause();
							topAudioPlayBtn
									.setImageResource(R.drawable.icon_play);
						}
					}
				} else {
					UtilComm.showToast(CoursewareListActivity.this,
							R.string.no_network_connection_toast);
				}
			}
		});

		audioPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A full recording reset, including index 0, is done before the page audio starts.
				// Clearing mPlaying makes the next branch load the page URL instead of resuming.
				if (isCourseRecording) {
					stopRecoding(true);
					mPlaying = false;
				}

				if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
					Intent intent = new Intent();
					// The first press loads the current page's audio; starting() then sends the
					// play broadcast and sets the pause icon.
					if (!mPlaying) {
						mPlaying = true;
						mAudioLoadPb.setVisibility(View.VISIBLE);
						VoicePlayer
								.getInstance()
								.start(mList.get(mViewPager.getCurrentItem())
										.getAudioUrl());
					} else {
						if (!VoicePlayer.getInstance().isPlaying()) {
							VoicePlayer.getInstance().start();
							audioPlayBtn
									.setImageResource(R.drawable.play_pause);
							// Resume and pause are broadcast with the page's audio URL so
							// listeners can follow the state.
							intent.setAction("com.teacher_hd.audio_play");
							intent.putExtra("audio",
									mList.get(mViewPager.getCurrentItem())
											.getAudioUrl());
							sendBroadcast(intent);
						} else {
							VoicePlayer.getInstance().pause();
							audioPlayBtn.setImageResource(R.drawable.icon_play);
							intent.setAction("com.teacher_hd.audio_stop");
							intent.putExtra("audio",
									mList.get(mViewPager.getCurrentItem())
											.getAudioUrl());
							sendBroadcast(intent);
						}
					}

				} else {
					UtilComm.showToast(CoursewareListActivity.this,
							R.string.no_network_connection_toast);
				}
			}
		});

		// Touches on the pager go to a gesture detector so that a confirmed single tap toggles the
		// top and bottom bars.
		mGestureDetector = new GestureDetectorCompat(getApplicationContext(),
				mGestureListener);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any page change forgets page playback, so the next bottom press starts the new
				// page's audio from its URL.
				mPlaying = false;

				// Recordings keep playing across page changes; only page audio is stopped.
				if (!isCourseRecording)
					VoicePlayer.getInstance().stop();
				// The bottom audio bar is reset to 00:00 and shown only when the selected page has
				// an audio URL.
				if (!TextUtils.isEmpty(mList
						.get(mViewPager.getCurrentItem()).getAudioUrl())) {
					audioSeekBar.setProgress(0);
					audioSeekBar.setMax(0);
					mTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
					mStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
					audioLayout.setVisibility(View.VISIBLE);
				} else {
					audioLayout.setVisibility(View.GONE);
				}
				// Integer addition happens before the string join, so item 0 of 5 pages shows
				// "1/5".
				mPositionTv.setText(mViewPager.getCurrentItem() + 1 + "/"
						+ mList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The zoom icon only enters full screen; leaving it is done by tapping the pager or the
		// status layout.
		mZommIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtomLayout.getVisibility() == View.VISIBLE) {
					mButtomLayout.setVisibility(View.GONE);
					mTopLayout.setVisibility(View.GONE);
					fullScreen(true);
				}
			}
		});

		// Tapping the status layout toggles the bars and full screen the same way a single tap on
		// the pager does.
		dateStatusLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mButtomLayout.getVisibility() == View.VISIBLE) {
					mButtomLayout.setVisibility(View.GONE);
					mTopLayout.setVisibility(View.GONE);
					fullScreen(true);
				} else {
					mButtomLayout.setVisibility(View.VISIBLE);
					mTopLayout.setVisibility(View.VISIBLE);
					fullScreen(false);
				}
			}
		});

		mExitIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initData() {
		// Names longer than 10 characters are cut to their first 7 plus "...", so a 12-character
		// name is shown as 10 characters.
		if (mLessonName.length() > 10) {
			mTitleTv.setText(mLessonName.substring(0, 7) + "...");
		} else {
			mTitleTv.setText(mLessonName);
		}
		// The top player is shown only when the lesson has recordings; it is not hidden here when
		// there are none.
		if(mInfo.audioList.size() > 0) {
			topAudioLayout.setVisibility(View.VISIBLE);
		}
		mAdapter = new CoursewareAdapter(getSupportFragmentManager(), mList,
				mCourseId, mDateStr, mLessonId, false);
		mViewPager.setAdapter(mAdapter);
		// Registers this activity as the shared player's listener so that the callbacks below
		// receive its events.
		VoicePlayer.getInstance().setListener(this);
		// The bottom audio bar starts visible only if the first page has audio, and the position
		// label starts at "1/n".
		if (mList.size() > 0) {
			if (!TextUtils.isEmpty(mList.get(0).getAudioUrl())) {
				audioLayout.setVisibility(View.VISIBLE);
			}
			mPositionTv.setText(mViewPager.getCurrentItem() + 1 + "/"
					+ mList.size());
		}
	}

	/**
	 * Both modes stop the shared player first. true resets the recording player, including its
	 * index; false resets the page player and broadcasts audio_stop for the current page.
	 */
	private void stopRecoding(boolean lesson) {
		VoicePlayer.getInstance().stop();
		if(lesson) {
			isCourseRecording = false;
			mPlayingCourseRecoding = false;
			topAudioPlayBtn.setImageResource(R.drawable.icon_play);
			courseRecodingIndex = 0;
			topAudioSeekBar.setProgress(0);
			topAudioSeekBar.setMax(0);
			mTopTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
			mTopStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
		} else {
			// Reading the current page needs a non-empty list, so with no pages the page widgets
			// are left unchanged.
			if (mList.size() > 0) {
				audioSeekBar.setProgress(0);
				audioSeekBar.setMax(0);
				mPlaying = false;
				Intent intent = new Intent();
				audioPlayBtn.setImageResource(R.drawable.icon_play);
				intent.setAction("com.teacher_hd.audio_stop");
				intent.putExtra("audio",
						mList.get(mViewPager.getCurrentItem()).getAudioUrl());
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Performs the same play and pause toggle as the bottom play button. When offline it also
	 * broadcasts audio_stop for the current page, if that page has audio, before showing the
	 * toast.
	 */
	public void stopAudio() {
		if(isCourseRecording) {
			stopRecoding(true);
			mPlaying = false;
		}

		if (UtilComm.getNetworkInfo().isConnectToNetwork()) {
			Intent intent = new Intent();
			if (!mPlaying) {
				mPlaying = true;
				mAudioLoadPb.setVisibility(View.VISIBLE);
				VoicePlayer.getInstance().start(
						mList.get(mViewPager.getCurrentItem()).getAudioUrl());
			} else {
				if (!VoicePlayer.getInstance().isPlaying()) {
					VoicePlayer.getInstance().start();
					audioPlayBtn.setImageResource(R.drawable.play_pause);
					intent.setAction("com.teacher_hd.audio_play");
					intent.putExtra("audio",
							mList.get(mViewPager.getCurrentItem()).getAudioUrl());
					sendBroadcast(intent);
				} else {
					VoicePlayer.getInstance().pause();
					audioPlayBtn.setImageResource(R.drawable.icon_play);
					intent.setAction("com.teacher_hd.audio_stop");
					intent.putExtra("audio",
							mList.get(mViewPager.getCurrentItem()).getAudioUrl());
					sendBroadcast(intent);
				}
			}

		} else {
			if(!TextUtils.isEmpty(mList
					.get(mViewPager.getCurrentItem()).getAudioUrl())) {
				Intent intent = new Intent();
				intent.putExtra("audio", mList
						.get(mViewPager.getCurrentItem()).getAudioUrl());
				intent.setAction("com.teacher_hd.audio_stop");
				sendBroadcast(intent);
			}
			UtilComm.showToast(this, R.string.no_network_connection_toast);
		}
	}

	/**
	 * Binds every widget field; all other methods assume these lookups have already run.
	 */
	public void initView() {
		topAudioPlayBtn = (ImageView) findViewById(R.id.top_play_btn);
		mTopStartTimeTv = (TextView) findViewById(R.id.top_start_time);
		mTopTimeCountTv = (TextView) findViewById(R.id.top_time_count_tv);
		topAudioLayout = (LinearLayout) findViewById(R.id.top_audio_layout);
		topAudioSeekBar = (SeekBar) findViewById(R.id.top_seekbar);
		mTopAudioLoadPb = (ProgressBar) findViewById(R.id.top_audio_loading_pb);
		mAudioLoadPb = (ProgressBar) findViewById(R.id.audio_loading_pb);
		dataStatusIv = (ImageView) findViewById(R.id.date_status_iv);
		dateStatusLayout = (RelativeLayout) findViewById(R.id.data_status_layout);
		audioPlayBtn = (ImageView) findViewById(R.id.play_btn);
		mStartTimeTv = (TextView) findViewById(R.id.start_time);
		mTimeCountTv = (TextView) findViewById(R.id.time_count_tv);
		audioLayout = (LinearLayout) findViewById(R.id.audio_layout);
		audioSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mButtomLayout = (RelativeLayout) findViewById(R.id.buttom_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mZommIv = (ImageView) findViewById(R.id.zoom_iv);
		mTitleTv = (TextView) findViewById(R.id.courseware_name_tv);
		mExitIv = (ImageView) findViewById(R.id.exit_iv);
		mPositionTv = (TextView) findViewById(R.id.position_tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener and stops the shared player so playback ends with the screen and
		// this activity no longer receives its callbacks.
		VoicePlayer.getInstance().setListener(null);
		VoicePlayer.getInstance().stop();
	}

	private GestureDetectorCompat mGestureDetector;
	/**
	 * A confirmed single tap toggles both bars and full screen, so swipes and double taps do not
	 * flicker the bars.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mButtomLayout.getVisibility() == View.VISIBLE) {
				mButtomLayout.setVisibility(View.GONE);
				mTopLayout.setVisibility(View.GONE);
				fullScreen(true);
			} else {
				mButtomLayout.setVisibility(View.VISIBLE);
				mTopLayout.setVisibility(View.VISIBLE);
				fullScreen(false);
			}
			return super.onSingleTapConfirmed(e);
		}
	};
	/**
	 * True only while either seek bar is being dragged.
	 */
	private boolean mStartSeek = false;
	/**
	 * True only after a failed network load; it gates the retry tap on the status icon.
	 */
	private boolean loadingFail = false;
	/**
	 * True once page audio has been started; while it is false, the next bottom press loads the
	 * URL instead of resuming.
	 */
	boolean mPlaying = false;
	/**
	 * Same role as mPlaying, but for the recording player.
	 */
	boolean mPlayingCourseRecoding = false;

	public boolean isCourseRecording() {
		return isCourseRecording;
	}

	@Override
	public void starting() {
		UtilComm.log("kong----头部播放" + isCourseRecording);
		if(isCourseRecording) {
			mTopAudioLoadPb.setVisibility(View.GONE);
			mPlayingCourseRecoding = true;
			topAudioPlayBtn.setImageResource(R.drawable.play_pause);
			topAudioSeekBar.setProgress(0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("audio", mList.get(mViewPager.getCurrentItem())
					.getAudioUrl());
			intent.setAction("com.teacher_hd.audio_play");
			sendBroadcast(intent);
			mAudioLoadPb.setVisibility(View.GONE);
			mPlaying = true;
			audioSeekBar.setProgress(0);
			audioPlayBtn.setImageResource(R.drawable.play_pause);
		}
	}

	@Override
	public void error() {
		if(isCourseRecording) {
			mTopAudioLoadPb.setVisibility(View.GONE);
			topAudioSeekBar.setProgress(0);
			topAudioSeekBar.setMax(0);
			mTopTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
			mTopStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
			mPlayingCourseRecoding = false;
			topAudioPlayBtn.setImageResource(R.drawable.icon_play);
		} else {
			mAudioLoadPb.setVisibility(View.GONE);
			audioSeekBar.setProgress(0);
			audioSeekBar.setMax(0);
			mTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
			mStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
			audioPlayBtn.setImageResource(R.drawable.icon_play);
			mPlaying = false;
			if(!TextUtils.isEmpty(mList
					.get(mViewPager.getCurrentItem()).getAudioUrl())) {
				Intent intent = new Intent();
				intent.putExtra("audio", mList
						.get(mViewPager.getCurrentItem()).getAudioUrl());
				intent.setAction("com.teacher_hd.audio_stop");
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onProgress(int all, int current) {
		// Values are in seconds and shown as mm:ss, so all=200 and current=65 show "03:20" and
		// "01:05", and both are also used as the bar's max and progress.
		if (!mStartSeek) {
			if(isCourseRecording) {
				mTopTimeCountTv.setText(String.format("%02d:%02d", all / 60,
						all % 60));
				mTopStartTimeTv.setText(String.format("%02d:%02d",
						current / 60, current % 60));
				topAudioSeekBar.setMax(all);
				topAudioSeekBar.setProgress(current);
			} else {
				mTimeCountTv.setText(String.format("%02d:%02d", all / 60,
						all % 60));
				mStartTimeTv.setText(String.format("%02d:%02d", current / 60,
						current % 60));
				audioSeekBar.setMax(all);
				audioSeekBar.setProgress(current);
			}
		}
	}

	@Override
	public void completion() {
		UtilComm.log("completion====" + isCourseRecording + "-------" + mPlayingCourseRecoding);
		// For recordings, the index is advanced and the next one is started automatically. With 3
		// recordings, finishing index 2 makes it 3, which is not below the size, so the index
		// returns to 0 and playback ends.
		if(isCourseRecording) {
			topAudioSeekBar.setProgress(0);
			topAudioSeekBar.setMax(0);
			mTopTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
			mTopStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
			// The play icon is set first; if a next recording starts, starting() sets the pause
			// icon again.
			mPlayingCourseRecoding = false;
			topAudioPlayBtn.setImageResource(R.drawable.icon_play);
			courseRecodingIndex += 1;
			if (mInfo.audioList.size() > courseRecodingIndex) {
				VoicePlayer.getInstance().start(
						mInfo.audioList.get(courseRecodingIndex).audioUrl);
			} else {
				courseRecodingIndex = 0;
			}
		} else {
			// For page audio, the bar and labels return to 00:00 and other screens get audio_stop
			// when the page has audio.
			audioSeekBar.setProgress(0);
			audioSeekBar.setMax(0);
			mTimeCountTv.setText(String.format("%02d:%02d", 0, 0));
			mStartTimeTv.setText(String.format("%02d:%02d", 0, 0));
			audioPlayBtn.setImageResource(R.drawable.icon_play);
			mPlaying = false;
			if(!TextUtils.isEmpty(mList
					.get(mViewPager.getCurrentItem()).getAudioUrl())) {
				Intent intent = new Intent();
				intent.putExtra("audio", mList
						.get(mViewPager.getCurrentItem()).getAudioUrl());
				intent.setAction("com.teacher_hd.audio_stop");
				sendBroadcast(intent);
			}
		}
	}
}
