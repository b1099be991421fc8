/*
 * Shows picture groups in a list through GalleryGroupAdapter. The adapter is created in init,
 * attached to the list in bindData and filled by setGroups. The item click listener can be
 * supplied before or after the list view exists.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.cloud.adapters.GalleryGroupAdapter;
import com.drabetro.reporter_cjy.R;

import java.util.List;

public class PicGroupFragment extends BaseFragment {

	private ListView listView;
	private GalleryGroupAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * If the list view is not created yet, the listener is only stored and is applied later in
	 * bindData.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		if (listView != null && itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_gallerygroup;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		adapter = new GalleryGroupAdapter();
	}

	@Override
	protected void initViews(View rootView) {
		listView = findView(R.id.gallerygroup_list);
	}

	@Override
	protected void bindData() {
		listView.setAdapter(adapter);
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	/**
	 * Needs onCreate to have run, since the adapter is created in init.
	 */
	public void setGroups(List<PicGalleryActivity.GalleryEntity> groups) {
		adapter.setData(activity, groups);
	}

}
