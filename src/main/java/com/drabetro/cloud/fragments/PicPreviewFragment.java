/*
 * Pages through a list of photo paths in a PhotoViewPager. The paths and start position may arrive
 * before or after the view exists. setPhotos and showPhotos keep a copy and an index, and bindData
 * builds the pager adapter from them and jumps to currentIndex. Page changes update currentIndex
 * and are reported to the listener together with the current list. A direction listener is passed
 * through to the pager whenever it exists.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabetro.cloud.adapters.PicPreviewViewPagerAdapter;
import com.drabetro.reporter.view.PhotoViewPager;
import com.drabetro.reporter_cjy.R;

import java.util.ArrayList;
import java.util.List;

public class PicPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private PhotoViewPager viewPager;
	private PicPreviewViewPagerAdapter pagerAdapter;
	private List<String> photoPaths;
	private OnPagerSelectListener pagerSelectListener;
	/**
	 * The page being shown; showPhotos sets it ahead of binding, and onPageSelected keeps it in
	 * step with swipes.
	 */
	private int currentIndex = 0;
	
	private PhotoViewPager.MyDirectListener directListener;

	/**
	 * Stored so that bindData can apply it if the pager has not been built yet.
	 */
	public void setDirectListener(PhotoViewPager.MyDirectListener directListener) {
		this.directListener = directListener;
		if(viewPager != null){
			viewPager.setMyDirectListener(directListener);
		}
	}

	public void setOnPagerSelectListener(OnPagerSelectListener pagerSelectListener){
		this.pagerSelectListener = pagerSelectListener;
	}

	@Override
	public void onClick(View view) {	
	}

	public void setPhotos(List<String> photoPaths) {
		// Null is treated as an empty list, and the copy keeps later edits to the caller's list
		// out of the pager.
		if(photoPaths == null)
			photoPaths = new ArrayList<String>();
		this.photoPaths = new ArrayList<String>(photoPaths);
		// Before bindData the adapter is null, and bindData hands it this list instead.
		if(pagerAdapter != null){
			pagerAdapter.setData(this.photoPaths);
			
		}
	}

	/**
	 * The index is stored first so that bindData can use it when the view is created after this
	 * call.
	 */
	public void showPhotos(List<String> photoPaths, int position) {
		this.currentIndex = position;
		setPhotos(photoPaths);
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_gallerypre;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
	}

	@Override
	protected void initViews(View rootView) {
		viewPager = findView(R.id.gallerypreview_viewpager);
	}

	@Override
	protected void bindData() {
		// Covers bindData running when setPhotos was never called.
		if (photoPaths == null)
			photoPaths = new ArrayList<String>();
		pagerAdapter = new PicPreviewViewPagerAdapter(photoPaths);
		pagerAdapter.setData(photoPaths);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if(directListener != null){
			viewPager.setMyDirectListener(directListener);
		}
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.currentIndex = position;
		if(pagerSelectListener != null){
			// The listener receives the list this fragment holds, not the one the caller passed
			// in.
			pagerSelectListener.onPagerSelected(position,photoPaths);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public interface OnPagerSelectListener{
		
		public void onPagerSelected(int position ,List<String> photoPaths);
	}
}
