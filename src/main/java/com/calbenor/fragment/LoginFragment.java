/*
 * Prompt shown to signed-out users, with two lines of text and buttons that open the register and
 * login screens. getInstance puts both prompt strings into the arguments bundle, and onCreateView
 * reads them back into the two text views.
 */
package com.calbenor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.activity.LoginActivity;
import com.calbenor.activity.RegisterActivity;

/**
 * 未登录时的提示，带登录和注册入口
 */
public class LoginFragment extends Fragment {

	private static final String FIRST_PROMPT = "firstPrompt";
	private static final String SECOND_PROMPT = "secondPrompt";

	/**
	 * The prompts travel in the arguments instead of fields, so they survive the system recreating
	 * the fragment.
	 */
	public static LoginFragment getInstance(String firstPrompt, String secondPrompt) {
		LoginFragment instance = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FIRST_PROMPT, firstPrompt);
		bundle.putString(SECOND_PROMPT, secondPrompt);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager attaches the returned root.
		View rootView = inflater.inflate(R.layout.login_fragment_layout, container, false);
		((TextView) rootView.findViewById(R.id.first_prompt_tv)).setText(getArguments().getString(FIRST_PROMPT));
		((TextView) rootView.findViewById(R.id.second_prompt_tv)).setText(getArguments().getString(SECOND_PROMPT));
		rootView.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RegisterActivity.class);
				// Started through the host activity; getActivity is non-null while the view is
				// attached.
				getActivity().startActivity(intent);
			}
		});
		rootView.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// LoginActivity receives false under this key.
				intent.putExtra("isFrist", false);
				intent.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		});
		return rootView;
	}
}
