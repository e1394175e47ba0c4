/*
 * Shows a custom text chat message in a bubble whose background, padding and text color depend on
 * whether the message was received or sent. A tap opens a screen chosen by the "category" and
 * "targetId" values in the message's remote extension. bindContentView runs layoutDirection first
 * and then installs the click listener. It then renders the text with emoji through MoonUtil and
 * attaches link handling and the inherited long-click listener. Each screen is started from the
 * activity that ActivityManager reports as current.
 */
package com.calbenor.im.session.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.AdjustCourseActivity;
import com.calbenor.activity.CourseDetailsForMsgActivity;
import com.calbenor.activity.ExperienceClassActivcity;
import com.calbenor.base.ActivityManager;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

/**
 * 自定义消息：文本类型
 */

public class MsgViewHolderCustomText extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        // The message content is inflated from the shared text item layout, and its body view is
        // looked up by id on every bind.
        return R.layout.nim_message_item_text;
    }

    /**
     * Left empty because bindContentView and layoutDirection look the text view up with
     * findViewById each time.
     */
    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {
        // Runs first so that every bind sets the bubble side and padding for this message before
        // the text is drawn.
        layoutDirection();
        TextView bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        // Received messages get black text and sent ones get white text.
        bodyTextView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no remote extension, a tap does nothing.
                if (message.getRemoteExtension() != null) {
                    // Both values default to 0, which the code treats as absent.
                    int targetId = 0;
                    int category = 0;
                    if (message.getRemoteExtension().get("targetId") != null) {
                        // The value is read through toString and Integer.parseInt, so text that is
                        // not a plain integer, such as "12.0", throws NumberFormatException.
                        targetId = Integer.parseInt(message.getRemoteExtension().get("targetId").toString());
                    }
                    if (message.getRemoteExtension().get("category") != null) {
                        category = Integer.parseInt(message.getRemoteExtension().get("category").toString());
                    }
                    // Navigation needs at least one non-zero value. A message with a targetId but
                    // category 0 passes this check and then does nothing in the default branch.
                    if (targetId != 0 || category != 0) {
                        Intent mIntent = new Intent();
                        // Categories 10 to 14 open course details with type 1 and category 17
                        // opens them with type 2. Category 18 opens the experience class screen
                        // with no extras. Category 24 opens course adjustment only when targetId
                        // is set, and every other category is ignored.
                        switch (category) {
                            case 10://课前预习提醒
                                mIntent.putExtra("orderId", targetId);
                                mIntent.putExtra("type", 1);
                                // The current activity is used both as the Intent's context and to
                                // start it, so no new-task flag is needed.
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 11://课后复习提醒
                                mIntent.putExtra("orderId", targetId);
                                mIntent.putExtra("type", 1);
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 12://课程作业提醒
                                mIntent.putExtra("orderId", targetId);
                                mIntent.putExtra("type", 1);
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 13://课程成绩提醒
                                mIntent.putExtra("orderId", targetId);
                                mIntent.putExtra("type", 1);
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 14://课程考勤成功
                                mIntent.putExtra("orderId", targetId);
                                mIntent.putExtra("type", 1);
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 17://连续出席奖
                                mIntent.putExtra("orderId", targetId);
                                // Same target screen as categories 10 to 14, but type 2 instead of
                                // 1.
                                mIntent.putExtra("type", 2);
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), CourseDetailsForMsgActivity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 18://老带新
                                // No orderId or type is passed, so targetId is ignored for this
                                // category.
                                mIntent.setClass(ActivityManager.getInstance().currentActivity(), ExperienceClassActivcity.class);
                                ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                break;
                            case 24://调课
                                // This is the only category that checks the target. For example,
                                // category 24 with targetId 0 passes the outer check but starts
                                // nothing.
                                if (targetId != 0) {
                                    mIntent.putExtra("orderId", targetId);
                                    mIntent.putExtra("type", 2);
                                    mIntent.setClass(ActivityManager.getInstance().currentActivity(), AdjustCourseActivity.class);
                                    ActivityManager.getInstance().currentActivity().startActivity(mIntent);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Replaces emoji codes in getDisplayText with images aligned to the text bottom.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(), ImageSpan.ALIGN_BOTTOM);
        // Lets link spans in the body react to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The long-press behavior comes from the base holder's shared listener.
        bodyTextView.setOnLongClickListener(longClickListener);
    }

    /**
     * ****************************** ui布局 **********************************
     */
    private void layoutDirection() {
        // The horizontal padding is mirrored: a received bubble has 15dp on the left and 10dp on
        // the right, and a sent bubble has the reverse. Top and bottom stay at 8dp.
        TextView bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        if (isReceivedMessage()) {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            bodyTextView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bodyTextView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }

    @Override
    protected int leftBackground() {
        // Both sides return 0, because the bubble drawable is set directly on the text view in
        // layoutDirection.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     * ****************************** 显示文字 **********************************
     */
    protected String getDisplayText() {
        // The raw message content is displayed. The method is protected, so subclasses can supply
        // other text.
        return message.getContent();
    }
}
