/*
 * Base for the app's dialogs: the window gets a transparent black background, and a view stored by
 * setView is attached in onCreate with the title bar removed.
 */
package com.calbenor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calbenor.R;

/**
 * 基础对话框
 * 
 */
public class BaseDialog extends Dialog {

	private View view = null;

	public BaseDialog(Context context) {
		super(BaseDialog.getParent(context));
		this.getWindow().setBackgroundDrawableResource(R.color.black_transparent);

	}

	// 取最外层的Activity作为弹框的context
	private static Context getParent(Context context) {
		// The context must be an Activity, or this cast throws. For an embedded child activity it
		// walks up the parent chain, so the dialog attaches to the top-level activity.
		Activity activity = (Activity) context;
		if (activity.isChild()) {
			activity = (Activity) BaseDialog.getParent(activity.getParent());
		}
		return activity;
	}

	public void setView(View view) {
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (view != null) {
			this.setContentView(view);
		}

	}

}
