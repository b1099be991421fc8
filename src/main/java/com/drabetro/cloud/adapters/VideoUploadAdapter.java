/*
 * Builds list rows for video albums from VideoUploadActivity.GalleryEntity items, reusing views
 * through a holder kept in each row's tag. The title joins the name, a left string resource, the
 * video count and a right string resource. The picture is the item's ready-made thumbnail bitmap
 * rather than an image loaded from a file.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.VideoUploadActivity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

/**
 * 上传视频画册选择适配器
 *
 */
public class VideoUploadAdapter extends ListDataAdapter<VideoUploadActivity.GalleryEntity> {
    @Override
    protected View createItemView(final int position, View convertView, ViewGroup parent) {
        VideoUploadHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_gallerygroup, null);

            holder = new VideoUploadHolder();
            holder.image = convertView.findViewById(R.id.item_gallerygroup_image);
            holder.titleText = convertView.findViewById(R.id.item_gallerygroup_title);
            holder.iconText = convertView.findViewById(R.id.item_gallerygroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (VideoUploadHolder) convertView.getTag();
        }
        ViewStyleUtils.setIconTextWithColor(context, holder.iconText, R.string.txicon_next_dark, R.color.color_999999);
        holder.titleText.setText(dataList.get(position).getName() + context.getString(R.string.gallery_submit_left) + dataList.get(position).getVideos().size() + context.getString(R.string.gallery_submit_right));

        // The placeholder branch is needed because a recycled row would otherwise keep the
        // previous album's thumbnail.
        if (dataList.get(position).getThumbnail() != null) {
            holder.image.setImageBitmap(dataList.get(position).getThumbnail());
        } else {
            holder.image.setImageResource(R.drawable.loading_more_default_bg);
        }
        return convertView;
    }

    private class VideoUploadHolder {
        private ImageView image;
        private TextView titleText;
        private TextView iconText;
    }

}
