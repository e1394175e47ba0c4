package com.calbenor.uitl;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * Wraps one MediaPlayer for voice clips; the instance from getInstance is shared, but the public
 * constructor lets callers make separate players.
 */
public class VoicePlayer {
	private MediaPlayer mediaPlayer;
	private Handler mHandler = new Handler();
	private OnVoicePlayerListener mListener;
	private static VoicePlayer instance;

	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mHandler.removeCallbacks(mTimer);
			if (mListener != null) {
				mListener.completion();
			}
		}
	};
	/**
	 * Playback starts only here, after prepareAsync finishes, so starting() and the first progress
	 * tick follow the real start.
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			if (mListener != null) {
				mListener.starting();
			}
			mHandler.post(mTimer);
		}
	};
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Only errors whose extra code is MEDIA_ERROR_IO reach the listener; returning false lets
			// MediaPlayer go on to call the completion listener too.
			if (mListener != null && extra == MediaPlayer.MEDIA_ERROR_IO){
				mListener.error();
			}
			return false;
		}
	};

	public static VoicePlayer getInstance(){
		if (instance==null){
			instance = new VoicePlayer();
		}
		return instance;
	}
	public VoicePlayer(){
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(mPreparedListener);
		mediaPlayer.setOnCompletionListener(mCompletionListener);
		mediaPlayer.setOnErrorListener(mErrorListener);
	}

	public void pause(){
		if (mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
	}

	public void start(String url){
		if (mediaPlayer.isPlaying()){
			stop();
		}
		// reset() returns the player to the idle state, which setDataSource requires; a second
		// start(url) without it would throw. The seek comes before it: a seek in that idle state
		// puts the player in its error state, where setDataSource throws too.
		mediaPlayer.seekTo(0);
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.error();
			}
		}
	}

	public void start(){
		mediaPlayer.start();
	}
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}

	/**
	 * completion() is sent even when nothing was playing, so listeners also hear it after a pause
	 * or a stop with no clip.
	 */
	public void stop(){
		if (mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.seekTo(0);
			mHandler.removeCallbacks(mTimer);
		}
		if (mListener != null) {
			mListener.completion();
		}
	}

	public void seekTo(int progress) {
		mediaPlayer.seekTo(progress);
	}

	public void setListener(OnVoicePlayerListener listener) {
		mListener = listener;
	}

	/**
	 * Ticks once a second with whole seconds; e.g. 65400 ms of 120000 ms reports (120, 65).
	 * Rescheduling stops once position reaches duration.
	 */
	Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			int position = mediaPlayer.getCurrentPosition() / 1000;
			int duration = mediaPlayer.getDuration() / 1000;
			if (mListener != null && mediaPlayer.isPlaying()) {
				mListener.onProgress(duration, position);
			}

			if (position < duration)
				mHandler.postDelayed(this, 1000);
		}
	};

	public interface OnVoicePlayerListener {
		void starting();

		void onProgress(int duration, int currentPosition);

		void completion();

		void error();
	}
}
