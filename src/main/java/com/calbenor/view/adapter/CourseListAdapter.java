/*
 * Renders a course schedule as list rows, one ClassInfo per row, and picks labels, colours and an
 * action button from the row's state code. getView reuses each inflated row through a Holder kept
 * in the view's tag. It first resets the shared widgets to hidden, then lets the state switch turn
 * back on what that state needs. Click handlers open a leave dialog, the comment screen, a web
 * report or a medal screen. For states 5 and 6, long content is drawn by setCommtentColor, and its
 * expanded flag lives on the ClassInfo itself, so it survives row recycling.
 */
package com.calbenor.view.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.MedalDetailsActivity;
import com.calbenor.activity.StudentCommentActivity;
import com.calbenor.activity.WebActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.HttpUrlManager;
import com.calbenor.model.CourseDetailsInfo.ClassInfo;
import com.calbenor.model.MedalInfo;
import com.calbenor.parse.ParseCourseData;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.dialog.LeaveDetailsDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 课程列表
 */
public class CourseListAdapter extends BaseAdapter {
	/**
	 * Every getView call and click handler dereferences reference.get() directly, so they rely on
	 * the activity still being reachable while the list is shown.
	 */
	private SoftReference<BaseActivity> reference;
	private List<ClassInfo> mList;
	/**
	 * Order id sent to the leave dialog and as the "courseId" extra of the comment screen.
	 */
	private int mOrderId;
	/**
	 * When 2, the function button is forced hidden after the branch for states 1 to 8 and 11;
	 * states 9 and 10 do not check it.
	 */
	private int mOrderType=1;
	/**
	 * When 2, the leave and comment buttons show a toast instead of acting. The field is read at
	 * click time, so setEditType also affects listeners that are already attached.
	 */
	private int mEditType = 1;

	public CourseListAdapter(BaseActivity activity, List<ClassInfo> list, int orderId, int orderType) {
		reference = new SoftReference<BaseActivity>(activity);
		this.mList = list;
		this.mOrderId = orderId;
		this.mOrderType = orderType;
	}

	public void setEditType(int type) {
		this.mEditType = type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads rows straight from mList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only changes the field; rows already drawn keep their button visibility until getView binds
	 * them again.
	 */
	public void setmOrderType(int orderType){
		mOrderType = orderType;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// A new row is inflated once and its child views are cached in a Holder stored as the tag.
		// A recycled row gets its Holder back, so every per-row widget must be set again below or
		// it keeps the previous position's values.
		if (view == null) {
			holder = new Holder();
			// Inflating with a null parent means the layout_ attributes on the root of course_item
			// are not applied, which is why the lint warning is suppressed.
			view = LayoutInflater.from(reference.get()).inflate(R.layout.course_item, null);
			holder.dateTv = (TextView) view.findViewById(R.id.date_tv);
			holder.statusTv = (TextView) view.findViewById(R.id.status_tv);
			holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			holder.functionTv = (TextView) view.findViewById(R.id.function_tv);
			holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
			holder.moreTv = (TextView) view.findViewById(R.id.more_tv);
			holder.iconIv = (ImageView) view.findViewById(R.id.icon_iv);
			holder.courseStatusLayout = (LinearLayout) view.findViewById(R.id.course_status_layout);
			view.setTag(holder);
		} else
			holder = (Holder) view.getTag();
		final ClassInfo info = mList.get(position);
		holder.dateTv.setText(info.date);
		holder.timeTv.setText(info.time);
		// Icon, content and "more" are hidden, content is cleared and the default background is
		// restored before the switch; each state turns on only what it uses.
		holder.iconIv.setVisibility(View.GONE);
		holder.contentTv.setVisibility(View.GONE);
		// Final copies so the anonymous click listeners below can capture this row's widgets.
		final TextView mMoreTv = holder.moreTv;
		final TextView mContentTv = holder.contentTv;
		mMoreTv.setVisibility(View.GONE);
		mContentTv.setText("");
		// The function button starts hidden here. Cases 2, 7 and 8 never set it visible, so on
		// those rows it stays hidden whatever text or colour is applied.
		holder.functionTv.setVisibility(View.GONE);
		holder.courseStatusLayout.setBackgroundResource(R.drawable.icon_class_schedule_wait_begin);
		// State 1 to 8 rows are labelled "课程", 9 a report, 10 a return visit and 11 a reward; any
		// other value leaves the row as reset above.
		switch (info.state) {
			case 1:
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.blue));
				holder.functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
				holder.statusTv.setText("课程");
				holder.functionTv.setText("请假");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				// "#_#" separates segments; here it is just removed, so "a#_#b" shows as "ab" with
				// no spacing.
				holder.contentTv.setText(info.content.replace("#_#", ""));
				// A nonzero targetId is what shows the button and attaches the listener; with 0
				// the button stays hidden.
				if(info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditType == 2) {
								UtilComm.showToast(reference.get(), "订单主学员才能进行该操作，请联系主学员操作");
								return;
							}
							// The prompt comes from UtilDate.leavePrompt using the class time, the
							// current time in milliseconds and the class count, all computed when
							// the button is tapped.
							new LeaveDetailsDialog(reference.get(), info.targetId, mOrderId,
									"", UtilDate.leavePrompt(info.classtime, System.currentTimeMillis(), info.classCount), "").show();
						}
					});
				}if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 2:
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 3:
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.functionTv.setText("立即点评");
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.blue));
				holder.functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				if(info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditType == 2) {
								UtilComm.showToast(reference.get(), "订单主学员才能进行该操作，请联系主学员操作");
								return;
							}
							// States 3 to 6 start StudentCommentActivity with the same extras
							// (classId, courseId, an empty timeSet); they differ only in button
							// label and colour.
							Intent intent = new Intent();
							intent.putExtra("classId", info.targetId);
							intent.putExtra("courseId", mOrderId);
							intent.putExtra("timeSet", "");
							intent.setClass(reference.get(), StudentCommentActivity.class);
							reference.get().startActivity(intent);
						}
					});
				}
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 4:// 已点评
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.functionTv.setText("我已点评");
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.grey_btn_bg));
				holder.functionTv.setBackgroundResource(R.drawable.shape_grey_white_circle);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				if(info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditType == 2) {
								UtilComm.showToast(reference.get(), "订单主学员才能进行该操作，请联系主学员操作");
								return;
							}
							Intent intent = new Intent();
							intent.putExtra("classId", info.targetId);
							intent.putExtra("courseId", mOrderId);
							intent.putExtra("timeSet", "");
							intent.setClass(reference.get(), StudentCommentActivity.class);
							reference.get().startActivity(intent);
						}
					});
				}
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 5:
				holder.statusTv.setText("课程");
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.blue));
				holder.functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
				holder.functionTv.setText("立即点评");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				// The 250 limit counts the raw string, "#_#" markers included. At 300 characters
				// the toggle appears and the text is drawn according to info.isOpen; at 100
				// characters it is always drawn expanded with no toggle.
				if (info.content.length() > 250) {
					mMoreTv.setVisibility(View.VISIBLE);
					setCommtentColor(holder.contentTv, info.content, info.isOpen);
					holder.moreTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Flipping info.isOpen on the model keeps the choice when the row
							// scrolls away and back. The redraw targets mContentTv captured at
							// this bind.
							if (!info.isOpen) {
								info.isOpen = true;
								mMoreTv.setText("收起");
								setCommtentColor(mContentTv, info.content, true);
							} else {
								info.isOpen = false;
								mMoreTv.setText("更多");
								setCommtentColor(mContentTv, info.content, false);
							}
						}
					});
				} else {
					setCommtentColor(holder.contentTv, info.content, true);
				}
				if(info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditType == 2) {
								UtilComm.showToast(reference.get(), "订单主学员才能进行该操作，请联系主学员操作");
								return;
							}
							Intent intent = new Intent();
							intent.putExtra("classId", info.targetId);
							intent.putExtra("courseId", mOrderId);
							intent.putExtra("timeSet", "");
							intent.setClass(reference.get(), StudentCommentActivity.class);
							reference.get().startActivity(intent);
						}
					});
				}
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 6:// 已点评
				mMoreTv.setVisibility(View.GONE);
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.grey_btn_bg));
				holder.functionTv.setBackgroundResource(R.drawable.shape_grey_white_circle);
				holder.functionTv.setText("我已点评");
				if (info.content.length() > 250) {
					mMoreTv.setVisibility(View.VISIBLE);
					setCommtentColor(holder.contentTv, info.content, info.isOpen);
					holder.moreTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!info.isOpen) {
								info.isOpen = true;
								mMoreTv.setText("收起");
								setCommtentColor(mContentTv, info.content, true);
							} else {
								info.isOpen = false;
								mMoreTv.setText("更多");
								setCommtentColor(mContentTv, info.content, false);
							}
						}
					});
				} else {
					setCommtentColor(holder.contentTv, info.content, true);
				}
				if(info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mEditType == 2) {
								UtilComm.showToast(reference.get(), "订单主学员才能进行该操作，请联系主学员操作");
								return;
							}
							Intent intent = new Intent();
							intent.putExtra("classId", info.targetId);
							intent.putExtra("courseId", mOrderId);
							intent.putExtra("timeSet", "");
							intent.setClass(reference.get(), StudentCommentActivity.class);
							reference.get().startActivity(intent);
						}
					});
				}
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 7:
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 8:
				holder.statusTv.setText("课程");
				holder.titleTv.setText(info.title);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;
			case 9:// 学习报告
				// Report rows show no content text and ignore mOrderType; the button depends only
				// on targetId.
				holder.courseStatusLayout.setBackgroundResource(R.drawable.icon_course_report);
				holder.statusTv.setText("报告");
				holder.titleTv.setText(info.title);
				mMoreTv.setVisibility(View.GONE);
				holder.functionTv.setText("查看报告");
				holder.functionTv.setTextColor(reference.get().getResources().getColor(R.color.blue));
				holder.functionTv.setBackgroundResource(R.drawable.shape_blue_white_circle);
				if (info.targetId != 0) {
					holder.functionTv.setVisibility(View.VISIBLE);
					holder.functionTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The URL is built at tap time from the current session:
							// CONCLUSION_AFTER_CLASS + "/auth/" + headerAuth(sessionKey, key) +
							// "/comid/" + targetId, so targetId 42 ends in "/comid/42".
							// ApplicationData.authinfo must be set by then.
							StringBuffer sb = new StringBuffer();
							sb.append(HttpUrlManager.CONCLUSION_AFTER_CLASS);
							sb.append("/auth/" + UtilComm.headerAuth(ApplicationData.authinfo.getSessionKey(), ApplicationData.authinfo.getKey()));
							sb.append("/comid/" + info.targetId);
							Intent intent = new Intent();
							intent.putExtra("title", "学习报告");
							intent.putExtra("url", sb.toString());
							intent.setClass(reference.get(), WebActivity.class);
							reference.get().startActivity(intent);
						}
					});
				}
				break;
			case 10:
				holder.courseStatusLayout.setBackgroundResource(R.drawable.icon_course_return_view);
				holder.statusTv.setText("回访");
				holder.titleTv.setText(info.title);
				// Return-visit rows never show the function button.
				holder.functionTv.setVisibility(View.GONE);
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(info.content.replace("#_#", ""));
				break;
			case 11:
				holder.courseStatusLayout.setBackgroundResource(R.drawable.icon_course_medal);
				holder.statusTv.setText("奖励");
				holder.titleTv.setText(info.title);
				holder.iconIv.setVisibility(View.VISIBLE);
				// The placeholder is set before the asynchronous load, so a recycled row does not
				// show the previous medal while the new one loads.
				holder.iconIv.setImageResource(R.drawable.icon_default_bg);
				// In this state content holds medal data rather than text. The parsed MedalInfo is
				// both the icon source and the serializable "info" extra for MedalDetailsActivity.
				final MedalInfo mMedalInfo = ParseCourseData.parseMedal(info.content);
				ImageLoader.getInstance().displayImage(mMedalInfo.icon, holder.iconIv);
				holder.iconIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", mMedalInfo);
						intent.putExtras(bundle);
						intent.setClass(reference.get(), MedalDetailsActivity.class);
						reference.get().startActivity(intent);
					}
				});
				if (mOrderType == 2) {
					holder.functionTv.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
		return view;
	}


	/**
	 * Splits content on "#_#" and appends each segment followed by a blank line, colouring the
	 * text between the first "[" and the first "]" after it orange.
	 */
	private void setCommtentColor(TextView mContentTv, String allConetnt, boolean isOpen) {
		// Clearing is needed because the loops below append; without it a redraw on toggle would
		// add to the old text.
		mContentTv.setText("");
		// Trailing empty segments are dropped by split, so "a#_#b#_#" gives two segments. An empty
		// content string gives one empty segment, which draws a blank "\n\n".
		String[] contentStrs = allConetnt.split("#_#");
		if (contentStrs.length > 0) {
			if (isOpen) {
				for (int j = 0; j < contentStrs.length; j++) {
					String content = contentStrs[j] + "\n\n";
					SpannableStringBuilder builder = new SpannableStringBuilder(content);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(reference.get().getResources().getColor(R.color.orange));
					int open = contentStrs[j].indexOf("[");
					// When open is -1, indexOf treats the negative start as 0, but the open check
					// below rejects the span anyway. For "see [5] pts", open is 4 and close is 6,
					// so only "5" (index 5 up to 6) is coloured.
					int close = contentStrs[j].indexOf("]", open);
					if (open != -1 && close != -1) {
						// A "]" before the first "[" is skipped; a segment like "[]" gives an empty
						// span.
						builder.setSpan(redSpan, open + 1, close, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mContentTv.append(builder);
				}
			} else {
				// collapsed: only the first half of the segments is shown, at least one
				for (int j = 0; j < Math.max(1, contentStrs.length / 2); j++) {
					String content = contentStrs[j] + "\n\n";
					SpannableStringBuilder builder = new SpannableStringBuilder(content);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(reference.get().getResources().getColor(R.color.orange));
					int open = contentStrs[j].indexOf("[");
					int close = contentStrs[j].indexOf("]", open);
					if (open != -1 && close != -1) {
						builder.setSpan(redSpan, open + 1, close, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mContentTv.append(builder);
				}
			}
		}
	}

	/**
	 * Child views are looked up once per inflated row and reused on every later bind of that view.
	 */
	class Holder {
		public TextView dateTv;
		public TextView statusTv;
		public TextView titleTv;
		public TextView timeTv;
		public TextView functionTv;
		public TextView contentTv;
		public TextView moreTv;
		public ImageView iconIv;
		public LinearLayout courseStatusLayout;
	}
}
