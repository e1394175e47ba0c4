/*
 * Singleton that records the microphone as AMR-NB into a given path. startRecord resets the
 * counters, creates the file, fills a VoiceInfo and starts a one-second Timer that calls
 * stopRecord once a lesson length has passed, then calls runRecord. runRecord stores the VoiceInfo
 * in VoiceTable only after the recorder has started. mState moves from 0 to start, then to stop or
 * failure, and stopRecord acts only in the start state.
 */
package com.calbenor.uitl;

import android.media.MediaRecorder;

import com.calbenor.db.VoiceTable;
import com.calbenor.model.VoiceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class UtilRecordVoice {

	/**
	 * 当前录音状态开始
	 */
	public final static int RECORDING_START = 1;
	/**
	 * 当前录音状态停止
	 */
	public final static int RECORDING_STOP = 2;
	public final static int RECORDING_FAILURE = 3;

	/**
	 * 一节课的长度 单位是s
	 */
	private final static int LESSON_TIME_LENGTH = 45 * 60;

	/**
	 * 0 until a recording is attempted; otherwise one of the three constants above.
	 */
	private int mState = 0;
	private MediaRecorder mediaRecorder;
	private String mPath;

	// 计数秒数
	private int countSecond = 0;
	private Timer mTimer;
	private VoiceInfo info;

	private static UtilRecordVoice instance = null;

	public static synchronized UtilRecordVoice getInstance() {
		if (instance == null) {
			instance = new UtilRecordVoice();
		}
		return instance;
	}

	/**
	 * 开始录音之前 先初始化Voice的一些信息
	 */
	public void startRecord(String path, int classId, int classType, String studnetName, String lessonName,
			long lessonTime, String lessonNum, int partIndex) {
		// Old state is reset before anything starts: the second count, and a timer from an earlier
		// call whose recording failed to start (stopRecord leaves it running).
		if (mTimer != null) {
			mTimer.cancel();
		}
		mState = 0;
		countSecond = 0;
		mPath = path;
		info = new VoiceInfo();
		File f = new File(mPath);
		try {
			// Creates an empty file if it is missing; a failure is only printed and recording is
			// still attempted.
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		info.setUrl(mPath);
		info.setIsUpload(0);
		info.setClassId(classId);
		info.setClassType(classType);
		info.setLessonName(lessonName);
		info.setLessonNum(lessonNum);
		info.setStudnetName(studnetName);
		info.setLessonTime(lessonTime);
		info.setPartIndex(partIndex);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread, so stopRecord can be called from there as well as
				// from the caller.
				countSecond++;
				if (countSecond > LESSON_TIME_LENGTH) {
					mTimer.purge();
					stopRecord();
					cancel();
					countSecond = 0;
				}
			}
		}, 0, 1000);

		runRecord();
	}

	public void stopRecord() {
		if (mState == RECORDING_START) {
			mState = RECORDING_STOP;
			if (mediaRecorder != null) {
				// stop can throw, for example when called right after start; the recorder
				// reference is cleared either way.
				try {
					mediaRecorder.stop();
					mediaRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mediaRecorder = null;
				}
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public void resetRecord() {
		mediaRecorder.reset();
	}

	public void releaseRecord() {
		mediaRecorder.release();
	}

	public void runRecord() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(mPath);
		try {
			// The state is set before prepare so that any failure below can replace it with
			// RECORDING_FAILURE.
			mState = RECORDING_START;
			mediaRecorder.prepare();
			mediaRecorder.start();
			VoiceTable.getInstance().insert(info);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mState = RECORDING_FAILURE;
		} catch (IOException e) {
			mState = RECORDING_FAILURE;
			e.printStackTrace();
		} catch (RuntimeException runtimeException) {
			mState = RECORDING_FAILURE;
			mediaRecorder.reset();
			mediaRecorder.release();
		}
	}

}
