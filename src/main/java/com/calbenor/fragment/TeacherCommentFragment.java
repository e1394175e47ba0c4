/*
 * Shows the teacher's remarks on a lesson, taken from a StudentComment: lessonPoint, highlight and
 * homework. initCommentData depends on initView having run inside onCreateView.
 */
package com.calbenor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.model.StudentComment;

public class TeacherCommentFragment extends Fragment {
	private static TeacherCommentFragment instance=null;
	private View rootView;
	private TextView homeworkTv,performanceTv,teachingContentTv;
	

	public static TeacherCommentFragment newInstance() {
		instance = new TeacherCommentFragment();

		return instance;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.teacher_comment_layout, null);
		initView();
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	private void initView() {
		performanceTv=(TextView) rootView.findViewById(R.id.performance_tv);
		teachingContentTv=(TextView) rootView.findViewById(R.id.teaching_content_tv);
		homeworkTv=(TextView) rootView.findViewById(R.id.homework_tv);
	}
	
	/**
	 * Calling this before the view exists, or with a null info, throws a NullPointerException.
	 */
	public void initCommentData(StudentComment info){
		performanceTv.setText(info.lessonPoint);
		teachingContentTv.setText(info.highlight);
		homeworkTv.setText(info.homework);
	}
}
