/*
 * Shows picture paths in three equal-width columns. Each cell gets a selection mark and an overlay
 * when its path is in selectedPaths. setData copies the paths but keeps selectedPaths by
 * reference, so selection changes made by the listener show after notifyDataSetChanged. The
 * adapter never edits the selection itself: a tap reports the position to the listener and
 * redraws.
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

import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.reporter.helper.ImageOptions;
import com.drabetro.reporter_cjy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页样式一适配器
 *
 */
public class PicGridAdapter extends ListDataAdapter<String> {

    private DisplayImageOptions displayOptions;
    private PicItemFragment.OnItemSelectListener selectListener;
    private List<String> selectedPaths;
    /**
     * Cell width and left margin, both 0 until the first row is inflated; after that they are
     * computed once and reused.
     */
    private int itemSize;
    private float margin;

    public PicGridAdapter() {
        displayOptions = ImageOptions.createDisplayOptions(1);
    }

    public void setData(Context context, List<String> list, List<String> selectedPaths, PicItemFragment.OnItemSelectListener selectListener) {
        this.context = context;
        if (list != null) {
            // Copied, so later changes to the caller's list do not reach the adapter. With a null
            // list nothing here changes, not even the listener or selection.
            dataList = new ArrayList<String>(list);
            this.selectListener = selectListener;
            this.selectedPaths = selectedPaths;
            notifyDataSetChanged();
        }
    }

    @Override
    protected View createItemView(final int position, View convertView, ViewGroup parent) {
        PicGridHolder holder;
        if (convertView == null) {
            holder = new PicGridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_picturelist, null);

            holder.image = convertView.findViewById(R.id.item_picturelist_image);
            holder.selectIcon = convertView.findViewById(R.id.item_picturelist_select);
            holder.background = convertView.findViewById(R.id.item_picturelist_bg);
            convertView.setTag(holder);
            if (margin == 0) {
                margin = context.getResources().getDimension(R.dimen.DIMEN_10PX);
            }
            if (itemSize == 0) {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                // Three columns share the screen width minus four margins. A 1080 px screen with a
                // 10 px margin gives (1080 - 40) / 3 = 346.67, truncated to 346.
                itemSize = (int) ((screenWidth - 4 * margin) / 3);
            }
            // Only width and left margin are set; the height comes from the layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = itemSize;
            params.leftMargin = (int) margin;
            holder.image.setLayoutParams(params);

            RelativeLayout.LayoutParams bgparams = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            bgparams.width = itemSize;
            bgparams.leftMargin = (int) margin;

            holder.background.setLayoutParams(bgparams);
        } else {
            holder = (PicGridHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(context.getResources().getColor(R.color.color_dddddd));
        imageLoader.displayImage("file://" + dataList.get(position), holder.image, displayOptions);
        // Decided on every bind, because a recycled row may still show the previous path's mark
        // and overlay.
        if (selectedPaths.contains(dataList.get(position))) {
            holder.selectIcon.setImageResource(R.drawable.picture_selected);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setImageResource(R.drawable.picture_no_selected);
            holder.background.setVisibility(View.GONE);
        }
        // A new listener on each bind captures this row's position, so a recycled view reports the
        // row it now shows.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelectionToggled(position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class PicGridHolder {
        private ImageView image;
        private View background;
        private ImageView selectIcon;
    }
}
