/*
 * Plays a courseware video, whose URL comes in the launching intent, through a TXLivePlayer drawn
 * into a TXCloudVideoView. The screen has a play/pause button, a stop button that closes it, and a
 * seek bar with elapsed and total time. getParam sorts the URL into mPlayType, and play, onPause,
 * onStop and onResume all use that value to choose between pausing and resuming in place (types 2
 * to 4) or stopping and restarting. Player callbacks come back through onPlayEvent, which drives
 * the loading spinner, the seek bar and the time labels, and resets state when playback ends or
 * the network drops. mVideoPlay and mVideoPause are shared by the buttons, the lifecycle methods
 * and onPlayEvent.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.CourseWareInfo;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VideoActivity extends BaseActivity implements ITXLivePlayListener {

    private ProgressBar mLoadingView;
    private TXCloudVideoView mPlayerView;

    private SeekBar mSeekBar;

    private TextView mPlayStartTimeTv;
    private TextView mTimeCountTv;

    private ImageView mPlayBtn;
    private ImageView mStopBtn;

    /**
     * Created once in initView; startPlayRtmp and stopPlayRtmp reuse this same instance for every
     * start and stop.
     */
    private TXLivePlayer mLivePlayer = null;
    // 播放类型：2 点播FLV，3 点播HLS，4 点播MP4，其余按直播处理
    private int mPlayType = -1;
    /**
     * Wall-clock millis of the last seek release or the last applied progress update; onPlayEvent
     * drops progress events that arrive within 500 ms of it.
     */
    private long mTrackingTouchTS = 0;

    /**
     * True while the user drags the seek bar, so progress events cannot pull the thumb away from
     * the finger.
     */
    private boolean mStartSeek = false;

    /**
     * Set once startPlayRtmp succeeds and cleared on stop; mVideoPause is toggled only for types 2
     * to 4.
     */
    private boolean mVideoPlay;
    private boolean mVideoPause;
    private CourseWareInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        initView();
        // getParam must run before initData, because play starts the player with mInfo's URL and
        // mPlayType.
        getParam();
        initData();
        setListener();
    }

    public void initData() {
        play();// 自动播放视频
    }

    public void initView() {

        mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
        mPlayStartTimeTv = (TextView) findViewById(R.id.start_time);
        mTimeCountTv = (TextView) findViewById(R.id.time_count_tv);

        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        mStopBtn = (ImageView) findViewById(R.id.stop_btn);

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        mPlayerView = (TXCloudVideoView) findViewById(R.id.video_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setRenderMode(1);
    }

    /**
     * 开始或暂停播放
     */
    private void play() {
        // Example with type 4: the first call starts playback and sets mVideoPlay, the second
        // pauses and shows the play icon, and the third resumes. With any other type the second
        // call stops the stream and clears mVideoPlay, so the third starts it afresh.
        if (mVideoPlay) {
            if (mPlayType == 2
                    || mPlayType == 3
                    || mPlayType == 4) {
                if (mVideoPause) {
                    mLivePlayer.resume();
                    mPlayBtn.setImageResource(R.drawable.icon_stop);
                } else {
                    mLivePlayer.pause();
                    mPlayBtn.setImageResource(R.drawable.icon_play_video);
                }
                mVideoPause = !mVideoPause;
            } else {
                stopPlayRtmp();
                mVideoPlay = !mVideoPlay;
            }
        } else {
            // mVideoPlay stays false when startPlay fails, so the next tap retries.
            if (startPlayRtmp()) {
                mVideoPlay = !mVideoPlay;
            }
        }
    }

    public void setListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
                // The progress value is shown as minutes and seconds, e.g. 125 becomes 02:05;
                // minutes are not wrapped into hours, so 3725 shows 62:05.
                mPlayStartTimeTv.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mLivePlayer != null) {
                    mLivePlayer.seek(seekBar.getProgress());
                }
                // Stamped after seeking so that stale progress events following the release are
                // skipped for 500 ms.
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;

            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        mStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the play button, this resets all playback state and closes the screen.
                stopPlayRtmp();
                mVideoPlay = false;
                mVideoPause = false;
                if (mPlayStartTimeTv != null) {
                    mPlayStartTimeTv.setText("00:00");
                }

                if (mSeekBar != null) {
                    mSeekBar.setProgress(0);
                }
                finish();
            }
        });
    }

    private void getParam() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mInfo = (CourseWareInfo) extras.getSerializable("CourseWareInfo");
            if (mInfo.getVideoUrl().startsWith("http://") ||
                    mInfo.getVideoUrl().startsWith("https://")) {
                if (mInfo.getVideoUrl().contains(".flv")){
                    mPlayType = 2;
                }else if (mInfo.getVideoUrl().contains(".m3u8")){
                    mPlayType = 3;
                }else if (mInfo.getVideoUrl().toLowerCase().contains(".mp4")){
                    mPlayType = 4;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLivePlayer != null) {
            // The listener is detached before stopping so that late events are not delivered to
            // this activity.
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // On-demand types keep their position by pausing; other types are stopped here and
        // restarted by onResume.
        if (mPlayType == 2
                || mPlayType == 3
                || mPlayType == 4) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        } else {
            stopPlayRtmp();
        }
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayType == 2
                || mPlayType == 3
                || mPlayType == 4) {
            if (mLivePlayer != null) {
                mLivePlayer.pause();
            }
        } else {
            stopPlayRtmp();
        }
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes only if playback was running and not paused by the user, so a manual pause
        // survives leaving and returning.
        if (mVideoPlay && !mVideoPause) {
            if (mPlayType == 2
                    || mPlayType == 3
                    || mPlayType == 4) {
                if (mLivePlayer != null) {
                    mLivePlayer.resume();
                }
            } else {
                startPlayRtmp();
            }
        }
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // 2004 开始播放，2005 播放进度，2006 播放结束，2007 加载中，-2301 网络断开
        if (event == 2004) {
            stopLoadingAnimation();
            mPlayerView.setVisibility(View.VISIBLE);
        } else if (event == 2006 || event == -2301) {
            // Playback end or network loss resets the same state as the stop button but leaves the
            // screen open.
            mPlayerView.setVisibility(View.GONE);
            stopPlayRtmp();
            mVideoPlay = false;
            mVideoPause = false;
            if (mPlayStartTimeTv != null) {
                mPlayStartTimeTv.setText("00:00");
            }

            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
            }
        } else if (event == 2007) {
            startLoadingAnimation();
        } else if (event == 2005) {
            if (mStartSeek) {
                return;
            }
            // Example: progress 65 and duration 300 put the bar at 65 of 300 and show 01:05 and
            // 05:00.
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");

            long curTS = System.currentTimeMillis();
            // 避免滑动进度条松开的瞬间可能出现滑动条瞬间跳到上一个位置
            if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                return;
            }
            // Updating the stamp here limits applied progress updates to one every 500 ms.
            mTrackingTouchTS = curTS;

            if (mSeekBar != null) {
                mSeekBar.setProgress(progress);
            }
            if (mPlayStartTimeTv != null) {
                mPlayStartTimeTv.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }
            if (mTimeCountTv != null) {
                mTimeCountTv.setText(String.format("%02d:%02d", duration / 60, duration % 60));
            }

            if (mSeekBar != null) {
                mSeekBar.setMax(duration);
            }
            // Returning here keeps progress events out of the toast handling below.
            return;
        }
        // Any negative event shows a toast with its EVT_DESCRIPTION text; -2301 also reaches here
        // after the reset above.
        if (event < 0) {
            Toast.makeText(getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();
        } else if (event == 2004) {
            stopLoadingAnimation();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    private boolean startPlayRtmp() {
        // The view and listener are attached on every start because stopPlayRtmp detaches the
        // listener.
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setPlayListener(this);

        mPlayBtn.setImageResource(R.drawable.play_pause);
        // A result of 0 is treated as success; any other value restores the play icon and returns
        // false.
        int result = mLivePlayer.startPlay(mInfo.getVideoUrl(), mPlayType);
        boolean playing = false;
        if (result != 0) {
            mPlayBtn.setImageResource(R.drawable.icon_play);
            playing = false;
        } else {
            startLoadingAnimation();
            playing = true;
        }
        return playing;
    }

    private void stopPlayRtmp() {
        // Clears the icon, the spinner and the player, but leaves mVideoPlay and mVideoPause for
        // the caller to set.
        mPlayBtn.setImageResource(R.drawable.icon_play);
        stopLoadingAnimation();
        if (mLivePlayer != null) {
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    private void startLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void stopLoadingAnimation() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

}
