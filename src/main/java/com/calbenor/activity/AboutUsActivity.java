/*
 * Shows an about page with the app version, a phone-call option behind a confirmation dialog, and
 * a row that opens a website. onCreate runs initView, initData and setListener in that order.
 * Views are looked up first, then the dialog and version text are built on them. Only then are
 * click handlers attached, and the contact row's handler relies on the dialog already existing.
 * Confirming the dialog passes the number to UtilComm.getSystemPhone, and cancelling it does
 * nothing.
 */
package com.calbenor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.uitl.UtilComm;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;

public class AboutUsActivity extends BaseActivity{
	private TitleBar mTitleBar;
	private RelativeLayout contaceUsLayout;
	private RelativeLayout websiteLayout;
	private CommonDialog mCommonDialog;
	private TextView versionTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		contaceUsLayout = (RelativeLayout) findViewById(R.id.contace_us_layout);
		websiteLayout = (RelativeLayout) findViewById(R.id.us_web_layout);
		versionTv = (TextView) findViewById(R.id.version_tv);
	}
	
	private void initData(){
		mTitleBar.setTitle(getString(R.string.about_us));
		// Built once and reused every time the contact row is tapped; only a confirm (confirm ==
		// true) places the call, while cancelling just closes the dialog.
		mCommonDialog = new CommonDialog(this, "确定拨打电话?", "电话号码:020-00000000", new CommonDialog.DialogClickListener() {
			@Override
			public void onClick(boolean confirm) {
				if(confirm){
					UtilComm.getSystemPhone(AboutUsActivity.this, "020-00000000");
				}
			}
		});
		// Produces text like "Version V" followed directly by whatever getVersion returns, with no
		// separator added.
		versionTv.setText("Version V" + UtilComm.getVersion(this));
	}
	
	private void setListener(){
		mTitleBar.setLeftIvItem(R.drawable.icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		
		contaceUsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.show();
			}
		});
		
		websiteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.studio.example");  
				// ACTION_VIEW with an http URI lets the system pick an app that can show web pages
				// to open the address.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);  
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){

        }else if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
        
        }	
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			
		}else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			
        }
	}
}
