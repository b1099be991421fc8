/*
 * Shows videos in a grid through VideoItemAdapter with one highlighted video. setVideos passes the
 * videos and selection straight to the adapter, or stores them for initViews if the adapter does
 * not exist yet. A tap only reports its position to the PicItemFragment.OnItemSelectListener. The
 * highlight changes only when setSelectedVideo is called.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.cloud.adapters.VideoItemAdapter;
import com.drabetro.reporter_cjy.R;

import java.util.ArrayList;
import java.util.List;

public class VideoItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private VideoItemAdapter adapter;
	/**
	 * Read only when setVideos ran before the adapter was created.
	 */
	private List<VideoUploadActivity.VideoEntity> videos = new ArrayList<VideoUploadActivity.VideoEntity>();

	private VideoUploadActivity.VideoEntity selectedVideo;

	private PicItemFragment.OnItemSelectListener itemSelectListener;

	public void setOnItemSelectListener(PicItemFragment.OnItemSelectListener itemSelectListener) {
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
	protected void init(Bundle savedInstanceState) {
		adapter = new VideoItemAdapter();
	}

	@Override
	protected void initViews(View rootView) {
		gridView = findView(R.id.galleryitem_grid);
		// The adapter copies this list, so later edits to videos show only after another setVideos
		// call.
		adapter.setData(activity, videos, selectedVideo);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void bindData() {
		gridView.setAdapter(adapter);
	}

	/**
	 * selectedVideo is updated in every case, but with an existing adapter a null list is ignored
	 * by its setData, which also keeps the old highlight.
	 */
	public void setVideos(List<VideoUploadActivity.VideoEntity> videos, VideoUploadActivity.VideoEntity videoEntity) {
		selectedVideo = videoEntity;
		if (adapter != null) {
			adapter.setData(activity, videos, videoEntity);
		} else {
			this.videos = videos;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No selection change or redraw happens here; the listener has to call setSelectedVideo
		// for that.
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelected(position);
		}
	}

	/**
	 * Needs onCreate to have run, since the adapter is created in init.
	 */
	public void setSelectedVideo(VideoUploadActivity.VideoEntity video) {
		selectedVideo = video;
		adapter.setSelectedVideo(selectedVideo);
	}
}
