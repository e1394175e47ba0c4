/*
 * Shows one guide page whose background drawable id and type come from the fragment arguments.
 * onCreateView finds the button and background layout, and onActivityCreated applies the arguments
 * to them. Type 1 hides the next button. Any other type, including the default 2 when the key is
 * absent, makes the button store "isFirst" as false, open MainContainerActivity and finish the
 * host activity.
 */
package com.calbenor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calbenor.R;
import com.calbenor.activity.MainContainerActivity;
import com.calbenor.uitl.UtilComm;

public class GuideFragment extends Fragment 
{
	private Button nextBtn;
	private View rootView;
	private int mBgId;
	private RelativeLayout bgLayout;
	private static final String BG_ID = "bgID"; 
	private static final String TYPE = "type"; 
	private int mType;
	
	public static GuideFragment getInstance(int type,int bgID)
	{
		GuideFragment instace = new GuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(BG_ID, bgID);
		bundle.putInt(TYPE, type);
		instace.setArguments(bundle);
		return instace;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (null!=bundle)
		{
			// Defaults to 2 when no type was stored, which keeps the next button active.
			mType = bundle.getInt(TYPE,2);
			mBgId= bundle.getInt(BG_ID);
			bgLayout.setBackgroundResource(mBgId);
			if (mType == 1)
			{
				nextBtn.setVisibility(View.GONE);
			}else
			{
				nextBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						// The flag is saved before the jump, so it is written even though the host
						// is finished right after.
						UtilComm.saveSpData(getActivity(), "isFirst", false);
						activityJump(MainContainerActivity.class);
					}
				});
			}
		}
		
	}

	private void activityJump(Class mClass)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), mClass);
		getActivity().startActivity(intent);
		// Finishing the host removes the guide from the back stack, so Back does not return to it.
		getActivity().finish();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_guide, null);
		nextBtn = (Button) rootView.findViewById(R.id.guide_next_btn);
		bgLayout = (RelativeLayout) rootView.findViewById(R.id.bg_layout);
		return rootView;
	}
}
