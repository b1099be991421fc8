/*
 * Shows image paths in a grid through PicListAdapter, which receives the paths, the selected paths
 * and the selection listener. Paths given before onCreate are kept in items and handed to the
 * adapter in initViews. A tap reports the position to the listener and then redraws the grid, so
 * selection changes the listener makes become visible.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabetro.cloud.adapters.PicListAdapter;
import com.drabetro.reporter_cjy.R;

import java.util.ArrayList;
import java.util.List;

public class PicItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private PicListAdapter adapter;
	private List<String> items = new ArrayList<String>();
	private List<String> selectedPaths = new ArrayList<String>();
	
	private OnItemSelectListener itemSelectListener ;

	public void setOnItemSelectListener(OnItemSelectListener itemSelectListener){
		this.itemSelectListener = itemSelectListener;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_galleryitem;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared ImageLoader's in-memory cache when this grid is destroyed, dropping
		// the bitmaps it decoded.
		imageLoader.clearMemoryCache();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		adapter = new PicListAdapter();
	}

	@Override
	protected void initViews(View rootView) {
		gridView = findView(R.id.galleryitem_grid);
		// The listener is passed to the adapter here, so one set later through
		// setOnItemSelectListener reaches the adapter only on the next setItems call.
		adapter.setData(activity, items, selectedPaths,itemSelectListener);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void bindData() {
		gridView.setAdapter(adapter);
	}

	/**
	 * Before onCreate the adapter is null, so the paths are only stored for initViews to pass on.
	 */
	public void setItems(List<String> imagePaths, List<String> selectedImagePaths) {
		if (adapter != null) {
			adapter.setData(activity, imagePaths, selectedImagePaths,itemSelectListener);
		} else {
			this.items = imagePaths;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(itemSelectListener != null){
			itemSelectListener.onItemSelected(position);
		}
		// Redraws after the listener runs, so any change it made to the selected paths shows in
		// the grid.
		adapter.notifyDataSetChanged();
	}

	public interface OnItemSelectListener {

		public void onSelectionToggled(int position);

		public void onItemSelected(int position);
	}
}
