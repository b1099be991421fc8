/*
 * Shows picture paths as square cells about a third of the screen wide. Paths found in
 * selectedPaths get the selected mark and an overlay. setData copies the paths but keeps
 * selectedPaths by reference, so selection changes made elsewhere show once notifyDataSetChanged
 * runs. Images load with options built in getImageOptions rather than the shared ImageOptions
 * helper.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.cloud.fragments.PicItemFragment;
import com.drabetro.reporter_cjy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册预览图片被选中是的适配器
 *
 */
public class PicListAdapter extends ListDataAdapter<String> {

    private DisplayImageOptions displayOptions;
    /**
     * Side length in pixels for both the image and the overlay; 0 until the first row is inflated,
     * then kept.
     */
    private int itemSize;
    private PicItemFragment.OnItemSelectListener selectListener;
    private List<String> selectedPaths;

    /**
     * Grid of the selected pictures. Each tap on a mark calls onSelectionToggled with that row's
     * position.
     */
    public PicListAdapter() {
        displayOptions = getImageOptions();
    }

    public void setData(Context context, List<String> list, List<String> selectedPaths, PicItemFragment.OnItemSelectListener selectListener) {
        this.context = context;
        if (list != null) {
            // Copied, so later changes to the caller's list do not reach the adapter. A null list
            // leaves the listener and selection unset.
            dataList = new ArrayList<String>(list);
            this.selectListener = selectListener;
            this.selectedPaths = selectedPaths;
            notifyDataSetChanged();
        }
    }

    @Override
    protected View createItemView(final int position, View convertView, ViewGroup parent) {
        PicListHolder holder;
        if (convertView == null) {
            holder = new PicListHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_picturelist, null);

            holder.image = convertView.findViewById(R.id.item_picturelist_image);
            holder.selectIcon = convertView.findViewById(R.id.item_picturelist_select);
            holder.background = convertView.findViewById(R.id.item_picturelist_bg);
            convertView.setTag(holder);

            if (itemSize == 0) {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                int screenWidth = display.getWidth();
                // On a 720 px screen with the dimen at 10 px: (720 - 40) / 3 = 226.67, truncated
                // to 226 and used for both width and height.
                itemSize = (int) ((screenWidth - 4 * context.getResources().getDimension(R.dimen.DIMEN_10PX)) / 3);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            // Setting both height and width makes each cell square. No margin is set here, unlike
            // PicGridAdapter.
            params.height = itemSize;
            params.width = itemSize;
            holder.image.setLayoutParams(params);

            RelativeLayout.LayoutParams bgparams = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
            bgparams.height = itemSize;
            bgparams.width = itemSize;
            holder.background.setLayoutParams(bgparams);
        } else {
            holder = (PicListHolder) convertView.getTag();
        }
        imageLoader.displayImage("file://" + dataList.get(position), holder.image, displayOptions);
        // Decided on every bind, because a recycled row may still show the previous path's state.
        if (selectedPaths.contains(dataList.get(position))) {
            holder.selectIcon.setImageResource(R.drawable.picture_selected);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setImageResource(R.drawable.picture_no_selected);
            holder.background.setVisibility(View.GONE);
        }
        // The selection list is not changed here; the redraw shows a new mark only if the listener
        // has updated selectedPaths.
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


    /**
     * Images are cached in memory, scaled to exactly the target size and decoded as RGB_565, two
     * bytes per pixel instead of four. There are placeholders for loading, empty and failed
     * images. resetViewBeforeLoading(false) keeps a recycled cell's old bitmap until the new one
     * arrives.
     */
    private DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_more_default_bg)
                .showImageForEmptyUri(R.drawable.loading_more_default_bg)
                .showImageOnFail(R.drawable.loadfail_more_default_bg)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    private class PicListHolder {
        private ImageView image;
        private View background;
        private ImageView selectIcon;
    }
}
