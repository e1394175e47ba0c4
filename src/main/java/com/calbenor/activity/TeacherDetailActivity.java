/*
 * Shows the detail page for one teacher. onCreate binds the views, records the screen width and
 * wires the click handlers. It then reads the teacher id and course type from the intent extras
 * and loads the teacher record. When offline, the record is parsed from a cached file. When
 * online, it is fetched over HTTP, written to that cache and parsed, and setData fills the views.
 * The info field is set only by loading, so every handler that reads it needs a finished load.
 * Voice playback shares mp, anim and cancelPlayVoice between the click listener, the download
 * callback and stopVoice.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanTeacher;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.TeacherDetailInfo;
import com.calbenor.parse.ParseTeacherData;
import com.calbenor.uitl.DownLoadVoice;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.dialog.DisplayBoardDialog;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class TeacherDetailActivity extends BaseActivity {
	
	//返回按钮
	private ImageView backIv;
	/** 教师姓名 */
	private TextView nameTv;
	/** 教师级别 */
	private TextView titleTv;
	/** 性别 */
	private ImageView sexIv;
	/** 国籍 */
	private TextView countryTv;
	/** 授课区域 */
	private TextView areaTv;
	/** 个人简介 */
	private TextView introducTv;
	/** 更多按钮 */
	private TextView moreTv;
	/** 口宝通评语 */
	private TextView bbtStatementTv;
	/** 教师头像 */
	private ImageView headPortraitIv;
	//背景图片
	private ImageView bgIv;
	//预订按钮
	private TextView orderTv;
	//播放语音按扭
	private ImageView voiceIv;
	//语音播放动画
	private AnimationDrawable anim;
	//播放语音整个背景
	private RelativeLayout voiceLayout;
	/**
	 * Parsed teacher record, assigned by getData and read by setData and by the more, area and
	 * voice click handlers.
	 */
	private TeacherDetailInfo info;
	/**
	 * Loading dialog used both for the detail request and for the voice download; each use
	 * replaces the previous instance in this field.
	 */
	private IndicatorDialog indicator;
	/**
	 * Id returned by doGetTeacherDetail and passed to cancelRequest when the loading dialog is
	 * dismissed; it stays -1 until a request is made.
	 */
	private int taskId = -1;
	//是否点击详细
	private boolean isMore = false;
	//课程类型
	private int mCourseType = 0;
	//外教id
	private int mTeacherId = 0;
	
	//屏幕宽度
	private int mWidth = 0;
	
	//是否取消播放语音
	private boolean  cancelPlayVoice = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail_layout);
		initView();
		initData();
		setListener();
		// getParam runs last because the offline path calls setData synchronously, which needs the
		// views bound by initView.
		getParam();
	}
	private void initView() {
		backIv = (ImageView) findViewById(R.id.back_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		titleTv = (TextView) findViewById(R.id.teacher_title_tv);
		areaTv = (TextView) findViewById(R.id.teaching_area_tv);
		introducTv = (TextView) findViewById(R.id.introduction_tv);
		moreTv = (TextView) findViewById(R.id.more_tv);
		bbtStatementTv = (TextView) findViewById(R.id.comment_tv);
		headPortraitIv = (ImageView) findViewById(R.id.head_portrait_iv);
		orderTv = (TextView) findViewById(R.id.order_tv);
		voiceIv = (ImageView) findViewById(R.id.voice_iv);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		// The drawable is read back from the background after setting it, and every later reset
		// repeats both steps, so anim always refers to the drawable the view currently shows.
		voiceIv.setBackgroundResource(R.drawable.voice_amin);
		anim = (AnimationDrawable) voiceIv.getBackground();
		//国籍和性别控件
		countryTv = (TextView) findViewById(R.id.country_tv);
		sexIv = (ImageView) findViewById(R.id.sex_iv);
		bgIv = (ImageView) findViewById(R.id.bg_iv);
	}

	private void initData() {
		// Screen width in pixels, used to scale the blurred avatar that fills the background.
		mWidth = getResources().getDisplayMetrics().widthPixels;
	}

	private void setListener() {
		orderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty session key is treated as not logged in and opens the login screen.
				// Otherwise the booking screen gets the course type and teacher id.
				if(TextUtils.isEmpty(ApplicationData.authinfo.getSessionKey())){
					intent.putExtra("isFrist", false);
					intent.setClass(TeacherDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					intent.putExtra("type", mCourseType);
					intent.putExtra("teacherId", mTeacherId);
					intent.setClass(TeacherDetailActivity.this, AddExperienceClassActivcity.class);
					startActivity(intent);
				}
			}

		});
		moreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collapsed state shows one introduction, the Chinese one if present or else the
				// English one. Expanded state shows both, separated by a blank line. setData hides
				// this button unless both are non-empty, so the toggle only runs with both texts
				// present.
				if(isMore) {
					isMore = false;
					if(TextUtils.isEmpty(info.introduction)){
						introducTv.setText(info.introductionen);
					}else{
						introducTv.setText(info.introduction);
					}
					moreTv.setText(R.string.more);
				}else {
					moreTv.setText(R.string.pack_up);
					isMore = true;
					if(TextUtils.isEmpty(info.introduction)){
						introducTv.setText(info.introductionen + "\n\n" + info.introduction);
					}else{
						introducTv.setText(info.introduction + "\n\n" + info.introductionen);
					}
				}
			}
			
		});
		
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		voiceLayout.setOnClickListener(voiceListener);
		voiceIv.setOnClickListener(voiceListener);
		areaTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// teachingLocation holds entries separated by "|"; for example "A|B" is shown as
				// "A", a blank line, then "B".
				new DisplayBoardDialog(TeacherDetailActivity.this, info.teachingLocation.replace("|", "\n\n"));
			}
		});
	}
	
	/**
	 * A tap while audio is playing stops it. Otherwise it plays the voice file, whose name is the
	 * MD5 of the voice URL under VOICE_PATH, downloading it first if it is not cached.
	 */
	View.OnClickListener voiceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mp != null && mp.isPlaying()){
				stopVoice();
			}else{
				File file = new File(ConstantsApp.VOICE_PATH + UtilComm.getMD5Str(info.voice));
				if(file.exists()){
					String fileName = UtilComm.getMD5Str(info.voice);
					playVoice(fileName);
					anim.start();
				}else{
					indicator = new IndicatorDialog(TeacherDetailActivity.this,
							R.string.loading);
					indicator.show();
					// Dismissing the loading dialog marks playback as cancelled, so a download
					// that finishes afterwards is not played.
					indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancelPlayVoice = true;
						}
					});
					DownLoadVoice mDownLoadVoice = new DownLoadVoice(TeacherDetailActivity.this);
					mDownLoadVoice.downLoadIng(info.voice, new DownLoadVoice.DownLoadCallBack() {
						
						@Override
						public void downLoadSuccess(final int falg) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									indicator.dismiss();
									// A flag of 0 means the download succeeded; any other value
									// only shows an error toast.
									if(falg == 0){
										if(!cancelPlayVoice){
											String fileName = UtilComm.getMD5Str(info.voice);
											playVoice(fileName);
											anim.start();
										}else{
											// Resetting the background reloads the animation at
											// its first frame, and anim is refetched to point at
											// the new drawable.
											anim.stop();
											voiceIv.setBackgroundResource(R.drawable.voice_amin);
											anim = (AnimationDrawable) voiceIv.getBackground();
										}
									}else{
										UtilComm.showToast(TeacherDetailActivity.this,"文件下载出错了");
									}
								}
							});
						}
					});
				}
			}
		}
	};
	
	private MediaPlayer mp = null;
	/**
	 * 
	 * <b>描述：</b>播放语音<br/>
	 * @param fileName
	 */
	private void playVoice(String fileName){
		// A new player is created on each call, and prepare runs synchronously on the local file
		// before start.
		mp = new MediaPlayer();
		try {
		mp.setDataSource(ConstantsApp.VOICE_PATH+fileName);
		mp.prepare();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback completes, the animation is stopped and reset to its first frame
				// in the same way as in stopVoice.
				if(anim != null){
					anim.stop();
					voiceIv.setBackgroundResource(R.drawable.voice_amin);
					anim = (AnimationDrawable) voiceIv.getBackground();
				}
			}
		});
		mp.start();
		// Clears any earlier cancel flag once playback has actually started.
		cancelPlayVoice = false;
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
	
	/**
	 * 
	 * <b>描述：</b>停止语音播放<br/>
	 */
	private void stopVoice(){
		// Requires mp to be non-null; both callers check that it is playing first. It releases and
		// nulls the player, so the next tap takes the play branch.
		cancelPlayVoice = false;
		anim.stop();
		voiceIv.setBackgroundResource(R.drawable.voice_amin);
		anim = (AnimationDrawable) voiceIv.getBackground();
		mp.stop();
		mp.release();
		mp = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a player that is still playing is stopped here.
		if(mp != null && mp.isPlaying()){
			stopVoice();
		}
	}
	
	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded; missing keys read as 0.
		if (null != bundle) {
			mTeacherId = bundle.getInt("teacherId");
			mCourseType = bundle.getInt("type");
			getData();
		}
	}
	
	private void getData() {
		// Offline, the page is filled from the file cached by an earlier successful request. If no
		// cache exists, the views keep their layout defaults.
		if(!UtilComm.getNetworkInfo().isConnectToNetwork()){
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH + "teacher_details"+mTeacherId);
			if(!TextUtils.isEmpty(resulteStr)){
				info= ParseTeacherData.parseTeacherDetail(resulteStr);
				setData();
			}
		}else{
			indicator = new IndicatorDialog(this,
					R.string.loading);
			indicator.show();
			// Dismissing the dialog, for example with the back key, cancels the pending request by
			// its task id.
			indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					HttpRequestManager.cancelRequest(taskId);
				}
			});
			taskId = RequestBeanTeacher.doGetTeacherDetail(mTeacherId, true, new ResponseCallBack() {

				@Override
				public void progress(String progress) {
					
				}

				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The raw response is cached before parsing, under the same
							// teacher-specific name that the offline branch reads.
							UtilRes.writeFileToSD(responseInfo.getResult(), "teacher_details"+mTeacherId);
							indicator.dismiss();
							info = ParseTeacherData.parseTeacherDetail(responseInfo.getResult());
							setData();
						}
					});
				}

				@Override
				public void onFailed(int nTaskId, final ResponseInfo responseInfo,
						Object objExtra) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							indicator.dismiss();
							UtilComm.showToast(TeacherDetailActivity.this, responseInfo.getMessage());
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId) {
					
				}

			});
		}
	}

	private void setData() {
		// Without a voice URL the play control is hidden, since the voice listener needs
		// info.voice.
		if(TextUtils.isEmpty(info.voice)){
			voiceLayout.setVisibility(View.GONE);
		}
			
		// Maps the level text to a badge colour; a level outside these four keeps the layout's
		// default background.
		if(info.level.equals("明星外教")){
			titleTv.setBackgroundResource(R.drawable.shape_orange_bg);
		}else if(info.level.equals("资深外教")) {
			titleTv.setBackgroundResource(R.drawable.shape_purple_bg);
		}else if(info.level.equals("专业外教")) {
			titleTv.setBackgroundResource(R.drawable.shape_cyan_bg);
		}else if(info.level.equals("准明星外教")){
			titleTv.setBackgroundResource(R.drawable.shape_pink_bg);
		}
		nameTv.setText(info.teacherName);
		titleTv.setText(info.level);
		if(TextUtils.isEmpty(info.introduction)){
			introducTv.setText(info.introductionen);
		}else{
			introducTv.setText(info.introduction);
		}
		// The more button is shown only when both introductions are present, because toggling
		// needs two texts.
		if(TextUtils.isEmpty(info.introduction)||TextUtils.isEmpty(info.introductionen)){
			moreTv.setVisibility(View.GONE);
		}
		bbtStatementTv.setText(info.bbtComment);
		countryTv.setText(info.country);
		// A sex value of 1 shows the male icon; any other value shows the female icon.
		if(info.sex == 1){
			sexIv.setImageResource(R.drawable.icon_sex_male);
		}else{
			sexIv.setImageResource(R.drawable.icon_sex_female);
		}
		
		ImageLoader.getInstance().displayImage(info.avatar, headPortraitIv,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// The avatar gets corners of radius 70. A blurred copy (radius 10) is scaled to
				// the screen width and shown as the page background.
				headPortraitIv.setImageBitmap(UtilImage.toRoundCorner(bitmap, 70));
				if(bitmap != null){
					//模糊头像作为背景
					Bitmap bgBitmap = UtilImage.lessenBitmapOfWidth(UtilImage.blurBitmap(bitmap, 10, false), mWidth);
					bgIv.setImageBitmap(bgBitmap);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		areaTv.setText(info.teachingLocation);
	}
	
}
