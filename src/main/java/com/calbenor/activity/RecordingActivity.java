/*
 * Shows the class in progress, received as intent extras, and records it through the shared
 * UtilRecordVoice instance. The first button press ends any earlier recording and starts a new
 * one. The new recording is the next part after the part stored for the course. The CircleTimer
 * starts only if the recorder reports RECORDING_START. A second press stops recording and finishes
 * with RESULT_OK, while the timer's end stops recording but keeps the screen open. The title back
 * icon and the back key both go through stopRecording, which asks for confirmation while
 * recording.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.db.VoiceTable;
import com.calbenor.model.VoiceInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.uitl.UtilRecordVoice;
import com.calbenor.view.custom.CircleTimer;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;

public class RecordingActivity extends BaseActivity {

	private CircleTimer mTimer;

	private TextView courseNameTv;// 课程名称

	private TextView classHourTv;// 课时

	private TextView studentNameTv;// 教师名称

	private TextView timeTv;

	private Button recordingBtn;

	private TitleBar mtitleBar;

	/**
	 * True only between a successful start and a stop by the timer's end; it chooses the button's
	 * branch and whether leaving needs confirmation.
	 */
	private boolean recording = false;

	private String courseId;

	private String classType;

	private String period, startTime, teacherName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_layout);
		// Views are found first and extras read second, because initData writes the extras into
		// those views.
		initView();
		getPrarms();
		initData();
		setListener();
	}

	private void initView() {
		courseNameTv = (TextView) findViewById(R.id.course_name_tv);
		classHourTv = (TextView) findViewById(R.id.class_hour_tv);
		studentNameTv = (TextView) findViewById(R.id.student_name_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		recordingBtn = (Button) findViewById(R.id.timer_control_btn);
		mtitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTimer = (CircleTimer) findViewById(R.id.circle_timer);
	}

	private void getPrarms() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing courseId falls back to "1"; the value is later passed to Integer.valueOf,
			// so it must be numeric.
			courseId = bundle.getString("courseId", "1");
			classType = bundle.getString("classType");
			period = bundle.getString("period");
			startTime = bundle.getString("startTime");
			teacherName = bundle.getString("teacherName");
		}
	}

	private void initData() {
		mTimer.setMaxValue(5400);
		mtitleBar.setTitle("上课录音");
		studentNameTv.setText(teacherName);
		courseNameTv.setText(classType);
		classHourTv.setText("课时" + period);
		// startTime arrives in seconds and is scaled to milliseconds before formatting, e.g. 60
		// becomes 60000.
		timeTv.setText(UtilDate.longToStr(Long.parseLong(startTime) * 1000L,
				"yyyy-MM-dd HH:mm"));
	}

	private void setListener() {
		mtitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRecording();

			}
		});
		recordingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recording) {
					UtilRecordVoice.getInstance().stopRecord();
					setResult(RESULT_OK);
					finish();
				} else {
					VoiceInfo mVoiceInfo = VoiceTable.getInstance()
							.selectSingleInfo(courseId);
					// Stopping first ends any session still held by the singleton before the new
					// one starts. The new part index is the stored one plus one, e.g. 2 becomes 3.
					UtilRecordVoice.getInstance().stopRecord();
					UtilRecordVoice
							.getInstance()
							.startRecord(ConstantsApp.VOICE_PATH+ UtilComm.getMyUUID(),
									Integer.valueOf(courseId),

									1, "studentName", classType,
									System.currentTimeMillis(), period,
									mVoiceInfo.getPartIndex() + 1);
					// Any state other than RECORDING_START or RECORDING_FAILURE leaves the button,
					// flag and timer unchanged.
					int state = UtilRecordVoice.getInstance().getmState();

					if (state == UtilRecordVoice.RECORDING_START) {
						recordingBtn.setText("停止录音");
						recording = true;
						mTimer.startTimer();
					} else if (state == UtilRecordVoice.RECORDING_FAILURE) {
						UtilComm.showToast(RecordingActivity.this,
								"无法开启录音，请检查是否已开启录音权限");
					}
				}
			}
		});
		mTimer.setListener(new CircleTimer.CircleTimerListener() {
			@Override
			public void timerEnd() {
				// With the flag cleared, a later press takes the start branch again and leaving
				// needs no confirmation.
				recording = false;
				recordingBtn.setText("录音结束");
				UtilRecordVoice.getInstance().stopRecord();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopRecording();
			// Returning true consumes the back key, so the screen closes only through
			// stopRecording.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 停止录音并退出界面
	 */
	private void stopRecording() {
		if (recording) {
			new CommonDialog(RecordingActivity.this, "确定退出?", "正录音中，退出将停止录音",
					new CommonDialog.DialogClickListener() {
						@Override
						public void onClick(boolean isOK) {
							if (isOK) {
								UtilRecordVoice.getInstance().stopRecord();
								setResult(RESULT_OK);
								finish();
							}
						}
					}).show();
		} else {
			finish();
		}
	}
}
