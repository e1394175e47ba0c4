/*
 * Binds a list of CourseTypeInfo entries to list rows, one row per entry, each showing two name
 * labels over a background taken from the entry's drawable resource id. Rows are recycled through
 * a Holder kept in each view's tag, so child views are looked up once per inflated row.
 */
package com.calbenor.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.base.BaseActivity;
import com.calbenor.model.CourseTypeInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class CourseTypeAdapter extends BaseAdapter {

    /**
     * Held softly so the adapter does not keep the activity strongly reachable; get() returns null
     * once the reference has been cleared.
     */
    private SoftReference<BaseActivity> activitys;
    private List<CourseTypeInfo> mList;

    public CourseTypeAdapter(BaseActivity activity, List<CourseTypeInfo> list) {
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

        // A new row is inflated and its child views cached in a Holder only when no recycled view
        // is offered; otherwise the Holder comes back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activitys.get()).inflate(
                    R.layout.new_course_type_item, null);
            holder.coverLayout = (LinearLayout) convertView
                    .findViewById(R.id.cover_alyout);
            holder.chNameTv = (TextView) convertView.findViewById(R.id.ch_name_tv);
            holder.enNameTv = (TextView) convertView.findViewById(R.id.en_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CourseTypeInfo info = mList.get(position);
        holder.chNameTv.setText(info.chName);
        holder.enNameTv.setText(info.enName);
        holder.coverLayout.setBackgroundResource(info.bgSourceId);
        return convertView;
    }

    class Holder {
        LinearLayout coverLayout;
        TextView chNameTv;
        TextView enNameTv;
    }
}
