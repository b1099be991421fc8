/*
 * Builds one PhotoView page per path in a ViewPager, loading each image from local storage through
 * the shared ImageLoader.
 */
package com.drabetro.cloud.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cytero.librarys.photoview.PhotoView;
import com.drabetro.reporter.helper.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoomable page per local photo path.
 */
public class PicPreviewViewPagerAdapter extends PagerAdapter {
    private List<String> photoPaths;
    private final DisplayImageOptions displayOptions = ImageOptions.createDisplayOptions(2);

    public PicPreviewViewPagerAdapter(List<String> photoPaths) {
        // A null list becomes an empty one, so getCount and instantiateItem never see null.
        this.photoPaths = photoPaths == null ? new ArrayList<String>() : photoPaths;
    }

    /** Swaps the list and rebuilds every page. */
    public void setData(List<String> photoPaths) {
        this.photoPaths = photoPaths == null ? new ArrayList<String>() : photoPaths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own view, the object instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setTag(photoPaths.get(position));
        ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), photoView, displayOptions);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so after notifyDataSetChanged the pager destroys and
        // recreates all of them instead of matching old pages to new positions.
        return POSITION_NONE;
    }
}
