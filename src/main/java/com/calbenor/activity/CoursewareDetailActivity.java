/*
 * Shows one courseware item fetched by the id passed in the launching intent. onCreate binds views
 * and click handlers before getParam reads the id and starts the request, so the handlers exist
 * while mInfo is still null. A loading dialog covers the request, and dismissing it cancels the
 * request by its task id. On success the parsed details fill the text views, the logo, a blurred
 * backdrop and the action button, whose click opens mInfo.url with a VIEW intent.
 */
package com.calbenor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanCourseware;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.CoursewareDetailsInfo;
import com.calbenor.parse.ParseCourseware;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilImage;
import com.calbenor.view.dialog.IndicatorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 介绍：课件详情
 *
 */
public class CoursewareDetailActivity extends BaseActivity{
	private ImageView backIv,shareIv,collectionIv,iconIv,iconBgIv;
	private TextView nameTv,introducTv,ageTv,introducDetailsTv;
	private Button buyBtn;
	/**
	 * Null until the detail request succeeds; initData and the buy button both read it.
	 */
	private CoursewareDetailsInfo mInfo;
	private IndicatorDialog indicator;
	private int mId;
	/**
	 * Id of the running request, -1 before getData assigns it; the dialog's dismiss listener
	 * cancels by this id.
	 */
	private int taskId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courseware_details_layout);
		
		initView();
		setListener();
		getParam();
	}
 
	/**
	 * 介绍：初始化
	 */
	private void initView(){
		backIv = (ImageView)findViewById(R.id.back_iv);
		shareIv =(ImageView)findViewById(R.id.share_iv);
		collectionIv = (ImageView)findViewById(R.id.collection_iv);
		iconIv = (ImageView)findViewById(R.id.icon_iv);
		iconBgIv =(ImageView)findViewById(R.id.icon_bg);
		nameTv = (TextView)findViewById(R.id.name_tv);
		introducTv =(TextView)findViewById(R.id.introduc_tv);
		ageTv = (TextView)findViewById(R.id.age_tv);
		introducDetailsTv = (TextView)findViewById(R.id.introduc_details_tv);
		buyBtn = (Button)findViewById(R.id.buy_btn);
	}
	
	/**
	 * 介绍：初始化页面数据
	 */
	private void initData(){
		
		// The logo loads asynchronously; a failure shows the bundled bg drawable instead, while a
		// null bitmap on completion leaves both image views unchanged.
		ImageLoader.getInstance().displayImage(mInfo.coursewareLogo, iconIv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
				iconIv.setImageResource(R.drawable.bg);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap resut) {
				if(resut != null){
					// Images shorter than the pixel value dip2px gives for 230 are shown as is and
					// taller ones are reduced to that height, e.g. where dip2px returns 460, a
					// 600-pixel-high logo is shown 460 pixels high.
					if(resut.getHeight()<UtilComm.dip2px(CoursewareDetailActivity.this, 230)){
						iconIv.setImageBitmap(resut);
					} else {
						iconIv.setImageBitmap(UtilImage.lessenBitmapOfHeight(resut, UtilComm.dip2px(CoursewareDetailActivity.this, 230)));
					}
					// The backdrop is built from a copy reduced to a height of 50, so the blur
					// works on a small bitmap rather than on the full logo.
					iconBgIv.setImageBitmap(UtilImage.blurBitmap(UtilImage.lessenBitmapOfHeight(resut, 50),
							10, true));
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		// linkType only picks the button label, and values other than 1 to 4 keep the layout's
		// text; whatever the type, the empty-url check at the end leaves the button invisible.
		if(mInfo.linkType==1){
			buyBtn.setText("点击购买");
		}else if(mInfo.linkType==2){
			if(TextUtils.isEmpty(mInfo.url))
				buyBtn.setVisibility(View.GONE);
			buyBtn.setText("下载APP");
		}else if(mInfo.linkType==3){
			buyBtn.setText("点击下载");
		}else if(mInfo.linkType==4){
			buyBtn.setText("点击播放");
		}
		nameTv.setText(mInfo.coursewareName);
		introducTv.setText(mInfo.introduce);
		ageTv.setText(mInfo.coursewareType);
		introducDetailsTv.setText(mInfo.instructions);
		if(TextUtils.isEmpty(mInfo.url)){
			buyBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 介绍：设置监听事件
	 */
	private void setListener(){
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		collectionIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collection();
			}
		});
		
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Nothing to open until the details have loaded.
					if(mInfo == null) return;
					Intent intent = new Intent();
					// The URL from the details is handed to whichever installed app handles VIEW
					// for it.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(mInfo.url);
					intent.setData(content_url);
					startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 介绍：获取页面参数
	 */
	private void getParam(){
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made and the page stays empty; a bundle without "id" gives
		// getInt's default of 0.
		if (bundle != null) {
			mId = bundle.getInt("id");
			getData();
		}
	}
	
	/**
	 * 介绍：请求数据
	 */
	private void getData(){
		indicator = new IndicatorDialog(CoursewareDetailActivity.this, R.string.loading);
		indicator.show();
		// Runs on every dismiss, including those in the callbacks below, so cancelRequest is also
		// called after a reply has arrived; a dismiss by the user before then stops the request.
		indicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				HttpRequestManager.cancelRequest(taskId);
			}
		});
		taskId = RequestBeanCourseware.doGetCoursewareDetails(mId, true,
				new ResponseCallBack(){
					@Override
					public void progress(String progress) {
					}
					@Override
					public void onFailed(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						// Callbacks may arrive off the main thread, so dialog and view work is
						// posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								UtilComm.showToast(CoursewareDetailActivity.this, responseInfo.getMessage());
							}
						});
					}

					@Override
					public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								indicator.dismiss();
								// The details are parsed and stored in mInfo before initData reads
								// them.
								mInfo = ParseCourseware.parseCoursewareDetailsInfo(responseInfo.getResult());
								initData();
							}
						});
					}
					
					@Override
					public void onCanceled(int taskID) {
						
					}
				});
		
	}
	
	/**
	 * 介绍：收藏
	 */
	private void collection(){
		
	}
	
}
