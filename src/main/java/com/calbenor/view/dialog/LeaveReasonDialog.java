/*
 * Uses the same layout and choice logic as the leave details dialog but sends no request itself.
 * On confirm with a non-blank reason, it closes and hands the reason to the CallBack given to the
 * constructor. The question text is set in initData, and the prompt line stays hidden because
 * mPromptStr is only ever empty.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.uitl.UtilComm;

public class LeaveReasonDialog extends BaseDialog implements View.OnClickListener {

	private View rootView;
	private ImageView closeIv;
	private TextView reasonTv;
	private RadioGroup mRadioGroup;
	private RadioButton oneRb, twoRb,threeRb;
	private EditText reasonEt;
	private TextView confirmTv, cancelTv,promptTv;

	private String reasonStr = "";
	private boolean isPresetReason = false;
	private String mPromptStr = "";
	private Context mContext;
	/**
	 * Receives the chosen reason on confirm. It is called without a null check, so it must be
	 * non-null.
	 */
	private CallBack mCallBack;
	public interface CallBack{
		public void confirm(String reason);
	}
	public LeaveReasonDialog(Context context,CallBack callBack) {
		super(context);
		mContext = context;
		mCallBack = callBack;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		rootView = inflater.inflate(R.layout.leave_details_dialog_layout, null);
		setView(rootView);
		setCanceledOnTouchOutside(false);
		initView();
		initData();
		setListener();
	}

	/**
	 * @Description 控件初始化
	 */
	private void initView() {
		promptTv = (TextView) rootView.findViewById(R.id.prompt_tv);
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		reasonTv = (TextView) rootView.findViewById(R.id.reason_tv);
		mRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
		oneRb = (RadioButton) rootView.findViewById(R.id.one_rb);
		twoRb = (RadioButton) rootView.findViewById(R.id.two_rb);
		threeRb = (RadioButton) rootView.findViewById(R.id.three_rb);
		reasonEt = (EditText) rootView.findViewById(R.id.reason_et);
		confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
		cancelTv = (TextView) rootView.findViewById(R.id.cancel_tv);
	}

	/**
	 * @Description 数据初始化
	 */
	private void initData() {
		// Fixed question text, asking whether the user really wants to take leave.
		reasonTv.setText("学习英语需要持之以恒，请问您确认要请假吗？");
		if(TextUtils.isEmpty(mPromptStr))
			promptTv.setVisibility(View.GONE);
		else{
			promptTv.setVisibility(View.VISIBLE);
			promptTv.setText(mPromptStr);
		}
	}

	/**
	 * @Description 点击事件
	 */
	private void setListener() {
		closeIv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Preset buttons copy their label into reasonStr and hide the text field.
						// five_rb clears reasonStr and shows the field for a typed reason.
						switch (checkedId) {
							case R.id.one_rb:
								reasonStr = oneRb.getText().toString();
								reasonEt.setVisibility(View.GONE);
								isPresetReason = true;
								break;
							case R.id.two_rb:
								reasonStr = twoRb.getText().toString();
								reasonEt.setVisibility(View.GONE);
								isPresetReason = true;
								break;
							case R.id.three_rb:
								reasonStr = threeRb.getText().toString();
								reasonEt.setVisibility(View.GONE);
								isPresetReason = true;
								break;
							case R.id.five_rb:
								isPresetReason = false;
								reasonStr = "";
								reasonEt.setVisibility(View.VISIBLE);
								break;

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			dismiss();
			break;
		case R.id.cancel_tv:
			dismiss();
			break;
		case R.id.confirm_tv:
			// If no preset is chosen, the typed text is used. A blank or whitespace-only reason
			// shows a toast and keeps the dialog open.
			if (!isPresetReason)
				reasonStr = reasonEt.getText().toString();
			if (TextUtils.isEmpty(reasonStr.trim())) {
				UtilComm.showToast(mContext, "请假原因不能为空");
				return;
			}
			// The dialog is already dismissed when the callback receives the reason.
			dismiss();
			mCallBack.confirm(reasonStr);
			break;
			default:
				break;
		}
	}
}
