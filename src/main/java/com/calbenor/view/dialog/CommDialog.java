/*
 * Generic two-button prompt. Title, body, two prompt lines, button labels and button arrangement
 * are filled in by setters after construction. The constructor inflates the layout and routes all
 * three clickable views to the single onClick here. With a listener registered, the two buttons
 * only report which one was pressed and leave dismissing to the listener; without one, they just
 * close the dialog. The close icon always dismisses without notifying anyone.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;

/**
 * 
 * 公用一个按钮控制的Dialog;暂只适用于两个按钮
 * 
 */
public class CommDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	/** 关闭当前Dialog */
	private ImageView closeIv;
	/** 按钮 */
	private TextView confirmTv;
	private TextView cancelTv;
	/** 提示语 */
	private TextView promptTv;
	private TextView subPromptTv;
	/** 按钮外围容器 */
	private LinearLayout containerLayout;
	/** 标题、正文 */
	private TextView titleTv;
	private TextView contentTv;
	private View rootView;
	private OnDialogClickListener mOnDialogClickListener;

	/**
	 * 按钮点击时的监听
	 *
	 */
	public interface OnDialogClickListener {
		/**
		 * 按钮点击回调方法
		 * @param isFirst
		 * 	true: 确定 false: 取消
		 */
		public void onClick(boolean isFirst);
	}
	
	public CommDialog(Context context) {
		super(context);
		mContext = context;
		rootView = LayoutInflater.from(mContext).inflate(R.layout.comm_dialog_layout, null);
		this.setView(rootView);
		this.setCanceledOnTouchOutside(false);
		
		initView();
		setListener();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		promptTv = (TextView) rootView.findViewById(R.id.prompt_tv);
		subPromptTv = (TextView) rootView.findViewById(R.id.sub_prompt_tv);
		containerLayout = (LinearLayout) rootView.findViewById(R.id.container_layout);
		
		titleTv = (TextView) rootView.findViewById(R.id.title_tv);
		contentTv = (TextView) rootView.findViewById(R.id.content_tv);
		confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
		cancelTv = (TextView) rootView.findViewById(R.id.cancel_tv);
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
	}
	
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		cancelTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		closeIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; any other id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.cancel_tv:
			// With a listener the dialog stays open, so the listener must call dismiss itself, as
			// the leave confirmation in CourseDetailsDialog does.
			if(null!=mOnDialogClickListener) {
				mOnDialogClickListener.onClick(false);
			} else {
				dismiss();
			}
			break;
		case R.id.confirm_tv:
			if(null!=mOnDialogClickListener) {
				mOnDialogClickListener.onClick(true);
			} else {
				dismiss();
			}
			break;
		// The close icon never reaches the listener.
		case R.id.close_iv:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置按钮文本
	 * @param confirmStr
	 * 		确定按钮的文本
	 * @param cacelStr
	 * 		取消按钮的文本
	 */
	public void setBtnText(String confirmStr, String cacelStr) {
		// Null or empty strings keep the layout's default text rather than blanking it;
		// setTitleAndContent follows the same rule.
		if(!TextUtils.isEmpty(confirmStr)) {
			confirmTv.setText(confirmStr);
		}
		if(!TextUtils.isEmpty(cacelStr)) {
			cancelTv.setText(cacelStr);
		}
	}

	/**
	 * 设置标题、正文
	 * @param title
	 *	    标题内容
	 * @param content
	 * 		正文内容
	 */
	public void setTitleAndContent(String title, String content) {
		if(!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		if(!TextUtils.isEmpty(content)) {
			contentTv.setText(content);
		}
	}

	/**
	 * 弹出框上的提示语设置，在标题下的那个
	 * @param prompt
	 * 		提示内容
	 */
	public void setPrompt(String prompt) {
		// An empty or null prompt hides the line with GONE, so it takes no space; setSubPrompt
		// behaves the same way.
		if(TextUtils.isEmpty(prompt)) {
			promptTv.setVisibility(View.GONE);
		} else {
			promptTv.setVisibility(View.VISIBLE);
			promptTv.setText(prompt);
		}
	}
	
	/**
	 * 弹出框上的提示语设置，在下的那个
	 * @param prompt
	 * 		提示内容
	 */
	public void setSubPrompt(String prompt) {
		if(TextUtils.isEmpty(prompt)) {
			subPromptTv.setVisibility(View.GONE);
		} else {
			subPromptTv.setVisibility(View.VISIBLE);
			subPromptTv.setText(prompt);
		}
	}
	
	/**
	 * 设置按钮的排列方式
	 * 
	 * @param isHorizontal
	 * 		true： 左右
	 * 		false: 上下
	 */
	public void setBtnOrientation(boolean isHorizontal) {
		if(isHorizontal) {
			containerLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			containerLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}
	
	/**
	 * 设置按钮点击监听
	 * @param onDialogClickListener
	 */
	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		// Passing null restores the behaviour where both buttons only dismiss.
		this.mOnDialogClickListener = onDialogClickListener;
	}
	
}
