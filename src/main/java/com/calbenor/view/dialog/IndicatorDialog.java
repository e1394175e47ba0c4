/*
 * A loading dialog over a transparent window background. It shows the text of the string resource
 * id passed to the constructor and does not close on an outside touch.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbenor.R;

public class IndicatorDialog extends BaseDialog {
	private View rootView;
	private TextView promptTv;
	public IndicatorDialog(Context context, int promptId) {
		super(context);
		this.getWindow().setBackgroundDrawableResource(R.color.transparent);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.indicator_dialog_layout, null);
		promptTv = (TextView)rootView.findViewById(R.id.prompt_tv);
		promptTv.setText(promptId);
		setView(rootView);
		setCanceledOnTouchOutside(false);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key dismisses the dialog and returns false, so the key is not reported as
		// consumed. Other keys fall through to the default handling.
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}	
		
		return ret;
	}

}
