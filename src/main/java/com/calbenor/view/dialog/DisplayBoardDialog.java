/*
 * Shows a single text message in a dialog that closes on an outside touch. The constructor
 * inflates the layout, sets the text and calls show() itself, so callers only need to create the
 * dialog.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbenor.R;

/**
 * Class Name:DisplayBoardDialog 重要通知dialog
 */
public class DisplayBoardDialog extends BaseDialog {

	private TextView contentTv;
	private View rootView;

	private String mContentStr;

	public DisplayBoardDialog(Context context, String contentStr) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater
				.inflate(R.layout.display_board_dialog_layout, null);
		setView(rootView);
		setCanceledOnTouchOutside(true);

		mContentStr = contentStr;
		initView();
		initData();
		show();
	}

	/**
	 *@Description 控件初始化
	 */
	private void initView() {
		contentTv = (TextView) rootView.findViewById(R.id.content_tv);
	}

	/**
	 *@Description  UI数据初始化
	 */
	private void initData() {
		contentTv.setText(mContentStr);
	}

}
