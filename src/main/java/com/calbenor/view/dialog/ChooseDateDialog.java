/*
 * Lets the user pick a start day and an end day, then hands both to a listener as zero-padded
 * year-month-day text. The constructor inflates the layout, seeds both pickers from the current
 * time and wires the buttons. Afterwards mCalendar holds the earliest allowed start day, which the
 * confirm handler checks against. Close and cancel only dismiss, so the listener fires only after
 * a valid confirm.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.uitl.UtilComm;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChooseDateDialog extends BaseDialog {

	private Context mContext;
	/* 关闭 */
	private ImageView closeIv;
	/* 开始日期提示 */
	private TextView startTimeTv;
	/* 开始日期选择 */
	private DatePicker startDatePicker;
	/* 结束日期选择 */
	private DatePicker endDatePicker;
	/* 当前时间 */
	private Calendar mCalendar;
	/* 确定按钮 */
	private Button submitBtn;
	/* 取消按钮 */
	private Button cancelBtn;
	private View rootView;
	/* 时间处理类 */
	private DecimalFormat df = new DecimalFormat("00");
	/* 点击时间选择回调 */
	private OnChooseListener mOnChooseListener;

	/**
	 * 点击时间选择确认按钮监听
	 * 
	 */
	public interface OnChooseListener {
		/**
		 * 时间选择确认后的回调
		 * 
		 * @param startDate
		 * @param endDate
		 */
		public abstract void callBack(String startDate, String endDate);
	}

	public ChooseDateDialog(Context context, OnChooseListener onChooseListener) {
		super(context);
		this.mContext = context;
		this.mOnChooseListener = onChooseListener;

		rootView = LayoutInflater.from(context).inflate(R.layout.choose_date_dialog_layout, null);
		this.setView(rootView);
		this.setCanceledOnTouchOutside(false);
		initView();
		setListener();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		startTimeTv = (TextView) rootView.findViewById(R.id.start_time_tv);
		// 初始化时间选择控件
		mCalendar = Calendar.getInstance();
		startDatePicker = (DatePicker) rootView.findViewById(R.id.start_date_picker);
		endDatePicker = (DatePicker) rootView.findViewById(R.id.end_date_picker);
		submitBtn = (Button) rootView.findViewById(R.id.submit_btn);
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		// At hour 19 or later the earliest start moves two days ahead, otherwise one. At 18:59 the
		// start is tomorrow; at 19:00 it is the day after.
		if (mCalendar.get(Calendar.HOUR_OF_DAY) > 18) {
			startTimeTv.setText("开始日期(超过18点从两天后开始)");
			mCalendar.add(Calendar.DAY_OF_MONTH, 2);
		} else {
			startTimeTv.setText("开始日期(从一天后开始)");
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// 获取标准时间
		startDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
		// The end picker starts one day after the start, since confirm needs the end strictly
		// later. The step back below leaves mCalendar on the earliest start day for the submit
		// check.
		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		endDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
		// 时间重置
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);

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
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar start_tempCal = new GregorianCalendar();
				Calendar end_tempCal = new GregorianCalendar();

				start_tempCal.set(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
				end_tempCal.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());

				// Compared in whole seconds. A start before the earliest allowed day shows the
				// same hint as the label, snaps the start picker back and leaves the dialog open.
				if (mCalendar.getTimeInMillis() / 1000 > start_tempCal.getTimeInMillis() / 1000) {
					if (mCalendar.get(Calendar.HOUR_OF_DAY) > 18) {
						UtilComm.showToast(mContext, "开始日期(超过18点从两天后开始)");
					} else {
						UtilComm.showToast(mContext, "开始日期(从一天后开始)");

					}
					startDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
					return;
				} else if (start_tempCal.getTimeInMillis() / 1000 >= end_tempCal.getTimeInMillis() / 1000) {
					UtilComm.showToast(mContext, "结束日期必须大于日期");
					return;
				} else {
					// The dialog closes before the callback runs. DatePicker months are 0-based,
					// hence the +1 below.
					dismiss();
					StringBuffer startDataStr = new StringBuffer();
					startDataStr.append(startDatePicker.getYear() + "-" + df.format(startDatePicker.getMonth() + 1) + "-" + df.format(startDatePicker.getDayOfMonth()));
					StringBuffer endDataStr = new StringBuffer();
					endDataStr.append(endDatePicker.getYear() + "-" + df.format(endDatePicker.getMonth() + 1) + "-" + df.format(endDatePicker.getDayOfMonth()));

					// Not null-checked, so a listener must be passed to the constructor.
					mOnChooseListener.callBack(startDataStr.toString(), endDataStr.toString());
				}
			}

		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
