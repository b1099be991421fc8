/*
 * Builds Universal Image Loader display options whose placeholder drawables depend on index.
 * Indexes 1 to 6 pick their own loading and failure drawables, and any other index keeps the
 * defaults; the loading drawable also stands in for an empty URI. Every call returns a new options
 * object with disk caching, EXIF orientation, exact scaling and RGB_565 bitmaps, which use two
 * bytes per pixel and have no alpha.
 */
package com.drabetro.reporter.helper;

import android.graphics.Bitmap;

import com.drabetro.reporter_cjy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageOptions {	
	public static DisplayImageOptions createDisplayOptions(int index) {
		// 设置加载图片状态
		int loadingbg = R.drawable.loading_default_bg, loadfailbg = R.drawable.loadfail_default_bg;
		// Indexes 5 and 6 use a single drawable for both loading and failure.
		switch (index) {
		case 1:
			loadingbg = R.drawable.loading_more_default_bg;
			loadfailbg = R.drawable.loadfail_more_default_bg;
			break;
		case 2:
			loadingbg = R.drawable.loading_big_default_bg;
			loadfailbg = R.drawable.loadfail_big_default_bg;
			break;
		case 3:
			loadingbg = R.drawable.loading_single_default_bg;
			loadfailbg = R.drawable.loadfail_single_default_bg;
			break;
		case 4:
			loadingbg = R.drawable.loading_top_default_bg;
			loadfailbg = R.drawable.loadfail_top_default_bg;
			break;
		case 5:
			loadingbg = R.drawable.album_bg;
			loadfailbg = R.drawable.album_bg;
			break;
		case 6:
			loadingbg = R.drawable.album_turnbg;
			loadfailbg = R.drawable.album_turnbg;
			break;

		default:
			break;
		}
		// 设置缓存配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingbg)// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(loadingbg)
				.showImageOnFail(loadfailbg)// 图片加载失败的时候显示默认的图片
				.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(false)
				.displayer(new SimpleBitmapDisplayer()).build();
		return options;
	}
}
