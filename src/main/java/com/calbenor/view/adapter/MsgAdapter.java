/*
 * Lists notice messages as rows showing a category-based title and icon, a formatted time and the
 * message text. getView binds the time and text directly and hands the category to setIcon, which
 * sets both the title label and the icon of the row.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.model.NoticeMessageInfo;
import com.calbenor.uitl.UtilDate;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoticeMessageInfo> mList;

    public MsgAdapter(Context context, List<NoticeMessageInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item_layout, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.msgTv = (TextView) convertView.findViewById(R.id.msg_tv);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        NoticeMessageInfo info = mList.get(position);
        // The message time is taken as seconds, scaled to milliseconds in long arithmetic and
        // formatted as year-month-day hour:minute.
        holder.timeTv.setText(UtilDate.longToStr(info.getMsgTime() * 1000L, "yyyy-MM-dd HH:mm"));
        holder.msgTv.setText(info.getMsg());
        setIcon(info.getCategory(), holder.titleTv, holder.iconIv);
        return convertView;
    }

    /**
     * Maps a category code to a title and icon: 10 and 11 share the prompt icon and title, 12 and
     * 13 share the finish pair, 14, 17, 18 and 19 each have their own title, and 18 and 19 use the
     * course icon. Any other code, such as 15, keeps the defaults of an empty title and
     * icon_message_course.
     */
    private void setIcon(int category, TextView title, ImageView icon) {
        int iconId = R.drawable.icon_message_course;
        String str = "";
        switch (category) {
            case 10:
                iconId = R.drawable.icon_message_prompt;
                str = "【上课提醒】";
                break;
            case 11:
                iconId = R.drawable.icon_message_prompt;
                str = "【上课提醒】";
                break;
            case 12:
                iconId = R.drawable.icon_message_finish;
                str = "【课程完成】";
                break;
            case 13:
                iconId = R.drawable.icon_message_finish;
                str = "【课程完成】";
                break;
            case 14:
                iconId = R.drawable.icon_message_comment;
                str = "【课程点评】";
                break;
            case 17:
                iconId = R.drawable.icon_message_report;
                str = "【学习报告】";
                break;
            case 18:
                iconId = R.drawable.icon_message_course;
                str = "【体验课预约】";
                break;
            case 19:
                iconId = R.drawable.icon_message_course;
                str = "【课程购买】";
                break;
        }
        // Both views are always set, so a recycled row never keeps the previous message's title or
        // icon, even for unknown categories.
        title.setText(str);
        icon.setImageResource(iconId);
    }

    /**
     * Caches the four child views of one inflated message row.
     */
    class Holder {
        TextView titleTv;
        TextView timeTv;
        TextView msgTv;
        ImageView iconIv;
    }
}
