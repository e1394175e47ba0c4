/*
 * Base class for activities; it registers each activity in ActivityManager when created and
 * removes it when destroyed.
 */
package com.calbenor.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, the mirror of the push that follows super.onCreate.
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}
}
