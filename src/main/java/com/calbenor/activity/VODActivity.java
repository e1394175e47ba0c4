/*
 * Video playback screen whose onCreate only runs the base setup and inflates vod_layout.
 */
package com.calbenor.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;

/**
 * 视频播放界面
 */
public class VODActivity extends BaseActivity {
	RelativeLayout layout_player;
    String vidStr;
    String titleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_layout);
	}
	

}
