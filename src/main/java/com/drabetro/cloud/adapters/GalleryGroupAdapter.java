/*
 * Builds list rows for photo albums from PicGalleryActivity.GalleryEntity items. Each cover loads
 * from its local file path through the shared image loader. The title joins the album name, a left
 * string resource, the photo count and a right string resource. Rows are recycled through a holder
 * kept in each view's tag.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.PicGalleryActivity;
import com.drabetro.reporter.helper.ImageOptions;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 多图操作画册选择适配器
 *
 */
public class GalleryGroupAdapter extends ListDataAdapter<PicGalleryActivity.GalleryEntity> {

    private DisplayImageOptions displayOptions;

    public GalleryGroupAdapter() {
        displayOptions = ImageOptions.createDisplayOptions(1);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        GalleryGroupHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled row is given; the holder keeps the view lookups so
            // later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_gallerygroup, null);

            holder = new GalleryGroupHolder();
            holder.image = convertView.findViewById(R.id.item_gallerygroup_image);
            holder.titleText = convertView.findViewById(R.id.item_gallerygroup_title);
            holder.iconText = convertView.findViewById(R.id.item_gallerygroup_icon);
            convertView.setTag(holder);
        } else {
            holder = (GalleryGroupHolder) convertView.getTag();
        }
        ViewStyleUtils.setIconTextWithColor(context, holder.iconText, R.string.txicon_next_dark, R.color.color_999999);
        imageLoader.displayImage("file://" + dataList.get(position).getCoverPath(), holder.image, displayOptions);
        // For an album with 12 photos, the title is the name, the left string, 12, then the right
        // string.
        holder.titleText.setText(dataList.get(position).getAlbumName() + context.getString(R.string.gallery_submit_left) + dataList.get(position).getPhotoPaths().size() + context.getString(R.string.gallery_submit_right));
        return convertView;
    }

    private class GalleryGroupHolder {
        private ImageView image;
        private TextView titleText;
        private TextView iconText;
    }

}
