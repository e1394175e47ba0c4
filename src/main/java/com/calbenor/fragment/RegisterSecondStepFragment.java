/*
 * Second registration step: it collects a password and an optional invite code and asks the
 * hosting RegisterActivity to register. Views are bound in onCreateView and the click listener is
 * attached in onActivityCreated, so completeBtn already exists when the listener is set. On each
 * tap getParams validates the input and shows a toast for the first rule that fails. register is
 * called only when both values pass.
 */
package com.calbenor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbenor.R;
import com.calbenor.activity.RegisterActivity;
import com.calbenor.uitl.UtilFormatCheck;

import java.util.ArrayList;
import java.util.List;

public class RegisterSecondStepFragment extends Fragment {
	private static RegisterSecondStepFragment instance=null;
	private View rootView;
	private EditText passwordEt,inviteCodeEt;
	private Button completeBtn;

	public static RegisterSecondStepFragment newInstance() {
		instance = new RegisterSecondStepFragment();
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's XML layout params are not resolved
		// against the container.
		rootView = inflater.inflate(R.layout.register_second_step, null);
		initView();
		return rootView;
	}

	private void initView() {
		passwordEt = (EditText) rootView.findViewById(R.id.password_et);
		inviteCodeEt = (EditText) rootView.findViewById(R.id.invite_code_et);
		completeBtn = (Button) rootView.findViewById(R.id.complete_btn);
	}

	/**
	 * 如果信息合格则返回 0：password 1： inviteCode
	 */
	public List<String> getParams() {
		// The list holds 0, 1 or 2 entries. A failed password check stops before the invite code
		// is looked at, so only one toast ever shows. For example, a valid password with invite
		// "ab12" gives a list of size 1 and the invite-code toast.
		List<String> params = new ArrayList<String>();
		String passwordStr = passwordEt.getText().toString();
		String invotecodeStr = inviteCodeEt.getText().toString();
		if (UtilFormatCheck.checkPassword(passwordStr)) {
			params.add(passwordStr);

			// The invite code is optional: an empty field passes, and so does text that
			// chechIsNumber accepts.
			if (UtilFormatCheck.chechIsNumber(invotecodeStr)||TextUtils.isEmpty(invotecodeStr)){
				params.add(invotecodeStr);
			} else {
				Toast.makeText(getActivity(),
						R.string.invite_code_format_error,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getActivity(), R.string.password_format_error,
					Toast.LENGTH_SHORT).show();
		}
		return params;

	}

	private void setListener() {
		completeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> params = getParams();
				// Size 2 is the only case where both checks passed. The list itself is not handed
				// to register().
				if (params.size()==2) {
					((RegisterActivity) getActivity()).register();
				}
			}
		});
	}
}
