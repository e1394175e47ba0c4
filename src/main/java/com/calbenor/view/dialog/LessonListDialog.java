/*
 * Shows a dialog that lists the lesson names of one course and, when a lesson is tapped, opens the
 * courseware list screen for it. The constructor inflates the layout, then finds the views, fills
 * the adapter and wires the click listener, in that order, because each step uses fields that the
 * one before it set. Names are copied into a separate string list for the adapter, while the
 * original lesson list stays the source of ids and names on a click, so both lists share the same
 * order.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.CoursewareListActivity;
import com.calbenor.model.LessonInfo;
import com.calbenor.view.adapter.LessonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LessonListDialog extends BaseDialog {

    private Context mContext;
    private View rootView;
    private TextView titleTv;
    private ListView mListView;
    /**
     * Only the lesson names that the adapter shows; entry i is the name of mList entry i.
     */
    private List<String> list = new ArrayList<>();
    private LessonListAdapter mAdapter;
    private List<LessonInfo> mList;
    private String titleStr;
    private int mCourseId;

    /**
     * list must not be null, since initData calls size() on it; an empty list gives an empty
     * dialog with nothing to tap.
     */
    public LessonListDialog(Context context, List<LessonInfo> list, String title, int courseId) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.lesson_list_layout, null);
        setView(rootView);
        // Tapping outside closes the dialog without starting any screen.
        setCanceledOnTouchOutside(true);
        mContext = context;
        mList = list;
        titleStr = title;
        mCourseId = courseId;
        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleTv = (TextView) rootView.findViewById(R.id.dialog_title_tv);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
    }

    private void initData() {
        titleTv.setText(titleStr);
        int size = mList.size();
        // Copies one name per lesson in input order, so a tap on row 2 reads the lesson at mList
        // index 2.
        for(int i=0; i<size; i++){
            list.add(mList.get(i).getLessonName());
        }
        titleTv.setText(titleStr);
        mAdapter = new LessonListAdapter(mContext, list);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("lessonId", mList.get(position).getLessonId());
                intent.putExtra("lessonName", mList.get(position).getLessonName());
                // Passes the lesson id and name, a Prepare flag set to true and the course id to
                // the courseware screen, then dismisses the dialog after the screen is started.
                intent.putExtra("Prepare", true);
                intent.putExtra("CourseId", mCourseId);
                intent.setClass(mContext, CoursewareListActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });
    }
}
