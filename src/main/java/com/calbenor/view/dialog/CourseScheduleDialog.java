/*
 * Displays two switchable tabs, a course list and a task list, built from the lists passed to the
 * constructor. initData fills both lists, hides the header of any empty list, and picks the
 * visible tab through the shared index field. The tab headers rewrite index when clicked. Tapping
 * a course closes this dialog and opens a CourseDetailsDialog for that entry with the stored time
 * string. Touches outside the dialog do not close it; the close icon and a course tap do.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.model.ClassScheduleItemInfo;
import com.calbenor.model.CourseTasksInfo;
import com.calbenor.view.adapter.DialogListAdapter;
import com.calbenor.view.adapter.TaskListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name:CourseScheduleDialog
 *
 * Description: 课程表Dialog，显示课程列表与任务列表
 *
 */
public class CourseScheduleDialog extends BaseDialog {

	private View rootView,mLineView, courseLineView,taskLineView;
	private ImageView closeIv;
	private ListView mCourseListView,mTaskListView;
	private DialogListAdapter mAdapter;

	private TaskListAdapter mTaskListAdapter;
	private Context mContext;
	private String mTimeStr;
	/**
	 * Selected tab: 0 shows the course list, and any other value shows the task list, as read by
	 * changeTitleLine.
	 */
	private int index = 0;
	private RelativeLayout taskLayout,courseLayout;
	private List<ClassScheduleItemInfo> mCourseList;
	private List<CourseTasksInfo> mTaskList;

	public CourseScheduleDialog(Context context, List<ClassScheduleItemInfo> courselist,
			List<CourseTasksInfo> taskList, String timeStr) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.course_schedule_dialog_layout,
				null);
		setView(rootView);
		setCanceledOnTouchOutside(false);
		mContext = context;
		mCourseList = courselist;
		mTaskList = taskList;
		mTimeStr = timeStr;
		initView();
		initData();
		setListener();
	}

	/**
	 *@Description 控件初始化
	 */
	private void initView() {
		mLineView = rootView.findViewById(R.id.line_view);
		courseLineView = rootView.findViewById(R.id.course_line_view);
		taskLineView = rootView.findViewById(R.id.task_line_view);
		courseLayout = (RelativeLayout) rootView.findViewById(R.id.course_layout);
		taskLayout = (RelativeLayout) rootView.findViewById(R.id.task_layout);
		closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
		mCourseListView = (ListView) rootView.findViewById(R.id.course_list_view);
		mTaskListView = (ListView) rootView.findViewById(R.id.task_list_view);

	}

	/**
	 *@Description 数据初始化
	 */
	private void initData() {
		showCourseList(mCourseList);
		showTaskList(mTaskList);
		// An empty course list hides its tab and switches to tasks. An empty task list then forces
		// index back to 0, so when both lists are empty the empty course tab is the one shown.
		// Both lists must be non-null, or size() throws.
		if(mCourseList.size() == 0){
			mLineView.setVisibility(View.GONE);
			mCourseListView.setVisibility(View.GONE);
			courseLayout.setVisibility(View.GONE);
			index = 1;//任务列表标志
		}
		if(mTaskList.size()==0){
			mLineView.setVisibility(View.GONE);
			taskLineView.setVisibility(View.GONE);
			taskLayout.setVisibility(View.GONE);
			index = 0;//课程列表标志
		}
		changeTitleLine(index);
	}

	/**
	 * Turns each schedule entry into one display string: courseType, then the period and teacher
	 * name, a newline, haveTime, and a bracketed label for states 1 to 4. Any other state adds no
	 * label. For example, period 3 with state 2 yields courseType + "第3课时,老师:" + name + "\n" +
	 * haveTime + "（待上课）".
	 */
	private void showCourseList(List<ClassScheduleItemInfo> courseList){
		mAdapter = null;
		List<String> list = new ArrayList<>();
		int size = courseList.size();
		for (int i = 0; i < size; i++) {
			StringBuffer Status = new StringBuffer();
			Status.append("第"+courseList.get(i).period+"课时,老师:"+courseList.get(i).teacherName+"\n"+courseList.get(i).haveTime);
			switch (courseList.get(i).state){
				case 1:
					Status.append("（已完成）");
					break;
				case 2:
					Status.append("（待上课）");
					break;
				case 3:
					Status.append("（已取消）");
					break;
				case 4:
					Status.append("（待评论）");
					break;
			}
			// The strings keep courseList's order, so a clicked position also indexes mCourseList.
			list.add(courseList.get(i).courseType+Status.toString());
		}
		mAdapter = new DialogListAdapter(mContext, list);
		mCourseListView.setAdapter(mAdapter);

	}

	private void showTaskList(List<CourseTasksInfo> taskList){
		// The dialog itself is passed to the task adapter along with the task list.
		mTaskListAdapter = new TaskListAdapter(mContext,taskList,this);
		mTaskListView.setAdapter(mTaskListAdapter);
	}

	/**
	 * Besides registering the listener, this clears the field that references the course adapter.
	 * The list view still holds its own adapter.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		mAdapter = null;
	}

	/**
	 *@Description 点击事件
	 */
	private void setListener() {

		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dismisses before opening the details dialog, so only the new dialog remains
				// showing.
				dismiss();
				new CourseDetailsDialog(mContext,mCourseList.get(position),mTimeStr).show();
			}
		});

		courseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 0;
				changeTitleLine(index);
			}
		});

		taskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = 1;
				changeTitleLine(index);
			}
		});
	}

	/**
	 * Position 0 makes the course underline and list visible; any other value shows the task side.
	 * INVISIBLE, unlike GONE, keeps the hidden list's space in the layout.
	 */
	private void changeTitleLine(int position){
		if(position == 0){
			courseLineView.setVisibility(View.VISIBLE);
			taskLineView.setVisibility(View.INVISIBLE);
			mCourseListView.setVisibility(View.VISIBLE);
			mTaskListView.setVisibility(View.INVISIBLE);
		}else{
			courseLineView.setVisibility(View.INVISIBLE);
			taskLineView.setVisibility(View.VISIBLE);
			mTaskListView.setVisibility(View.VISIBLE);
			mCourseListView.setVisibility(View.INVISIBLE);
		}

	}
}
