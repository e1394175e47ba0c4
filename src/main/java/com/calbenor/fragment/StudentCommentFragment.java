/*
 * Fills a read-only view of one student comment with its feedback text and four ratings. Views are
 * looked up in onCreateView, so initData works only after the view has been created. Before that,
 * the view fields are null. The four label TextViews are bound but never written here.
 */
package com.calbenor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.model.StudentComment;

public class StudentCommentFragment extends Fragment {
	private static StudentCommentFragment instance = null;
	private View rootView;
	private TextView backfeedTv, punctualityTv, professionalTv, patienceTv,
			communicationTv;
	private RatingBar timeRb, majorRb, patienceRb, communicationRb;

	public static StudentCommentFragment newInstance() {
		instance = new StudentCommentFragment();

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent is passed, so the layout root's params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.view_student_comment_layout, null);
		initView();
		return rootView;
	}

	private void initView() {
		backfeedTv = (TextView) rootView.findViewById(R.id.backfeed_tv);
		timeRb = (RatingBar) rootView.findViewById(R.id.time_rb);
		majorRb = (RatingBar) rootView.findViewById(R.id.major_rb);
		patienceRb = (RatingBar) rootView.findViewById(R.id.patience_rb);
		communicationRb = (RatingBar) rootView
				.findViewById(R.id.communication_rb);
		punctualityTv = (TextView) rootView.findViewById(R.id.punctuality_tv);
		professionalTv = (TextView) rootView.findViewById(R.id.professional_tv);
		patienceTv = (TextView) rootView.findViewById(R.id.patience_tv);
		communicationTv = (TextView) rootView
				.findViewById(R.id.communication_tv);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Copies feedback into the text view and punctual, profession, patient and communicate into
	 * the time, major, patience and communication bars. A null info, or a call made before
	 * onCreateView, throws a NullPointerException.
	 */
	public void initData(StudentComment info) {
		backfeedTv.setText(info.feedback);
		timeRb.setRating(info.punctual);
		majorRb.setRating(info.profession);
		patienceRb.setRating(info.patient);
		communicationRb.setRating(info.communicate);
	}
}
