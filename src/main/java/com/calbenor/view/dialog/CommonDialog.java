/*
 * Single-button message dialog. Title and body are taken in the constructor and shown by initData,
 * after initView has found the views. Touching outside or tapping the close icon dismisses with no
 * callback. The confirm button dismisses first and then reports true to the listener, if one was
 * given.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;

public class CommonDialog extends BaseDialog {
	/* 关闭按钮 */
	private ImageView closeIv;
	/* 正文 */
	private TextView contentTv;
	/* 标题 */
	private TextView titleTv;
	/* 确定按钮 */
	private Button confirmBtn;
	private View rootView;
	/* 正文内容 */
	private String mContentStr;
	/* 标题内容 */
	private String mTitleStr;
	/* 点击确定按钮回调 */
	private DialogClickListener mDialogClickListener;

	/**
	 * 当前dialog点击确定按钮监听
	 */
	public interface DialogClickListener {

		/**
		 * 点击确定按钮回调
		 */
		public abstract void onClick(boolean isConfirmBtn);
	}

	public CommonDialog(Context context, String titleStr, String contentStr, DialogClickListener dialogClickListener) {
		super(context);

		rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
		this.setView(rootView);
		// Unlike the other dialogs here, a touch outside the window cancels this one.
		this.setCanceledOnTouchOutside(true);
		mContentStr = contentStr;
		mTitleStr = titleStr;
		mDialogClickListener = dialogClickListener;
		initView();
		initData();
		setListener();

	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		contentTv = (TextView) rootView.findViewById(R.id.content_tv);
		titleTv = (TextView) rootView.findViewById(R.id.dialog_title_tv);

		confirmBtn = (Button) rootView.findViewById(R.id.confirm_btn);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		contentTv.setText(mContentStr);
		titleTv.setText(mTitleStr);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissal comes before the callback, so the listener can open another dialog
				// without this one still showing. The argument is always true because there is no
				// second button.
				dismiss();
				if (mDialogClickListener != null) {
					mDialogClickListener.onClick(true);
				}
			}

		});

	}

}
