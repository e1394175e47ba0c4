/*
 * Lists medals as rows of an icon loaded by URL through Universal Image Loader and a title,
 * reusing inflated rows through a Holder kept in each view's tag. The activity used to inflate
 * rows is held through a SoftReference. Only getView reads the list; getItem and getItemId return
 * null and 0 for every position.
 */
package com.calbenor.view.adapter;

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

public class MedalAdapter extends BaseAdapter {

    private List<MedalInfo> mList;
    private SoftReference<BaseActivity> activitys;

    public MedalAdapter(BaseActivity activity, List<MedalInfo> list) {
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
            convertView = LayoutInflater.from(activitys.get()).inflate(R.layout.medal_item, null);
            holder.medalIv = (ImageView) convertView.findViewById(R.id.medal_icon_iv);
            holder.medalTv = (TextView) convertView.findViewById(R.id.medal_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MedalInfo info = mList.get(position);
        holder.medalTv.setText(info.title);
        // The loader is called on every bind, recycled rows included, so each row's icon follows
        // the entry now at that position.
        ImageLoader.getInstance().displayImage(info.icon, holder.medalIv);

        return convertView;
    }

    /**
     * Holds the icon and title views of one inflated row.
     */
    class Holder {
        ImageView medalIv;
        TextView medalTv;
    }
}
