/*
 * Renders the steps of an experience-class flow as list rows, each with a step icon, title,
 * multi-line content, time and an optional action label. The icon depends on the row position and
 * the entry's status, and the action label appears only for status 1 on positions 1 and 3, where
 * it either dials the entry's mobile number through UtilComm or opens MyOrderActivity. The
 * activity is reached through a SoftReference, both for inflating rows and inside the click
 * handlers.
 */
package com.calbenor.view.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.MyOrderActivity;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.ExperienceClassInfo;
import com.calbenor.uitl.UtilComm;

import java.lang.ref.SoftReference;
import java.util.List;

public class ExperienceClassAdapter extends BaseAdapter {

    private List<ExperienceClassInfo> mList;
    private SoftReference<BaseActivity> activitys;

    public ExperienceClassAdapter(BaseActivity activity, List<ExperienceClassInfo> list) {
        activitys = new SoftReference<BaseActivity>(activity);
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
            convertView = LayoutInflater.from(activitys.get()).inflate(R.layout.experience_class_item, null);

            holder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.functionTv = (TextView) convertView.findViewById(R.id.function_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ExperienceClassInfo info = mList.get(position);
        holder.iconIv.setImageResource(getIconId(position, info.status));
        holder.titleTv.setText(info.title);

        // The content text is cleared before appending because a recycled row still holds the
        // previous entry's lines; each line ends with a newline, so two items give "a\nb\n" with a
        // trailing break. An empty list hides the view instead.
        int count = info.content.size();
        if (count > 0) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText("");
            for (int i = 0; i < count; i++) {
                holder.contentTv.append(info.content.get(i).content + "\n");
            }
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
        holder.timeTv.setText(info.time);
        // Reset to INVISIBLE on every bind so a recycled row that showed an action label does not
        // keep showing it; INVISIBLE still takes up its space, so rows with and without a label
        // keep the same layout.
        holder.functionTv.setVisibility(View.INVISIBLE);
        if (info.status == 1) {
            // Positions act as fixed step slots here: position 1 gets the first label and position
            // 3 the order label, and no other position shows one.
            if (position == 1) {
                holder.functionTv.setText("联系顾问");
                holder.functionTv.setVisibility(View.VISIBLE);
                holder.functionTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialing happens only for type 2 with a non-empty mobile number;
                        // otherwise the tap does nothing.
                        if (info.type == 2 && !TextUtils.isEmpty(info.mobile)) {//联系顾问
                            UtilComm.getSystemPhone(activitys.get(), info.mobile);
                        }
                    }
                });
            }
            if (position == 3) {
                holder.functionTv.setText("我的订单");
                holder.functionTv.setVisibility(View.VISIBLE);
                holder.functionTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activitys.get(), MyOrderActivity.class);
                        activitys.get().startActivity(intent);
                    }
                });

            }
        }

        return convertView;
    }

    /**
     * Maps a step position and status to a drawable: status 0 picks the "_g" variant and any other
     * value the "_b" variant, e.g. position 2 with status 1 gives icon_experience_class_step_3_b.
     * Positions outside 0 to 5 fall through to icon_default_bg.
     */
    private int getIconId(int position, int selected) {
        int id = R.drawable.icon_default_bg;
        switch (position) {
            case 0:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_1_g;
                } else {
                    id = R.drawable.icon_experience_class_step_1_b;
                }
                break;
            case 1:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_2_g;
                } else {
                    id = R.drawable.icon_experience_class_step_2_b;
                }
                break;
            case 2:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_3_g;
                } else {
                    id = R.drawable.icon_experience_class_step_3_b;
                }
                break;
            case 3:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_4_g;
                } else {
                    id = R.drawable.icon_experience_class_step_4_b;
                }
                break;
            case 4:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_5_g;
                } else {
                    id = R.drawable.icon_experience_class_step_5_b;
                }
                break;
            case 5:
                if (selected == 0) {
                    id = R.drawable.icon_experience_class_step_3_g;
                } else {
                    id = R.drawable.icon_experience_class_step_3_b;
                }
                break;
        }
        return id;
    }

    /**
     * Caches the five child views of one inflated row so rebinding skips findViewById.
     */
    class Holder {
        ImageView iconIv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        TextView functionTv;
    }
}
