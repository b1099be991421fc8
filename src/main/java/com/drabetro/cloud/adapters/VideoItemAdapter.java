/*
 * Shows videos as a grid of square thumbnail cells and marks the one whose path equals the
 * selected video's path. setData replaces the rows and the selection together, while
 * setSelectedVideo changes only the selection, and both trigger a redraw. createItemView inflates
 * each cell once and sizes it from the screen width. It caches the cell views in a holder stored
 * as the view tag, so recycled cells only get their selection marker and image updated.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.reporter_cjy.R;

import java.util.ArrayList;
import java.util.List;

public class VideoItemAdapter extends ListDataAdapter<VideoUploadActivity.VideoEntity> {

	/**
	 * Matched against rows by path string rather than by object identity, so an equal entity from
	 * a fresh list still highlights; null highlights nothing.
	 */
	private VideoUploadActivity.VideoEntity selectedVideo;
	/**
	 * Cell side in pixels; 0 means not yet measured, and it is computed once on the first
	 * inflation and reused for every later cell.
	 */
	private int itemSize;

	public void setSelectedVideo(VideoUploadActivity.VideoEntity video){
		selectedVideo = video;
		notifyDataSetChanged();
	}

	/**
	 * A null list changes only the context, keeping the old rows and selection with no redraw;
	 * otherwise the list is copied, so later edits to the caller's list leave the rows unchanged.
	 */
	public void setData(Context context, List<VideoUploadActivity.VideoEntity> list, VideoUploadActivity.VideoEntity selected) {
		this.context = context;
		if (list != null) {
			dataList = new ArrayList<VideoUploadActivity.VideoEntity>(list);
			selectedVideo = selected;
			notifyDataSetChanged();
		}
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adp_picturelist, null);
			holder.image = convertView.findViewById(R.id.item_picturelist_image);
			holder.selectIcon = convertView.findViewById(R.id.item_picturelist_select);
			holder.background = convertView.findViewById(R.id.item_picturelist_bg);
			convertView.setTag(holder);

			if (itemSize == 0) {
				// three square cells per row, with four gaps of DIMEN_10PX
				WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = manager.getDefaultDisplay();
				int screenWidth = display.getWidth();
				// For example, a 1080 px wide screen with DIMEN_10PX at 10 px gives (1080 - 40) /
				// 3 = 346.67, which the int cast truncates to 346.
				itemSize = (int) ((screenWidth - 4 * context.getResources().getDimension(R.dimen.DIMEN_10PX)) / 3);
			}
			// Sizing runs only for newly inflated cells, and recycled cells keep the size set
			// here.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			lp.height = itemSize;
			lp.width = itemSize;
			holder.image.setLayoutParams(lp);

			RelativeLayout.LayoutParams lpBg = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
			lpBg.height = itemSize;
			lpBg.width = itemSize;
			holder.background.setLayoutParams(lpBg);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if ((selectedVideo != null) && selectedVideo.getPath().equals(dataList.get(position).getPath())) {
			holder.selectIcon.setImageResource(R.drawable.picture_selected);
			holder.background.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setImageResource(R.drawable.picture_no_selected);
			holder.background.setVisibility(View.GONE);
		}
		
		// The placeholder is set explicitly because a recycled cell would otherwise keep the
		// previous row's bitmap.
		if (dataList.get(position).getThumbnail() != null){
			holder.image.setImageBitmap(dataList.get(position).getThumbnail());
		}else{
			holder.image.setImageResource(R.drawable.loading_more_default_bg);
		}

		return convertView;
	}

	private class ViewHolder {

		private ImageView image;
		private View background;
		private ImageView selectIcon;
	}

}
