/*
 * Pages a list of BannerInfo entries in a ViewPager, inflating one ad layout per page, loading its
 * image with Universal Image Loader and, on a tap, opening WebActivity with the banner's title and
 * its extra string as the url. Each page's view doubles as the key object returned from
 * instantiateItem, which is why isViewFromObject compares by identity and destroyItem casts the
 * object back to a View to remove it.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbenor.R;
import com.calbenor.activity.WebActivity;
import com.calbenor.model.BannerInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeADAdapter extends PagerAdapter {

    private ImageView mImageView = null;
    private List<BannerInfo> mLists;
    private Context mContext;

    public HomeADAdapter(Context context, List<BannerInfo> lists) {
        mContext = context;
        mLists = lists;
        mImageView = new ImageView(mContext);
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the page's view that instantiateItem added to the container.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final BannerInfo info = mLists.get(position);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ad_layout, null);

        mImageView = (ImageView) view.findViewById(R.id.imageView2);
        mImageView.setTag(Integer.valueOf(position));

        ImageLoader.getInstance().displayImage(info.getImg(), mImageView);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner whose extra string is empty ignores taps.
                if (!TextUtils.isEmpty(info.getExtra())) {
                    Intent intent = new Intent();
                    intent.putExtra("title", info.getTitle());
                    intent.putExtra("url", info.getExtra());
                    intent.setClass(mContext, WebActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        // PagerAdapter leaves adding the page to the container to the adapter, so without this
        // call the page would never be shown.
        container.addView(view);
        return view;
    }


}
