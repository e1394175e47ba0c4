/*
 * Binds a list of PreviewAndReviewInfo lessons to list rows, one lesson per row. Each row shows
 * the start time, cover image, unit and lesson names, a status label and two action buttons. The
 * buttons' labels, visibility and click targets depend on the lesson's status, order type and
 * media status. Rows are recycled through a Holder kept in the view tag, and every field is
 * rebound on each getView call. One button opens the courseware list; the other, depending on
 * status, calls back into the owning fragment, shows a toast, or opens a comment screen.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.CourseCommentActivity;
import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.activity.StudentCommentActivity;
import com.calbenor.fragment.CourseHistoryFragment;
import com.calbenor.model.PreviewAndReviewInfo;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Calendar;
import java.util.List;

public class CourseHistoryAdapter extends BaseAdapter {

    private Context mContext;

    private List<PreviewAndReviewInfo> mList;

    private DisplayImageOptions options;

    private int imageWidth;

    private int imageHeight;
    
    private CourseHistoryFragment mFragment;

    public CourseHistoryAdapter(Context context, CourseHistoryFragment mFragment, List<PreviewAndReviewInfo> mList) {
        this.mContext = context;
        // Half of the screen width after subtracting 30dp, so two square cells fit side by side;
        // for example 1080px wide at density 3 gives (1080 - 90) / 2 = 495px.
        imageWidth = (mContext.getResources().getDisplayMetrics().widthPixels - UtilComm.dip2px(mContext, 30)) / 2;
        imageHeight = imageWidth;
        this.mList = mList;
        this.mFragment = mFragment;
        // One shared option set caches covers in memory and on disk and uses the same placeholder
        // while loading, for an empty URI and on failure. Corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_not_lesson_corners)
                .showImageForEmptyUri(R.drawable.icon_not_lesson_corners)
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnFail(R.drawable.icon_not_lesson_corners)
                .build();
    }

    @Override
    public int getCount() {
        // The count is read live from the list passed in, which is stored by reference.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read mList directly in getView, so getItem and getItemId are not used by this
        // class.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holer;
        // Only a freshly inflated row looks up its child views; recycled rows take them from the
        // Holder set as their tag.
        if (convertView == null) {
            holer = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.course_history_item, null);
            holer.dateTv = (TextView) convertView.findViewById(R.id.course_start_time);
            holer.statusTv = (TextView) convertView.findViewById(R.id.course_status);
            holer.unitTv = (TextView) convertView.findViewById(R.id.course_unit);
            holer.lessonTv = (TextView) convertView.findViewById(R.id.course_lesson);
            holer.reviewAndPreviewTv = (TextView) convertView.findViewById(R.id.review_and_preview);
            holer.commentAndLeaveTv = (TextView) convertView.findViewById(R.id.comment_and_leave);
            holer.coverIv = (ImageView) convertView.findViewById(R.id.cover);
            convertView.setTag(holer);
        } else {
            holer = (Holder) convertView.getTag();
        }
        final PreviewAndReviewInfo info = mList.get(position);
        // teachTime is in seconds, and the long literal makes the millisecond product a long, so
        // large second counts do not overflow int arithmetic.
        holer.dateTv.setText(getTime(info.teachTime * 1000l));
        ImageLoader.getInstance().displayImage(info.bookCoverUrl, holer.coverIv, options);
        // A unitName of "0" marks a lesson with no courseware, so the lesson line is cleared. A
        // null unitName would throw here.
        if (info.unitName.equals("0")) {
            holer.unitTv.setText("暂无课件");
            holer.lessonTv.setText("");
        } else {
            holer.unitTv.setText(info.unitName);
            holer.lessonTv.setText(info.lessonName);
        }
        setStatus(holer.statusTv, info.status);
        // Statuses 1 and 2 offer leave and preview, status 3 offers comment and review, and status
        // 4 offers view comment and review. Order type 2 hides the left button for statuses 1 to
        // 3, but status 4 always shows it. Any other status leaves the text and visibility from
        // the row's previous binding.
        switch (info.status) {
        case 1:
            if(info.orderType==2){
                holer.commentAndLeaveTv.setVisibility(View.GONE);
            }else{
                holer.commentAndLeaveTv.setVisibility(View.VISIBLE);
            }
            holer.commentAndLeaveTv.setText("请假");
            holer.reviewAndPreviewTv.setText("预习");
            break;
        case 2:
            if(info.orderType==2){
                holer.commentAndLeaveTv.setVisibility(View.GONE);
            }else{
                holer.commentAndLeaveTv.setVisibility(View.VISIBLE);
            }
            holer.commentAndLeaveTv.setText("请假");
            holer.reviewAndPreviewTv.setText("预习");
            break;
        case 3:
            if(info.orderType==2){
                holer.commentAndLeaveTv.setVisibility(View.GONE);
            }else{
                holer.commentAndLeaveTv.setVisibility(View.VISIBLE);
            }
            holer.commentAndLeaveTv.setText("点评");
            holer.reviewAndPreviewTv.setText("复习");
            break;
        case 4:
            holer.commentAndLeaveTv.setVisibility(View.VISIBLE);
            holer.commentAndLeaveTv.setText("查看点评");
            holer.reviewAndPreviewTv.setText("复习");
            break;
        }
        // media status 3: courseware cannot be watched
        if (info.mediaStatus == 3) {
            holer.reviewAndPreviewTv.setVisibility(View.GONE);
        } else {
            holer.reviewAndPreviewTv.setVisibility(View.VISIBLE);
        }
      
        // A new listener is attached on every bind, replacing the recycled row's old one, and it
        // captures this row's final info.
        holer.commentAndLeaveTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (info.status) {
                case 1://未上课
                	// Not-yet-started lessons delegate to the fragment instead of starting an
                	// activity here.
                	mFragment.getRecentCourse();
                    
                    break;
                case 2://上课中
                	UtilComm.log("上课中不能执行此操作");
                	UtilComm.showToast(mContext, "上课中不能执行此操作");
                    
                    break;
                case 3://待点评
                	// The extra named classId carries courseId and the one named courseId carries
                	// orderId. Both comment screens receive the same three extras.
                	intent.putExtra("classId", info.courseId);
					intent.putExtra("courseId", info.orderId);
					intent.putExtra("timeSet", "");
					intent.setClass(mContext, StudentCommentActivity.class);
					mContext.startActivity(intent);
                    
                    break;
                case 4://已完成
                	intent.putExtra("classId", info.courseId);
					intent.putExtra("courseId", info.orderId);
					intent.putExtra("timeSet", "");
					intent.setClass(mContext, CourseCommentActivity.class);
					mContext.startActivity(intent);
                    
                    break;
                }
            }
        });
        holer.reviewAndPreviewTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The same screen is opened for preview and review, with Prepare always true
                // regardless of status.
                intent.putExtra("lessonId", info.lessonId);
                intent.putExtra("lessonName", info.lessonName);
                intent.putExtra("Prepare", true);
                intent.putExtra("CourseId", info.courseId);
                intent.setClass(mContext, CoursewareListActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    
    /**
     * Maps status codes 1 to 4 to their labels; other codes leave the existing text untouched.
     */
    private void setStatus(TextView tv, int status) {
        switch (status) {
        case 1:
            tv.setText("未上课");
            break;
        case 2:
            tv.setText("上课中");
            break;
        case 3:
            tv.setText("待点评");
            break;
        case 4:
            tv.setText("已完成");
            break;
        }
    }
    
    /**
     * Formats epoch milliseconds as month and day, weekday and 24-hour time, separated by spaces.
     * DAY_OF_WEEK comes from a default-zone Calendar and runs from 1 for Sunday to 7 for Saturday
     * before UtilDate.getWeek maps it.
     */
    private String getTime(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        return UtilDate.longToStr(time, "MM月dd日") + " " + UtilDate.getWeek(week) + " " + UtilDate.longToStr(time, "HH:mm");
    }
    
    /**
     * Holds the row's child views so that rebinding skips findViewById.
     */
    private class Holder{
        TextView dateTv;
        ImageView coverIv;
        TextView statusTv;
        TextView unitTv;
        TextView lessonTv;
        TextView reviewAndPreviewTv;
        TextView commentAndLeaveTv;
    }
}
