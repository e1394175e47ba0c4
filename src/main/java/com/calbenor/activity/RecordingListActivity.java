/*
 * Lists recordings stored in VoiceTable page by page, plays one at a time with a seek bar
 * countdown, deletes rows, and uploads pending files one after another. waitUploadList holds
 * positions in mList of rows not yet uploaded: getData rebuilds it, deleteVoice shifts it, and
 * each upload success removes one entry. Adding a recording first asks the server for the class in
 * progress, then opens RecordingActivity with its five fields. When that activity returns, the
 * list reloads from page 0. isUpload and taskId decide whether leaving needs confirmation and
 * which request gets cancelled.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.constants.ConstantsParams;
import com.calbenor.db.VoiceTable;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.RequestBeanCourse;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.VoiceInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.adapter.VoiceAdapter;
import com.calbenor.view.custom.PullToRefreshBase;
import com.calbenor.view.custom.PullToRefreshListView;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;
import com.calbenor.view.dialog.IndicatorDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 录音列表界面
 */
public class RecordingListActivity extends BaseActivity {

	/**
	 * Zero-based page passed to VoiceTable.select. Pull-down resets it to 0 and pull-up adds one.
	 */
	private int mPage = 0;

	private List<VoiceInfo> mList = new ArrayList<VoiceInfo>();

	private VoiceAdapter mAdapter;

	private ListView mListView;

	private TitleBar mTitleBar;

	private PullToRefreshListView mPullListView;

	/** 添加新录音按钮 **/
	private Button addVoiceBtn;

	/** 是否正在上传音频文件 **/
	private boolean isUpload = false;

	/**
	 * Id of the latest upload request; it is cancelled when the user confirms leaving during an
	 * upload.
	 */
	private int taskId = -1;

	/** 获取正在进行课程的请求 **/
	private int inclassTaskId = -1;

	/** 未上传完成的音频列表 **/
	private List<Integer> waitUploadList = new ArrayList<Integer>();

	Handler mHandler = new Handler();

	private MediaPlayer mp = null;

	private BarTime mBarTime;

	/**
	 * Milliseconds counted by BarTime in 1000 ms steps. It is reset for each playback and shared
	 * by the only running ticker.
	 */
	private int totaltime = 0;

	private IndicatorDialog indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_list_layout);
		initView();
		initData();
		setListener();
	}

	/** 初始化VIEW **/
	private void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		// The refreshable inner list replaces the earlier lookup, and initData attaches the
		// adapter to this one.
		mListView = mPullListView.getRefreshableView();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setHasMoreData(true);
		mPullListView.doPullRefreshing(true, 500);
		addVoiceBtn = (Button) findViewById(R.id.add_voice_btn);
	}

	/** 初始化数据 **/
	private void initData() {
		mTitleBar.setTitle("上课录音");
		mAdapter = new VoiceAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 更新列表最新一次更新的时间
	 */
	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(UtilDate.getCurrentTime("HH:mm:ss"));
	}

	/** 监听事件 **/
	private void setListener() {
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isUpload) {
					RecordingListActivity.this.finish();
				} else {
					new CommonDialog(RecordingListActivity.this, "",
							"是否停止上传音频文件?", new CommonDialog.DialogClickListener() {

								@Override
								public void onClick(boolean bOK) {
									if (bOK) {
										RecordingListActivity.this.finish();
										// The running upload is cancelled after finish is called,
										// and only if the user confirms.
										HttpRequestManager.cancelRequest(taskId);
									}
								}
							}).show();
				}
			}
		});
		mTitleBar.setRightTvItem("上传", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isUpload) {
					uploadVoice();
				} else {
					UtilComm.showToast(RecordingListActivity.this, "上传文件中...");
				}

			}
		});
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Playback stops before each reload so no player keeps driving a row's
						// seek bar while the rows change.
						stopVoice();
						mPage = 0;
						getData(mPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						stopVoice();
						mPage++;
						getData(mPage);
					}
				});
		addVoiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopVoice();
				recording();
			}
		});

	}

	/**
	 * 删除录音
	 * 
	 * @param position
	 */
	public void deleteVoice(final int position) {
		new CommonDialog(this, "", "确定删除音频文件?", new CommonDialog.DialogClickListener() {
			@Override
			public void onClick(boolean bOK) {
				if (bOK) {
					// The database row, keyed by the row id as a string, is deleted first. The
					// file is removed only if that succeeds. A missing file only shows a toast;
					// the row still leaves the list.
					boolean success = VoiceTable.getInstance().delete(
							"" + mList.get(position).getId());
					if (success) {
						File file = new File(mList.get(position).getUrl());
						if (file.exists()) {
							file.delete();
						} else {
							UtilComm.showToast(RecordingListActivity.this,
									"文件不存在");
						}
						mList.remove(position);
						// The row leaves the upload queue, and queued rows below it move up one place.
						waitUploadList.remove(Integer.valueOf(position));
						// Removal is by value, not index. E.g. a queue [0,2,5] with position 2
						// deleted becomes [0,5], then 5 shifts to 4, giving [0,4].
						for (int i = 0; i < waitUploadList.size(); i++) {
							if (waitUploadList.get(i) > position) {
								waitUploadList.set(i, waitUploadList.get(i) - 1);
							}
						}
						mAdapter.notifyDataSetChanged();
					} else {
						UtilComm.showToast(RecordingListActivity.this, "删除文件失败");
					}
				}
			}
		}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isUpload) {
				RecordingListActivity.this.finish();
			} else {
				new CommonDialog(this, "", "是否停止上传音频文件?",
						new CommonDialog.DialogClickListener() {

							@Override
							public void onClick(boolean bOK) {
								if (bOK) {
									RecordingListActivity.this.finish();
									HttpRequestManager.cancelRequest(taskId);
								}
							}
						}).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取列表数据
	 */
	private void getData(int page) {
		setLastUpdateTime();
		List<VoiceInfo> tempList = VoiceTable.getInstance()
				.select(page);
		// Page 0 replaces the list; later pages append to it.
		if (page == 0) {
			mList.clear();
		}
		mList.addAll(tempList);
		// The queue is rebuilt from every loaded row whose progress state is not 1, meaning not
		// yet uploaded (a 2 stored while a row was uploading counts as not uploaded).
		waitUploadList.clear();
		// Positions span the whole of mList, so appending a page recomputes every entry.
		for (int i = 0; i < mList.size(); i++) {
			VoiceInfo info = mList.get(i);
			if (info.getProgressState() != 1) {
				waitUploadList.add(i);
			}
		}

		mAdapter.notifyDataSetChanged();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		// The toast depends only on the fetched page, so an empty page 0 also shows it.
		if (tempList.size() == 0) {
			UtilComm.showToast(RecordingListActivity.this, R.string.no_new_data);
		}
	}

	private void uploadVoice() {
		// A non-empty queue uploads its head. An empty queue shows "done" if a run was active,
		// otherwise "nothing to upload".
		if (waitUploadList.size() > 0) {
			// Uploads go one at a time in list order. Each success removes the file's entry from
			// the queue and calls this method again for the next file.
			final VoiceInfo info = mList.get(waitUploadList.get(0));
			//将任务状态设置为上传中
			info.setProgressState(2);
			mAdapter.notifyDataSetChanged();
			isUpload = true;
			// The class id, "1" and the part index go with the file path. The returned id is kept
			// so leaving can cancel the request.
			taskId = RequestBeanConventional.doUploadVoice(ConstantsParams.VOICE, info.getUrl(),
					info.getClassId() + "", "1", info.getPartIndex()+"", true,
					new ResponseCallBack() {
						public void progress(final String value) {
							// Progress is applied on the UI thread because it changes the row and
							// redraws the adapter.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									info.setProgressValue(value);
									mAdapter.notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onSuccess(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//更改任务状态为已上传
									info.setIsUpload(1);
									info.setProgressState(1);
									// The uploaded state is written to the database before the
									// queue changes, so a reload keeps the row out of the queue.
									VoiceTable.getInstance().update(info);
									// Queue entries are positions in mList, and the list may have
									// been reloaded meanwhile: the entry of this row is taken out
									// wherever it now is.
									for (int i = 0; i < waitUploadList.size(); i++) {
										VoiceInfo queued = mList.get(waitUploadList.get(i));
										if (queued.getId() == info.getId()) {
											queued.setProgressState(1);
											waitUploadList.remove(i);
											break;
										}
									}
									mAdapter.notifyDataSetChanged();
									// isUpload stays true through the chain, so the final call
									// with an empty queue reports that uploading is finished.
									uploadVoice();
								}
							});

						}

						@Override
						public void onFailed(int nTaskId,
								ResponseInfo responseInfo, Object objExtra) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failure ends the chain. The row returns to state 0 and
									// stays queued, so the next upload press retries it first.
									isUpload = false;
									info.setProgressState(0);
									mAdapter.notifyDataSetChanged();
									UtilComm.showToast(
											RecordingListActivity.this, "上传失败");
								}
							});
							
						}

						@Override
						public void onCanceled(int nTaskId) {

						}

					});
		} else if (isUpload) {
			isUpload = false;
			UtilComm.showToast(RecordingListActivity.this, "上传完毕");
		}else{
			UtilComm.showToast(RecordingListActivity.this, "沒有可上传文件");
		}

	}

	public void playVoice(final VoiceInfo info,final SeekBar seekBar,final TextView timeTv) {
		File file = new File(info.getUrl());
		if (!file.exists()) {
			UtilComm.showToast(this, "文件已丢失");
		} else {
			// Any earlier player is stopped and released and its ticker cancelled before a new
			// player is created, so only one player drives the bar at a time.
			if(mp!=null){
				mHandler.removeCallbacks(mBarTime);//停线程
				stopVoice();
			}
			mHandler.removeCallbacks(mBarTime);//停线程
			mBarTime = new BarTime(seekBar, timeTv);
			// Resetting the elapsed count makes the countdown start from the full duration.
			totaltime = 0;
			mp = new MediaPlayer();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// The seek bar maximum and the stored voice time both take the duration in
					// milliseconds, and the time shows as the full remaining length.
					seekBar.setMax(mp.getDuration());
					info.setVoiceTime(mp.getDuration());
					VoiceTable.getInstance().update(info);
					timeTv.setText(getVoiceTime(mp.getDuration(), 0));
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					seekBar.setProgress(seekBar.getMax());
					// The bar is filled and the ticker stopped, but the player is released only by
					// stopVoice.
					mHandler.removeCallbacks(mBarTime);//停线程
				}
			});
			try {
				mp.setDataSource(info.getUrl());
				// prepare runs synchronously, so start follows at once and the first tick comes
				// after one second. Exceptions are only printed.
				mp.prepare();
				mp.start();
				mHandler.postDelayed(mBarTime, 1000);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopVoice() {
		if(mp!=null){
			mHandler.removeCallbacks(mBarTime);//停线程
			// stop is called only while playing, but release always runs and clears mp so the next
			// playback builds a fresh player.
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing here keeps the player from outliving the activity.
		if(mp!=null){
			stopVoice();
		}
	}
	
	/**
	 * Each run adds 1000 ms, moves the bar and shows the remaining time. Once elapsed time passes
	 * the maximum it clamps, shows 00:00 and stops rescheduling. E.g. max 2500: ticks at 1000 and
	 * 2000, then 3000 clamps to 2500.
	 */
	class BarTime implements Runnable {
		private SeekBar mSeekBar;
		private TextView mTimeTv;
		public BarTime(SeekBar seekBar,TextView timeTv) {
			super();
			mSeekBar = seekBar;
			mTimeTv = timeTv;
		}
		

		@Override
		public void run() {
			totaltime = totaltime+1000;
			if (totaltime > mSeekBar.getMax()) {
				totaltime = mSeekBar.getMax();
				mSeekBar.setProgress(totaltime);
				mTimeTv.setText("00:00");
			} else {
				mSeekBar.setProgress(totaltime);
				mTimeTv.setText(getVoiceTime(mSeekBar.getMax(), totaltime));
				mHandler.postDelayed(this, 1000);
			}

		}
	}
	
	/**
	 * Remaining seconds use integer division, so fractions drop. E.g. total 125400 and used 0 give
	 * 125 s, shown as "02:05"; 45 s shows as "00:45".
	 */
	private String getVoiceTime(int totalTime,int usedTime){
		String result;
		int tempTime = (totalTime-usedTime)/1000;
		if(tempTime<60){
			result = "00:"+ String.format("%02d",tempTime);
		}else{
			 int minute = tempTime/60;
			 int second = tempTime%60;
			 result = String.format("%02d",minute)+":"+  String.format("%02d",second);
		}
		return result;
	}
	
	private void recording() {
		indicator = new IndicatorDialog(this, R.string.loading);
		indicator.show();
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the loading dialog, including on success, cancels the task stored in
				// inclassTaskId.
				HttpRequestManager.cancelRequest(inclassTaskId);
			}
		});
		inclassTaskId = RequestBeanCourse.doGetInclassInfo(true,
				new ResponseCallBack() {

					@Override
					public void progress(String value) {
					}

					@Override
					public void onSuccess(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								indicator.dismiss();
								Map map = ParseCourseData
										.parseInclassInfo(responseInfo
												.getResult());
								// Only a map with exactly five entries counts as a class in
								// progress; any other size shows the no-class toast.
								if (map.size() == 5) {
									Intent intent = new Intent();
									intent.setClass(RecordingListActivity.this,
											RecordingActivity.class);
									intent.putExtra("courseId",
											map.get("courseId").toString());
									intent.putExtra("classType",
											map.get("classType").toString());
									intent.putExtra("period",
											map.get("period").toString());
									intent.putExtra("startTime",
											map.get("startTime").toString());
									intent.putExtra("teacherName",
											map.get("teacherName").toString());
									// Whatever the recording screen returns, onActivityResult
									// reloads the list.
									startActivityForResult(intent,
											ConstantsApp.ACTIVITY_RESULTE_CODE);
								} else {
									UtilComm.showToast(
											RecordingListActivity.this,
											"没有正在进行的课程，无法添加新录音 ");
								}

							}
						});
					}

					@Override
					public void onFailed(int nTaskId,
							final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The loading dialog closes and the server's message is shown.
								indicator.dismiss();
								UtilComm.showToast(RecordingListActivity.this,
										responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onCanceled(int nTaskId) {

					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored, so every return reloads page 0 and rebuilds the
		// upload queue.
		mPage = 0;
		getData(mPage);
	}
}
