/*
 * Builds medal cells with an icon, a shadow image, a name and a count, where an entry with an
 * empty title renders as a blank cell. Rows are inflated from medal_list_item once and then
 * recycled through the Holder in the view tag, and the activity used for inflation is held through
 * a SoftReference.
 */
package com.calbenor.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.MedalInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.List;

public class MedalListAdapter extends BaseAdapter {

    private List<MedalInfo> mList;
    private SoftReference<BaseActivity> activitys;

    public MedalListAdapter(BaseActivity activity, List<MedalInfo> list) {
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
            convertView = LayoutInflater.from(activitys.get()).inflate(R.layout.medal_list_item, null);
            holder.medalIv = (ImageView) convertView.findViewById(R.id.medal_icon_iv);
            holder.shadowIv = (ImageView) convertView.findViewById(R.id.shadow_iv);
            holder.medalNameTv = (TextView) convertView.findViewById(R.id.medal_name_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.medal_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MedalInfo info = mList.get(position);
        // A blank cell has to clear every view explicitly because a recycled row still shows the
        // previous medal's text, bitmap and shadow; the shadow is hidden with INVISIBLE so the
        // cell keeps its size.
        if (TextUtils.isEmpty(info.title)) {
            holder.medalNameTv.setText("");
            holder.countTv.setText("");
            holder.medalIv.setImageBitmap(null);
            holder.shadowIv.setVisibility(View.INVISIBLE);
        } else {
            holder.shadowIv.setVisibility(View.VISIBLE);
            holder.medalNameTv.setText(info.title);
            // The count is shown with a fixed unit suffix, e.g. a count of 3 becomes "3枚".
            holder.countTv.setText(info.count + "枚");
            ImageLoader.getInstance().displayImage(info.icon, holder.medalIv);
        }


        return convertView;
    }

    /**
     * Caches the four child views of one inflated cell.
     */
    class Holder {
        ImageView medalIv;
        ImageView shadowIv;
        TextView medalNameTv;
        TextView countTv;
    }
}
