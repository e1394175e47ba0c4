/*
 * Builds the home tab: a title bar with city and phone actions, and a list of course categories
 * under a banner pager header. onCreateView builds the view once and keeps rootView, so later
 * calls only detach it from its old parent and return it, and setup and the banner request run
 * once per fragment instance. Banners come from the network when connected, with each response
 * cached to the "banner" file, or from that file when offline. Failed requests retry a bounded
 * number of times. The category list is built from three parallel resource arrays, and the
 * location result updates ApplicationData.CityCode and the title.
 */
package com.calbenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.calbenor.R;
import com.calbenor.activity.CourseAndTeacherActivity;
import com.calbenor.activity.SelectCityActivity;
import com.calbenor.base.ApplicationData;
import com.calbenor.base.BaseActivity;
import com.calbenor.constants.ConstantsApp;
import com.calbenor.http.HttpRequestManager;
import com.calbenor.http.RequestBeanConventional;
import com.calbenor.http.ResponseCallBack;
import com.calbenor.http.ResponseInfo;
import com.calbenor.model.BannerInfo;
import com.calbenor.model.CourseTypeInfo;
import com.calbenor.parse.ParseBasicData;
import com.calbenor.uitl.LocationManager;
import com.calbenor.uitl.UtilComm;
import com.calbenor.uitl.UtilRes;
import com.calbenor.view.adapter.CourseTypeAdapter;
import com.calbenor.view.adapter.HomeADAdapter;
import com.calbenor.view.custom.CircleIndicator;
import com.calbenor.view.custom.TitleBar;
import com.calbenor.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment
{

	private TitleBar mTitleBar;
	private RelativeLayout headLayout;
	private ViewPager mViewPager;
	private CircleIndicator mCircleInicator;
	private View headView;
	private ListView courseTyepLv;
	private CourseTypeAdapter mAdapter;
	private List<CourseTypeInfo> mList;
	private CommonDialog mCommonDialog;
	private View rootView;
	/**
	 * Cap on banner retries; reLoadCount is never reset, so there are at most three retries over
	 * the fragment's lifetime.
	 */
	private static final int RELOAD_TOTAL = 3;
	private int reLoadCount = 0;
	/**
	 * Id of the pending banner request, cancelled in onDestroy; -1 until a request is issued.
	 */
	private int taskId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		HttpRequestManager.cancelRequest(taskId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view and its data are built only on the first call; later calls reuse the cached
		// view.
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.tab_home_layout, null);
			initView(rootView);
			intiData();
			setListener();
			getBannerData();
		}
		// A View can have only one parent, so the cached root is removed from its previous
		// container before it is returned for re-adding.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent)
		{
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view)
	{
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head_layout, null);
		headLayout = (RelativeLayout) headView.findViewById(R.id.head_layout);
		int screenW = getResources().getDisplayMetrics().widthPixels;
		// Banner height is width / 2.35, truncated; for example, 1080 px wide gives 459 px.
		headLayout.setLayoutParams(new LinearLayout.LayoutParams(screenW, (int) (screenW / 2.35)));
		mCircleInicator = (CircleIndicator) headView.findViewById(R.id.circle_indicator);
		mViewPager = (ViewPager) headView.findViewById(R.id.view_pager);
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		courseTyepLv = (ListView) view.findViewById(R.id.course_type_lv);
		// The header is added before intiData sets the adapter, so every category row sits one
		// position after its index in mList.
		courseTyepLv.addHeaderView(headView);

	}

	private void getBannerData()
	{
		if (!UtilComm.getNetworkInfo().isConnectToNetwork())
		{
			// Offline path reads the cache written on success; a missing or empty file or an empty
			// list leaves the pager without an adapter.
			String resulteStr = UtilRes.readFileFromSD(ConstantsApp.FILE_PATH + "banner");
			if (!TextUtils.isEmpty(resulteStr))
			{
				List<BannerInfo> list = ParseBasicData.parseBannerInfo(resulteStr);
				if (list.size() > 0)
				{
					// The indicator gets one dot per banner, and the first dot is highlighted to
					// match page 0.
					mCircleInicator.initView(list.size());
					mCircleInicator.changeCircleBg(0);
					mViewPager.setAdapter(new HomeADAdapter(getActivity(), list));
				}
			}
		} else
		{
			taskId = RequestBeanConventional.doPostGetBanner(true, new ResponseCallBack()
			{
				@Override
				public void progress(String strDescription)
				{
				}

				@Override
				public void onSuccess(int nTaskId, final ResponseInfo responseInfo, Object objExtra)
				{
					// Callbacks are moved onto the UI thread before any view is touched.
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// The raw response is cached before parsing, so the next offline start
							// sees the latest data.
							UtilRes.writeFileToSD(responseInfo.getResult(), "banner");
							List<BannerInfo> list = ParseBasicData.parseBannerInfo(responseInfo.getResult());
							if (list.size() > 0)
							{
								mCircleInicator.initView(list.size());
								mCircleInicator.changeCircleBg(0);
								mViewPager.setAdapter(new HomeADAdapter(getActivity(), list));
							}
						}
					});
				}

				@Override
				public void onFailed(int nTaskId, ResponseInfo responseInfo, Object objExtra)
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// Each retry re-runs getBannerData, which checks connectivity again,
							// so a retry may fall back to the cached file.
							if (reLoadCount < RELOAD_TOTAL)
							{
								++reLoadCount;
								getBannerData();
							}
						}
					});
				}

				@Override
				public void onCanceled(int nTaskId)
				{
				}
			});
		}

	}

	private void intiData()
	{
		mTitleBar.setTitle("示例学堂");
		mTitleBar.setLeftTvItem("定位中...", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectCityActivity.class);
				startActivityForResult(intent, ConstantsApp.ACTIVITY_RESULTE_CODE);
			}
		});
		LocationManager.getInstance().setListener(new LocationManager.locationListener()
		{

			@Override
			public void locationSuccess(AMapLocation mAmapLocation)
			{
				if (null == mAmapLocation)
				{
					mTitleBar.setLeftTvItem("定位", null);
				} else
				{
					// The city code is stored globally before the serviced-area check.
					ApplicationData.CityCode = mAmapLocation.getCityCode();
					mTitleBar.setLeftTvItem(mAmapLocation.getCity(), null);
					// only the Guangzhou (020) and Shenzhen (0755) areas are served
					if(!"020".equals(mAmapLocation.getCityCode())
							&&
					   !"0755".equals(mAmapLocation.getCityCode()))
					{
						new CommonDialog(getActivity(), "提示", "您当前不在服务范围内", new CommonDialog.DialogClickListener()
						{

							@Override
							public void onClick(boolean isOk)
							{
								
							}
						}).show();
					}
				}
			}

			@Override
			public void locationFailure()
			{
			}
		});
		LocationManager.getInstance().startLocation();
		mList = new ArrayList<CourseTypeInfo>();
		// The arrays are parallel and the loop is bounded by the English-name count, so the other
		// two arrays need at least that many entries.
		String[] chNames = getResources().getStringArray(R.array.course_ch_name);
		String[] eNames = getResources().getStringArray(R.array.course_en_name);
		int[] types = getResources().getIntArray(R.array.course_type_name);
		int length = eNames.length;
		for (int i = 0; i < length; i++)
		{
			CourseTypeInfo item = new CourseTypeInfo();
			item.enName = eNames[i];
			item.chName = chNames[i];
			item.type = types[i];
			// The drawable is looked up by name: for example, type 3 gives "course_type_3".
			// getIdentifier returns 0 when no such drawable exists.
			item.bgSourceId = getResources().getIdentifier("course_type_" + types[i], "drawable",
					getActivity().getPackageName());
			mList.add(item);
		}

		mAdapter = new CourseTypeAdapter((BaseActivity) getActivity(), mList);
		courseTyepLv.setAdapter(mAdapter);
		// The call dialog is built once here and shown each time the right title icon is tapped.
		mCommonDialog = new CommonDialog(getActivity(), "确定拨打电话?", "电话号码:000-00000000", new CommonDialog.DialogClickListener()
		{

			@Override
			public void onClick(boolean isOk)
			{
				if (isOk)
				{
					UtilComm.getSystemPhone(getActivity(), "000-00000000");
				}
			}
		});
	}

	private void setListener()
	{

		mTitleBar.setRightIvItem(R.drawable.icon_home_phone, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mCommonDialog.show();
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				mCircleInicator.changeCircleBg(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		courseTyepLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position 0 is the banner header
				if (position > 0)
				{
					Bundle bundle = new Bundle();
					// position - 1 skips the banner header to index mList.
					bundle.putInt("type", mList.get(position - 1).type);
					acticityJump(CourseAndTeacherActivity.class, bundle);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ACTIVITY_RESULTE_CODE is the request code the city picker was opened with.
		if (resultCode == Activity.RESULT_OK && requestCode == ConstantsApp.ACTIVITY_RESULTE_CODE)
		{
			// Only the title shows the picked city name; ApplicationData.CityCode is not changed
			// here.
			String cityName = data.getStringExtra("Name");
			mTitleBar.setLeftTvItem(cityName, null);
		}
	};

	private void acticityJump(Class mClass, Bundle mBundle)
	{
		// A null class is ignored and nothing is started.
		if (null != mClass)
		{
			Intent intent = new Intent();
			intent.putExtras(mBundle);
			intent.setClass(getActivity(), mClass);
			startActivity(intent);
		}
	}

}
