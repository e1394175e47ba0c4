/*
 * Shows past lessons as equally sized tiles, each with a cover image, a label built from its
 * period and a date from its teach time. Tile sizes are computed once in the constructor from the
 * screen width and applied to every freshly inflated row. A tap shows a toast, opens a
 * LessonListDialog, or starts CoursewareListActivity, chosen by media status and whether the
 * lesson list is empty.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.model.HistoryCourseInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.calbenor.view.dialog.LessonListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LessonAdapter extends BaseAdapter {
    private Context mContext;
    private List<HistoryCourseInfo> mList;

    private int mWidth = 0;
    private int mImageViewHeight;
    private int mTextViewHeight;
    private DisplayImageOptions options;
    private int mCourseId = 0;
    private boolean mPrepare = false;


    public LessonAdapter(Context context, List<HistoryCourseInfo> list, boolean isPrepare, int courseId) {
        mContext = context;
        mList = list;
        mCourseId = courseId;
        // Each tile is a third of the screen width minus 48dp: for a 1080 px screen where dip2px
        // returns 144, width is (1080 - 144) / 3 = 312, text height 312 / 5 = 62 and image height
        // 312 / 4 * 3 = 234. Dividing before multiplying truncates first, so a width of 310 gives
        // 77 * 3 = 231.
        mWidth = (mContext.getResources()
                .getDisplayMetrics().widthPixels - UtilComm
                .dip2px(mContext, 48.0F)) / 3;
        mTextViewHeight = mWidth / 5;
        mImageViewHeight = mWidth / 4 * 3;

        // Memory and disk caching are on, one placeholder drawable covers empty URIs, failures and
        // loading, and a corner radius of 0 leaves the bitmap unrounded.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_not_lesson)
                .displayer(new RoundedBitmapDisplayer(0))
                .showImageOnFail(R.drawable.icon_not_lesson)
                .showImageOnLoading(R.drawable.icon_not_lesson)
                .build();
        mPrepare = isPrepare;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_layout, null);
            holder.coverIv = (ImageView) convertView.findViewById(R.id.lesson_cover_iv);
            holder.imageCoverIv = (ImageView) convertView.findViewById(R.id.cover_iv);
            holder.coverIv.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageViewHeight));
            holder.imageCoverIv.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageViewHeight));
            holder.nameTv = (TextView) convertView.findViewById(R.id.lesson_name_tv);
            holder.nameTv.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mTextViewHeight));
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.timeTv.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mTextViewHeight));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final HistoryCourseInfo info = mList.get(position);
        holder.nameTv.setText("课堂 " + info.getPeriod());
        // The teach time is treated as seconds and multiplied by 1000L; the long literal keeps the
        // product in 64-bit arithmetic, so a value such as 1,500,000,000 does not overflow as an
        // int product would.
        holder.timeTv.setText(UtilDate.longToStr(info.getTeachTime() * 1000L, "yyyy-MM-dd"));
        if (TextUtils.isEmpty(info.getImageUrl())) {
            holder.coverIv.setImageResource(R.drawable.icon_not_lesson);
        } else {
            ImageLoader.getInstance().displayImage(info.getImageUrl(), holder.coverIv, options);
        }
        // A new listener is set on every bind so a recycled row always acts on the entry it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getLessonList().size() > 0 && info.getMediaStatus() != 3) {
                }
                // Media status 3 comes first: the toast shows even when sub-lessons exist; with
                // any other status a non-empty lesson list opens the dialog, and only an empty one
                // starts CoursewareListActivity with an empty lesson id and Prepare set to true.
                if (info.getMediaStatus() == 3) {
                    UtilComm.showToast(mContext, "这节课没有课件=_=");
                } else if (info.getLessonList().size() > 0) {
                    LessonListDialog dialog = new LessonListDialog(mContext, info.getLessonList(), "课堂 " + info.getPeriod(), info.getCourseId());
                    dialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("lessonId", "");
                    intent.putExtra("lessonName", "暂无课件");
                    intent.putExtra("Prepare", true);
                    intent.putExtra("CourseId", info.getCourseId());
                    intent.setClass(mContext, CoursewareListActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class Holder {
        ImageView coverIv;
        ImageView imageCoverIv;
        TextView nameTv;
        TextView timeTv;
    }
}
