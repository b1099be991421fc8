/*
 * Binds a list of ContentEntity items to rows showing a title, a description and an optional
 * thumbnail, and gives each row tap and long-press actions. The constructor takes the backing
 * list, host activity and category id. getView reuses row views through a ViewHolder stored in the
 * view tag and attaches both listeners again on every bind. A tap builds an Intent whose target
 * screen depends on catId. In category 3 a long press asks for confirmation, then removes the
 * entry from the database and from the list and refreshes the adapter.
 */
package com.drabetro.reporter.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.reporter.db.DbFacade;
import com.drabetro.reporter.activity.DrabeTroContentDetailActivity;
import com.drabetro.reporter.activity.DrabeTroQuickCreateActivity;
import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.helper.SlideAnimation;
import com.drabetro.reporter.helper.ToastUtils;
import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.DialogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * The list is stored by reference, so removals made in the long-press handler also change the
 * caller's list.
 */
public class ContentAdapter extends BaseAdapter {

	private int layoutRes = R.layout.list_content_item;
	private Activity activity;
	/**
	 * Read by both listeners: 1, 2 and 4 open the detail screen, while 3 opens the quick-create
	 * screen and is the only value that enables deletion.
	 */
	private int catId;
	public ContentAdapter(List<ContentEntity> data, Activity activity,
			int mCatid) {
		super();
		this.items = data;
		this.activity = activity;
		Resources resource = activity.getBaseContext().getResources();
		this.fagaoColor = resource.getColorStateList(R.color.color_fagao);
		this.liveColor = resource.getColorStateList(R.color.color_live);
		this.sucaiColor = resource.getColorStateList(R.color.color_sucai);
		this.gaojianColor = resource.getColorStateList(R.color.color_gaojian);
		this.catId = mCatid;
	}

	private List<ContentEntity> items;
	private ColorStateList fagaoColor, liveColor, sucaiColor, gaojianColor;

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}
	public ContentEntity getEntity(int position){
		 return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The modulo keeps the index inside the list, e.g. position 7 with 5 items maps to item 2;
		// with an empty list getCount reports 0 rows, so no bind should reach this.
		final ContentEntity content = items.get(position % items.size());
		if(null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.thumbLayout = convertView.findViewById(R.id.item_news_left_layout);
			holder.descView = (TextView) convertView.findViewById(R.id.item_news_middle_content);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.item_news_left_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_news_middle_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.descView.setText(content.getDescription());
		holder.titleView.setText(content.getTitle());
		// Visibility is set in both branches because a recycled row may come from an item that hid
		// its thumbnail block.
		if(AppUtils.isStringEmpty(content.getThumb())){
			holder.thumbLayout.setVisibility(View.GONE);
		}else{
			holder.thumbLayout.setVisibility(View.VISIBLE);
			if(content.getThumb().startsWith("http")){
				// 显示图片的配置
			    DisplayImageOptions options = AppUtils.buildDisplayOptions(R.drawable.loading_default_bg);
				AppUtils.displayImage(AppUtils.getImageLoader(),content.getThumb(),holder.thumbImage, options);

			}else{
				AppUtils.getImageLoader().displayImage("file://"+content.getThumb(),holder.thumbImage);
			}
		}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A catId outside 1 to 4 leaves the Intent without a target class.
					Intent intent = new Intent();
					intent.putExtra("mContentEntity", content);
					switch(catId){
					case 1:
						intent.putExtra("mCatid", catId);
						intent.setClass(activity, DrabeTroContentDetailActivity.class);
						break;
					case 2:
						intent.putExtra("mCatid", catId);
						intent.setClass(activity, DrabeTroContentDetailActivity.class);
						break;
					case 3:
						intent.putExtra("isFromLocal", true);
						intent.setClass(activity, DrabeTroQuickCreateActivity.class);
						break;
					case 4:
						intent.putExtra("mCatid", catId);
						intent.setClass(activity, DrabeTroContentDetailActivity.class);
						break;
					}
					activity.startActivity(intent);
					SlideAnimation.applySlideTransition(activity,0);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {


				@Override
				public boolean onLongClick(View view) {
					// 删除草稿
					boolean ret=false;
					if(catId==3){
						ret=true;
						DialogUtils.getInstance(activity).createAlertDialog("温馨提示","是否删除稿件", null, null, new DialogUtils.OnAlertDialogListener(){

							@Override
							public void onPositiveClick(Dialog dialog, View v) {
								dialog.dismiss();
								// The database row is deleted first, then the item at the captured
								// position is dropped and the list is told to rebind.
								DbFacade.deleteContent(activity, items.get(position).getContentid());
								items.remove(position);
								notifyDataSetChanged();
								ToastUtils.showLongToast(activity, "稿件已删除");
							}

							@Override
							public void onNegativeClick(Dialog dialog, View v) {
								dialog.dismiss();
							}
						}).show();
					}
					return ret;
				}

			});

		return convertView;
	}

	class ViewHolder {
		View thumbLayout;
		TextView titleView;
		TextView descView;
		ImageView thumbImage;
	}

}
